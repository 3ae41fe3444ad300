/*
 * Builds the e-mail sign-in request: the e-mail, password, session id and captcha go out as four
 * fields, and the reply is read as a Result wrapping the UserInfo.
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
 * E-mail sign-in within the session from ConfigRequest. The captcha is empty until the portal
 * asks for one (20007).
 */
public final class LoginRequest extends BaseRequest<UserInfo> {
    private final String email;
    private final String password;
    private final String sessionId;
    private final String captcha;

    public LoginRequest(Activity activity, String email, String password, String sessionId, String captcha) {
        super(activity);
        this.email = email;
        this.password = password;
        this.sessionId = sessionId;
        this.captcha = captcha;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.loginWithOsUrl;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("email", email);
        params.put("password", password);
        // The session id goes under the key ARCMOBILE. The captcha typed below must come from the
        // image of this same session, so both must come from one ConfigRequest.
        params.put("ARCMOBILE", sessionId);
        // The captcha key is put on every call, with an empty value until one is needed.
        params.put("captcha", captcha);
    }

    @Override
    protected Type getResultType() {
        return new TypeToken<Result<UserInfo>>() {
        }.getType();
    }
}
