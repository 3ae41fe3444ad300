/*
 * Hosts a single fragment whose class is passed in the launching intent. The static builders put
 * that class and any extras into the intent. readIntentArgs turns them into fragmentClass and
 * fragmentArgs and sets window options for some fragments. showFragment then hands both values to
 * replaceFragment.
 */
package com.dordenix.arc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dordenix.arc.sdk.ArcConfig;
import com.dordenix.arc.ui.home.VideoPlayFragment;
import com.dordenix.arc.ui.login.EmailInputFragment;
import com.dordenix.arc.ui.login.FacebookConnectPage;
import com.dordenix.arc.ui.login.TermsFragment;
import com.dordenix.arc.util.ResourceHelper;

public class ActivityContainer extends BaseActivity {
    private static final String TAG = ActivityContainer.class.getSimpleName();

    /**
     * The class is stored as a Serializable extra under fragmentClazz, the key that readIntentArgs
     * reads back.
     */
    public static Intent createIntent(Context context, Class<? extends Fragment> clazz) {
        Intent intent = new Intent(context, ActivityContainer.class);
        intent.putExtra("fragmentClazz", clazz);
        return intent;
    }

    /**
     * Opens the container on the given fragment. A context that is no activity has no task to
     * join, so the intent then asks for a new one.
     */
    public static void start(Context context, Class<? extends Fragment> clazz) {
        Intent intent = createIntent(context, clazz);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Unlike start, this adds no FLAG_ACTIVITY_NEW_TASK, so it relies on context being an
     * activity.
     */
    public static void startLoginActivity(Context context, boolean needEmail, String token) {
        Intent intent = createIntent(context, EmailInputFragment.class);
        intent.putExtra("need_email", needEmail);
        intent.putExtra("access_token", token);
        context.startActivity(intent);
    }

    @Override
    protected final void showFragment() {
        replaceFragment(fragmentClass, fragmentArgs);
    }

    @Override
    protected final void readIntentArgs(Intent intent) {
        super.readIntentArgs(intent);
        // The checks below compare classes by identity, so each one matches only that exact class,
        // never a subclass.
        fragmentClass = (Class) intent.getSerializableExtra("fragmentClazz");
        if (TermsFragment.class == fragmentClass) {
            fragmentArgs.putString("URL", intent.getStringExtra("URL"));
            fragmentArgs.putString("TITLE", intent.getStringExtra("TITLE"));
        }
        if (VideoPlayFragment.class == fragmentClass) {
            fragmentArgs.putString("videoUrl", intent.getStringExtra("videoUrl"));
            // A video opened while the configured orientation is portrait switches to sensor
            // landscape; any other configured orientation is kept.
            if (config.getScreenOrientation(context) == ArcConfig.ScreenOrientation.PORTRAIT.getOrientation()) {
                setScreenOrientation(ArcConfig.ScreenOrientation.SENSOR_LANDSCAPE.getOrientation());
            }
            setFullScreen(true);
        }
        if (EmailInputFragment.class == fragmentClass) {
            // Missing extras fall back to false for need_email and to null for the token.
            fragmentArgs.putBoolean("need_email", intent.getBooleanExtra("need_email", false));
            fragmentArgs.putString("access_token", intent.getStringExtra("access_token"));
        }
        if (FacebookConnectPage.class == fragmentClass) {
            // The style is looked up by name at run time and applied only when this fragment is
            // shown.
            setTheme(ResourceHelper.getResourceId(context, "Theme.Translucent", "style"));
            fragmentArgs.putBoolean("CAN_SKIP", intent.getBooleanExtra("CAN_SKIP", false));
        }
    }

}
