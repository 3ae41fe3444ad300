/*
 * Click handler, attached to the captcha image, that makes its login fragment fetch and show a new
 * captcha picture.
 */
package com.dordenix.arc.ui.login;

import android.view.View;

final class CaptchaClickListener implements View.OnClickListener {
    final EmailLoginFragment fragment;

    CaptchaClickListener(EmailLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.loadCaptcha();
    }
}
