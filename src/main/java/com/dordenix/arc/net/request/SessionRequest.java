/*
 * Builds the keep-alive request: the game token goes out as game_token, and the reply is read as a
 * Result of plain Object, so Gson keeps any data as generic maps, lists or primitives.
 */
package com.dordenix.arc.net.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.net.BaseRequest;
import com.dordenix.arc.util.ApiUrls;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Keep-alive ping that marks the user online.
 */
public final class SessionRequest extends BaseRequest<Object> {
    private final String gameToken;

    /**
     * Accepts any Context, not only an Activity.
     */
    public SessionRequest(Context context, String gameToken) {
        super(context);
        this.gameToken = gameToken;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.onlineStatusUrl;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("game_token", gameToken);
    }

    @Override
    protected Type getResultType() {
        return new TypeToken<Result<Object>>() {
        }.getType();
    }
}
