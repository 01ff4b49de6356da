/*
 * Static helpers for driving a WebView: decoding a JSON object into a map, calling a page's
 * JavaScript function through a javascript: URL, loading pages with request headers, and reading
 * or extending a URL's query string. loadUrlWithHeaders uses appendCommonParams for http URLs.
 * appendCommonParams in turn uses getQueryParams to see which common keys from
 * RequestHeaders.getHeaders() the URL already carries. Most methods catch every throwable, log it
 * through Log.error and fall back to a neutral result.
 */
package com.controller;

import static com.controller.StringUtils.isEmpty;

import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WebViewHandler {

    private WebViewHandler() {
    }

    /**
     * Null or empty input and parse failures both give an immutable empty map. Under Gson's
     * default handling, JSON numbers arrive as Double values.
     */
    public static Map<String, Object> parseJsonToMap(String json) {
        // Protect
        try {
            if (!isEmpty(json)) {
                Gson gson = new Gson();
                return gson.fromJson(json, new TypeToken<Map<String, Object>>(){}.getType());
            }
        } catch (Throwable ignored) {
            Log.error(ignored);
        }
        return Collections.emptyMap();
    }

    /**
     * Builds and loads javascript:fn(args);. Example: ("show", "it's", 3) loads
     * javascript:show('it\'s',3);. Returns false for a null WebView, an empty function name or any
     * failure.
     */
    public static boolean callJavascript(WebView webView, String function, Object... args) {
        // Protect
        try {
            if (null == webView || isEmpty(function)) {
                return false;
            }
            StringBuilder builder = new StringBuilder();
            if (null != args && args.length > 0) {
                for (Object arg : args) {
                    boolean quoted = arg instanceof CharSequence || arg instanceof Character;
                    // Escape text arguments so they stay inside the quoted JS literal
                    Object value = quoted ? String.valueOf(arg).replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r") : arg;
                    // Non-text values go through %s, so numbers and booleans stay bare and a null
                    // argument becomes JavaScript null.
                    builder.append(String.format(quoted ? "'%s'," : "%s,", value));
                }
                // Removes the trailing comma that the loop leaves behind.
                int len = builder.length();
                if (len > 0) {
                    builder.setLength(len - 1);
                }
            }

            webView.loadUrl(String.format("javascript:%s(%s);", function, builder));
            return true;
        } catch (Throwable ignored) {
            Log.error(ignored);
        }
        return false;
    }

    /**
     * Always returns headers unchanged. A Map is sent as is, with common query parameters added
     * first for URLs starting with "http", which includes https. Any other value, null included,
     * is replaced for the load by RequestHeaders.buildHeaders().
     */
    public static <T> T loadUrlWithHeaders(String url, WebView webView, T headers) {
        // Protect
        try {
            if (null != webView) {
                String finalUrl;
                if (headers instanceof Map) {
                    if (null != url && url.startsWith("http")) {
                        finalUrl = appendCommonParams(url);
                        // The cast is unchecked; the map's keys and values are assumed to be
                        // Strings.
                        webView.loadUrl(finalUrl, (Map<String, String>) headers);
                    } else {
                        webView.loadUrl(url, (Map<String, String>) headers);
                        finalUrl = url;
                    }
                } else {
                    webView.loadUrl(url, RequestHeaders.buildHeaders());
                    finalUrl = url;
                }
                // Logged at error level so the URL before and after the change can be compared.
                Log.error(StringUtils.format("Verify Url And Header:\nBegin -> %s\nAfter -> %s", url,
                        finalUrl));
            }
        } catch (Throwable ignored) {
            Log.error(ignored);
        }
        return headers;
    }

    public static <T> T loadUrlWithCommonHeaders(String url, WebView webView) {
        // Sends RequestHeaders.getHeaders() as the headers. This call sits outside any try, and
        // the return value is an unchecked cast of those headers.
        return (T) loadUrlWithHeaders(url, webView, RequestHeaders.getHeaders());
    }

    /**
     * Always returns a mutable map, possibly empty, holding each query name once with its decoded
     * value.
     */
    public static Map<String, String> getQueryParams(String url) {
        Map<String, String> params = new HashMap<>();
        // Protect
        try {
            if (!isEmpty(url)) {
                // For a non-hierarchical URI, getQueryParameterNames throws and the outer catch
                // leaves the map empty.
                Uri uri = Uri.parse(url);
                for (String name : uri.getQueryParameterNames()) {
                    // Protect
                    try {
                        String value = "";
                        try {
                            String param = uri.getQueryParameter(name);
                            // An empty first value falls back to joining every value with commas.
                            // Example: ?a=&a=2 gives ",2", and a bare ?a gives "".
                            if (isEmpty(param)) {
                                List<String> values = uri.getQueryParameters(name);
                                if (null != values) {
                                    StringBuilder builder = new StringBuilder();
                                    for (String val : values) {
                                        builder.append(val).append(",");
                                    }
                                    int len = builder.length();
                                    if (len > 0) {
                                        builder.setLength(len - 1);
                                        value = String.valueOf(builder);
                                    }
                                }
                            } else {
                                value = param;
                            }
                        } catch (Throwable ignored) {
                            Log.error(ignored);
                        }
                        params.put(name, value);
                    } catch (Throwable ignored) {
                        Log.error(ignored);
                    }
                }
            }
        } catch (Throwable ignored) {
            Log.error(ignored);
        }
        return params;
    }

    /**
     * For each common key whose value is missing or empty in the URL, appends &key=value taken
     * from RequestHeaders.getHeaders(). Keys already present with a value are left alone. The
     * copied HashMap's iteration order decides the order of the appended pairs.
     */
    public static String appendCommonParams(String url) {
        // Protect
        try {
            if (!isEmpty(url)) {
                StringBuilder append = new StringBuilder();
                Map<String, String> params = getQueryParams(url);
                String result = url;
                for (Map.Entry<String, String> common : new HashMap<String, String>() {{
                    putAll(RequestHeaders.getHeaders());
                }}.entrySet()) {
                    String key = common.getKey();
                    String value = params.get(key);
                    if (isEmpty(value)) {
                        // A present but empty key has its own "&key=" or "&key=null" text (not a
                        // longer name ending in key) removed first. "?&" is then collapsed in case
                        // the removed param came first.
                        if (null != value) {
                            try {
                                result = result.replaceAll(String.format("&*(?<![^?&])%s=(null)*", key), "");
                                result = result.replaceAll("\\?&", "?");
                            } catch (Throwable ignored) {
                                Log.error(ignored);
                            }
                        }
                        append.append(StringUtils.format("&%s=%s", key, common.getValue()));
                    }
                }
                if (!url.contains("?") || url.endsWith("?")) {
                    append.reverse();
                    // With nothing appended this asks for a length of -1, which throws; the outer
                    // catch logs it and url is returned as given.
                    append.setLength(append.length() - 1);
                    if (!url.contains("?")) {
                        append.append("?");
                    }
                    append.reverse();
                }
                return StringUtils.format("%s%s", result, append);// &xxx=yyy
            }
        } catch (Throwable ignored) {
            Log.error(ignored);
        }
        return url;
    }
}
