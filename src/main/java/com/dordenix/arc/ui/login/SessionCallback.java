/*
 * Receives the config response that supplies a session id before an email login. With a non-empty
 * id it stores that id in the fragment's shared sessionId, sends the debug local-IP request in
 * debug mode, and then continues the login with the credentials captured at click time. A missing
 * or empty id, or a failure result, leaves sessionId null, so the next sign-in click requests a
 * session again.
 */
package com.dordenix.arc.ui.login;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.bean.Session;
import com.dordenix.arc.net.NetworkManager;
import com.dordenix.arc.sdk.SDKCore;
import com.dordenix.arc.util.LogUtil;

final class SessionCallback implements NetworkManager.ResponseCallback<Session> {
    final EmailLoginFragment loginFragment;
    final String email;
    final String password;
    final String captcha;

    SessionCallback(EmailLoginFragment fragment, String email, String password, String captcha) {
        this.loginFragment = fragment;
        this.email = email;
        this.password = password;
        this.captcha = captcha;
    }

    @Override
    public final void onError(VolleyError error) {
    }

    @Override
    public final void onSuccess(Result<Session> result) {
        if (result.getResult() != null && !TextUtils.isEmpty(result.getResult().getSessionId())) {
            loginFragment.sessionId = result.getResult().getSessionId();
            LogUtil.debug("sessionId", "sessionId received");
            if (SDKCore.getInstance().isDebugMode()) {
                loginFragment.sendLocalIp();
            }
            loginFragment.loginWithCredentials(email, password, loginFragment.sessionId, captcha);
        }
        else {
            loginFragment.sessionId = null;
        }
    }

    @Override
    public final void onFailure(Result<Session> result) {
        loginFragment.sessionId = null;
    }
}
