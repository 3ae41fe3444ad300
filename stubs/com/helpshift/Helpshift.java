// Stand-in for the Helpshift support SDK: no help desk here. The FAQ screen is not shown, and
// device tokens and pushes are taken and dropped.
package com.helpshift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class Helpshift {

    private static final String TAG = "Helpshift";

    public static void showFAQs(Activity activity) {
        Log.i(TAG, "showFAQs: no help desk here");
    }

    public static void registerDeviceToken(Context context, String deviceToken) {
        Log.i(TAG, "registerDeviceToken: no help desk here");
    }

    public static void handlePush(Context context, Intent intent) {
        Log.i(TAG, "handlePush: no help desk here");
    }
}
