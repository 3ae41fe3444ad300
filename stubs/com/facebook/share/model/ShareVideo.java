// Stand-in for the Facebook SDK's ShareVideo (see ShareContent: the values are not kept).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {
    public static class Builder {
        public Builder setLocalUrl(Uri localUrl) {
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo();
        }
    }
}
