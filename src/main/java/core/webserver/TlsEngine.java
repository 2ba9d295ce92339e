package core.webserver;

import io.netty.handler.ssl.SslHandler;

import javax.net.ssl.SSLEngine;

/**
 * The TLS stage of the web server's pipeline, over the engine built by SslContextHolder.
 */
public class TlsEngine extends SslHandler {

    public TlsEngine(SSLEngine engine) {
        super(engine);
    }
}
