/*
 * Posts to allGamesUrl with no form fields. BaseRequest reads the reply as a Result envelope
 * holding a list of Game.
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
 * Every game, for the games tab's banner pager.
 */
public final class AllGamesRequest extends BaseRequest<List<Game>> {
    public AllGamesRequest(Activity activity) {
        super(activity);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.allGamesUrl;
    }

    /**
     * Left empty, so the POST body carries no fields.
     */
    @Override
    protected void putParams(Map<String, String> params) {
    }

    @Override
    protected Type getResultType() {
        // The anonymous TypeToken subclass keeps the generic list type at runtime so Gson can fill
        // it.
        return new TypeToken<Result<List<Game>>>() {
        }.getType();
    }
}
