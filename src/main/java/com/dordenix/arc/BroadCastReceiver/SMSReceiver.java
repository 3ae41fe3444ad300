/*
 * Shows a short toast when an SMS delivery broadcast arrives with a success result code; other
 * actions and results do nothing.
 */
package com.dordenix.arc.BroadCastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class SMSReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();// 获得动作
		// The result code comes from the broadcast's sender, and Activity.RESULT_OK means success.
		int resultCode = this.getResultCode();
		// Only the delivery action gets past this test.
		if (!action.equals("com.example.sms.send") && action.equals("com.example.sms.delivery")) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				Toast.makeText(context, "ACTION_SMS_DELIVERY", Toast.LENGTH_SHORT).show();
				
				
				break;
			default:
				break;
			}
		}
		
	}
}
