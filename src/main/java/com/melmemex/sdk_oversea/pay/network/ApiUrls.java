package com.melmemex.sdk_oversea.pay.network;

import com.melmemex.sdk_oversea.pay.core.SdkConfig;

/**
 * Api地址
 */
public final class ApiUrls {
    /**
     * Picked when the class loads: the pay.server.url setting when it is set, else from test mode.
     * useEdgeServer picks it again and rebuilds the URLs below.
     */
    private static String baseUrl = System.getProperty("pay.server.url") != null ? System.getProperty("pay.server.url")
            : SdkConfig.getInstance().isTestMode() ? "http://payment-edge.example" : "https://payment.example";

    /** 构建订单**/
    public static String orderUrl = baseUrl + "/ApiCharge/androidOrder";
    /** 谷歌支付凭单验证**/
    public static String verifyUrl = baseUrl + "/ApiCharge/googlePurchaseVerify";
    /** 支付结果**/
    public static String payNotifyUrl = baseUrl + "/ApiCharge/payNotify";

    public static void useEdgeServer(boolean useEdge) {
        if (System.getProperty("pay.server.url") != null) {
            baseUrl = System.getProperty("pay.server.url");
        } else if (useEdge) {
            baseUrl = "http://payment-edge.example";
        } else {
            baseUrl = "https://payment.example";
        }
        orderUrl = baseUrl + "/ApiCharge/androidOrder";
        verifyUrl = baseUrl + "/ApiCharge/googlePurchaseVerify";
        payNotifyUrl = baseUrl + "/ApiCharge/payNotify";
    }
}
