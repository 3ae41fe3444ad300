package com.dordenix.arc.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.dordenix.arc.util.LogUtil;

/**
 * GCM 訊息處理Service
 * GcmBroadcastReceiver 以 startWakefulService 轉交每一則訊息到這裡; 處理後需釋放其 wake lock
 */
public class GcmIntentService extends IntentService {

    private static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Helpshift pushes were already handed to Helpshift by the receiver; every message is
        // logged here.
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            for (String key : extras.keySet()) {
                LogUtil.debug(TAG, "message " + key + " = " + extras.get(key));
            }
        }
        // 釋放 GcmBroadcastReceiver 取得的 wake lock
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
