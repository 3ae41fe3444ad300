package com.dordenix.arc.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenix.arc.annotation.ViewResource;
import com.dordenix.arc.bean.Game;
import com.dordenix.arc.net.NetworkManager;
import com.dordenix.arc.util.AppLaunchButton;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.ViewInjector;

import java.util.List;

/**
 * Adapter for game rows. It keeps the caller's list by reference, so changes made to that list
 * show only after setGames or notifyDataSetChanged.
 */
public final class GameListAdapter extends BaseAdapter {
	private Context	       context;
	private List<Game>	mGames;

	public GameListAdapter(Context context, List<Game> list) {
		this.context = context;
		this.mGames = list;
	}

	private Game getGameAt(int position) {
		return mGames.get(position);
	}

	public void setGames(List<Game> mGames) {
		this.mGames = mGames;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return mGames != null ? mGames.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getGameAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: the holder is built once per inflated view and found again later
		// through the tag.
		if (convertView == null) {
		        convertView = LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "arc_item_game", "layout"), null);
			GameViewHolder holder = new GameViewHolder();
			ViewInjector.inject(holder, convertView);
			convertView.setTag(holder);
		}
		GameViewHolder holder = (GameViewHolder) convertView.getTag();
		Game game = getGameAt(position);
		// Clears the recycled row's old icon so it does not show while the new one loads.
		holder.iconImageView.setImageBitmap(null);
		NetworkManager.getInstance(context).displayImage(game.getGameIcon(), holder.iconImageView, null);
		holder.gameName.setText(game.getGameName());
		holder.gameDesc.setText(game.getGameDescription());

		// The app's own entry, matched by package name, gets no launch button. INVISIBLE keeps the
		// row layout the same.
		if (context.getPackageName().equals(game.getUniqueKey())) {
			holder.installButton.setVisibility(View.INVISIBLE);
		} else {
			holder.installButton.setVisibility(View.VISIBLE);
			AppLaunchButton.bindLaunchButton(context, holder.installButton, game.getUniqueKey());
		}

		return convertView;
	}

	private final class GameViewHolder {
		@ViewResource(name = "image_view", type = "id")
		private ImageView iconImageView;
		@ViewResource(name = "game_name", type = "id")
		private TextView  gameName;
		@ViewResource(name = "game_desc", type = "id")
		private TextView  gameDesc;
		@ViewResource(name = "install", type = "id")
		private TextView  installButton;
	}
}
