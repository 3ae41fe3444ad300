/*
 * Builds a device identifier by MD5-hashing the Android ID, a second identifier and the Wi-Fi MAC,
 * concatenated in that order. The second identifier is the telephony device id when SDKCore allows
 * phone-state use, and `DeviceIdentifier.getIdentifier()` otherwise. The result is 32 lowercase
 * hex characters. If a `NullPointerException` occurs, the result is instead the current time in
 * milliseconds.
 */
package com.dordenix.arc.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dordenix.arc.sdk.SDKCore;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class DeviceId {

	public static String getDeviceId2(Context context) {
		String devId = "";
		try {
			if (SDKCore.getInstance().isUsePhoneStatePermission()) {
				StringBuilder sb = new StringBuilder();
				// 1. 根据 ANDROID_ID 取得一个16进制数的字符串
				sb.append(getAndroidId(context));
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The all-zero and "0" ids are dropped to "", and any other id is lowercased
				// before being appended.
				String deviceId = tm.getDeviceId();
				if (TextUtils.isEmpty(deviceId)
						|| deviceId.equals("000000000000000")
						|| deviceId.equals("0")) {
					deviceId = "";
				} else {
					deviceId = deviceId.toLowerCase();
				}
				sb.append(deviceId);
				sb.append(getMacAddress2(context));
				devId = Md5Util.md5(sb.toString());
			} else {
				StringBuilder sb = new StringBuilder();
				// 1. 根据 ANDROID_ID 取得一个16进制数的字符串
				sb.append(getAndroidId(context));
				// The new instance is discarded; only its constructor runs, and it runs before the
				// static `getIdentifier()` is read.
				new DeviceIdentifier(context);
				sb.append(DeviceIdentifier.getIdentifier().toString());
				sb.append(getMacAddress2(context));
				devId = Md5Util.md5(sb.toString());
			}
		} catch (NullPointerException e) {
			// A null anywhere above, such as no telephony service, lands here, and the returned id
			// then differs on every call.
			e.printStackTrace();
			//返回一个时间作为ID
			devId = "" + System.currentTimeMillis();
		}
		return devId;
	}

	/**
	 * 取得WiFi的MAC地址
	 */
	public static String getMacAddress2(Context context) {
		WifiManager wifiMan = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (null == wifiMan) {
			return "";
		}
		String macAddr = wifiMan.getConnectionInfo().getMacAddress();
		if (TextUtils.isEmpty(macAddr)) {
			return "";
		}
		// Colons are removed and the result is upper-cased, e.g. `aa:bb:cc:11:22:33` becomes
		// `AABBCC112233`.
		macAddr = macAddr.replace(":", "");
		if (TextUtils.isEmpty(macAddr)) {
			return "";
		}
		return macAddr.toUpperCase();
	}

	private static String getAndroidId(Context context) {
		String id = Settings.Secure
				.getString(context.getContentResolver(), "android_id");
		// A null id, the one listed value, or an id shorter than 15 characters is replaced with a
		// fresh random 64-bit hex string. `toString(16)` drops leading zeros, so that string can
		// be shorter than 16 characters, and it changes on each call.
		if (null == id || id.equals("9774d56d682e549c") || id.length() < 15) {
			SecureRandom random = new SecureRandom();
			id = new BigInteger(64, random).toString(16);
		}
		return id;
	}

}
