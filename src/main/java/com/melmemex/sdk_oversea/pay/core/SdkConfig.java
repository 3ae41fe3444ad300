/*
 * Keeps one shared, lazily made instance holding the pay settings, read once from pay.properties,
 * and the payer, order and listeners of the running payment. pay records the payer, the device id,
 * the order and both listeners, then starts PayActivity; the payment ends through finishPay, which
 * picks a listener, clears the payment's state and reports the code. replaceOrder runs apart from
 * any payment: it binds billing, lists owned purchases, verifies each with the payment server on a
 * worker thread, consumes the verified ones and reports every outcome to the pay callback on the
 * main thread. Because the state is shared, a second pay made before finishPay replaces the first
 * one's order and listeners.
 */
package com.melmemex.sdk_oversea.pay.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.laohu.pay.GameOrder;
import com.laohu.pay.PayCallbacks;
import com.dordenix.arc.sdk.SDKCore;
import com.dordenix.arc.util.LogUtil;
import com.melmemex.sdk_oversea.pay.bean.BaseResult;
import com.melmemex.sdk_oversea.pay.iab.IabHelper;
import com.melmemex.sdk_oversea.pay.iab.IabResult;
import com.melmemex.sdk_oversea.pay.iab.Inventory;
import com.melmemex.sdk_oversea.pay.iab.PurchaseInfo;
import com.melmemex.sdk_oversea.pay.network.Downloader;
import com.melmemex.sdk_oversea.pay.network.RequestManager;
import com.melmemex.sdk_oversea.pay.network.request.ConsumeRequest;
import com.melmemex.sdk_oversea.pay.ui.PayActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 支付SDK配置: the pay settings (from pay.properties beside this class), the payer of the current
 * payment, and the payment's listeners. pay starts PayActivity, which runs the payment and ends it
 * through finishPay.
 */
public final class SdkConfig {
    private static final String TAG = "SdkConfig";
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static SdkConfig instance;

    /**
     * Filled only in the constructor; when pay.properties is not found it stays empty, so the
     * getters below give false, 0 or null.
     */
    private final Properties settings = new Properties();
    private String userId;
    private String token;
    private String deviceId;
    private PayCallbacks.OnPayFinishListener payCallback;
    private GameOrder gameOrder;
    private PayCallbacks.OnLoginRequiredListener loginRequiredListener;
    private PayCallbacks.OnPayFinishListener payFinishListener;

