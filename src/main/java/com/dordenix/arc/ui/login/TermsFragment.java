/*
 * Web view screen that loads a terms page, with the page title and URL taken from the fragment
 * arguments when these are present.
 */
package com.dordenix.arc.ui.login;

import com.dordenix.arc.ui.WebViewFragment;
import com.dordenix.arc.ui.view.TitleLayout;

public class TermsFragment extends WebViewFragment {
    private String termsUrl = "http://www.publisher.example/en/about/terms";
    private String termsTitle = "Terms";

    @Override
    protected final void initFragment() {
        super.initFragment();
        // Whenever arguments exist, both fields are replaced, so a missing URL or TITLE key yields
        // an empty string instead of the built-in default.
        if (getArguments() != null) {
            termsUrl = getArguments().getString("URL", "");
            termsTitle = getArguments().getString("TITLE", "");
        }
    }

    @Override
    protected final boolean shouldShowTitle(TitleLayout titleLayout) {
        titleLayout.setTitle(termsTitle);
        return super.shouldShowTitle(titleLayout);
    }

    @Override
    protected final void setupViews() {
        loadUrl(termsUrl);
    }

    @Override
    protected final void refreshAfterLogin() {
    }

}
