package com.dordenix.arc.sdk;

import android.app.Activity;
import android.content.Context;

import com.dordenix.arc.bean.Proguard;

/**
 * Game configuration and IDs. It extends Proguard like the other SDK interfaces.
 */
public interface IGameApp extends Proguard {
    /**
     * Init configuration of the SDK
     * 初始化SDK的配置信息
     */
    public void initConfig(Activity activity, ArcConfig config);

    /**
     * Update configuration of the SDK
     * 更新SDK的配置信息
     */
    public void updateConfig(Activity activity, ArcConfig config);

    /**
     * Get Game ID
     * 获取游戏ID
     */
    int getAppId(Context context);

    /**
     * Get channel Id
     * 获取渠道ID
     */
    int getChannelId(Context context);
}
