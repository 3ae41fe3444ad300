/*
 * List view that adds a direction check to its own touch interception, using a gesture detector
 * whose listener reports mainly vertical scrolls and flings.
 */
package com.dordenix.arc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomListView extends ListView {
    private GestureDetector mGestureDetector;
    private Context mContext;

    public CustomListView(Context context) {
        super(context);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mGestureDetector = new GestureDetector(mContext, new ScrollDetector());
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector sees an event only when the list's own logic already wants to intercept,
        // since && short-circuits; interception then also needs the detector to report a vertical
        // gesture.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

    private class ScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return Math.abs(velocityY) > Math.abs(velocityX);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            // Vertical wins when the y distance is larger: for example, dx 4 and dy 12 give true,
            // and equal distances give false.
            return Math.abs(distanceY) > Math.abs(distanceX) ? true : false;
        }

    }
}
