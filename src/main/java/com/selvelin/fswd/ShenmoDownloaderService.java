package com.selvelin.fswd;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * Downloads the expansion files when ShenmoAlarmReceiver finds them missing. The licence key is
 * not part of this source: without it no licence check passes and nothing is downloaded.
 */
public class ShenmoDownloaderService extends DownloaderService {
	private static final String BASE64_PUBLIC_KEY = "";
	private static final byte[] SALT = new byte[] {
		7, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84
	};

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return ShenmoAlarmReceiver.class.getName();
	}
}
