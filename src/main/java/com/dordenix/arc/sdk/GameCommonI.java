/*
 * Implements the account, login, logout and payment entry points by delegating to the SDKCore
 * singleton, AccountManager and the payment SdkConfig. Listeners passed in are stored on SDKCore
 * before any request starts. Later network callbacks report through SDKCore methods such as
 * onLoginSuccess, onLoginFailed, onLogoutSuccess and finishPay, not to the listener directly. The
 * shared state is the current account, read afresh from AccountManager on each call. Its user id
 * and game token feed GameLoginRequest for validation, ArcMobileActionRequest for logout and the
 * pay call. Server failure codes 20001 and 20003 on a game login lead to SDKCore.refreshToken, and
 * the flow continues from that refresh's callbacks.
 */
package com.dordenix.arc.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.laohu.pay.GameOrder;
import com.laohu.pay.PayCallbacks;
import com.melmemex.sdk_oversea.pay.core.PayInitializer;
import com.melmemex.sdk_oversea.pay.core.SdkConfig;
import com.dordenix.arc.bean.Account;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.bean.UserType;
import com.dordenix.arc.business.FaceBookHelper;
import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.net.NetworkManager;
import com.dordenix.arc.net.request.ArcMobileActionRequest;
import com.dordenix.arc.net.request.DeviceLoginRequest;
import com.dordenix.arc.net.request.GameLoginRequest;
import com.dordenix.arc.ui.floatview.FloatManager;
import com.dordenix.arc.ui.home.ActivityTab;
import com.dordenix.arc.ui.ActivityContainer;
import com.dordenix.arc.ui.login.LoginFragment;
import com.dordenix.arc.util.LogUtil;
import com.dordenix.arc.util.NetworkUtil;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.ToastHelper;

/**
 * Holds no fields of its own, so every result follows whatever AccountManager and SDKCore hold at
 * the moment of the call.
 */
public class GameCommonI implements IGameCommon {

    private static final String TAG = GameCommonI.class.getSimpleName();

    @Override
    public boolean getLoginStatus(Context context) {
        // Answers at once from SDKCore without contacting the server; the Activity overload below
        // checks the token on the server instead.
        return SDKCore.getInstance().hasLoginUser(context);
    }

    @Override
    public void setLogoutLisener(Activity activity, ArcSDK.OnArcLogoutListener listener) {
        // Replaces any logout listener SDKCore holds; doLogout writes the same slot again with its
        // own listener.
        SDKCore.getInstance().setOnLogoutListener(listener);
    }

    @Override
    public void replacementOrder(Context context) {
        SdkConfig.getInstance().replaceOrder(context);
    }

    @Override
    public void payment(final Context context, final GameOrder order, final ArcSDK.OnPayProcessListener onPayProcessListener) {
        // Connectivity is checked first; when offline only a net_error toast appears and the pay
        // listener is not stored or called.
        if (NetworkUtil.getInstance(context).isConnected()) {
            final Account account = AccountManager.getInstance().getCurrentAccount(context);
            // All three must hold: a saved account, a passing SDKCore.checkConfig, and a non-null
            // order. Otherwise the call ends with an error log, plus a toast only when the account
            // is missing.
            if ((null != account) && SDKCore.getInstance().checkConfig(context) && null != order) {
                // This listener is used only when the checker decides a login is needed. Payment
                // then resumes from onLoginSuccess, with the account that is current after the
                // login or token refresh.
                LoginChecker checker = new LoginChecker(context, new ArcSDK.OnArcLoginListener() {
                    @Override
                    public void onLoginSuccess(UserInfo info) {
                        topay(context, order, onPayProcessListener, AccountManager.getInstance().getCurrentAccount(context));
                    }

                    @Override
                    public void onCancelLogin() {

                    }

                    @Override
                    public void onLoginFailed(String message) {

                    }
                });
                // checkLogin returns the checker whose isNeedLogin flag is read next, so the
                // returned instance is kept rather than the one just built.
                checker = checker.checkLogin();
                if (!checker.isNeedLogin()) {
                    // Pays at once with the account read before the check, since no login or
                    // refresh is pending.
                    topay(context, order, onPayProcessListener, account);
                }
            } else {
                if (null == account) {
                    ToastHelper.showToast(context, ResourceHelper.getString(context, "arc_no_user_login"));
                }
                LogUtil.error(TAG, "not login or no AppInfo or no Order");
            }
        } else {
            ToastHelper.showToast(context, ResourceHelper.getString(context, "net_error"));
        }
    }

    @Override
    public UserInfo getCurrentAccount(Context context) {
        Account account = AccountManager.getInstance().getCurrentAccount(context);
        // The account, which may be null when nobody is saved, is passed straight to
        // UserInfo.getUserInfo.
        return UserInfo.getUserInfo(account);
    }

