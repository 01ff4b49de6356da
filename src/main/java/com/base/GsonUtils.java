/*
 * Static JSON helpers: Gson decoding into a given Type, and a null-safe success check on a
 * RespBean.
 */
package com.base;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class GsonUtils {
    public static <T> T fromJson(String json, Type typeOfT) {
        Gson gson = new Gson();
        return gson.fromJson(json, typeOfT);
    }

    public static boolean isResponseSuccessful(RespBean<?> response) {
        return null != response && response.isSuccessful();
    }
}
