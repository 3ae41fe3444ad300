// Stand-in for the Facebook SDK's ShareApi: no Facebook account is signed in here, so a share
// reports through the callback that it can't be posted.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    public static void share(ShareContent shareContent, FacebookCallback<Sharer.Result> callback) {
        if (callback != null) {
            callback.onError(new FacebookException("Facebook sharing is not available here"));
        }
    }
}
