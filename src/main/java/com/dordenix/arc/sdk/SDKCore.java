/*
 * Central singleton that holds the game's configuration and callback listeners and keeps the login
 * alive. The config is set by initConfig or lazily restored from PreferenceStore by checkConfig,
 * and each config getter falls back to a fixed default without it. keepLoginAlive uses
 * LoginChecker to find a valid account and pings the session. On failure it either logs out (code
 * 20004) or calls refreshToken, which swaps the stored tokens through TokenLoginRequest and
 * reports to an optional login listener. Login, share, invite, pay, logout and Facebook events
 * from the UI are relayed to whichever listener is registered, and a device id and an advertising
 * id are cached in preferences.
 */
package com.dordenix.arc.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.onesignal.OneSignal;
import com.dordenix.arc.bean.Account;
import com.dordenix.arc.bean.Notice;
import com.dordenix.arc.bean.Proguard;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.bean.UserType;
import com.dordenix.arc.bean.VersionTag;
import com.dordenix.arc.business.FaceBookHelper;
import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.manager.PreferenceStore;
import com.dordenix.arc.net.NetworkManager;
import com.dordenix.arc.net.request.SessionCheckRequest;
import com.dordenix.arc.net.request.SessionRequest;
import com.dordenix.arc.net.request.TokenLoginRequest;
import com.dordenix.arc.net.request.TrackRequest;
import com.dordenix.arc.ui.ActivityContainer;
import com.dordenix.arc.ui.login.LoginFragment;
import com.dordenix.arc.util.DeviceId;
import com.dordenix.arc.util.LogUtil;
import com.dordenix.arc.util.ToastHelper;

import java.io.IOException;

public class SDKCore implements Proguard {


    private final static String TAG = "SDKCore";

    /**
     * Created eagerly when the class loads, so every caller shares the same config, listeners and
     * helpers for the life of the process.
     */
    private final static SDKCore INSTANCE = new SDKCore();

    /**
     * Stays null until initConfig runs or checkConfig reloads it from preferences. While it is
     * null, the getters below return their hard-coded defaults instead.
     */
    private ArcConfig mArcConfig;
    private ArcSDK.OnShareListener mShareListener;
    private ArcSDK.OnInviteFriendListener mInviteFriendListener;
    /**
     * All listener fields are optional. Each relay method checks for null and silently drops the
     * event when none is registered, except finishPay, which logs an error.
     */
    private ArcSDK.OnArcLoginListener mArcLoginListener;
    private ArcSDK.OnPayProcessListener mOnPayProcessListener;
    private ArcSDK.OnArcLogoutListener mArcLogoutListener;
    private ArcSDK.OnFacebookConnectListener mFacebookConnectListener;

    /**
     * Only set and read through the accessors below; keepLoginAlive builds its own FaceBookHelper
     * rather than using this one.
     */
    private FaceBookHelper mFaceBookHelper;

    private OneSignal.NotificationOpenedHandler mNotificationOpenedHandler;

    private SDKCore() {
    }

    public
    static SDKCore getInstance() {
        return INSTANCE;
    }

    /**
     * Without a loadable config the defaults are: adsorb movement true, back press false, full
     * screen true, sensor landscape orientation and region "EN".
     */
    public
    boolean getFloatViewCanAdsorbMove(Context context) {
        return checkConfig( context )
               ? mArcConfig.getCanAdsorbMove()
               : true;
    }

    public
    boolean getBackPressed(Context context) {
        return checkConfig( context )
               ? mArcConfig.isBackPressed()
               : false;
    }

    public
    boolean isFullScreen(Context context) {
        return checkConfig( context )
               ? mArcConfig.isFullScreen()
               : true;
    }

    public
    int getScreenOrientation(Context context) {
        return checkConfig( context )
               ? mArcConfig.getScreenOrientation()
                           .getOrientation()
               : ArcConfig.ScreenOrientation.SENSOR_LANDSCAPE.getOrientation();
    }

    public
    String getRegion(Context context) {
        return checkConfig( context )
               ? mArcConfig.getRegion()
               : "EN";
    }

