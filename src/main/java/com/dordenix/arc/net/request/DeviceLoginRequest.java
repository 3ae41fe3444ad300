/*
 * Builds the guest login request: the device id handed to the constructor goes out as device_id,
 * and the reply is read as a Result wrapping the UserInfo.
 */
package com.dordenix.arc.net.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.net.BaseRequest;
import com.dordenix.arc.util.ApiUrls;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Guest login: the portal keeps one guest account per device id.
 */
public final class DeviceLoginRequest extends BaseRequest<UserInfo> {
    private final String deviceId;

    /**
     * Accepts any Context, not only an Activity. The device id is stored as given and sent
     * unchanged.
     */
    public DeviceLoginRequest(Context context, String deviceId) {
        super(context);
        this.deviceId = deviceId;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.guestLoginUrl;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("device_id", deviceId);
    }

    @Override
    protected Type getResultType() {
        return new TypeToken<Result<UserInfo>>() {
        }.getType();
    }
}
