/*
 * Image-loader callbacks for the captcha download. All four callbacks are empty, so on start,
 * failure, completion or cancel nothing happens beyond the loader's own display of the image into
 * the captcha view.
 */
package com.dordenix.arc.ui.login;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class CaptchaImageLoadListener implements ImageLoadingListener {
    final EmailLoginFragment fragment;

    CaptchaImageLoadListener(EmailLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
    }
}
