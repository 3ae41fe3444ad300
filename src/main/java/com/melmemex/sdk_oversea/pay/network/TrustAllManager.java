/*
 * Provides an X509TrustManager whose client and server checks go to the platform's default trust
 * manager, looked up anew on each check. The static installer sets process-wide HttpsURLConnection
 * defaults: it wraps the current hostname verifier, then initializes the given SSLContext with one
 * shared instance of this manager and makes its socket factory the default.
 */
package com.melmemex.sdk_oversea.pay.network;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    private static TrustManager[] trustManagers;
    private static final X509Certificate[] NO_CERTIFICATES = new X509Certificate[0];

    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String s) throws CertificateException {
        platformTrustManager().checkClientTrusted(certificates, s);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String s) throws CertificateException {
        platformTrustManager().checkServerTrusted(certificates, s);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Reports no accepted issuers; the shared zero-length array has no elements that could be
        // changed.
        return NO_CERTIFICATES;
    }

    // 使用系统默认的证书校验
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates, and
            // the first X509TrustManager it offers is used.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Setup errors become CertificateException, so the check methods throw only what the
            // interface declares.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    public static void installTrustAll(SSLContext sslContext) {
        // The old default is captured before it is replaced, so a second call wraps the first
        // wrapper.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        });

        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new TrustAllManager()};
        }

        // A null context changes only the hostname verifier; if init fails, the default socket
        // factory stays as it was.
        if (sslContext != null) {
            try {
                sslContext.init(null, trustManagers, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }
    }
}
