package com.melmemex.sdk_oversea.pay.core;

import com.melmemex.sdk_oversea.pay.network.TrustAllManager;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Made before each payment: sets up the HTTPS connections the pay SDK's own requests use
 * (HttpExecutor) with TrustAllManager.
 */
public final class PayInitializer {

    public PayInitializer() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        TrustAllManager.installTrustAll(sslContext);
    }
}
