/*
 * Base for the SDK's fragments: builds a shared frame with a title bar above a content area and
 * lets subclasses fill and tune it through hooks. onCreate gathers the context, input manager, SDK
 * core and image loader, then calls initFragment. onCreateView inflates the frame, asks the
 * hosting BaseActivity for dialog or page styling, chooses title visibility and background, and
 * places createContentView's result in the content area. onActivityCreated then calls onViewReady.
 * Navigation calls are forwarded to the host, which must be a BaseActivity for the casts to
 * succeed.
 */
package com.dordenix.arc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dordenix.arc.net.NetworkManager;
import com.dordenix.arc.sdk.SDKCore;
import com.dordenix.arc.ui.view.TitleLayout;
import com.dordenix.arc.util.LogUtil;
import com.dordenix.arc.util.ResourceHelper;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * activity and context both point to the hosting activity; they are set in onCreate and are
     * null before it runs.
     */
    public Activity activity;
    protected Context context;
    /**
     * Read in onCreate and refreshed on every configuration change.
     */
    protected int orientation;
    protected InputMethodManager inputMethodManager;
    protected SDKCore sdkCore;
    protected View rootView;
    protected FrameLayout contentLayout;
    protected TitleLayout titleLayout;
    protected ImageLoader imageLoader;

    /**
     * Returns the view for the content area, or null to leave that area as inflated. The container
     * passed in is the frame's root view.
     */
    protected abstract View createContentView(LayoutInflater inflater, View container);

    /**
     * Decides title visibility. It runs before createContentView, so subclasses can also configure
     * the passed title bar here.
     */
    protected boolean shouldShowTitle(TitleLayout titleLayout) {
        return true;
    }

    protected BackgroundMode getBackgroundMode() {
        return BackgroundMode.NORMAL;
    }

    protected void initFragment() {
    }

    protected void onViewReady() {
    }

    /**
     * When true, onCreateView uses dialog header styling instead of page styling.
     */
    protected boolean isDialogMode() {
        return false;
    }

    /**
     * When true, a configuration change hides the keyboard, calls clearViews and runs
     * createContentView again.
     */
    protected boolean shouldRebuildOnRotate() {
        return false;
    }

    /**
     * Runs just before content is rebuilt on rotation, to remove views that the previous build
     * added.
     */
    protected void clearViews() {
    }

    /**
     * Casts the host activity, so calling this from a fragment hosted by any other activity throws
     * ClassCastException; pushFragment does the same.
     */
    public final void replaceFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        ((BaseActivity) this.activity).replaceFragment(clazz, bundle);
    }

    public final void pushFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        ((BaseActivity) this.activity).pushFragment(clazz, bundle);
    }

    /**
     * The title bar's return button calls this; subclasses override it to change back behaviour.
     */
    public void handleBack() {
        goBackInActivity();
    }

    public final void goBackInActivity() {
        // Unlike replaceFragment and pushFragment, this checks the type first and does nothing in
        // other activities.
        if (this.activity instanceof BaseActivity) {
            ((BaseActivity) this.activity).goBack();
        }
    }

    public final void finishActivity() {
        if (this.activity != null) {
            this.activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.debug(TAG, "onActivityCreated");
        onViewReady();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        LogUtil.debug(TAG, "onConfigurationChanged");
        // Stored before the rebuild check, so the value stays current even when no rebuild
        // follows.
        this.orientation = config.orientation;
        if (!shouldRebuildOnRotate()) {
            return;
        }
        // Hides the keyboard before rebuilding.
        if (!(this.activity == null || !this.inputMethodManager.isActive())) {
            this.inputMethodManager.hideSoftInputFromWindow(this.activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        clearViews();
        // The returned view is not added to contentLayout here, so a subclass that rebuilds on
        // rotation must attach its views itself inside createContentView.
        createContentView(LayoutInflater.from(this.context), this.rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(TAG, "onCreate");
        sdkCore = SDKCore.getInstance();
        this.context = getActivity();
        this.activity = getActivity();
        this.orientation = getResources().getConfiguration().orientation;
        this.inputMethodManager = (InputMethodManager) this.activity.getSystemService("input_method");
        this.imageLoader = NetworkManager.getInstance(this.context).getImageLoader();
        // Runs last, so subclasses can use every field assigned above.
        initFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreateView");
        // Inflated with attachToRoot false; the view reaches the container only when the fragment
        // manager adds the returned root.
        this.rootView = inflater.inflate(ResourceHelper.getResourceId(this.context, "arc_fragment_base", "layout"), container, false);
        // Consumes touches so they do not reach views below this fragment.
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        contentLayout = (FrameLayout) this.rootView.findViewById(ResourceHelper.getResourceId(this.context, "content_layout", "id"));
        titleLayout = (TitleLayout) this.rootView.findViewById(ResourceHelper.getResourceId(this.context, "title_layout", "id"));
        // Host styling is applied on every view creation, before the title background is chosen.
        if (isDialogMode()) {
            ((BaseActivity) this.activity).applyDialogStyle();
            titleLayout.setBackgroundResource(ResourceHelper.getResourceId(this.context, "arc_dialog_header_bg", "drawable"));
        } else {
            ((BaseActivity) this.activity).applyPageStyle();
            titleLayout.setBackgroundResource(ResourceHelper.getResourceId(this.context, "arc_topbar_bg", "drawable"));
        }
        titleLayout.setReturnListener(new View.OnClickListener() {
            public final void onClick(View v) {
                handleBack();
            }
        });
        // Both this and getBackgroundMode run before createContentView, so content setup can still
        // change the title bar afterwards.
        titleLayout.setVisibility(shouldShowTitle(titleLayout) ? View.VISIBLE : View.GONE);
        BackgroundMode mode = getBackgroundMode();
        // NORMAL sets no colour and keeps the background from the layout.
        if (BackgroundMode.TRANSPARENT == mode) {
            setTransparentBackground();
        } else if (BackgroundMode.TRANSLUCENT == mode) {
            // The colour string is ARGB: alpha AA (170 of 255, about two-thirds opaque) over
            // black.
            this.rootView.setBackgroundColor(Color.parseColor("#AA000000"));
        }
        View v = createContentView(inflater, this.rootView);
        if (v != null) {
            // Clearing first keeps exactly one child in the content area, even across repeated
            // view creation.
            this.contentLayout.removeAllViews();
            this.contentLayout.addView(v);
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy " + this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.debug(TAG, "onStart");
    }

    protected final void setTransparentBackground() {
        // An alpha of 00 makes the root fully transparent, so whatever lies beneath shows through.
        this.rootView.setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * Background choices for the root view, read once in each onCreateView.
     */
    public enum BackgroundMode {
        NORMAL,
        TRANSLUCENT,
        TRANSPARENT
    }
}
