package com.dordenix.arc.net.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.net.BaseRequest;
import com.dordenix.arc.util.ApiUrls;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Records one usage event (e.g. "arcmobile_login") on the portal. Fire and forget: send shows no
 * spinner and no toast, and nobody hears the reply.
 */
public final class TrackRequest extends BaseRequest<Object> {
    private final String event;

    public TrackRequest(Activity activity, String event) {
        super(activity);
        this.event = event;
    }

    public void send() {
        setShowDialog(false).disableErrorToast().execute();
    }

    @Override
    protected String getUrl() {
        return ApiUrls.trackUrl;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("event", event);
    }

    @Override
    protected Type getResultType() {
        return new TypeToken<Result<Object>>() {
        }.getType();
    }
}
