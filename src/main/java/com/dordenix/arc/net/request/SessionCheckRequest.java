/*
 * Builds the unread notice count request: only the game token goes out, as game_token, and the
 * reply is read as a Result wrapping a Notice.
 */
package com.dordenix.arc.net.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.dordenix.arc.bean.Notice;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.net.BaseRequest;
import com.dordenix.arc.util.ApiUrls;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Asks for the user's unread notice count.
 */
public final class SessionCheckRequest extends BaseRequest<Notice> {
    private final String gameToken;

    public SessionCheckRequest(Activity activity, String gameToken) {
        super(activity);
        this.gameToken = gameToken;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.noticeUrl;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // Unlike GameViewRequest, no game_uid is sent along with the token.
        params.put("game_token", gameToken);
    }

    @Override
    protected Type getResultType() {
        return new TypeToken<Result<Notice>>() {
        }.getType();
    }
}
