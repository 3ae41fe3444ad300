/*
 * Shows a game list under an endless banner pager and opens a detail screen for any game tapped in
 * either of them. onViewCreated sends the banner and list requests only for data that is not yet
 * loaded, and their listeners write the results back into the package-private fields and adapters.
 * The banner advances one page every 3000 ms through handler: AutoScrollTask moves the pager, each
 * return to idle posts the task again, and a drag cancels it. onDestroy removes the pending task
 * before dropping the handler.
 */
package com.dordenix.arc.ui.home;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dordenix.arc.annotation.ViewResource;
import com.dordenix.arc.bean.Game;
import com.dordenix.arc.net.NetworkManager;
import com.dordenix.arc.net.request.AllGamesRequest;
import com.dordenix.arc.net.request.GameListRequest;
import com.dordenix.arc.net.request.TrackRequest;
import com.dordenix.arc.ui.BaseFragment;
import com.dordenix.arc.ui.view.TitleLayout;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.ScreenUtils;
import com.dordenix.arc.util.ViewInjector;

import java.util.List;

public class GamesFragment extends BaseFragment implements AbsListView.OnScrollListener {

    @ViewResource(name = "progressbar", type = "id")
    protected ProgressBar progressBar;
    @ViewResource(name = "list_view", type = "id")
    private ListView listView;

    @ViewResource(name = "view_pager", type = "id")
    ViewPager viewPager;
    /**
     * Null until the banner request succeeds; getCount, instantiateItem and AutoScrollTask all
     * read it.
     */
    List<Game> bannerGames;
    BannerPagerAdapter bannerAdapter;
    GameListAdapter gamesAdapter;
    List<Game> games;

    /**
     * A single shared instance, so BannerLoadListener, PageChangeListener and onDestroy can each
     * remove it before posting it again.
     */
    Runnable autoScrollTask = new AutoScrollTask();

