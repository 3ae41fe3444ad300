/*
 * Opens the detail screen for a tapped list row by reading the row's game from the adapter and
 * passing it to GamesFragment.showGameDetail.
 */
package com.dordenix.arc.ui.home;

import android.view.View;
import android.widget.AdapterView;

import com.dordenix.arc.bean.Game;

final class GamesItemClickListener implements AdapterView.OnItemClickListener {

    final GamesFragment fragment;

    GamesItemClickListener(GamesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Game game = (Game) adapterView.getItemAtPosition(position);

        // A row for which the adapter returns null is ignored.
        if (game == null)
            return;

        fragment.showGameDetail(game);
    }

}
