/*
 * Keeps a draggable button in a window added through WindowManager, moving that window by writing
 * x and y into the caller's layoutParams and calling updateViewLayout. ACTION_DOWN records the
 * finger and window positions. ACTION_MOVE offsets the window by the finger's travel once it
 * passes the touch slop. ACTION_UP turns an undragged touch into a click or, when canAdsorbMove is
 * set, pushes x to the left or right screen edge. The layoutParams object is the caller's own,
 * changed in place.
 */
package com.dordenix.arc.ui.floatview;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.ScreenUtils;

/**
 * The floating entry button. It follows a drag, snaps to the nearer side after one when
 * canAdsorbMove, and a tap opens home.
 */
final class FloatView extends TextView {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private boolean canAdsorbMove;
    /**
     * Distance in pixels a finger must travel before a touch counts as a drag instead of a tap.
     */
    private final int touchSlop;
    /**
     * Screen coordinates at ACTION_DOWN; raw values are used because the view itself moves during
     * the drag, which would shift view-relative ones.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Window position at ACTION_DOWN; each move adds the finger's total travel to these instead of
     * adding up per-move deltas.
     */
    private int downX;
    private int downY;
    /**
     * Stays true until the gesture ends, so a finger that drifts back inside the slop keeps
     * dragging.
     */
    private boolean dragging;

    FloatView(Context context, WindowManager windowManager, WindowManager.LayoutParams layoutParams, boolean canAdsorbMove) {
        super(context);
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.canAdsorbMove = canAdsorbMove;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A 48 dp square, converted to pixels for setWidth and setHeight.
        int size = ScreenUtils.dpToPx(context, 48);
        setWidth(size);
        setHeight(size);
        setGravity(Gravity.CENTER);
        setText("ARC");
        setTextColor(0xFFFFFFFF);
        setBackgroundResource(ResourceHelper.getResourceId(context, "arc_icon_logo", "drawable"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome();
            }
        });
    }

    void setCanAdsorbMove(boolean canAdsorbMove) {
        this.canAdsorbMove = canAdsorbMove;
    }

    private void openHome() {
        // The button lives outside any activity, so home starts in a new task.
        ArcSDK.getInstance().startHome(new ContextWrapper(getContext()) {
            @Override
            public void startActivity(Intent intent) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                super.startActivity(intent);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = layoutParams.x;
                downY = layoutParams.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // With a slop of 16 px, moves of (10, -5) are ignored and a move of (20, 0) starts
                // the drag; after that every move updates the window.
                if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    break;
                }
                dragging = true;
                // The casts truncate: a dx of 12.7 moves the window by 12.
                layoutParams.x = downX + (int) dx;
                layoutParams.y = downY + (int) dy;
                windowManager.updateViewLayout(this, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // Called by hand because onTouchEvent never passes events to TextView's
                    // handler, which would otherwise fire the OnClickListener.
                    performClick();
                } else if (canAdsorbMove) {
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Chosen by the button's centre: on a 1080 px screen with a 144 px button at x
                    // 400, 400 + 72 = 472 < 540 gives x 0; at x 500, 572 is not below 540, giving
                    // 936. Only x changes; y keeps the dragged value.
                    layoutParams.x = layoutParams.x + getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - getWidth();
                    windowManager.updateViewLayout(this, layoutParams);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Claiming every event keeps MOVE and UP arriving for the whole gesture.
        return true;
    }
}
