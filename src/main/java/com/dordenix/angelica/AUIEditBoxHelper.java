package com.dordenix.angelica;

/**
 * The engine's edit box helper object. The native side calls into mThis; nothing more is called from Java.
 */
public class AUIEditBoxHelper {
	public static AUIEditBoxHelper mThis;
	public native static void nativeSetEditBoxHelperObject(AUIEditBoxHelper obj);
}
