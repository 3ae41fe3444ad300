/*
 * Checks that ShenmoAlarmReceiver starts ShenmoDownloaderService only when the main expansion file
 * is missing from the OBB directory, with external storage mounted.
 */
package com.selvelin.fswd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShenmoAlarmReceiverTest {
	@Test
	public void downloaderStartsOnlyWhenExpansionFileIsMissing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// External storage is registered and marked mounted before the file is made, so both calls
		// run with storage available.
		File storage = ShadowEnvironment.addExternalDir("sdcard");
		ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
		File obb = new File(app.getObbDir(), "main.1.com.selvelin.fswd.obb");
		obb.getParentFile().mkdirs();
		// An empty file is enough for the first call to start no service.
		new FileOutputStream(obb).close();

		new ShenmoAlarmReceiver().onReceive(app, new Intent());
		assertNull(shadowOf(app).getNextStartedService());

		// After the same file is deleted, the same call starts the downloader service.
		obb.delete();
		new ShenmoAlarmReceiver().onReceive(app, new Intent());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ShenmoDownloaderService.class.getName(), started.getComponent().getClassName());
	}
}
