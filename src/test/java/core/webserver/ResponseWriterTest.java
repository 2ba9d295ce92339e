/*
 * Checks how ResponseWriter.write treats the connection. A keep-alive HTTP/1.1 request gets a
 * Content-Length header taken from the body and leaves the channel open. A request with
 * Connection: close gets its full response and then the channel is closed.
 */
package core.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.CharsetUtil;

import org.junit.Test;

public class ResponseWriterTest {

    /** Answers every request with a body of three bytes and no Content-Length header. */
    private static EmbeddedChannel channel() {
        // No HTTP codec sits in this pipeline, so responses come back out of the channel as
        // FullHttpResponse objects, not encoded bytes.
        return new EmbeddedChannel(new SimpleChannelInboundHandler<FullHttpRequest>() {
            @Override
            protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
                ResponseWriter.write(ctx, request, new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                        HttpResponseStatus.OK, Unpooled.copiedBuffer("abc", CharsetUtil.UTF_8)));
            }
        });
    }

    @Test
    public void keepAliveRequestGetsLengthAndKeepsTheConnection() {
        EmbeddedChannel channel = channel();
        // An HTTP/1.1 request with no Connection header counts as keep-alive.
        channel.writeInbound(new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/x"));

        FullHttpResponse response = channel.readOutbound();
        // The response was built without this header; "abc" is three UTF-8 bytes, so
        // ResponseWriter must have set it to 3.
        assertEquals("3", response.headers().get(HttpHeaderNames.CONTENT_LENGTH));
        assertTrue(channel.isOpen());
        // The test took the response out of the channel, so it owns the body buffer and must
        // release it.
        response.release();
    }

    @Test
    public void closeRequestClosesTheConnectionAfterTheReply() {
        EmbeddedChannel channel = channel();
        FullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/x");
        request.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.CLOSE);
        channel.writeInbound(request);

        FullHttpResponse response = channel.readOutbound();
        assertEquals(HttpResponseStatus.OK, response.status());
        // EmbeddedChannel runs writes and their listeners on the calling thread, so the close has
        // already happened by the time writeInbound returns.
        assertFalse(channel.isOpen());
        response.release();
    }
}
