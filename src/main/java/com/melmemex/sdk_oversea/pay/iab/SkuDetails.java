/*
 * Parses one product-details JSON string into fields and keeps the raw text for toString; a
 * missing key reads as an empty string or zero rather than failing, and only malformed JSON
 * throws.
 */
package com.melmemex.sdk_oversea.pay.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详细信息
 */
public final class SkuDetails {
    String itemType; // 项目类型
    String json;
    String productId;
    String type;
    String title;
    String description;
    String priceCurrencyCode;
    String price;
    long priceAmount;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(this.json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
        priceCurrencyCode = o.optString("price_currency_code");
        // Micros are millionths of the currency unit, so dividing by 10000 gives hundredths,
        // truncated: 1990000 micros becomes 199.
        priceAmount = o.optLong("price_amount_micros") / 10000;
    }

    public final String getProductId() {
        return productId;
    }

    public final String getType() {
        return type;
    }

    public final String getPrice() {
        return price;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    public final String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public final long getPriceAmount() {
        return priceAmount;
    }

    public final boolean isValid() {
        // Needs a currency code and a nonzero amount; an absent currency key reads as "", and any
        // price below 10000 micros truncates to 0, so both cases fail.
        return !("".equals(priceCurrencyCode)) && priceAmount != 0L;
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + json;
    }
}
