package com.dordenix.arc.ui.login;

import android.view.View;

/**
 * Opens ForgetPasswordFragment over the sign-in screen.
 */
final class ForgetPasswordClickListener implements View.OnClickListener {
    final LoginFragment2 fragment;

    ForgetPasswordClickListener(LoginFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.showFragment(ForgetPasswordFragment.class);
    }
}
