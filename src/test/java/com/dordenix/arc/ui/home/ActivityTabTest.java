/*
 * Tests ActivityTab, the SDK's home screen, and the fragments it hosts: the four tabs and the
 * saved message badge, the games list and detail loaded from the server, the description expander
 * and back navigation, the screenshot viewer, the video player, and a launch button for an app
 * with no launcher. It also supplies static helpers that other test classes reuse: signIn saves a
 * current account, startHome opens home the way a game does, settle flushes fragment transactions
 * and 50 ms of main-looper time, and find looks up views by resource name. fresh() resets accounts
 * before each test, and close() destroys any opened controller and logs out after it.
 */
package com.dordenix.arc.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dordenix.arc.bean.Account;
import com.dordenix.arc.bean.Game;
import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.manager.PreferenceStore;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.ui.ActivityContainer;
import com.dordenix.arc.util.ApiUrls;
import com.dordenix.arc.util.AppLaunchButton;
import com.dordenix.arc.util.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import testsupport.Fresh;
import testsupport.TestServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ActivityTabTest {
    /**
     * Stays null in tests that never open home, which is why close() checks it.
     */
    private ActivityController<ActivityTab> controller;

    @BeforeClass
    public static void server() {
        TestServer.url();
    }

    @Before
    public void fresh() {
        Fresh.accounts(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    /** Makes a signed-in account with this game token the current one. */
    public static void signIn(String gameToken) {
        Account account = new Account();
        account.setUserId("1001");
        account.setUserType(Account.USERTYPE_ARC);
        account.setGameToken(gameToken);
        // The expiry is in seconds, one hour ahead: currentTimeMillis divided by 1000, plus 3600.
        account.setGameTokenExpireTime(String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        // saveAccount must report true, or any test built on this sign-in would run with no
        // account.
        assertTrue(AccountManager.getInstance().saveAccount(RuntimeEnvironment.getApplication(), account));
    }

    /** Opens home the way the game does, through ArcSDK.startHome. */
    public static ActivityController<ActivityTab> startHome() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the started intent but does not launch it, so the test builds
        // ActivityTab from that same intent with its extras.
        ArcSDK.getInstance().startHome(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityTab.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivityTab> controller = Robolectric.buildActivity(ActivityTab.class, intent).setup();
        settle(controller.get());
        return controller;
    }

    /**
     * Runs queued fragment transactions, then advances the main looper 50 ms so posted work and
     * short delays complete.
     */
    public static void settle(android.support.v4.app.FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static View find(Activity activity, String name) {
        Context c = activity;
        // The id is resolved by name at run time from the activity's own package resources.
        return activity.findViewById(c.getResources().getIdentifier(name, "id", c.getPackageName()));
    }

    public static View find(View root, String name) {
        Context c = root.getContext();
        return root.findViewById(c.getResources().getIdentifier(name, "id", c.getPackageName()));
    }

    @Test
    public void homeShowsFourTabsAndTheSavedBadgeWhichTheBroadcastUpdates() {
        // The count is kept per account.
        signIn("gt-home-1");
        // Saved for the signed-in account, so it must come after signIn.
        PreferenceStore.saveMessageNum(RuntimeEnvironment.getApplication(), 3);
        controller = startHome();
        ActivityTab tab = controller.get();
        for (String name : new String[]{"home_layout", "game_layout", "forum_layout", "support_layout"}) {
            assertEquals(name, View.VISIBLE, find(tab, name).getVisibility());
        }
        assertTrue(find(tab, "home_layout").isSelected());
        assertEquals(View.VISIBLE, find(tab, "content_layout_home").getVisibility());
        assertEquals(View.GONE, find(tab, "content_layout_games").getVisibility());
        assertTrue(tab.getSupportFragmentManager().findFragmentById(
                find(tab, "content_layout_home").getId()) instanceof ThumbnailUploadFragment);
        TextView badge = (TextView) find(tab, "new_games_text");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        // The "com.dordenix.messagenum" broadcast carries the new count in "gameNewNum"; once the
        // looper runs the receiver, the badge shows 7 and 7 is saved.
        tab.sendBroadcast(new Intent("com.dordenix.messagenum").putExtra("gameNewNum", 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", badge.getText().toString());
        assertEquals(7, PreferenceStore.getMessageNum(tab));

        // Zero hides the badge and is saved, so the next start shows none.
        tab.sendBroadcast(new Intent("com.dordenix.messagenum").putExtra("gameNewNum", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Zero makes the badge INVISIBLE, not GONE, so the tab bar keeps its layout.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(0, PreferenceStore.getMessageNum(tab));
    }

    /** The stand-in's game list, read straight from it. */
    private static JSONArray standInGames() throws Exception {
        // Posts an empty body to the formatted game URL and parses the "result" array from the
        // reply.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                ApiUrls.formatUrl(ApiUrls.gameUrl, RuntimeEnvironment.getApplication())).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.close();
        InputStream in = connection.getInputStream();
        // The "\\A" delimiter makes Scanner return the whole stream as one token.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JSONObject(body).getJSONArray("result");
    }

    private ListView openGames(ActivityTab tab) throws Exception {
        find(tab, "game_layout").performClick();
        settle(tab);
        assertTrue(find(tab, "game_layout").isSelected());
        assertEquals(View.GONE, find(tab, "content_layout_home").getVisibility());
        final ListView list = (ListView) find(find(tab, "content_layout_games"), "list_view");
        // The list fills from the network, so the test polls until it has at least one row.
        Wait.until(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private GameDetailFragment openGameDetail(ActivityTab tab, ListView list, int position) {
        // Passes no view and uses the position as the row id; the item click replaces the list
        // with a GameDetailFragment.
        list.performItemClick(null, position, position);
        settle(tab);
        Fragment shown = tab.getSupportFragmentManager().findFragmentById(find(tab, "content_layout_games").getId());
        assertTrue(shown instanceof GameDetailFragment);
        return (GameDetailFragment) shown;
    }

    @Test
    public void gamesTabListsTheStandInGamesAndATapOpensTheDetail() throws Exception {
        JSONArray expected = standInGames();
        controller = startHome();
        ActivityTab tab = controller.get();
        ListView list = openGames(tab);
        assertEquals(expected.length(), list.getAdapter().getCount());
        for (int i = 0; i < expected.length(); i++) {
            assertEquals(expected.getJSONObject(i).getString("gamename"), ((Game) list.getAdapter().getItem(i)).getGameName());
        }
        GameDetailFragment detail = openGameDetail(tab, list, 0);

        View root = detail.getView();
        assertEquals(expected.getJSONObject(0).getString("gamename"), ((TextView) find(root, "game_name")).getText().toString());
        TextView desc = (TextView) find(root, "game_desc");
        assertEquals(expected.getJSONObject(0).getString("description"), desc.getText().toString());
        // The description starts clamped to 4 lines; "view more" lifts the limit to
        // Integer.MAX_VALUE and then hides itself.
        assertEquals(4, desc.getMaxLines());
        find(root, "view_more").performClick();
        assertEquals(Integer.MAX_VALUE, desc.getMaxLines());
        assertEquals(View.GONE, find(root, "view_more").getVisibility());

        // Back returns to the list; with nothing left to pop it closes home.
        tab.onBackPressed();
        settle(tab);
        assertTrue(tab.getSupportFragmentManager().findFragmentById(
                find(tab, "content_layout_games").getId()) instanceof GamesFragment);
        tab.onBackPressed();
        assertTrue(tab.isFinishing());
    }

    @Test
    public void aGameDetailOpenedWithoutAGameShowsForASignedInUser() {
        signIn("gt-detail-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        intent.putExtra("fragmentClazz", GameDetailFragment.class);
        ActivityController<ActivityContainer> screen = Robolectric.buildActivity(ActivityContainer.class, intent).setup();
        settle(screen.get());
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(
                find(screen.get(), "fragment_container").getId()) instanceof GameDetailFragment);
        screen.pause().stop().destroy();
    }

    @Test
    public void theStartButtonOfAnAppWithoutLauncherDoesNothing() {
        Context app = RuntimeEnvironment.getApplication();
        // A package with application info but no launcher activity: the button still reads
        // arc_start_game, but a click starts nothing.
        PackageInfo service = new PackageInfo();
        service.packageName = "com.example.service";
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        shadowOf(app.getPackageManager()).installPackage(service);
        TextView button = new TextView(app);
        AppLaunchButton.bindLaunchButton(app, button, service.packageName);
        assertEquals(ResourceHelper.getString(app, "arc_start_game"), button.getText().toString());
        button.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aScreenshotOpensTheImageViewer() throws Exception {
        JSONArray games = standInGames();
        int index = -1;
        // Stops at the first game whose screenshots array exists and is non-empty.
        for (int i = 0; i < games.length() && index < 0; i++) {
            if (games.getJSONObject(i).optJSONArray("screenshots") != null
                    && games.getJSONObject(i).getJSONArray("screenshots").length() > 0) {
                index = i;
            }
        }
        assertTrue("the stand-in has a game with screenshots", index >= 0);
        final JSONObject game = games.getJSONObject(index);
        // A video, when there is one, is page 0.
        final int pages = game.getJSONArray("screenshots").length();
        // With a video, page 0 is the player and screenshots shift by one: 3 screenshots plus a
        // video gives 4 pages and 4 indicator dots, with the first screenshot on page 1.
        final int first = game.optString("video_link_mp4").length() > 0 ? 1 : 0;
        controller = startHome();
        ActivityTab tab = controller.get();
        GameDetailFragment detail = openGameDetail(tab, openGames(tab), index);
        final ViewPager pager = (ViewPager) find(detail.getView(), "view_pager");
        Wait.until(() -> pager.getChildCount() == pages + first);
        ViewGroup indicator = (ViewGroup) find(detail.getView(), "indicator");
        assertEquals(pages + first, indicator.getChildCount());
        // The first dot is selected when the pager opens.
        assertTrue(indicator.getChildAt(0).isSelected());

        // Clicking the first screenshot's image opens ImageShowFragment in the games container
        // with that screenshot's URL as its "imageUrl" argument.
        find(pager.getChildAt(first), "image_view").performClick();
        settle(tab);
        Fragment shown = tab.getSupportFragmentManager().findFragmentById(find(tab, "content_layout_games").getId());
        assertTrue(shown instanceof ImageShowFragment);
        assertEquals(game.getJSONArray("screenshots").getString(0), shown.getArguments().getString("imageUrl"));
        // A tap on the image closes the viewer.
        find(shown.getView(), "image_view").performClick();
        settle(tab);
        assertTrue(tab.getSupportFragmentManager().findFragmentById(
                find(tab, "content_layout_games").getId()) instanceof GameDetailFragment);
    }

    @Test
    public void theVideoPlayerOpensInTheContainer() {
        // The intent the detail's video page sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        intent.putExtra("fragmentClazz", VideoPlayFragment.class);
        // The container passes the "videoUrl" extra on as the fragment's argument, checked below.
        intent.putExtra("videoUrl", TestServer.url() + "/video/game1.mp4");
        ActivityController<ActivityContainer> player = Robolectric.buildActivity(ActivityContainer.class, intent).setup();
        settle(player.get());
        Fragment video = player.get().getSupportFragmentManager().findFragmentById(find(player.get(), "fragment_container").getId());
        assertTrue(video instanceof VideoPlayFragment);
        assertEquals(TestServer.url() + "/video/game1.mp4", video.getArguments().getString("videoUrl"));
        assertNotNull(find(video.getView(), "video_view"));
        player.pause().stop().destroy();
    }
}
