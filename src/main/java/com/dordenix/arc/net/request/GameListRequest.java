/*
 * Builds the games tab list request, which sends no parameters of its own and reads the reply as a
 * Result wrapping a List of Game.
 */
package com.dordenix.arc.net.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.dordenix.arc.bean.Game;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.net.BaseRequest;
import com.dordenix.arc.util.ApiUrls;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * The games list of the games tab.
 */
public final class GameListRequest extends BaseRequest<List<Game>> {
    public GameListRequest(Activity activity) {
        super(activity);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.gameUrl;
    }

    @Override
    protected void putParams(Map<String, String> params) {
    }

    @Override
    protected Type getResultType() {
        // The TypeToken keeps the Game element type of the List for Gson, which a plain List class
        // could not give.
        return new TypeToken<Result<List<Game>>>() {
        }.getType();
    }
}
