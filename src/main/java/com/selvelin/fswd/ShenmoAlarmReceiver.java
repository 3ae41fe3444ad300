/*
 * On every broadcast, asks the downloader library to start ShenmoDownloaderService if the library
 * judges that necessary. A NameNotFoundException is only printed, so onReceive never throws it.
 */
package com.selvelin.fswd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ShenmoAlarmReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
    	try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ShenmoDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }

}
