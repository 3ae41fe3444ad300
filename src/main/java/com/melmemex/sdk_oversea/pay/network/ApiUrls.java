package com.melmemex.sdk_oversea.pay.network;

import com.melmemex.sdk_oversea.pay.core.SdkConfig;

/**
 * Api地址
 */
public final class ApiUrls {
    /**
     * Picked once, when the class loads: the pay.server.url setting when it is set, else from test mode.
     */
    private static String baseUrl = System.getProperty("pay.server.url") != null ? System.getProperty("pay.server.url")
            : SdkConfig.getInstance().isTestMode() ? "http://payment-edge.example" : "https://payment.example";

    /** 构建订单**/
    public static final String orderUrl = baseUrl + "/ApiCharge/androidOrder";
    /** 谷歌支付凭单验证**/
    public static final String verifyUrl = baseUrl + "/ApiCharge/googlePurchaseVerify";
    /** 支付结果**/
    public static final String payNotifyUrl = baseUrl + "/ApiCharge/payNotify";

    public static void useEdgeServer(boolean useEdge) {
        if (useEdge) {
            baseUrl = "http://payment-edge.example";
        } else {
            baseUrl = "https://payment.example";
        }
    }
}
