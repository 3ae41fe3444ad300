package com.dordenix.arc.ui.login;

import android.view.View;

import com.dordenix.arc.ui.WebViewFragment;
import com.dordenix.arc.ui.view.TitleLayout;
import com.dordenix.arc.util.ApiUrls;
import com.dordenix.arc.util.ResourceHelper;

/**
 * The portal's Facebook connect page. WebViewManager handles its pwearc:// results; a finished
 * or cancelled connect closes the page. Only with CAN_SKIP can it be closed before that.
 */
public class FacebookConnectPage extends WebViewFragment {
    private boolean canSkip;

    @Override
    protected final void initFragment() {
        super.initFragment();
        if (getArguments() != null) {
            canSkip = getArguments().getBoolean("CAN_SKIP", false);
        }
    }

    @Override
    protected final boolean shouldShowTitle(TitleLayout titleLayout) {
        titleLayout.setTitle(ResourceHelper.getString(context, "arc_facebook_connect"));
        return super.shouldShowTitle(titleLayout);
    }

    @Override
    protected final void setupViews() {
        // The close button is set up by WebViewFragment; without CAN_SKIP it is hidden.
        if (!canSkip) {
            titleLayout.hideRightLayout();
        }
        loadUrl(ApiUrls.formatUrl(ApiUrls.facebookConnectUrl, context));
    }

    @Override
    protected final void refreshAfterLogin() {
        finishActivity();
    }

    /**
     * Back steps through the page history; it leaves the page only with CAN_SKIP.
     */
    @Override
    public final void handleBack() {
        if (canSkip || webView.canGoBack()) {
            super.handleBack();
        }
    }
}
