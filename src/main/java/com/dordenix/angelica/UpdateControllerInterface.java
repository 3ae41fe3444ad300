package com.dordenix.angelica;

/**
 * What the engine reports while it updates the game files (AngelicaActivity.mUpdateInterface).
 * It may call from its own thread.
 */
public interface UpdateControllerInterface {
	void onUpdateProgress(long curSize, long totalSize, int remainSeconds);
	void onUpdateVersion(String serverVersion, String currentVersion);
	void onUpdateCompleted();
}
