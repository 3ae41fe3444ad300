/*
 * Makes one blocking HTTP request with HttpURLConnection, so it has to be called off the main
 * thread. The URL is built first, with the query appended for GET; the connection is then opened,
 * through the request's proxy when one is set, and given timeouts and headers. For POST a form
 * body is written next, and only then is the status read. Any IOException, including timeouts and
 * malformed URLs, is logged and turned into null, and the connection is disconnected in every
 * case.
 */
package com.melmemex.sdk_oversea.pay.network;

import com.dordenix.arc.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends an HttpRequest on the calling thread (method 1 is POST with the encoded params as the
 * form body, else GET with them in the query) and returns the reply text, or null when the
 * request fails or the server answers with an error status.
 */
public final class HttpExecutor {

    public String execute(HttpRequest request) {
        HttpURLConnection conn = null;
        try {
            String query = request.encodeParams();
            boolean post = request.getMethod() == 1;
            String url = request.getUrl();
            // A URL that already holds a query gets "&", others "?": a?x=1 with b=2 becomes
            // a?x=1&b=2.
            if (!post && query != null && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            URL u = new URL(url);
            conn = (HttpURLConnection) (request.getProxy() != null ? u.openConnection(request.getProxy()) : u.openConnection());
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (post) {
                // An explicit body takes precedence over the encoded params.
                String body = request.getBody() != null && request.getBody().length() > 0 ? request.getBody() : query;
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Set after the request's own headers, so it replaces any Content-Type they gave.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write((body == null ? "" : body).getBytes("UTF-8"));
                out.close();
            }
            // Any status of 400 or above counts as failure, and the error body is not read.
            if (conn.getResponseCode() >= 400) {
                LogUtil.debug("HttpExecutor", url + " -> " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in chunks of up to 4096 bytes until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.debug("HttpExecutor", e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
