/* Stand-in for OkGo's GetRequest (not served): an asynchronous GET with OkGo's common headers. */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class GetRequest<T> {
    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    /**
     * The tag only names the worker thread in this stub, while the real OkGo also uses it to
     * cancel requests by tag, which cannot be done here.
     */
    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void execute(StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String body = null;
            boolean success = false;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Connect and read time out after fifteen seconds here, whereas the real OkGo
                // defaults to sixty seconds.
                connection.setConnectTimeout(15_000);
                connection.setReadTimeout(15_000);
                for (Map.Entry<String, String> header : OkGo.getInstance().getCommonHeaders().headersMap.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                final int code = connection.getResponseCode();
                final InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (null != in) {
                    try (InputStream stream = in) {
                        final ByteArrayOutputStream out = new ByteArrayOutputStream();
                        stream.transferTo(out);
                        body = out.toString(StandardCharsets.UTF_8.name());
                    }
                }
                success = code >= 200 && code < 300;
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (null != connection) {
                    connection.disconnect();
                }
            }
            final Response<String> response = new Response<>(body);
            final boolean ok = success;
            main.post(() -> {
                if (ok) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            });
        }, "OkGo-" + tag).start();
    }
}
