// Stand-in for the Facebook SDK's AppInviteDialog: the Facebook dialogs are not here, so canShow
// answers false and show does nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog {
    public static boolean canShow() {
        return false;
    }

    public static void show(Activity activity, AppInviteContent content) {
    }
}
