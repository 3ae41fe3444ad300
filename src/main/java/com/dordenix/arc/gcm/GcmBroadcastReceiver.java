/*
 * Receives push broadcasts, lets Helpshift handle those marked as its own, and forwards every
 * broadcast to GcmIntentService while holding a wake lock.
 */
package com.dordenix.arc.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.helpshift.Helpshift;
import com.dordenix.arc.util.StringHelper;

/**
 * GCM 廣播服務Receiver
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * True only when the extras carry an "origin" string equal to "helpshift"; a null intent,
     * missing extras or an empty origin give false.
     */
    private boolean checkHelpshift(Intent intent) {
        if (intent != null && intent.getExtras() != null && StringHelper.isEmpty(intent.getExtras().getString("origin")) == false) {
            return intent.getExtras().getString("origin").equals("helpshift");
        }
        return false;
    }

    /**
     * 接收Google Cloud Message 的廣播,
     * 透過 WakefulBroadcastReceiver 轉交訊息到Service進行後續處理
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A Helpshift push is still forwarded to the service below, so both Helpshift and the
        // service see it.
        if (checkHelpshift(intent)) {
            Helpshift.handlePush(context, intent);
        }
        // 指定轉交給GcmIntentService
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        // 透過startWakefulService 將接收到的intent 轉場給另外的元件進行後續處理
        // 指定轉交給該Component
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
