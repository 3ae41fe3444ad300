package com.dordenix.angelica;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

/**
 * The engine's general helper object, and the checks and dialogs AngelicaActivity uses before
 * the game starts.
 */
public class AngelicaHelper {
	public static AngelicaHelper mThis;
	public native static void nativeSetAngelicaHelperObject(AngelicaHelper obj);

	/**
	 * True on an emulator build: the build fields an emulator image carries ("generic" or
	 * "unknown" fingerprints, sdk products, the emulator's hardware names).
	 */
	public static boolean isUsingVirtualDevice(){
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT)
				|| Build.PRODUCT.startsWith("sdk_")
				|| "sdk".equals(Build.PRODUCT)
				|| "goldfish".equals(Build.HARDWARE)
				|| "ranchu".equals(Build.HARDWARE);
	}

	/**
	 * Shows message with a single button. Back and touches outside do not close it; the button
	 * closes it and ends the activity.
	 */
	public static void showExitDialog(final Activity activity, String message, String buttonText){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
