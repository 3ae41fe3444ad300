/*
 * Each step starts only from the success branch of the step before it, through a billing listener
 * or a request callback. The order is therefore fixed: helper setup, sku query, server order,
 * purchase flow, verification, consumption, then the consume notice. Every failure branch and the
 * final success go through end, which reports once to SdkConfig.finishPay and closes the screen.
 * The ended flag is shared with onDestroy, so leaving early reports a cancellation and never a
 * second result. The IabHelper made in onCreate serves every billing step and is disposed in
 * onDestroy.
 */
package com.melmemex.sdk_oversea.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.laohu.pay.GameOrder;
import com.melmemex.sdk_oversea.pay.bean.BaseResult;
import com.melmemex.sdk_oversea.pay.bean.OrderResult;
import com.melmemex.sdk_oversea.pay.core.PayParams;
import com.melmemex.sdk_oversea.pay.core.SdkConfig;
import com.melmemex.sdk_oversea.pay.iab.IabHelper;
import com.melmemex.sdk_oversea.pay.iab.IabResult;
import com.melmemex.sdk_oversea.pay.iab.Inventory;
import com.melmemex.sdk_oversea.pay.iab.PurchaseInfo;
import com.melmemex.sdk_oversea.pay.iab.SkuDetails;
import com.melmemex.sdk_oversea.pay.network.RequestManager;
import com.melmemex.sdk_oversea.pay.network.request.ConsumeRequest;
import com.melmemex.sdk_oversea.pay.network.request.GoogleVerifyRequest;
import com.melmemex.sdk_oversea.pay.network.request.OrderRequest;

import java.util.Collections;

/**
 * 支付页 (transparent): runs the payment SdkConfig.pay set up. Billing set-up, the sku's details,
 * the order on the payment server, the store's purchase with the trade number as payload (its
 * result comes back to this activity), verification, consumption, the consume notice, then
 * SdkConfig.finishPay with code 0. Every failure ends there too, with its code: the store's or
 * the helper's, the server's, -1 for a network error, -2 for an order the game filled wrongly.
 */
public class PayActivity extends Activity {
    /**
     * The request code handed to the purchase flow; the store's answer returns to onActivityResult
     * under it.
     */
    private static final int REQUEST_PURCHASE = 10001;
    private static final int CODE_NET_ERROR = -1;
    /**
     * Used only when the OrderRequest constructor throws IllegalArgumentException.
     */
    private static final int CODE_BAD_ORDER = -2;

