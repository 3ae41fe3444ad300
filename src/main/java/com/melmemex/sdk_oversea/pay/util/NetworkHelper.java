package com.melmemex.sdk_oversea.pay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import java.net.InetSocketAddress;

/**
 * The network's proxy settings, for HttpRequest. Whether a network is up is asked of
 * com.dordenix.arc.util.NetworkUtil.
 */
public final class NetworkHelper {
    private static NetworkHelper instance;
    private Context context;

    public static synchronized NetworkHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkHelper();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * 0 on a mobile network, which may go through the carrier's proxy; 1 otherwise.
     */
    public int getProxyType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        return 1;
    }

    /**
     * The system's default proxy, or null when none is set.
     */
    @SuppressWarnings("deprecation")
    public InetSocketAddress getProxyAddress() {
        String host = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        if (TextUtils.isEmpty(host) || port <= 0) {
            return null;
        }
        return new InetSocketAddress(host, port);
    }
}
