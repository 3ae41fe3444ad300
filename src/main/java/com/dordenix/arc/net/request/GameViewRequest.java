/*
 * Builds the game view request from an Account and a game id: the account's user id, game token
 * and the id go out as game_uid, game_token and game_id, and the reply is read as a Result
 * wrapping a Notice.
 */
package com.dordenix.arc.net.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.dordenix.arc.bean.Account;
import com.dordenix.arc.bean.Notice;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.net.BaseRequest;
import com.dordenix.arc.util.ApiUrls;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Tells the portal the account opened a game's detail page; the reply is the unread notice count
 * that follows.
 */
public final class GameViewRequest extends BaseRequest<Notice> {
    private final Account account;
    private final int gameId;

    public GameViewRequest(Activity activity, Account account, int gameId) {
        super(activity);
        this.account = account;
        this.gameId = gameId;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.gameViewUrl;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // The Account is read here, when the params are built, not in the constructor, so the
        // values sent are the ones it holds at that moment.
        params.put("game_uid", account.getUserId());
        params.put("game_token", account.getGameToken());
        // The int id is sent as its decimal text, so 12 goes out as "12".
        params.put("game_id", String.valueOf(gameId));
    }

    @Override
    protected Type getResultType() {
        return new TypeToken<Result<Notice>>() {
        }.getType();
    }
}
