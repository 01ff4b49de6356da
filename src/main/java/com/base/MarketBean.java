/*
 * Serializable holder for two JSON strings, uri and url, mapped by Gson.
 */
package com.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MarketBean implements Serializable {
    @SerializedName("uri")
    public String uri;
    @SerializedName("url")
    public String url;
}
