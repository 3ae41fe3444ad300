package com.melmemex.sdk_oversea.pay.core;

import com.laohu.pay.GameOrder;

/**
 * 支付参数: the game's order with the price the store gives its sku (amount in hundredths of
 * the currency unit, currency code, price text) and the item's description.
 */
public final class PayParams {
    private GameOrder gameOrder;
    private long amount;
    private String currency;
    private String priceStr;
    private String desc;

    public PayParams(GameOrder gameOrder, long amount, String currency, String priceStr, String desc) {
        this.gameOrder = gameOrder;
        this.amount = amount;
        this.currency = currency;
        this.priceStr = priceStr;
        this.desc = desc;
    }

    public GameOrder getGameOrder() {
        return gameOrder;
    }

    public long getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public String getDesc() {
        return desc;
    }
}
