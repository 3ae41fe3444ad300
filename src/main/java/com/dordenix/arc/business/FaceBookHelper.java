/*
 * Wraps the Facebook SDK for login, link, photo and video sharing, game requests, app invites, and
 * signing in to the ARC server with a Facebook token. Each share or request method builds a dialog
 * and registers a callback on the shared callbackManager. With a valid token it posts at once;
 * otherwise it runs facebookLogin first and posts from the login success callback. Login and share
 * results arrive only through onActivityResult, which the host activity forwards.
 * loginArcWithFacebook sends the current token to the server, saves the returned user as an
 * Account, and reports the login to SDKCore.
 */
package com.dordenix.arc.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.dordenix.arc.bean.Account;
import com.dordenix.arc.bean.Proguard;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.bean.ShareBean;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.bean.UserType;
import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.net.NetworkManager;
import com.dordenix.arc.net.request.FacebookRegisterRequest;
import com.dordenix.arc.sdk.SDKCore;
import com.dordenix.arc.ui.ActivityContainer;
import com.dordenix.arc.util.NetworkUtil;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaceBookHelper implements Proguard {
    private static final String APPREQUESTS_DIALOG = "apprequests";
    /**
     * One manager for the helper's life, so a login started by a share does not take the
     * forwarded activity results from the share dialog registered before it.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * Read permissions are used for a plain login. The publish list is kept separate because
     * publish permissions go through logInWithPublishPermissions instead of
     * logInWithReadPermissions.
     */
    private static final List<String> READ_PERMISSONS = Arrays.asList("public_profile", "user_friends", "email");
    private static final List<String> PUBLISH_PERMISSONS = Arrays.asList("publish_actions");

    /**
     * The context is not kept; the helper's only state is its callback manager.
     */
    public FaceBookHelper(Context context) {
    }

    /**
     * This hook and the other lifecycle hooks below are empty; the helper relies only on
     * onActivityResult being forwarded.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {

    }


    /**
     * Checks the network first and shows a No Network toast when offline. Without a valid token,
     * it logs in with read permissions and opens the invite on success. This method takes no
     * listener, so a cancelled or failed login ends silently.
     */
    public void inviteFriends(final Activity activity, final ShareBean shareBean) {
        if (!NetworkUtil.getInstance(activity).isConnected()) {
            ToastHelper.showToast(activity, "No Network");
            return;
        }

        if (isFBLoggedIn()) {
            openInviteDialog(activity, shareBean);
        } else {
            facebookLogin(activity, new LoginFacebookListener() {
                @Override
                public void onSuccess(String accessToken, String userId) {
                    openInviteDialog(activity, shareBean);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(String msg) {

                }
            }, false);
        }

    }


    /**
     * The dialog's callback is registered before any login, so both the login result and the later
     * request result pass through the same manager. Login cancel and error go to
     * shareFacebookListener, which must be non-null because every branch calls it without a check.
     */
    public void gameRequests(final Activity activity, final ShareBean shareBean, final ShareFacebookListener shareFacebookListener) {
        final GameRequestDialog requestDialog = new GameRequestDialog(activity);

        requestDialog.registerCallback(callbackManager, getShareCallback(shareFacebookListener));
        if (isFBLoggedIn()) {
            openGameRequests(shareBean, requestDialog, shareFacebookListener);
        } else {
            facebookLogin(activity, new LoginFacebookListener() {
                @Override
                public void onSuccess(String accessToken, String userId) {
                    openGameRequests(shareBean, requestDialog, shareFacebookListener);
                }

                @Override
                public void onCancel() {
                    shareFacebookListener.onCancel();
                }

                @Override
                public void onError(String msg) {
                    shareFacebookListener.onError(msg);
                }
            }, false);
        }
    }

    private void openGameRequests(ShareBean shareBean, GameRequestDialog requestDialog, ShareFacebookListener shareFacebookListener) {
        GameRequestContent build = new GameRequestContent.Builder()
                .setMessage(shareBean.getDescription())
                .build();
        // Only the description is sent as the message. When the dialog cannot show this content,
        // the listener gets an error and no dialog appears.
        if (requestDialog.canShow(build)) {
            requestDialog.show(build);
        } else {
            shareFacebookListener.onError("Game request content cannot show.");
        }
    }

    private void openInviteDialog(Activity activity, ShareBean shareBean) {

        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(shareBean.getUrlLink())
                .setPreviewImageUrl(shareBean.getImageUrl())
                .build();
        // If the invite dialog cannot be shown, nothing happens and no error is reported.
        if (AppInviteDialog.canShow()) {
            AppInviteDialog.show(activity, content);
        }
    }

    /**
     * Checks only for a valid token, not for publish_actions, unlike sharePhoto and shareVideo;
     * when a login is needed it still asks for publish permission.
     */
    public void shareLink(final Activity activity, final ShareBean shareBean, final ShareFacebookListener shareFacebookListener) {
        final ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, getShareCallback(shareFacebookListener));
        if (isFBLoggedIn()) {
            // getShareCallback is called again here, so ShareApi gets a new callback object that
            // reports to the same listener as the one registered on the dialog.
            postLink(shareDialog, shareBean, getShareCallback(shareFacebookListener));
        } else {
            facebookLogin(activity, new LoginFacebookListener() {
                @Override
                public void onSuccess(String accessToken, String userId) {
                    postLink(shareDialog, shareBean, getShareCallback(shareFacebookListener));
                }

                @Override
                public void onCancel() {
                    shareFacebookListener.onCancel();
                }

                @Override
                public void onError(String msg) {
                    shareFacebookListener.onError(msg);
                }
            }, true);
        }

    }

    private void postLink(ShareDialog shareDialog, final ShareBean shareBean, FacebookCallback<Sharer.Result> callback) {
        // The profile matters only for the fallback. ShareApi is used when the dialog cannot show
        // links and a current profile exists; with neither, the share does nothing and the
        // listener hears nothing.
        Profile profile = Profile.getCurrentProfile();
        // An empty image url is passed as null, so no preview image is set.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(shareBean.getContentTitle())
                .setContentDescription(shareBean.getDescription())
                .setContentUrl(Uri.parse(shareBean.getUrlLink()))
                .setImageUrl(TextUtils.isEmpty(shareBean.getImageUrl()) ? null : Uri.parse(shareBean.getImageUrl()))
                .build();
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
        } else if (profile != null) {
            ShareApi.share(content, callback);
        }
    }

    private void postVideo(ShareDialog shareDialog, final ShareBean shareBean, FacebookCallback<Sharer.Result> callback) {

        // The share link is used as the video's local url, and an empty one gives a null url. The
        // preview photo is added only when a bitmap is present.
        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(TextUtils.isEmpty(shareBean.getUrlLink()) ? null : Uri.parse(shareBean.getUrlLink()))
                .build();

        SharePhoto photo = null;
        if (shareBean.getPreviewPhoto() != null) {
            photo = new SharePhoto.Builder()
                    .setBitmap(shareBean.getPreviewPhoto())
                    .build();
        }
        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(video)
                .setContentDescription(shareBean.getDescription())
                .setContentTitle(shareBean.getContentTitle())
                .setPreviewPhoto(photo)
                .build();
        // Unlike postLink, the ShareApi fallback here runs without checking for a current profile.
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            shareDialog.show(content);
        } else {
            ShareApi.share(content, callback);
        }
    }

    private void postPhoto(ShareDialog shareDialog, final ShareBean shareBean, FacebookCallback<Sharer.Result> callback) {
        List<SharePhoto> photos = new ArrayList<SharePhoto>();
        ArrayList<Bitmap> bmps = shareBean.getBitmaps();
        // Returns before any dialog or API call when there are no bitmaps, so the listener gets no
        // callback in that case.
        if (bmps == null || bmps.isEmpty()) {
            return;
        }
        // Each bitmap becomes one photo, in list order.
        for (Bitmap bitmap : bmps) {
            photos.add(new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build());

        }
        SharePhotoContent content = new SharePhotoContent.Builder()
                .setPhotos(photos)
                .build();
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(content);
        } else {
            ShareApi.share(content, callback);
        }
    }

    /**
     * Posts at once only with both a valid token and publish_actions. Otherwise it logs in asking
     * for publish permission, and on success posts with the same dialog and callback that were
     * built before login.
     */
    public void sharePhoto(final Activity activity, final ShareBean shareBean, final ShareFacebookListener shareFacebookListener) {
        final ShareDialog shareDialog = new ShareDialog(activity);
        final FacebookCallback<Sharer.Result> callback = getShareCallback(shareFacebookListener);
        shareDialog.registerCallback(callbackManager, callback);
        if (isFBLoggedIn() && hasPublishPermission()) {
            postPhoto(shareDialog, shareBean, callback);
        } else {
            facebookLogin(activity, new LoginFacebookListener() {
                @Override
                public void onSuccess(String accessToken, String userId) {
                    postPhoto(shareDialog, shareBean, callback);
                }

                @Override
                public void onCancel() {
                    shareFacebookListener.onCancel();
                }

                @Override
                public void onError(String msg) {
                    shareFacebookListener.onError(msg);
                }
            }, true);
        }

    }

    public void shareVideo(final Activity activity, final ShareBean shareBean, final ShareFacebookListener shareFacebookListener) {
        final ShareDialog shareDialog = new ShareDialog(activity);
        final FacebookCallback<Sharer.Result> callback = getShareCallback(shareFacebookListener);
        shareDialog.registerCallback(callbackManager, callback);
        if (isFBLoggedIn() && hasPublishPermission()) {
            postVideo(shareDialog, shareBean, callback);
        } else {
            facebookLogin(activity, new LoginFacebookListener() {
                @Override
                public void onSuccess(String accessToken, String userId) {
                    // Re-enters shareVideo instead of posting directly. A new dialog and callback
                    // are built on the kept manager, and the token and permission checks run again
                    // after login.
                    shareVideo(activity, shareBean, shareFacebookListener);
                }

                @Override
                public void onCancel() {
                    shareFacebookListener.onCancel();
                }

                @Override
                public void onError(String msg) {
                    shareFacebookListener.onError(msg);
                }
            }, true);
        }
    }

    /**
     * The callback is registered on the kept manager before login starts, so this login's result
     * reaches it through onActivityResult. permissonPublish chooses publish_actions over the read
     * permissions. listener may be null.
     */
    public void facebookLogin(final Activity activity, final LoginFacebookListener listener, boolean permissonPublish) {

        // On success, the listener receives the new access token's token string and user id; a
        // null listener makes every outcome silent.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (listener != null) {
                    listener.onSuccess(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId());
                }
            }

            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                if (listener != null)
                    listener.onError(e.getMessage());
            }
        });
        if (!permissonPublish) {
            LoginManager.getInstance().logInWithReadPermissions(activity, READ_PERMISSONS);

        } else {
            LoginManager.getInstance().logInWithPublishPermissions(activity, PUBLISH_PERMISSONS);
        }

    }

    /**
     * Checks only the current token's granted permissions; with no current token, the answer is
     * false.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * This getter and getFacebookUid return an empty string when no current token exists, and
     * loginArcWithFacebook relies on that empty token to skip its request. They do not check
     * expiry, unlike isFBLoggedIn.
     */
    public String getFacebookToken() {
        return AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getToken() : "";
    }

    public String getFacebookUid() {
        return AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getUserId() : "";
    }

    /**
     * A token counts only if it is present, its string is non-empty, and it has not expired.
     */
    public boolean isFBLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return (accessToken != null && !TextUtils.isEmpty(accessToken.getToken()) && !accessToken.isExpired());
    }

    /**
     * Only the Facebook SDK login ends here; this method changes no ARC account or cached user.
     */
    public void facebookLogout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Does nothing without a Facebook token. On success, the returned user is marked as a Facebook
     * user, given the token and uid read before the request, and stored as an Account.
     * onLoginSuccess runs only if that update succeeds. The request's own error toasts are
     * disabled: a network error shows net_error, and onFailure decides what else the user sees.
     */
    public void loginArcWithFacebook(final Activity activity, String initPS, String initMail) {
        // Kept in final locals so the callbacks below use these values even if the SDK's current
        // token changes while the request runs.
        final String fbToken = getFacebookToken();
        final String fbUid = getFacebookUid();

        if (!TextUtils.isEmpty(fbToken)) {
            new FacebookRegisterRequest(activity, fbToken, initPS, initMail)
                    .setCallback(new NetworkManager.ResponseCallback<UserInfo>() {
                        @Override
                        public void onError(VolleyError error) {
                            ToastHelper.showToast(activity, ResourceHelper.getString(activity, "net_error"));
                        }

                        @Override
                        public void onSuccess(Result<UserInfo> result) {
                            // A null result does nothing. The payload must be non-null, since
                            // setUserType is called on it without a check.
                            if (result != null) {
                                UserInfo userInfo = result.getResult();
                                userInfo.setUserType(UserType.FACEBOOK_User);
                                userInfo.setFacebookToken(fbToken);
                                userInfo.setFacebookUid(fbUid);
                                // getAccount stores the FACEBOOK_User id 1 as the account type, so
                                // a later UserInfo.getUserInfo maps it back to FACEBOOK_User.
                                Account account = userInfo.getAccount(userInfo);
                                if (AccountManager.getInstance().saveAccount(activity, account)) {
                                    SDKCore.getInstance().onLoginSuccess(activity, userInfo);
                                } else {
                                    ToastHelper.showToast(activity, "Update account error");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Result result) {
                            // Server error codes decide whether to show the message and which account page to open
                            switch (result.getCode()) {
                                case 20001:
                                case 20002:
                                case 20009:
                                    ToastHelper.showToast(activity, result.getMsg());
                                    break;
                                // 20006 opens the login page without a toast, while 20007 and
                                // 20008 show the server message first and then open it.
                                case 20006:
                                    ActivityContainer.startLoginActivity(activity, false, fbToken);
                                    break;
                                case 20007:
                                case 20008:
                                    ToastHelper.showToast(activity, result.getMsg());
                                    ActivityContainer.startLoginActivity(activity, false, fbToken);
                                    break;
                                // 20010, 20011 and 20012 open the login page with true instead of
                                // false; any code not listed, including unknown ones, does
                                // nothing.
                                case 20010:
                                    ActivityContainer.startLoginActivity(activity, true, fbToken);
                                    break;
                                case 20011:
                                case 20012:
                                    ActivityContainer.startLoginActivity(activity, true, fbToken);
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .disableErrorToast()
                    .setShowDialog(true).execute();
        }

    }

    /**
     * Must be called from the host activity's onActivityResult. Results that no login or share
     * registered for are ignored by the manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returned as a raw FacebookCallback so one object fits both dialog registration and ShareApi.
     * The listener must be non-null: every outcome calls it without a check, passing the post id
     * on success and the exception message on error.
     */
    private FacebookCallback getShareCallback(final ShareFacebookListener shareFacebookListener) {
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                shareFacebookListener.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                shareFacebookListener.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                shareFacebookListener.onError(e.getMessage());
            }
        };
    }

    /**
     * onSuccess receives the post id from the share result, and onError receives the exception
     * message.
     */
    public interface ShareFacebookListener extends Proguard {
        void onSuccess(String result);

        void onCancel();

        void onError(String errorMsg);
    }

    /**
     * onSuccess receives the access token string first, then the Facebook user id.
     */
    public interface LoginFacebookListener extends Proguard {
        void onSuccess(String accessToken, String userId);

        void onCancel();

        void onError(String msg);
    }
}
