package com.dordenix.arc.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dordenix.arc.annotation.ViewResource;
import com.dordenix.arc.bean.Account;
import com.dordenix.arc.bean.Game;
import com.dordenix.arc.bean.Notice;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.net.NetworkManager;
import com.dordenix.arc.net.request.GameViewRequest;
import com.dordenix.arc.ui.ActivityContainer;
import com.dordenix.arc.ui.BaseFragment;
import com.dordenix.arc.ui.indicator.IconPageIndicator;
import com.dordenix.arc.ui.indicator.IconPagerAdapter;
import com.dordenix.arc.ui.view.TitleLayout;
import com.dordenix.arc.util.AppLaunchButton;
import com.dordenix.arc.util.LogUtil;
import com.dordenix.arc.util.NetworkUtil;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.ScreenUtils;
import com.dordenix.arc.util.ToastHelper;
import com.dordenix.arc.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one game's icon, name, description and launch button, plus a pager of its video and
 * screenshots. The game comes from the "game" parcelable argument.
 */
public class GameDetailFragment extends BaseFragment {
	
	private final static String TAG = GameDetailFragment.class.getSimpleName();

	
	@ViewResource(name = "image_view", type = "id")
	private ImageView gameIcon;
	@ViewResource(name = "game_name", type = "id")
	private TextView gameName;
	@ViewResource(name = "install", type = "id")
	private TextView installButton;
	
	@ViewResource(name = "game_desc", type = "id")
	TextView gameDesc;
	@ViewResource(name = "view_more", type = "id")
	TextView viewMoreButton;
	
	@ViewResource(name = "view_pager_layout", type = "id")
	private View viewPagerLayout;
	@ViewResource(name = "view_pager", type = "id")
	private ViewPager viewPager;
	@ViewResource(name = "indicator", type = "id")
	private IconPageIndicator pageIndicator;
	
	private Game game;
	
	private ScreenshotPagerAdapter pagerAdapter;
	/**
	 * Each entry holds a URL in name and a page type in count: 0 for a screenshot, 1 for the
	 * video.
	 */
	private List<ValueHolder> mediaItems = new ArrayList<ValueHolder>();
	
