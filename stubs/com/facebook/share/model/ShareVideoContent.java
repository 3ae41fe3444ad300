// Stand-in for the Facebook SDK's ShareVideoContent (see ShareContent: the values are not kept).
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {
    public static class Builder {
        public Builder setVideo(ShareVideo video) {
            return this;
        }

        public Builder setContentDescription(String description) {
            return this;
        }

        public Builder setContentTitle(String title) {
            return this;
        }

        public Builder setPreviewPhoto(SharePhoto photo) {
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent();
        }
    }
}
