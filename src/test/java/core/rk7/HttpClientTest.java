/*
 * Each case points a fresh HttpClient at a loopback HTTP server started before it and stopped
 * after, then reads back the request line the server recorded and the answer or error the client
 * returned.
 */
package core.rk7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import core.rk7.helpers.ConnectionInfo;
import core.syncsrv.sync2.SyncResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The transport of the cash server queries and back-office commands, against a local HTTP server
 * that echoes what it received.
 */
public class HttpClientTest {

    private HttpServer server;
    private final AtomicReference<String> received = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Method, Authorization header, Content-Type and body are recorded as one
            // space-separated line, with a missing header written as null.
            received.set(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization")
                    + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            byte[] answer = ("<RK7QueryResult Status=\"Ok\"/>").getBytes(StandardCharsets.UTF_8);
            // A path ending in /missing answers 404 with the same body; every other path answers
            // 200.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("/missing") ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The scheme field carries the user and the path field the password, as the Basic header
     * expected by the first case shows.
     */
    private ConnectionInfo connection(String path, String user, String password) {
        ConnectionInfo c = new ConnectionInfo();
        c.url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
        c.scheme = user;
        c.path = password;
        return c;
    }

    @Test
    public void queryIsPostedWithTheCashGroupCredentials() {
        String answer = new HttpClient().sendRequest(connection("/xml", "manager", "secret"), "<RK7Query/>");
        assertEquals("<RK7QueryResult Status=\"Ok\"/>", answer);
        // Basic credentials are user and password joined by a colon, then Base64 encoded.
        String basic = Base64.getEncoder().encodeToString("manager:secret".getBytes(StandardCharsets.UTF_8));
        String request = received.get();
        assertTrue(request, request.startsWith("POST Basic " + basic + " application/xml"));
        assertTrue(request.endsWith(" <RK7Query/>"));
    }

    @Test
    public void jsonCommandWithoutCredentialsHandsTheAnswerToTheCallback() {
        AtomicReference<SyncResponse> result = new AtomicReference<>();
        // With no user and no password the request goes out with no Authorization header, and the
        // answer also reaches the callback as the response body.
        String answer = new HttpClient().send(connection("/sh", null, null), "{\"procName\":\"Departs\"}", result::set, HttpClient.SendMode.POST);
        assertNotNull(answer);
        assertEquals(answer, result.get().body);
        assertTrue(received.get().startsWith("POST null application/json"));
    }

    @Test
    public void failedExchangeGivesNullAndAnError() {
        AtomicReference<SyncResponse> result = new AtomicReference<>();
        assertNull(new HttpClient().sendRequestWithListener(connection("/missing", "u", "p"), "<RK7Query/>", result::set, false));
        // A 404 makes the call return null and put an error naming the status into the callback's
        // response.
        assertNotNull(result.get().error);
        assertTrue(result.get().error.contains("404"));

        ConnectionInfo closed = connection("/xml", "u", "p");
        // Binding then closing a socket leaves a port with nothing listening, so the connection is
        // refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed.url = "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/xml";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        new HttpClient().send(closed, "<RK7Query/>", result::set, HttpClient.SendMode.POST);
        // A refused connection leaves the body null with an error set.
        assertNull(result.get().body);
        assertNotNull(result.get().error);
    }
}
