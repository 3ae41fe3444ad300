package com.dordenix.arc.sdk;

import android.content.Context;

import com.dordenix.arc.bean.Proguard;

/**
 * Network type, float view control and the lifecycle hooks that the hosting activity must call
 * from onResume and onPause.
 */
public interface IGameSystem extends Proguard {
    /**
     * Get device network type
     * 获取设备网络类型
     */
    int getNetworkType(Context context);

    /**
     * Activate the floating layer at the given position.
     * 在屏幕的指定位置启动浮层
     *
     * @param x       Absolute x-coordinates of the entire screen 屏幕的绝对x坐标
     * @param y       Absolute y-coordinates of the entire screen 屏幕的绝对y坐标
     */
    void startFloatView(final Context context, final float x, final float y);

    /**
     * Activate the floating layer.
     * 启动浮层
     */
    void startFloatView(final Context context);

    /**
     * Close all  floating layer
     * 关闭所有浮层
     */
    void stopFloatView(Context context, boolean keepService);


    /**
     * Call from the hosting activity's onResume method.
     * 在托管活动的onResume方法中调用
     */
    void onResume(Context context);

    /**
     * Call from the hosting activity's onPause method.
     * 在托管活动的onPause方法中调用
     */
    void onPause(Context context);
}
