/*
 * Keeps the current UserInfo in a single process-wide instance and mirrors it to a serialized file
 * named Last_User_Info in the app's files directory. save sets the in-memory value and then writes
 * the file, and clear drops both. isLoggedIn and getUserInfo read only the in-memory value. This
 * class only writes and deletes the file.
 */
package com.dordenix.arc.bean;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public final class UserInfoCache {
    private static final UserInfoCache INSTANCE = new UserInfoCache();
    public static String shareMessageFormat = "%s wants to play %s with you.";
    public static String defaultShareMessage = "I wants to play game with you.";
    private UserInfo userInfo;

    private UserInfoCache() {

    }

    public static UserInfoCache getInstance() {
        return INSTANCE;
    }

    private static File getCacheFile(Context context) {
        return new File(context.getFilesDir(), "Last_User_Info");
    }

    /**
     * Drops the in-memory value first, so isLoggedIn returns false even if deleting the file
     * fails.
     */
    public final void clear(Context context) {
        userInfo = null;

        File cfgFile = getCacheFile(context);
        if (cfgFile.exists())
            cfgFile.delete();
    }

    public final void save(Context context, UserInfo userInfo) {
        this.userInfo = userInfo;

        // Saving null clears the in-memory value but leaves any earlier file in place; only clear
        // deletes it.
        if (userInfo == null) return;

        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(getCacheFile(context)));
            out.writeObject(userInfo);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Counts as logged in only with a cached user whose game uid is non-empty; a null or empty uid
     * counts as logged out.
     */
    public final boolean isLoggedIn() {
        return userInfo != null && !TextUtils.isEmpty(userInfo.getGameUid());
    }

    public final UserInfo getUserInfo() {
        return userInfo;
    }
}
