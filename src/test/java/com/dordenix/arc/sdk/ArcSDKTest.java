/*
 * Tests the public ArcSDK entry points and SDKCore under Robolectric: saved configuration and its
 * defaults, login status, guest logout, SMS and email invites, network type and device ids, the
 * float-button hooks of a game activity, and a resume check that drops a session ended elsewhere.
 * Before each test, setUp resets accounts through Fresh, then nulls SDKCore's in-memory config so
 * every getter must reload it, then builds a plain resumed Activity. Listener callbacks append
 * strings to the heard list, and the tests assert on the order of that list. The network-backed
 * login test polls that list with Wait.until instead of assuming the callbacks are synchronous.
 */
package com.dordenix.arc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;

import com.dordenix.arc.bean.Account;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.bean.VersionTag;
import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.manager.PreferenceStore;
import com.dordenix.arc.manager.SdkDirectory;
import com.dordenix.arc.ui.floatview.FloatService;
import com.facebook.AccessToken;
import com.selvelin.fswd.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import testsupport.Fresh;
import testsupport.TestServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ArcSDKTest {
    /**
     * JUnit builds a new instance for each test method, so these fields, including heard, start
     * empty for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * ArcSDK is a process-wide singleton, so its state outlives a test; setUp resets only the
     * account and config parts that these tests read.
     */
    private final ArcSDK sdk = ArcSDK.getInstance();
    /**
     * Records callbacks in arrival order; assertions compare whole lists, so an extra or
     * out-of-order callback fails the test.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    @BeforeClass
    public static void server() {
        // Runs once for the whole class, before any test talks to the server through the SDK.
        TestServer.url();
    }

    @Before
    public void setUp() throws Exception {
        Fresh.accounts(app);
        // Must come after Fresh.accounts so the first config read in each test goes to storage
        // rather than a config left in memory by an earlier test.
        newProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** What a new process holds: no config in memory (the preferences stay). */
    private static void newProcess() throws Exception {
        // Reaches the private mArcConfig field of the SDKCore singleton by reflection; if that
        // field is renamed, every test here fails in setUp with NoSuchFieldException.
        Field field = SDKCore.class.getDeclaredField("mArcConfig");
        field.setAccessible(true);
        field.set(SDKCore.getInstance(), null);
    }

    @Test
    public void configIsKeptAndRestoredWithDefaultsWhenAbsent() throws Exception {
        SDKCore core = SDKCore.getInstance();
        // With nothing saved, the defaults are sensor landscape, region "EN", full screen, back
        // press off, edge snapping on and app id 0.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, core.getScreenOrientation(app));
        assertEquals("EN", core.getRegion(app));
        assertTrue(core.isFullScreen(app));
        assertFalse(core.getBackPressed(app));
        assertTrue(core.getFloatViewCanAdsorbMove(app));
        assertEquals(0, sdk.getAppId(app));

        ArcConfig config = new ArcConfig();
        config.setScreenOrientation(ArcConfig.ScreenOrientation.PORTRAIT);
        config.setRegion("KR");
        config.setFullScreen(false);
        config.setBackPressed(true);
        config.setCanAdsorbMove(false);
        // The major version comes back as the app id and the minor version as the channel id: 1203
        // and 7 here, checked at the end.
        VersionTag appInfo = new VersionTag();
        appInfo.setMajorVersion(1203);
        appInfo.setMinorVersion(7);
        config.setAppInfo(appInfo);
        sdk.initConfig(activity, config);
        // Dropping the in-memory copy right after saving proves that the values below are read
        // back from the saved file, not from memory.
        newProcess();
        // Kept in the SDK's folder, whichever context saved it.
        assertTrue(new File(SdkDirectory.createSdkDir(app), "configFile.xml").exists());

        // The PORTRAIT enum value of ArcConfig maps to the platform's ActivityInfo orientation
        // constant.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, core.getScreenOrientation(app));
        assertEquals("KR", core.getRegion(app));
        assertFalse(core.isFullScreen(app));
        assertTrue(core.getBackPressed(app));
        assertFalse(core.getFloatViewCanAdsorbMove(app));
        assertEquals(1203, sdk.getAppId(app));
        assertEquals(7, sdk.getChannelId(app));
    }

    @Test
    public void loginStatusFollowsTheCurrentAccount() {
        assertFalse(sdk.getLoginStatus(app));
        // The assertion follows the call with no wait, so the callback form must report before it
        // returns.
        sdk.getLoginStatus(activity, new ArcSDK.OnLoginStatus() {
            @Override
            public void onLoginStatus(boolean isLogin) {
                heard.add("status " + isLogin);
            }
        });
        assertEquals(Collections.singletonList("status false"), heard);

        // Saving a guest account is enough to count as logged in; no server call is involved.
        AccountManager.getInstance().saveAccount(app, guest());
        assertTrue(sdk.getLoginStatus(app));
    }

    @Test
    public void guestLogoutClearsTheAccountAndTellsTheListener() {
        AccountManager.getInstance().saveAccount(app, guest());
        // The Facebook token expires a minute from now, so it is still current when logout runs;
        // logout must then clear it.
        AccessToken.setCurrentAccessToken(new AccessToken("fb", "9", Collections.<String>emptySet(),
                new Date(System.currentTimeMillis() + 60000)));

        // For a guest the logout completes synchronously with no confirmation step, so exactly one
        // "success" is heard and no cancel.
        sdk.doLogout(activity, new ArcSDK.OnArcLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                heard.add("success");
            }

            @Override
            public void onCancelLogout() {
                heard.add("cancel");
            }

            @Override
            public void onLogoutFailed() {
                heard.add("failed");
            }
        });

        assertEquals(Collections.singletonList("success"), heard);
        // After logout the current account is an empty one whose game uid is "", not null.
        assertEquals("", sdk.getCurrentAccount(app).getGameUid());
        assertFalse(sdk.getLoginStatus(app));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void invitesNeedAMessage() {
        ArcSDK.OnInviteFriendListener listener = new ArcSDK.OnInviteFriendListener() {
            @Override
            public void onInviteSuccess(String params) {
                heard.add(params);
            }

            @Override
            public void onInviteFailed(String errorMsg) {
                heard.add(errorMsg);
            }
        };
        // An empty message shows a toast and neither starts an activity nor calls the listener;
        // the count of 2 below shows that email behaves the same.
        sdk.inviteFromSMS(activity, "", listener);
        assertEquals("Message is empty", ShadowToast.getTextOfLatestToast());
        sdk.inviteFromEmail(activity, "", listener);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(heard.isEmpty());

        sdk.inviteFromSMS(activity, "Come play", listener);
        // SMS uses ACTION_SENDTO on "smsto:" with the text in the "sms_body" extra.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Come play", sms.getStringExtra("sms_body"));
        sdk.inviteFromEmail(activity, "Come play", listener);
        // Email is started through a chooser, so the mail intent itself sits in the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Come play", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Success is reported as soon as the intent is started, before the user sends anything.
        assertEquals(Arrays.asList("Invite Success", "Invite Success"), heard);

        // The key hash to register with Facebook is logged for each signature.
        ShadowLog.clear();
        // Gives the package exactly one signature so that getFBKeyHash has something to hash and
        // log under the "KeyHash" tag.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
        sdk.getFBKeyHash(app);
        assertFalse(ShadowLog.getLogsForTag("KeyHash").isEmpty());
    }

    @Test
    public void networkTypeAndCachedIds() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected Wi-Fi gives TYPE_WIFI; once Wi-Fi is marked disconnected and mobile is
        // connected, the result switches to TYPE_MOBILE.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ConnectivityManager.TYPE_WIFI, sdk.getNetworkType(app));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ConnectivityManager.TYPE_MOBILE, sdk.getNetworkType(app));

        String deviceId = SDKCore.getInstance().getDeviceID(app);
        assertFalse(deviceId.isEmpty());
        // The device id is stable across contexts: the application and an activity get the same
        // value.
        assertEquals(deviceId, SDKCore.getInstance().getDeviceID(activity));
        // Play services are missing here: no ad id, and none is cached, so the next call asks again.
        assertTrue(TextUtils.isEmpty(SDKCore.getInstance().getADID(app)));
        // Lets any work posted to the main looper by the ad id lookup finish before checking that
        // nothing was cached.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TextUtils.isEmpty(PreferenceStore.getInstance().getDeviceAdId(app)));
    }

    @Test
    public void gameResumeAndPauseRunTheHooksAgainstTheStandIns() {
        // setup() runs the activity to resumed and pause() follows, so one FloatService start and
        // then one stop are recorded.
        Robolectric.buildActivity(MainActivity.class).setup().pause();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(FloatService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void resumeDropsALoginEndedElsewhere() throws Exception {
        ArcSDK.OnArcLoginListener login = new ArcSDK.OnArcLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                heard.add("login");
            }

            @Override
            public void onCancelLogin() {
                heard.add("cancel");
            }

            @Override
            public void onLoginFailed(String message) {
                heard.add(message);
            }
        };
        // A true return only means the login was started; the result arrives later on the
        // listener, hence the wait.
        assertTrue(sdk.guestUserQuickLogin(activity, login));
        Wait.until(() -> heard.size() >= 1);
        // Keeps the first session so it can be made current again after the second login has ended
        // its token.
        Account first = AccountManager.getInstance().getCurrentAccount(app);
        // The same device signs in again: the first game token ends on the server.
        sdk.guestUserQuickLogin(activity, login);
        Wait.until(() -> heard.size() >= 2);
        // Puts back the account whose game token is no longer valid, which is the state onResume
        // must detect.
        AccountManager.getInstance().saveAccount(app, first);
        // The resume check reports a dropped session through this registered listener, not through
        // a return value.
        sdk.setLogoutLisener(activity, new ArcSDK.OnArcLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                heard.add("logout");
            }

            @Override
            public void onCancelLogout() {
            }

            @Override
            public void onLogoutFailed() {
            }
        });

        // Resuming checks the current account's token; the stale one is logged out, so a third
        // entry, "logout", arrives and login status turns false.
        sdk.onResume(activity);
        Wait.until(() -> heard.size() >= 3);
        assertEquals(Arrays.asList("login", "login", "logout"), heard);
        assertFalse(sdk.getLoginStatus(app));
    }

    /**
     * Builds a guest with user id "9" and a fixed game token but no expiry time, which is enough
     * for getLoginStatus to report true.
     */
    private static Account guest() {
        Account account = new Account();
        account.setUserId("9");
        account.setUserType(Account.USERTYPE_GUEST);
        account.setGameToken("guest-token");
        return account;
    }
}