    /**
     * In the shown code it is used only to post and remove autoScrollTask.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }

    };

    /**
     * Called by GamesItemClickListener. The game goes to GameDetailFragment under the "game" key,
     * the same key that the banner click uses.
     */
    void showGameDetail(Game game) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("game", game);
        replaceFragment(GameDetailFragment.class, bundle);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, View parent) {
        View contentView = inflater.inflate(ResourceHelper.getResourceId(context, "arc_fragment_games", "layout"),
                null);
        ViewInjector.inject(this, contentView);

        // The banner is a sixth of the screen tall. In landscape that is the long side minus 50
        // dp; in portrait it is the short side, so a 1080 px short side gives 180 px. The cast
        // requires the parent of the pager to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewPager.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.height = (int)((ScreenUtils.getLongSide(context) - ScreenUtils.dpToPx(context,50)) / 6f);
        } else {
            layoutParams.height = (int)(ScreenUtils.getShortSide(context) / 6f);
        }
        viewPager.setLayoutParams(layoutParams);

        // A rebuilt view keeps the banner hidden until a non-empty list exists; BannerLoadListener
        // shows it again.
        if (bannerGames == null || bannerGames.isEmpty()) {
            viewPager.setVisibility(View.GONE);
        }

        viewPager.setAdapter(bannerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());


        listView.setAdapter(gamesAdapter);

        listView.setOnItemClickListener(new GamesItemClickListener(this));

        // Hidden here; onViewCreated shows it again only when the list still has to be fetched.
        progressBar.setVisibility(View.GONE);

        return contentView;
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        // createContentView and the load listeners use these adapters. gamesAdapter starts with
        // games, which is null on first creation and is filled later through setGames.
        bannerAdapter = new BannerPagerAdapter();
        gamesAdapter = new GameListAdapter(context, games);

        new TrackRequest(activity, "arcmobile_games_click").send();
    }

    @Override
    protected boolean shouldShowTitle(TitleLayout titleLayout) {
        // Returning true shows the title bar. The return listener is cleared, and the right button
        // leaves through goBackInActivity.
        titleLayout.setTitle(ResourceHelper.getString(context, "games"));
        titleLayout.setReturnListener(null);
        titleLayout.setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBackInActivity();
            }
        });
        return true;
    }

    @Override
    protected boolean shouldRebuildOnRotate() {
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    class BannerPagerAdapter extends PagerAdapter {

        /**
         * Zero games give no pages and one game gives a single page that does not wrap. Two or
         * more give Integer.MAX_VALUE positions, which instantiateItem maps back onto the list.
         */
        @Override
        public int getCount() {
            if (bannerGames == null || bannerGames.isEmpty())
                return 0;
            else if (bannerGames.size() == 1)
                return 1;
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is the inflated view itself, so the object returned by instantiateItem is
            // matched by identity.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object eleView) {
            container.removeView((View) eleView);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position wraps onto the list: with 3 games, position 7 gives index 1 and
            // 1073741823 gives index 0, the first game. The negative branch folds a negative
            // remainder back into range.
            int index = position % bannerGames.size();
            if (index < 0) {
                index = index + bannerGames.size();
            }
            final Game game = bannerGames.get(index);

            View view = LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "arc_item_games_banner", "layout"), null);
            final BannerViewHolder viewHolder = new BannerViewHolder();
            ViewInjector.inject(viewHolder, view);
            // In landscape, a long side up to 960 px takes the first landscape ad and a larger one
            // takes the second. In portrait, a short side up to 640 px takes the first portrait ad
            // and a larger one takes the second.
            String adImgUrl = null;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (ScreenUtils.getLongSide(context) <= 960) {
                    adImgUrl = game.getLandscapeAdOne();
                } else {
                    adImgUrl = game.getLandscapeAdTwo();
                }

            } else {
                if (ScreenUtils.getShortSide(context) <= 640) {
                    adImgUrl = game.getPortraitAdOne();
                } else {
                    adImgUrl = game.getPortraitAdTwo();
                }
            }

            // The placeholder stays until the image finishes loading, then turns INVISIBLE so it
            // keeps its space. With an empty URL it remains visible.
            viewHolder.defaultIcon.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(adImgUrl)) {
                NetworkManager.getInstance(context).displayImage(adImgUrl, viewHolder.imageView, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        viewHolder.defaultIcon.setVisibility(View.INVISIBLE);
                    }
                });
            }

            // Same navigation as showGameDetail, using the game captured for this page.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("game", game);
                    replaceFragment(GameDetailFragment.class, bundle);
                }
            });


            // destroyItem removes this same view reference from the container, so it has to be
            // added here.
            container.addView(view);
            return view;
        }

        final class BannerViewHolder {
            @ViewResource(name = "image_view", type = "id")
            ImageView imageView;
            @ViewResource(name = "default_icon", type = "id")
            TextView defaultIcon;
        }
    }

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * A drag stops the timer so the pager does not jump under the user's finger. Reaching
         * idle, after a drag or after an automatic move, restarts the 3000 ms countdown, and this
         * is what keeps the banner cycling.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    handler.removeCallbacks(autoScrollTask);
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    handler.removeCallbacks(autoScrollTask);
                    handler.postDelayed(autoScrollTask, 3000);
                    break;
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }
    }

    private final class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            // Skips the tick when no banner list is loaded.
            if (bannerGames == null || bannerGames.isEmpty())
                return;

            // Steps one page forward. Starting from the middle of Integer.MAX_VALUE pages leaves
            // over a billion steps before the end.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each request is sent only while its data is missing, so a rebuilt view reuses lists
        // already fetched.
        if (bannerGames == null) {
            new AllGamesRequest(activity).setCallback(new BannerLoadListener(this)).execute();
        }
        if (games != null) {
            gamesAdapter.notifyDataSetChanged();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            new GameListRequest(activity).setCallback(new GamesLoadListener(this)).execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending task is removed before the handler is dropped; after this line handler is
        // null.
        handler.removeCallbacks(autoScrollTask);
        handler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