    /**
     * Unlike isDebugMode(Context), this overload never reloads the config from preferences, so it
     * reports false until initConfig or some checkConfig call has filled mArcConfig.
     */
    public
    boolean isDebugMode() {
        return mArcConfig != null
               ? mArcConfig.isDebugMode()
               : false;
    }

    /**
     * A stored account is not enough: its current-login flag must also equal
     * IS_CURRENT_LOGIN_ACCOUNT_TRUE. LoginChecker uses this as its first test.
     */
    public
    boolean hasLoginUser(Context context) {
        Account currentAccount = AccountManager.getInstance()
                                               .getCurrentAccount( context );
        return currentAccount != null && currentAccount.getUserIsCurrentLoginAccount() == Account.IS_CURRENT_LOGIN_ACCOUNT_TRUE;
    }

    //保持在线
    public
    void keepLoginAlive(final Context context) {
        // The null listener means a refresh started inside checkLogin for an expired token reports
        // to nobody; it only updates the stored account. The session ping below runs only when the
        // token is still valid.
        LoginChecker loginChecker = new LoginChecker( context, null ).checkLogin();
        if ( !loginChecker.isNeedLogin() ) {
            final Account account = loginChecker.getAccount();
            // The ping is silent, with no error toast and no progress dialog, so a background
            // keep-alive shows nothing to the user.
            new SessionRequest( context, account.getGameToken() ).disableErrorToast()
                                                                 .setShowDialog( false )
                                                                 .setCallback( new NetworkManager.ResponseCallback<Object>() {


                                                                     @Override
                                                                     public
                                                                     void onSuccess(Result<Object> result) {
                                                                         LogUtil.debug( "GameSystemI", result.toString() );
                                                                     }


                                                                     @Override
                                                                     public
                                                                     void onFailure(Result result) {
                                                                         // 20004: drop the local login
                                                                         if ( result.getCode() == 20004 ) {
                                                                             // The Facebook session is logged out first, then the
                                                                             // stored login is cleared, and only then is the
                                                                             // registered logout listener told.
                                                                             new FaceBookHelper(
                                                                                 context ).facebookLogout();
                                                                             AccountManager.getInstance()
                                                                                           .logout( context );
                                                                             onLogoutSuccess();

                                                                         } else {
                                                                             // Any other failure code triggers a refresh with no
                                                                             // listener. A successful refresh then only rewrites
                                                                             // the stored account, and a failure still opens the
                                                                             // login screen.
                                                                             refreshToken( context,
                                                                                           account,
                                                                                           null );
                                                                         }
                                                                     }


                                                                     @Override
                                                                     public
                                                                     void onError(VolleyError error) {
                                                                         // Transport errors are only logged; the stored
                                                                         // session is left as it is.
                                                                         LogUtil.debug( "GameSystemI", error.toString() );
                                                                     }
                                                                 } )
                                                                 .execute();
        }
    }

