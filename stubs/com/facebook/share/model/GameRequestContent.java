// Stand-in for the Facebook SDK's GameRequestContent (see ShareContent: the values are not kept).
package com.facebook.share.model;

public final class GameRequestContent {
    public static class Builder {
        public Builder setMessage(String message) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent();
        }
    }
}
