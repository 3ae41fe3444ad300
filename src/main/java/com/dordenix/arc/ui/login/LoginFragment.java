/*
 * The dialog-mode login menu. createContentView wires four controls: e-mail sign-in, guest play
 * and the terms push other fragments, and the Facebook button runs loginWithFacebook. initFragment
 * creates the FaceBookHelper that loginWithFacebook hands to SDKCore and that onActivityResult
 * forwards results to, so it must exist before either runs. The title's right button and back both
 * go through handleBack.
 */
package com.dordenix.arc.ui.login;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.dordenix.arc.annotation.ViewResource;
import com.dordenix.arc.business.FaceBookHelper;
import com.dordenix.arc.sdk.SDKCore;
import com.dordenix.arc.ui.BaseFragment;
import com.dordenix.arc.ui.view.TitleLayout;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.ViewInjector;

/**
 * The login screen that doLogin opens: e-mail sign-in, guest play, Facebook and the terms.
 * Leaving it without logging in tells SDKCore the login was cancelled.
 */
public class LoginFragment extends BaseFragment {
    @ViewResource(name = "email_login", type = "id")
    private View emailLoginButton;
    @ViewResource(name = "guest_login", type = "id")
    private View guestLoginButton;
    @ViewResource(name = "facebook_login", type = "id")
    private View facebookLoginButton;
    @ViewResource(name = "terms", type = "id")
    private View termsView;

    /**
     * One helper for the fragment's lifetime, so the instance that starts the Facebook login is
     * the same one that receives its activity result.
     */
    private FaceBookHelper faceBookHelper;

    @Override
    protected final void initFragment() {
        faceBookHelper = new FaceBookHelper(activity);
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, View container) {
        View root = inflater.inflate(ResourceHelper.getResourceId(getActivity(), "arc_login_fragment", "layout"), null);
        ViewInjector.inject(this, root);
        setTransparentBackground();
        emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                pushFragment(EmailLoginFragment.class, null);
            }
        });
        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                pushFragment(GuestLoginFragment.class, null);
            }
        });
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                loginWithFacebook();
            }
        });
        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                pushFragment(TermsFragment.class, null);
            }
        });
        return root;
    }

    /**
     * As GameCommonI.doFacebookLogin does, but keeps the game's login listener. Once Facebook
     * answers, the Arc login goes on without this screen, which closes.
     */
    void loginWithFacebook() {
        // Handed to SDKCore before logging in, so code that reaches the helper through SDKCore
        // gets this instance.
        SDKCore.getInstance().setFaceBookHelper(faceBookHelper);
        // Every attempt logs out of Facebook first, so an earlier Facebook session is dropped
        // before the new login.
        faceBookHelper.facebookLogout();
        faceBookHelper.facebookLogin(activity, new FaceBookHelper.LoginFacebookListener() {
            @Override
            public void onSuccess(String accessToken, String userId) {
                // Null password and e-mail: the Arc login goes on with the Facebook account alone;
                // EmailInputFragment supplies them when they are asked for.
                faceBookHelper.loginArcWithFacebook(activity, null, null);
                finishActivity();
            }

            // Errors and cancels leave this screen open, so another way of logging in can still be
            // chosen.
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onCancel() {
            }
        }, false);
    }

    @Override
    protected final boolean shouldShowTitle(TitleLayout titleLayout) {
        titleLayout.setTitle(ResourceHelper.getString(getActivity(), "arc_login_title"));
        // The title's right button, like handleBack, cancels the login.
        titleLayout.setReturnListener(null);
        titleLayout.setRightListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                handleBack();
            }
        });
        return true;
    }

    @Override
    protected final boolean isDialogMode() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so FaceBookHelper gets the result of the Facebook activity
        // started from this fragment.
        faceBookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void handleBack() {
        // The cancel is reported before the activity finishes.
        SDKCore.getInstance().onLoginCancel();
        finishActivity();
    }
}
