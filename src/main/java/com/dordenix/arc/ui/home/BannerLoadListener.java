/*
 * Handles the banner-list response for GamesFragment. On success it stores the list on the
 * fragment and hides the pager when the list is null or empty. Otherwise it refreshes the adapter,
 * jumps to the middle of the pager and starts the auto-scroll timer.
 */
package com.dordenix.arc.ui.home;

import android.view.View;

import com.android.volley.VolleyError;
import com.dordenix.arc.bean.Game;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.net.NetworkManager;

import java.util.List;

final class BannerLoadListener implements NetworkManager.ResponseCallback<List<Game>> {

    final GamesFragment fragment;

    BannerLoadListener(GamesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Result<List<Game>> result) {
        // The list is stored on the fragment so that onViewCreated skips a new banner request when
        // the view is rebuilt.
        fragment.bannerGames = result.getResult();
        if (fragment.bannerGames == null || fragment.bannerGames.isEmpty()) {
            fragment.viewPager.setVisibility(View.GONE);
        } else {
            fragment.viewPager.setVisibility(View.VISIBLE);
            fragment.bannerAdapter.notifyDataSetChanged();
            // start in the middle of the endless pager so it can scroll either way
            fragment.viewPager.setCurrentItem(1073741823);
            // Removing before posting leaves only one pending task, so a repeated response does
            // not make the banner advance twice per tick.
            fragment.handler.removeCallbacks(fragment.autoScrollTask);
            fragment.handler.postDelayed(fragment.autoScrollTask, 3000);
        }
    }

    @Override
    public void onFailure(Result<List<Game>> result) {

    }

    @Override
    public void onError(VolleyError error) {

    }
}
