/*
 * Exercises the payment flow that the game starts through ArcSDK.payment: the SDK checks the
 * account and the order, opens PayActivity, and that screen works with an in-app billing service
 * and the payment server from TestServer. PaidStore is bound as the store's billing service, so
 * tests control SKU details, buy intents, owned purchases and consumption, and can read the
 * payloads and tokens the SDK sent. Every outcome reaches one OnPayProcessListener that appends
 * "code message" to heard, so tests wait for heard to fill and then compare whole strings. Tests
 * that need a server-side account first log in as a guest, and payScreen keeps the PayActivity
 * controller so a test can destroy the screen mid-purchase.
 */
package com.melmemex.sdk_oversea.pay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.NetworkDispatcher;
import com.dordenix.arc.bean.Account;
import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.sdk.ArcConfig;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.ui.ActivityContainer;
import com.dordenix.arc.util.ResourceHelper;
import com.laohu.pay.GameOrder;
import com.melmemex.sdk_oversea.pay.network.ApiUrls;
import com.melmemex.sdk_oversea.pay.ui.PayActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Fresh;
import testsupport.TestServer;
import testsupport.Wait;

/** Payments as the game starts them (ArcSDK.payment), against the stand-in payment server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Application used both for account storage and for the package-manager and bindService
     * shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One entry per finishPayProcess call, in order of arrival, such as "0 settled".
     */
    private final List<String> heard = new ArrayList<>();
    private final ArcSDK.OnPayProcessListener listener = new ArcSDK.OnPayProcessListener() {
        @Override
        public void finishPayProcess(int code, String msg) {
            heard.add(code + " " + msg);
        }
    };
    private Activity game;
    /**
     * Controller of the last pay screen opened by pay(); kept so a test can drive its lifecycle,
     * as destroy() does.
     */
    private org.robolectric.android.controller.ActivityController<PayActivity> payScreen;

    /** A store that sells "gem_100" for 1.99 USD: billing set paid, here only. */
    private static final class PaidStore extends IInAppBillingService.Stub {
        /**
         * Developer payload of each getBuyIntent call; buyAndSettle reads the first one as the
         * trade number.
         */
        final List<String> payloads = new ArrayList<>();
        /**
         * Purchase tokens passed to consumePurchase, in call order.
         */
        final List<String> consumed = new ArrayList<>();
        /**
         * Purchase JSON strings that getPurchases returns; tests add to it to leave a purchase
         * owned but unsettled.
         */
        final ArrayList<String> owned = new ArrayList<>();

        public int isBillingSupported(int v, String pkg, String type) {
            // Returns 0, the billing API's success code, for every version, package and type.
            return 0;
        }

        public Bundle getSkuDetails(int v, String pkg, String type, Bundle skus) {
            Bundle b = new Bundle();
            // Always returns the single gem_100 entry, whatever SKUs were asked for;
            // price_amount_micros 1990000 divided by 1,000,000 gives the 1.99 USD price.
            b.putStringArrayList("DETAILS_LIST", new ArrayList<>(Arrays.asList("{\"productId\":\"gem_100\",\"type\":\"inapp\","
                    + "\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\",\"description\":\"Gems\"}")));
            return b;
        }

        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
            // Records the payload and returns a PendingIntent to an empty Intent; the tests
            // deliver the store's answer themselves through callOnActivityResult.
            payloads.add(payload);
            Bundle b = new Bundle();
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        public Bundle getPurchases(int v, String pkg, String type, String token) {
            Bundle b = new Bundle();
            // The continuation token is ignored and every owned purchase is returned at once.
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
            // The signature list is built to the same length as the purchase list, one
            // "store-signature" per purchase.
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(java.util.Collections.nCopies(owned.size(), "store-signature")));
            return b;
        }

        public int consumePurchase(int v, String pkg, String token) {
            // Records the token and reports success, so the consumed list shows exactly which
            // purchases were finished.
            consumed.add(token);
            return 0;
        }
    }

    @BeforeClass
    public static void server() {
        // Called once per class; the returned value is not used.
        TestServer.url();
    }

    @Before
    public void setUp() {
        Fresh.accounts(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts from reset accounts and a default ArcConfig on a new host activity.
        ArcSDK.getInstance().initConfig(game, new ArcConfig());
    }

    /** A guest login on the portal: the payment server takes its game token. */
    private void logIn() throws Exception {
        // The guest login runs with no listener and completes asynchronously, so the test waits
        // until a stored account appears.
        ArcSDK.getInstance().guestUserQuickLogin(game, null);
        Wait.until(() -> AccountManager.getInstance().getCurrentAccount(app) != null);
    }

    private PaidStore installPaidStore() {
        PaidStore store = new PaidStore();
        // Registers a package-manager entry for the billing BIND intent aimed at
        // com.android.vending, and has the shadow application return PaidStore for a bindService
        // to that component, so the SDK's bind reaches the stub.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "BillingService"), store);
        return store;
    }

    /**
     * Every order is for gem_100 on server 3; only the order number and the role id vary, which is
     * what the validation test relies on.
     */
    private static GameOrder order(String orderNo, int roleId) {
        GameOrder order = new GameOrder();
        order.setOrderNo(orderNo);
        order.setSku("gem_100");
        order.setRoleId(roleId);
        order.setServerId(3);
        return order;
    }

    /** Pays as the game does and returns the pay screen it opened. */
    private PayActivity pay(GameOrder order) throws Exception {
        ArcSDK.getInstance().payment(game, order, listener);
        // A one-element array lets the lambda keep the intent it removed, since
        // getNextStartedActivity takes each start only once.
        Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        Intent started = next[0];
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        // The PayActivity is built from the SDK's own intent, and its controller is kept in
        // payScreen.
        payScreen = Robolectric.buildActivity(PayActivity.class, started).setup();
        return payScreen.get();
    }

    @Test
    public void withoutAccountToastsAndListenerHearsNothing() {
        // With no account saved, payment shows the arc_no_user_login toast, starts no activity and
        // never calls the listener.
        ArcSDK.getInstance().payment(game, order("g-1", 7), listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourceHelper.getString(app, "arc_no_user_login"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aTokenThePaymentServerRefusesAsksForALogin() throws Exception {
        // The account is saved directly, without any server login, so the payment server does not
        // know its game token.
        Account account = new Account();
        account.setUserId("42");
        account.setUserType(Account.USERTYPE_ARC);
        account.setGameToken("unknown-game-token");
        AccountManager.getInstance().saveAccount(app, account);
        PaidStore store = installPaidStore();
        pay(order("g-7", 7));
        Wait.until(() -> !heard.isEmpty());
        // The first report carries code 20001.
        assertTrue(heard.get(0), heard.get(0).startsWith("20001 "));
        // pay() has already taken the PayActivity intent, so this is the next start: a login
        // ActivityContainer.
        Intent login = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), login.getComponent().getClassName());
        // No buy intent is requested once the token is refused.
        assertTrue(store.payloads.isEmpty());
    }

    @Test
    public void withoutStoreBillingIsUnavailable() throws Exception {
        // No store is installed here, so the bind finds no billing service.
        logIn();
        pay(order("g-2", 7));
        Wait.until(() -> !heard.isEmpty());
        // Exactly one report arrives, with code 3.
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("3 "));
    }

    @Test
    public void paidPurchaseIsOrderedVerifiedConsumedAndSettled() throws Exception {
        logIn();
        long before = networkDispatchers();
        buyAndSettle(order("g-3", 7));
        // Its three requests share one queue: at most the first queue's four dispatchers start.
        assertTrue(networkDispatchers() - before <= 4);
    }

    private static long networkDispatchers() {
        // Counts live Volley NetworkDispatcher threads across the whole JVM; threads left from
        // earlier tests are already in the count taken before, so only the difference is checked.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void theEdgeServerChoiceReachesTheRequestUrls() {
        String standIn = System.getProperty("pay.server.url");
        // Clearing pay.server.url makes ApiUrls build its addresses from its own hosts instead of
        // the TestServer address.
        System.clearProperty("pay.server.url");
        try {
            ApiUrls.useEdgeServer(true);
            // With the edge choice on, orderUrl points at the edge host; with it off, verifyUrl
            // points at the main host.
            assertEquals("http://payment-edge.example/ApiCharge/androidOrder", ApiUrls.orderUrl);
            ApiUrls.useEdgeServer(false);
            assertEquals("https://payment.example/ApiCharge/googlePurchaseVerify", ApiUrls.verifyUrl);
        } finally {
            // Restores the property and turns the edge choice off so later tests reach the
            // TestServer address again.
            System.setProperty("pay.server.url", standIn);
            ApiUrls.useEdgeServer(false);
        }
        // After the restore, payNotifyUrl is once more the property value followed by
        // /ApiCharge/payNotify.
        assertEquals(standIn + "/ApiCharge/payNotify", ApiUrls.payNotifyUrl);
    }

    @Test
    public void anExpiredGameTokenIsRefreshedAndThePaymentUsesTheNewOne() throws Exception {
        // standin.token.ttl is set to -1 only for this login, which gives the expired game token
        // the test name refers to, and is cleared in finally so later logins do not see it.
        System.setProperty("standin.token.ttl", "-1");
        try {
            logIn();
        } finally {
            System.clearProperty("standin.token.ttl");
        }
        String expired = AccountManager.getInstance().getCurrentAccount(app).getGameToken();
        // The SDK reads Robolectric's clock, which starts near 0: set it to now so it sees the expiry.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        buyAndSettle(order("g-8", 7));
        // The payment must have replaced the stored game token with a new one.
        assertNotEquals(expired, AccountManager.getInstance().getCurrentAccount(app).getGameToken());
    }

    /** Pays with a paid store, completes the store's purchase and expects it settled. */
    private void buyAndSettle(GameOrder order) throws Exception {
        PaidStore store = installPaidStore();
        PayActivity screen = pay(order);
        ShadowActivity shadow = shadowOf(screen);
        // Waits until PayActivity has sent the store's buy intent for a result, which happens only
        // after the order request.
        Wait.until(() -> shadow.getLastIntentSenderRequest() != null);
        // The payload given to the store is the server's trade number, which starts with "T".
        String tradeNo = store.payloads.get(0);
        assertTrue(tradeNo, tradeNo.startsWith("T"));

        // Builds the store's result: response code 0 with the purchase JSON and its signature.
        Intent result = new Intent();
        result.putExtra("RESPONSE_CODE", 0);
        result.putExtra("INAPP_PURCHASE_DATA", purchase(tradeNo, "tok-1"));
        result.putExtra("INAPP_DATA_SIGNATURE", "store-signature");
        // The result is delivered to the request code PayActivity used, just as the store would
        // return it.
        shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, result);
        Wait.until(() -> !heard.isEmpty());

        // A single "0 settled" report, consumption of tok-1 and a finishing screen together show
        // that the order was verified, consumed and settled.
        assertEquals(Arrays.asList("0 settled"), heard);
        assertEquals(Arrays.asList("tok-1"), store.consumed);
        assertTrue(screen.isFinishing());
    }

    private static String purchase(String tradeNo, String token) {
        // developerPayload carries the trade number, which ties the store purchase to the server
        // order.
        return "{\"orderId\":\"GPA.1\",\"productId\":\"gem_100\",\"purchaseTime\":1700000000000,"
                + "\"developerPayload\":\"" + tradeNo + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    @Test
    public void purchaseLeftUnsettledIsSettledByReplacementOrder() throws Exception {
        logIn();
        PaidStore store = installPaidStore();
        // Registers listener as the payment listener so the later replacementOrder reports reach
        // heard.
        ArcSDK.getInstance().setPaymentListener(listener);
        PayActivity screen = pay(order("g-6", 7));
        Wait.until(() -> shadowOf(screen).getLastIntentSenderRequest() != null);
        // Paid at the store, but the app went away before it heard so.
        store.owned.add(purchase(store.payloads.get(0), "tok-6"));
        // Destroying the pay screen before any result arrives reports -1005 "User cancelled.".
        payScreen.destroy();
        assertEquals(Arrays.asList("-1005 User cancelled."), heard);

        heard.clear();
        // replacementOrder finds the owned purchase through getPurchases, settles it and consumes
        // tok-6.
        ArcSDK.getInstance().replacementOrder(game);
        Wait.until(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("0 settled"), heard);
        assertEquals(Arrays.asList("tok-6"), store.consumed);
    }

    @Test
    public void badOrdersAreRefusedBeforeAnyOrderIsMade() throws Exception {
        logIn();
        PaidStore store = installPaidStore();
        // Order number "0", role id 0 and role id 1 are each refused with code -2.
        for (GameOrder bad : Arrays.asList(order("0", 7), order("g-4", 0), order("g-5", 1))) {
            heard.clear();
            pay(bad);
            Wait.until(() -> !heard.isEmpty());
            assertTrue(heard.get(0), heard.get(0).startsWith("-2 "));
        }
        // No buy intent was requested for any of the three orders.
        assertTrue(store.payloads.isEmpty());
    }
}
