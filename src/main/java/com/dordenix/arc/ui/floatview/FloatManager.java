package com.dordenix.arc.ui.floatview;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.dordenix.arc.util.LogUtil;

/**
 * Shows the floating entry button over the app. startFloatService starts FloatService, which shows
 * the button at its last position; start shows it at once at the given screen position.
 */
public final class FloatManager {
    private static final String TAG = FloatManager.class.getSimpleName();
    private static final FloatManager INSTANCE = new FloatManager();

    private FloatView floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private float lastX = 0;
    private float lastY = -1;

    private FloatManager() {
    }

    public static FloatManager getInstance() {
        return INSTANCE;
    }

    public void startFloatService(Context context) {
        context.startService(new Intent(context, FloatService.class));
    }

    /**
     * Shows the button with its top left corner at (x, y) on the screen. A y below 0 puts it a
     * quarter of the way down. With canAdsorbMove a dragged button snaps to the nearer side.
     */
    public void start(Context context, float x, float y, boolean canAdsorbMove) {
        Context appContext = context.getApplicationContext();
        if (y < 0) {
            y = appContext.getResources().getDisplayMetrics().heightPixels / 4f;
        }
        lastX = x;
        lastY = y;
        if (floatView != null) {
            floatView.setCanAdsorbMove(canAdsorbMove);
            layoutParams.x = (int) x;
            layoutParams.y = (int) y;
            windowManager.updateViewLayout(floatView, layoutParams);
            return;
        }
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = (int) x;
        layoutParams.y = (int) y;
        FloatView view = new FloatView(appContext, windowManager, layoutParams, canAdsorbMove);
        try {
            windowManager.addView(view, layoutParams);
            floatView = view;
        } catch (RuntimeException e) {
            // Without the overlay permission the window is refused and no button shows.
            LogUtil.debug(TAG, "float view refused: " + e);
        }
    }

    /**
     * Shows the button at its last position.
     */
    void start(Context context, boolean canAdsorbMove) {
        start(context, lastX, lastY, canAdsorbMove);
    }

    /**
     * Removes the button; the service is stopped too unless keepService.
     */
    public void stop(Context context, boolean keepService) {
        if (floatView != null) {
            lastX = layoutParams.x;
            lastY = layoutParams.y;
            windowManager.removeView(floatView);
            floatView = null;
        }
        if (!keepService) {
            context.stopService(new Intent(context, FloatService.class));
        }
    }
}
