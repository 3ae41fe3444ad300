/*
 * Form request that returns the reply body as a String and is assembled through Builder. Builder
 * fills an Options holder, and the constructor reads the method, URL, parameters, listeners, tag
 * and caching flag from it. The constructor also fixes the retry policy and logs the URL and
 * encoded parameters. parseNetworkResponse decodes the body with the charset from the response
 * headers and turns an empty body into an error, so the success listener only ever sees non-empty
 * text.
 */
package com.melmemex.sdk_oversea.pay.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dordenix.arc.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 以文本(String)的形式的请求和响应.
 */

public final class TextRequest extends FormRequest<String> {

    /**
     * Kept after construction because getCacheKey, getHeaders and parseNetworkResponse read the
     * URL and headers from it.
     */
    private Options options;

    public TextRequest(final Options options){
        super(options.method, options.url, options.params, options.successListener, options.errorListener);
        this.options = options;
        // Options.shouldCache starts false and Builder has no setter for it, so requests built
        // through Builder are never cached.
        setShouldCache(options.shouldCache);
        // 超时时间为 60 秒，最多重试 4 次
        setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 4, 1f));
        setTag(options.tag);
        LogUtil.debug("networkLog", "---- url:" + options.url);
        LogUtil.debug("networkLog", "---- params:\n" + encodeParams(options.params, getParamsEncoding()));
    }

    /**
     * Starts from the Options defaults: GET, no parameters, no tag, no caching. setPost is the
     * only way to change the method.
     */
    public static final class Builder
    {
        private Options options = new Options();

        public final Builder setPost()
        {
            options.method = Method.POST;
            return this;
        }

        public final Builder setErrorListener(final Response.ErrorListener errorListener)
        {
            options.errorListener = errorListener;
            return this;
        }

        public final Builder setSuccessListener(final Response.Listener successListener)
        {
            options.successListener = successListener;
            return this;
        }

        public final Builder setTag(Object tag)
        {
            options.tag = tag;
            return this;
        }

        public final Builder setParams(final Map<String, String> params)
        {
            options.params = params;
            return this;
        }

        public final Builder setUrl(final String url)
        {
            options.url = url;
            return this;
        }

        /**
         * Checks the URL, then the success listener, then the error listener, and throws
         * IllegalArgumentException for the first one missing. A built request therefore always has
         * both listeners, while params may still be null.
         */
        public final TextRequest build()
        {
            if (!TextUtils.isEmpty(options.url))
            {
                if (options.successListener != null)
                {
                    if (options.errorListener != null)
                    {
                        return new TextRequest(options);
                    } else
                    {
                        throw new IllegalArgumentException("mErrorListener not set");
                    }
                } else
                {
                    throw new IllegalArgumentException("mSuccessListener not set");
                }
            } else
            {
                throw new IllegalArgumentException("url not set");
            }
        }
    }

    public static final class Options
    {
        private String url;
        private Response.ErrorListener errorListener;
        private Response.Listener<String> successListener;
        private Map<String, String> params;
        private Object tag;
        private boolean shouldCache;
        // 注意，此处用了 HashMap，意味着 headers 中的 key 是无序的
        private HashMap<String, String> headers = new HashMap<>();
        private int method = Method.GET;
    }

    /**
     * 指定 Request 的 CacheKey
     */
    @Override
    public final String getCacheKey() {
        // Replaces FormRequest's URL-plus-parameters key with the URL alone, so parameters do not
        // tell cache entries apart.
        return options.url;
    }

    /**
     * 提供自定义的 header.
     */
    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError{
        // Builder offers no header setter, so this returns the empty map that Options starts with.
        return options.headers == null ? new HashMap<String, String>() : options.headers;
    }

    @Override
    protected final Response<String> parseNetworkResponse(final NetworkResponse response)
    {
        Response<String> result;
        LogUtil.debug("networkLog", "---- code:" + response.statusCode);
        try
        {
            // Volley's parseCharset falls back to ISO-8859-1 when the Content-Type header names no
            // charset.
            final String content = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            LogUtil.debug("networkLog", "---- url:\n" + options.url + "\n---- response:\n" + content);
            if (!TextUtils.isEmpty(content))
            {
                result = Response.success(content, HttpHeaderParser.parseCacheHeaders(response));
            } else
            {
                // An empty body is not delivered as success; the message "empty" is the same
                // marker that parseNetworkError checks for.
                result = Response.error(new VolleyError("empty"));
            }
        } catch (final UnsupportedEncodingException e)
        {
            result = Response.error(new ParseError(e));
        } catch (final Exception e)
        {
            result = Response.error(new VolleyError(e));
        }

        return result;
    }

    @Override
    protected final VolleyError parseNetworkError(final VolleyError volleyError)
    {
        final VolleyError result;
        // An error whose message is exactly "empty" is replaced by a bare VolleyError with no
        // message; all other errors get Volley's default handling.
        if (volleyError.getMessage() != null && volleyError.getMessage().equals("empty"))
        {
            result = new VolleyError();
        } else
        {
            result = super.parseNetworkError(volleyError);
        }

        return result;
    }
}
