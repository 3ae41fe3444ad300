package com.melmemex.sdk_oversea.pay.bean;

import com.google.gson.annotations.Expose;

/**
 * The payment server's reply: code 0 is success, msg its message, result the payload. A blank
 * result (no reply, or one without a code) is no success.
 */
public class BaseResult<T> {
    @Expose
    private int code = -1;
    @Expose
    private String msg;
    @Expose
    private T result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
