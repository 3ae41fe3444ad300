/*
 * Process-wide singleton that reports the active network type. `getInstance` is synchronized and
 * creates the instance once, but sets its context on every call. `getNetworkType` checks Wi-Fi,
 * then mobile, then Ethernet, and returns the first connected type's `ConnectivityManager`
 * constant, or -1 if none is connected. `isConnected` is true whenever that result is not -1.
 */
package com.dordenix.arc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络相关
 */
public final class NetworkUtil {

    private static volatile NetworkUtil instance;
    private Context context;

    /**
     * 单例模式
     *
     * @param context 上下文
     * @return 实例
     */
    public synchronized static NetworkUtil getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        if (instance == null) {
            instance = new NetworkUtil();
        }
        // Stores the application context instead of the caller's, so an Activity is not kept alive
        // by the singleton. The last caller's context replaces any earlier one.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * 获取当前的网络类型
     *
     * @return 网络状态常量
     */
    public final int getNetworkType() {
        int netType = -1;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo ethernetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        // When Wi-Fi and mobile are both connected, Wi-Fi is reported because it is checked first.
        if (wifiInfo != null && wifiInfo.isConnected()) {
            netType = ConnectivityManager.TYPE_WIFI;
        } else if (mobileInfo != null && mobileInfo.isConnected()) {
            netType = ConnectivityManager.TYPE_MOBILE;
        } else if (ethernetInfo != null && ethernetInfo.isConnected()) {
            netType = ConnectivityManager.TYPE_ETHERNET;
        }
        return netType;
    }

    /**
     * 当前是否有可用网络
     *
     * @return 可用true
     */
    public final boolean isConnected() {
        return this.getNetworkType() != -1;
    }

}
