/*
 * Runs guest login, token renewal, the offline checks and an ended session through GameCommonI and
 * SDKCore against TestServer. It checks what the listener hears and what AccountManager stores.
 * Requests answer asynchronously, so each step clears listener.event, starts the call and waits
 * with Wait.until until one event string arrives. Fresh.accounts empties the stored accounts
 * before each test.
 */
package com.dordenix.arc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.dordenix.arc.bean.Account;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.net.request.DeviceLoginRequest;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.GameCommonI;
import com.dordenix.arc.sdk.SDKCore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import testsupport.Fresh;
import testsupport.TestServer;
import testsupport.Wait;

/** The SDK's portal requests as GameCommonI and SDKCore send them, answered by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PortalRequestsTest {
    private Activity game;
    private final Listener listener = new Listener();

    @BeforeClass
    public static void server() {
        TestServer.url();
    }

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Fresh.accounts(game);
    }

    /**
     * Turns each callback into one string so a test compares a single event; a later callback
     * overwrites an earlier one.
     */
    static final class Listener implements ArcSDK.OnArcLoginListener, ArcSDK.OnArcLogoutListener {
        String event;

        public void onLoginSuccess(UserInfo userInfo) {
            event = "login " + userInfo.getGameUid();
        }

        public void onCancelLogin() {
            event = "login cancel";
        }

        public void onLoginFailed(String message) {
            event = "login failed " + message;
        }

        public void onLogoutSuccess() {
            event = "logout";
        }

        public void onCancelLogout() {
            event = "logout cancel";
        }

        public void onLogoutFailed() {
            event = "logout failed";
        }
    }

    /**
     * The saved expiry in epoch seconds. It is compared with the test's clock: inside the app's
     * classes Robolectric's clock stands still, so LoginChecker would call any expiry valid.
     */
    private static long expiry(Account account) {
        return Long.parseLong(account.getGameTokenExpireTime());
    }

    /**
     * Returns the account saved as current, after checking that the login event names its user id.
     */
    private Account guestLogin() throws Exception {
        listener.event = null;
        assertTrue(new GameCommonI().guestUserQuickLogin(game, listener));
        Wait.until(() -> listener.event != null);
        Account account = AccountManager.getInstance().getCurrentAccount(game);
        assertEquals("login " + account.getUserId(), listener.event);
        return account;
    }

    @Test
    public void guestLoginSavesGuestAccount() throws Exception {
        Account account = guestLogin();
        assertEquals(Account.USERTYPE_GUEST, account.getUserType());
        assertEquals("Guest", account.getUserDisplayName());
        assertFalse(TextUtils.isEmpty(account.getUserId()));
        assertFalse(TextUtils.isEmpty(account.getToken()));
        // The saved expiry must lie after the current time in epoch seconds.
        assertTrue(expiry(account) > System.currentTimeMillis() / 1000);
        assertTrue(new GameCommonI().getLoginStatus(game));
    }

    @Test
    public void savedAccountWithExpiredTokenIsRefreshed() throws Exception {
        // With this property at 0 the login saves an expiry no later than now. It is cleared in
        // finally so the other tests get normal tokens.
        System.setProperty("standin.token.ttl", "0");
        Account expired;
        try {
            expired = guestLogin();
        } finally {
            System.clearProperty("standin.token.ttl");
        }
        assertTrue(expiry(expired) <= System.currentTimeMillis() / 1000);

        // The portal answers the check with 20003, so the SDK renews the token and saves it.
        listener.event = null;
        new GameCommonI().doLogin(game, listener, true);
        Wait.until(() -> listener.event != null);
        assertEquals("login " + expired.getUserId(), listener.event);
        Account renewed = AccountManager.getInstance().getCurrentAccount(game);
        assertEquals(expired.getUserId(), renewed.getUserId());
        // Same user but a different token with a future expiry, so the renewal ran and its result
        // was saved.
        assertNotEquals(expired.getGameToken(), renewed.getGameToken());
        assertTrue(expiry(renewed) > System.currentTimeMillis() / 1000);
    }

    @Test
    public void offlineTheStatusCheckAndTheTokenRefreshStillAnswer() throws Exception {
        Account account = guestLogin();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Wi-Fi and mobile are both marked disconnected, so neither counts as a network.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        List<Boolean> status = new ArrayList<>();
        // The callback form answers false exactly once, and does so before returning, since the
        // list is checked right after the call.
        new GameCommonI().getLoginStatus(game, status::add);
        assertEquals(Collections.singletonList(false), status);
        // The refresh fails with the message no network and no wait, so no request is sent.
        SDKCore.getInstance().refreshToken(game, account, listener);
        assertEquals("login failed no network", listener.event);
    }

    @Test
    public void savedAccountWhoseSessionEndedIsToldWithoutTheLoginPage() throws Exception {
        Account first = guestLogin();
        // The same device signs in again: the saved game token ends on the portal (20004).
        guestLogin();
        // Saving the first account again makes it current while its token has ended on the portal.
        AccountManager.getInstance().saveAccount(game, first);
        // Cleared so the check below sees only activities that doLogin starts.
        shadowOf(game).clearNextStartedActivities();

        listener.event = null;
        new GameCommonI().doLogin(game, listener, true);
        Wait.until(() -> listener.event != null);
        // The failure message also appears as a toast, and no login page is opened.
        assertTrue(listener.event, listener.event.startsWith("login failed "));
        assertEquals(listener.event.substring("login failed ".length()), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
