/*
 * Signs and sends form POST requests over one shared Volley queue and turns the JSON text replies
 * into BaseResult objects. request copies the caller's Parameter.Builder into a plain map, adds a
 * timestamp and an MD5 signature over the enabled parameters, and queues a TextRequest whose
 * listeners are ResponseHandler and ErrorHandler. ResponseHandler parses the text with Gson and
 * routes code 0 to onSuccess and any other code to onFailure. Parse failures and network errors
 * both end in onError. getInstance must first have built the queue, since request and cancelAll
 * both use it.
 */
package com.melmemex.sdk_oversea.pay.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melmemex.sdk_oversea.pay.core.SdkConfig;
import com.melmemex.sdk_oversea.pay.bean.BaseResult;
import com.dordenix.arc.util.Md5Util;
import com.dordenix.arc.util.LogUtil;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public final class RequestManager
{
    private static RequestManager instance;

    /**
     * Created once by getInstance and shared by every request; the tag given to request is what
     * cancelAll matches against.
     */
    private RequestQueue requestQueue;
    private Context context;

    /**
     * Returns the single instance and rebinds it to the application context, so a passed Activity
     * is not held. The first call builds the request queue over a TLSv1.2 socket factory, and
     * later calls reuse it. If that context cannot be created, the next call tries again.
     */
    public static synchronized RequestManager getInstance(final Context context)
    {
        if (instance == null)
        {
            instance = new RequestManager();
        }

        instance.context = context.getApplicationContext();

        if (instance.requestQueue == null)
        {
            try
            {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                HurlStack wrappedHurlStack = new HurlStack(null, sslContext.getSocketFactory());
                instance.requestQueue = Volley.newRequestQueue(instance.context, wrappedHurlStack);
            } catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            } catch (KeyManagementException e)
            {
                e.printStackTrace();
            }
        }

        return instance;
    }

    /**
     * The signature input is the values only, in ascending key order, followed by the sign key,
     * and the whole string goes to Md5Util.md5. For example, {b="2", a="1"} gives "12" plus
     * the key. A null value adds the text "null", since that is what StringBuilder.append does
     * with a null String.
     */
    private String signParams(Map<String, String> params){
        // Keys are sorted with String.compareTo, which compares UTF-16 code units, so "Z" sorts
        // before "a". Keys never enter the signature string itself, only their order.
        List<Map.Entry<String, String>> list = new ArrayList<>(params.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, String>>()
        {
            @Override
            public int compare(Map.Entry<String, String> obj1, Map.Entry<String, String> obj2)
            {
                return obj1.getKey().toString().compareTo(obj2.getKey().toString());
            }
        });

        StringBuilder sb = new StringBuilder("");

        for (Map.Entry<String,String> entry : list){
            sb.append(entry.getValue());
        }

        // 日志中不输出签名密钥
        String unsigned = sb.toString();
        sb.append(SdkConfig.getInstance().getSignKey());

        LogUtil.debug("netwroklog", "加密前Str:" + unsigned);
        LogUtil.debug("netwroklog", "加密后Str:" + Md5Util.md5(sb.toString()));

        return Md5Util.md5(sb.toString());
    }

    /**
     * Copies every parameter whatever its enabled flag, mapping each key to the Parameter's
     * getName value, which is the value actually sent. p must not be null here.
     */
    private static Map<String, String> toParamMap(Parameter.Builder p){
        Map<String, String> result = new HashMap<>();
        Iterator<Map.Entry<String, Parameter>> i = p.iterator();
        while(i.hasNext()){
            Map.Entry<String, Parameter> entry = i.next();
            result.put(entry.getKey(), entry.getValue().getName());
        }
        return result;
    }

    /**
     * Same copy as toParamMap, but it keeps only enabled parameters and accepts null. Its output
     * is the signature input, so a disabled parameter such as desc in OrderRequest is sent but not
     * signed.
     */
    private static Map<String, String> toSignMap(Parameter.Builder p){
        Map<String, String> result = new HashMap<>();
        if(p != null){
            Iterator<Map.Entry<String, Parameter>> i = p.iterator();
            while(i.hasNext()){
                Map.Entry<String, Parameter> entry = i.next();
                if(entry.getValue().isEnabled()){
                    result.put(entry.getKey(), entry.getValue().getName());
                }
            }
        }
        return result;
    }

    /**
     * onSuccess receives replies whose code is 0 and onFailure replies with any other code.
     * onError covers network errors, unparsable replies and, through BaseRequest, missing network
     * and cancellation.
     */
    public interface Callback<T>
    {
        void onSuccess(BaseResult<T> entry);
        void onError(VolleyError error);
        void onFailure(BaseResult<T> entry);
    }

    /**
     * Cancels queued requests whose tag equals the given object; BaseRequest passes its context
     * both as the tag and here.
     */
    public final void cancelAll(final Object tag)
    {
        requestQueue.cancelAll(tag);
    }

    /**
     * Always sends a POST to path with all parameters in the body. typeToken carries the full
     * generic result type to Gson, because T is erased at runtime.
     */
    public final <T> void request(final String path, Parameter.Builder p, final Object tag,
                                   final TypeToken<BaseResult<T>> typeToken, final Callback callback)
    {
        final TextRequest.Builder builder = new TextRequest.Builder();
        builder.setUrl(path);
        builder.setPost();
        Map<String,String> paramResult = new HashMap<>();
        Parameter.Builder params = p == null ? new Parameter.Builder() : p;
        // Unix time in whole seconds, so 5123 ms becomes "5". When p is not null, params is the
        // caller's own builder, so "t" is added to it. "t" enters the signature either way.
        params.put("t", new Parameter(System.currentTimeMillis() / 1000 + "", true));
        // Disabled parameters are copied as well, so they travel in the body even though they stay
        // out of the signature.
        paramResult.putAll(toParamMap(params));
        // The signature covers every enabled parameter sent, the timestamp included.
        paramResult.put("sign", signParams(toSignMap(params)));
        LogUtil.debug("netwroklog", paramResult.toString());
        builder.setParams(paramResult);
        builder.setTag(tag);
        // The listener is raw because TextRequest delivers a String, which ResponseHandler reads
        // through toString.
        builder.setSuccessListener(new ResponseHandler<>(callback, typeToken));
        builder.setErrorListener(new ErrorHandler(callback));
        final TextRequest request = builder.build();
        requestQueue.add(request);
    }

    private final class ResponseHandler<T> implements Response.Listener
    {
        private Callback callback;
        private TypeToken<BaseResult<T>> typeToken;

        public ResponseHandler(final Callback callback, final TypeToken<BaseResult<T>> typeToken)
        {
            this.callback = callback;
            this.typeToken = typeToken;
        }

        @Override
        public final void onResponse(final Object response)
        {
            final String dataStr = response.toString();

            try
            {
                final GsonBuilder builder = new GsonBuilder();
                // Only fields marked @Expose are filled, so BaseResult and its data types must
                // annotate every field they need; other JSON fields are ignored.
                builder.excludeFieldsWithoutExposeAnnotation();
                final Gson gson = builder.create();
                final BaseResult<T> r = gson.fromJson(dataStr, typeToken.getType());
                // If Gson yields null, as it does for the JSON text "null", getCode throws and the
                // catch below reports a parse error.
                if (r.getCode() == 0)
                {
                    if (callback != null) callback.onSuccess(r);
                } else
                {
                    if (callback != null) callback.onFailure(r);
                }
            } catch (final Exception e)
            {
                LogUtil.debug("networkLog", "json parse error");
                if (callback != null)
                    callback.onError(new VolleyError("json parse error"));
            }
        }
    }

    /**
     * Forwards Volley errors unchanged after logging them, so the caller sees the original error
     * object.
     */
    private final class ErrorHandler implements Response.ErrorListener
    {
        private Callback callback;

        public ErrorHandler(final Callback callback)
        {
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(final VolleyError error)
        {
            LogUtil.debug("networkLog", error.toString());

            if (callback != null)
            {
                callback.onError(error);
            }
        }
    }
}
