/*
 * Keeps one process-wide current Account in memory, loading it lazily from AccountDBManager on
 * first use. saveAccount marks the account as the current login, caches it here and in
 * UserInfoCache, then persists it; logout marks it logged out in the database and clears both
 * caches.
 */
package com.dordenix.arc.manager;

import android.content.Context;

import com.dordenix.arc.bean.Account;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.bean.UserInfoCache;
import com.dordenix.arc.storage.db.AccountDBManager;

public final class AccountManager {
    private static final AccountManager instance = new AccountManager();
    private Account currentAccount;

    private AccountManager(){}

    public static AccountManager getInstance(){
        return instance;
    }

    private synchronized void setCurrentAccount(Account account){
        currentAccount = account;
    }

    /**
     * Synchronized so concurrent first calls load from the database only once; after logout the
     * field is null again, so the next call reloads. Callers get
     * Account.newAccount(currentAccount), not the field itself.
     */
    public final synchronized Account getCurrentAccount(Context context){
        if(currentAccount == null){
            currentAccount = AccountDBManager.getInstance(context).getCurrentLoginAccount();
        }
        return Account.newAccount(currentAccount);
    }

    /**
     * The memory and UserInfoCache updates happen before the database write, so they stay in place
     * even when the returned database result is false.
     */
    public final boolean saveAccount(Context context, Account account){
        account.setUserIsCurrentLoginAccount(Account.IS_CURRENT_LOGIN_ACCOUNT_TRUE);
        setCurrentAccount(account);
        UserInfo info = UserInfo.getUserInfo(account);
        UserInfoCache.getInstance().save(context, info);
        return AccountDBManager.getInstance(context).saveAccount(account);
    }

    public final void logout(Context context){
        // Can trigger a database load if nothing is cached yet.
        Account logoutAccount = instance.getCurrentAccount(context);
        if(logoutAccount != null){
            AccountDBManager.getInstance(context).setAccountLogout(logoutAccount);
            setCurrentAccount(null);
        }
        UserInfoCache.getInstance().clear(context);
    }

}
