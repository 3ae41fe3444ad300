package com.dordenix.angelica;

/**
 * The engine's message box helper object. The native side calls into mThis; nothing more is called from Java.
 */
public class MessageBoxHelper {
	public static MessageBoxHelper mThis;
	public native static void nativeSetMessageBoxHelperObject(MessageBoxHelper obj);
}
