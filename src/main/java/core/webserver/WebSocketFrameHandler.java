package core.webserver;

import core.References;
import core.helpers.Log;
import core.models.ApiGUID;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

/**
 * The WebSocket of the station clients. A client sends its session token, which binds the channel
 * to that session; the session then pushes its state over the channel (Session.sendMessage). A
 * token that names no open session closes the channel. Closing the channel unbinds it.
 */
public class WebSocketFrameHandler extends SimpleChannelInboundHandler<WebSocketFrame> {

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) {
        if (!(frame instanceof TextWebSocketFrame))
            return;

        CommandRequest request = CommandRequest.parse(((TextWebSocketFrame) frame).text());
        if (request == null || request.token == null)
            return;

        if (References.sessions == null || !References.sessions.attachContext(new ApiGUID(request.token), ctx))
            ctx.close();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        if (References.sessions != null)
            References.sessions.detachContext(ctx);
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        Log.error(cause.getMessage(), cause);
        ctx.close();
    }
}
