/*
 * Builds the request that opens a portal session. It adds no parameters of its own, and its reply
 * is read as a Result wrapping a Session.
 */
package com.dordenix.arc.net.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.bean.Session;
import com.dordenix.arc.net.BaseRequest;
import com.dordenix.arc.util.ApiUrls;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Opens a portal session; its id is sent with LoginRequest and names the captcha image.
 */
public final class ConfigRequest extends BaseRequest<Session> {
    public ConfigRequest(Activity activity) {
        super(activity);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.configUrl;
    }

    @Override
    protected void putParams(Map<String, String> params) {
    }

    @Override
    protected Type getResultType() {
        // The anonymous TypeToken subclass keeps the full generic type Result<Session>, which
        // erasure would otherwise lose, so Gson can build the nested Session.
        return new TypeToken<Result<Session>>() {
        }.getType();
    }
}
