/*
 * Contract for an API method handler: one callback for GET and one for POST, each taking the
 * request context and returning the response object.
 */
package core.api;

import core.api.response.ResponseApiClass;

public interface MethodProceed {
    ResponseApiClass onGet(RequestContext context);
    ResponseApiClass onPost(RequestContext context);
}
