package com.dordenix.arc.net;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dordenix.arc.bean.Result;
import com.dordenix.arc.ui.view.Loading;
import com.dordenix.arc.util.ApiUrls;
import com.dordenix.arc.util.LogUtil;
import com.dordenix.arc.util.NetworkUtil;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.ToastHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Template for one portal call. Subclasses supply the URL template, the form fields and the result
 * type. execute checks the network, can show the Loading spinner, posts the fields to the URL
 * filled by ApiUrls.formatUrl (ad id, game id, device id, old device id) and hands the Result
 * envelope to the callback: code 0 to onSuccess, any other code to onFailure, transport and parse
 * errors to onError.
 */
public abstract class BaseRequest<T> {
    private static final String TAG = "BaseRequest";

    private final Context context;
    private NetworkManager.ResponseCallback<T> callback;
    private boolean showDialog;
    private boolean showErrorToast = true;
    private Loading loading;
    private Request<String> request;
    // Set once the reply, the error or the cancel has been handed on, so only one of them is.
    private boolean finished;

    protected BaseRequest(Context context) {
        this.context = context;
        if (context == null) {
            LogUtil.error(TAG, "context == null");
        }
    }

    /**
     * One of the ApiUrls templates; execute fills it with formatUrl.
     */
    protected abstract String getUrl();

    protected abstract void putParams(Map<String, String> params);

    /**
     * The full type of the envelope, e.g. Result&lt;UserInfo&gt;, so Gson fills result.
     */
    protected abstract Type getResultType();

    public final BaseRequest<T> setCallback(NetworkManager.ResponseCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The spinner is shown only over an Activity. Cancelling it (back key) drops the request and
     * gives onError with the message "cancel request".
     */
    public final BaseRequest<T> setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public final BaseRequest<T> disableErrorToast() {
        this.showErrorToast = false;
        return this;
    }

    public final void execute() {
        if (context == null) {
            LogUtil.error(TAG, "context == null");
            return;
        }
        // No network goes straight to onError, with the net_error toast when toasts are on.
        if (!NetworkUtil.getInstance(context).isConnected()) {
            deliverError(new VolleyError("no network"));
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        putParams(params);
        // Volley cannot encode null values, so a missing field is sent empty.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
        String url = ApiUrls.formatUrl(getUrl(), context);
        LogUtil.debug(TAG, "url: " + url);
        request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                deliverResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deliverError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // A login must not be posted twice, so a timeout is not retried.
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, 1f));
        request.setShouldCache(false);
        if (showDialog) {
            showLoading();
        }
        NetworkManager.getInstance(context).add(request);
    }

    private void showLoading() {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        View parent = ((Activity) context).getWindow().getDecorView();
        if (parent.getWindowToken() == null) {
            return;
        }
        loading = new Loading(context);
        // Focusable, so the back key dismisses the spinner; a dismiss before the reply cancels.
        loading.setFocusable(true);
        loading.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!finished) {
                    finished = true;
                    request.cancel();
                    if (callback != null) {
                        callback.onError(new VolleyError("cancel request"));
                    }
                }
            }
        });
        loading.show(parent);
    }

    private void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    private void deliverResponse(String response) {
        if (finished) {
            return;
        }
        Result<T> result = null;
        try {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            result = gson.fromJson(response, getResultType());
        } catch (Exception e) {
            LogUtil.error(TAG, "json parse error: " + e.getMessage());
        }
        if (result == null) {
            deliverError(new VolleyError("json parse error"));
            return;
        }
        finished = true;
        dismissLoading();
        if (result.getCode() == 0) {
            if (callback != null) {
                callback.onSuccess(result);
            }
        } else {
            if (showErrorToast) {
                ToastHelper.showToast(context, result.getMsg());
            }
            if (callback != null) {
                callback.onFailure(result);
            }
        }
    }

    private void deliverError(VolleyError error) {
        if (finished) {
            return;
        }
        finished = true;
        dismissLoading();
        LogUtil.debug(TAG, "error: " + error);
        if (showErrorToast) {
            ToastHelper.showToast(context, ResourceHelper.getString(context, "net_error"));
        }
        if (callback != null) {
            callback.onError(error);
        }
    }
}
