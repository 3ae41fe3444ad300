/*
 * Obtains a push registration ID for the app and hands it to Helpshift, reusing a stored ID when
 * it can. startWork must run first: it sets the application context, sender ID and client that the
 * other methods read. It checks Play Services, then reads the stored ID, which getRegistrationId
 * discards if the app version changed. An empty result starts RegisterTask on a new thread;
 * otherwise the stored ID goes straight to Helpshift.
 */
package com.dordenix.arc.gcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.helpshift.Helpshift;
import com.dordenix.arc.manager.PreferenceStore;
import com.dordenix.arc.util.LogUtil;

import java.io.IOException;

public class GCMHelper
{
    private static final String TAG = "GCMHelper";
    /**
     * Created eagerly with the class, so getInstance returns the same object to every caller.
     */
    private static final GCMHelper INSTANCE = new GCMHelper();
    /**
     * Application context set by startWork; checkPlayServices and RegisterTask read it, so they
     * rely on startWork having run first.
     */
    private Context mContext;
    /**
     * RegisterTask closes this client and resets it to null after each attempt, and re-creates it
     * when it is null.
     */
    private GoogleCloudMessaging mGCM;
    String mSenderId;
    private String mRegId;

    private GCMHelper()
    {

    }

    /**
     * Returns true only when Play Services reports SUCCESS; recoverable and unsupported results
     * are only logged, both give false, and no dialog is shown.
     */
    private boolean checkPlayServices()
    {
        boolean isSupported = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        LogUtil.info(TAG, "checkPlayServices resultCode :" + resultCode);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                LogUtil.info(TAG, "checkPlayServices isUserRecoverableError :" + resultCode);
            }
            else
            {
                LogUtil.info(TAG, "This device is not supported.");
            }
            isSupported = false;
        }
        return isSupported;
    }

    // 獲取版本 , 當App升級後註冊Id需要重新獲取
    private static int getAppVersion(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static GCMHelper getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns the stored ID, or "" when none is stored or it was saved under another version code.
     * For example, an ID saved at version 3 and read after upgrading to 4 gives "", which makes
     * startWork register again.
     */
    private String getRegistrationId(Context context)
    {
        String registrationId = PreferenceStore.getInstance().getGcmRegId(context);
        if (TextUtils.isEmpty(registrationId))
        {
            LogUtil.info(TAG, "Registration id not found.");
            return "";
        }
        int registeredVersion = PreferenceStore.getInstance().getGcmAppVersion(context);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion)
        {
            LogUtil.info(TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * Only passes the token to Helpshift; RegisterTask makes the same call directly after a fresh
     * registration.
     */
    private void sendRegistrationIdToBackend(Context context, String regId) {
        Helpshift.registerDeviceToken(context, regId);

    }

    /**
     * 第一步 , 檢查Google Service API 以及進行註冊取得RegId
     * @param senderId GCM SenderId
     */
    public void startWork(Context context, String senderId) {
        mSenderId = senderId;
        // The application context is kept rather than the caller's, since the singleton lives as
        // long as the process.
        mContext = context.getApplicationContext();
        // 檢查是否支援 Google ServiceAPI
        if (checkPlayServices()) {
            mGCM = GoogleCloudMessaging.getInstance(mContext);// 透過 Context取得
            mRegId = getRegistrationId(mContext);    // 確認是否需要重新註冊
            LogUtil.debug(TAG, "mRegId :" + mRegId);
            if (TextUtils.isEmpty(mRegId))
            {
                // Registering goes over the network, so it runs on a new thread instead of the
                // caller's.
                new Thread(new RegisterTask()).start();
            } else {
                sendRegistrationIdToBackend(context, mRegId);
            }
        }
    }

    private class RegisterTask implements Runnable
    {
        @Override
        public void run()
        {
            // One registration at a time: a second startWork waits here instead of sharing mGCM
            // with a thread that closes it.
            synchronized (GCMHelper.this)
            {
                try
                {
                    // 當Service被Close掉重開時  需在次確認
                    if (mGCM == null)
                    {
                        mGCM = GoogleCloudMessaging.getInstance(mContext);
                    }
                    // Blocking call that returns the new ID or throws IOException.
                    mRegId = mGCM.register(mSenderId);
                    LogUtil.debug(TAG, "Device registered, registration ID=" + mRegId);

                    // 透過Helpshift註冊Device
                    Helpshift.registerDeviceToken(mContext, mRegId);

                    // Saved last with the current version code, so the next startWork reuses this
                    // ID; after an IOException nothing is saved and the next call registers again.
                    PreferenceStore.getInstance().saveGcmRegistration(mContext, mRegId, getAppVersion(mContext));
                }
                catch (IOException e)
                {
                    String msg = "Error :" + e.getMessage();
                    LogUtil.error(TAG, "register fail!\n" + msg);
                }
                finally
                {
                    // Runs on success and failure, so each attempt releases the client and the
                    // next one builds a fresh one.
                    if (mGCM != null)
                    {
                        mGCM.close();
                        mGCM = null;
                    }
                }
            }
        }
    }
}