    @Override
    public void getLoginStatus(final Activity activity, final ArcSDK.OnLoginStatus status) {

        Account account = AccountManager.getInstance().getCurrentAccount(activity);
        // With a null status nothing happens, not even the local account check.
        if (status != null) {

            // A saved account whose flag is anything other than IS_CURRENT_LOGIN_ACCOUNT_TRUE
            // counts as logged out with no network call; only a flagged account is checked on the
            // server.
            if (account == null || account.getUserIsCurrentLoginAccount() != Account.IS_CURRENT_LOGIN_ACCOUNT_TRUE) {
                status.onLoginStatus(false);
            } else {
                checkAccountToken(activity, status, account);
            }

        }
    }

    @Override
    public void setSwitchAccountListener(Context context, ArcSDK.OnArcLoginListener listener) {
        // A null listener leaves SDKCore's current one in place, unlike doLogin and
        // guestUserQuickLogin, which store whatever they receive.
        if (null != listener) {
            SDKCore.getInstance().setOnLoginListener(listener);
        }
    }

    @Override
    public void setPaymentListener(ArcSDK.OnPayProcessListener payProcessListener) {
        SDKCore.getInstance().setPayProcessListener(payProcessListener);
        // SdkConfig's finish events are routed to SDKCore.finishPay, which holds the listener
        // stored just above.
        SdkConfig.getInstance().setPayCallback(new PayCallbacks.OnPayFinishListener() {
            @Override
            public void onPayFinish(int code, String msg) {
                SDKCore.getInstance().finishPay(code, msg);
            }
        });
    }

    @Override
    public boolean guestUserQuickLogin(Activity activity, ArcSDK.OnArcLoginListener listener) {
        // The return value reports only connectivity, not login success; the login outcome arrives
        // later through the listener stored on SDKCore.
        boolean result = NetworkUtil.getInstance(activity).isConnected();
        if (result) {
            // Stored before the request because guestLogin's callbacks report through SDKCore, not
            // through a parameter.
            SDKCore.getInstance().setOnLoginListener(listener);
            guestLogin(activity);
        } else {
            ToastHelper.showToast(activity, ResourceHelper.getString(activity, "net_error"));
        }
        return result;
    }

    @Override
    public void doLogin(final Activity activity, ArcSDK.OnArcLoginListener listener, boolean checkToken) {
        // Stored first so that validateAccount's callbacks, which call SDKCore, reach this
        // listener.
        SDKCore.getInstance().setOnLoginListener(listener);
        Account account = AccountManager.getInstance().getCurrentAccount(activity);
        // A saved account is validated only when checkToken is true. Otherwise the login screen
        // opens even if an account exists.
        if ((null != account) && checkToken) {
            validateAccount(activity, account);
        } else {
            ActivityContainer.start(activity, LoginFragment.class);
        }

    }

