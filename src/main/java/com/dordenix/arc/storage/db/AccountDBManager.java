/*
 * Gives the SDK one shared place to read and write stored accounts. Each operation calls
 * openHelper, which builds the OrmLite helper once and then makes a fresh AccountDao. The
 * operation then runs its statements and ends in closeDatabase in a finally block. saveAccount
 * replaces an account's row and clears the current flag on other rows inside one SQLite
 * transaction. setAccountLogout clears the current flag and moves the last-login flag in a
 * transaction, and getCurrentLoginAccount reads the flagged row. SQL errors are logged and
 * reported as false or null.
 */
package com.dordenix.arc.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dordenix.arc.bean.Account;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

public final class AccountDBManager {
    private static AccountDBManager instance;
    private Context context;
    /**
     * Set by the first openHelper call and never reset, so every later call reuses whatever helper
     * this still refers to.
     */
    private WeakReference<AccountDBHelper> helperRef;
    private SQLiteDatabase database;
    private AccountDao accountDao;

    /**
     * Creates the singleton on the first call. Every call, including later ones, overwrites the
     * stored context with the argument's application context.
     */
    public synchronized static AccountDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountDBManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Deletes rows whose gameUid column equals id and gives true when at least one row went; SQL
     * errors give false. Its own openHelper call reuses the same helper and writable database, so
     * inside updateAccount the delete joins that method's open transaction.
     */
    private boolean deleteAccount(String id) {
        boolean result = false;
        try {
            openHelper();
            int deleteRet = accountDao.deleteByGameUid(id);
            if (deleteRet > 0) {
                result = true;
            }
        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when deleteAccount : " + e.getMessage());
        } finally {
            closeDatabase();
        }
        return result;
    }

    /**
     * Builds the helper only when none was made before; each call then fetches the writable
     * database and wraps the helper in a new AccountDao.
     */
    private synchronized void openHelper() throws SQLException {
        AccountDBHelper helper;
        if (this.helperRef == null) {
            helper = new AccountDBHelper(this.context);
            this.helperRef = new WeakReference<>(helper);
        }
        helper = helperRef.get();
        if (helper != null) {
            database = helper.getWritableDatabase();
            accountDao = new AccountDao(helper);
        }
    }

    private synchronized void closeDatabase() {
    }

    private boolean updateAccount(Account account) {
        boolean result = false;
        if (account == null) {
            return result;
        }
        try {
            openHelper();

            database.beginTransaction();
            // Removes existing rows for this user id before the insert, so saving replaces the
            // account instead of duplicating it. A failed insert rolls this delete back too.
            deleteAccount(account.getUserId());

            long rowId = accountDao.createAccount(account);
            // create reports the number of rows inserted, so 0 means nothing was stored. Returning
            // here skips setTransactionSuccessful.
            if (rowId <= 0) {
                return result;
            }
            // Runs after the insert, so every other row with the current flag set loses it. The
            // saved row keeps the flag value the caller gave it.
            accountDao.clearOtherCurrentAccounts(account);
            database.setTransactionSuccessful();
            result = true;

        } catch (SQLException | RuntimeException e) {
            // createAccount goes through RuntimeExceptionDao, whose failures are runtime exceptions.
            Log.e("AccountDBManager", "error when updateAccount : " + e.getMessage());
        } finally {
            // The null check covers a call in which openHelper never obtained a database.
            if (database != null) {
                database.endTransaction();
            }
            closeDatabase();
        }
        return result;
    }

    /**
     * Returns the first row with the current-login flag set, or null when none is set or a SQL
     * error occurs. It is synchronized on the manager, while saveAccount and setAccountLogout are
     * not.
     */
    public final synchronized Account getCurrentLoginAccount() {
        Account result = null;
        try {
            openHelper();
            result = accountDao.queryCurrentAccount();
        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when getCurrentLoginAccount : " + e.getMessage());
        } finally {
            closeDatabase();
        }
        return result;
    }

    /**
     * Saving always replaces the row (see updateAccount), and it gives false for a null account or
     * any caught failure.
     */
    public final boolean saveAccount(Account account) {
        return updateAccount(account);
    }

    public final boolean setAccountLogout(Account account) {
        boolean ok = false;
        if (account == null) {
            return ok;
        }
        try {
            openHelper();
            database.beginTransaction();
            // ok is true when some row with this gameUid matched the update. When no row matched,
            // the last-login flags are left untouched, yet the transaction is still committed.
            ok = (accountDao.clearCurrentAccount(account) > 0);
            if (ok) {
                accountDao.markLastLoginAccount(account);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("AccountDBManager", "error when setAccountLogout : " + e.getMessage());
            ok = false;
        } finally {
            if (database != null) {
                database.endTransaction();
            }
            closeDatabase();
        }
        return ok;
    }
}