    public
    void refreshToken(final Context context, final Account account, final ArcSDK.OnArcLoginListener listener) {
        // Without a stored token nothing is sent and the listener is never called, so a caller
        // waiting on it gets no answer.
        if ( !TextUtils.isEmpty( account.getToken() ) ) {
            // Exchanges the account's token and current game token for a fresh set, without a
            // toast or dialog.
            new TokenLoginRequest( context,
                                   account.getToken(),
                                   account.getGameToken() ).disableErrorToast()
                                                           .setShowDialog( false )
                                                           .setCallback( new NetworkManager.ResponseCallback<UserInfo>() {
                                                               @Override
                                                               public
                                                               void onSuccess(Result<UserInfo> response) {
                                                                   if ( response != null ) {
                                                                       UserInfo userInfo = response.getResult();
                                                                       // The new values are copied onto the same Account
                                                                       // object the caller passed in and then persisted.
                                                                       // The expiry is stored as text because isTokenValid
                                                                       // parses it back with Long.valueOf.
                                                                       account.setToken( userInfo.getToken() );
                                                                       account.setGameTokenExpireTime(
                                                                           userInfo.getGameTokenExpireTime() + "" );
                                                                       account.setGameToken( userInfo.getGameToken() );
                                                                       boolean success = AccountManager.getInstance()
                                                                                                       .saveAccount(
                                                                                                           context,
                                                                                                           account );
                                                                       // The listener hears of success only when the save
                                                                       // worked; a failed save shows a toast and leaves the
                                                                       // listener uncalled.
                                                                       if ( success ) {
                                                                           if ( listener != null ) {
                                                                               listener.onLoginSuccess( userInfo );
                                                                           }
                                                                       } else {
                                                                           ToastHelper.showToast( context,
                                                                                                  "Update account error" );
                                                                       }
                                                                   }
                                                               }


                                                               @Override
                                                               public
                                                               void onFailure(Result error) {
                                                                   // 20003: keep the stored account as logged in
                                                                   if ( error.getCode() == 20003 ) {
                                                                       if ( listener != null ) {
                                                                           // For this code the user info is built from the
                                                                           // currently stored account, not from the error
                                                                           // result, so the game sees a normal login.
                                                                           UserInfo userInfo = UserInfo.getUserInfo(
                                                                               AccountManager.getInstance()
                                                                                             .getCurrentAccount(
                                                                                                 context ) );
                                                                           listener.onLoginSuccess( userInfo );
                                                                       }
                                                                   } else {
                                                                       // Any other failure code opens LoginFragment through
                                                                       // ActivityContainer and passes the server message to
                                                                       // the listener.
                                                                       ActivityContainer.start( context,
                                                                                                    LoginFragment.class );
                                                                       if ( listener != null ) {
                                                                           listener.onLoginFailed( error.getMsg() );
                                                                       }
                                                                   }
                                                               }


                                                               @Override
                                                               public
                                                               void onError(VolleyError error) {
                                                                   // Network errors report Volley's message but, unlike
                                                                   // server failures, do not open the login screen.
                                                                   if ( listener != null ) {
                                                                       listener.onLoginFailed( error.getMessage() );
                                                                   }
                                                               }
                                                           } )
                                                           .execute();
        }
    }

    public
    void setOnLoginListener(ArcSDK.OnArcLoginListener loginListener) {
        mArcLoginListener = loginListener;
    }

    public
    void setShareListener(ArcSDK.OnShareListener shareListener) {
        mShareListener = shareListener;
    }

    public
    void setInviteFriendListener(ArcSDK.OnInviteFriendListener inviteFriendListener) {
        mInviteFriendListener = inviteFriendListener;
    }

    /**
     * The relay methods from here on forward UI events to whatever listener the game registered,
     * doing nothing when none is set.
     */
    public
    void onLoginCancel() {
        if ( mArcLoginListener != null ) {
            mArcLoginListener.onCancelLogin();
        }
    }

    public
    void onLoginFailed(String errorMsg) {
        if ( mArcLoginListener != null ) {
            mArcLoginListener.onLoginFailed( errorMsg );
        }
    }

    /**
     * The game listener is told first, then a login tracking event is sent. Guests are skipped
     * when fetching the notice count.
     */
    public
    void onLoginSuccess(Activity activity, UserInfo userInfo) {
        if ( mArcLoginListener != null ) {
            mArcLoginListener.onLoginSuccess( userInfo );
        }
        new TrackRequest( activity, "arcmobile_login" ).send();
        if ( userInfo.getUserType() != UserType.Guest ) {
            getNotice( activity, userInfo );
        }
    }

    private
    void getNotice(final Activity activity, UserInfo userInfo) {
        // Sends the game token in a session check whose result carries a notification total.
        // Failures and errors are deliberately ignored, and no toast or dialog is shown.
        new SessionCheckRequest( activity, userInfo.getGameToken() ).setShowDialog( false )
                                                                    .setCallback(
                                                                        new NetworkManager.ResponseCallback<Notice>() {
                                                                            @Override
                                                                            public
                                                                            void onSuccess(
                                                                                Result<Notice> response) {
                                                                                if ( response.getResult() !=
                                                                                     null ) {

                                                                                    // The count is both broadcast under action
                                                                                    // com.dordenix.messagenum with extra gameNewNum and
                                                                                    // saved in preferences, so receivers running now and
                                                                                    // code reading later both see it.
                                                                                    Intent intent = new Intent(
                                                                                        "com.dordenix.messagenum" );
                                                                                    int num = response.getResult()
                                                                                                      .getNotifTotal();
                                                                                    intent.putExtra( "gameNewNum",
                                                                                                     num );
                                                                                    activity.sendBroadcast( intent );
                                                                                    PreferenceStore.getInstance()
                                                                                                   .saveMessageNum(
                                                                                                       activity, num );
                                                                                }
                                                                            }


                                                                            @Override
                                                                            public
                                                                            void onFailure(Result result) {

                                                                            }


                                                                            @Override
                                                                            public
                                                                            void onError(VolleyError error) {

                                                                            }
                                                                        } )
                                                                    .disableErrorToast()
                                                                    .execute();
    }

