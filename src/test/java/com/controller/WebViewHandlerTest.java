/*
 * Tests WebViewHandler's static helpers on a Robolectric WebView whose shadow records the last URL
 * and headers loaded. Before each test the four common params are stored through SpUtils; the
 * tests pin how they merge into URLs, how repeated query keys read, how JavaScript arguments are
 * quoted, and when headers are sent.
 */
package com.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ev123.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewHandlerTest {
    /**
     * Gives both the stored values and, split on '&' and '=', the keys appendCommonParams should
     * add.
     */
    private static final String COMMON = "token=t&user_id=u&version_name=v1&version_code=57";
    private final WebView webView = new WebView(RuntimeEnvironment.getApplication());
    private final ShadowWebView web = shadowOf(webView);

    @Before
    public void setUp() {
        for (String pair : COMMON.split("&")) {
            SpUtils.put(pair.split("=")[0], pair.split("=")[1]);
        }
    }

    /** The url's query as a sorted list of params, so the HashMap order does not matter. */
    private static String sortedQuery(String url) {
        // Called only on URLs containing '?'; everything up to and including '?' stays unsorted.
        final String[] params = url.substring(url.indexOf('?') + 1).split("&");
        java.util.Arrays.sort(params);
        return url.substring(0, url.indexOf('?') + 1) + String.join("&", params);
    }

    @Test
    public void appendCommonParamsAddsOnlyMissingOrEmptyKeys() {
        final String all = "token=t&user_id=u&version_code=57&version_name=v1";
        // No query and an empty query give the same result, with exactly one '?'.
        assertEquals("http://h/p?" + all, sortedQuery(WebViewHandler.appendCommonParams("http://h/p")));
        assertEquals("http://h/p?" + all, sortedQuery(WebViewHandler.appendCommonParams("http://h/p?")));
        assertEquals("http://h/p?a=1&" + all, sortedQuery(WebViewHandler.appendCommonParams("http://h/p?a=1")));
        // A key already present with a value keeps it, here token=mine.
        assertEquals("http://h/p?a=1&token=mine&user_id=u&version_code=57&version_name=v1",
                sortedQuery(WebViewHandler.appendCommonParams("http://h/p?token=mine&a=1")));
        // An empty token= counts as missing: its pair is dropped and the stored value added,
        // leaving no "?&" or "token=&".
        final String emptyFirst = WebViewHandler.appendCommonParams("http://h/p?token=&a=1");
        assertFalse(emptyFirst, emptyFirst.contains("?&") || emptyFirst.contains("token=&"));
        assertEquals("http://h/p?a=1&" + all, sortedQuery(emptyFirst));
        assertEquals("", WebViewHandler.appendCommonParams(""));
    }

    @Test
    public void getQueryParamsJoinsRepeatsOnlyAfterAnEmptyFirstValue() {
        // a=1&a=2 keeps the first value "1", but t=&t=5 joins the empty first value and the next
        // with a comma, giving ",5"; a lone e= maps to "".
        final Map<String, String> params = WebViewHandler.getQueryParams("http://h/p?a=1&a=2&t=&t=5&e=");
        assertEquals("1", params.get("a"));
        assertEquals(",5", params.get("t"));
        assertEquals("", params.get("e"));
        assertTrue(WebViewHandler.getQueryParams("").isEmpty());
    }

    @Test
    public void callJavascriptQuotesTextAndLeavesNumbers() {
        // Strings and chars go in single quotes with quote, backslash, newline and carriage return
        // escaped; numbers stay bare; arguments are comma-separated.
        assertTrue(WebViewHandler.callJavascript(webView, "f", "it's", 3, 'c', "a\\b\nc\r"));
        assertEquals("javascript:f('it\\'s',3,'c','a\\\\b\\nc\\r');", web.getLastLoadedUrl());
        assertTrue(WebViewHandler.callJavascript(webView, "g"));
        assertEquals("javascript:g();", web.getLastLoadedUrl());
        // A null WebView or empty function name returns false and loads nothing, so the last URL
        // is still g().
        assertFalse(WebViewHandler.callJavascript(null, "f", 1));
        assertFalse(WebViewHandler.callJavascript(webView, "", 1));
        assertEquals("javascript:g();", web.getLastLoadedUrl());
    }

    @Test
    public void parseJsonToMapGivesEmptyForEmptyOrInvalidJson() {
        // Empty or malformed text gives an empty map instead of an exception.
        assertEquals("fn", WebViewHandler.parseJsonToMap("{\"callback\":\"fn\"}").get("callback"));
        assertTrue(WebViewHandler.parseJsonToMap("").isEmpty());
        assertTrue(WebViewHandler.parseJsonToMap("{not json").isEmpty());
    }

    @Test
    public void loadUrlWithHeadersAppendsParamsOnlyToHttpUrlsWithMapHeaders() {
        final Map<String, String> headers = Map.of("h", "1");
        // The headers argument is returned as given; an http URL gets the common params and the
        // same map as extra headers.
        assertSame(headers, WebViewHandler.loadUrlWithHeaders("http://h/p", webView, headers));
        assertTrue(web.getLastLoadedUrl().startsWith("http://h/p?") && web.getLastLoadedUrl().contains("token=t"));
        assertEquals(headers, web.getLastAdditionalHttpHeaders());

        WebViewHandler.loadUrlWithHeaders("file:///android_asset/a.html", webView, headers);
        assertEquals("file:///android_asset/a.html", web.getLastLoadedUrl());

        // With a non-Map headers argument the URL gets no params, and the token is sent as a
        // header instead.
        assertEquals("not a map", WebViewHandler.loadUrlWithHeaders("http://h/q", webView, "not a map"));
        assertEquals("http://h/q", web.getLastLoadedUrl());
        assertEquals("t", web.getLastAdditionalHttpHeaders().get("token"));
    }
}
