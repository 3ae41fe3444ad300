/*
 * Builds a horizontal bar in code: init adds the return button, a title that takes the rest of the
 * width through a weight of 1, and logout and right buttons that start hidden. Each listener
 * setter attaches its listener and shows or hides the button in one step. showRightLayout and
 * hideRightLayout change only visibility, so a right button shown with no listener set does
 * nothing on a tap.
 */
package com.dordenix.arc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordenix.arc.util.ScreenUtils;

/**
 * Title bar of the SDK screens: a return button, the title, a logout button and a right (close)
 * button. A button whose listener is set to null is hidden.
 */
public class TitleLayout extends LinearLayout {
    private TextView returnButton;
    private TextView titleText;
    private TextView logoutButton;
    private TextView rightButton;

    public TitleLayout(Context context) {
        super(context);
        init(context);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(ScreenUtils.dpToPx(context, 48));
        // Starts visible with no listener until setReturnListener is called.
        returnButton = createButton(context, "Back");
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(0xFFFFFFFF);
        titleText.setTextSize(18);
        titleText.setSingleLine(true);
        logoutButton = createButton(context, "Logout");
        logoutButton.setVisibility(GONE);
        rightButton = createButton(context, "Close");
        rightButton.setVisibility(GONE);
        addView(returnButton);
        // Width 0 with weight 1 lets the title fill the gap between the buttons and pushes logout
        // and right to the end.
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(logoutButton);
        addView(rightButton);
    }

    private TextView createButton(Context context, String text) {
        TextView button = new TextView(context);
        int padding = ScreenUtils.dpToPx(context, 12);
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(0xFFFFFFFF);
        button.setText(text);
        return button;
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setReturnListener(OnClickListener listener) {
        returnButton.setOnClickListener(listener);
        // INVISIBLE rather than GONE: the hidden return button keeps its space, so the title does
        // not shift left.
        returnButton.setVisibility(listener == null ? INVISIBLE : VISIBLE);
    }

    public void setRightListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
        // GONE here, so a hidden right button gives its width back to the title.
        rightButton.setVisibility(listener == null ? GONE : VISIBLE);
    }

    /**
     * A null listener hides the logout button.
     */
    public void setLogoutListener(OnClickListener listener) {
        logoutButton.setOnClickListener(listener);
        logoutButton.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void showRightLayout() {
        rightButton.setVisibility(VISIBLE);
    }

    public void hideRightLayout() {
        rightButton.setVisibility(GONE);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE as given.
     */
    public void setReturnVisibility(int visibility) {
        returnButton.setVisibility(visibility);
    }

    public void setReturnEnable(boolean enabled) {
        // A disabled button stays visible but ignores taps.
        returnButton.setEnabled(enabled);
    }
}
