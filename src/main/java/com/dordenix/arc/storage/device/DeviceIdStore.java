/*
 * Reads the stored device id from the GameInfo preference file under key device_id, through the
 * inherited getPreference.
 */
package com.dordenix.arc.storage.device;

import android.content.Context;

import com.dordenix.arc.util.PreferenceHelper;

public final class DeviceIdStore extends PreferenceHelper {
    public static String getDeviceId(Context context) {
        return getPreference(context, "GameInfo", "device_id");
    }
}
