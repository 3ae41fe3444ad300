package com.dordenix.arc.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Per-install identifier: a random UUID made on first use and kept under "device_id" in the
 * "GameInfo" preferences (where DeviceIdStore reads it), so it stays the same until the app's
 * data is cleared. Constructing it with a context loads or creates the value that getIdentifier
 * returns.
 */
public final class DeviceIdentifier {

	private static final String PREFS_NAME = "GameInfo";
	private static final String PREFS_KEY = "device_id";

	private static UUID identifier;

	public DeviceIdentifier(Context context) {
		synchronized (DeviceIdentifier.class) {
			if (identifier == null) {
				SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				String id = prefs.getString(PREFS_KEY, null);
				if (id != null) {
					identifier = UUID.fromString(id);
				} else {
					identifier = UUID.randomUUID();
					prefs.edit().putString(PREFS_KEY, identifier.toString()).commit();
				}
			}
		}
	}

	public static UUID getIdentifier() {
		return identifier;
	}
}
