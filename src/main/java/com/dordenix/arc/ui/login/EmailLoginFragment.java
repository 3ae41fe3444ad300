/*
 * Email sign-in screen shown in dialog mode. createContentView inflates the layout, fills the
 * annotated view fields and wires the sign-in, forgotten-password and captcha listeners. A sign-in
 * click validates the input, then either logs in with the stored sessionId or first fetches one
 * through a config request whose callback then logs in. The login result callback may reveal the
 * captcha, which is loaded with that same sessionId. sessionId is state shared with this package's
 * callbacks, and null means no session yet.
 */
package com.dordenix.arc.ui.login;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordenix.arc.annotation.ViewResource;
import com.dordenix.arc.util.ApiUrls;
import com.dordenix.arc.net.LegacyRequests;
import com.dordenix.arc.net.NetworkManager;
import com.dordenix.arc.net.request.ConfigRequest;
import com.dordenix.arc.net.request.LoginRequest;
import com.dordenix.arc.ui.BaseFragment;
import com.dordenix.arc.ui.view.TitleLayout;
import com.dordenix.arc.ui.view.ViewInputEditText;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.StringHelper;
import com.dordenix.arc.util.ViewInjector;

public class EmailLoginFragment extends BaseFragment {
    /**
     * Fields without private are package-visible because the listeners and callbacks in this
     * package read or change them directly.
     */
    @ViewResource(name = "email", type = "id")
    ViewInputEditText emailInput;
    @ViewResource(name = "password", type = "id")
    ViewInputEditText passwordInput;
    @ViewResource(name = "sign_in", type = "id")
    private View signInButton;
    @ViewResource(name = "forget_password", type = "id")
    private TextView forgetPasswordView;
    @ViewResource(name = "arc_email_prompt", type = "id")
    TextView emailPrompt;

    @ViewResource(name = "arc_password_prompt", type = "id")
    TextView passwordPrompt;

    @ViewResource(name = "captcha_code", type = "id")
    ViewInputEditText captchaInput;

    @ViewResource(name = "arc_captcha", type = "id")
    ImageView captchaImage;

    @ViewResource(name = "arc_captcha_prompt", type = "id")
    TextView captchaPrompt;

    /**
     * Session id from the config request: null until one arrives, reset to null when that request
     * fails, and appended to the captcha URL by loadCaptcha.
     */
    String sessionId;

    @Override
    protected final View createContentView(LayoutInflater inflater, View container) {
        View root = activity.getLayoutInflater().inflate(ResourceHelper.getResourceId(getActivity(), "arc_signin_fragment", "layout"), null);
        ViewInjector.inject(this, root);
        setTransparentBackground();
        signInButton.setOnClickListener(new SignInClickListener(this));
        forgetPasswordView.setOnClickListener(new ForgetPasswordClickListener(this));
        captchaImage.setOnClickListener(new CaptchaClickListener(this));
        return root;
    }

    @Override
    protected final boolean shouldShowTitle(TitleLayout titleLayout) {
        titleLayout.setTitle(ResourceHelper.getString(getActivity(), "arc_sign_in"));
        // No return listener is set; back navigation goes through handleBack, and the right title
        // button likewise pushes LoginFragment.
        titleLayout.setReturnListener(null);
        titleLayout.setRightListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                pushFragment(LoginFragment.class, null);
            }
        });
        return true;
    }

    @Override
    protected final boolean isDialogMode() {
        return true;
    }

    // Lets the listeners of this package open another fragment.
    void showFragment(Class fragmentClass) {
        pushFragment(fragmentClass, null);
    }

    /**
     * Checks the fields in the order email, password, captcha, stops at the first failure and
     * hides the prompts of fields that passed. For example, a valid email with the password abc
     * sets the length prompt and returns false without looking at the captcha. An empty field
     * shows its prompt with whatever text it already holds.
     */
    boolean validateInput(String email, String password, String captcha) {
        boolean validate = false;
        if (TextUtils.isEmpty(email))
            emailPrompt.setVisibility(View.VISIBLE);
        else if (!StringHelper.isValidEmail(email)) {
            emailPrompt.setText(ResourceHelper.getString(getActivity(), "arc_recover_password_prompt"));
            emailPrompt.setVisibility(View.VISIBLE);
        }
        else {
            emailPrompt.setVisibility(View.GONE);
            if (TextUtils.isEmpty(password)) {
                passwordPrompt.setVisibility(View.VISIBLE);
            }
            else if (password.length() < 6) {
                passwordPrompt.setText(ResourceHelper.getString(getActivity(), "arc_password_characters_prompt"));
                passwordPrompt.setVisibility(View.VISIBLE);
            }
            else {
                passwordPrompt.setVisibility(View.GONE);
                // A captcha is only required once its input has been made visible by the login
                // result callback.
                if (captchaInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captcha)) {
                    captchaPrompt.setText(ResourceHelper.getString(activity, "arc_captcha_prompt"));
                    captchaPrompt.setVisibility(View.VISIBLE);
                }
                else {
                    captchaPrompt.setVisibility(View.GONE);
                    validate = true;
                }
            }
        }
        return validate;
    }

    void loginWithCredentials(String email, String password, String sessionId, String captcha) {
        // Error toasts are disabled because UserInfoCallback shows its own inline prompt or toast
        // for each failure code.
        new LoginRequest(activity, email, password, sessionId, captcha)
                .setCallback(new UserInfoCallback(this, email))
                .setShowDialog(true)
                .disableErrorToast()
                .execute();
    }

    void requestSession(String email, String password, String captcha) {
        new ConfigRequest(activity)
                .setCallback(new SessionCallback(this, email, password, captcha))
                .setShowDialog(true)
                .execute();
    }

    void loadCaptcha() {
        // Memory and disk caching are both off, so each call downloads a fresh image for the
        // current sessionId.
        NetworkManager.getInstance(activity).getImageLoader().displayImage(ApiUrls.captchaUrl + sessionId, captchaImage, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build(), new CaptchaImageLoadListener(this));
    }

    void sendLocalIp() {
        new LegacyRequests(activity).sendSetLocalIp(sessionId, new DebugResponseListener(this), new DebugErrorListener(this));
    }

    @Override
    public final void handleBack() {
        pushFragment(LoginFragment.class, null);
    }
}
