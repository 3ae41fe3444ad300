/*
 * Sends purchase data and its signature to the verify endpoint together with the configured appId.
 * The parameters are fixed in the constructor, all enabled and so all signed, and the reply is
 * read as BaseResult<String>.
 */
package com.melmemex.sdk_oversea.pay.network.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.melmemex.sdk_oversea.pay.core.SdkConfig;
import com.melmemex.sdk_oversea.pay.bean.BaseResult;
import com.melmemex.sdk_oversea.pay.network.ApiUrls;
import com.melmemex.sdk_oversea.pay.network.Parameter;

public final class GoogleVerifyRequest extends BaseRequest<String>
        {
            private Parameter.Builder params;

            /**
             * purchaseData and dataSign are passed through unchanged; RequestManager URL-encodes
             * them in the body and signs their raw values.
             */
            public GoogleVerifyRequest(Context context, String purchaseData, String dataSign)
            {
                super(context);
                params = new Parameter.Builder();
                // The int appId is sent as its decimal text.
                params.put("appId", new Parameter(Integer.toString(SdkConfig.getInstance().getAppId()),
                        true));
                params.put("purchaseData", new Parameter(purchaseData, true));
                params.put("dataSign", new Parameter(dataSign, true));
            }

            @Override
            protected final String getPath()
            {
                return ApiUrls.verifyUrl;
            }

            @Override
            protected final Parameter.Builder getParams()
            {
                return params;
            }

            @Override
            protected final TypeToken<BaseResult<String>> getResultType()
            {
                return new TypeToken<BaseResult<String>>(){};
            }
        }
