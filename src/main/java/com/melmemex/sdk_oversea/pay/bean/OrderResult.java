package com.melmemex.sdk_oversea.pay.bean;

import com.google.gson.annotations.Expose;

/**
 * The order the payment server made: its trade number goes with the purchase as the payload.
 */
public class OrderResult {
    @Expose
    private String tradeNo;

    public String getTradeNo() {
        return tradeNo;
    }
}
