/*
 * Drives the rate-the-app prompt by writing its AppRater shared preferences directly and then
 * launching the jason activity, which shows the prompt as an AlertDialog. launch() compares the
 * latest dialog before and after the launch, so null means no new dialog appeared within the wait.
 * One test walks through launches that are not yet due, remind-later and the apprater_refuse
 * button ending the prompts; the other checks that rating with no app for the store address also
 * ends them.
 */
package com.selvelin.fswd.apprater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.selvelin.fswd.R;
import com.selvelin.fswd.jason;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
	/**
	 * One day in milliseconds, 24·60·60·1000 = 86,400,000; as a long, days * DAY is computed in
	 * long.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Opens the game screen once and gives the prompt's thread time to post its dialog: up to
	 * 10 s when one is expected, 300 ms otherwise.
	 */
	private static AlertDialog launch(boolean expected) throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Robolectric.buildActivity(jason.class).setup();
		long deadline = System.currentTimeMillis() + (expected ? 10000 : 300);
		// Polls every 20 ms, idling the main looper so a dialog posted from another thread gets
		// shown.
		while (ShadowAlertDialog.getLatestAlertDialog() == before && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// The same dialog as before means nothing new was shown.
		return latest == before ? null : latest;
	}

	private static void setDaysAgo(String key, int days) {
		// Stores now minus days·DAY; for example, 2 days gives now − 172,800,000 ms.
		RuntimeEnvironment.getApplication().getSharedPreferences("AppRater", Context.MODE_PRIVATE)
				.edit().putLong(key, System.currentTimeMillis() - days * DAY).commit();
	}

	/** A prompt never answered, after this many uses, first used two days ago. */
	private static void unanswered(int uses) {
		RuntimeEnvironment.getApplication().getSharedPreferences("AppRater", Context.MODE_PRIVATE).edit()
				.putLong("bbb", -1).putInt("ccc", uses).putInt("ddd", 0).putInt("eee", 1)
				.putBoolean("fff", false).putBoolean("ggg", false).commit();
		// aaa is written after the commit, as a time two days back.
		setDaysAgo("aaa", 2);
	}

	@Test
	public void promptWaitsForUsesAndDaysRemindLaterWaitsNoThanksStops() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With zero uses, the first two launches show no prompt.
		unanswered(0);
		assertSame(null, launch(false));
		assertSame(null, launch(false));
		// With aaa set to now, a third launch shows no prompt; with aaa back at two days, the
		// fourth launch shows the prompt.
		setDaysAgo("aaa", 0);
		assertSame(null, launch(false));
		setDaysAgo("aaa", 2);
		AlertDialog prompt = launch(true);
		assertEquals(app.getString(R.string.apprater_title), shadowOf(prompt).getTitle().toString());
		assertEquals(app.getString(R.string.apprater_remind),
				prompt.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// The neutral remind button suppresses the prompt on the next launch until bbb is set two
		// days back.
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(null, launch(false));

		setDaysAgo("bbb", 2);
		AlertDialog again = launch(true);
		assertNotSame(prompt, again);
		assertEquals(app.getString(R.string.apprater_refuse),
				again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The button labelled apprater_refuse ends the prompts: even with aaa two days back again,
		// no prompt appears.
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		setDaysAgo("aaa", 2);
		assertSame(null, launch(false));
	}

	@Test
	public void rateWithNoAppForTheStoreAddressKeepsTheGameAndEndsThePrompts() throws Exception {
		unanswered(5);
		AlertDialog prompt = launch(true);
		// checkActivities(true) makes startActivity throw when no activity resolves the intent, so
		// the negative button's store intent finds no app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The click leaves the game running, and no further prompt appears.
		assertSame(null, launch(false));
	}
}
