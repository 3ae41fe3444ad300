package com.dordenix.angelica;

/**
 * The engine's media player object. The native side calls into mThis; nothing more is called from Java.
 */
public class AMediaPlayer {
	public static AMediaPlayer mThis;
	public native static void nativeSetMediaPlayerObject(AMediaPlayer obj);
}
