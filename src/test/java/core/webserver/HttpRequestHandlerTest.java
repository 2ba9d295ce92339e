/*
 * Sends a raw GET /metrics request through an in-memory Netty pipeline and checks that the encoded
 * reply is a 200 whose body is Prometheus exposition text.
 */
package core.webserver;

import static org.junit.Assert.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.codec.http.websocketx.extensions.compression.WebSocketServerCompressionHandler;
import io.netty.util.CharsetUtil;

import org.junit.Test;

public class HttpRequestHandlerTest {

    /** The metrics route answers with the Prometheus text of the JVM metrics that Core registers. */
    @Test
    public void metricsRouteAnswersPrometheusText() {
        // Registers the hotspot JVM collectors in the default registry, so jvm_threads_current
        // exists even though Core is never started here.
        io.prometheus.client.hotspot.DefaultExports.initialize();
        // the pipeline of WebSocketInitializer without TLS (its handler names are in its hidden table)
        EmbeddedChannel channel = new EmbeddedChannel(new HttpServerCodec(), new HttpObjectAggregator(524288),
                new WebSocketServerCompressionHandler(), new WebSocketServerProtocolHandler("/ws", null, true),
                new HttpRequestHandler(), new WebSocketFrameHandler());
        // HttpServerCodec decodes these bytes, and the aggregator (limit 524288 bytes) builds one
        // full request. That request is not a websocket upgrade on /ws, so it passes on to
        // HttpRequestHandler.
        channel.writeInbound(Unpooled.copiedBuffer("GET /metrics HTTP/1.1\r\nHost: kds\r\n\r\n", CharsetUtil.UTF_8));

        StringBuilder reply = new StringBuilder();
        // Drains every outbound buffer until none is left, releasing each one after its text is
        // appended. The codec has already encoded the response, so the status line comes first.
        for (ByteBuf part; (part = channel.readOutbound()) != null; part.release())
            reply.append(part.toString(CharsetUtil.UTF_8));
        assertTrue(reply.toString(), reply.toString().startsWith("HTTP/1.1 200 OK"));
        assertTrue(reply.toString(), reply.toString().contains("# TYPE jvm_threads_current gauge"));
    }
}
