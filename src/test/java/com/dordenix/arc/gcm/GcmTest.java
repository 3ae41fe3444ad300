/*
 * Robolectric tests of the push side: registration when Play Services are absent, and the path a
 * push takes from GcmBroadcastReceiver to GcmIntentService. The push test sends an ordered
 * broadcast whose final receiver records the result code. It then checks the intent handed to the
 * service and the wake lock held until the service has handled that intent.
 */
package com.dordenix.arc.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PowerManager;

import com.dordenix.arc.manager.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registrationWithoutPlayServicesStoresNoId() {
        // With no Play Services to register with, the stored registration id stays empty.
        GCMHelper.getInstance().startWork(app, "sender-1");
        assertEquals("", PreferenceStore.getInstance().getGcmRegId(app));
    }

    @Test
    public void everyPushGoesToTheServiceWhichReleasesTheWakeLock() {
        final int[] result = {0};
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("origin", "helpshift")
                .putExtra("message", "hello");
        // As the manifest declares it (Robolectric registers no manifest receiver here).
        app.registerReceiver(new GcmBroadcastReceiver(), new IntentFilter(push.getAction()), Context.RECEIVER_EXPORTED);
        // The final receiver runs after GcmBroadcastReceiver, so it sees the result code that
        // receiver set.
        app.sendOrderedBroadcast(push, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultCode();
            }
        }, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, result[0]);
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("hello", forwarded.getStringExtra("message"));
        // The latest wake lock is taken to be the one acquired while starting the service, and it
        // must still be held at this point.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        // Calling onHandleIntent directly runs the service's work, and releasing the lock is part
        // of that work.
        new GcmIntentService().onHandleIntent(forwarded);
        assertFalse(lock.isHeld());
    }
}
