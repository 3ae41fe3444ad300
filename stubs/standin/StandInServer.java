/*
 * Stand-in for the game's portal server (mobile.portal.example) and the payment server
 * (payment.example): a game's servers are not rebuilt. One plain program, in memory, that answers
 * the app's requests from what they carry. Start: java -cp target/classes standin.StandInServer [port]
 *
 * Portal: a guest account per device id; one e-mail account to sign in with (player@example.com,
 * password "secret1"), more made by the Facebook register page; sessions with a captcha each;
 * game tokens that expire after standin.token.ttl seconds (system property, default 7200) and end
 * at logout or at the account's next login; notice counts (one unread notice per game whose
 * detail page the user has not opened); a few games; tracked events.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class StandInServer {
    private final HttpServer server;

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at the port (0 picks a free one). */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer standIn = new StandInServer(http);
        Portal portal = new Portal();
        http.createContext("/", portal);
        PaymentEndpoints.register(http, portal::check);
        http.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("stand-in server on " + standIn.url());
    }

    private static final class User {
        final String uid;
        final String type;
        String displayName;
        String email = "";
        String password = "";

        User(String uid, String type, String displayName) {
            this.uid = uid;
            this.type = type;
            this.displayName = displayName;
        }
    }

    private static final class GameToken {
        final String uid;
        final long expiry;
        boolean ended;

        GameToken(String uid, long expiry) {
            this.uid = uid;
            this.expiry = expiry;
        }
    }

    private static final class Game {
        final int id;
        final String key;
        final String name;

        Game(int id, String key, String name) {
            this.id = id;
            this.key = key;
            this.name = name;
        }
    }

    /** The portal endpoints; one lock guards all state. */
    private static final class Portal implements HttpHandler {
        private final SecureRandom random = new SecureRandom();
        private final Map<String, User> users = new HashMap<>();
        private final Map<String, String> guestByDevice = new HashMap<>();
        private final Map<String, String> uidByEmail = new HashMap<>();
        private final Map<String, String> uidByFacebook = new HashMap<>();
        private final Map<String, String> emailByFacebook = new HashMap<>();
        private final Map<String, GameToken> gameTokens = new HashMap<>();
        private final Map<String, String> currentGameToken = new HashMap<>();
        private final Map<String, String> uidByToken = new HashMap<>();
        private final Map<String, String> captchaBySession = new HashMap<>();
        private final Map<String, Integer> failuresBySession = new HashMap<>();
        private final Map<String, Set<Integer>> viewedGames = new HashMap<>();
        private final List<String> tracks = new ArrayList<>();
        private final List<Game> games = new ArrayList<>();
        private int nextUid = 10001;

        Portal() {
            User player = newUser("arc", "Player");
            player.email = "player@example.com";
            player.password = "secret1";
            uidByEmail.put(player.email, player.uid);
            games.add(new Game(1, "com.selvelin.fswd", "Shenmo"));
            games.add(new Game(2, "com.example.skyrace", "Sky Race"));
            games.add(new Game(3, "com.example.farmtales", "Farm Tales"));
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                Map<String, String> p = params(exchange);
                String path = exchange.getRequestURI().getPath();
                String reply;
                byte[] image = null;
                synchronized (this) {
                    if (path.equals("/user/captcha") && captchaBySession.containsKey(p.get("ARCMOBILE"))) {
                        image = captchaPng(captchaBySession.get(p.get("ARCMOBILE")));
                    } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                        boolean ad = path.contains("-ad");
                        image = solidPng(ad ? 640 : 96, ad ? 240 : 96, path.hashCode());
                    }
                    reply = image != null ? null : route(exchange, path, p);
                }
                if (image != null) {
                    send(exchange, 200, "image/png", image);
                } else if (reply == null) {
                    send(exchange, 404, "text/plain", bytes("not found: " + path));
                } else if (reply.startsWith("<")) {
                    send(exchange, 200, "text/html; charset=utf-8", bytes(reply));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", bytes(reply));
                }
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", bytes(String.valueOf(e)));
            }
        }

        private String route(HttpExchange exchange, String path, Map<String, String> p) {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            switch (path) {
                case "/":
                    if ("returngameids".equals(p.get("flag"))) {
                        StringBuilder keys = new StringBuilder();
                        for (Game game : games) {
                            keys.append(keys.length() > 0 ? ":" : "").append(game.key);
                        }
                        return "<html><body><span>" + keys + "</span></body></html>";
                    }
                    return "<html><head><title>Home</title></head><body><h1>Home</h1>"
                            + "<p><a href=\"pwearc://editthumbnail-/profile/avatar\">Change avatar</a></p>"
                            + "<p>Installed games: " + esc(p.get("gamecheckresult")) + "</p></body></html>";
                case "/api/config": {
                    String session = newId("s");
                    captchaBySession.put(session, String.format("%04d", random.nextInt(10000)));
                    return ok("{\"ARCMOBILE\":" + str(session) + "}");
                }
                case "/debug/setfakeip":
                    return ok("{\"ip\":" + str(p.get("ip")) + "}");
                case "/api/guestlogin": {
                    String deviceId = first(p.get("device_id"), p.get("deviceid"));
                    if (deviceId.isEmpty()) {
                        return fail(20005, "Missing device id");
                    }
                    return ok(login(guest(deviceId)));
                }
                case "/user/playasguest": {
                    String deviceId = first(p.get("deviceid"), p.get("device_id"));
                    if (deviceId.isEmpty()) {
                        return fail(20005, "Missing device id");
                    }
                    User user = guest(deviceId);
                    issue(user);
                    String gameToken = currentGameToken.get(user.uid);
                    return "{\"loginstatus\":" + str("guest:" + user.uid + ":" + user.displayName + ":"
                            + gameToken + ":" + user.email + ":" + gameTokens.get(gameToken).expiry) + "}";
                }
                case "/user/login":
                    return emailLogin(p);
                case "/api/gamelogin": {
                    int code = check(p.get("game_token"));
                    if (code == 0 && !gameTokens.get(p.get("game_token")).uid.equals(p.get("game_uid"))) {
                        code = 20001;
                    }
                    if (code != 0) {
                        return fail(code, tokenMessage(code));
                    }
                    GameToken gameToken = gameTokens.get(p.get("game_token"));
                    return ok(userJson(users.get(gameToken.uid), p.get("game_token"), null));
                }
                case "/api/tokenlogin": {
                    String uid = uidByToken.get(p.get("token"));
                    if (uid == null) {
                        return fail(20001, "Please sign in again");
                    }
                    String gameToken = p.get("game_token");
                    if (gameToken != null && gameToken.equals(currentGameToken.get(uid)) && check(gameToken) == 0) {
                        return fail(20003, "The game token is still valid");
                    }
                    User user = users.get(uid);
                    String newGameToken = newGameToken(user);
                    return ok(userJson(user, newGameToken, p.get("token")));
                }
                case "/user/updateonlinestatus": {
                    int code = check(p.get("game_token"));
                    return code != 0 ? fail(code, tokenMessage(code)) : ok("{\"online\":true}");
                }
                case "/index/getnotice": {
                    int code = check(p.get("game_token"));
                    return code != 0 ? fail(code, tokenMessage(code)) : ok(notice(gameTokens.get(p.get("game_token")).uid));
                }
                case "/game/view": {
                    int code = check(p.get("game_token"));
                    if (code != 0) {
                        return fail(code, tokenMessage(code));
                    }
                    String uid = gameTokens.get(p.get("game_token")).uid;
                    viewed(uid).add(Integer.parseInt(first(p.get("game_id"), "0")));
                    return ok(notice(uid));
                }
                case "/user/logout": {
                    int code = check(p.get("game_token"));
                    if (code != 0) {
                        return fail(code, tokenMessage(code));
                    }
                    String uid = gameTokens.get(p.get("game_token")).uid;
                    gameTokens.get(p.get("game_token")).ended = true;
                    uidByToken.values().removeIf(uid::equals);
                    return ok("null");
                }
                case "/game":
                case "/game/all": {
                    StringBuilder list = new StringBuilder();
                    for (Game game : games) {
                        // The games tab lists the other games; the banner shows every game.
                        if (path.equals("/game") && String.valueOf(game.id).equals(p.get("gameid"))) {
                            continue;
                        }
                        list.append(list.length() > 0 ? "," : "").append(gameJson(game, base));
                    }
                    return ok("[" + list + "]");
                }
                case "/api-fb/connect":
                    return facebookLogin(p);
                case "/api/track":
                    tracks.add(first(p.get("event"), "") + " " + first(p.get("deviceid"), ""));
                    return ok("null");
                case "/profile/avatar":
                    return "{\"result\":" + first(p.get("_body"), "").contains("name=\"qqfile\"") + "}";
                default:
                    return null;
            }
        }

        private String emailLogin(Map<String, String> p) {
            String session = p.get("ARCMOBILE");
            if (session == null || !captchaBySession.containsKey(session)) {
                return fail(20005, "The session has expired, please try again");
            }
            String email = first(p.get("email"), "").trim().toLowerCase();
            User user = users.get(uidByEmail.get(email));
            if (user == null) {
                return fail(20001, "No account uses this e-mail address");
            }
            int failures = failuresBySession.containsKey(session) ? failuresBySession.get(session) : 0;
            // After three wrong passwords in a session its captcha is asked for.
            if (failures >= 3) {
                String captcha = first(p.get("captcha"), "");
                if (captcha.isEmpty()) {
                    return fail(20007, "Please enter the code shown in the picture");
                }
                if (!captcha.equals(captchaBySession.get(session))) {
                    captchaBySession.put(session, String.format("%04d", random.nextInt(10000)));
                    return fail(20008, "The code does not match the picture");
                }
            }
            if (!user.password.equals(p.get("password"))) {
                failuresBySession.put(session, failures + 1);
                return fail(20002, "Wrong password");
            }
            failuresBySession.remove(session);
            return ok(login(user));
        }

        private String facebookLogin(Map<String, String> p) {
            String fbToken = first(p.get("fb_token"), "");
            if (fbToken.isEmpty()) {
                return fail(20009, "Facebook sign-in failed");
            }
            User user = users.get(uidByFacebook.get(fbToken));
            if (user == null) {
                // A Facebook account here brings no e-mail: the register page asks for one (20010,
                // 20011), then the password page (20006, 20007, 20008) sends the password alone.
                String email = first(p.get("email"), "").trim().toLowerCase();
                String password = first(p.get("password"), "");
                if (email.isEmpty()) {
                    email = first(emailByFacebook.get(fbToken), "");
                    if (email.isEmpty()) {
                        return fail(20010, "Please enter an e-mail address and a password");
                    }
                } else if (!email.matches("^[a-z0-9._%+\\-]+@[a-z0-9.\\-]+\\.[a-z]{2,}$")) {
                    return fail(20011, "Please enter a valid e-mail address");
                }
                emailByFacebook.put(fbToken, email);
                if (password.isEmpty()) {
                    return fail(20006, "Please choose a password");
                }
                if (password.length() < 6) {
                    return fail(20008, "The password needs at least 6 characters");
                }
                user = users.get(uidByEmail.get(email));
                if (user != null && !user.password.equals(password)) {
                    return fail(20007, "This e-mail address has an account: enter its password to connect it");
                }
                if (user == null) {
                    user = newUser("facebook", email.substring(0, email.indexOf('@')));
                    user.email = email;
                    user.password = password;
                    uidByEmail.put(email, user.uid);
                }
                uidByFacebook.put(fbToken, user.uid);
            }
            return ok(login(user));
        }

        private User newUser(String type, String displayName) {
            User user = new User(String.valueOf(nextUid++), type, displayName);
            users.put(user.uid, user);
            return user;
        }

        private User guest(String deviceId) {
            String uid = guestByDevice.get(deviceId);
            if (uid == null) {
                uid = newUser("guest", "Guest").uid;
                guestByDevice.put(deviceId, uid);
            }
            return users.get(uid);
        }

        /** A new account token and game token; the account's earlier tokens end. */
        private String issue(User user) {
            uidByToken.values().removeIf(user.uid::equals);
            String token = newId("t");
            uidByToken.put(token, user.uid);
            newGameToken(user);
            return token;
        }

        private String login(User user) {
            String token = issue(user);
            return userJson(user, currentGameToken.get(user.uid), token);
        }

        private String newGameToken(User user) {
            String old = currentGameToken.get(user.uid);
            if (old != null) {
                gameTokens.get(old).ended = true;
            }
            long ttl = Long.parseLong(System.getProperty("standin.token.ttl", "7200"));
            String gameToken = newId("g");
            gameTokens.put(gameToken, new GameToken(user.uid, System.currentTimeMillis() / 1000 + ttl));
            currentGameToken.put(user.uid, gameToken);
            return gameToken;
        }

        /** 0 valid, 20001 unknown, 20004 ended (logout or a later login), 20003 expired. */
        private int check(String gameToken) {
            GameToken t = gameToken == null ? null : gameTokens.get(gameToken);
            if (t == null) {
                return 20001;
            }
            if (t.ended) {
                return 20004;
            }
            return t.expiry <= System.currentTimeMillis() / 1000 ? 20003 : 0;
        }

        private static String tokenMessage(int code) {
            switch (code) {
                case 20001:
                    return "Unknown game token";
                case 20003:
                    return "The game token has expired";
                default:
                    return "This account has signed out or signed in elsewhere, please sign in again";
            }
        }

        private Set<Integer> viewed(String uid) {
            Set<Integer> set = viewedGames.get(uid);
            if (set == null) {
                set = new HashSet<>();
                viewedGames.put(uid, set);
            }
            return set;
        }

        private String notice(String uid) {
            int unread = 0;
            for (Game game : games) {
                if (!viewed(uid).contains(game.id)) {
                    unread++;
                }
            }
            return "{\"notif_total\":" + unread + "}";
        }

        /** token null leaves the account token out (game login answers with the game token only). */
        private String userJson(User user, String gameToken, String token) {
            return "{\"game_uid\":" + str(user.uid) + ",\"display_name\":" + str(user.displayName)
                    + ",\"email\":" + str(user.email) + ",\"type\":" + str(user.type)
                    + ",\"game_token\":" + str(gameToken)
                    + ",\"game_token_expire_time\":" + gameTokens.get(gameToken).expiry
                    + (token != null ? ",\"token\":" + str(token) : "") + "}";
        }

        private static String gameJson(Game game, String base) {
            String img = base + "/img/game" + game.id;
            return "{\"id\":" + game.id + ",\"unique_key\":" + str(game.key) + ",\"gamename\":" + str(game.name)
                    + ",\"game_icon\":" + str(img + "-icon.png")
                    + ",\"description\":" + str(game.name + " is one of the portal's games.")
                    + ",\"contact_email\":" + str("support@example.com")
                    + ",\"app_link\":" + str("market://details?id=" + game.key)
                    + ",\"portrait_ad_one\":" + str(img + "-portrait-ad1.png")
                    + ",\"portrait_ad_two\":" + str(img + "-portrait-ad2.png")
                    + ",\"landscape_ad_one\":" + str(img + "-landscape-ad1.png")
                    + ",\"landscape_ad_two\":" + str(img + "-landscape-ad2.png")
                    + ",\"screenshots\":[" + str(img + "-shot1.png") + "," + str(img + "-shot2.png") + "]"
                    + ",\"video_link\":\"\",\"video_link_mp4\":\"\"}";
        }

        private String newId(String prefix) {
            return prefix + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        }

        private static String ok(String result) {
            return "{\"code\":0,\"msg\":\"\",\"result\":" + result + "}";
        }

        private static String fail(int code, String msg) {
            return "{\"code\":" + code + ",\"msg\":" + str(msg) + ",\"result\":null}";
        }
    }

    /** Query and form fields; a multipart body is kept whole under "_body". */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
        if (type != null && type.startsWith("multipart/")) {
            p.put("_body", text);
        } else {
            parseForm(text, p);
        }
        return p;
    }

    private static void parseForm(String form, Map<String, String> p) throws UnsupportedEncodingException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String first(String a, String b) {
        return a != null && !a.isEmpty() ? a : (b != null ? b : "");
    }

    private static String str(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] solidPng(int width, int height, int seed) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x404040 | (seed & 0x7f7f7f)));
        g.fillRect(0, 0, width, height);
        g.dispose();
        return png(image);
    }

    /** The captcha's digits drawn as seven-segment figures (no fonts needed), black on white. */
    private static byte[] captchaPng(String digits) throws IOException {
        // Segments a..g of 0-9, bit 0 = a.
        int[] masks = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] rects = {{3, 0, 14, 3}, {17, 3, 3, 14}, {17, 20, 3, 14}, {3, 34, 14, 3},
                {0, 20, 3, 14}, {0, 3, 3, 14}, {3, 17, 14, 3}};
        BufferedImage image = new BufferedImage(24 * digits.length() + 8, 45, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        for (int i = 0; i < digits.length(); i++) {
            int mask = masks[digits.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) != 0) {
                    g.fillRect(6 + 24 * i + rects[s][0], 4 + rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
