package app.net;

import com.controller.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET of the app's server.
 */
public final class HttpUtil {
    private static final int TIMEOUT_MILLIS = 15_000;

    private HttpUtil() {
    }

    /**
     * The answer's body as text, or "" on any failure (no answer, an error status).
     */
    public static String request(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            return readText(connection);
        } catch (Throwable e) {
            Log.error(url, e);
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
        return "";
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    static String readText(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
