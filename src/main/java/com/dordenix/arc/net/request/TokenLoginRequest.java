/*
 * Builds the token renewal request: the long-lived token and the current game token go out as
 * token and game_token, and the reply is read as a Result wrapping the UserInfo.
 */
package com.dordenix.arc.net.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.net.BaseRequest;
import com.dordenix.arc.util.ApiUrls;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Renews the game token with the account's long-lived token.
 */
public final class TokenLoginRequest extends BaseRequest<UserInfo> {
    private final String token;
    private final String gameToken;

    public TokenLoginRequest(Context context, String token, String gameToken) {
        super(context);
        this.token = token;
        this.gameToken = gameToken;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.tokenLoginUrl;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // Both tokens go out together: the old game token is sent alongside the long-lived one,
        // not instead of it.
        params.put("token", token);
        params.put("game_token", gameToken);
    }

    @Override
    protected Type getResultType() {
        return new TypeToken<Result<UserInfo>>() {
        }.getType();
    }
}
