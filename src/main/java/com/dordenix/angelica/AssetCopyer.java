package com.dordenix.angelica;

import android.app.ProgressDialog;
import android.content.res.AssetManager;

import com.dordenix.angelica.AngelicaActivity.MsgID;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies the assets under srcDir into destDir, keeping their paths below srcDir, on its own
 * thread, with a progress dialog counting the files. When done it shows the GL view and sends
 * MID_ASSETS_COPY_FINISHED. When destDir's storage cannot hold the files, it copies nothing and
 * shows the storage message, whose button ends the game.
 */
public class AssetCopyer implements Runnable {
	private final AngelicaActivity mActivity;
	private final String mSrcDir;
	private final String mDestDir;
	private ProgressDialog mProgressDialog;

	public AssetCopyer(AngelicaActivity activity, String srcDir, String destDir) {
		mActivity = activity;
		mSrcDir = srcDir;
		mDestDir = destDir;
	}

	@Override
	public void run() {
		AssetManager assets = mActivity.getAssets();
		final List<String> files = new ArrayList<String>();
		long totalBytes = 0;
		try {
			listFiles(assets, mSrcDir, files);
			for (String path : files) {
				InputStream in = assets.open(path);
				totalBytes += in.available();
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		File dest = new File(mDestDir);
		dest.mkdirs();
		if (dest.getUsableSpace() < totalBytes) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AngelicaHelper.showExitDialog(mActivity,
							mActivity.getString(R.string.sd_storage_not_enough) + "\n"
									+ mActivity.getString(R.string.sd_storage_not_enough_msg),
							mActivity.getString(R.string.messagebox_exit));
				}
			});
			return;
		}

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setTitle(mActivity.getString(R.string.copyProgressDialogTitle));
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setMax(files.size());
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
			}
		});

		int copied = 0;
		for (String path : files) {
			try {
				copyFile(assets, path, new File(mDestDir, path.substring(mSrcDir.length())));
			} catch (IOException e) {
				e.printStackTrace();
			}
			final int progress = ++copied;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.setProgress(progress);
				}
			});
		}

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.dismiss();
				mActivity.SwitchToGLSurfaceView();
				mActivity.mHandler.sendEmptyMessage(MsgID.MID_ASSETS_COPY_FINISHED.ordinal());
			}
		});
	}

	/**
	 * Adds every file below path to files. An asset folder lists its entries; a file lists none.
	 */
	private static void listFiles(AssetManager assets, String path, List<String> files) throws IOException {
		String[] names = assets.list(path);
		if (names == null || names.length == 0) {
			files.add(path);
			return;
		}
		for (String name : names) {
			listFiles(assets, path.length() == 0 ? name : path + "/" + name, files);
		}
	}

	private static void copyFile(AssetManager assets, String path, File target) throws IOException {
		target.getParentFile().mkdirs();
		InputStream in = assets.open(path);
		OutputStream out = new FileOutputStream(target);
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
	}
}
