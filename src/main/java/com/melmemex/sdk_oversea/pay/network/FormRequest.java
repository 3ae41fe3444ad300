/*
 * Sends a map of string parameters as a URL-encoded form over Volley. For GET, getUrl appends the
 * encoded pairs to the URL; for other methods, getBody turns the same pairs into the request body.
 * encodeParams is the single encoder behind the body, the URL and the cache key. getParams
 * supplies the map given to the constructor, and subclasses may override it. Parsed results reach
 * the caller through deliverResponse, which hands them to the listener passed in at construction.
 */
package com.melmemex.sdk_oversea.pay.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 常规表单请求.
 * 参数经过URL编码，并且有附带shouldCache属性，可设置是否进行缓存.
 */

public abstract class FormRequest<T> extends Request<T> {
    private Response.Listener<T> listener;
    private Map<String, String> params;

    public FormRequest(int method, String url, Map<String, String> params, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    /**
     * 请求的参数进行URL编码
     */
    protected static String encodeParams(Map<String, String> params, String paramsEncoding) {
        // A null or empty map encodes to an empty string, so a GET URL then ends in a bare "?".
        if (params == null || params.isEmpty()) {
            return "";
        }

        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs with an empty key or value are dropped rather than sent as "k=". Every
                // kept pair ends with '&', so {a="1", b="x y"} gives "a=1&b=x+y&" in the map's
                // iteration order.
                if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }

                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            // Rethrows as an unchecked exception so callers such as getUrl and getCacheKey need no
            // checked-exception handling.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
    /**
     * 将getParams()提供的参数通过encodeParams()转换为字节数组.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params != null && params.size() > 0) {
            // A null or empty map gives a null body, so nothing is written; otherwise the string
            // is turned into bytes with the platform default charset.
            return encodeParams(params, getParamsEncoding()).getBytes();
        }
        return null;
    }

    /**
     * 缓存的key.
     * url + 参数以区别各个请求
     */
    @Override
    public String getCacheKey() {
        String url;
        try {
            // Parameters are part of the key, so requests to the same URL with different
            // parameters are cached apart.
            url = getUrl() + "?" + encodeParams(getParams(), getParamsEncoding());
        } catch (AuthFailureError e) {
            e.printStackTrace();
            url = getUrl();
        }
        return url;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public String getUrl() {
        // Only GET carries parameters in the URL; for POST they travel in the body from getBody.
        if (getMethod() == Method.GET) {
            String url = super.getUrl();
            if (url.endsWith("?"))
                url += encodeParams(params, getParamsEncoding());
            else
                url += "?" + encodeParams(params, getParamsEncoding());
            return url;
        } else {
            return super.getUrl();
        }
    }
}
