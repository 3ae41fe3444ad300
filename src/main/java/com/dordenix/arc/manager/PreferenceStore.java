/*
 * Reads and writes small SDK settings in SharedPreferences files: a per-user unread message count,
 * device ids, push registration data and an ArcConfig serialised with Gson. Every accessor opens
 * its file through getPreferences, which first points the application context's preferences
 * directory at the folder from SdkDirectory.createSdkDir, so these files live under the arc_sdk
 * directory. The message count depends on AccountManager for the current user id.
 */
package com.dordenix.arc.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordenix.arc.bean.Account;
import com.dordenix.arc.sdk.ArcConfig;

import java.io.File;
import java.lang.reflect.Field;

public final class PreferenceStore {

  private static final PreferenceStore instance = new PreferenceStore();

  private PreferenceStore() {

  }

  /**
   * Names the per-user file, so user "42" gets "message_42" and counts of different accounts stay
   * in separate files.
   */
  private static String buildMessageKey(String userId) {
    return String.format("message_%s", userId);
  }

  public static PreferenceStore getInstance() {
    return instance;
  }

  /**
   * Does nothing when there is no account or its user id is empty, so a count set while logged out
   * is dropped.
   */
  public static void saveMessageNum(Context context, int num) {
    Account account = AccountManager.getInstance().getCurrentAccount(context);
    if (account == null) {
      return;
    }
    String userId = account.getUserId();
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    SharedPreferences preference = getPreferences(context, buildMessageKey(userId));
    SharedPreferences.Editor editor = preference.edit();
    editor.putInt("messageNum", num);
    editor.commit();
  }

  /**
   * Returns 0 both when no user is known and when that user has no stored count.
   */
  public static int getMessageNum(Context context) {
    Account account = AccountManager.getInstance().getCurrentAccount(context);
    if (account == null) {
      return 0;
    }
    String userId = account.getUserId();
    if (TextUtils.isEmpty(userId)) {
      return 0;
    }
    SharedPreferences preference = getPreferences(context, buildMessageKey(userId));

    return preference.getInt("messageNum", 0);
  }

  /**
   * Empty ids are ignored, leaving any previously stored value in place; getDeviceId returns an
   * empty string when none was saved.
   */
  public static void saveDeviceId(Context context, String deviceId) {
    if (TextUtils.isEmpty(deviceId))
      return;
    SharedPreferences preference = getPreferences(context, "configFile");
    SharedPreferences.Editor editor = preference.edit();
    editor.putString("deviceID", deviceId);
    editor.commit();
  }

  public static String getDeviceId(Context context) {
    SharedPreferences preference = getPreferences(context, "configFile");
    return preference.getString("deviceID", "");
  }

  public static void saveDeviceAdId(Context context, String clientId) {
    if (TextUtils.isEmpty(clientId))
      return;
    SharedPreferences preference = getPreferences(context, "configFile");
    SharedPreferences.Editor editor = preference.edit();
    editor.putString("deviceAdID", clientId);
    editor.commit();
  }

  public static String getDeviceAdId(Context context) {
    SharedPreferences preference = getPreferences(context, "configFile");
    return preference.getString("deviceAdID", "");
  }

  // Redirects the application context's preferences directory into the SDK folder before opening the file
  private static SharedPreferences getPreferences(Context context, String spName) {
    // Reflection walks from the application context to its base context's mPreferencesDir field
    // and replaces it; this runs before every open because getSharedPreferences below resolves
    // file names against that field. If a field is missing or inaccessible the exception is only
    // printed and the file opens in whatever directory the base context already uses.
    try {
      Field field = ContextWrapper.class.getDeclaredField("mBase");
      field.setAccessible(true);
      Object o = field.get(context.getApplicationContext());
      field = o.getClass().getDeclaredField("mPreferencesDir");
      field.setAccessible(true);

      field.set(o, new File(SdkDirectory.createSdkDir(context)));
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    return context.getApplicationContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
  }

  /**
   * The values are stored without checks, and the two getters below default to "" and 0 when
   * nothing was saved.
   */
  public static void saveGcmRegistration(Context context, String registrationId, int appVersion) {
    SharedPreferences preference = getPreferences(context, "preference_app_info");

    SharedPreferences.Editor editor = preference.edit();
    editor.putString("KEY_GCM_REG_ID", registrationId);
    editor.putInt("KEY_GCM_APP_VERSION", appVersion);
    editor.commit();
  }
  
  public static String getGcmRegId(Context context){
    return getPreferences(context, "preference_app_info").getString("KEY_GCM_REG_ID", "");
  }
  
  public static int getGcmAppVersion(Context context){
    return getPreferences(context, "preference_app_info").getInt("KEY_GCM_APP_VERSION", 0);
  }

  /**
   * Stores the whole config as one JSON string under "arcConfig" in configFile; a null context or
   * config is a no-op.
   */
  public static void saveArcConfig(Context context, ArcConfig arcConfig) {
    if(context != null && arcConfig != null) {
      SharedPreferences preference = getPreferences(context, "configFile");
      SharedPreferences.Editor editor = preference.edit();

      editor.putString("arcConfig", new Gson().toJson(arcConfig));
      editor.commit();
    }
  }

  /**
   * Instance method, reached through getInstance(); returns null when context is null or no config
   * was saved. Gson throws on malformed stored JSON, and that is not caught here.
   */
  public final ArcConfig getArcConfig(Context context) {
    ArcConfig config = null;
    if(context != null) {
      SharedPreferences preference = getPreferences(context, "configFile");
      String cacheConfig = preference.getString("arcConfig", "");
      if (!TextUtils.isEmpty(cacheConfig)) {
        Gson gson = new Gson();
        //String to cache config
        config = gson.fromJson(cacheConfig, new TypeToken<ArcConfig>() {}.getType());
      }
    }
    return config;
  }
}
