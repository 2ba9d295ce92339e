package core.api.response;

import java.util.ArrayList;

/**
 * The rows of an API reply; written as a JSON array.
 */
public class BaseResponseListApi extends ArrayList<BaseResponseApi> {
}