    private SdkConfig() {
        // A relative name is looked up in this class's own package; the result is null when the
        // file is absent.
        InputStream in = SdkConfig.class.getResourceAsStream("pay.properties");
        try {
            if (in != null) {
                settings.load(in);
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized so that two threads making the first call together still create a single
     * instance.
     */
    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public boolean isTestMode() {
        // parseBoolean is true only for "true", in any letter case, so a missing key or any other
        // value gives false.
        return Boolean.parseBoolean(settings.getProperty("test_mode"));
    }

    public boolean isEdgeServer() {
        return Boolean.parseBoolean(settings.getProperty("edge_server"));
    }

    public int getAppId() {
        // trim lets a value such as " 12 " parse as 12; a missing key gives 0, and text that is
        // not an integer throws NumberFormatException to the caller.
        return Integer.parseInt(settings.getProperty("app_id", "0").trim());
    }

    public String getAppSecret() {
        return settings.getProperty("app_secret");
    }

    public String getSignKey() {
        return settings.getProperty("sign_key");
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Hears the results that no pay call asked for: those of replaceOrder, and of a pay given no
     * finish listener.
     */
    public void setPayCallback(PayCallbacks.OnPayFinishListener payCallback) {
        this.payCallback = payCallback;
    }

    public void pay(Context context, GameOrder order, String userId, String gameToken,
                    PayCallbacks.OnLoginRequiredListener onLoginRequired, PayCallbacks.OnPayFinishListener onPayFinish) {
        this.userId = userId;
        this.token = gameToken;
        // Worked out again from the given context on every pay.
        this.deviceId = SDKCore.getInstance().getDeviceID(context);
        this.gameOrder = order;
        this.loginRequiredListener = onLoginRequired;
        this.payFinishListener = onPayFinish;
        Intent intent = new Intent(context, PayActivity.class);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The order of the payment running now, null when none is. */
    public GameOrder getGameOrder() {
        return gameOrder;
    }

    /** The payment server refused the payer's token. */
    public void loginRequired() {
        if (loginRequiredListener != null) {
            loginRequiredListener.onLoginRequired();
        }
    }

    /** Ends the running payment: its listener, or the pay callback, hears the code and message. */
    public void finishPay(int code, String msg) {
        // The pay call's own listener comes first; the pay callback is used only when pay was
        // given null.
        PayCallbacks.OnPayFinishListener listener = payFinishListener != null ? payFinishListener : payCallback;
        // The state is cleared before the listener runs, so a listener that starts a new pay keeps
        // that pay's order and listeners instead of having them wiped afterwards.
        gameOrder = null;
        payFinishListener = null;
        loginRequiredListener = null;
        if (listener != null) {
            listener.onPayFinish(code, msg);
        } else {
            LogUtil.error(TAG, "no pay listener: " + code + " " + msg);
        }
    }

    /**
     * 补单: purchases the store still holds were paid but not settled by an earlier run. Each is
     * verified with the payment server (Downloader.verifyPurchase), consumed, and reported
     * (ConsumeRequest); the pay callback hears each result.
     */
    public void replaceOrder(final Context context) {
        // The helper lives only for this run and is disposed on every path: after a failed set-up,
        // a failed query, or once all purchases are handled.
        final IabHelper helper = new IabHelper(context);
        // Results are posted here so that reportReplaced and ConsumeRequest always start on the
        // main thread, not on the worker below.
        final Handler handler = new Handler(Looper.getMainLooper());
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A set-up failure, for example no store on the device, is only logged; the pay
                // callback hears nothing.
                if (result.isFailure()) {
                    LogUtil.debug(TAG, result.toString());
                    helper.dispose();
                    return;
                }
                helper.queryInventoryAsync(null, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
                        if (result.isFailure()) {
                            LogUtil.debug(TAG, result.toString());
                            helper.dispose();
                            return;
                        }
                        // verifyPurchase and consume both block, so they run on a new thread
                        // rather than on the main thread that calls this listener.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Downloader downloader = new Downloader(context);
                                for (final PurchaseInfo info : inventory.getAllPurchases()) {
                                    BaseResult<Object> verified = downloader.verifyPurchase(info.getOriginalJson(), info.getSignature());
                                    // Only a purchase the server accepted with code 0 is consumed;
                                    // null marks a refused one, which is not consumed and so is
                                    // still owned and listed again by a later replaceOrder.
                                    final IabResult consumed = verified.getCode() == 0 ? helper.consume(info) : null;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Three outcomes: refused by the server gives the
                                            // server's code and message, failed consume gives the
                                            // store's code, and a consumed purchase is reported to
                                            // the server before the callback hears of it.
                                            if (consumed == null) {
                                                reportReplaced(verified.getCode(), verified.getMsg());
                                            } else if (consumed.isFailure()) {
                                                reportReplaced(consumed.getResponseCode(), consumed.toString());
                                            } else {
                                                notifyConsumed(context, info);
                                            }
                                        }
                                    });
                                }
                                // Posted after every purchase's own post, so on the same
                                // main-thread queue the unbind runs only once they have all run.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        helper.dispose();
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }
        });
    }

    private void notifyConsumed(Context context, PurchaseInfo info) {
        // Every answer of the request goes to reportReplaced; a network error is reported as code
        // -1 with Volley's message.
        new ConsumeRequest(context, info).setShowErrorToast(false).setCallback(new RequestManager.Callback<String>() {
            @Override
            public void onSuccess(BaseResult<String> entry) {
                reportReplaced(entry.getCode(), entry.getMsg());
            }

            @Override
            public void onError(VolleyError error) {
                reportReplaced(-1, error.getMessage());
            }

            @Override
            public void onFailure(BaseResult<String> entry) {
                reportReplaced(entry.getCode(), entry.getMsg());
            }
        }).execute();
    }

    /**
     * The pay callback set through setPayCallback is the only receiver; with none set, the result
     * is dropped.
     */
    private void reportReplaced(int code, String msg) {
        if (payCallback != null) {
            payCallback.onPayFinish(code, msg);
        }
    }
}
