/*
 * Handles the login request's result for the email the user typed. On success it tags the returned
 * user info with that email and the ARC_User type, then saves the derived account. Only when
 * saving succeeds does it report the login to the SDK core and close the activity; a failed save
 * shows a toast instead. On failure, the server's code chooses the feedback: an inline message
 * under the email or password field, a toast, or showing and reloading the captcha.
 */
package com.dordenix.arc.ui.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dordenix.arc.bean.Account;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.bean.UserType;
import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.net.NetworkManager;
import com.dordenix.arc.sdk.SDKCore;
import com.dordenix.arc.util.ToastHelper;

final class UserInfoCallback implements NetworkManager.ResponseCallback<UserInfo> {
    final EmailLoginFragment fragment;
    final String email;

    UserInfoCallback(EmailLoginFragment fragment, String email) {
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public final void onError(VolleyError error) {
    }

    @Override
    public final void onSuccess(Result<UserInfo> result) {
        if (result != null) {
            UserInfo userInfo = result.getResult();
            // The email comes from the input rather than the response, so the stored account
            // carries exactly what was typed, after trimming.
            userInfo.setEmail(email);
            userInfo.setUserType(UserType.ARC_User);
            Account account = userInfo.getAccount(userInfo);
            if (AccountManager.getInstance().saveAccount(fragment.activity, account)) {
                SDKCore.getInstance().onLoginSuccess(fragment.activity, userInfo);
                fragment.finishActivity();
            }
            else {
                Toast.makeText(fragment.getActivity(), "update account error", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onFailure(Result result) {
        // Codes 20001, 20002 and 20004 show an inline prompt only when the message is non-empty;
        // otherwise the prompt keeps its earlier state. Code 20007 reveals the captcha field and
        // image, which also makes validateInput start requiring a captcha. Code 20008 loads a new
        // captcha and shows the message under it.
        switch (result.getCode()) {
            case 20001:
                if (!TextUtils.isEmpty(result.getMsg())) {
                    fragment.emailPrompt.setText(result.getMsg());
                    fragment.emailPrompt.setVisibility(View.VISIBLE);
                }
                break;
            case 20002:
                if (!TextUtils.isEmpty(result.getMsg())) {
                    fragment.passwordPrompt.setText(result.getMsg());
                    fragment.passwordPrompt.setVisibility(View.VISIBLE);
                }
                break;
            case 20004:
                if (!TextUtils.isEmpty(result.getMsg())) {
                    fragment.passwordPrompt.setText(result.getMsg());
                    fragment.passwordPrompt.setVisibility(View.VISIBLE);
                }
                break;
            case 20003:
            case 20005:
            case 20006:
                ToastHelper.showToast(fragment.activity, result.getMsg());
                break;
            case 20007:
                fragment.captchaInput.setVisibility(View.VISIBLE);
                fragment.captchaImage.setVisibility(View.VISIBLE);
                fragment.loadCaptcha();
                break;
            case 20008:
                fragment.loadCaptcha();
                fragment.captchaPrompt.setText(result.getMsg());
                fragment.captchaPrompt.setVisibility(View.VISIBLE);
                break;
            default:
                ToastHelper.showToast(fragment.activity, result.getMsg());
        }
    }
}
