// Stand-in for the Facebook SDK's ShareContent: the base of the share models. Nothing here can
// post a share, so the models keep none of the values their builders are given.
package com.facebook.share.model;

public abstract class ShareContent {
}
