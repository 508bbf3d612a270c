/*
 * Stand-in for the licence server behind SdkSettings.apiUrl: answers every request with a
 * refusal. Its host name reaches 127.0.0.1 through the JVM's hosts file (stubs/hosts), so it
 * listens on port 80 of this machine.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class LicenceServerStandIn {
    public static final AtomicInteger REQUESTS = new AtomicInteger();
    private static HttpServer server;

    /** Starts the server once; a server already bound to the port is taken to be this one. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException alreadyServing) {
            return;
        }
        server.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                body.readAllBytes();
            }
            REQUESTS.incrementAndGet();
            String query = exchange.getRequestURI().getQuery();
            System.out.println("licence stand-in: refused " + query);
            byte[] reply = "{\"code\":\"403\",\"msg\":\"licence refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }
}
