package com.dordenix.arc.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dordenix.arc.util.ApiUrls;
import com.dordenix.arc.util.LogUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Plain GET requests whose replies are not the Result envelope: the listener gets the body text
 * as it came.
 */
public final class LegacyRequests {
    private final Context context;

    public LegacyRequests(Context context) {
        this.context = context;
    }

    public void sendGet(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        LogUtil.debug("LegacyRequests", "url: " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, 1f));
        request.setShouldCache(false);
        NetworkManager.getInstance(context).add(request);
    }

    /**
     * Debug only: tells the portal the device's local address for this session.
     */
    public void sendSetLocalIp(String sessionId, Response.Listener listener, Response.ErrorListener errorListener) {
        sendGet(ApiUrls.setLocalIpUrl + sessionId + "&ip=" + getLocalIp(), listener, errorListener);
    }

    /**
     * The first IPv4 address that is not a loopback one, or "" when there is none.
     */
    private static String getLocalIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.error("LegacyRequests", "local ip: " + e.getMessage());
        } catch (NullPointerException e) {
            LogUtil.error("LegacyRequests", "no network interfaces");
        }
        return "";
    }
}
