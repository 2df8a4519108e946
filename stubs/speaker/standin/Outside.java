package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the outside hosts the app fetches from (the update and firmware servers), used by
 * runs and tests only. It listens on 127.0.0.1 and becomes the JVM's HTTP proxy, so a request for
 * any outside host arrives here. A host in hosts (such as a speaker's fixed address) is handed to
 * its stand-in; any other is answered from files, keyed by the URL's host and path. Like outside
 * hosts, it answers requests in parallel.
 */
public class Outside {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
    private static final Path PROXY_FILE = Paths.get("target", "outside-proxy");
    private HttpServer server;

    public Outside start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            HttpHandler host = hosts.get(String.valueOf(ex.getRequestURI().getHost()));
            if (host != null) {
                host.handle(ex);
                return;
            }
            byte[] body = files.get(key(ex.getRequestURI()));
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
            ex.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // stubs/bin/ping reaches the outside network through this address while it runs
        Files.write(PROXY_FILE, ("127.0.0.1:" + server.getAddress().getPort()).getBytes());
        return this;
    }

    /** Serves text at url, http://host/path. */
    public void put(String url, String text) {
        files.put(key(URI.create(url)), text.getBytes());
    }

    public static String key(URI url) {
        return url.getHost() + url.getPath();
    }

    /** Stops answering; the proxy setting stays, so a late request fails here rather than going out. */
    public void stop() {
        server.stop(0);
        PROXY_FILE.toFile().delete();
    }
}
