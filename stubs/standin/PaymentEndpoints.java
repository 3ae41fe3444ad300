/*
 * Stand-in for the payment server's endpoints, part of the stand-in server program (StandInServer).
 * In memory: orders made from signed order requests, purchases verified against those orders, and
 * settled by the consume notice. Signs are checked with the keys the app ships in its pay settings
 * (com/melmemex/sdk_oversea/pay/core/pay.properties on the class path): the values sorted by name,
 * then the key, MD5 in hex. A bad sign or a missing field gets a non-zero code, and so does a
 * game token that the portal part does not hold valid (its own code: 20001, 20003, 20004).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PaymentEndpoints {
    static final int OK = 0;
    static final int MISSING_FIELD = 10001;
    static final int BAD_SIGN = 10002;
    static final int UNKNOWN_APP = 10003;
    static final int UNKNOWN_ORDER = 10004;
    static final int WRONG_PRODUCT = 10005;
    static final int NOT_VERIFIED = 10006;

    private static final class Order {
        final String tradeNo;
        final String productId;
        String purchaseToken;
        boolean verified;
        boolean settled;

        Order(String tradeNo, String productId) {
            this.tradeNo = tradeNo;
            this.productId = productId;
        }
    }

    private static final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    private static final AtomicLong tradeCounter = new AtomicLong(System.currentTimeMillis() % 100000000L * 1000);
    private static Properties settings;

    /** gameTokenCheck: the portal's answer for a game token (0 valid, else its error code). */
    static void register(HttpServer http, final ToIntFunction<String> gameTokenCheck) {
        settings = loadSettings();
        http.createContext("/ApiCharge/androidOrder", new Endpoint() {
            @Override
            String answer(Map<String, String> p) {
                String missing = missing(p, "userId", "appId", "token", "appOrder", "productId", "amount",
                        "platform", "payType", "deviceId", "roleId", "t", "sign");
                if (missing != null) return reply(MISSING_FIELD, "missing field: " + missing, null);
                if (!settings.getProperty("app_id", "").trim().equals(p.get("appId"))) return reply(UNKNOWN_APP, "unknown app", null);
                // desc and serverId travel unsigned.
                if (!signOk(p, "sign_key", "desc", "serverId")) return reply(BAD_SIGN, "bad sign", null);
                int tokenCode = gameTokenCheck.applyAsInt(p.get("token"));
                if (tokenCode != OK) return reply(tokenCode, "the game token is not valid", null);
                Order order = new Order("T" + tradeCounter.incrementAndGet(), p.get("productId"));
                orders.put(order.tradeNo, order);
                return reply(OK, "ok", "{\"tradeNo\":" + quote(order.tradeNo) + "}");
            }
        });
        http.createContext("/ApiCharge/googlePurchaseVerify", new Endpoint() {
            @Override
            String answer(Map<String, String> p) {
                String missing = missing(p, "appId", "purchaseData", "dataSign", "t", "sign");
                if (missing != null) return reply(MISSING_FIELD, "missing field: " + missing, null);
                if (!settings.getProperty("app_id", "").trim().equals(p.get("appId"))) return reply(UNKNOWN_APP, "unknown app", null);
                // The SDK signs this one with the sign key (its requests) or the app secret (Downloader).
                if (!signOk(p, "sign_key") && !signOk(p, "app_secret")) return reply(BAD_SIGN, "bad sign", null);
                String data = p.get("purchaseData");
                Order order = orders.get(String.valueOf(jsonField(data, "developerPayload")));
                if (order == null) return reply(UNKNOWN_ORDER, "unknown order", null);
                if (!order.productId.equals(jsonField(data, "productId"))) return reply(WRONG_PRODUCT, "wrong product", null);
                String token = jsonField(data, "purchaseToken") != null ? jsonField(data, "purchaseToken") : jsonField(data, "token");
                if (token == null) return reply(MISSING_FIELD, "missing field: purchaseToken", null);
                order.purchaseToken = token;
                order.verified = true;
                return reply(OK, "ok", quote(order.tradeNo));
            }
        });
        http.createContext("/ApiCharge/payNotify", new Endpoint() {
            @Override
            String answer(Map<String, String> p) {
                String missing = missing(p, "orderId", "productId", "productToken", "tradeNo", "purchaseTime", "t", "sign");
                if (missing != null) return reply(MISSING_FIELD, "missing field: " + missing, null);
                if (!signOk(p, "sign_key")) return reply(BAD_SIGN, "bad sign", null);
                Order order = orders.get(p.get("tradeNo"));
                if (order == null) return reply(UNKNOWN_ORDER, "unknown order", null);
                if (!order.productId.equals(p.get("productId"))) return reply(WRONG_PRODUCT, "wrong product", null);
                if (!order.verified || !p.get("productToken").equals(order.purchaseToken)) return reply(NOT_VERIFIED, "purchase not verified", null);
                order.settled = true;
                return reply(OK, "settled", quote(order.tradeNo));
            }
        });
    }

    private abstract static class Endpoint implements HttpHandler {
        abstract String answer(Map<String, String> params);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            byte[] body = answer(params).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static Properties loadSettings() {
        Properties p = new Properties();
        try (InputStream in = PaymentEndpoints.class.getResourceAsStream("/com/melmemex/sdk_oversea/pay/core/pay.properties")) {
            if (in == null) throw new IllegalStateException("pay.properties not on the class path");
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return p;
    }

    private static String missing(Map<String, String> p, String... names) {
        for (String name : names) {
            if (p.get(name) == null || p.get(name).isEmpty()) return name;
        }
        return null;
    }

    private static boolean signOk(Map<String, String> p, String keyName, String... unsigned) {
        List<String> skip = Arrays.asList(unsigned);
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            if (!e.getKey().equals("sign") && !skip.contains(e.getKey())) content.append(e.getValue());
        }
        return md5(content.append(settings.getProperty(keyName)).toString()).equals(p.get("sign"));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String jsonField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String reply(int code, String msg, String resultJson) {
        return "{\"code\":" + code + ",\"msg\":" + quote(msg) + (resultJson == null ? "" : ",\"result\":" + resultJson) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        if (form == null || form.isEmpty()) return p;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
