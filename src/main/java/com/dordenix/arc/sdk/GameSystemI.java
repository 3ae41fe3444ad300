/*
 * Ties the floating view, OneSignal and Facebook app-event tracking to the host activity's resume
 * and pause, and exposes the network type.
 */
package com.dordenix.arc.sdk;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.onesignal.OneSignal;
import com.dordenix.arc.ui.floatview.FloatManager;
import com.dordenix.arc.util.NetworkUtil;

public class GameSystemI implements IGameSystem {

    @Override
    public void onResume(Context context) {
        OneSignal.onResumed();
        startFloatView(context);
        AppEventsLogger.activateApp(context);
        // Each resume also asks SDKCore to keep the login session alive.
        SDKCore.getInstance().keepLoginAlive(context);
    }

    @Override
    public void onPause(Context context) {
        OneSignal.onPaused();
        // Pausing stops the view with keepService false; resume starts it again through the float
        // service.
        stopFloatView(context, false);
        AppEventsLogger.deactivateApp(context);
    }


    @Override
    public int getNetworkType(Context context) {
        return NetworkUtil.getInstance(context).getNetworkType();
    }

    @Override
    public void startFloatView(final Context context) {
        FloatManager.getInstance().startFloatService(context);
    }

    @Override
    public void startFloatView(final Context context, final float initX, final float initY) {
        // The adsorb-move flag is read from SDKCore on every start at a given position.
        FloatManager.getInstance().start(context, initX, initY, SDKCore.getInstance().getFloatViewCanAdsorbMove(context));
    }

    @Override
    public void stopFloatView(Context context, boolean keepService) {
        FloatManager.getInstance().stop(context, keepService);
    }

}
