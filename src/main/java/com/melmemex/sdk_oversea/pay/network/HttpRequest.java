/*
 * Describes one HTTP call for an executor to run: URL, parameter map, headers, body, timeouts,
 * content type, user agent and an optional proxy. The constructor fixes the method and picks the
 * proxy. encodeParams turns the map into a string through the current ParamsEncoder, which is the
 * shared defaultEncoder unless setEncoder replaces it.
 */
package com.melmemex.sdk_oversea.pay.network;

import android.content.Context;
import android.os.Build;

import com.melmemex.sdk_oversea.pay.util.NetworkHelper;
import com.dordenix.arc.util.StringHelper;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class HttpRequest {
    private short      method; // 请求方式
    /** 请求地址**/
    private String     url;
    /** 请求头信息**/
    private HashMap<String,String> headers;
    /** 请求数据信息**/
    private Map<String, String>    params;
    private String     charset = "UTF-8";

    /**
     * Joins non-empty values as key=value pairs with & in map order, and null params give null
     * rather than "". It uses the one-argument URLEncoder.encode, which applies the platform
     * default charset.
     */
    private static ParamsEncoder defaultEncoder = new ParamsEncoder() {
        @Override
        public String encode(Map<String, String> params) {
            String result = null;

            if (params != null) {
                StringBuilder ret = new StringBuilder();

                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (!StringHelper.isEmpty(value)) {
                        ret.append(key).append("=").append(URLEncoder.encode(value)).append("&");
                    }
                }

                // 删除末尾的&
                if (ret.length() > 1) {
                    ret.deleteCharAt(ret.length() - 1);
                }

                result = ret.toString();
            }

            return result;
        }
    };
    /** 连接超时时间**/
    private int        connectTimeout = 25000;
    /** 读取超时时间**/
    private int        readTimeout = 25000;
    /** 请求参数格式**/
    private String     contentType = "application/x-www-form-urlencoded;charset=UTF-8";

    private String     body = ""; // body

    private String     userAgent = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET4.0C; .NET4.0E)";
    /**
     * Each request starts with the shared static encoder; Downloader swaps in a UrlParamsEncoder.
     */
    private ParamsEncoder encoder = defaultEncoder;
    /**  代理服务器**/
    private Proxy      proxy;
    /** 服务器返回结果**/
    private String     result;

    public HttpRequest(Context context, String url, Map<String, String> params){
        this.url = url;
        this.method = 1;
        this.params = params;

        NetworkHelper env = NetworkHelper.getInstance(context);
        int proxyType = env.getProxyType();

        // An HTTP proxy is set only when the helper reports proxy type 0, the device runs API
        // level 16 or lower, and a proxy address is known; every other case leaves proxy null.
        if (proxyType == 0) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                InetSocketAddress addr = env.getProxyAddress();

                if (addr != null) {
                    proxy = new Proxy(Proxy.Type.HTTP, addr);
                }
            } else {
                proxy = null;
            }
        } else {
            proxy = null;
        }
    }

    public String getResult() {
        return result;
    }

    /**
     * 设置参数编码器
     */
    public void setEncoder(ParamsEncoder encoder) {
        this.encoder = encoder;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }
    public HashMap<String, String> getHeaders() {
        return headers;
    }
    public void setBody(String body) {
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public short getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public String getBody() {
        return body;
    }
    /**
     * Implementations receive the request's params map, which may be null, and return the string
     * to send.
     */
    public static interface ParamsEncoder {
        public String encode(Map<String, String> params);
    }

    /**
     * The map reference is stored rather than copied and encoding runs on each call, so later
     * changes to the map are included.
     */
    public String encodeParams() {
        return encoder.encode(params);
    }
}
