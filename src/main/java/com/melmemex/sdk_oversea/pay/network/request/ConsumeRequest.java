/*
 * Reports a completed purchase to the payment notify endpoint. It builds all parameters once in
 * the constructor from the PurchaseInfo fields, all enabled and so all signed, and reads the reply
 * as BaseResult<String>.
 */
package com.melmemex.sdk_oversea.pay.network.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.melmemex.sdk_oversea.pay.bean.BaseResult;
import com.melmemex.sdk_oversea.pay.iab.PurchaseInfo;
import com.melmemex.sdk_oversea.pay.network.ApiUrls;
import com.melmemex.sdk_oversea.pay.network.Parameter;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ConsumeRequest extends BaseRequest<String>
{
    private Parameter.Builder params;

    public ConsumeRequest(Context context, PurchaseInfo purchaseInfo)
    {
        super(context);
        params = new Parameter.Builder();
        params.put("orderId", new Parameter(purchaseInfo.getOrderId(), true));
        params.put("productId", new Parameter(purchaseInfo.getProductId(), true));
        params.put("productToken", new Parameter(purchaseInfo.getProductToken(), true));
        params.put("tradeNo", new Parameter(purchaseInfo.getTradeNo(), true));
        // The time is read as epoch milliseconds and formatted as 14 digits, year to second with
        // no separators, in the device's default time zone.
        params.put("purchaseTime", new Parameter(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(purchaseInfo.getPurchaseTime())),
                true));
    }

    @Override
    protected final String getPath()
    {
        return ApiUrls.payNotifyUrl;
    }

    @Override
    protected final Parameter.Builder getParams()
    {
        return params;
    }

    @Override
    protected final TypeToken<BaseResult<String>> getResultType()
    {
        // A new anonymous TypeToken subclass on each call keeps the full BaseResult<String> type
        // available at runtime for Gson.
        return new TypeToken<BaseResult<String>>(){};
    }
}
