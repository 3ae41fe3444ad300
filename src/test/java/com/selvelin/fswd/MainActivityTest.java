/*
 * Checks that the app's launcher activity shows the "Game Debuger" text and that its button opens
 * the jason activity, whose content view holds an AngelicaView as its first child.
 */
package com.selvelin.fswd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordenix.angelica.AngelicaView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@BeforeClass
	public static void server() {
		// Called once per class; the returned value is not used.
		TestServer.url();
	}

	@Test
	public void launcherScreenButtonOpensGameScreenWithGlView() {
		// The package manager's launch intent builds MainActivity as the launcher would start it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.selvelin.fswd");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals("Game Debuger", ((TextView) main.findViewById(R.id.textview1)).getText().toString());

		main.findViewById(R.id.button1).performClick();
		// The button's click must have started jason.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(jason.class.getName(), opened.getComponent().getClassName());

		jason game = Robolectric.buildActivity(jason.class, opened).setup().get();
		// Idling runs work posted during setup before the content view's first child is checked.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof AngelicaView);
	}
}
