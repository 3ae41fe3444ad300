/*
 * Volley error listener for the debug local-IP request sent by the login fragment; it only writes
 * the error's message to the debug log under the tag test.
 */
package com.dordenix.arc.ui.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordenix.arc.util.LogUtil;

final class DebugErrorListener implements Response.ErrorListener {
    final EmailLoginFragment fragment;

    DebugErrorListener(EmailLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        LogUtil.debug("test", error.getMessage());
    }
}
