/*
 * Writes to `android.util.Log` behind static switches. `debug` needs a non-empty message and the
 * `enabled` flag, which `setEnabled` changes. `error` depends on `errorEnabled`, which starts
 * false. `info` depends on `infoEnabled`, which starts true.
 */
package com.dordenix.arc.util;

import android.util.Log;

/**
 * 调试日志
 */
public final class LogUtil {
	private static boolean errorEnabled = false;
	private static boolean infoEnabled = true;

	@SuppressWarnings("unused")
	private static boolean debugEnabled = true;
	@SuppressWarnings("unused")
	private static boolean warnEnabled = true;

	// 调试用 是否允许打印
	private static boolean enabled = true;

	public static void debug(String tag, String msg) {
		if (!StringHelper.isEmpty(msg)) {
			if (enabled) {
				Log.d(tag, msg);
			}
		}
	}

	public static void setEnabled(boolean enabled) {
		LogUtil.enabled = enabled;
	}

	public static void error(String tag, String msg) {
		if (errorEnabled) {
			Log.e(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (infoEnabled) {
			Log.i(tag, msg);
		}
	}

}
