/*
 * Drives the SDK's login, sign-in, guest, Facebook-registration and Facebook-connect screens under
 * Robolectric against the server that TestServer provides, checking what the screens show and what
 * one shared listener records. Each test starts from a new host Activity, reset accounts and no
 * Facebook access token. The SDK call under test starts an ActivityContainer whose intent names a
 * fragment class, and opened() builds that container so its views can be clicked. Clicks and back
 * presses idle the main looper so posted work runs before the assertions, while server replies
 * arrive later and are awaited with Wait.until.
 */
package com.dordenix.arc.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenix.arc.bean.Account;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.business.FaceBookHelper;
import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.ui.ActivityContainer;
import com.dordenix.arc.util.ApiUrls;
import com.facebook.AccessToken;
import com.selvelin.fswd.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;

import testsupport.Fresh;
import testsupport.TestServer;
import testsupport.Wait;

/** The login screens as the game opens them through ArcSDK, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * Host activity passed to every SDK call; its shadow records the intents the SDK starts, which
     * opened() reads.
     */
    private Activity game;
    /**
     * JUnit creates a new test instance for each test, so event starts out null in every test and
     * a non-null value means some callback has arrived.
     */
    private final Listener listener = new Listener();

    @BeforeClass
    public static void server() {
        // Called once per class; the returned value is not used.
        TestServer.url();
    }

    @Before
    public void setUp() {
        // A bare Activity taken through create, start and resume acts as the game that calls the
        // SDK.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Account state is reset and the current Facebook token cleared before each test, so a
        // login from one test does not carry into the next.
        Fresh.accounts(game);
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Keeps only the latest callback: each method overwrites event, appending the message or
     * params, so a connect success with params "fb-uid-9" becomes "connected fb-uid-9".
     */
    static final class Listener implements ArcSDK.OnArcLoginListener, ArcSDK.OnFacebookConnectListener {
        String event;
        /**
         * Set only by onLoginSuccess; the other callbacks leave it as it was.
         */
        UserInfo user;

        public void onLoginSuccess(UserInfo userInfo) {
            user = userInfo;
            event = "success";
        }

        public void onCancelLogin() {
            event = "cancel";
        }

        public void onLoginFailed(String message) {
            event = "failed " + message;
        }

        public void onConnectSuccess(String params) {
            event = "connected " + params;
        }

        public void onConnectFailed(String errorMsg) {
            event = "connect failed " + errorMsg;
        }
    }

    /** The container the last startActivity of the given activity asked for, running. */
    private static Activity opened(Activity from, Class<?> fragment) {
        // getNextStartedActivity removes the intent it returns, so each SDK start can be taken
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(ActivityContainer.class.getName(), intent.getComponent().getClassName());
        // The fragmentClazz extra tells the container which screen to show, so matching it proves
        // which screen the SDK chose.
        assertEquals(fragment, intent.getSerializableExtra("fragmentClazz"));
        // The container is built from the SDK's own intent, and the looper is then idled so
        // fragment work posted during setup is done before views are looked up.
        Activity container = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    /**
     * Each call starts a new login from the game and returns the container that shows
     * LoginFragment.
     */
    private Activity loginPage() {
        ArcSDK.getInstance().doLogin(game, listener, false);
        return opened(game, LoginFragment.class);
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing id fails here with a clear assertion instead of a NullPointerException at
        // performClick.
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView text(Activity activity, int id) {
        // Returns null when the id is absent from the current screen.
        return (TextView) activity.findViewById(id);
    }

    private Activity signInPage() {
        Activity page = loginPage();
        // The email_login button switches the same container to the sign-in form, so the same
        // Activity is returned and R.id.email is found on it.
        click(page, R.id.email_login);
        return page;
    }

    /**
     * Both fields are overwritten on each call, so repeated calls within a test start from exactly
     * the values given.
     */
    private static void signIn(Activity page, String email, String password) {
        text(page, R.id.email).setText(email);
        text(page, R.id.password).setText(password);
        click(page, R.id.sign_in);
    }

    @Test
    public void backOnLoginPageCancels() {
        Activity page = loginPage();
        // The guest_login button confirms that the login page is showing before back is pressed.
        assertNotNull(page.findViewById(R.id.guest_login));
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the login page must report a cancel and finish the container.
        assertEquals("cancel", listener.event);
        assertTrue(page.isFinishing());
    }

    @Test
    public void signInFieldPrompts() {
        Activity page = signInPage();
        // An empty e-mail makes the e-mail prompt visible.
        signIn(page, "", "");
        assertEquals(View.VISIBLE, page.findViewById(R.id.arc_email_prompt).getVisibility());
        // An address without an @ keeps the e-mail prompt, now showing the
        // arc_recover_password_prompt text.
        signIn(page, "player-at-example", "secret1");
        assertEquals(page.getString(R.string.arc_recover_password_prompt), text(page, R.id.arc_email_prompt).getText().toString());

        // A valid address with the password "12345" hides the e-mail prompt and shows the
        // password-characters prompt; "secret1" is accepted in rightPasswordLogsInAndCloses.
        signIn(page, "player@example.com", "12345");
        assertEquals(View.GONE, page.findViewById(R.id.arc_email_prompt).getVisibility());
        TextView prompt = text(page, R.id.arc_password_prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(page.getString(R.string.arc_password_characters_prompt), prompt.getText().toString());
    }

    private static String loadedUrl(Activity page) {
        // Finds the web view at runtime by its resource name "webview" and returns the last URL
        // Robolectric recorded as loaded.
        View webView = page.findViewById(page.getResources().getIdentifier("webview", "id", page.getPackageName()));
        return shadowOf((WebView) webView).getLastLoadedUrl();
    }

    @Test
    public void termsAndForgetPasswordOpenTheirPages() {
        Activity page = loginPage();
        click(page, R.id.terms);
        // The terms link on the login page loads a URL that ends in /about/terms.
        assertTrue(loadedUrl(page).endsWith("/about/terms"));

        // A second login flow is started from the game to reach the sign-in form.
        page = signInPage();
        click(page, R.id.forget_password);
        // startsWith allows for anything that follows the formatted forget-password address.
        assertTrue(loadedUrl(page).startsWith(ApiUrls.formatUrl(ApiUrls.forgetPasswordUrl, game)));
    }

    @Test
    public void rightPasswordLogsInAndCloses() throws Exception {
        final Activity page = signInPage();
        signIn(page, "player@example.com", "secret1");
        // Blocks until the server's reply reaches the listener, because sign-in completes
        // asynchronously.
        Wait.until(() -> listener.event != null);
        assertEquals("success", listener.event);
        // The SDK now reports the signed-in e-mail as the current account, and the container is
        // finishing.
        assertEquals("player@example.com", ArcSDK.getInstance().getCurrentAccount(game).getEmail());
        assertTrue(page.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessageThenCaptcha() throws Exception {
        final Activity page = signInPage();
        final TextView prompt = text(page, R.id.arc_password_prompt);
        // The stand-in asks for the captcha after three wrong passwords in a session.
        for (int i = 0; i < 3; i++) {
            signIn(page, "player@example.com", "wrong-" + i);
            Wait.until(() -> prompt.getVisibility() == View.VISIBLE);
            assertEquals("Wrong password", prompt.getText().toString());
        }
        assertEquals(View.GONE, page.findViewById(R.id.captcha_code).getVisibility());
        // The fourth wrong password brings up the captcha; the wait lasts until its image has a
        // drawable, after which both the code field and the image are visible.
        signIn(page, "player@example.com", "wrong-3");
        final ImageView captcha = (ImageView) page.findViewById(R.id.arc_captcha);
        Wait.until(() -> captcha.getDrawable() != null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.captcha_code).getVisibility());
        assertEquals(View.VISIBLE, captcha.getVisibility());

        // A wrong code (20008) shows the server's message under the captcha.
        text(page, R.id.captcha_code).setText("x");
        // The right password with a wrong code still fails: the captcha prompt shows the server's
        // text and the page stays open.
        signIn(page, "player@example.com", "secret1");
        final TextView captchaPrompt = text(page, R.id.arc_captcha_prompt);
        Wait.until(() -> captchaPrompt.getVisibility() == View.VISIBLE);
        assertEquals("The code does not match the picture", captchaPrompt.getText().toString());
        assertFalse(page.isFinishing());
    }

    @Test
    public void guestContinueSavesGuest() throws Exception {
        Activity page = loginPage();
        // guest_login then continue_btn completes a guest login without any credentials.
        click(page, R.id.guest_login);
        click(page, R.id.continue_btn);
        Wait.until(() -> listener.event != null);
        assertEquals("success", listener.event);
        // The stored current account is of the guest type.
        assertEquals(Account.USERTYPE_GUEST, AccountManager.getInstance().getCurrentAccount(game).getUserType());
        assertTrue(page.isFinishing());
    }

    @Test
    public void facebookRegistration20006OpensPasswordPageWhoseSubmitLogsIn() throws Exception {
        // Registers listener for the Facebook flow, which is started here through FaceBookHelper
        // and not through doLogin.
        ArcSDK.getInstance().setSwitchAccountListener(game, listener);
        // A token valid for one hour (3600000 ms); its user id fb-uid-1 is later expected as the
        // account's Facebook uid.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-new", "fb-uid-1",
                Collections.<String>emptySet(), new Date(System.currentTimeMillis() + 3600000)));
        // An e-mail without a password: 20006 asks for the password alone.
        new FaceBookHelper(game).loginArcWithFacebook(game, null, "new-fb@example.com");
        // peekNextStartedActivity waits for the start without removing the intent, leaving it for
        // opened() to take.
        Wait.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Activity page = opened(game, EmailInputFragment.class);
        // The e-mail is already known, so its field is hidden and only the password is asked for.
        assertEquals(View.GONE, page.findViewById(R.id.email).getVisibility());
        text(page, R.id.password).setText("secret2");
        click(page, R.id.submit);
        // Submitting the password completes the login, and the resulting account carries fb-uid-1.
        Wait.until(() -> listener.event != null);
        assertEquals("success", listener.event);
        assertEquals("fb-uid-1", AccountManager.getInstance().getCurrentAccount(game).getFbUid());
    }

    @Test
    public void emailPageAsksForEmailAndItsSubmitLogsIn() throws Exception {
        ArcSDK.getInstance().setSwitchAccountListener(game, listener);
        AccessToken.setCurrentAccessToken(new AccessToken("fb-known-mail", "fb-uid-2",
                Collections.<String>emptySet(), new Date(System.currentTimeMillis() + 3600000)));
        // Nothing known of the Facebook user yet: 20010 asks for the e-mail too.
        new FaceBookHelper(game).loginArcWithFacebook(game, null, null);
        Wait.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Activity page = opened(game, EmailInputFragment.class);
        // With no e-mail known, the e-mail field is shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.email).getVisibility());
        text(page, R.id.password).setText("secret1");
        // Submitting a password without an e-mail shows the e-mail prompt and keeps the page open.
        click(page, R.id.submit);
        assertEquals(View.VISIBLE, page.findViewById(R.id.arc_email_prompt).getVisibility());
        assertFalse(page.isFinishing());

        text(page, R.id.email).setText("player@example.com");
        click(page, R.id.submit);
        // Once an e-mail is given, submit finishes the page at once, before the server's reply
        // reaches the listener.
        assertTrue(page.isFinishing());
        Wait.until(() -> listener.event != null);
        assertEquals("success", listener.event);
        Account account = AccountManager.getInstance().getCurrentAccount(game);
        // The login yields a Facebook-type account carrying the token's uid fb-uid-2.
        assertEquals(Account.USERTYPE_FACEBOOK, account.getUserType());
        assertEquals("fb-uid-2", account.getFbUid());
    }

    @Test
    public void connectPageUpdatesAccountAndTellsListener() throws Exception {
        // A guest login first gives the connect flow a current account to update.
        ArcSDK.getInstance().guestUserQuickLogin(game, listener);
        Wait.until(() -> listener.event != null);
        // connectFacebookAccount opens FacebookConnectPage, whose web view loads the formatted
        // facebookConnectUrl.
        ArcSDK.getInstance().connectFacebookAccount(game, listener);
        Activity page = opened(game, FacebookConnectPage.class);
        WebView webView = (WebView) page.findViewById(page.getResources().getIdentifier("webview", "id", page.getPackageName()));
        assertTrue(loadedUrl(page).startsWith(ApiUrls.formatUrl(ApiUrls.facebookConnectUrl, game)));

        // This token's uid, fb-uid-9, ends up both on the account and in the listener's message.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-t", "fb-uid-9",
                Collections.<String>emptySet(), new Date(System.currentTimeMillis() + 3600000)));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "pwearc://fbconnect-returndata:{\"code\":0,\"email\":\"fan@example.com\",\"name\":\"Fan\"}");
        Account account = AccountManager.getInstance().getCurrentAccount(game);
        assertEquals("fan@example.com", account.getUserEmail());
        assertEquals("fb-uid-9", account.getFbUid());
        // The connect listener receives the Facebook uid as its params.
        assertEquals("connected fb-uid-9", listener.event);

        // Opened without CAN_SKIP, back does not leave the page; a finished connect closes it.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        // The fbconnectstatus-success address is what finishes the page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "pwearc://fbconnectstatus-success");
        assertTrue(page.isFinishing());
    }
}
