/*
 * Builds the update overlay entirely in code as a two-page ViewFlipper, but the constructor does
 * not attach it to the screen. Each tick attaches it on first use and copies the sizes, remaining
 * time and versions from UpdateController's static fields into the text views. exit detaches it,
 * and the Change2 methods flip the pages. Every method touches views, so each must run on the UI
 * thread, as the handler messages from UpdateController ensure.
 */
package com.dordenix.angelica;

import android.app.Activity;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

/**
 * The update view shown over the game while the engine updates its files. Page 0 shows the
 * progress, page 1 the versions; a fling pages between them. tick() shows the view and the state
 * kept in UpdateController, exit() takes it away.
 */
public class UpateViewController {
	public static UpateViewController mThis;

	private final Activity mActivity;
	private final ViewFlipper mFlipper;
	private final TextView mStatusText;
	private final ProgressBar mProgressBar;
	private final TextView mSizeText;
	private final TextView mPercentText;
	private final TextView mRemainText;
	private final TextView mServerVersionText;
	private final TextView mCurrentVersionText;
	private final TextView mTotalText;

	public UpateViewController(Activity activity) {
		mActivity = activity;
		mFlipper = new ViewFlipper(activity);
		// ARGB black with alpha 0xC0 (192 of 255, about three quarters opaque), so the game still
		// shows dimly through the overlay.
		mFlipper.setBackgroundColor(0xC0000000);

		LinearLayout progressPage = newPage();
		mStatusText = addText(progressPage);
		mStatusText.setText(activity.getString(R.string.angelica_update_status));
		// The horizontal style attribute gives a filled bar rather than a spinner; with max 100
		// the progress value is a percent.
		mProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		progressPage.addView(mProgressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mSizeText = addText(progressPage);
		mPercentText = addText(progressPage);
		mRemainText = addText(progressPage);

		LinearLayout versionPage = newPage();
		mServerVersionText = addText(versionPage);
		mCurrentVersionText = addText(versionPage);
		mTotalText = addText(versionPage);
		// This text never changes after construction, so no field keeps it.
		addText(versionPage).setText(activity.getString(R.string.angelica_extract_warning));
	}

	private LinearLayout newPage(){
		LinearLayout page = new LinearLayout(mActivity);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		// These values are raw pixels, not density-independent units.
		page.setPadding(32, 16, 32, 16);
		// Pages take indices in creation order: progress is 0, versions is 1.
		mFlipper.addView(page);
		return page;
	}

	private TextView addText(LinearLayout page){
		TextView tv = new TextView(mActivity);
		// Zero means the colour is unset and falls back to white, so a fully transparent black
		// label cannot be chosen.
		tv.setTextColor(AngelicaActivity.UpdateViewLabelColor != 0 ? AngelicaActivity.UpdateViewLabelColor : Color.WHITE);
		page.addView(tv);
		return tv;
	}

	/**
	 * Shows the update view at the bottom of the screen if it is not shown yet, and fills it in.
	 */
	public void tick(){
		// A null parent means the view is not attached yet; adding a view that already has a
		// parent would throw.
		if (mFlipper.getParent() == null) {
			mActivity.addContentView(mFlipper, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		long cur = UpdateController.mCurSize;
		long total = UpdateController.mTotalSize;
		// The zero check avoids a division by zero before the first report; 5,242,880 of
		// 20,971,520 bytes gives 25.
		int percent = total > 0 ? (int) (cur * 100 / total) : 0;
		String curText = Formatter.formatFileSize(mActivity, cur);
		String totalText = Formatter.formatFileSize(mActivity, total);
		int remain = UpdateController.mRemainSeconds;

		mProgressBar.setProgress(percent);
		mSizeText.setText(mActivity.getString(R.string.angelica_progress_total_cur, curText, totalText));
		mPercentText.setText(mActivity.getString(R.string.angelica_progress_percent, percent));
		mRemainText.setText(mActivity.getString(R.string.angelica_remaintime,
				String.format("%d:%02d", remain / 60, remain % 60)));
		mServerVersionText.setText(mActivity.getString(R.string.angelica_server_version, UpdateController.mServerVersion));
		mCurrentVersionText.setText(mActivity.getString(R.string.angelica_current_version, UpdateController.mCurrentVersion));
		mTotalText.setText(mActivity.getString(R.string.angelica_progress_total, totalText));
	}

	/**
	 * Takes the update view off the screen; a later tick shows it again.
	 */
	public void exit(){
		// Nothing happens when the view is not shown.
		ViewGroup parent = (ViewGroup) mFlipper.getParent();
		if (parent != null) {
			parent.removeView(mFlipper);
		}
	}

	/**
	 * showNext wraps from the last page to the first, so with two pages both methods just toggle.
	 */
	public void Change2Left(){
		mFlipper.showNext();
	}

	public void Change2Right(){
		mFlipper.showPrevious();
	}
}
