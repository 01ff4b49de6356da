package app.net;

import android.os.Handler;
import android.os.Message;

import com.controller.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Fetches the server's JSON and text answers, and downloads files.
 */
public final class JsonClient {
    private JsonClient() {
    }

    public static String fetchJson(String url) {
        return HttpUtil.request(url);
    }

    public static String fetchText(String url) {
        return HttpUtil.request(url);
    }

    /**
     * Downloads url into dir/fileName on a thread of its own, then sends the handler one message
     * whose obj is the saved file's path, or the error text.
     */
    public static void sendAsync(Handler handler, String url, String dir, String fileName) {
        new Thread(() -> {
            Object result;
            HttpURLConnection connection = null;
            try {
                File file = new File(dir, fileName);
                File parent = file.getParentFile();
                if (null != parent && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create " + parent);
                }
                connection = HttpUtil.open(url);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    HttpUtil.copy(in, out);
                }
                result = file.getPath();
            } catch (Throwable e) {
                Log.error(url, e);
                result = String.valueOf(e);
            } finally {
                if (null != connection) {
                    connection.disconnect();
                }
            }
            Message.obtain(handler, 0, result).sendToTarget();
        }, "JsonClient-download").start();
    }
}
