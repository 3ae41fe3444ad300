/*
 * Click handler for the forgotten-password link; it makes the login fragment push
 * ForgetPasswordFragment with no arguments.
 */
package com.dordenix.arc.ui.login;

import android.view.View;

final class ForgetPasswordClickListener implements View.OnClickListener {
    final EmailLoginFragment fragment;

    ForgetPasswordClickListener(EmailLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.showFragment(ForgetPasswordFragment.class);
    }
}
