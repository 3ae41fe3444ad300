/*
 * Receives the game-list response for GamesFragment and hides its progress bar on success, failure
 * and network error alike.
 */
package com.dordenix.arc.ui.home;

import android.view.View;

import com.android.volley.VolleyError;
import com.dordenix.arc.bean.Game;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.net.NetworkManager;

import java.util.List;

final class GamesLoadListener implements NetworkManager.ResponseCallback<List<Game>> {

    final GamesFragment fragment;

    GamesLoadListener(GamesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Result<List<Game>> result) {
        fragment.progressBar.setVisibility(View.GONE);
        // The list is kept on the fragment, so after a rebuild onViewCreated only refreshes the
        // adapter instead of fetching again.
        fragment.games = result.getResult();
        fragment.gamesAdapter.setGames(fragment.games);
    }

    @Override
    public void onFailure(Result<List<Game>> result) {
        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(VolleyError error) {
        fragment.progressBar.setVisibility(View.GONE);
    }
}
