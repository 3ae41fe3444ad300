/*
 * Builds the request that checks a saved account: its user id and game token go out as game_uid
 * and game_token, and the reply is read as a Result wrapping the UserInfo.
 */
package com.dordenix.arc.net.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.net.BaseRequest;
import com.dordenix.arc.util.ApiUrls;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Checks a saved account's game token (20001 unknown, 20003 expired, 20004 ended elsewhere).
 */
public final class GameLoginRequest extends BaseRequest<UserInfo> {
    private final String userId;
    private final String gameToken;

    public GameLoginRequest(Activity activity, String userId, String gameToken) {
        super(activity);
        this.userId = userId;
        this.gameToken = gameToken;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.gameLoginUrl;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // The user id goes under game_uid, the same key GameViewRequest fills from
        // Account.getUserId.
        params.put("game_uid", userId);
        params.put("game_token", gameToken);
    }

    @Override
    protected Type getResultType() {
        return new TypeToken<Result<UserInfo>>() {
        }.getType();
    }
}
