package com.dordenix.arc.ui;

import static com.dordenix.arc.ui.home.ActivityTabTest.find;
import static com.dordenix.arc.ui.home.ActivityTabTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.ui.home.ActivityTab;
import com.dordenix.arc.ui.home.ActivityTabTest;
import com.dordenix.arc.ui.home.ForumFragment;
import com.dordenix.arc.ui.home.ThumbnailUploadFragment;
import com.dordenix.arc.util.ApiUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Fresh;
import testsupport.TestServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    private Application app;
    /**
     * Every test must assign this, because close() dereferences it without a null check.
     */
    private ActivityController<ActivityTab> controller;

    @BeforeClass
    public static void server() {
        TestServer.url();
    }

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        Fresh.accounts(app);
        // This token is what the forum URL must carry as its ARCMOBILE parameter.
        ActivityTabTest.signIn("gt-forum-1");
    }

    @After
    public void close() {
        // Ends the activity before logging out, so the screen never runs with an account that has
        // already been removed.
        controller.pause().stop().destroy();
        AccountManager.getInstance().logout(app);
    }

    /**
     * Clicks the forum tab, flushes the transaction, then returns the fragment now hosted in
     * content_layout_forum.
     */
    private ForumFragment openForum() {
        controller = ActivityTabTest.startHome();
        ActivityTab tab = controller.get();
        find(tab, "forum_layout").performClick();
        settle(tab);
        return (ForumFragment) tab.getSupportFragmentManager().findFragmentById(find(tab, "content_layout_forum").getId());
    }

    @Test
    public void forumTabLoadsTheForumUrlWithTheAccountsToken() {
        ForumFragment forum = openForum();
        WebView webView = (WebView) find(forum.getView(), "webview");
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL is passed as the failure message so that a mismatch shows what was actually
        // loaded.
        assertTrue(url, url.startsWith(TestServer.url() + "/forum/vanilla?"));
        // The expected URL is the formatted forum URL with "&ARCMOBILE=" and the token appended,
        // e.g. ending in "&ARCMOBILE=gt-forum-1".
        assertEquals(ApiUrls.formatUrl(ApiUrls.forumUrl, app) + "&ARCMOBILE=gt-forum-1", url);
        ViewGroup title = (ViewGroup) find(forum.getView(), "title_layout");
        assertEquals("Forum", ((TextView) title.getChildAt(1)).getText().toString());
    }

    @Test
    public void pageTitleLinksSetTheTitleAndTheProfilePageShowsLogout() {
        ForumFragment forum = openForum();
        WebView webView = (WebView) find(forum.getView(), "webview");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Title bar children: return, title, logout, right.
        ViewGroup title = (ViewGroup) find(forum.getView(), "title_layout");

        // A true result means the client handled the link itself and the WebView loads nothing;
        // the text after "pagetitle-" becomes the title, and "Profile" shows logout and hides the
        // right button.
        assertTrue(client.shouldOverrideUrlLoading(webView, "pwearc://pagetitle-Profile"));
        assertEquals("Profile", ((TextView) title.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, title.getChildAt(2).getVisibility());
        assertEquals(View.GONE, title.getChildAt(3).getVisibility());
        // The logout button loads the formatted logout URL in the same WebView.
        title.getChildAt(2).performClick();
        assertEquals(ApiUrls.formatUrl(ApiUrls.logoutUrl, app), shadowOf(webView).getLastLoadedUrl());

        // Any other title flips the buttons: logout hidden, right button shown.
        assertTrue(client.shouldOverrideUrlLoading(webView, "pwearc://pagetitle-Topics"));
        assertEquals("Topics", ((TextView) title.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, title.getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, title.getChildAt(3).getVisibility());

        // The unread link of a page reaches the home badge.
        assertTrue(client.shouldOverrideUrlLoading(webView, "pwearc://unreadnewsgame-5"));
        // The count reaches the home badge through work queued on the main looper, so it only
        // appears after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", ((TextView) find(controller.get(), "new_games_text")).getText().toString());

        // A game that is not installed opens in the store.
        shadowOf(controller.get()).clearNextStartedActivities();
        assertTrue(client.shouldOverrideUrlLoading(webView, "pwearc://playgamekey-com.example.farm"));
        assertEquals("market://details?id=com.example.farm",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
        controller = ActivityTabTest.startHome();
        ActivityTab tab = controller.get();
        // The home tab is shown first and holds the thumbnail upload fragment in
        // content_layout_home.
        ThumbnailUploadFragment home = (ThumbnailUploadFragment) tab.getSupportFragmentManager()
                .findFragmentById(find(tab, "content_layout_home").getId());
        WebView webView = (WebView) find(home.getView(), "webview");
        // The editthumbnail link opens a choice dialog; item 1 is the album choice, which the
        // following ACTION_PICK confirms.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "pwearc://editthumbnail-/profile/avatar");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // The pick and the crop are asked for through the activity, which hands the results on.
        Intent pick = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns a picked image URI, which makes the fragment ask for a crop next.
        shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries the bitmap in the "data" extra; that 53 by 53 bitmap is what
        // gets uploaded.
        shadowOf(tab).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(53, 53, Bitmap.Config.ARGB_8888)));
        // The upload runs over the network, so the test polls until the success toast shows.
        Wait.until(() -> "Upload Success!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
