package com.dordenix.arc.sdk;

import android.content.pm.ActivityInfo;

import com.dordenix.arc.bean.Proguard;
import com.dordenix.arc.bean.VersionTag;

/**
 * The game's settings for the SDK, handed to ArcSDK.initConfig or updateConfig. SDKCore keeps it
 * and PreferenceStore stores it as Gson text, so a later process gets it back. A field missing
 * from the stored text keeps the value it starts with here, the same as SDKCore's defaults when
 * there is no config at all.
 */
public class ArcConfig implements Proguard {

    /**
     * The orientations an SDK screen can take, each mapped to the ActivityInfo value it sets.
     */
    public enum ScreenOrientation {
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
        SENSOR_LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        private final int orientation;

        ScreenOrientation(int orientation) {
            this.orientation = orientation;
        }

        public int getOrientation() {
            return orientation;
        }
    }

    private boolean canAdsorbMove = true;
    private boolean backPressed = false;
    private boolean fullScreen = true;
    private ScreenOrientation screenOrientation = ScreenOrientation.SENSOR_LANDSCAPE;
    private String region = "EN";
    private boolean debugMode = false;
    private boolean usePhoneStatePermission = false;
    /**
     * The major version is the game's app id and the minor version its channel id.
     */
    private VersionTag appInfo;

    public boolean getCanAdsorbMove() {
        return canAdsorbMove;
    }

    public void setCanAdsorbMove(boolean canAdsorbMove) {
        this.canAdsorbMove = canAdsorbMove;
    }

    public boolean isBackPressed() {
        return backPressed;
    }

    public void setBackPressed(boolean backPressed) {
        this.backPressed = backPressed;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(ScreenOrientation screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isUsePhoneStatePermission() {
        return usePhoneStatePermission;
    }

    public void setUsePhoneStatePermission(boolean usePhoneStatePermission) {
        this.usePhoneStatePermission = usePhoneStatePermission;
    }

    public VersionTag getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(VersionTag appInfo) {
        this.appInfo = appInfo;
    }
}
