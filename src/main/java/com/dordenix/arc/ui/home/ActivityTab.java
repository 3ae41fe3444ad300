package com.dordenix.arc.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.helpshift.Helpshift;
import com.dordenix.arc.annotation.ViewResource;
import com.dordenix.arc.bean.Account;
import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.manager.PreferenceStore;
import com.dordenix.arc.net.request.TrackRequest;
import com.dordenix.arc.ui.BaseMultiTabActivity;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.ViewInjector;

/**
 * 主Activity
 * 
 */
@ViewResource(name = "arc_main", type = "layout")
public class ActivityTab extends BaseMultiTabActivity {

	@ViewResource(name = "home_layout", type = "id")
	private View homeLayout;
	@ViewResource(name = "game_layout", type = "id")
	private View gameLayout;
	@ViewResource(name = "forum_layout", type = "id")
	private View forumLayout;
	@ViewResource(name = "support_layout", type = "id")
	private View supportLayout;
	@ViewResource(name = "new_games_text", type = "id")
	private TextView newGamesText;

	private TabInfo  gameTab;
	private TabInfo  homeTab;
	private TabInfo  forumTab;
	private TabInfo  supportTab;

	@Override
	protected final boolean isTabMode() {
		return true;
	}

	@Override
	protected final void setupContent() {
		// The layout's resource name and type come from this class's ViewResource annotation and are
		// resolved by name at runtime, so renaming the layout means changing the annotation too.
		ViewResource annotation = getClass().getAnnotation(ViewResource.class);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
		        getResources().getIdentifier(annotation.name(), annotation.type(), getPackageName()),
		        null);
		setContentView(contentView);
		// Injection must run before the tabs are built, because it fills the layout fields that
		// TabInfo and the click listeners below use.
		ViewInjector.inject(this, contentView);
		// The first TabInfo argument is the index that showTab takes, and the listeners below pass
		// the same 0–3 values, so the two must stay in step.
		gameTab = new TabInfo(1, ResourceHelper.getResourceId(activity, "content_layout_games", "id"),
		        gameLayout);
		homeTab = new TabInfo(0, ResourceHelper.getResourceId(activity, "content_layout_home", "id"),
		        homeLayout);
		forumTab = new TabInfo(2, ResourceHelper.getResourceId(activity, "content_layout_forum", "id"),
		        forumLayout);
		supportTab = new TabInfo(3, ResourceHelper.getResourceId(activity, "content_layout_support", "id"),
		        supportLayout);

		addTab(homeTab.withFragment(ThumbnailUploadFragment.class));
		addTab(gameTab.withFragment(GamesFragment.class));
		addTab(forumTab.withFragment(ForumFragment.class));
		addTab(supportTab.withFragment(SupportFragment.class));

		homeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTab(0);

			}
		});
		gameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTab(1);
			}
		});

		forumLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTab(2);
			}
		});

		supportLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Account account = AccountManager.getInstance().getCurrentAccount(activity);
				// With no account or a temporary user, the in-app support tab opens. Signed-in
				// users get the Helpshift FAQ screen instead, and the current tab does not change.
				if (account == null || account.isTempUser()) {
					showTab(3);
				} else {
					Helpshift.showFAQs(ActivityTab.this);
					//support点击统计
					new TrackRequest(ActivityTab.this, "arcmobile_support_click").send();
				}
			}
		});

		showTab(getDefaultTab());
		// Restores the badge from the last count saved by updateMessageBadge, so it shows before
		// any broadcast arrives.
		updateMessageBadge(PreferenceStore.getMessageNum(getApplication()));
	}

	public final void updateMessageBadge(int unReadCount) {
		// Only a positive count is shown. Every count is saved, so the next setupContent shows the
		// latest one; zero or less hides the badge.
		if (unReadCount > 0) {
			newGamesText.setVisibility(View.VISIBLE);
			// Appending "" turns the int into its decimal text, e.g. 7 becomes "7". Passing the
			// int alone would be read as a string resource id.
			newGamesText.setText(unReadCount + "");
		} else {
			newGamesText.setText("");
			newGamesText.setVisibility(View.INVISIBLE);
		}
		PreferenceStore.saveMessageNum(this, unReadCount);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered for the whole activity lifetime, so the badge updates even
		// while the activity is not in front.
		messageReceiver = new UpdateMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dordenix.messagenum");
		registerReceiver(messageReceiver, intentFilter);
		// visit点击统计
		new TrackRequest(this, "arcmobile_visit").send();
	}

	@Override
	protected void onDestroy() {
		detachTab(homeTab);
		detachTab(gameTab);
		detachTab(forumTab);
		detachTab(supportTab);
		homeTab = null;
		gameTab = null;
		forumTab = null;
		supportTab = null;
		super.onDestroy();
		unregisterReceiver(messageReceiver);
	}

	private UpdateMessageBroadcastReceiver messageReceiver;

	public class UpdateMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the message-count action updates the badge. A missing gameNewNum extra is read
			// as 0 and hides the badge.
			if (intent.getAction().equals("com.dordenix.messagenum")) {
				int gameNewNum = intent.getIntExtra("gameNewNum", 0);
				updateMessageBadge(gameNewNum);
			}
		}
	}
}
