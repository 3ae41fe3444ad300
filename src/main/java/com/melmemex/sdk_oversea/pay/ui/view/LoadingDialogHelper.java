/*
 * Builds a cancelable spinner dialog whose layout, view id and style are looked up by name at
 * runtime through ResourceHelper rather than through generated resource constants.
 */
package com.melmemex.sdk_oversea.pay.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.dordenix.arc.util.ScreenUtils;
import com.dordenix.arc.util.ResourceHelper;

/**
 * The type Loading dialog.
 */
public final class LoadingDialogHelper {
    /**
     * 加载等待框
     */
    public static Dialog createLoadingDialog(Context context, DialogInterface.OnCancelListener listener) {

        // Inflated with no parent, so the window size is set explicitly through the layout params
        // below.
        View v = LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "arc_wait_progress", "layout"), null);
        ProgressBar progressBar = (ProgressBar) v.findViewById(ResourceHelper.getResourceId(context, "progressbar", "id"));
        // Indeterminate mode shows continuous spinning with no progress value.
        progressBar.setIndeterminate(true);
        Dialog loadingDialog = new Dialog(context, ResourceHelper.getResourceId(context, "ArcLoadingDialog", "style"));
        // Back cancels the dialog and triggers the listener, but a touch outside it does not
        // dismiss it.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(listener);
        loadingDialog.setContentView(v);

        // The window is a fixed 76dp square, converted with ScreenUtils.dpToPx and centred on screen.
        WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = ScreenUtils.dpToPx(context, 76);
        layoutParams.width = ScreenUtils.dpToPx(context, 76);
        loadingDialog.getWindow().setAttributes(layoutParams);

        return loadingDialog;
    }
}
