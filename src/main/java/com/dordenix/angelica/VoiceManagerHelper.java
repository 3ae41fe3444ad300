package com.dordenix.angelica;

import java.io.File;

/**
 * The engine's voice manager. nativeInit hands the engine the cache folder where it keeps its
 * voice files; clearCache deletes the files kept there.
 */
public class VoiceManagerHelper {
	public static VoiceManagerHelper mThis;
	public native static void nativeInit(VoiceManagerHelper helper, String cacheDir);

	/**
	 * The cache folder is the activity's external cache dir, the one given to nativeInit.
	 * Folders inside it are left alone.
	 */
	public void clearCache(){
		File dir = AngelicaActivity.mThis.getExternalCacheDir();
		File[] files = (dir != null) ? dir.listFiles() : null;
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile()) {
				f.delete();
			}
		}
	}
}
