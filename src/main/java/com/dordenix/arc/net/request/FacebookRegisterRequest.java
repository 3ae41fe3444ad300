/*
 * Builds the Facebook connect request: the token, password and e-mail passed to the constructor go
 * out as fb_token, password and email, and the reply is read as a Result wrapping the UserInfo.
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
 * Arc login with a Facebook token; the password and e-mail register or link an account when the
 * portal asks for them.
 */
public final class FacebookRegisterRequest extends BaseRequest<UserInfo> {
    private final String fbToken;
    private final String password;
    private final String email;

    public FacebookRegisterRequest(Activity activity, String fbToken, String password, String email) {
        super(activity);
        this.fbToken = fbToken;
        this.password = password;
        this.email = email;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.facebookConnectUrl;
    }

    /**
     * All three keys are put on every call, so the password and e-mail go out with whatever values
     * the constructor got, even before the portal asks for them.
     */
    @Override
    protected void putParams(Map<String, String> params) {
        params.put("fb_token", fbToken);
        params.put("password", password);
        params.put("email", email);
    }

    @Override
    protected Type getResultType() {
        return new TypeToken<Result<UserInfo>>() {
        }.getType();
    }
}
