/*
 * Decides whether the current user must log in. checkLogin asks SDKCore for a logged-in account,
 * loads it from AccountManager and checks its game token expiry against the clock. When the token
 * has lapsed, it starts an asynchronous refresh and still reports that login is needed. Callers
 * then read isNeedLogin and getAccount from the returned instance.
 */
package com.dordenix.arc.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.dordenix.arc.bean.Account;
import com.dordenix.arc.manager.AccountManager;

public final class LoginChecker {

    private Context context;

    private ArcSDK.OnArcLoginListener listener;

    private boolean needLogin;
    private Account account;

    public
    LoginChecker(Context context, ArcSDK.OnArcLoginListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The expiry is in epoch seconds: a stored "1000" with the clock at 999500 ms gives 1000 − 999
     * = 1 > 0, so the token is valid. An empty expiry counts as valid, while an empty game token
     * leaves expire at 0, which is invalid.
     */
    public static boolean isTokenValid(Account account) {
        String expireTimeStr = account.getGameTokenExpireTime();
        if (!TextUtils.isEmpty(expireTimeStr)){
            long expire=0L;
            if (!TextUtils.isEmpty(account.getGameToken())) {
                expire = Long.valueOf(expireTimeStr) - System.currentTimeMillis() / 1000;
            }
            if (expire > 0) {
                return true;
            } else {
                return false;
            }
        }
            return true;
    }


    boolean isNeedLogin() {
        return needLogin;
    }

    public Account getAccount() {
        return account;
    }


    public LoginChecker checkLogin() {
        if (!SDKCore.getInstance().hasLoginUser(context)) {
            needLogin = true;
        } else {
            account = AccountManager.getInstance().getCurrentAccount(context);
             if (!isTokenValid(account)){
                SDKCore.getInstance().refreshToken(context, account, listener);
                 needLogin = true;
            } else {
                 needLogin = false;
            }
        }
        return this;
    }
}
