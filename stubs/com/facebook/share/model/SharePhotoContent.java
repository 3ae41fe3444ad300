// Stand-in for the Facebook SDK's SharePhotoContent (see ShareContent: the values are not kept).
package com.facebook.share.model;

import java.util.List;

public final class SharePhotoContent extends ShareContent {
    public static class Builder {
        public Builder setPhotos(List<SharePhoto> photos) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
