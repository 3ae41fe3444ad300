// Stand-in for the APK expansion downloader library's DownloaderClientMarshaller: it starts the
// app's downloader service only when the app's expansion files are missing from its OBB folder.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	/**
	 * The expansion file is <obb dir>/main.<versionCode>.<package>.obb. When it is there nothing
	 * starts; otherwise serviceClass is started.
	 */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		String packageName = context.getPackageName();
		PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
		File obb = new File(context.getObbDir(), "main." + pi.versionCode + "." + packageName + ".obb");
		if (obb.isFile()) {
			return NO_DOWNLOAD_REQUIRED;
		}
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}
}
