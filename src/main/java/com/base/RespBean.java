package com.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The server's answer: {"code":..,"msg":..,"data":..}. 200 is the only success code.
 */
public class RespBean<T> implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public T data;

    public boolean isSuccessful() {
        return 200 == code;
    }
}
