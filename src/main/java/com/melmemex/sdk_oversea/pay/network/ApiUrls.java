package com.melmemex.sdk_oversea.pay.network;

import com.melmemex.sdk_oversea.pay.core.SdkConfig;

/**
 * Api地址
 */
public final class ApiUrls {
    private static String baseUrl;

    /** 构建订单**/
    public static String orderUrl;
    /** 谷歌支付凭单验证**/
    public static String verifyUrl;
    /** 支付结果**/
    public static String payNotifyUrl;

    static {
        // Picked first when the class loads, from test mode; useEdgeServer picks again.
        useEdgeServer(SdkConfig.getInstance().isTestMode());
    }

    /**
     * The pay.server.url setting when it is set, else the edge or the main host; the URLs above
     * are rebuilt from it.
     */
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
