/*
 * A dialog-mode form. initFragment reads need_email before createContentView builds the view,
 * which hides the e-mail field unless it is needed. The submit button trims both inputs and checks
 * them with validateInput. Only when they pass does it call loginArcWithFacebook with the password
 * and the e-mail, null when not asked for, and close the activity. Both the title's right button
 * and back report a cancelled login to SDKCore before closing.
 */
package com.dordenix.arc.ui.login;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dordenix.arc.annotation.ViewResource;
import com.dordenix.arc.business.FaceBookHelper;
import com.dordenix.arc.sdk.SDKCore;
import com.dordenix.arc.ui.BaseFragment;
import com.dordenix.arc.ui.view.TitleLayout;
import com.dordenix.arc.ui.view.ViewInputEditText;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.StringHelper;
import com.dordenix.arc.util.ViewInjector;

/**
 * Asks for what a Facebook registration still needs: a password, and an e-mail when need_email
 * is set. The submit hands them to loginArcWithFacebook and closes the page; the server's answer
 * may open it again.
 */
public class EmailInputFragment extends BaseFragment {
    /**
     * ViewInjector fills these fields by id name from the inflated root; they are null until
     * createContentView has run inject.
     */
    @ViewResource(name = "email", type = "id")
    ViewInputEditText emailInput;
    @ViewResource(name = "password", type = "id")
    ViewInputEditText passwordInput;
    @ViewResource(name = "submit", type = "id")
    private View submitButton;
    @ViewResource(name = "arc_email_prompt", type = "id")
    TextView emailPrompt;
    @ViewResource(name = "arc_password_prompt", type = "id")
    TextView passwordPrompt;

    /**
     * False when there are no arguments or no such key, so by default only a password is asked
     * for.
     */
    private boolean needEmail;

    @Override
    protected final void initFragment() {
        if (getArguments() != null) {
            needEmail = getArguments().getBoolean("need_email", false);
        }
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, View container) {
        // Inflated with a null parent, so the layout's root layout_ attributes are not applied
        // here.
        View root = inflater.inflate(ResourceHelper.getResourceId(getActivity(), "arc_email_input_fragment", "layout"), null);
        ViewInjector.inject(this, root);
        setTransparentBackground();
        // GONE rather than INVISIBLE, so the hidden field takes no space.
        emailInput.setVisibility(needEmail ? View.VISIBLE : View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Without need_email the e-mail box is never read, so any text in it is ignored.
                String email = needEmail ? emailInput.getText().toString().trim() : null;
                String password = passwordInput.getText().toString().trim();
                if (validateInput(email, password)) {
                    new FaceBookHelper(activity).loginArcWithFacebook(activity, password, email);
                    // The page closes as soon as the request is started, before its answer
                    // arrives.
                    finishActivity();
                }
            }
        });
        return root;
    }

    /**
     * The same order and prompts as EmailLoginFragment: the e-mail (only when asked for), then the
     * password.
     */
    boolean validateInput(String email, String password) {
        if (needEmail) {
            // An empty e-mail shows the prompt with whatever text it already has; only a badly
            // formed address replaces that text.
            if (TextUtils.isEmpty(email)) {
                emailPrompt.setVisibility(View.VISIBLE);
                return false;
            }
            if (!StringHelper.isValidEmail(email)) {
                emailPrompt.setText(ResourceHelper.getString(getActivity(), "arc_recover_password_prompt"));
                emailPrompt.setVisibility(View.VISIBLE);
                return false;
            }
            emailPrompt.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(password)) {
            passwordPrompt.setVisibility(View.VISIBLE);
            return false;
        }
        // Counted after trimming: "  abc12  " becomes "abc12", 5 characters, and fails.
        if (password.length() < 6) {
            passwordPrompt.setText(ResourceHelper.getString(getActivity(), "arc_password_characters_prompt"));
            passwordPrompt.setVisibility(View.VISIBLE);
            return false;
        }
        passwordPrompt.setVisibility(View.GONE);
        return true;
    }

    @Override
    protected final boolean shouldShowTitle(TitleLayout titleLayout) {
        titleLayout.setTitle(ResourceHelper.getString(getActivity(), "arc_facebook_register"));
        // A null listener makes the return button INVISIBLE, leaving the right button as the
        // title's only way out.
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

    /**
     * Leaving without submitting ends the Facebook login unfinished.
     */
    @Override
    public final void handleBack() {
        SDKCore.getInstance().onLoginCancel();
        finishActivity();
    }
}
