/*
 * Reads one string from a private preferences file by name, returning "" when the key is missing
 * or a NullPointerException occurs.
 */
package com.dordenix.arc.util;

import android.content.Context;

public class PreferenceHelper {

    public static String getPreference(Context context, String preferenceName, String preferenceKey) {
        try {
            return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getString(preferenceKey, "");
        } catch (NullPointerException e) {
            return "";
        }
    }
}
