package core.webserver;

import core.helpers.Log;
import core.rk7.RkOrderHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;

/**
 * Takes the HTTP requests that are not a WebSocket handshake and hands them to RkOrderHandler,
 * which serves the API paths through ApiCore and the cash-server paths itself. WebSocket frames
 * pass on to WebSocketFrameHandler.
 */
public class HttpRequestHandler extends SimpleChannelInboundHandler<FullHttpRequest> {

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
        RkOrderHandler.getInstance().handleHttpRequest(ctx, request);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        Log.error(cause.getMessage(), cause);
        ctx.close();
    }
}
