/*
 * Popup window that shows an indeterminate progress spinner centred over a parent view; the layout
 * is inflated, sized and shown anew on each call to show.
 */
package com.dordenix.arc.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.ScreenUtils;

public class Loading extends PopupWindow {

    private Context context;

    public Loading(Context context) {
        super(context);
        this.context = context;
    }

    public void show(View parent) {
        int resourceLayout = ResourceHelper.getResourceId(context, "wait_progress", "layout");
        View view = LayoutInflater.from(context).inflate(resourceLayout, null);
        // The layout and the progress bar inside it are both looked up by the name wait_progress,
        // one as a layout resource and one as an id.
        ProgressBar processBar = (ProgressBar) view.findViewById(ResourceHelper.getResourceId(context, "wait_progress", "id"));
        processBar.setIndeterminate(true);
        setContentView(view);
        // A fixed 76 dp square converted to pixels, so the popup keeps the same physical size
        // across screen densities.
        setWidth(ScreenUtils.dpToPx(context, 76));
        setHeight(ScreenUtils.dpToPx(context, 76));
        // A transparent background, so only the spinner layout is visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
