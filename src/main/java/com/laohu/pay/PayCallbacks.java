package com.laohu.pay;

/**
 * Callbacks of the pay SDK.
 */
public final class PayCallbacks {

    /**
     * The end of a payment: code 0 is success, any other code a failure, with its message.
     */
    public interface OnPayFinishListener {
        void onPayFinish(int code, String msg);
    }

    /**
     * The payment server refused the account's token: the user has to log in again.
     */
    public interface OnLoginRequiredListener {
        void onLoginRequired();
    }
}
