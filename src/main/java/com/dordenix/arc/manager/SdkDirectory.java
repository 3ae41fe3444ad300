/*
 * Builds the path of an arc_sdk folder inside the app's private directory named after the package,
 * creating it if absent. PreferenceStore uses the returned path as its preferences directory.
 */
package com.dordenix.arc.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class SdkDirectory {
  private static final String TAG = SdkDirectory.class.getSimpleName();

  public static String createSdkDir(Context context){
    String dirPath = context.getDir(context.getPackageName(), Context.MODE_PRIVATE).getAbsolutePath() +
                    "/arc_sdk/" + (TextUtils.isEmpty(null) ? "" : null);
        if(dirPath == null){
            throw new IllegalArgumentException("createNewDir dirPath is Null");
        }
        File file = new File(dirPath);
        // Creates a missing parent chain first, then the folder itself; the mkdir results are not
        // checked.
        if(!file.exists()){
            File parent = file.getParentFile();
            if(parent != null && !parent.exists()){
                parent.mkdirs();
            }
            file.mkdir();
        }
        return dirPath;
  }
}
