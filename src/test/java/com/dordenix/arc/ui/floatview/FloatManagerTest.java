/*
 * Tests the floating button that FloatManager adds as a window: FloatService shows it while no SDK
 * screen is open and removes it while one is, a tap opens ActivityTab in a new task, and a drag
 * moves it and snaps it to the nearer screen edge only when snapping is on. fresh() clears the
 * private activity set of ActivityStack and FloatManager's floatView by reflection, because those
 * singletons outlive a test, then resets accounts. floatingViews lists the FloatView windows
 * Robolectric's window manager holds, and runStartedService plays the system's part by building
 * the service from the last startService intent.
 */
package com.dordenix.arc.ui.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.ui.ActivityStack;
import com.dordenix.arc.ui.home.ActivityTab;
import com.dordenix.arc.ui.home.ActivityTabTest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import testsupport.Fresh;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class FloatManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        TestServer.url();
    }

    /** Other tests may leave SDK screens in the stack, a button shown or an account signed in. */
    @Before
    public void fresh() throws Exception {
        // Reflection on the private "activities" set; renaming it breaks setup for every test
        // here.
        Field screens = ActivityStack.class.getDeclaredField("activities");
        screens.setAccessible(true);
        ((Set<?>) screens.get(ActivityStack.getInstance())).clear();
        Field view = FloatManager.class.getDeclaredField("floatView");
        view.setAccessible(true);
        // Clearing the cached view makes the next start add a new button rather than reuse one
        // left from another test.
        view.set(FloatManager.getInstance(), null);
        Fresh.accounts(app);
    }

    @After
    public void close() {
        // Removes the button after each test so windows do not pile up in the shared window
        // manager.
        FloatManager.getInstance().stop(app, false);
    }

    private List<View> floatingViews() {
        List<View> views = new ArrayList<View>();
        // Keeps only FloatView instances, so other windows the SDK or Robolectric adds do not
        // affect the counts.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof FloatView) {
                views.add(view);
            }
        }
        return views;
    }

    /** Runs the service the last startService asked for, as the system would. */
    private void runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FloatService.class.getName(), intent.getComponent().getClassName());
        // Robolectric records startService but never runs the service, so this creates it and
        // delivers one start with flags 0 and start id 1.
        Robolectric.buildService(FloatService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Sends one event whose down time and event time are both now, with meta state 0, and recycles
     * it after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void buttonShowsWhileNoSdkScreenIsOpenAndATapOpensHome() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming a game activity only asks for FloatService; the button appears once the service
        // runs.
        ArcSDK.getInstance().onResume(game);
        runStartedService();
        assertEquals(1, floatingViews().size());

        ActivityController<ActivityTab> home = ActivityTabTest.startHome();
        // Opening an SDK screen removes the button and stops the service; closing it asks for the
        // service again.
        assertEquals(0, floatingViews().size());
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        home.pause().stop().destroy();
        runStartedService();
        assertEquals(1, floatingViews().size());

        floatingViews().get(0).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityTab.class.getName(), intent.getComponent().getClassName());
        // The tap starts home from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aDraggedButtonFollowsAndSnapsToTheNearerSideOnlyWhenAllowed() {
        // Places the button at x 0, y 100 with snapping on: a drag of 0.7 of the screen width
        // right and 40 down moves it to x 0.7w, y 140.
        FloatManager.getInstance().start(app, 0, 100, true);
        View button = floatingViews().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;

        touch(button, MotionEvent.ACTION_DOWN, 10, 110);
        touch(button, MotionEvent.ACTION_MOVE, 10 + screenWidth * 0.7f, 150);
        assertEquals((int) (screenWidth * 0.7f), params.x);
        assertEquals(140, params.y);
        touch(button, MotionEvent.ACTION_UP, 10 + screenWidth * 0.7f, 150);
        // Released right of the middle, it snaps to the right edge at screen width minus button
        // width, and y stays 140.
        assertEquals(screenWidth - button.getWidth(), params.x);
        assertEquals(140, params.y);

        // The drag from there to the left ends left of the middle, so it snaps to x 0.
        touch(button, MotionEvent.ACTION_DOWN, 300, 150);
        touch(button, MotionEvent.ACTION_MOVE, 300 - screenWidth * 0.7f, 150);
        touch(button, MotionEvent.ACTION_UP, 300 - screenWidth * 0.7f, 150);
        assertEquals(0, params.x);
        assertEquals(1, floatingViews().size());

        // Starting again reuses the same button, still one window, and turns snapping off: a
        // 100-pixel drag from x 0 leaves it at x 100.
        FloatManager.getInstance().start(app, 0, 100, false);
        touch(button, MotionEvent.ACTION_DOWN, 10, 110);
        touch(button, MotionEvent.ACTION_MOVE, 110, 110);
        touch(button, MotionEvent.ACTION_UP, 110, 110);
        assertEquals(100, params.x);
        assertEquals(1, floatingViews().size());
    }
}
