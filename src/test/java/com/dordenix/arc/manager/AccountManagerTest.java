/*
 * Tests AccountManager's rules for saving, the current account and logout against the account
 * database, and UserInfo's conversion to and from Account. Fresh.accounts empties the stored
 * accounts before each test, so row counts start at zero. rows reads the table directly through
 * AccountDBHelper, keyed by user id, so the flags the manager writes are checked in storage and
 * not only through its return values.
 */
package com.dordenix.arc.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dordenix.arc.bean.Account;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.storage.db.AccountDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import testsupport.Fresh;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Fresh.accounts(context);
    }

    /**
     * The test accounts differ by id, type and name, and each token is derived from the id.
     */
    private static Account account(String uid, short type, String name) {
        Account account = new Account();
        account.setUserId(uid);
        account.setUserType(type);
        account.setUserDisplayName(name);
        account.setGameToken("token-" + uid);
        return account;
    }

    private Map<String, Account> rows() {
        Map<String, Account> rows = new HashMap<>();
        for (Account a : new AccountDBHelper(context).getRuntimeExceptionDao(Account.class).queryForAll()) {
            rows.put(a.getUserId(), a);
        }
        return rows;
    }

    @Test
    public void savingMakesCurrentAndLogoutMarksLastLogin() {
        AccountManager manager = AccountManager.getInstance();
        manager.saveAccount(context, account("1", Account.USERTYPE_ARC, "Ann"));
        manager.saveAccount(context, account("2", Account.USERTYPE_ARC, "Bob"));

        // The last saved account becomes current, with a flag of 1, and the earlier one's flag
        // drops to 0.
        assertEquals("2", manager.getCurrentAccount(context).getUserId());
        Map<String, Account> rows = rows();
        assertEquals(2, rows.size());
        assertEquals(0, rows.get("1").getUserIsCurrentLoginAccount());
        assertEquals(1, rows.get("2").getUserIsCurrentLoginAccount());

        // Logout clears the current flag and marks as last login only the account that was
        // current.
        manager.logout(context);
        assertNull(manager.getCurrentAccount(context));
        rows = rows();
        assertEquals(0, rows.get("2").getUserIsCurrentLoginAccount());
        assertEquals(1, rows.get("2").getUserIsLastLoginAccount());
        assertEquals(0, rows.get("1").getUserIsLastLoginAccount());
    }

    @Test
    public void savingTheSameUserReplacesItsRow() {
        AccountManager manager = AccountManager.getInstance();
        manager.saveAccount(context, account("1", Account.USERTYPE_ARC, "Ann"));
        // Saving the same user id again leaves a single row holding the newer display name.
        manager.saveAccount(context, account("1", Account.USERTYPE_ARC, "Ann B"));
        assertEquals(1, rows().size());
        assertEquals("Ann B", rows().get("1").getUserDisplayName());
    }

    @Test
    public void aSaveThatStorageRefusesKeepsTheStoredAccount() {
        AccountManager manager = AccountManager.getInstance();
        manager.saveAccount(context, account("1", Account.USERTYPE_ARC, "Ann"));
        // The next insert fails, as it would on a full disk.
        new AccountDBHelper(context).getWritableDatabase().execSQL(
                "CREATE TRIGGER refuse BEFORE INSERT ON account BEGIN SELECT RAISE(ABORT, 'full'); END");
        // saveAccount returns false on the refused insert, and the earlier row is kept unchanged.
        assertFalse(manager.saveAccount(context, account("1", Account.USERTYPE_ARC, "Ann B")));
        assertEquals("Ann", rows().get("1").getUserDisplayName());
    }

    @Test
    public void conversionRules() {
        // A guest shows as Guest whatever name is stored, while other types keep their stored
        // name.
        UserInfo guest = UserInfo.getUserInfo(account("9", Account.USERTYPE_GUEST, "Someone"));
        assertEquals("Guest", guest.getDisplayName());
        assertEquals("Someone", UserInfo.getUserInfo(account("8", Account.USERTYPE_ARC, "Someone")).getDisplayName());

        // An expiry of 0 is stored as null. Other values are stored as their decimal string, for
        // example 1500 as "1500", and read back as the same number.
        guest.setGameTokenExpireTime(0);
        assertNull(guest.getAccount(guest).getGameTokenExpireTime());
        guest.setGameTokenExpireTime(1500);
        Account stored = guest.getAccount(guest);
        assertEquals("1500", stored.getGameTokenExpireTime());
        assertEquals(1500, UserInfo.getUserInfo(stored).getGameTokenExpireTime());
    }
}
