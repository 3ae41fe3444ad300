package com.dordenix.arc.ui.floatview;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dordenix.arc.sdk.SDKCore;

/**
 * Keeps the floating entry button shown while it runs: each start shows it at its last position.
 */
public class FloatService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FloatManager.getInstance().start(this, SDKCore.getInstance().getFloatViewCanAdsorbMove(this));
        return START_NOT_STICKY;
    }
}
