package com.dordenix.arc.sdk;

import android.app.Activity;
import android.content.Context;

import com.dordenix.arc.bean.Proguard;

/**
 * SMS and email invitations, Facebook account binding, and a helper that logs the key hash of the
 * app signatures.
 */
public interface IGameThird extends Proguard {
    /**
     * Invite friends through SMS
     * 通过短信邀请好友
     *
     * @param activity            Invitations friends context 邀请好友的上下文
     * @param message             The invitation message 邀请信息
     * @param inviteFriendListener Receive invitation callback 接收邀请回调
     */
    void inviteFromSMS(Activity activity, String message, ArcSDK.OnInviteFriendListener inviteFriendListener);


    /**
     * Invite friends through the E-mail
     * 通过邮件邀请好友
     *
     * @param activity             Invitations friends context 邀请好友的上下文
     * @param message              The invitation message 邀请信息
     * @param inviteFriendListener Receive invitation callback 接收邀请回调
     */
    void inviteFromEmail(Activity activity, String message, ArcSDK.OnInviteFriendListener inviteFriendListener);



    /**
     * Bind a Facebook account to the current account
     * 将Facebook帐号绑定至当前帐号
     */
    void connectFacebookAccount(Context context, ArcSDK.OnFacebookConnectListener facebookConnectListener);


    /**
     * Log the facebook KeyHash of the app signatures
     * 输出应用签名的facebook KeyHash
     */
    void getFBKeyHash(Context context);
}
