/*
 * Wraps an OrmLite RuntimeExceptionDao for Account rows and builds the delete, query and update
 * statements that AccountDBManager runs. Rows are matched on the gameUid column, filled from the
 * account's user id or from the given uid. Two flag columns mark the current login account and the
 * last login account.
 */
package com.dordenix.arc.storage.db;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.dordenix.arc.bean.Account;

import java.sql.SQLException;

public final class AccountDao {
    private RuntimeExceptionDao<Account, Long> dao;
    private AccountDBHelper helper;

    public AccountDao(AccountDBHelper helper) {
        this.helper = helper;
        // dao is always null here, because the object is new, so every AccountDao asks the helper
        // for its own DAO.
        if (dao == null) {
            dao = this.helper.getRuntimeExceptionDao(Account.class);
        }
    }

    /**
     * Returns the inserted row count; failures surface as RuntimeException rather than
     * SQLException.
     */
    public final int createAccount(Account account) {
        return this.dao.create(account);
    }

    /**
     * Returns how many rows were deleted, 0 when no row has this gameUid.
     */
    public final int deleteByGameUid(String uid) throws SQLException {
        DeleteBuilder<Account, Long> deleteBuilder = this.dao.deleteBuilder();
        deleteBuilder.where().eq("gameUid", uid);
        return deleteBuilder.delete();
    }

    public final Account queryCurrentAccount() throws SQLException {
        QueryBuilder<Account, Long> builder = this.dao.queryBuilder();
        builder.where().eq("userIsCurrentLoginAccount", Account.IS_CURRENT_LOGIN_ACCOUNT_TRUE);
        // queryForFirst gives one match or null. With several flagged rows only one comes back,
        // and no ordering is set to decide which.
        return builder.queryForFirst();
    }

    public final int clearOtherCurrentAccounts(Account account) throws SQLException {
        UpdateBuilder<Account, Long> updateBuilder = this.dao.updateBuilder();
        // Clears the flag on every flagged row whose gameUid differs from the account's, leaving
        // the account's own rows as they are, and returns how many rows changed.
        updateBuilder.updateColumnValue("userIsCurrentLoginAccount", Account.IS_CURRENT_LOGIN_ACCOUNT_FALSE).where().ne("gameUid", account.getUserId())
                .and().eq("userIsCurrentLoginAccount", Account.IS_CURRENT_LOGIN_ACCOUNT_TRUE);
        return updateBuilder.update();
    }

    public final int clearCurrentAccount(Account account) throws SQLException {
        UpdateBuilder<Account, Long> updateBuilder = this.dao.updateBuilder();
        // Matches all rows with this gameUid whether or not their flag was set. The returned count
        // therefore includes rows that were already cleared.
        updateBuilder.updateColumnValue("userIsCurrentLoginAccount", Account.IS_CURRENT_LOGIN_ACCOUNT_FALSE).where().eq("gameUid", account.getUserId());
        return updateBuilder.update();
    }

    public final int markLastLoginAccount(Account account) throws SQLException {
        UpdateBuilder<Account, Long> updateBuilder = this.dao.updateBuilder();
        // Two updates: the first flags this account's rows as last login, and the second unflags
        // every other row, so at most one gameUid keeps the flag. Only the first count is
        // returned.
        updateBuilder.updateColumnValue("userIsLastLoginAccount", Account.IS_LAST_LOGIN_ACCOUNT_TRUE).where().eq("gameUid", account.getUserId());
        int result = updateBuilder.update();

        updateBuilder = this.dao.updateBuilder();
        updateBuilder.updateColumnValue("userIsLastLoginAccount", Account.IS_LAST_LOGIN_ACCOUNT_FALSE).where().ne("gameUid", account.getUserId());
        updateBuilder.update();

        return result;
    }
}
