/*
 * Gives the game one object for every SDK call and routes each call to where the work is done.
 * Config and id calls go to SDKCore. Account, login and payment calls go to GameCommonI; network,
 * float button and lifecycle calls to GameSystemI; invitation and Facebook connect calls to
 * GameThirdI. The single instance is made when the class loads and builds its three helpers once,
 * so every call through getInstance reaches the same helpers. Results travel back through the
 * listener interfaces declared at the end, which are passed in with each call or set beforehand.
 */
package com.dordenix.arc.sdk;

import android.app.Activity;
import android.content.Context;

import com.laohu.pay.GameOrder;
import com.dordenix.arc.bean.Proguard;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.business.FaceBookHelper;

/**
 * The game's single entry point to the SDK. It holds no state: each call is handed to GameCommonI,
 * GameSystemI, GameThirdI or SDKCore, and results reach the game through the listener types
 * below, which SDKCore stores and calls.
 */
public final class ArcSDK implements IGameApp, IGameCommon, IGameSystem, IGameThird {

    /**
     * Created eagerly when the class loads. With the constructor private, this is the only
     * instance, so each helper below also exists exactly once.
     */
    private static final ArcSDK INSTANCE = new ArcSDK();

    /**
     * Each helper is typed by its interface, so this class reaches only the methods it forwards.
     */
    private final IGameCommon mGameCommon = new GameCommonI();
    private final IGameSystem mGameSystem = new GameSystemI();
    private final IGameThird mGameThird = new GameThirdI();

    private ArcSDK() {
    }

    public static ArcSDK getInstance() {
        return INSTANCE;
    }

    @Override
    public void initConfig(Activity activity, ArcConfig config) {
        SDKCore.getInstance().initConfig(activity, config);
    }

    /**
     * Takes the same path as initConfig: the new config goes to SDKCore.initConfig together with
     * the activity, and there is no separate update step.
     */
    @Override
    public void updateConfig(Activity activity, ArcConfig config) {
        SDKCore.getInstance().initConfig(activity, config);
    }

    /**
     * Answered by SDKCore, which holds the config given to initConfig. The channel id below comes
     * from the same place.
     */
    @Override
    public int getAppId(Context context) {
        return SDKCore.getInstance().getAppId(context);
    }

    @Override
    public int getChannelId(Context context) {
        return SDKCore.getInstance().getChannelId(context);
    }

    /**
     * Answers at once with a boolean. The overload taking an Activity and an OnLoginStatus gives
     * its answer through OnLoginStatus.onLoginStatus instead.
     */
    @Override
    public boolean getLoginStatus(Context context) {
        return mGameCommon.getLoginStatus(context);
    }

    @Override
    public void setLogoutLisener(Activity activity, OnArcLogoutListener listener) {
        mGameCommon.setLogoutLisener(activity, listener);
    }

    @Override
    public void replacementOrder(Context context) {
        mGameCommon.replacementOrder(context);
    }

    @Override
    public void payment(Context context, GameOrder order, OnPayProcessListener payProcessListener) {
        mGameCommon.payment(context, order, payProcessListener);
    }

    @Override
    public UserInfo getCurrentAccount(Context context) {
        return mGameCommon.getCurrentAccount(context);
    }

    @Override
    public void getLoginStatus(Activity activity, OnLoginStatus status) {
        mGameCommon.getLoginStatus(activity, status);
    }

    @Override
    public void setSwitchAccountListener(Context context, OnArcLoginListener listener) {
        mGameCommon.setSwitchAccountListener(context, listener);
    }

    @Override
    public void setPaymentListener(OnPayProcessListener payProcessListener) {
        mGameCommon.setPaymentListener(payProcessListener);
    }

    @Override
    public boolean guestUserQuickLogin(Activity activity, OnArcLoginListener listener) {
        return mGameCommon.guestUserQuickLogin(activity, listener);
    }

    @Override
    public void doLogin(Activity activity, OnArcLoginListener onArcLoginListener, boolean checkToken) {
        mGameCommon.doLogin(activity, onArcLoginListener, checkToken);
    }