	@Override
	protected final View createContentView(LayoutInflater inflater, View contentContainer) {
		View contentView = inflater.inflate(ResourceHelper.getResourceId(context, "arc_fragment_game_detail", "layout"), null);
		ViewInjector.inject(this, contentView);
		
		// pagerAdapter and mediaItems are built in initFragment and must be ready here, because
		// the page limit below is taken from the list size at this point.
		viewPager.setAdapter(pagerAdapter);
		pageIndicator.setViewPager(viewPager);
		// Keeps every page alive, so each one is inflated only once. For example, a video plus 4
		// screenshots gives a limit of 5.
		viewPager.setOffscreenPageLimit(mediaItems.size());
		viewPager.setPageMargin(ScreenUtils.dpToPx(context, 10));
		viewPager.setOnPageChangeListener(new PageChangeListener());
		
		if (game != null) {
			NetworkManager.getInstance(context).displayImage(game.getGameIcon(), gameIcon, null);
			gameName.setText(game.getGameName());
			
			// The description starts capped at four lines. View-more lifts the cap and hides
			// itself, and nothing restores the short form.
			gameDesc.setMaxLines(4);
			gameDesc.setText(game.getGameDescription());
		}
		
		viewMoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewMoreButton.setVisibility(View.GONE);
				gameDesc.setMaxLines(Integer.MAX_VALUE);
			}
		});
		return contentView;
	}
	
	@Override
	protected final void initFragment() {
		super.initFragment();
		// Without arguments, game stays null and the header views and launch button are left
		// untouched.
		if (getArguments() != null) {
			try {
				game = getArguments().getParcelable("game");
			} catch (NullPointerException e) {
				game = new Game();
			}
		}
		if (game != null) {
			if (game.getScreenshots() != null && ! game.getScreenshots().isEmpty()) {
				for (String url : game.getScreenshots()) {
					ValueHolder holder = new ValueHolder();
					holder.name = url;
					mediaItems.add(holder);
				}
			}
			// The video is inserted at index 0 so it is always the first page. For example, 3
			// screenshots plus a video give 4 pages, with the video at position 0.
			if (! TextUtils.isEmpty(game.getVideoLinkMp4())) {
				ValueHolder holder = new ValueHolder();
				holder.name = game.getVideoLinkMp4();
				holder.count = 1;
				mediaItems.add(0, holder);
			}
		}
		pagerAdapter = new ScreenshotPagerAdapter();
	}
	
	@Override
	protected final boolean shouldShowTitle(TitleLayout titleLayout) {
		titleLayout.setTitle(ResourceHelper.getString(context, "games"));
		return true;
	}
	
	@Override
	protected final void onViewReady() {
		super.onViewReady();
		Account account = AccountManager.getInstance().getCurrentAccount(context);
		// Guests (no account, or user type -1) and a screen opened without a game skip the
		// request, since getGameId is called on the game.
		if (account == null || account.getUserType() == Account.USERTYPE_GUEST || game == null) {
			return ;
		}
		// Failure and error handlers are empty and the error toast is disabled, so a failed
		// request stays silent.
		new GameViewRequest(activity, account, game.getGameId())
		.setCallback(new NetworkManager.ResponseCallback<Notice>() {

			@Override
			public void onFailure(Result<Notice> result) {

			}

			@Override
			public void onSuccess(Result<Notice> result) {
				// The response carries the unread total. The badge is updated only when the host
				// activity is ActivityTab.
				Notice notice = result.getResult();
				if (notice != null) {
					if (activity instanceof ActivityTab) {
						((ActivityTab) activity).updateMessageBadge(notice.getNotifTotal());
					}
				}
			}

			@Override
			public void onError(VolleyError error) {

			}
		}).disableErrorToast().execute();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// The launch button is bound on every resume rather than once at view creation.
		if (game != null) {
			if (context.getPackageName().equals(game.getUniqueKey())) {
				installButton.setVisibility(View.INVISIBLE);
			} else {
				installButton.setVisibility(View.VISIBLE);
				AppLaunchButton.bindLaunchButton(context, installButton, game.getUniqueKey());
			}
		}
	}
	
	private final class ScreenshotPagerAdapter extends PagerAdapter implements IconPagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page's view is its own key object, which matches the identity check in
			// isViewFromObject.
			container.removeView((View) object);
		}
		
		@Override
		public int getCount() {
			return mediaItems != null && ! mediaItems.isEmpty() ? mediaItems.size() : 0;
		}
		
		@Override
		public int getIconResId(int index) {
			// Every indicator dot uses the same selector drawable, whatever the index.
			return ResourceHelper.getResourceId(context, "arc_game_indicator_selector", "drawable");
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "arc_item_screenshots_video", "layout"), null);
			ScreenshotItemHolder holder = new ScreenshotItemHolder();
			ViewInjector.inject(holder, itemView);
			LogUtil.debug(TAG, "position:" + position);
			final ValueHolder item = mediaItems.get(position);
			// count picks the page type. Any other value leaves the page with no image and no
			// click action.
			switch(item.count) {
			case 0:
				holder.placeholder.setBackgroundResource(ResourceHelper.getResourceId(context, "arc_icon_logo", "drawable"));
				// The logo placeholder is hidden only when loading completes, so it stays visible
				// if the load never succeeds.
				NetworkManager.getInstance(context).displayImage(item.name, holder.image, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						holder.placeholder.setVisibility(View.INVISIBLE);
					}
					
				});
				holder.image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("imageUrl", item.name);
						replaceFragment(ImageShowFragment.class, bundle);
					}
				});
				break;
			case 1:
				holder.image.setImageBitmap(null);
				holder.placeholder.setBackgroundResource(ResourceHelper.getResourceId(context, "arc_icon_play", "drawable"));
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Playback is refused while offline. Otherwise the player opens in a new
						// container activity with the video URL.
						boolean connected = NetworkUtil.getInstance(activity).isConnected();
						if (!connected) {
							ToastHelper.showToast(activity, "Please check your network.");
							return;
						}
						Intent intent = new Intent(context, ActivityContainer.class);
						intent.putExtra("fragmentClazz", VideoPlayFragment.class);
						intent.putExtra("videoUrl", item.name);
						activity.startActivity(intent);
					}
				});
				break;
			}
			container.addView(itemView);
			return itemView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		// 内部类
		final class ScreenshotItemHolder {
			@ViewResource(name = "image_view", type = "id")
			ImageView image;
			@ViewResource(name = "default_icon", type = "id")
			TextView placeholder;
		}
	}
	
	private final class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// redraw the pager container while scrolling
			viewPagerLayout.invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			pageIndicator.setCurrentItem(position);
		}
	}
}
