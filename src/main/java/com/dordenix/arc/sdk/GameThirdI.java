/*
 * Sends invitations through Android SMS and email intents, opens the Facebook connect page, and
 * logs the app's Facebook key hashes. Both invite paths store the listener on SDKCore first and
 * reject an empty message with a toast. They report success as soon as an app for the intent
 * starts, not when anything is sent.
 */
package com.dordenix.arc.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dordenix.arc.ui.ActivityContainer;
import com.dordenix.arc.ui.login.FacebookConnectPage;
import com.dordenix.arc.util.ToastHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GameThirdI implements IGameThird {

    @Override
    public void inviteFromSMS(final Activity activity, String message, ArcSDK.OnInviteFriendListener inviteFriendListener) {
        SDKCore.getInstance().setInviteFriendListener(inviteFriendListener);
        // The listener is stored even when the message is empty, and no invite callback fires in
        // that case.
        if (TextUtils.isEmpty(message)) {
            ToastHelper.showToast(activity, "Message is empty");
        } else {
            sendInviteViaSMS(activity, message);
        }
    }

    private void sendInviteViaSMS(final Activity activity, String message) {
        // 发送短信的对象
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);

        // 传递的短信内容
        sendIntent.putExtra("sms_body", message);

        try {
            // 启动短信应用程序
            activity.startActivity(sendIntent);
            // Success is reported once the messaging app opens; whether the message is actually
            // sent is not known here.
            SDKCore.getInstance().onInviteSuccess("Invite Success");
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            // The failure toast is posted through runOnUiThread onto the activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastHelper.showToast(activity, "No SMS software found.");
                }
            });
        }
    }

    @Override
    public void inviteFromEmail(final Activity activity, final String message, ArcSDK.OnInviteFriendListener inviteFriendListener) {
        SDKCore.getInstance().setInviteFriendListener(inviteFriendListener);
        if (TextUtils.isEmpty(message)) {
            ToastHelper.showToast(activity, "Message is empty");
        } else {
            sendInviteViaEmail(activity, message);
        }
    }

    public void sendInviteViaEmail(Activity activity, String message) {
        // A mailto URI with an empty address limits the targets to email apps and leaves the
        // recipient for the user to enter.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "", null));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            // Wrapping the intent in a chooser lets the user pick the email app each time.
            activity.startActivity(Intent.createChooser(intent, "Invite friends"));
            SDKCore.getInstance().onInviteSuccess("Invite Success");
        } catch (ActivityNotFoundException ex) {
            ToastHelper.showToast(activity, "No Email software found.");
        }
    }

    @Override
    public void connectFacebookAccount(Context context, ArcSDK.OnFacebookConnectListener facebookConnectListener) {

        SDKCore.getInstance().setFacebookConnectListener(facebookConnectListener);

        // The listener is stored on SDKCore before the page starts, so the connect result comes
        // back through SDKCore.
        Intent intent = ActivityContainer.createIntent(context, FacebookConnectPage.class);
        intent.putExtra("CAN_SKIP", false);
        context.startActivity(intent);
    }

    @Override
    public void getFBKeyHash(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Each signing certificate is hashed with SHA-1 and Base64-encoded, which is the key
            // hash form Facebook app settings use; each signature gets its own log line.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.d("KeyHash", "packageName = " + context.getPackageName());
                Log.d("KeyHash", "KeyHash = " + Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

            // On either exception only a stack trace is printed, and no KeyHash line is logged.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }
    }

}
