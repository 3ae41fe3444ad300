package com.dordenix.arc.ui.home;

import android.view.View;

import com.dordenix.arc.net.request.TrackRequest;
import com.dordenix.arc.ui.WebViewFragment;
import com.dordenix.arc.ui.view.TitleLayout;
import com.dordenix.arc.util.ApiUrls;
import com.dordenix.arc.util.ResourceHelper;

public class ForumFragment extends WebViewFragment {
	
	@Override
	protected final boolean shouldShowTitle(TitleLayout titleLayout) {
		titleLayout.setTitle(ResourceHelper.getString(context, "arc_forum"));
		// Sets the title text, then leaves the decision to show it to the base class.
		return super.shouldShowTitle(titleLayout);
	}

	@Override
	protected final boolean handleUrl(String url) {

		return super.handleUrl(url);
	}

	@Override
	protected final void setupViews() {
		loadUrl(ApiUrls.formatUrl(ApiUrls.forumUrl, context));
		//论坛点击统计
		new TrackRequest(activity, "arcmobile_forum_click").send();
	}
	
	@Override
	protected final void refreshAfterLogin() {
		// After login the forum is reloaded and its history cleared, so going back does not return
		// to pages seen before login. The return button is hidden to match.
		titleLayout.setTitle(ResourceHelper.getString(context, "arc_forum"));
		webView.clearHistory();
		loadUrl(ApiUrls.formatUrl(ApiUrls.forumUrl, context));
		titleLayout.setReturnVisibility(View.INVISIBLE);
	}
	
}
