/*
 * Shows a dialog-style guest login screen. Pressing continue sends a device login request built
 * from the SDK's device ID. On success the returned user info is rewritten as a guest, saved as an
 * account, reported to SDKCore, and the activity is finished. Cancel, the title's right button and
 * back each push LoginFragment instead.
 */
package com.dordenix.arc.ui.login;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.dordenix.arc.annotation.ViewResource;
import com.dordenix.arc.bean.Account;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.bean.UserType;
import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.net.NetworkManager.ResponseCallback;
import com.dordenix.arc.net.request.DeviceLoginRequest;
import com.dordenix.arc.sdk.SDKCore;
import com.dordenix.arc.ui.BaseFragment;
import com.dordenix.arc.ui.view.TitleLayout;
import com.dordenix.arc.util.LogUtil;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.ToastHelper;
import com.dordenix.arc.util.ViewInjector;

public class GuestLoginFragment extends BaseFragment {
	final String tag = GuestLoginFragment.class.getSimpleName();
	@ViewResource(name = "continue_btn", type = "id")
	private Button continueButton;

	@ViewResource(name = "cancel_btn", type = "id")
	private Button cancelButton;

	@Override
	protected final View createContentView(LayoutInflater inflater,
			View container) {
		View view = inflater.inflate(ResourceHelper.getResourceId(getActivity(),
				"arc_guest_login_fragment", "layout"), null);

		// Injection fills the annotated button fields, so it must run before the listeners below
		// are attached or both buttons are still null.
		ViewInjector.inject(this, view);
		setTransparentBackground();

		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request and all callbacks need activity, so without it the screen closes
				// instead of logging in.
				if (activity == null) {
					finishActivity();
					LogUtil.debug(tag, "mActivity is NULL !");
					return;
				}
				DeviceLoginRequest loginRequest = new DeviceLoginRequest(
						activity, SDKCore.getInstance().getDeviceID(activity));
				loginRequest
						.setCallback(new ResponseCallback<UserInfo>() {

							@Override
							public void onSuccess(Result<UserInfo> userInfoResult) {
								// A success with a null result does nothing: nothing is saved,
								// SDKCore is not told, and the screen stays open.
								if (userInfoResult.getResult() != null) {
									UserInfo userInfo = userInfoResult
											.getResult();
									// The guest email, name and type are set before getAccount is
									// called, so the saved account carries these guest values.
									userInfo.setEmail("");
									userInfo.setDisplayName("Guest");
									userInfo.setUserType(UserType.Guest);
									Account account = userInfo
											.getAccount(userInfo);
									// here we have login success, save account
									if (AccountManager.getInstance()
											.saveAccount(activity, account)) {
										SDKCore.getInstance().onLoginSuccess(
												activity, userInfo);
										finishActivity();
									} else {
										ToastHelper.showToast(activity,
												"update account error");
									}
								}
							}

							@Override
							public void onFailure(Result userInfoResult) {
								// The server's message is passed on, but the screen is not closed.
								SDKCore.getInstance().onLoginFailed(
										userInfoResult.getMsg());

							}

							@Override
							public void onError(VolleyError volleyError) {
								// A network error is only logged; SDKCore gets no callback and the
								// dialog stays open.
								LogUtil.debug("test", "onError");

							}
						}).setShowDialog(true).execute();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pushFragment(LoginFragment.class, null);
			}
		});

		return view;
	}

	@Override
	protected final boolean shouldShowTitle(TitleLayout mTitleLayout) {
		mTitleLayout.setTitle(ResourceHelper.getString(getActivity(),
				"arc_guest_login"));
		// The return action is cleared, so the title's right button is its only navigation.
		mTitleLayout.setReturnListener(null);
		mTitleLayout.setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pushFragment(LoginFragment.class, null);
			}
		});
		return true;
	}

	@Override
	protected final boolean isDialogMode() {
		return true;
	}
	
	@Override
	public final void handleBack() {
		pushFragment(LoginFragment.class, null);
	}
}
