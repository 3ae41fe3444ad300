// Stand-in for the APK expansion downloader library's DownloaderService: there is no licence
// service here, its licence check always refuses, so nothing is ever downloaded.
package com.google.android.vending.expansion.downloader;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public abstract class DownloaderService extends IntentService {
	public DownloaderService() {
		super("DownloaderService");
	}

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.w("DownloaderService", "licence check refused: no expansion files are downloaded");
	}
}
