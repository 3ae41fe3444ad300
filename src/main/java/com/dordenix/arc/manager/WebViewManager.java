package com.dordenix.arc.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordenix.arc.bean.Account;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.bean.UserInfoCache;
import com.dordenix.arc.bean.UserType;
import com.dordenix.arc.business.FaceBookHelper;
import com.dordenix.arc.net.LegacyRequests;
import com.dordenix.arc.sdk.SDKCore;
import com.dordenix.arc.util.ApiUrls;
import com.dordenix.arc.util.InstalledPackageChecker;
import com.dordenix.arc.util.LogUtil;
import com.dordenix.arc.util.NetworkUtil;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.StringHelper;
import com.dordenix.arc.util.ToastHelper;

import java.security.InvalidParameterException;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewManager extends WebViewClient {
    /**
     * Appended at most once to pendingUrl, followed by the Facebook access token.
     */
    private final String fbLoginParam = "&fb_sdk_login=1&fb_access_token=";
    private WebView webView;
    private WebViewCallback callback;
    private ProgressBar progressBar;
    private FaceBookHelper faceBookHelper;
    Activity activity;
    private SDKCore sdkCore;

    /**
     * Set only by the fbsdk-login bridge branch; while it stays empty, loadFacebookLogin does
     * nothing.
     */
    private String pendingUrl = "";

    /**
     * With pendingUrl "B/p?x=1" and token "T" this loads
     * "B/p?x=1&fb_sdk_login=1&fb_access_token=T"; a second call skips because the marker is
     * already present, so the token is never appended twice.
     */
    public final void loadFacebookLogin(String fbToken) {
        if (!StringHelper.isEmpty(pendingUrl) && !pendingUrl.contains(fbLoginParam)) {
            pendingUrl = pendingUrl + fbLoginParam + fbToken;
            webView.loadUrl(pendingUrl);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The WebView stays hidden until onPageFinished makes it visible again, so only the progress
     * bar shows while loading.
     */
    public final void showUrl(final String url) {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Longest cookie string seen for any visited url; stays null until a page returns a non-empty
     * cookie.
     */
    String cookie = null;
    public WebViewManager(WebView webView, ProgressBar progressBar, WebViewCallback callbackParam,
                          FaceBookHelper faceBookHelper, Activity activity) {
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        this.callback = callbackParam;
        this.faceBookHelper = faceBookHelper;
        sdkCore = SDKCore.getInstance();
        webView.setBackgroundColor(ResourceHelper.getColor(this.activity, "arc_black_bg"));

        // Software rendering is forced only on API 11 and later, where setLayerType exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings setting = webView.getSettings();
        setting.setSavePassword(false);
        setting.setSaveFormData(false);
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setSupportZoom(false);
        setting.setAllowFileAccess(true);
        setting.setBuiltInZoomControls(false);
        setting.setUseWideViewPort(false);
        // Serves cached pages even when stale and goes to the network only on a cache miss.
        setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        setting.setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                view.requestFocus();
            }
        });
        webView.setWebViewClient(this);
        // Back presses step through the WebView history on key-up; with no history the listener
        // returns false, so the activity handles back as usual.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (WebViewManager.this.webView.canGoBack()) {
                        WebViewManager.this.webView.goBack();
                        result = true;
                    }
                }
                return result;
            }
        });
    }

    // Handles the pwearc:// bridge schemes sent by the web pages; returns true when the url was consumed
    private boolean handleUrlScheme(String url) {
        // Checks run in order with contains(), so a url matching several prefixes is handled only
        // by the first branch that matches.
        if (url.contains("pwearc://ajaxstart")) {
            //nothing
        } else if (url.contains("pwearc://opensafari-")) {
            String tempOpenUrl = url.replace("pwearc://opensafari-", "");
            try {
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                if (tempOpenUrl.contains("http//")) {
                    tempOpenUrl = tempOpenUrl.replace("http//", "http://");
                }
                if (tempOpenUrl.contains("https//")) {
                    tempOpenUrl = tempOpenUrl.replace("https//", "https://");
                }
                Uri uri = Uri.parse(tempOpenUrl);
                Log.d("url", tempOpenUrl);
                intent.setData(uri);
                // Below API 17 the intent is pinned to the stock browser activity; any failure to
                // start it is only printed.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                }
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.contains("pwearc://loginstatus-logout")) {
            // Logs out through AccountManager, wipes the "UserInfo" preferences, then tells the
            // callback on the UI thread.
            AccountManager.getInstance().logout(activity);
            SharedPreferences sp = activity.getSharedPreferences("UserInfo", Activity.MODE_APPEND);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onLogout();
                }
            });
        } else if (url.contains("mailto:")) {
            Intent emailtent = new Intent(Intent.ACTION_SENDTO);
            emailtent.setData(Uri.parse(url));
            emailtent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            emailtent.putExtra(Intent.EXTRA_TEXT, "Content");
            if (emailtent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(emailtent);
            }
        } else if (url.contains("pwearc://fbsdk-login")) {
            faceBookHelper.facebookLogin(activity, new FaceBookHelper.LoginFacebookListener() {
                @Override
                public void onSuccess(String accessToken, String uid) {
                    loadFacebookLogin(accessToken);
                }

                @Override
                public void onError(String errorMsg) {

                }

                @Override
                public void onCancel() {

                }
            }, false);
            pendingUrl = url.replace("pwearc://fbsdk-login", ApiUrls.baseUrl);
        } else if (url.contains("pwearc://fbsdk-logout")) {
            webView.clearCache(true);
        } else if (url.contains("pwearc://registerstatus-start")) {
        } else if (url.contains("pwearc://registerstatus-failed")) {
        } else if (url.contains("pwearc://registerstatus-finish")) {
        } else if (url.contains("pwearc://fbconnectstatus-success")) {
            // Reports the Facebook uid held by the current account, then finishes the login flow.
            Account account = AccountManager.getInstance().getCurrentAccount(activity);
            sdkCore.onFBConnectSuccess(account.getFbUid());
            callback.onLoginDone();
        } else if (url.contains("pwearc://fbconnectstatus-cancel")){
            callback.onLoginDone();
        } else if (url.contains("pwearc://fbconnectstatus-start")) {

        } else if (url.contains("pwearc://fbconnectstatus-failed")) {
            sdkCore.onFBConnectFailed("connect failed");
        } else if (url.contains("pwearc://loginstatus-guest:") || url.contains("pwearc://loginstatus-user:")
                || url.contains("pwearc://loginstatus-upgradeAccount:") || url.contains("pwearc://loginstatus-facebook:")) {
            if (url.contains("pwearc://loginstatus-guest:")) {
                // Guest login ignores the url's own fields and asks the server instead; the user
                // data comes from the response's "loginstatus" string.
                LegacyRequests myRequest = new LegacyRequests(activity);
                myRequest.sendGet(ApiUrls.formatUrl(ApiUrls.guestPlayUrl, activity), new Response.Listener() {
                    @Override
                    public void onResponse(Object userJson) {
                        String s = userJson.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String loginStatusString = jsonObject.getString("loginstatus");
                            // For "g:u1:Bob:t9:e" the parts map to uid "u1", name "Bob", token
                            // "t9" and email "e"; indices 1 to 4 are read unconditionally, and a
                            // sixth part, when present, is the token expire time.
                            String[] result = loginStatusString.split(":");
                            if(result == null) {
                                throw new InvalidParameterException("parameter number should be " + 6 +
                                        ", but got " + (result == null ? "null" : result.length));
                            }
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUserType(UserType.Guest);
                            userInfo.setGameUid(result[1]);
                            userInfo.setDisplayName(result[2]);
                            userInfo.setGameToken(result[3]);
                            userInfo.setEmail(result[4]);
                            if (result.length > 5) {
                                userInfo.setGameTokenExpireTime(Long.valueOf(result[5]));
                            }
                            userInfo.setCookie(cookie);
                            LogUtil.debug("WebViewManager", userInfo.toString());
                            Account account = userInfo.getAccount(userInfo);
                            // SDKCore hears of the login only when the database save succeeds.
                            if(AccountManager.getInstance().saveAccount(activity, account)) {
                              SDKCore.getInstance().onLoginSuccess(activity, userInfo);
                            }
                            // The guest is logged in only now, so the pages refresh only now.
                            callback.onLoginDone();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (InvalidParameterException e) {
                            Log.e("WebViewManager", "login as guest error:" + e.getMessage());
                        }
                    }
                }
                        , new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a network failure only a toast is shown; onLoginDone is not
                                // called.
                                Log.e("WebViewManager", "log in as guest failed, error:" + error);
                                ToastHelper.showToast(activity, ResourceHelper.getString(activity, "net_error"));
                            }
                        });
            } else {
                String[] result = url.split(":");
                if(result == null) {
                    Log.e("WebViewManager", "login as guest error:" + "parameter number should be " + 6 +
                            ", but got " + (result == null ? "null" : result.length));
                }else {
                    // Starting from the cached UserInfo keeps any fields this branch does not
                    // overwrite.
                    UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
                    if(userInfo == null) userInfo = new UserInfo();

                    if (url.contains("pwearc://loginstatus-guest:")) {
                        userInfo.setUserType(UserType.Guest);
                    } else if (url.contains("pwearc://loginstatus-user:") ||
                            url.contains("pwearc://loginstatus-upgradeAccount:")) {
                        userInfo.setUserType(UserType.ARC_User);
                    } else if (url.contains("pwearc://loginstatus-facebook:")) {
                        userInfo.setUserType(UserType.FACEBOOK_User);
                        userInfo.setUserType("facebook");
                    }
                    userInfo.setGameUid(result[2]);
                    userInfo.setDisplayName(result[3]);
                    userInfo.setGameToken(result[4]);
                    userInfo.setEmail(result[5]);
                    userInfo.setCookie(cookie);
                    if (result.length > 6) {
                        userInfo.setGameTokenExpireTime(Long.valueOf(result[6]));
                    }
                    Account account = userInfo.getAccount(userInfo);
                    // Attaches the Facebook token and uid from the helper, when one was given,
                    // before the account is saved.
                    if (faceBookHelper != null) {
                        account.setFbToken(faceBookHelper.getFacebookToken());
                        account.setFbUid(faceBookHelper.getFacebookUid());
                    }
                    if(AccountManager.getInstance().saveAccount(activity, account)) {
                        SDKCore.getInstance().onLoginSuccess(activity, userInfo);
                    }
                    LogUtil.debug("WebViewManager", userInfo.toString());
                }
                // Runs whether or not the save succeeded.
                callback.onLoginDone();
            }
        } else if (url.equals(ApiUrls.baseUrlWithSlash) && UserInfoCache.getInstance().isLoggedIn()) {
            // Returning true here means the WebView does not load the base url itself once a user
            // is logged in.
            callback.onLoginDone();
        } else if (url.contains("pwearc://playgamekey-")) {
            InstalledPackageChecker installedPackageChecker = new InstalledPackageChecker(activity);
            String appPackageName = url.replace("pwearc://playgamekey-", "");
            // An installed package is launched directly; otherwise the store page for it is
            // opened.
            if (installedPackageChecker.isPackageInstalled(appPackageName)) {
                Intent intent = activity.getPackageManager().
                        getLaunchIntentForPackage(appPackageName);
                activity.startActivity(intent);
            } else {
                // Strips a store-page prefix written without a colon, so
                // "https//play.google.com/store/apps/details?id=pkg" leaves "pkg".
                String key = "https//play.google.com/store/apps/details?id=";
                String storePackageName;
                if (appPackageName.contains(key)) {
                    storePackageName = appPackageName.replace(key, "");
                } else {
                    storePackageName = appPackageName;
                }
                LogUtil.debug("appPackageName", storePackageName);
                try {
                    // Tries a market: intent first and falls back to the Play Store web page when
                    // no app can handle it.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + storePackageName)));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + storePackageName)));
                }
            }
        } else if (url.contains("pwearc://unreadmessage-")) {
            if (!TextUtils.isEmpty(url)) {
                String tempOpenUrl = url.replace("pwearc://unreadmessage-", "");
                try {
                    Integer.parseInt(tempOpenUrl);
                } catch (NumberFormatException e) {
                    Log.e("WebViewManager", "error occurred at getting unread message number:" + e.getMessage());
                }

            }
        } else if (url.startsWith("pwearc://unreadnewsgame-")) { //news & game message
            if (!TextUtils.isEmpty(url)) {
                String tempOpenUrl = url.replace("pwearc://unreadnewsgame-", "");
                try {
                    int messageNum = Integer.parseInt(tempOpenUrl);
                    // Broadcasts the count under "gameNewNum" and persists it per user through
                    // PreferenceStore; a non-numeric count is only logged and nothing is sent or
                    // stored.
                    Intent intent = new Intent("com.dordenix.messagenum");
                    intent.putExtra("gameNewNum", messageNum);
                    activity.sendBroadcast(intent);
                    PreferenceStore.saveMessageNum(activity, messageNum);

                } catch (NumberFormatException e) {
                    Log.e("WebViewManager", "error occurred at getting unread news and game number:" + e.getMessage());
                }
            }
        } else if (url.startsWith("pwearc://fbconnect-returndata:")) {
            String json = url.replace("pwearc://fbconnect-returndata:", "");
            try {
                JSONObject root = new JSONObject(json);
                // optInt yields 0 when "code" is absent, so a reply without a code is treated as
                // success.
                int code = root.optInt("code");
                if (code == 0) {
                    Account account = AccountManager.getInstance().getCurrentAccount(activity);
                    //request succ, update account
                    account.setUserEmail(root.optString("email"));
                    account.setUserDisplayName(root.optString("name"));
                    if (faceBookHelper != null) {
                        account.setFbToken(faceBookHelper.getFacebookToken());
                        account.setFbUid(faceBookHelper.getFacebookUid());
                    }
                    // Saves the updated email, name and Facebook data; on success the account is
                    // read again from AccountManager to report its Facebook uid.
                    boolean saveSuccess = AccountManager.getInstance().saveAccount(activity, account);
                    if (saveSuccess) {
                        Account acc = AccountManager.getInstance().getCurrentAccount(activity);
                        SDKCore.getInstance().onFBConnectSuccess(acc.getFbUid());
                    } else {
                        ToastHelper.showToast(activity, "update account error");
                    }
                } else {
                    ToastHelper.showToast(activity, "Connect facebook account failed");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // Unmatched urls return false so the WebView loads them normally.
            return false;
        }
        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        LogUtil.debug("onLoadResource", url);
    }

    /**
     * Makes the page visible again after showUrl or an error hid it. onPageLoaded is called only
     * when the finished url has a cookie.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (url.equals(ApiUrls.baseUrlWithSlash) && UserInfoCache.getInstance().isLoggedIn()) {
            callback.onLoginDone();
        }
        // Keeps the longest cookie: with "a=1" stored, "a=1; b=2" (8 characters against 3)
        // replaces it, while a shorter string never does.
        CookieManager cm = CookieManager.getInstance();
        String stringCookie = cm.getCookie(url);
        if (!TextUtils.isEmpty(stringCookie)) {
            if (TextUtils.isEmpty(cookie)
                    ||
                    (!TextUtils.isEmpty(cookie) && cookie.length() < stringCookie.length())) {
                cookie = stringCookie;
            }
        } else {
            return;
        }
        LogUtil.debug("WebViewManager", "onPageFinished:" + url + ",cookie:" + cookie);
        callback.onPageLoaded(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogUtil.debug("WebViewManager", "start url:" + url);
        progressBar.setVisibility(View.VISIBLE);
        if (!NetworkUtil.getInstance(activity).isConnected()) {
            ToastHelper.showToast(activity, ResourceHelper.getString(activity, "net_error"));
        } else {
            CookieManager cm = CookieManager.getInstance();
            String stringCookie = cm.getCookie(url);
            if (!TextUtils.isEmpty(stringCookie)) {
                if (TextUtils.isEmpty(cookie)
                        ||
                        (!TextUtils.isEmpty(cookie) && cookie.length() < stringCookie.length())) {
                    cookie = stringCookie;
                }
            } else {
                return;
            }
            LogUtil.debug("WebViewManager", "onPageStarted:" + url + ",cookie:" + cookie);
            callback.onPageOpening();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only the WebView is hidden; the progress bar keeps whatever visibility it had.
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling the handler stops the load on any certificate error, and the WebView is
        // hidden.
        handler.cancel();
        webView.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Each navigation refreshes the cookie by the longest-string rule. When an account exists
        // and a cookie is known, a UserInfo rebuilt from that account is saved to UserInfoCache.
        // The url then goes to the callback, and to handleUrlScheme only if the callback declines,
        // because || short-circuits; true keeps the WebView from loading the url.
        LogUtil.debug("WebViewManager", "shouldOverrideUrlLoading:" + url);
        CookieManager cm = CookieManager.getInstance();
        String stringCookie = cm.getCookie(url);
        if (!TextUtils.isEmpty(stringCookie)) {
            if (TextUtils.isEmpty(cookie)
                    ||
                    (!TextUtils.isEmpty(cookie) && cookie.length() < stringCookie.length())) {
                cookie = stringCookie;
            }
        }
        Account currAccount = AccountManager.getInstance().getCurrentAccount(activity);
        if (currAccount != null && !TextUtils.isEmpty(cookie)) {
            UserInfo info = UserInfo.getUserInfo(currAccount);
            UserInfoCache.getInstance().save(activity, info);
          info.setCookie(cookie);
        }
        LogUtil.debug("WebViewManager", "shouldOverrideUrlLoading:" + url + ",cookie:" + cookie);
        return callback.shouldInterceptUrl(url) || handleUrlScheme(url);
    }

    public interface WebViewCallback {
        boolean shouldInterceptUrl(String url);

        void onPageLoaded(String url);

        void onPageOpening();

        void onLoginDone();

        void onLogout();
    }

}
