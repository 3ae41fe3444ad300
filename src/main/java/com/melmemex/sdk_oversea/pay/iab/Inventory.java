/*
 * Two package-visible maps hold product details keyed by SKU and purchase records; callers read
 * details for one SKU, all purchases, or the tokens of one SKU.
 */
package com.melmemex.sdk_oversea.pay.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 谷歌支付库存
 */
public final class Inventory {
	Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    Map<String, PurchaseInfo> purchaseMap = new HashMap<String, PurchaseInfo>();

    public final SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    public final List<PurchaseInfo> getAllPurchases() {
        // Returns a copy, so changing the list leaves the map untouched.
        return new ArrayList<PurchaseInfo>(purchaseMap.values());
    }

    final List<String> getPurchaseTokens(String sku) {
        List<String> tokenList = new ArrayList<String>();
        // Scans every purchase, so several purchases of one SKU give several tokens and an unknown
        // SKU gives an empty list.
        for (PurchaseInfo info : purchaseMap.values()) {
            if (info.sku.equals(sku)) {
                tokenList.add(info.token);
            }
        }
        return tokenList;
    }
}
