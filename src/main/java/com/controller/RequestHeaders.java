package com.controller;

import com.ev123.util.SpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The common params and headers sent with each page: the stored token, user_id, version_name and
 * version_code.
 */
public final class RequestHeaders {
    private static final String[] KEYS = {"token", "user_id", "version_name", "version_code"};

    private RequestHeaders() {
    }

    public static Map<String, String> buildHeaders() {
        final Map<String, String> headers = new HashMap<>();
        for (String key : KEYS) {
            headers.put(key, SpUtils.getString(key));
        }
        return headers;
    }

    public static Map<String, String> getHeaders() {
        return buildHeaders();
    }
}
