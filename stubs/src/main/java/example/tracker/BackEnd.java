// Stand-in for the SDK maker's back end at https://tracker.example (a server that can't be had
// here): an HTTPS server that tests and runs start in-process on 127.0.0.1:443. The build points
// tracker.example at this machine (jdk.net.hosts.file) and makes the key that this server serves
// and that the tests trust (javax.net.ssl.trustStore).
//   POST /v1/config        the config of the app id in the body's "a", read from a data file
//                          that maps app ids to configs; an unknown app id is refused (403).
//   POST /v1/track/<event> kept with its JSON body; received(event) reads what arrived.
package example.tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackEnd {

    private static HttpsServer server;
    /** Each arrived report as {event, body}. */
    private static final List<Object[]> reports = new ArrayList<>();

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start(File apps) throws Exception {
        if (server != null) {
            return;
        }
        final JSONObject configs = new JSONObject(new String(Files.readAllBytes(apps.toPath()), StandardCharsets.UTF_8));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/v1/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject config = configs.optJSONObject(readBody(exchange).optString("a"));
                respond(exchange, config == null ? 403 : 200, config == null ? "" : config.toString());
            }
        });
        server.createContext("/v1/track/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String event = exchange.getRequestURI().getPath().substring("/v1/track/".length());
                JSONObject body = readBody(exchange);
                synchronized (reports) {
                    reports.add(new Object[]{event, body});
                }
                respond(exchange, 200, "");
            }
        });
        server.start();
    }

    /** The bodies of the reports of one event that have arrived so far, oldest first. */
    public static List<JSONObject> received(String event) {
        List<JSONObject> bodies = new ArrayList<>();
        synchronized (reports) {
            for (Object[] report : reports) {
                if (report[0].equals(event)) {
                    bodies.add((JSONObject) report[1]);
                }
            }
        }
        return bodies;
    }

    /** A body that is no JSON object reads as an empty one. */
    private static JSONObject readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        InputStream in = exchange.getRequestBody();
        for (int read; (read = in.read(buf)) > 0; ) {
            out.write(buf, 0, read);
        }
        try {
            return new JSONObject(out.toString("UTF-8"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private BackEnd() {
    }
}
