/*
 * Shows a short toast through the application context, skipping null or empty messages so no blank
 * toast appears.
 */
package com.dordenix.arc.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public final class ToastHelper {

    public static void showToast(Context context, String message) {
        if (null != message && TextUtils.isEmpty(message) == false)
            Toast.makeText(context.getApplicationContext(), message,
                    Toast.LENGTH_SHORT).show();
    }
}
