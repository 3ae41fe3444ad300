/*
 * Reads the display size and density from the given context's resources on each call.
 * `getLongSide` and `getShortSide` refresh the two static fields first and return their max or
 * min, so rotation does not change the result.
 */
package com.dordenix.arc.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕相关
 */
public final class ScreenUtils {
	// 屏幕宽度
	private static int screenWidth;
	// 屏幕高度
	private static int screenHeight;

	/**
	 * 更新屏幕信息
	 * @param context 上下文
	 */
	private static void updateScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * 获得屏幕的 长边
	 */
	public static int getLongSide(Context context) {
		updateScreenSize(context);
		return Math.max(screenWidth, screenHeight);
	}

	/**
	 * 获得屏幕的 短边
	 */
	public static int getShortSide(Context context) {
		updateScreenSize(context);
		return Math.min(screenWidth, screenHeight);
	}
	
	/**
	* 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	*/
	public static int dpToPx(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 10 dp at
		// density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
		return (int) (dpValue * scale + 0.5f);
	}
}
