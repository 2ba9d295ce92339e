package core.helpers;

import core.webserver.WebHelper;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;

/**
 * Checks the basic authorization of an HTTP request and answers 401 when it is missing or wrong.
 */
public class AuthHelper {

    /** True when the request carries "Basic " + token; otherwise the 401 answer is sent and false returned. */
    public static boolean checkAuth(ChannelHandlerContext ctx, FullHttpRequest request, String token) {
        String header = request.headers().get(HttpHeaderNames.AUTHORIZATION);
        if (header != null && header.equals("Basic " + token)) {
            return true;
        }
        WebHelper.sendUnauthorizedResponse(ctx, request);
        return false;
    }
}
