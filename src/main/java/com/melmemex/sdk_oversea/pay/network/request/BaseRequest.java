/*
 * Runs the SDK's server calls through one shared flow. Subclasses supply the path, the parameters
 * and the Gson result type. execute checks connectivity, optionally shows a loading dialog, and
 * passes all three to RequestManager.request with the context as the request tag. A wrapping
 * callback dismisses the dialog, shows a toast if enabled, and forwards each outcome to the
 * callback set by setCallback. Set the flags and callback before execute, because it reads them
 * when called.
 */
package com.melmemex.sdk_oversea.pay.network.request;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.melmemex.sdk_oversea.pay.core.SdkConfig;
import com.melmemex.sdk_oversea.pay.bean.BaseResult;
import com.dordenix.arc.util.LogUtil;
import com.dordenix.arc.util.NetworkUtil;
import com.dordenix.arc.util.ResourceHelper;
import com.dordenix.arc.util.ToastHelper;
import com.melmemex.sdk_oversea.pay.network.ApiUrls;
import com.melmemex.sdk_oversea.pay.network.Parameter;
import com.melmemex.sdk_oversea.pay.network.RequestManager;
import com.melmemex.sdk_oversea.pay.ui.view.LoadingDialogHelper;

public abstract class BaseRequest<T>
{
    /**
     * Also used as the Volley tag, so cancelling the dialog stops every pending request started
     * with this same context, not only this one.
     */
    private Context context;
    private RequestManager.Callback<T> callback;
    private boolean showDialog;
    private Dialog dialog;
    /**
     * Failures show a toast unless this is turned off; showDialog starts false, so no dialog
     * appears unless it is requested.
     */
    private boolean showErrorToast = true;

    protected BaseRequest(Context context)
    {
        this.context = context;
        if (this.context == null)
        {
            LogUtil.debug("TAG", "mActivity == null");
        }else{
            // The dialog is built for every request with a context, even when showDialog stays
            // false. Cancelling it cancels the queued requests and reports onError to the user's
            // callback.
            dialog = LoadingDialogHelper.createLoadingDialog(context, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtil.debug("TAG", "onCancel");
                    RequestManager.getInstance(BaseRequest.this.context).cancelAll(BaseRequest.this.context);
                    if (BaseRequest.this.callback != null) {
                        BaseRequest.this.callback.onError(new VolleyError("cancel request"));
                    }
                }
            });

            // Applies SdkConfig's edge-server flag to ApiUrls before a subclass's getPath reads
            // its fields during execute.
            ApiUrls.useEdgeServer(SdkConfig.getInstance().isEdgeServer());
        }
    }

    protected abstract String getPath();

    protected abstract Parameter.Builder getParams();

    protected abstract TypeToken<BaseResult<T>> getResultType();

    /**
     * Setters return this, so calls can be chained before execute.
     */
    public final BaseRequest setCallback(final RequestManager.Callback<T> callback)
    {
        this.callback = callback;
        return this;
    }

    public final BaseRequest setShowErrorToast(boolean showErrorToast)
    {
        this.showErrorToast = showErrorToast;
        return this;
    }

    public final BaseRequest setShowDialog(boolean showDialog)
    {
        this.showDialog = showDialog;
        return this;
    }


    public final void execute()
    {
        // With no context nothing is sent and no callback method is called.
        if (context == null)
        {
            LogUtil.debug("BaseRequest", "mActivity == null");
        } else
        {
            // 判断网络是否可用，如果不可用则走失败流程
            if (!NetworkUtil.getInstance(context).isConnected())
            {
                // This path bypasses the wrapper below, so no toast appears even when
                // showErrorToast is true.
                if (callback != null) callback.onError(new VolleyError("no network"));
            } else
            {
                if (showDialog)
                {
                    // Showing only when it is not already showing avoids a second show on an open
                    // dialog.
                    if (dialog != null && !dialog.isShowing()) dialog.show();
                }

                RequestManager.Callback requestCallback = new RequestManager.Callback() {
                    @Override
                    public void onError(VolleyError error) {
                        if (showDialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        // The toast shows a fixed network-error string resource; the error's own
                        // message only goes to the log.
                        if (showErrorToast && error != null) {
                            LogUtil.debug("BaseRequest", TextUtils.isEmpty(error.getMessage()) ? "no message" : error.getMessage());
                            ToastHelper.showToast(BaseRequest.this.context, ResourceHelper.getString(BaseRequest.this.context, "arc_pay_net_work_error"));
                        }

                        if (BaseRequest.this.callback != null) {
                            BaseRequest.this.callback.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(BaseResult entry) {
                        if (showDialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        if (BaseRequest.this.callback != null) {
                            BaseRequest.this.callback.onSuccess(entry);
                        }
                    }

                    @Override
                    public void onFailure(BaseResult entry) {
                        if (showDialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        // A server-side failure shows the message the server sent in the result,
                        // unlike onError's fixed text.
                        if (showErrorToast && entry != null) {
                            ToastHelper.showToast(BaseRequest.this.context, entry.getMsg());
                        }

                        if (BaseRequest.this.callback != null) {
                            BaseRequest.this.callback.onFailure(entry);
                        }
                    }
                };

                // getParams is passed as is, so RequestManager adds the timestamp entry to this
                // request's own builder.
                RequestManager.getInstance(context).request(getPath(), getParams(), context, getResultType(), requestCallback);
            }
        }
    }
}
