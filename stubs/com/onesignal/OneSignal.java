// Stand-in for the OneSignal push SDK: no push service here, the app's resume/pause reports go
// nowhere and no notification is ever opened.
package com.onesignal;

public class OneSignal {

    /**
     * The handler type the game may give SDKCore; nothing here calls it.
     */
    public interface NotificationOpenedHandler {
    }

    public static void onResumed() {
    }

    public static void onPaused() {
    }
}
