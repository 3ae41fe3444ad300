/*
 * Sign-in button handler: it reads the three inputs with outer whitespace trimmed and runs the
 * fragment's validation. When that passes, it logs in straight away with the stored session id,
 * or, if none is stored yet, first requests a session whose callback then performs the login.
 */
package com.dordenix.arc.ui.login;

import android.view.View;

final class SignInClickListener implements View.OnClickListener {
    final EmailLoginFragment fragment;

    SignInClickListener(EmailLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        String email = fragment.emailInput.getText().toString().trim();
        String password = fragment.passwordInput.getText().toString().trim();
        String captcha = fragment.captchaInput.getText().toString().trim();
        if (fragment.validateInput(email, password, captcha)) {
            if (fragment.sessionId == null) {
                fragment.requestSession(email, password, captcha);
            }
            else {
                fragment.loginWithCredentials(email, password, fragment.sessionId, captcha);
            }
        }
    }
}
