package com.dordenix.arc.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.dordenix.arc.bean.Account;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.SDKCore;
import com.dordenix.arc.ui.ActivityContainer;
import com.dordenix.arc.util.ResourceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import testsupport.Fresh;
import testsupport.TestServer;

/** E-mail sign-in through LoginFragment2's session and login requests and their callbacks. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginRequestTest {
    private static final String EMAIL = "player@example.com";

    @BeforeClass
    public static void server() {
        TestServer.url();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    private static LoginFragment2 signInScreen() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Fresh.accounts(game);
        ActivityContainer page = Robolectric.buildActivity(ActivityContainer.class,
                ActivityContainer.createIntent(game, LoginFragment2.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (LoginFragment2) page.getSupportFragmentManager()
                .findFragmentById(ResourceHelper.getResourceId(page, "fragment_container", "id"));
    }

    /** Sends one login in the fragment's session and waits for the server's answer on the prompt. */
    private static void wrongPassword(final LoginFragment2 fragment) throws Exception {
        fragment.passwordPrompt.setText("");
        if (fragment.sessionId == null) {
            fragment.requestSession(EMAIL, "wrong-1", "");
        } else {
            fragment.loginWithCredentials(EMAIL, "wrong-1", fragment.sessionId, "");
        }
        waitFor(() -> fragment.passwordPrompt.getText().length() > 0);
        assertEquals("Wrong password", fragment.passwordPrompt.getText().toString());
    }

    @Test
    public void rightPasswordSavesAccount() throws Exception {
        final String[] heard = new String[1];
        SDKCore.getInstance().setOnLoginListener(new ArcSDK.OnArcLoginListener() {
            public void onLoginSuccess(UserInfo info) {
                heard[0] = "success " + info.getGameToken();
            }

            public void onCancelLogin() {
            }

            public void onLoginFailed(String message) {
                heard[0] = "failed " + message;
            }
        });
        LoginFragment2 fragment = signInScreen();
        fragment.requestSession(EMAIL, "secret1", "");
        waitFor(() -> heard[0] != null);
        Account account = AccountManager.getInstance().getCurrentAccount(fragment.activity);
        assertEquals("success " + account.getGameToken(), heard[0]);
        assertEquals(EMAIL, account.getUserEmail());
        assertEquals(Account.USERTYPE_ARC, account.getUserType());
        assertTrue(fragment.getActivity().isFinishing());
    }

    @Test
    public void wrongPasswordGives20002ThenCaptcha() throws Exception {
        final LoginFragment2 fragment = signInScreen();
        wrongPassword(fragment);
        wrongPassword(fragment);
        wrongPassword(fragment);

        // After three failures in the session the portal asks for its captcha (20007).
        fragment.loginWithCredentials(EMAIL, "secret1", fragment.sessionId, "");
        waitFor(() -> fragment.captchaInput.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, fragment.captchaImage.getVisibility());

        // A wrong captcha (20008) shows the server's message under the captcha.
        fragment.loginWithCredentials(EMAIL, "secret1", fragment.sessionId, "x");
        waitFor(() -> fragment.captchaPrompt.getVisibility() == View.VISIBLE);
        assertEquals("The code does not match the picture", fragment.captchaPrompt.getText().toString());
        assertEquals(null, AccountManager.getInstance().getCurrentAccount(fragment.activity));
    }
}