    @Override
    public void startHome(final Context context) {
        // With no logged-in user there is no token to check, so the home activity starts at once.
        if (!SDKCore.getInstance().hasLoginUser(context)) {
            Intent intent = new Intent(context, ActivityTab.class);
            context.startActivity(intent);
        } else {
            //如果Access Token过期，需要刷新后才可进入首页
            final Account account = AccountManager.getInstance().getCurrentAccount(context);
            // Home opens only after the refresh reports success; a valid token skips the refresh
            // and opens it directly.
            if (!LoginChecker.isTokenValid(account)) {
                SDKCore.getInstance().refreshToken(context, account, new ArcSDK.OnArcLoginListener() {
                    @Override
                    public void onLoginSuccess(UserInfo info) {
                        Intent intent = new Intent(context, ActivityTab.class);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onLoginFailed(String message) {

                    }

                    @Override
                    public void onCancelLogin() {

                    }
                });
            } else {
                Intent intent = new Intent(context, ActivityTab.class);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void doLogout(Activity activity, ArcSDK.OnArcLogoutListener listener) {

        SDKCore.getInstance().setOnLogoutListener(listener);
        // The floating view is stopped with keepService true before any network step, so it is
        // gone even if the logout request later fails.
        FloatManager.getInstance().stop(activity, true);
        final Account account = AccountManager.getInstance().getCurrentAccount(activity);

        // With no saved account there is nothing to end, so success is reported at once.
        if (account == null) {
            SDKCore.getInstance().onLogoutSuccess();
        } else {
            FaceBookHelper fbHelper = new FaceBookHelper(activity);
            // Facebook sign-out runs for every saved account before the guest and non-guest paths
            // split.
            fbHelper.facebookLogout();
            // Guest accounts end locally without a server call. Any other type must first get a
            // success from ArcMobileActionRequest before the local account is cleared.
            if (account.getUserType() == Account.USERTYPE_GUEST) {
                AccountManager.getInstance().logout(activity);
                SDKCore.getInstance().onLogoutSuccess();
            } else {
                logoutRequest(activity, account);
            }
        }

    }

    @Override
    public void doFacebookLogout(Activity activity) {
        FaceBookHelper fbHelper = new FaceBookHelper(activity);
        fbHelper.facebookLogout();
    }

    @Override
    public void doFacebookLogin(Activity activity, ArcSDK.OnArcLoginListener onArcLoginListener, FaceBookHelper faceBookHelper) {
        // The helper is stored on SDKCore, and any existing Facebook session is closed before the
        // new Facebook login starts.
        SDKCore.getInstance().setOnLoginListener(onArcLoginListener);
        SDKCore.getInstance().setFaceBookHelper(faceBookHelper);
        faceBookHelper.facebookLogout();
        faceBookHelper.facebookLogin(activity, new FaceBookHelper.LoginFacebookListener() {
            @Override
            public void onSuccess(String accessToken, String userId) {
                // Once Facebook returns, the helper performs the game login itself and is called
                // with null for both arguments rather than the token and user id received here.
                faceBookHelper.loginArcWithFacebook(activity, null, null);
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onCancel() {

            }
        }, false);
    }


    /**
     * 校验当前账号的token，并通过回调返回登录状态
     */
    private void checkAccountToken(final Activity activity, final ArcSDK.OnLoginStatus status, final Account account) {
        // Reports true when the server returns user info and false when the result is empty or
        // the request fails on the network. Failure codes 20001 and 20003 trigger a token refresh,
        // and the status then follows the refresh. Any other failure code reports false.
        GameLoginRequest request = new GameLoginRequest(activity, account.getUserId(), account.getGameToken());
        // Uses the same request as validateAccount, but reports only a boolean and never opens the
        // login screen.
        request.setCallback(new NetworkManager.ResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(Result<UserInfo> result) {
                if (result.getResult() != null) {
                    status.onLoginStatus(true);
                } else {
                    status.onLoginStatus(false);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (null != error) {
                    String message = error.getMessage();
                    if (TextUtils.isEmpty(message)) {

                    }
                }
                status.onLoginStatus(false);
            }

            @Override
            public void onFailure(Result result) {
                final int errorCode = result.getCode();
                switch (errorCode) {
                    case 20001:
                    case 20003:
                        // Token refresh
                        Account account = AccountManager.getInstance().getCurrentAccount(activity);
                        SDKCore.getInstance().refreshToken(activity, account, new ArcSDK.OnArcLoginListener() {
                            @Override
                            public void onLoginSuccess(UserInfo info) {
                                status.onLoginStatus(true);
                            }

                            @Override
                            public void onLoginFailed(String message) {
                                status.onLoginStatus(false);
                            }

                            @Override
                            public void onCancelLogin() {

                            }
                        });
                        break;
                    default:
                        status.onLoginStatus(false);
                        break;
                }
            }
        }).setShowDialog(true);
        request.execute();
    }

    /**
     * 退出登录请求
     */
    private void logoutRequest(final Activity activity, final Account account) {


        // Logout sends only the game token; the user id is not part of this request.
        ArcMobileActionRequest logoutRequest = new ArcMobileActionRequest(activity, account.getGameToken());
        logoutRequest.setCallback(new NetworkManager.ResponseCallback() {
            @Override
            public void onSuccess(Result result) {
                // The local account is cleared only after the server accepts the logout, so a
                // failed request leaves the user logged in locally.
                AccountManager.getInstance().logout(activity);
                SDKCore.getInstance().onLogoutSuccess();
            }

            @Override
            public void onError(VolleyError error) {
                // Only the exact message "cancel request" counts as a cancel. Any other message,
                // including a null one, reports failure.
                if ("cancel request".equals(error.getMessage())) {
                    SDKCore.getInstance().onLogoutCancel();
                } else {
                    SDKCore.getInstance().onLogoutFailed();
                }
            }

            @Override
            public void onFailure(Result result) {
                SDKCore.getInstance().onLogoutFailed();
            }
        }).setShowDialog(true);
        logoutRequest.execute();
    }

    /**
     * 游客登录
     */
    private void guestLogin(final Activity activity) {
        // The request carries only SDKCore's device id; no saved account is needed.
        DeviceLoginRequest request = new DeviceLoginRequest(activity, SDKCore.getInstance().getDeviceID(activity));
        request.setCallback(new NetworkManager.ResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(Result<UserInfo> result) {
                if (result != null && result.getResult() != null) {
                    UserInfo userInfo = result.getResult();
                    // The returned info gets an empty email, the display name "Guest" and the
                    // Guest type before it is turned into an Account and passed to onLoginSuccess.
                    userInfo.setEmail("");
                    userInfo.setDisplayName("Guest");
                    userInfo.setUserType(UserType.Guest);
                    Account account = userInfo.getAccount(userInfo);
                    // Success is reported only after the account is saved; if the save fails, only
                    // a toast is shown.
                    if (AccountManager.getInstance().saveAccount(activity, account)) {
                        SDKCore.getInstance().onLoginSuccess(activity, userInfo);
                    } else {
                        ToastHelper.showToast(activity, "update account error");
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (null != error) {
                    String message = error.getMessage();
                    // Errors with an empty message reach no callback. The message "cancel request"
                    // maps to onLoginCancel, and any other message maps to onLoginFailed with that
                    // text.
                    if (!TextUtils.isEmpty(message)) {
                        if (error.getMessage().equals("cancel request")) {
                            SDKCore.getInstance().onLoginCancel();
                        } else {
                            SDKCore.getInstance().onLoginFailed(error.getMessage());
                        }

                    }
                }
            }

            @Override
            public void onFailure(Result result) {
                // A server-side failure passes the server's own message to onLoginFailed.
                SDKCore.getInstance().onLoginFailed(result.getMsg());
            }
        }).setShowDialog(true);
        request.execute();
    }

    /**
     * 用户校验
     */
    private void validateAccount(final Activity activity, final Account account) {

        // Confirms the saved account with the server using its stored user id and game token.
        GameLoginRequest request = new GameLoginRequest(activity, account.getUserId(), account.getGameToken());
        request.setCallback(new NetworkManager.ResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(Result<UserInfo> result) {
                if (result.getResult() != null) {
                    UserInfo userInfo = result.getResult();
                    // The user type is taken from the saved account and overrides whatever type
                    // the reply carried.
                    userInfo.setUserType(UserType.getUserType(account.getUserType()));
                    SDKCore.getInstance().onLoginSuccess(activity, userInfo);
                } else {
                    SDKCore.getInstance().onLoginFailed("No account");
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (null != error) {
                    String message = error.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        if (error.getMessage().equals("cancel request")) {
                            SDKCore.getInstance().onLoginCancel();
                        } else {
                            SDKCore.getInstance().onLoginFailed(error.getMessage());
                        }

                    }
                }
            }

            @Override
            public void onFailure(Result result) {
                final int errorCode = result.getCode();
                // Three outcomes follow. Codes 20001 and 20003 refresh the token and report
                // through SDKCore, code 20004 reports failure and shows the server message, and
                // any other code opens the login screen instead of reporting failure. For example,
                // a 20003 followed by a successful refresh ends in SDKCore.onLoginSuccess with the
                // refreshed info.
                switch (errorCode) {
                    case 20001:
                    case 20003:
                        // Token refresh
                        Account account = AccountManager.getInstance().getCurrentAccount(activity);
                        SDKCore.getInstance().refreshToken(activity, account, new ArcSDK.OnArcLoginListener() {
                            @Override
                            public void onLoginSuccess(UserInfo info) {
                                SDKCore.getInstance().onLoginSuccess(activity, info);
                            }

                            @Override
                            public void onLoginFailed(String message) {
                                SDKCore.getInstance().onLoginFailed(message);
                            }

                            @Override
                            public void onCancelLogin() {

                            }
                        });
                        break;
                    case 20004:
                        SDKCore.getInstance().onLoginFailed(result.getMsg());
                        ToastHelper.showToast(activity, result.getMsg());
                        break;
                    default:
                        ActivityContainer.start(activity, LoginFragment.class);
                        break;
                }
            }
        }).disableErrorToast().setShowDialog(true);
        // Error toasts are disabled on this request, so among this method's own callbacks only the
        // 20004 branch shows a toast.
        request.execute();
    }

    private void topay(final Context context, GameOrder order, ArcSDK.OnPayProcessListener payProcessListener, Account account) {
        // The listener is stored on SDKCore because SdkConfig's finish callback reaches it only
        // through finishPay.
        SDKCore.getInstance().setPayProcessListener(payProcessListener);
        PayInitializer initializer = new PayInitializer();
        // Hands the order to SdkConfig.pay with the given account's user id and game token.
        SdkConfig.getInstance().pay(context, order, account.getUserId(), account.getGameToken(), new PayCallbacks.OnLoginRequiredListener() {
            @Override
            public void onLoginRequired() {
                // When the pay module asks for a login, only the login screen is opened here.
                ActivityContainer.start(context, LoginFragment.class);
            }
        }, new PayCallbacks.OnPayFinishListener() {
            @Override
            public void onPayFinish(int code, String msg) {
                // This callback and the one set in setPaymentListener both pass code and message
                // to SDKCore.finishPay.
                SDKCore.getInstance().finishPay(code, msg);


            }
        });
    }
}
