/*
 * A support web page: it sets its own title, then loads the support redirect URL and sends a
 * tracking event when its views are set up.
 */
package com.dordenix.arc.ui.home;

import com.dordenix.arc.net.request.TrackRequest;
import com.dordenix.arc.ui.WebViewFragment;
import com.dordenix.arc.ui.view.TitleLayout;
import com.dordenix.arc.util.ApiUrls;
import com.dordenix.arc.util.ResourceHelper;

public class SupportFragment extends WebViewFragment{

    @Override
    protected boolean shouldShowTitle(TitleLayout titleLayout) {
        titleLayout.setTitle(ResourceHelper.getString(context, "arc_support"));
        return super.shouldShowTitle(titleLayout);
    }

    @Override
    protected boolean handleUrl(String url) {
        // Links are handled exactly as in WebViewFragment.
        return super.handleUrl(url);
    }

    @Override
    protected void setupViews() {
        loadUrl(ApiUrls.formatUrl(ApiUrls.supportRedirectUrl,context));
        new TrackRequest(activity, "arcmobile_support_click").send();
    }

    /**
     * Left empty, so logging in does not reload this page.
     */
    @Override
    protected void refreshAfterLogin() {
    }
}
