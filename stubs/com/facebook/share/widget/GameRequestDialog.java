// Stand-in for the Facebook SDK's GameRequestDialog: the Facebook dialogs are not here, so
// canShow answers false and show reports through the registered callback that it can't show.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

public final class GameRequestDialog {

    private FacebookCallback<?> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<?> callback) {
        this.callback = callback;
    }

    public boolean canShow(GameRequestContent content) {
        return false;
    }

    public void show(GameRequestContent content) {
        if (callback != null) {
            callback.onError(new FacebookException("The game request dialog can't show here"));
        }
    }
}
