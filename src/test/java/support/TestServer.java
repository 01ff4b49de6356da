/*
 * Runs a local HTTP server that the app under test talks to during tests. A test calls reset,
 * registers a status and body per path with answer, and reads what arrived through requests or
 * request. handle records every exchange before replying, and the static maps are shared between
 * the test thread and the server's daemon threads, so they are concurrent collections. waitFor
 * connects the two sides: it pumps Robolectric's main looper while polling a condition, so
 * callbacks posted from background threads get to run.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The app's server for tests: answers on the configured http://localhost:18080/ what each test
 * sets, and records what it was asked.
 */
public final class TestServer {
    /**
     * Created once and kept for the whole JVM; reset only clears the maps.
     */
    private static HttpServer server;
    /**
     * Keyed by the exact request path without the query; a path missing from both maps gets 404
     * with no body.
     */
    private static final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private static final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    /**
     * Public so tests can assert on it; CopyOnWriteArrayList lets the test thread iterate while
     * handler threads add.
     */
    public static final List<Request> requests = new CopyOnWriteArrayList<>();

    public static final class Request {
        public final String path;
        public final String query;
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.path = exchange.getRequestURI().getPath();
            // getRawQuery keeps the query's percent-encoding.
            this.query = exchange.getRequestURI().getRawQuery();
            this.body = body;
        }
    }

    private TestServer() {
    }

    /** Starts the server once per run and forgets earlier answers and requests. */
    public static synchronized void reset() throws IOException {
        if (null == server) {
            server = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
            server.createContext("/", TestServer::handle);
            // Daemon threads let the JVM exit with the server still running, because nothing ever
            // stops it.
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "test-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        bodies.clear();
        statuses.clear();
        requests.clear();
    }

    public static void answer(String path, int status, String body) {
        statuses.put(path, status);
        // A later call for the same path replaces the earlier answer.
        bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // The request is recorded before the reply is sent, so a waiter can see it even before the
        // client reads the answer.
        requests.add(new Request(exchange, exchange.getRequestBody().readAllBytes()));
        final String path = exchange.getRequestURI().getPath();
        final byte[] body = bodies.getOrDefault(path, new byte[0]);
        // A length of -1 tells HttpServer there is no body; an unregistered path, for example,
        // gets 404 with an empty body.
        exchange.sendResponseHeaders(statuses.getOrDefault(path, 404), body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The first request for path, waiting for it while the main looper runs. */
    public static Request request(String path) {
        waitFor(() -> requests.stream().anyMatch(r -> r.path.equals(path)));
        return requests.stream().filter(r -> r.path.equals(path)).findFirst().orElse(null);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10_000;
        // One idle before the first check lets main-thread work that is already queued run.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            // Sleeps 10 ms between checks so background threads can progress, which gives about
            // 1,000 rounds within the 10 s limit.
            LockSupport.parkNanos(10_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
