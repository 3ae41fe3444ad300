/*
 * Sets its title, then loads the recovery address from ApiUrls.formatUrl with the context once the
 * views are set up.
 */
package com.dordenix.arc.ui.login;

import com.dordenix.arc.ui.WebViewFragment;
import com.dordenix.arc.ui.view.TitleLayout;
import com.dordenix.arc.util.ApiUrls;
import com.dordenix.arc.util.ResourceHelper;

/**
 * The portal's password recovery page, opened from the sign-in screen.
 */
public class ForgetPasswordFragment extends WebViewFragment {

    @Override
    protected final boolean shouldShowTitle(TitleLayout titleLayout) {
        titleLayout.setTitle(ResourceHelper.getString(context, "arc_forget_password"));
        return super.shouldShowTitle(titleLayout);
    }

    @Override
    protected final void setupViews() {
        loadUrl(ApiUrls.formatUrl(ApiUrls.forgetPasswordUrl, context));
    }

    /**
     * Left empty, so a login leaves this page as it is.
     */
    @Override
    protected final void refreshAfterLogin() {
    }
}
