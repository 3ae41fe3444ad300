/*
 * Parses the store's purchase JSON once, in the constructor, and keeps the raw text and signature
 * as received so that they can be sent unchanged for verification. The fields are package-private,
 * so IabHelper reads the token and sku directly.
 */
package com.melmemex.sdk_oversea.pay.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买信息: the store's purchase data, its signature, and the fields read from the data. The
 * developer payload is the payment server's trade number.
 */
public final class PurchaseInfo {
    String itemType;
    String json;
    String signature;
    String orderId;
    String sku;
    long purchaseTime;
    String payload;
    String token;

    public PurchaseInfo(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.json = jsonPurchaseInfo;
        this.signature = signature;
        // Malformed text throws JSONException, so no object is made; callers map this to a
        // bad-response result.
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        payload = o.optString("developerPayload");
        // The "token" key is read first and "purchaseToken" only when it is absent; with neither
        // present the token is empty and consume refuses it.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public final String getOrderId() {
        return orderId;
    }

    public final String getProductId() {
        return sku;
    }

    public final String getProductToken() {
        return token;
    }

    public final String getTradeNo() {
        return payload;
    }

    public final long getPurchaseTime() {
        return purchaseTime;
    }

    public final String getOriginalJson() {
        return json;
    }

    public final String getSignature() {
        return signature;
    }

    @Override
    public final String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + json;
    }
}
