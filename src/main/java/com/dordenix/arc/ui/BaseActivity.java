package com.dordenix.arc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dordenix.arc.sdk.SDKCore;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.ScreenUtils;

/**
 * Base of every SDK screen. onCreate applies the configured orientation and full screen mode,
 * registers the screen with ActivityStack, reads the intent, builds the content and shows the
 * first fragment, in that order.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Activity activity;
    protected Context context;
    protected SDKCore config;
    protected Class<? extends Fragment> fragmentClass;
    protected Bundle fragmentArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        config = SDKCore.getInstance();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The configured values are the defaults; readIntentArgs may change them for one screen.
        setScreenOrientation(config.getScreenOrientation(context));
        setFullScreen(config.isFullScreen(context));
        ActivityStack.getInstance().addActivity(this);
        readIntentArgs(getIntent());
        setupContent();
        showFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    /**
     * Starts a fresh argument bundle for the first fragment. Subclasses copy their extras into it.
     */
    protected void readIntentArgs(Intent intent) {
        fragmentArgs = new Bundle();
    }

    /**
     * Sets a single frame as content; fragments are shown in it.
     */
    protected void setupContent() {
        FrameLayout container = new FrameLayout(this);
        container.setId(ResourceHelper.getResourceId(context, "fragment_container", "id"));
        setContentView(container);
    }

    protected void showFragment() {
    }

    /**
     * The view that holds this screen's fragments.
     */
    protected int getFragmentContainerId() {
        return ResourceHelper.getResourceId(context, "fragment_container", "id");
    }

    /**
     * Puts the fragment in place of the one shown. Only the first fragment is left off the back
     * stack, so goBack returns to the one replaced.
     */
    public void replaceFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        FragmentManager manager = getSupportFragmentManager();
        int containerId = getFragmentContainerId();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(containerId, Fragment.instantiate(this, clazz.getName(), bundle));
        if (manager.findFragmentById(containerId) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Puts the fragment in place of the one shown and keeps the one replaced on the back stack.
     */
    public void pushFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(getFragmentContainerId(), Fragment.instantiate(this, clazz.getName(), bundle));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Pops the last fragment; finishes the screen when nothing is left to pop.
     */
    public void goBack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    /**
     * The SDK's pages ask for results through their activity (the avatar picker, FaceBookHelper):
     * those come back here and go on to the fragment shown. A fragment's own requests carry its
     * index and were handed to it by super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The back key goes to the fragment shown, as the title's return button does.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).handleBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A centred window nine tenths of the short side wide, over a dimmed background.
     */
    public void applyDialogStyle() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        window.setLayout((int) (ScreenUtils.getShortSide(context) * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A window filling the screen.
     */
    public void applyPageStyle() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected void setScreenOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    protected void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