    @Override
    public void startHome(Context context) {
        mGameCommon.startHome(context);
    }

    @Override
    public void doLogout(Activity activity, OnArcLogoutListener arcLogoutListener) {
        mGameCommon.doLogout(activity, arcLogoutListener);
    }

    @Override
    public void doFacebookLogout(Activity activity) {
        mGameCommon.doFacebookLogout(activity);
    }

    /**
     * The caller supplies its own FaceBookHelper, which is passed on unchanged together with the
     * listener.
     */
    @Override
    public void doFacebookLogin(Activity activity, OnArcLoginListener onArcLoginListener, FaceBookHelper faceBookHelper) {
        mGameCommon.doFacebookLogin(activity, onArcLoginListener, faceBookHelper);
    }

    @Override
    public int getNetworkType(Context context) {
        return mGameSystem.getNetworkType(context);
    }

    /**
     * Two forms: this one takes a screen position as floats, while the one below leaves the
     * position to the helper.
     */
    @Override
    public void startFloatView(Context context, float x, float y) {
        mGameSystem.startFloatView(context, x, y);
    }

    @Override
    public void startFloatView(Context context) {
        mGameSystem.startFloatView(context);
    }

    @Override
    public void stopFloatView(Context context, boolean keepService) {
        mGameSystem.stopFloatView(context, keepService);
    }

    /**
     * Forwards the game's own lifecycle events. Nothing in this class calls onResume or onPause
     * for the game.
     */
    @Override
    public void onResume(Context context) {
        mGameSystem.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        mGameSystem.onPause(context);
    }

    /**
     * Both invite calls hand the message text unchanged to GameThirdI, and the outcome arrives
     * through OnInviteFriendListener.
     */
    @Override
    public void inviteFromSMS(Activity activity, String message, OnInviteFriendListener inviteFriendListener) {
        mGameThird.inviteFromSMS(activity, message, inviteFriendListener);
    }

    @Override
    public void inviteFromEmail(Activity activity, String message, OnInviteFriendListener inviteFriendListener) {
        mGameThird.inviteFromEmail(activity, message, inviteFriendListener);
    }

    @Override
    public void connectFacebookAccount(Context context, OnFacebookConnectListener facebookConnectListener) {
        mGameThird.connectFacebookAccount(context, facebookConnectListener);
    }

    /**
     * Returns nothing, so any key hash the helper works out is not given back to the caller
     * through this call.
     */
    @Override
    public void getFBKeyHash(Context context) {
        mGameThird.getFBKeyHash(context);
    }

    /**
     * Login result. onLoginSuccess gets the account now logged in.
     */
    public interface OnArcLoginListener extends Proguard {
        void onLoginSuccess(UserInfo userInfo);

        void onCancelLogin();

        void onLoginFailed(String message);
    }

    /**
     * Logout result.
     */
    public interface OnArcLogoutListener extends Proguard {
        void onLogoutSuccess();

        void onCancelLogout();

        void onLogoutFailed();
    }

    /**
     * End of a payment, with the pay SDK's result code and message.
     */
    public interface OnPayProcessListener extends Proguard {
        void finishPayProcess(int code, String msg);
    }

    /**
     * Answer of getLoginStatus(Activity, OnLoginStatus).
     */
    public interface OnLoginStatus extends Proguard {
        void onLoginStatus(boolean isLogin);
    }

    /**
     * Share result.
     */
    public interface OnShareListener extends Proguard {
        void onShareSuccess(String params);

        void onShareFailed(String errorMsg);
    }

    /**
     * Invitation result.
     */
    public interface OnInviteFriendListener extends Proguard {
        void onInviteSuccess(String params);

        void onInviteFailed(String errorMsg);
    }

    /**
     * Result of binding a Facebook account to the current account.
     */
    public interface OnFacebookConnectListener extends Proguard {
        /**
         * On success the payload arrives as one String. On failure only a message is given.
         */
        void onConnectSuccess(String params);

        void onConnectFailed(String errorMsg);
    }
}
