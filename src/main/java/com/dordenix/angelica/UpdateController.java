package com.dordenix.angelica;

import com.dordenix.angelica.AngelicaActivity.MsgID;

/**
 * Keeps the update state the engine reports and passes it to the UI thread through the
 * activity's handler: MID_UPDATE_TICK redraws the update view, MID_UPDATE_COMPLETED closes it.
 * Created in AngelicaActivity.onCreate, it also creates the update view's controller, so
 * UpateViewController.mThis exists while the game screen runs.
 */
public class UpdateController implements UpdateControllerInterface {
	public static volatile long		mCurSize			= 0;
	public static volatile long		mTotalSize			= 0;
	public static volatile int		mRemainSeconds		= 0;
	public static volatile String	mServerVersion		= "";
	public static volatile String	mCurrentVersion		= "";

	public UpdateController() {
		UpateViewController.mThis = new UpateViewController(AngelicaActivity.mThis);
	}

	@Override
	public void onUpdateProgress(long curSize, long totalSize, int remainSeconds) {
		mCurSize = curSize;
		mTotalSize = totalSize;
		mRemainSeconds = remainSeconds;
		AngelicaActivity.mThis.mHandler.sendEmptyMessage(MsgID.MID_UPDATE_TICK.ordinal());
	}

	@Override
	public void onUpdateVersion(String serverVersion, String currentVersion) {
		mServerVersion = serverVersion;
		mCurrentVersion = currentVersion;
		AngelicaActivity.mThis.mHandler.sendEmptyMessage(MsgID.MID_UPDATE_TICK.ordinal());
	}

	@Override
	public void onUpdateCompleted() {
		AngelicaActivity.mThis.mHandler.sendEmptyMessage(MsgID.MID_UPDATE_COMPLETED.ordinal());
	}
}
