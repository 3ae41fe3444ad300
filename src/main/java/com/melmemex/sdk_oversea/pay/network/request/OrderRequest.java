/*
 * Builds the create-order call from the SDK configuration and the game's order. The constructor
 * checks required fields and throws IllegalArgumentException before any network work when the
 * order number or role id is not acceptable. Optional fields are added only when present, and each
 * Parameter's flag decides whether RequestManager includes it in the signature. The reply is
 * parsed as BaseResult<OrderResult>.
 */
package com.melmemex.sdk_oversea.pay.network.request;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.laohu.pay.GameOrder;
import com.melmemex.sdk_oversea.pay.core.PayParams;
import com.melmemex.sdk_oversea.pay.core.SdkConfig;
import com.melmemex.sdk_oversea.pay.bean.BaseResult;
import com.melmemex.sdk_oversea.pay.bean.OrderResult;
import com.dordenix.arc.util.StringHelper;
import com.melmemex.sdk_oversea.pay.network.ApiUrls;
import com.melmemex.sdk_oversea.pay.network.Parameter;

public final class OrderRequest extends BaseRequest<OrderResult>
{
    private Parameter.Builder params;

    public OrderRequest(Activity activity, PayParams payParams)
    {
        super(activity);
        params = new Parameter.Builder();

        SdkConfig config = SdkConfig.getInstance();
        GameOrder gameOrder = payParams.getGameOrder();
        params.put("userId", new Parameter(config.getUserId(), true));
        params.put("appId", new Parameter(Integer.toString(config.getAppId()), true));
        params.put("token", new Parameter(config.getToken(), true));
        // An order number that is null, empty or exactly "0" is rejected; userId, appId and token
        // are already in the builder, but no object is returned.
        if (TextUtils.isEmpty(gameOrder.getOrderNo()) || gameOrder.getOrderNo().equals("0"))
        {
            throw new IllegalArgumentException("Game order number can not be null or 0");
        }
        params.put("appOrder", new Parameter(gameOrder.getOrderNo(), true));
        params.put("productId", new Parameter(gameOrder.getSku(), true));
        // amount is a long sent as its decimal text.
        params.put("amount", new Parameter(Long.toString(payParams.getAmount()), true));
        params.put("platform", new Parameter(Integer.toString(2), true));
        params.put("payType", new Parameter(Integer.toString(1), true));
        if (!StringHelper.isEmpty(gameOrder.getExt()))
        {
            params.put("ext", new Parameter(gameOrder.getExt(), true));
        }
        if (!StringHelper.isEmpty(payParams.getCurrency()))
        {
            params.put("currency", new Parameter(payParams.getCurrency(), true));
        }
        if (!StringHelper.isEmpty(payParams.getPriceStr())){
            params.put("priceStr", new Parameter(payParams.getPriceStr(), true));
        }
        if (!StringHelper.isEmpty(payParams.getDesc())){
            // desc is sent but left out of the signature because its flag is false.
            params.put("desc", new Parameter(payParams.getDesc(), false));
        }
        params.put("deviceId", new Parameter(config.getDeviceId(), true));
        // Role ids 0 and 1 both throw with the same message; any other value, negatives included,
        // is sent and signed.
        if(gameOrder.getRoleId() == 0 || gameOrder.getRoleId() == 1){
            throw new IllegalArgumentException("Game roleId can not be 0");
        }else{
            params.put("roleId", new Parameter(Integer.toString(gameOrder.getRoleId()), true));
        }
        // A negative server id leaves the field out; 0 and above are sent unsigned, since the flag
        // is false.
        if (gameOrder.getServerId() >= 0){
            params.put("serverId", new Parameter(Integer.toString(gameOrder.getServerId()), false));
        }
        if (gameOrder.getAreaId() >= 0)
        {
            // areaId follows the same negative-means-absent rule as serverId, but it is signed.
            params.put("areaId", new Parameter(Integer.toString(gameOrder.getAreaId()), true));
        }
    }

    @Override
    protected final String getPath()
    {
        return ApiUrls.orderUrl;
    }

    @Override
    protected final Parameter.Builder getParams()
    {
        return params;
    }

    @Override
    protected final TypeToken<BaseResult<OrderResult>> getResultType()
    {
        return new TypeToken<BaseResult<OrderResult>>(){};
    }
}
