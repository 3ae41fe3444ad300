/*
 * Wraps the store's in-app billing service, version 3: startSetup binds it, and every other call
 * uses the service object that is set only once binding has connected, so set-up must finish
 * first. queryInventoryAsync and consumeAsync run their blocking service calls on a new thread and
 * post the listener back through a main-looper handler, while consume blocks whichever thread
 * calls it. A purchase spans two calls: launchPurchaseFlow stores a request code and listener, and
 * handleActivityResult matches and clears them when the store's screen returns. dispose unbinds
 * the service and drops any pending purchase listener.
 */
package com.melmemex.sdk_oversea.pay.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.dordenix.arc.util.LogUtil;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play 内购帮助类: binds the store's billing service, reads sku details and purchases,
 * runs the purchase flow through the store's intent, and consumes purchases. Listeners are called
 * on the main thread. With no store on the device, set-up ends with BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
 */
public final class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * The store's own response codes; getResponseDesc uses them directly as indexes into
     * RESPONSE_DESC.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    /**
     * The helper's own codes: -1000 minus the code indexes HELPER_DESC, so -1004 gives index 4,
     * "Send intent failed".
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Position is the store code; codes 2 and 5 to 8 have text here but no constant.
     */
    private static final String[] RESPONSE_DESC = {"OK", "User Canceled", "Unknown", "Billing Unavailable",
            "Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned"};
    private static final String[] HELPER_DESC = {"OK", "Remote exception during initialization", "Bad response received",
            "Purchase signature verification failed", "Send intent failed", "User cancelled", "Unknown purchase response",
            "Missing token", "Unknown error"};

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, PurchaseInfo info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(PurchaseInfo info, IabResult result);
    }

    private final Context context;
    /**
     * Bound to the main looper, so every posted listener runs on the main thread whatever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Starts at 0 and is set only by launchPurchaseFlow; handleActivityResult compares against it.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        this.context = context;
    }

    /**
     * 0 to 8 are the store's codes, -1001 and below the helper's own.
     */
    public static String getResponseDesc(int code) {
        // Store codes index the table directly: 1 gives "1:User Canceled", while 9 falls through
        // to "9:Unknown".
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return code + ":" + RESPONSE_DESC[code];
        }
        // Maps helper codes back to table positions: -1005 gives 5, "-1005:User cancelled"; -1000
        // gives 0, which the helper > 0 test excludes, and -5 gives -995, so both end as
        // "Unknown".
        int helper = -1000 - code;
        if (helper > 0 && helper < HELPER_DESC.length) {
            return code + ":" + HELPER_DESC[helper];
        }
        return code + ":Unknown";
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The package is set because binding a service needs an explicit intent on newer Android
        // versions.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // No installed service answers the intent, so the listener is called at once on the
        // caller's thread and no connection is made, which leaves dispose with nothing to unbind.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Called on the main thread once the bind succeeds; from here the other methods
                // can use the service.
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // The store's answer becomes the result's code as it is, so any code other
                    // than OK reaches the listener unchanged.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service is cleared; the connection is kept so that dispose still
                // unbinds it.
                service = null;
            }
        };
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void dispose() {
        // The connection is nulled after unbinding, so a second dispose does not unbind again.
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        purchaseListener = null;
    }

    /**
     * Reads the owned purchases and, when skus are given, their details, off the main thread.
     */
    public void queryInventoryAsync(final List<String> skus, final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                    // Sku details are asked for only when owned purchases were read and a
                    // non-empty list was given; replaceOrder passes null, so it reads purchases
                    // only.
                    if (result.isSuccess() && skus != null && !skus.isEmpty()) {
                        result = querySkuDetails(inventory, skus);
                    }
                } catch (RemoteException e) {
                    // Exceptions become helper codes, so the listener always gets a result and
                    // never an exception.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The inventory is passed even on failure and may hold only what was read
                        // before the error.
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        // The null continuation token asks the store for its first batch of owned items.
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = getResponseCode(owned);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory (querying owned items).");
        }
        // The two lists run in parallel, item i of one with item i of the other; the loop stops at
        // the shorter list.
        ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (dataList != null && signatureList != null) {
            for (int i = 0; i < dataList.size() && i < signatureList.size(); i++) {
                // Data that is not valid JSON throws here and ends the whole query as
                // IABHELPER_BAD_RESPONSE.
                PurchaseInfo info = new PurchaseInfo(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i));
                // Keyed by purchase token, so two entries with the same token leave only the later
                // one.
                inventory.purchaseMap.put(info.token, info);
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private IabResult querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        // Copied into a new ArrayList because putStringArrayList takes an ArrayList rather than
        // any List.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = getResponseCode(details);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory (querying prices of items).");
        }
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        if (list != null) {
            for (String json : list) {
                SkuDetails d = new SkuDetails(ITEM_TYPE_INAPP, json);
                // Keyed by product id, so each sku maps to the last details received for it.
                inventory.skuDetailsMap.put(d.getProductId(), d);
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Starts the store's purchase screen; its answer comes back through handleActivityResult.
     * The payload is returned by the store inside the purchase data.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        try {
            // The payload goes to the store as it is and comes back in the purchase data's
            // developerPayload.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // Request code and listener are stored only once a buy intent was obtained, so an
            // early failure leaves no pending listener behind.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            // The answer arrives in the activity's onActivityResult, which has to pass it on to
            // handleActivityResult.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Returns false when the result is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one arriving when no flow is pending, for example
        // a second result for the same flow, is left for the caller to handle.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so the same flow can never be reported twice.
        purchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A reply without RESPONSE_CODE counts as OK.
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Cases in order: both OK with data gives success, RESULT_OK with a store error gives that
        // store code, a cancel gives -1005, and any other result code gives -1006.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new PurchaseInfo(ITEM_TYPE_INAPP, purchaseData, signature));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Consumes on the calling thread; the store then sells the item again.
     */
    public IabResult consume(PurchaseInfo info) {
        // No service call is made without a token; PurchaseInfo leaves the token empty when the
        // data has neither token key.
        if (info.token == null || info.token.length() == 0) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + info.sku);
        }
        try {
            // A blocking remote call, so callers keep it off the main thread, as replaceOrder and
            // consumeAsync do.
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), info.token);
            return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + info.sku
                    : "Error consuming sku " + info.sku);
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + info);
        }
    }

    public void consumeAsync(final PurchaseInfo info, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IabResult result = consume(info);
                // The result is logged on the worker thread before the listener is posted to the
                // main thread.
                LogUtil.debug(TAG, result.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(info, result);
                    }
                });
            }
        }).start();
    }

    // RESPONSE_CODE comes as an Integer or a Long; missing means OK.
    private static int getResponseCode(Bundle b) {
        // A null bundle or a missing key counts as OK.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            // Narrowed to int; the store's codes are small, so nothing is lost.
            return (int) ((Long) o).longValue();
        }
        // Any other type of value is taken as a malformed reply.
        return IABHELPER_BAD_RESPONSE;
    }
}
