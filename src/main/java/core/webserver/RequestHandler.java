/*
 * Contract for handlers that answer one aggregated Netty HTTP request on a channel.
 */
package core.webserver;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;

public interface RequestHandler 
{
    void handle(ChannelHandlerContext ctx, FullHttpRequest request);
}
