// Stand-in for the Facebook SDK's LoginManager: no Facebook account signs in here. A login reports
// through the registered callback that no account is available; logout clears the current token.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        noAccount();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        noAccount();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void noAccount() {
        if (callback != null) {
            callback.onError(new FacebookException("No Facebook account is available here"));
        }
    }
}