    /**
     * Stays null when onCreate returned early for a missing order, which is why onActivityResult
     * and onDestroy test it.
     */
    private IabHelper iabHelper;
    /**
     * True once a result has gone to finishPay, or when there was nothing to pay. end and
     * onDestroy both check it, so each activity reports at most one result.
     */
    private boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null means no payment was set up. The screen then closes without calling finishPay, and
        // setting ended keeps onDestroy from reporting a cancellation.
        final GameOrder order = SdkConfig.getInstance().getGameOrder();
        if (order == null) {
            ended = true;
            finish();
            return;
        }
        iabHelper = new IabHelper(this);
        // Setup answers asynchronously, and no later billing call is made before it succeeds.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    end(result.getResponseCode(), result.toString());
                } else {
                    querySku(order);
                }
            }
        });
    }

    private void querySku(final GameOrder order) {
        // Only the order's one sku is queried, so its entry in the inventory decides whether the
        // purchase can go on.
        iabHelper.queryInventoryAsync(Collections.singletonList(order.getSku()), new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                SkuDetails details = inventory.getSkuDetails(order.getSku());
                if (result.isFailure()) {
                    end(result.getResponseCode(), result.toString());
                } else if (details == null || !details.isValid()) {
                    end(IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "sku unavailable: " + order.getSku());
                } else {
                    // The store's amount, currency code, formatted price and description travel
                    // with the game's order, so the server order carries the store's price for
                    // this sku.
                    placeOrder(new PayParams(order, details.getPriceAmount(), details.getPriceCurrencyCode(),
                            details.getPrice(), details.getDescription()));
                }
            }
        });
    }

    private void placeOrder(final PayParams payParams) {
        OrderRequest request;
        try {
            // The constructor rejects a badly filled order by throwing, which ends the payment
            // with -2 before any request is sent.
            request = new OrderRequest(this, payParams);
        } catch (IllegalArgumentException e) {
            end(CODE_BAD_ORDER, e.getMessage());
            return;
        }
        request.setCallback(new RequestManager.Callback<OrderResult>() {
            @Override
            public void onSuccess(BaseResult<OrderResult> entry) {
                // The trade number from the server becomes the purchase payload, tying the store
                // purchase to this server order.
                purchase(payParams.getGameOrder().getSku(), entry.getResult().getTradeNo());
            }

            @Override
            public void onError(VolleyError error) {
                end(CODE_NET_ERROR, error.getMessage());
            }

            @Override
            public void onFailure(BaseResult<OrderResult> entry) {
                // 20001 and 20003: the token is invalid or expired.
                if (entry.getCode() == 20001 || entry.getCode() == 20003) {
                    // The payment still ends with the server's code; the SDK is only told that a
                    // new login is needed.
                    SdkConfig.getInstance().loginRequired();
                }
                end(entry.getCode(), entry.getMsg());
            }
        }).setShowDialog(true).execute();
    }

    private void purchase(String sku, String tradeNo) {
        // The store's screen is opened from this activity, and its answer reaches the listener
        // only if onActivityResult passes it to the helper.
        iabHelper.launchPurchaseFlow(this, sku, REQUEST_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, PurchaseInfo info) {
                if (result.isFailure()) {
                    end(result.getResponseCode(), result.toString());
                } else {
                    // A purchase is consumed only after the server has verified its original JSON
                    // and signature.
                    verify(info);
                }
            }
        }, tradeNo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the helper does not claim, and every result when setup never ran, go to the
        // default handling.
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void verify(final PurchaseInfo info) {
        new GoogleVerifyRequest(this, info.getOriginalJson(), info.getSignature()).setCallback(new RequestManager.Callback<String>() {
            @Override
            public void onSuccess(BaseResult<String> entry) {
                consume(info);
            }

            @Override
            public void onError(VolleyError error) {
                end(CODE_NET_ERROR, error.getMessage());
            }

            @Override
            public void onFailure(BaseResult<String> entry) {
                end(entry.getCode(), entry.getMsg());
            }
        }).setShowDialog(true).execute();
    }

    private void consume(final PurchaseInfo info) {
        iabHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(PurchaseInfo purchase, IabResult result) {
                if (result.isFailure()) {
                    end(result.getResponseCode(), result.toString());
                } else {
                    // The purchase handed back by the listener, not the one passed to consume, is
                    // what the server is told about.
                    notifyConsumed(purchase);
                }
            }
        });
    }

    private void notifyConsumed(PurchaseInfo info) {
        new ConsumeRequest(this, info).setCallback(new RequestManager.Callback<String>() {
            @Override
            public void onSuccess(BaseResult<String> entry) {
                // 0 is the only success code, and it is sent with the server's message.
                end(0, entry.getMsg());
            }

            @Override
            public void onError(VolleyError error) {
                end(CODE_NET_ERROR, error.getMessage());
            }

            @Override
            public void onFailure(BaseResult<String> entry) {
                end(entry.getCode(), entry.getMsg());
            }
        }).setShowDialog(true).execute();
    }

    private void end(int code, String msg) {
        // A later call after a result has been sent only finishes the screen, so a stray callback
        // cannot report twice.
        if (!ended) {
            ended = true;
            SdkConfig.getInstance().finishPay(code, msg);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Left before the payment ended (e.g. back pressed): the listener hears it as cancelled.
        if (!ended) {
            ended = true;
            SdkConfig.getInstance().finishPay(IabHelper.IABHELPER_USER_CANCELLED, "User cancelled.");
        }
        // The helper is released after any cancellation report; it is null when onCreate exited
        // early.
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        super.onDestroy();
    }
}
