/*
 * Posts the stored game token to logoutUrl. The payload type is Object, so only the envelope's
 * code sends the reply to onSuccess or onFailure.
 */
package com.dordenix.arc.net.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.net.BaseRequest;
import com.dordenix.arc.util.ApiUrls;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Server logout: the game token and its account token end.
 */
public final class ArcMobileActionRequest extends BaseRequest<Object> {
    private final String gameToken;

    public ArcMobileActionRequest(Activity activity, String gameToken) {
        super(activity);
        this.gameToken = gameToken;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.logoutUrl;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // A null token is sent as an empty value, because execute replaces null fields with empty
        // strings.
        params.put("game_token", gameToken);
    }

    @Override
    protected Type getResultType() {
        // Only the envelope's code and msg are used by BaseRequest.
        return new TypeToken<Result<Object>>() {
        }.getType();
    }
}
