/*
 * Checks that SMSReceiver shows a toast only for a delivery broadcast whose result code is
 * RESULT_OK. send delivers an ordered broadcast with that code as its initial result and then
 * idles the main looper, so the receiver has run before each assertion.
 */
package com.dordenix.arc.BroadCastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void send(String action, int resultCode) {
        app.sendOrderedBroadcast(new Intent(action), null, null, null, resultCode, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toastsOnlyADeliveredSms() {
        IntentFilter filter = new IntentFilter("com.example.sms.send");
        filter.addAction("com.example.sms.delivery");
        // Registered for both actions, so the send broadcast reaches the receiver too and is shown
        // to raise no toast.
        app.registerReceiver(new SMSReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);

        send("com.example.sms.send", Activity.RESULT_OK);
        send("com.example.sms.delivery", Activity.RESULT_CANCELED);
        // Neither a successful send nor a failed delivery raises a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        send("com.example.sms.delivery", Activity.RESULT_OK);
        assertEquals("ACTION_SMS_DELIVERY", ShadowToast.getTextOfLatestToast());
    }
}