    public
    void onShareSuccess(String params) {
        if ( mShareListener != null ) {
            mShareListener.onShareSuccess( params );
        }
    }

    public
    void onShareFailed(String errorMsg) {
        if ( mShareListener != null ) {
            mShareListener.onShareFailed( errorMsg );
        }
    }

    public
    void onInviteSuccess(String params) {
        if ( mInviteFriendListener != null ) {
            mInviteFriendListener.onInviteSuccess( params );
        }
    }

    public
    void onInviteFailed(String errorMsg) {
        if ( mInviteFriendListener != null ) {
            mInviteFriendListener.onInviteFailed( errorMsg );
        }
    }

    public
    void setPayProcessListener(ArcSDK.OnPayProcessListener onPayProcessListener) {
        mOnPayProcessListener = onPayProcessListener;
    }

    public
    void finishPay(int code, String msg) {
        // Unlike the other relays, a missing pay listener is logged as an error, because the pay
        // result is otherwise dropped with no trace.
        if ( mOnPayProcessListener != null ) {
            mOnPayProcessListener.finishPayProcess( code, msg );
        } else {
            LogUtil.error( "SDKCore", "OnPayProcessListener is null" );
        }
    }

    public
    void setOnLogoutListener(ArcSDK.OnArcLogoutListener logoutListener) {
        mArcLogoutListener = logoutListener;
    }

    public
    void onLogoutSuccess() {
        if ( mArcLogoutListener != null ) {
            mArcLogoutListener.onLogoutSuccess();
        }
    }

    public
    void onLogoutCancel() {
        if ( mArcLogoutListener != null ) {
            mArcLogoutListener.onCancelLogout();
        }
    }

    public
    void onLogoutFailed() {
        if ( mArcLogoutListener != null ) {
            mArcLogoutListener.onLogoutFailed();
        }
    }

    public
    void setFacebookConnectListener(ArcSDK.OnFacebookConnectListener facebookConnectListener) {
        mFacebookConnectListener = facebookConnectListener;
    }

    public
    void onFBConnectSuccess(String params) {
        if ( mFacebookConnectListener != null ) {
            mFacebookConnectListener.onConnectSuccess( params );
        }
    }

    public
    void onFBConnectFailed(String errorMsg) {
        if ( mFacebookConnectListener != null ) {
            mFacebookConnectListener.onConnectFailed( errorMsg );
        }
    }

    public
    void setFaceBookHelper(FaceBookHelper faceBookHelper) {
        mFaceBookHelper = faceBookHelper;
    }

    public
    FaceBookHelper getFaceBookHelper() {
        return mFaceBookHelper;
    }

    public
    String getDeviceID(Context context) {
        // Returns the id cached in preferences, generating it with DeviceId.getDeviceId2 and
        // saving it on first use. If a NullPointerException is thrown anywhere in that path, the
        // current time in milliseconds, as a decimal string, is saved and used instead, so later
        // calls return that value.
        String deviceId;
        try {
            deviceId = PreferenceStore.getInstance()
                                      .getDeviceId( context );
            if ( TextUtils.isEmpty( deviceId ) ) {
                deviceId = DeviceId.getDeviceId2( context );
                PreferenceStore.getInstance()
                               .saveDeviceId( context, deviceId );
            }
        } catch ( NullPointerException e ) {
            deviceId = System.currentTimeMillis() + "";
            PreferenceStore.getInstance()
                           .saveDeviceId( context, deviceId );
        }


        return deviceId;
    }


    public
    String getADID(Context context) {
        // Returns whatever ad id is cached, possibly empty. When it is empty, an AdIdTask is
        // started whose result only lands in preferences, so a later call sees the id, not this
        // one.
        String adid = PreferenceStore.getInstance()
                                     .getDeviceAdId( context );
        if ( TextUtils.isEmpty( adid ) ) {
            new AdIdTask( context ).execute();
        }
        return adid;
    }

