/*
 * Pairs a billing response code with a readable message; success means the code equals
 * IabHelper.BILLING_RESPONSE_RESULT_OK, and any other code is failure.
 */
package com.melmemex.sdk_oversea.pay.iab;

/**
 * google支付结果类
 */
public final class IabResult {
	int responseCode;
    String message;

    public IabResult(int responseCode, String message) {
        this.responseCode = responseCode;
        // A null or blank message keeps only IabHelper's description of the code; otherwise the
        // description is appended in parentheses after the given text.
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(responseCode);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(responseCode) + ")";
        }
    }
    public final int getResponseCode() {
        return responseCode;
    }

    public final boolean isSuccess() {
        return responseCode == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public final boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public final String toString() {
        return "IabResult: " + message;
    }
}
