/*
 * Adapts Downloader.joinParams to HttpRequest's ParamsEncoder with a fixed charset.
 */
package com.melmemex.sdk_oversea.pay.network;

import java.io.UnsupportedEncodingException;
import java.util.Map;

final class UrlParamsEncoder implements HttpRequest.ParamsEncoder {
    final String charset;
    final Downloader downloader;

    UrlParamsEncoder(Downloader downloader, String charset) {
        this.downloader = downloader;
        this.charset = charset;
    }

    @Override
    public String encode(Map<String, String> params) {
        String ret = null;
        try {
            ret = downloader.joinParams(params, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }
}
