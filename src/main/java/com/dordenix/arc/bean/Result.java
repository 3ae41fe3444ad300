/*
 * Wraps a server reply as a numeric code, a message and a payload of type T, each read by Gson
 * from the JSON key of the same name.
 */
package com.dordenix.arc.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final public class Result<T> {

    @Expose
    @SerializedName("code")
    private int code = -1;

    @Expose
    @SerializedName("msg")
    private String msg = "";

    @Expose
    @SerializedName("result")
    private T result;

    public final int getCode() {
        return code;
    }

    public final String getMsg() {
        return msg;
    }

    public final T getResult() {
        return result;
    }

    @Override
    public final String toString() {
        return "Result{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                '}';
    }
}
