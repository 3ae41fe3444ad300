/*
 * Sends signed purchase-verification requests and turns the JSON replies into BaseResult objects.
 * verifyPurchase builds and signs the parameter map. getBaseResult checks connectivity and runs an
 * HttpRequest through HttpExecutor. The request's UrlParamsEncoder calls back into joinParams to
 * form the body.
 */
package com.melmemex.sdk_oversea.pay.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melmemex.sdk_oversea.pay.core.SdkConfig;
import com.melmemex.sdk_oversea.pay.bean.BaseResult;
import com.dordenix.arc.util.Md5Util;
import com.dordenix.arc.util.LogUtil;
import com.dordenix.arc.util.NetworkUtil;
import com.dordenix.arc.util.StringHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求类
 */
public final class Downloader {
    private Context context;
    private HttpExecutor client;

    public Downloader(Context context) {
        // Keeping the application context means a passed-in Activity is not held by this object.
        this.context = context.getApplicationContext();
        this.client = new HttpExecutor();
    }

    /**
     * HttpExecutor 请求数据
     */
    private <T> BaseResult<T> getBaseResult(String url, Map<String, String> params, TypeToken<BaseResult<T>> typeToken, Context context) {
        BaseResult<T> ret = new BaseResult<T>();
        LogUtil.debug("Downloader","out:getBaseResult(url, params, typeToken, context)"+NetworkUtil.getInstance(context).isConnected());
        // When offline, no request is made and the result's code is set to -1. When online but the
        // reply is empty or is not parsable JSON, the freshly constructed result is returned
        // unchanged.
        if (NetworkUtil.getInstance(context).isConnected()) {
            HttpRequest request = new HttpRequest(this.context, url, params);

            HashMap<String,String> headers = new HashMap<String, String>();
            request.setHeaders(headers);
            request.setEncoder(new UrlParamsEncoder(this, "UTF-8"));
            String content = this.client.execute(request);
            Log.d("Downloader",url+"\n"+content);
            if (!StringHelper.isEmpty(content)) {
                try {
                    // Only fields marked @Expose in the result types are filled from the reply.
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    ret = gson.fromJson(content, typeToken.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtil.debug("Downloader","out:getBaseResult(url, params, typeToken, context)"+NetworkUtil.getInstance(context).isConnected());
            ret.setCode(-1);
        }

        return ret;
    }

    String joinParams(Map<String, String> params, String encoding)
            throws java.io.UnsupportedEncodingException {
        if (params == null) {
            return null;
        }
        StringBuilder ret = new StringBuilder();
        // TextUtils is used here, while HttpRequest's default encoder uses StringHelper.
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }

        // Pairs with null or empty values are dropped, and order follows the map's iteration
        // order; for example {a="1 2", b=""} gives "a=1+2".
        for (String key : params.keySet()) {
            String value = params.get(key);

            if (!TextUtils.isEmpty(value)) {
                ret.append(key).append("=").append(URLEncoder.encode(value, encoding)).append("&");
            }
        }

        // 删除末尾的&
        if (ret.length() > 1) {
            ret.deleteCharAt(ret.length() - 1);
        }

        return ret.toString();
    }

    // 按参数名排序后拼接参数值与密钥生成签名
    private static String sign(Map<String, String> params, String appSecret) {
        // For verifyPurchase the key order is appId, dataSign, purchaseData, t; String.compareTo
        // is case-sensitive, so uppercase keys would sort before lowercase ones.
        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(params.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> lhs, Map.Entry<String, String> rhs) {
                return lhs.getKey().toString().compareTo(rhs.getKey().toString());
            }
        });

        StringBuilder content = new StringBuilder("");

        for (Map.Entry<String, String> entry : entries) {
            content.append(entry.getValue());
        }
        return Md5Util.md5(content.append(appSecret).toString());
    }

    /**
     * 凭单验证
     */
    public BaseResult<Object> verifyPurchase(String productData, String sign) {

        Map<String,String> params = new HashMap<String, String>();
        // 必填参数
        params.put("appId", Integer.toString(SdkConfig.getInstance().getAppId()));
        params.put("purchaseData", productData);
        params.put("dataSign", sign);

        // 签名
        String appSecret = SdkConfig.getInstance().getAppSecret();
        // t is Unix time in seconds. It must be in the map before signing so the signature covers
        // it, and sign is added afterwards so it is not hashed into itself.
        params.put("t", Long.toString(System.currentTimeMillis() / 1000));
        params.put("sign", sign(params, appSecret));
        // The anonymous TypeToken subclass keeps the generic type, so Gson can build
        // BaseResult<Object> despite erasure.
        return getBaseResult(ApiUrls.verifyUrl, params, new TypeToken<BaseResult<Object>>() {
        }, this.context);
    }
}
