/*
 * Robolectric tests that start the jason game screen to exercise AngelicaActivity's start paths,
 * its key and touch handling, and two static helpers. The start settings are static, so each test
 * sets them before building the activity and resetStartSettings clears them afterwards. shown runs
 * queued main-thread work first, so views that the activity posts are already in place when a test
 * looks at them. Native key calls are recorded by a shadow instead of reaching the engine.
 */
package com.dordenix.angelica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dordenix.angelica.PlatformString.CHANNEL_TYPE;
import com.selvelin.fswd.jason;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AngelicaActivityTest {
	/**
	 * Without this reset, the next test would start in copy or OBB mode with a stale SD card root.
	 */
	@After
	public void resetStartSettings() {
		AngelicaActivity.setObbDownLoadMode(false);
		AngelicaActivity.setCopyAssets(false, null, null);
		AngelicaActivity.mSDCardRootDir = null;
	}

	/**
	 * Returns the content view's first child; the start paths switch it between a loading layout
	 * and AngelicaView.
	 */
	private static View shown(AngelicaActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void emulatorBuildShowsExitDialogWhoseButtonEndsTheScreen() {
		// An emulator-style build fingerprint; the activity answers it with the no_emulator
		// dialog, as the assertions below show.
		ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:9/PSR1/1:userdebug/test-keys");
		jason game = Robolectric.buildActivity(jason.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(game.getString(R.string.no_emulator), shadowOf(dialog).getMessage().toString());
		// The dialog alone does not end the screen; only its positive button does.
		assertFalse(game.isFinishing());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void assetCopyCopiesFilesThenShowsGlView() throws Exception {
		// A fresh temporary directory serves as the SD card root, so the copied files can be read
		// back.
		File dest = Files.createTempDirectory("sdcard").toFile();
		AngelicaActivity.setCopyAssets(true, "gamedata", new ColorDrawable(0xff204060));
		AngelicaActivity.mSDCardRootDir = dest.getPath();
		jason game = Robolectric.buildActivity(jason.class).setup().get();
		// Copying runs off the main thread. The test polls for up to ten seconds until
		// AngelicaView replaces the first view, and shown idles the looper on each round so the
		// swap can be posted.
		long deadline = System.currentTimeMillis() + 10000;
		while (!(shown(game) instanceof AngelicaView) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertTrue(shown(game) instanceof AngelicaView);
		// Both files under gamedata arrive at the chosen root with their content unchanged and the
		// cfg subfolder kept.
		assertEquals("1.0.0\n", new String(Files.readAllBytes(new File(dest, "version.txt").toPath())));
		assertEquals("lang=en\n", new String(Files.readAllBytes(new File(dest, "cfg/setting.txt").toPath())));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(game.getString(R.string.copyProgressDialogTitle), shadowOf(progress).getTitle().toString());
		// The copy dialog counts files, ending at 2 for the two files, and it is closed once the
		// GL view shows.
		assertEquals(2, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void obbModeShowsProgressUntilFinishedThenGlView() {
		// The mode must be set before the activity is built, because the start path reads it in
		// onCreate.
		AngelicaActivity.setObbDownLoadMode(true);
		jason game = Robolectric.buildActivity(jason.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		assertTrue(shown(game) instanceof LinearLayout);

		// finishedObbDownLoad is static and acts on the running activity: it swaps in
		// AngelicaView, closes the progress dialog and clears the field.
		AngelicaActivity.finishedObbDownLoad();
		assertTrue(shown(game) instanceof AngelicaView);
		assertFalse(progress.isShowing());
		assertNull(game.mObbProgressDialog);
	}

	/** Records the engine's key entry points, which are inert natives under Robolectric. */
	@Implements(AngelicaActivity.class)
	public static class ShadowEngineKeys extends ShadowActivity {
		/**
		 * Static because the shadowed methods are static; it is cleared after setup so that only
		 * the test's own keys are counted.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void nativeOnKeyDown(int key) {
			calls.add("down " + key);
		}

		@Implementation
		protected static void nativeOnKeyUp(int key) {
			calls.add("up " + key);
		}
	}

	@Test
	@Config(shadows = ShadowEngineKeys.class)
	public void keysReachTheEngineButVolumeKeysGoToTheFramework() {
		jason game = Robolectric.buildActivity(jason.class).setup().get();
		ShadowEngineKeys.calls.clear();
		for (int code : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_VOLUME_UP}) {
			game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		// Back, key code 4, reaches the engine on both down and up, while volume up reaches
		// neither call; back does not finish the screen either.
		assertEquals(Arrays.asList("down 4", "up 4"), ShadowEngineKeys.calls);
		assertFalse(game.isFinishing());
	}

	/**
	 * A horizontal drag at y 300 made of three events over 40 ms: down, a move halfway, then up.
	 */
	private static void fling(AngelicaActivity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void updateViewShowsProgressPagesOnLongFlingAndClosesWhenDone() {
		jason game = Robolectric.buildActivity(jason.class).setup().get();
		// 512 of 1024 shows as 50%, and the third argument, 75, shows as 1:15, that is 75 seconds
		// as minutes and seconds.
		AngelicaActivity.mUpdateInterface.onUpdateProgress(512, 1024, 75);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = game.findViewById(android.R.id.content);
		// The update view is added as the content's second child, above the game view, and its
		// progress page is the flipper's first page.
		ViewFlipper flipper = (ViewFlipper) content.getChildAt(1);
		ViewGroup progressPage = (ViewGroup) flipper.getChildAt(0);
		assertEquals("50%", ((TextView) progressPage.getChildAt(3)).getText().toString());
		assertEquals("Time left: 1:15", ((TextView) progressPage.getChildAt(4)).getText().toString());

		// An 800-pixel fling to the left shows the next page and the reverse fling returns to the
		// first; a 200-pixel fling changes nothing.
		fling(game, 900, 100);
		assertEquals(1, flipper.getDisplayedChild());
		fling(game, 100, 900);
		assertEquals(0, flipper.getDisplayedChild());
		fling(game, 500, 300);
		assertEquals(0, flipper.getDisplayedChild());

		// Completion removes the flipper from the view tree.
		AngelicaActivity.mUpdateInterface.onUpdateCompleted();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(flipper.getParent());
	}

	@Test
	public void memSizeIsFirstMeminfoLineInBytes() throws Exception {
		// Reads the host's /proc/meminfo, whose first line is MemTotal in kB, so getMemSize must
		// return that number times 1024.
		BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
		long kb = Long.parseLong(reader.readLine().split("\\s+")[1]);
		reader.close();
		assertEquals(kb * 1024, AngelicaActivity.getMemSize());
	}

	@Test
	public void platformStringGivesEachChannelItsUrls() {
		// Each listed channel maps to a host path, and every other CHANNEL_TYPE must give empty
		// strings for both URLs.
		String[][] expected = {
			{"CHANNEL_IWPLAY", "tw.example/ob/"}, {"CHANNEL_IWPLAY_TEST", "tw.example/test/"},
			{"CHANNEL_FL", "kr.example/ob/"}, {"CHANNEL_FL_TEST", "kr.example/test/"},
			{"CHANNEL_FL_KAKAO", "kr.example/kakao_ob/"}, {"CHANNEL_FL_KAKAO_TEST", "kr.example/kakao_test/"},
			{"CHANNEL_SELVELIN_US", "us.example/ob/"}, {"CHANNEL_SELVELIN_US_DEV", "us.example/dev/"},
			{"CHANNEL_SELVELIN_US_TEST", "us.example/test/"}};
		int mapped = 0;
		for (CHANNEL_TYPE c : CHANNEL_TYPE.values()) {
			String path = "";
			for (String[] e : expected) {
				if (e[0].equals(c.name())) {
					path = e[1];
					mapped++;
				}
			}
			// The update and server-list URLs share the path and differ only in the host prefix.
			assertEquals(path.isEmpty() ? "" : "http://update." + path, PlatformString.GetUpdateUrl(c));
			assertEquals(path.isEmpty() ? "" : "http://serverlist." + path, PlatformString.GetServerlistUrl(c));
		}
		// Fails when a listed name is no longer a CHANNEL_TYPE value, because it was then never
		// counted.
		assertEquals(expected.length, mapped);
	}
}
