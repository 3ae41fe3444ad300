/*
 * Plays the video at the "videoUrl" argument in a VideoView with a MediaController, with no title
 * bar. On rotation the fragment rebuilds: clearViews stores the current position in playPosition,
 * and createContentView seeks there before starting playback. onResume leaves the screen with a
 * toast when the device is offline. onDestroy drops the view, controller and activity references.
 */
package com.dordenix.arc.ui.home;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dordenix.arc.annotation.ViewResource;
import com.dordenix.arc.ui.BaseFragment;
import com.dordenix.arc.ui.view.TitleLayout;
import com.dordenix.arc.util.NetworkUtil;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.ToastHelper;
import com.dordenix.arc.util.ViewInjector;

public class VideoPlayFragment extends BaseFragment {

    @ViewResource(name = "video_view", type = "id")
    private VideoView videoView;
    private MediaController mediaController;

    private String videoUrl = "";
    /**
     * In milliseconds; it is zero on the first build, so playback starts at the beginning.
     */
    private int playPosition;

    @Override
    protected View createContentView(LayoutInflater inflater, View parent) {
        View view = inflater.inflate(ResourceHelper.getResourceId(context, "arc_fragment_play_video", "layout"), null);
        ViewInjector.inject(this, view);

        // The controller and the view are bound both ways: the view is the controller's player,
        // and the controller is the view's controller.
        mediaController = new MediaController(getActivity());
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);

        videoView.setVideoURI(Uri.parse(videoUrl));
        // A view rebuilt on rotation goes on from where clearViews read the position.
        videoView.seekTo(playPosition);
        videoView.requestFocus();
        videoView.start();
        return view;
    }

    @Override
    protected boolean shouldShowTitle(TitleLayout titleLayout) {
        return false;
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        if (getArguments() != null) {
            videoUrl = getArguments().getString("videoUrl");
        }
    }

    @Override
    protected boolean shouldRebuildOnRotate() {
        return true;
    }

    @Override
    protected void clearViews() {
        super.clearViews();
        playPosition = videoView.getCurrentPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView = null;
        mediaController = null;
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so a network lost while the screen was away also closes the
        // player.
        if (!NetworkUtil.getInstance(activity).isConnected()) {
            ToastHelper.showToast(activity,"Please check your network.");
            goBackInActivity();
        }
    }
}
