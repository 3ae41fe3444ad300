/*
 * Shows a single image full screen over a translucent background, with no title bar. initFragment
 * reads the "imageUrl" argument, and createContentView loads it into a TouchImageView through
 * NetworkManager. A tap on the image or on the rest of the view leaves through goBackInActivity.
 */
package com.dordenix.arc.ui.home;

import android.view.LayoutInflater;
import android.view.View;

import com.dordenix.arc.annotation.ViewResource;
import com.dordenix.arc.net.NetworkManager;
import com.dordenix.arc.ui.BaseFragment;
import com.dordenix.arc.ui.view.TitleLayout;
import com.dordenix.arc.ui.view.TouchImageView;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.ViewInjector;

public class ImageShowFragment extends BaseFragment {

    @ViewResource(name = "image_view", type = "id")
    private TouchImageView imageView;

    /**
     * Stays null when the fragment has no arguments.
     */
    private String imageUrl;

    @Override
    protected View createContentView(LayoutInflater inflater, View parent) {
        View view = inflater.inflate(ResourceHelper.getResourceId(context, "arc_fragment_show_image", "layout"), null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackInActivity();
            }
        });
        // Injection must come before displayImage, because it is what fills imageView from the
        // inflated layout.
        ViewInjector.inject(this, view);

        NetworkManager.getInstance(context).displayImage(imageUrl, imageView, null);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackInActivity();
            }
        });

        return view;
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        if (getArguments() != null) {
            imageUrl = getArguments().getString("imageUrl");
        }
    }


    @Override
    protected boolean shouldShowTitle(TitleLayout titleLayout) {
        return false;
    }

    @Override
    protected BackgroundMode getBackgroundMode() {
        return BackgroundMode.TRANSLUCENT;
    }
}
