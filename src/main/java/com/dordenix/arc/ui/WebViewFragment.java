/*
 * Base for fragments that show web pages in a WebView inside the BaseFragment frame.
 * createContentView inflates the web layout and injects the annotated views. It hands them to a
 * WebViewManager whose callbacks update the title bar, refresh fragments after login, claim
 * special URLs and finish the activity on logout. Subclasses then add their own setup and their
 * reaction to a login. Each live instance sits in a static list, so a login in one refreshes all
 * of them. Page titles arrive as pwearc URLs, which handleUrl turns into the title and the return
 * and logout controls.
 */
package com.dordenix.arc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dordenix.arc.annotation.Keep;
import com.dordenix.arc.annotation.ViewResource;
import com.dordenix.arc.bean.Account;
import com.dordenix.arc.business.FaceBookHelper;
import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.manager.WebViewManager;
import com.dordenix.arc.sdk.SDKCore;
import com.dordenix.arc.ui.floatview.FloatManager;
import com.dordenix.arc.ui.view.TitleLayout;
import com.dordenix.arc.util.ApiUrls;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.StringHelper;
import com.dordenix.arc.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

@Keep
public abstract class WebViewFragment extends BaseFragment {
    /**
     * Filled in onCreate and emptied in onDestroy; it holds strong references to every live
     * instance in the process.
     */
    private static List<WebViewFragment> fragments = new ArrayList();

    @ViewResource(type = "id", name = "webview")
    protected WebView webView;

    @ViewResource(type = "id", name = "progressbar")
    protected ProgressBar progressBar;

    protected WebViewManager webBridge;
    protected FaceBookHelper facebookHelper;
    /**
     * Set on the first logout click and never cleared, so each fragment sends at most one logout
     * request.
     */
    boolean logoutRequested;

    @Override
    protected final View createContentView(LayoutInflater inflater, View container) {
        container.setBackgroundColor(ResourceHelper.getColor(activity, "arc_black_bg"));

        // Inflated with a null parent, so layout attributes on the layout's root element are
        // ignored when contentLayout adds it.
        View rootView = inflater.inflate(ResourceHelper.getResourceId(context, "arc_fragment_webview", "layout"), null);
        // Fills webView and progressBar from the @ViewResource fields. This must happen before
        // WebViewManager receives them below.
        ViewInjector.injectWithSuperclasses(this, rootView);

        // facebookHelper is passed here and is created in onCreate, which runs before view
        // creation.
        webBridge = new WebViewManager(webView, progressBar, new WebViewManager.WebViewCallback() {
            @Override
            public void onLoginDone() {
                // Refreshes this fragment first and then every other live instance, so all open
                // web pages pick up the new login.
                refreshAfterLogin();

                for (WebViewFragment fragment : fragments) {
                    if (fragment != WebViewFragment.this) {
                        fragment.refreshAfterLogin();
                    }
                }
            }

            @Override
            public void onPageOpening() {
                // Posted through the web view so that the title bar change runs on its UI thread.
                webView.post(new Runnable() {
                    @Override
                    public final void run() {
                        titleLayout.setReturnEnable(false);
                    }
                });
            }

            @Override
            public void onPageLoaded(final String url) {
                webView.post(new Runnable() {
                    public final void run() {
                        // A URL with the base address followed directly by a query counts as the
                        // home page: logout is removed, the right controls are shown and the title
                        // becomes the home string.
                        if (url.contains(ApiUrls.baseUrlWithSlash + "?")) {
                            titleLayout.setLogoutListener(null);
                            titleLayout.showRightLayout();
                            titleLayout.setTitle(ResourceHelper.getString(context, "home"));
                        }

                        updateReturnButton();
                    }
                });
            }

            @Override
            public boolean shouldInterceptUrl(final String url) {
                return handleUrl(url);
            }

            @Override
            public void onLogout() {
                if (activity != null) {
                    // Stops the float view and closes the activity only while the fragment still
                    // has one; the SDK logout callback is called either way.
                    FloatManager.getInstance().stop(activity, true);
                    activity.finish();
                }
                SDKCore.getInstance().onLogoutSuccess();
            }
        }, facebookHelper, activity);

        // The right button closes the page through the activity's back handling rather than the
        // web history, with the fade and hold animations.
        titleLayout.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackInActivity();
                activity.overridePendingTransition(
                        ResourceHelper.getResourceId(context, "fade", "anim"),
                        ResourceHelper.getResourceId(context, "hold", "anim"));
            }
        });

        // Runs after webBridge and the title listeners exist, so subclasses can load pages here.
        setupViews();

        return rootView;
    }

    protected abstract void setupViews();

    protected abstract void refreshAfterLogin();

    @Override
    protected boolean shouldShowTitle(TitleLayout titleLayout) {
        // Hides the return button without freeing its space; handleUrl shows it later.
        titleLayout.setReturnVisibility(View.INVISIBLE);
        return true;
    }

    protected boolean handleUrl(String url) {
        boolean handled = false;
        if (url.contains("pwearc://pagetitle-")) {
            final String title = url.replace("pwearc://pagetitle-", "");
            if (!StringHelper.isEmpty(title)) {
                titleLayout.setTitle(title);
            }

            // The return button is shown only when the title is not the home string and the web
            // view has history to go back to.
            if (!ResourceHelper.getString(context, "home").equals(title) && webView.canGoBack()) {
                titleLayout.setReturnVisibility(View.VISIBLE);

            } else {
                titleLayout.setReturnVisibility(View.INVISIBLE);
            }

            // On the profile page the logout listener is set and the right controls are hidden;
            // any other title removes logout and shows them again.
            if (ResourceHelper.getString(context, "profile").equals(title)) {
                titleLayout.setLogoutListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View helper) {
                        if (!logoutRequested) {
                            logoutRequested = true;
                            // The Facebook session is ended first, and then the web logout page is
                            // loaded.
                            facebookHelper.facebookLogout();
                            String logoutUrl = ApiUrls.formatUrl(ApiUrls.logoutUrl, context);
                            webBridge.showUrl(logoutUrl);
                        }
                    }
                });

                titleLayout.hideRightLayout();

            } else {
                titleLayout.setLogoutListener(null);
                titleLayout.showRightLayout();
            }
            // Every pagetitle URL is reported as handled, even one with an empty title; all other
            // URLs give false.
            handled = true;
        }
        return handled;
    }

    protected final void updateReturnButton() {
        // Without history the button is hidden. With history it is only re-enabled after
        // onPageOpening disabled it, and its visibility is left to handleUrl.
        if (webView == null || !webView.canGoBack()) {
            titleLayout.setReturnVisibility(View.INVISIBLE);
        } else {
            titleLayout.setReturnEnable(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the Facebook helper, whatever the request code.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleBack() {
        // Back walks the web history first and falls back to the activity's back handling only
        // when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.handleBack();
        }
    }

    protected final void loadUrl(String url) {
        Account account = AccountManager.getInstance().getCurrentAccount(this.activity);
        if (account != null) {
            // Example: page becomes page?ARCMOBILE=token and page?a=1 becomes
            // page?a=1&ARCMOBILE=token. The token is appended without URL encoding, and with no
            // current account the URL is unchanged.
            url = url + (url.contains("?") ? "&" : "?") + "ARCMOBILE" + "=" + account.getGameToken();
        }
        webBridge.showUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebookHelper = new FaceBookHelper(activity);
        // Registering here lets login callbacks from other instances reach this one.
        fragments.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is destroyed before this instance leaves the shared list.
        webView.destroy();
        fragments.remove(this);
    }
}
