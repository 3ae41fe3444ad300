/*
 * Volley success listener for the debug local-IP request; it logs the response's toString text
 * under the debug tag test.
 */
package com.dordenix.arc.ui.login;

import com.android.volley.Response;
import com.dordenix.arc.util.LogUtil;

final class DebugResponseListener implements Response.Listener {
    final EmailLoginFragment fragment;

    DebugResponseListener(EmailLoginFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onResponse(Object o) {
        LogUtil.debug("test", "setfakeIp = " + o.toString());
    }
}
