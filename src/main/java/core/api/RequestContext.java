/*
 * Holds a Netty channel context and the full HTTP request for one API call. It gives access to the
 * UTF-8 body and maps the request path to an ApiQueries value.
 */
package core.api;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.util.CharsetUtil;

public class RequestContext {

    public RequestContext(ChannelHandlerContext context, FullHttpRequest request){
        this.request = request;
        this.context = context;
    }

    public FullHttpRequest request;
    public ChannelHandlerContext context;

    /**
     * Returns null when there is no request.
     */
    public String getContentText(){
        if (request != null) {
            return request.content().toString(CharsetUtil.UTF_8);
        }
        return null;
    }

    /**
     * The query string is dropped, and the prefix is removed after upper-casing, so it matches in
     * any case. For example, "/ordertaker/api/menu?x=1" gives "MENU", which getApiQuery maps to
     * QUERY_MENU.
     */
    public static String getPath(FullHttpRequest request) {
        return new QueryStringDecoder(request.uri())
                .path()
                .toUpperCase()
                .replace("/ORDERTAKER/API", "")
                .replace("/", "");
    }

    public ApiQueries getApiQuery() {
        if (request == null) {
            return ApiQueries.QUERY_UNKNOWN;
        } else {
            return ApiQueries.getByValue(getPath(request));
        }
    }
}
