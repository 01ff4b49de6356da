/*
 * Serializable Gson-mapped push payload; type has no annotation, is matched by field name, and
 * stays -1 when absent.
 */
package com.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class PushBean implements Serializable {
    @SerializedName("code")
    public String code;
    @SerializedName("url")
    public String url;
    @SerializedName("sound")
    public int sound;
    @SerializedName("args")
    public Map<?, ?> args;

    public int type = -1;
}