    /**
     * Fetches the advertising id from Google Play services in doInBackground, off the main thread,
     * and saves it in onPostExecute on the main thread.
     */
    public final
    class AdIdTask extends AsyncTask<Void, Void, String> {
        private Context context;


        public
        AdIdTask(Context context) {
            super();
            // Fails fast on a null context, because both the background fetch and the later save
            // need it.
            if ( context == null ) {
                throw new RuntimeException( "context is null" );
            }
            this.context = context;
        }


        @Override
        protected
        String doInBackground(Void... voids) {
            return fetchAdvertisingId();
        }


        @Override
        protected
        void onPostExecute(String adId) {
            super.onPostExecute( adId );
            // An empty result, which fetchAdvertisingId returns after any caught failure, is not
            // saved, so the next getADID call with an empty cache starts another task.
            if ( !TextUtils.isEmpty( adId ) ) {
                PreferenceStore.getInstance()
                               .saveDeviceAdId( context, adId );
            }
        }


        private
        String fetchAdvertisingId() {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo( context );
            } catch ( IOException e ) {
                // Unrecoverable error connecting to Google Play services.
                e.printStackTrace();
            } catch ( GooglePlayServicesNotAvailableException e ) {
                // Google Play services is not available entirely.
                e.printStackTrace();
            } catch ( GooglePlayServicesRepairableException e ) {
                // Repairable failures are only logged as well, so the id comes back empty.
                e.printStackTrace();
            }
            return ( adInfo != null )
                   ? adInfo.getId()
                   : "";


        }
    }

    public
    boolean isUsePhoneStatePermission() {
        // Like isDebugMode(), this does not reload the config, so it is false until mArcConfig has
        // been set.
        return mArcConfig != null
               ? mArcConfig.isUsePhoneStatePermission()
               : false;
    }

    public
    void initConfig(Context context, ArcConfig config) {
        // The config is kept in memory and also persisted, which is where checkConfig restores it
        // from whenever mArcConfig is null.
        mArcConfig = config;
        PreferenceStore.getInstance()
                       .saveArcConfig( context, config );
        // Warms both id caches and then turns logging on only in debug mode. The ad id fetch runs
        // asynchronously, so it may finish after this method returns.
        getADID( context );
        getDeviceID( context );
        LogUtil.setEnabled( config.isDebugMode() );
    }

    public
    boolean checkConfig(Context context) {
        // A null context returns false without touching mArcConfig, even if a config is already in
        // memory.
        if ( context == null ) {
            LogUtil.error( TAG, "context is null" );
            return false;
        }
        if ( mArcConfig == null ) {
            // Reloaded from preferences whenever still null, so a missing stored config makes
            // every later call retry the read.
            mArcConfig = PreferenceStore.getInstance()
                                        .getArcConfig( context );
        }
        return mArcConfig != null;
    }

    public
    boolean isDebugMode(Context context) {
        return checkConfig( context )
               ? mArcConfig.isDebugMode()
               : false;
    }

    public
    void setNotificationOpenedHandler(OneSignal.NotificationOpenedHandler notificationOpenedHandler) {
        mNotificationOpenedHandler = notificationOpenedHandler;
    }

    public
    OneSignal.NotificationOpenedHandler getNotificationOpenedHandler() {
        return mNotificationOpenedHandler;
    }

    /**
     * The VersionTag in the config carries the app and channel ids, and it is null without a
     * config.
     */
    private
    VersionTag getAppInfo(Context context) {
        return checkConfig( context )
               ? mArcConfig.getAppInfo()
               : null;
    }

    public
    int getAppId(Context context) {
        // The app id is the major version of the VersionTag and the channel id below is its minor
        // version. Both fall back to 0 when no config or VersionTag exists. getAppInfo runs twice,
        // so checkConfig may run twice per call.
        return getAppInfo( context ) != null
               ? getAppInfo( context ).getMajorVersion()
               : 0;
    }

    public
    int getChannelId(Context context) {
        return getAppInfo( context ) != null
               ? getAppInfo( context ).getMinorVersion()
               : 0;
    }
}
