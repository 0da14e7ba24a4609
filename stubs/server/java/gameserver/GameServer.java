// Stand-in for the game's server (the real one is not part of this project and is not rebuilt).
// Started in-process on 127.0.0.1 on a free port by AppStart and the tests (GameServer.startForApp(), which also sets
// the app's server setting, the system property courtpiece.server that LoginActivity.useDefaultServer reads):
//  - HTTP GET /chooseServer: the server choice in the client's segmented-Base64 form
//    (SegmentedBase64Decoder): {m_mode, proto, host, port, LV, encKey[, RemoveAfter, AFDNV]},
//    naming this server's own socket host and port;
//  - HTTP POST /upload (multipart "photos" + "id"): stores the photo, answers {isUploaded, image};
//  - HTTP GET of images (avatars/, gifts/, plans/, images/: a plain generated PNG each; uploads/: the
//    stored photo), /moreGames (with the cross-promotion banner), /weboffer, /privacy_policy, /Term_Conditions;
//  - HTTP GET /onlinetrack?action=: the banner's display/click tracking (courtpiece.tracker points here);
//  - socket.io (io.socket socket.io-server 4.0.1 on embedded Jetty 9.4): event "req" in, "res" out,
//    each frame AES/CBC/PKCS5 with a zero IV under the handed-out key, Base64 (as ConnectionManager).
// Its state is in memory: users from the login (SP), tables with computer players (Table), buddies,
// chats, notifications, mini-game rounds, purchases, quests and leaderboards; each reply is computed
// from that state and the request. Every reply is {"en":..., "err":false|true, "data":...}; an error
// also carries msg/title/errcode at the top and in data (the client reads both places).
package gameserver;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoServerOptions;
import io.socket.engineio.server.JettyWebSocketHandler;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeFilter;
import org.eclipse.jetty.websocket.server.NativeWebSocketServletContainerInitializer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

public class GameServer {
    // ---- settings a test may change before the client asks
    public int maintenanceRemoveAfter = -1;       // >= 0: /chooseServer answers m_mode true with RemoveAfter
    public String latestVersion = "7.4";          // LV
    public int updateMode = -1;                   // AFDNV (1 = mandatory update); -1 leaves it out
    public boolean encrypt = true;                // hand out encKey and frame every message with it
    public long startDelayMs = 3000, privateBotDelayMs = 20000, botDelayMs = 700, trickPauseMs = 900,
            nextGameMs = 8000, turnMs = 40000, fastTurnMs = 20000;
    public int levyPercent = 10;
    public long latencyMs = 40;                   // the network's delay before a reply or push reaches the client
    public List<Integer> adFrequency = List.of(1), appOpenFrequency = List.of(1);   // config ad_frequency / app_open_frequency: 1 where an ad shows
    public Random random = new Random();
    public Clock clock = Clock.systemDefaultZone();

    // ---- state
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Table> tables = new LinkedHashMap<>();
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>()); // {from, en, data}
    public final List<JSONObject> feedback = new ArrayList<>();
    public final List<String> tracked = Collections.synchronizedList(new ArrayList<>());   // /onlinetrack actions (the cross-promotion banner)
    final Map<String, byte[]> photos = new HashMap<>();
    final List<JSONObject> chats = new ArrayList<>();   // {from, to, m, cd, read}
    final Map<String, SocketIoSocket> online = new HashMap<>();
    final Map<SocketIoSocket, String> who = new HashMap<>();
    final java.util.Set<SocketIoSocket> sockets = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
    String drawDay = "", lastDrawCard = "";
    JSONArray lastDrawWinners = new JSONArray();
    int nextUin = 100001, nextNid = 1, botNo;

    public final String key;
    private Server jetty;
    private EngineIoServer eio;
    private int port;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "gameserver-timer");
        t.setDaemon(true);
        return t;
    });
    // the network: every message to a client leaves in order, latencyMs after it is sent
    private final ScheduledExecutorService wire = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "gameserver-wire");
        t.setDaemon(true);
        return t;
    });

    static final String[] LEVELS = {"Bronze", "Silver", "Gold", "Platinum", "Diamond", "Ruby", "Gem", "Crown", "Sapphire", "VIP", "VVIP",   // the client's 25 tiers
            "Topaz", "Sugilite", "Palm Wood", "Opal", "Larimar", "Lapis Lazuli", "Jade", "Amethyst", "Blue Sapphire", "Cat's Eye", "Coral",
            "Crystal Quartz", "Emerald", "Gamet"};
    static final long[] BOOTS = {100, 500, 1000, 5000, 10000, 50000};
    static final String[] CATEGORY_NAMES = {"Rookie", "Beginner", "Amateur", "Pro", "Expert", "Legend"};
    static final String[] MODES = {"S", "DWA", "DA", "HID"};
    static final String[] BOT_NAMES = {"Asad", "Sana", "Bilal", "Hina", "Omar", "Zara", "Faisal", "Nida"};
    // chip plans: InAppId, price, chips; coin plans: InAppId, price, coins
    static final Object[][] CHIP_PLANS = {{"chips_1", "$0.99", 10000L}, {"chips_2", "$2.99", 35000L}, {"chips_3", "$4.99", 65000L},
            {"chips_4", "$9.99", 150000L}, {"chips_5", "$19.99", 350000L}, {"chips_6", "$49.99", 1000000L}};
    static final Object[][] COIN_PLANS = {{"coins_1", "$0.99", 10L}, {"coins_2", "$2.99", 35L}, {"coins_3", "$4.99", 65L}, {"coins_4", "$9.99", 150L}};
    static final String OFFER_ID = "special_offer", REMOVE_ADS_ID = "remove_ads", REMOVE_ADS_SKU = "courtpiecemultiplayerremoveads";
    static final long OFFER_CHIPS = 50000, OFFER_FREE = 25000;
    static final long START_CHIPS = 10000, START_COINS = 10, FB_BONUS = 5000, FB_COINS = 5, RATE_BONUS = 2000,
            VIDEO_BONUS = 500, SHARE_BONUS = 1000, INVITE_BONUS = 200, REFER_BONUS = 2500, LUCKY_PRIZE = 25000;
    static final long HI_LO = 500, SCRATCH = 1000, A_B = 1000;
    static final int LUCKY_GAMES = 3, LUCKY_COINS = 5, LUCKY_VIDEOS = 2, LUCKY_CARDS_A_DAY = 5;
    static final Map<String, Long> PROMO_CODES = new HashMap<>();
    static {
        PROMO_CODES.put("WELCOME", 2000L);
        PROMO_CODES.put("COURTPIECE", 5000L);
    }
    static final String[][] QUESTS = { // time, sub_type, goal, chips, coins, text
            {"daily", "play", "3", "1500", "0", "Play 3 games"}, {"daily", "win", "2", "2500", "1", "Win 2 games"},
            {"daily", "mini", "1", "1000", "0", "Play a mini game"}, {"daily", "share", "1", "500", "1", "Share with friends"},
            {"lifetime", "play", "50", "20000", "5", "Play 50 games"}, {"lifetime", "win", "25", "30000", "10", "Win 25 games"},
            {"lifetime", "level", "5", "25000", "5", "Reach level 5"}, {"lifetime", "invite_send", "10", "10000", "5", "Invite 10 friends"}};
    static final String[] GIFT_CATEGORIES = {"Animal", "Car", "Christmas", "Drink", "GIF"};

    private GameServer() {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder k = new StringBuilder();
        Random r = new Random();
        for (int i = 0; i < 16; i++) k.append(abc.charAt(r.nextInt(abc.length())));
        key = k.toString();
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static GameServer start() throws Exception {
        System.setProperty("org.eclipse.jetty.util.log.class", "org.eclipse.jetty.util.log.StdErrLog");
        System.setProperty("org.eclipse.jetty.LEVEL", "WARN");
        System.setProperty("org.eclipse.jetty.util.log.announce", "false");
        GameServer g = new GameServer();
        g.listen();
        return g;
    }

    /** The app's server setting (read by LoginActivity.useDefaultServer): the base URL of /chooseServer. */
    public static final String SETTING = "courtpiece.server";
    /** The app's tracker setting (read by NewGameProm): the base URL of /onlinetrack. */
    public static final String TRACKER_SETTING = "courtpiece.tracker";

    /** Starts a server and points the app's server setting at it. */
    public static GameServer startForApp() throws Exception {
        GameServer g = start();
        System.setProperty(SETTING, g.url());
        System.setProperty(TRACKER_SETTING, g.url());
        return g;
    }

    public int port() { return port; }

    public String url() { return "http://127.0.0.1:" + port; }

    /** The network to this server fails (connections are refused) or comes back on the same port. */
    public void reachable(boolean yes) throws Exception {
        ServerConnector c = (ServerConnector) jetty.getConnectors()[0];
        if (yes) {
            c.setPort(port);
            c.start();
        } else {
            c.stop();
        }
    }

    public void stop() throws Exception {
        timer.shutdownNow();
        wire.shutdownNow();
        // a server going down says goodbye on every connection (a client that is not told only finds out
        // at its ping timeout, long after, and then tries to come back)
        for (SocketIoSocket s : new ArrayList<>(sockets)) {
            try {
                s.disconnect(true);
            } catch (RuntimeException closedUnderIt) {
                // its transport is already gone
            }
        }
        jetty.stop();
        eio.shutdown();
    }

    private void listen() throws Exception {
        eio = new EngineIoServer(EngineIoServerOptions.newFromDefault());
        new SocketIoServer(eio).namespace("/").on("connection", a -> {
            SocketIoSocket s = (SocketIoSocket) a[0];
            s.on("req", args -> onRequest(s, String.valueOf(args[0])));
            s.on("disconnect", args -> onDisconnect(s));
            sockets.add(s);
        });
        jetty = new Server();
        ServerConnector c = new ServerConnector(jetty);
        c.setHost("127.0.0.1");
        c.setPort(0);
        jetty.addConnector(c);
        ServletContextHandler ctx = new ServletContextHandler();
        ServletHolder sio = new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest q, HttpServletResponse r) throws IOException {
                HttpServletRequest request = "POST".equals(q.getMethod()) ? new FullBody(q) : q;
                synchronized (eio) {   // engine.io's polling transport is not safe against a send from the wire at the same time
                    eio.handleRequest(request, r);
                }
            }
        });
        sio.setAsyncSupported(true);
        ctx.addServlet(sio, "/socket.io/*");
        ctx.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest q, HttpServletResponse r) throws IOException {
                http(q, r);
            }
        }), "/*");
        NativeWebSocketServletContainerInitializer.configure(ctx, (sc, ws) -> ws.addMapping("/socket.io/*", (rq, rs) -> new JettyWebSocketHandler(eio)));
        WebSocketUpgradeFilter.configure(ctx);
        jetty.setHandler(ctx);
        jetty.start();
        port = c.getLocalPort();
    }

    /** engine.io-server reads a polling POST body with one read(): hand it the whole body at once. */
    static final class FullBody extends HttpServletRequestWrapper {
        final byte[] body;

        FullBody(HttpServletRequest q) throws IOException {
            super(q);
            body = q.getInputStream().readAllBytes();
        }

        @Override
        public int getContentLength() { return body.length; }

        @Override
        public ServletInputStream getInputStream() {
            ByteArrayInputStream in = new ByteArrayInputStream(body);
            return new ServletInputStream() {
                public int read() { return in.read(); }
                public int read(byte[] b, int o, int l) { return in.read(b, o, l); }
                public boolean isFinished() { return in.available() == 0; }
                public boolean isReady() { return true; }
                public void setReadListener(ReadListener l) { }
            };
        }
    }

    // ---- framing, as ConnectionManager: AES/CBC/PKCS5Padding, zero IV, key bytes in UTF-8, Base64 without wrap

    String encode(String json) {
        if (!encrypt) return json;
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return json;
        }
    }

    String decode(String frame) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(frame.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return frame;                              // like the client: what does not decrypt is taken as it is
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
        return c;
    }

    /** The client's segmented Base64: one filler character before every ten characters of Base64. */
    String segmented(String json) {
        String b = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < b.length(); i += 10) out.append(b.charAt(random.nextInt(b.length()))).append(b, i, Math.min(i + 10, b.length()));
        return out.toString();
    }

    // ---- HTTP

    private void http(HttpServletRequest q, HttpServletResponse r) throws IOException {
        String path = q.getRequestURI().replaceAll("/{2,}", "/");     // the client joins BASE_URL (ending in /) and "/privacy_policy"
        String base = url();
        if (path.equals("/chooseServer")) {
            JSONObject o = obj("m_mode", maintenanceRemoveAfter >= 0, "proto", "http", "host", "127.0.0.1", "port", String.valueOf(port), "LV", latestVersion);
            if (maintenanceRemoveAfter >= 0) put(o, "RemoveAfter", maintenanceRemoveAfter);
            if (updateMode >= 0) put(o, "AFDNV", updateMode);
            if (encrypt) put(o, "encKey", key);
            text(r, "text/plain", segmented(o.toString()));
        } else if (path.equals("/upload") && "POST".equals(q.getMethod())) {
            text(r, "application/json", upload(q).toString());
        } else if (path.startsWith("/uploads/") && photos.containsKey(path.substring(1))) {
            r.setContentType("image/jpeg");
            r.getOutputStream().write(photos.get(path.substring(1)));
        } else if (path.matches("/(avatars|gifts|plans|images|games)/[\\w./-]+\\.(png|jpg|gif)")) {
            r.setContentType("image/png");
            r.getOutputStream().write(png(path));
        } else if (path.equals("/moreGames")) {
            JSONArray games = new JSONArray();
            String[][] g = {{"com.welritia.courtpiece", "Court Piece"}, {"com.example.rummy", "Rummy"}, {"com.example.teenpatti", "Teen Patti"}, {"com.example.ludo", "Ludo"}};
            for (String[] x : g) games.put(obj("pn", x[0], "gname", x[1], "gicon", base + "/games/" + x[1].replace(' ', '_') + ".png"));
            JSONArray banner = new JSONArray().put(obj("pn", g[1][0], "bcpath", base + "/images/banner_close.png", "banner", base + "/images/banner_rummy.png"));
            text(r, "application/json", obj("game", obj("moreGames", games, "banner", banner)).toString());
        } else if (path.equals("/onlinetrack")) {
            tracked.add(q.getParameter("action"));
            text(r, "text/plain", "ok");
        } else if (path.equals("/weboffer")) {
            StringBuilder h = new StringBuilder("<html><body><h1>Chips offer</h1>");
            for (Object[] p : CHIP_PLANS)
                h.append("<p><a href=\"").append(base).append("/weboffer?InAppId=").append(p[0]).append("&PlanId=").append(p[0]).append("\">")
                        .append(p[2]).append(" chips for ").append(p[1]).append("</a></p>");
            text(r, "text/html", h.append("</body></html>").toString());
        } else if (path.equals("/privacy_policy") || path.equals("/Term_Conditions")) {
            String t = path.equals("/privacy_policy") ? "Privacy Policy" : "Terms and Conditions";
            text(r, "text/html", "<html><body><h1>" + t + "</h1><p>This test server keeps its players in memory only.</p></body></html>");
        } else {
            r.sendError(404);
        }
    }

    private static void text(HttpServletResponse r, String type, String body) throws IOException {
        r.setContentType(type + "; charset=utf-8");
        r.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain square in a colour taken from the path, so that different pictures look different. */
    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.55f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, (x - 32) * (x - 32) + (y - 32) * (y - 32) < 400 ? c.brighter().getRGB() : c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private JSONObject upload(HttpServletRequest q) throws IOException {
        byte[] body = q.getInputStream().readAllBytes();
        String type = String.valueOf(q.getContentType());
        int b = type.indexOf("boundary=");
        if (b < 0) return obj("isUploaded", false, "image", "");
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String id = "";
        byte[] photo = null;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            if (head.contains("name=\"id\"")) id = content.trim();
            if (head.contains("name=\"photos\"")) photo = content.getBytes(StandardCharsets.ISO_8859_1);
        }
        synchronized (this) {
            User u = users.get(id);
            if (u == null || photo == null || photo.length == 0) return obj("isUploaded", false, "image", "");
            String name = "uploads/" + u.id + "_" + (photos.size() + 1) + ".jpg";
            photos.put(name, photo);
            u.pp = name;
            return obj("isUploaded", true, "image", name);
        }
    }

    // ---- socket.io

    private void onRequest(SocketIoSocket s, String frame) {
        JSONObject req;
        try {
            req = new JSONObject(decode(frame));
        } catch (Exception e) {
            return;
        }
        synchronized (this) {
            User u = users.get(who.get(s));
            received.add(obj("from", u == null ? "" : u.id, "en", req.optString("en"), "data", req.has("data") ? req.opt("data") : new JSONObject()));
            try {
                handle(s, u, req.optString("en"), req.optJSONObject("data") == null ? new JSONObject() : req.optJSONObject("data"));
            } catch (Exception e) {
                System.err.println("gameserver: " + req.optString("en") + ": " + e);
            }
        }
    }

    private synchronized void onDisconnect(SocketIoSocket s) {
        sockets.remove(s);
        String id = who.remove(s);
        if (id != null && online.get(id) == s) {
            online.remove(id);
            pushOnlineCount();
        }
    }

    /** Runs a step later on the server's one timer thread, under the server's lock. */
    void later(long ms, Runnable r) {
        timer.schedule(() -> {
            synchronized (this) {
                try {
                    r.run();
                } catch (Exception e) {
                    System.err.println("gameserver: " + e);
                    e.printStackTrace();
                }
            }
        }, Math.max(0, ms), TimeUnit.MILLISECONDS);
    }

    void emit(SocketIoSocket s, JSONObject msg) {
        if (s != null) {
            String framed = encode(msg.toString());
            wire.schedule(() -> {
                synchronized (eio) {
                    s.send("res", framed);
                }
            }, latencyMs, TimeUnit.MILLISECONDS);
        }
    }

    /** A success reply or push to a user (dropped when they have no connection). */
    void send(User u, String en, Object data) {
        if (u != null && !u.robot) emit(online.get(u.id), obj("en", en, "err", false, "data", data));
    }

    void fail(User u, String en, String title, String msg) {
        fail(online.get(u == null ? "" : u.id), en, title, msg, 0);
    }

    void fail(SocketIoSocket s, String en, String title, String msg, int code) {
        emit(s, obj("en", en, "err", true, "title", title, "msg", msg, "errcode", code, "data", obj("title", title, "msg", msg)));
    }

    /** The client's error event: a dialog (errcode 1111 = out of chips; 2075 = out of chips, buy or watch for free chips). */
    void error(User u, int code, String title, String msg) {
        if (code == 1111 && u.chips < BOOTS[0]) code = 2075;   // too few for any table: free chips are offered too
        fail(online.get(u.id), "ERROR", title, msg, code);
    }

    void sendTable(Table t, String en, JSONObject data, User except) {
        for (int s = 1; s <= 4; s++) if (t.seats[s] != null && t.seats[s] != except) send(t.seats[s], en, data);
    }

    void pushOnlineCount() {
        for (SocketIoSocket s : online.values()) emit(s, obj("en", "OnlineUser", "err", false, "data", obj("count", online.size())));
    }

    // ---- money

    void credit(User u, long chips, String why) {
        if (chips == 0 || u.robot) return;
        u.chips = Math.max(0, u.chips + chips);
        u.history.add(0, obj("type", chips > 0 ? "credit" : "debit", "chips", chips, "balance", u.chips, "desc", why, "time", clock.millis()));
        send(u, "UC", obj("chips", u.chips));
    }

    void creditCoins(User u, long coins) {
        if (coins == 0) return;
        u.coins = Math.max(0, u.coins + coins);
        send(u, "UCO", obj("coin", u.coins));
    }

    // ---- dates

    String day() { return LocalDate.now(clock).toString(); }

    String week(int back) {
        LocalDate d = LocalDate.now(clock).minusWeeks(back);
        return d.get(IsoFields.WEEK_BASED_YEAR) + "-W" + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    String isoNow() { return java.time.Instant.now(clock).toString().replaceAll("(\\.\\d{3})\\d*Z$", "$1Z").replaceAll(":(\\d\\d)Z$", ":$1.000Z"); }

    // ---- users

    String newId() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 24; i++) b.append("0123456789abcdef".charAt(random.nextInt(16)));
        return b.toString();
    }

    /** A new player; tests may make one to be the other side of a buddy, chat or table job. */
    public synchronized User addUser(String name) {
        User u = new User(newId(), String.valueOf(nextUin++), name);
        u.chips = START_CHIPS;
        u.coins = START_COINS;
        u.pp = "avatars/" + (1 + random.nextInt(12)) + ".png";
        u.referralCode = "CP" + u.uin;
        users.put(u.id, u);
        return u;
    }

    User bot(Table t) {
        User b = new User(newId(), "0", BOT_NAMES[botNo++ % BOT_NAMES.length]);
        b.robot = true;
        b.chips = 1000000;
        b.level = 1 + random.nextInt(9);
        b.pp = "avatars/" + (1 + random.nextInt(12)) + ".png";
        return b;
    }

    /** Runs one event as if the user's client had sent it (replies go to their connection, if any). */
    public synchronized void handleAs(User u, String en, JSONObject data) {
        handle(online.get(u.id), u, en, data);
    }

    /** Maintenance announced to everyone online: Mmn (starts in startAfter seconds). */
    public synchronized void announceMaintenance(int startAfter) {
        for (SocketIoSocket s : online.values()) emit(s, obj("en", "Mmn", "err", false, "data", obj("StartAfter", startAfter)));
    }

    /** Maintenance begins: Mmr to everyone online, and /chooseServer answers m_mode until maintenanceRemoveAfter is -1 again. */
    public synchronized void beginMaintenance(int removeAfter) {
        maintenanceRemoveAfter = removeAfter;
        for (SocketIoSocket s : online.values()) emit(s, obj("en", "Mmr", "err", false, "data", obj("RemoveAfter", removeAfter)));
    }

    static String levelName(int level) { return LEVELS[Math.min(level, LEVELS.length) - 1]; }

    static int pointsFor(int level) { return 100 * level * (level - 1) / 2; }   // points at which a level starts

    /** How far into the level, in percent (the level bar). */
    static int levelPercent(User u) {
        return u.level >= LEVELS.length ? 100 : (u.levelPoints - pointsFor(u.level)) * 100 / (pointsFor(u.level + 1) - pointsFor(u.level));
    }

    void gameOver(User u, boolean won, long winChips, long boot) {
        u.gamesPlayed++;
        u.bump(day() + "|play", 1);
        u.bump("life|play", 1);
        u.lastResults.add(won ? "W" : "L");
        if (u.lastResults.size() > 10) u.lastResults.remove(0);
        u.luckyGames++;
        u.levelPoints += won ? 25 : 10;
        if (won) {
            u.gamesWon++;
            u.bump(day() + "|win", 1);
            u.bump("life|win", 1);
            u.biggestWin = Math.max(u.biggestWin, winChips);
            u.weekWins.merge(week(0), winChips - boot, Long::sum);
            credit(u, winChips, "Won at table");
            if (u.gamesWon == 2 && u.rated == 0) send(u, "RGS", obj("msg", "Enjoying Court Piece? Rate us!"));
        }
        while (u.levelPoints >= pointsFor(u.level + 1)) {
            u.level++;
            credit(u, 500L * u.level, "Level " + u.level + " bonus");
        }
    }

    // ---- the events

    void handle(SocketIoSocket s, User u, String en, JSONObject d) {
        if (!drawDay.equals(day())) luckyDraw();
        if (u == null && !en.equals("config") && !en.equals("SP")) {
            if (s != null) fail(s, en, "Not signed in", "Please sign in again.", 0);
            return;
        }
        switch (en) {
            case "config": emit(s, obj("en", "config", "err", false, "data", config())); break;
            case "SP": signUp(s, d); break;
            case "FTUT": case "FOU": case "FAC": case "TO": case "ABC": case "CAB": break;
            case "HB": send(u, "HB", obj("time", clock.millis())); break;   // no other push: the client counts every other event as activity
            case "NM": send(u, "NM", obj("nc", u.notifications.size(), "cc", unreadChats(u))); break;
            case "LDWL": send(u, "LDWL", obj("users", lastDrawWinners, "lCard", lastDrawCard)); break;
            case "DB": dailyBonus(u); break;
            case "DBC": collectBonus(u, d.optBoolean("DBCS")); break;
            case "SO": send(u, "SO", obj("InAppId", OFFER_ID, "_id", OFFER_ID, "Price", "$4.99", "Items", OFFER_CHIPS, "FreeItems", OFFER_FREE)); break;
            case "WW": weeklyWinners(u); break;
            case "QUC": send(u, "QUC", obj("tqcount", claimable(u))); break;
            case "GMBB": send(u, "GMBB", new JSONArray(u.blocked)); break;
            case "VB": credit(u, VIDEO_BONUS, "Video bonus"); send(u, "VB", obj("chips", u.chips, "msg", "You got " + VIDEO_BONUS + " chips for watching the video.")); break;
            case "RGB": rateBonus(u); break;
            case "FBB": fbBonus(u); break;
            case "FSR": shareReward(u); break;
            case "SSG": send(u, "SSG", obj("mode", MODES[random.nextInt(MODES.length)], "bv", affordableBoot(u))); break;
            // tables
            case "MTI": tableList(u, d.optString("mode", "S")); break;
            case "MT": joinPublic(u, d.optString("cid"), d.optString("mode", "S"), d.optInt("speed")); break;
            case "PLAY": send(u, "PLAY", obj("mode", d.optString("mode", "S"))); joinPublic(u, "", d.optString("mode", "S"), 0); break;
            case "PRTB": createPrivate(u, d); break;
            case "JTB": joinTable(u, d); break;
            case "GPTL": friendTables(u, d.optString("mode", "S")); break;
            case "CH": case "SWITCH": changeTable(u, en); break;
            case "BL": if (u.table != null) u.table.leave(u); send(u, "BL", obj("t_id", d.optString("t_id"))); break;
            case "LU": levelUp(u, d.optInt("level", u.shownLevel)); break;
            case "MOVE": tableMove(u, d); break;
            case "SHKM": trump(u, d); break;
            case "UCARD": if (u.table != null) send(u, "UCARD", u.table.hand(u)); break;
            case "SHC": if (u.table != null) send(u, "SHC", u.table.shownCards(u)); break;
            case "CPTOP": send(u, "CPTOP", obj("t_id", d.optString("t_id"), "type", d.optString("type"), "count", u.table == null ? 0 : u.table.occupied())); break;
            case "RJT": rejectTable(u, d.optString("t_id")); break;
            case "RJTI": send(u, "RJTI", obj("msg", "Invitations declined")); break;
            case "CM": chat(u, d); break;
            case "SG": gift(u, d); break;
            case "GAGIF": send(u, "GAGIF", gifts()); break;
            case "ITJT": case "STPN": invite(u, d, en); break;
            case "SCI": send(u, "SCI", obj("minChips", 100, "maxChips", Math.max(100, u.chips / 2))); break;
            case "SCTF": transfer(u, d); break;
            // mini-games
            case "SCIN": emit(s, obj("en", "SCIN", "err", false, "title", "Scratch Card", "data", obj("price", SCRATCH))); break;
            case "SAB": abStart(u); break;
            case "ABACT": abDeal(u, d.optString("key")); break;
            case "ABWIN": abResult(u, d); break;
            case "SHL": hiLoStart(u); break;
            case "HLACT": hiLoGuess(u, d.optString("act"), d.optString("key")); break;
            case "HLC": u.rounds.remove("HL"); send(u, "HLC", obj("chips", u.chips)); break;
            case "GSCB": case "GSCBN": scratchStart(u, en, en.equals("GSCBN")); break;
            case "SCRES": scratchResult(u, d); break;
            case "SPIN": spin(u, d.optLong("chips")); break;
            case "OPS": send(u, "OPS", obj("uid", u.id)); break;
            case "GMLC": send(u, "GMLC", lucky(u)); break;
            case "LDWAD": luckyVideo(u); break;
            case "CLC": claimCard(u, d); break;
            case "LWL": send(u, "LWL", lastDrawCard.isEmpty() ? new JSONObject() : obj("users", lastDrawWinners, "lCard", lastDrawCard)); break;
            case "CR": collectLucky(u); break;
            // buddies, chat, notifications
            case "AFI": send(u, "AFI", people(u, u.buddies)); break;
            case "BUI": send(u, "BUI", people(u, u.blocked)); break;
            case "IU": search(u, d.optString("uin")); break;
            case "ABR": buddyRequest(u, d.optString("bdid")); break;
            case "AB": acceptBuddy(u, d.optString("bdid")); break;
            case "RBR": rejectBuddy(u, d.optString("bdid")); break;
            case "RB": unfriend(u, d.optString("bdid")); send(u, "RB", obj("bdid", d.optString("bdid"))); break;
            case "BU": block(u, d.optString("bdid")); break;
            case "UBU": u.blocked.remove(d.optString("bdid")); send(u, "UBU", obj("bdid", d.optString("bdid"))); break;
            case "GCTH": chatHistory(u, d.optString("fu")); break;
            case "PRC": privateMessage(u, d.optString("tu"), d.optString("m")); break;
            case "GGCH": inbox(u); break;
            case "DCM": u.hiddenChats.add(d.optString("_id")); send(u, "DCM", obj("_id", d.optString("_id"))); break;
            case "GN": send(u, "GN", new JSONArray(u.notifications)); break;
            case "DUN": dismiss(u, d.optInt("nid", d.optInt("_id"))); break;
            case "OFI": case "OFFI": case "GFI": friendsFor(u, en); break;
            case "IFB": inviteFacebook(u, d.optJSONArray("fbid")); break;
            case "QUI": break;
            // store
            case "CS": chipPlans(u); break;
            case "CNS": coinPlans(u); break;
            case "HP": purchase(u, d); break;
            case "RA": send(u, "ADDSHOW", obj("adFlag", u.removeAds ? 0 : 1)); send(u, "RA", obj("removeAds", u.removeAds, "msg", u.removeAds ? "Your purchase is restored." : "No purchase to restore.")); break;
            // rewards, quests, boards
            case "QUL": quests(u, d.optString("time", "daily")); break;
            case "QRC": claimQuest(u, d); break;
            case "LB": leaderboard(u, d.optString("Filter", "global"), d.optString("type", "WLB")); break;
            case "WWN": weeklyContest(u, d.optString("Filter", "cw")); break;
            // profile
            case "UPIT": profile(u, d.optString("uid")); break;
            case "EN": rename(u, d.optString("un")); break;
            case "GAA": avatars(u); break;
            case "CA": chooseAvatar(u, d.optString("aid")); break;
            case "ST": settings(u, d); break;
            case "CT": send(u, "CT", new JSONArray(u.history)); break;
            case "FDBK": feedback(u, d); break;
            default: fail(u, en, "Unknown request", "The server does not know " + en + ".");
        }
    }

    JSONObject config() {
        String base = url() + "/";
        JSONArray slots = new JSONArray();
        for (long b : BOOTS) slots.put(b);
        return obj("IMAGE_BASE_URL", base, "BASE_URL", base, "FB_REQUEST_ID", "courtpiece-invite", "GAME_POINT", 7, "WIN_POINT", 7,
                "CHAT_MESSAGE", new JSONArray(java.util.Arrays.asList("Hello!", "Well played!", "Hurry up!", "Good luck!", "Thank you", "Nice trump!", "Oops!", "Bye!")),
                "ad_frequency", new JSONArray(adFrequency), "app_open_frequency", new JSONArray(appOpenFrequency),
                "app_open_ad_units", adUnits("app-open"), "native_ad_units", adUnits("native"),
                "PRIVATE_SLOT", slots, "MGA", 1, "MGAS", 1, "MGAHL", 1, "MGAAB", 1, "LCA", 1, "FCA", 1, "Slot_flag", 1, "LD", 1,
                "Scratch_Video", 1, "Luckycard_Video", LUCKY_VIDEOS, "LCPC", LUCKY_GAMES, "LCPPC", LUCKY_CARDS_A_DAY, "LWR", LUCKY_PRIZE,
                "RATE_BONUS", RATE_BONUS, "FB_LOGIN_BONUS", FB_BONUS, "FBCOIN", FB_COINS, "PR_Penalty", levyPercent, "PING_COUNT", 30,
                "VIDEO_SECONDS", 30, "VIDEO_BONUS", VIDEO_BONUS, "VIDEO_FLAG", 1, "FWWR", 10000, "SWWR", 5000, "TWWR", 2500, "BCCW", 3, "FBIB", INVITE_BONUS,
                "ANDROID_MORE_GAME_NEW", url() + "/moreGames");
    }

    /** A stand-in ad unit id per price floor (the ads stand-in loads any id). */
    static JSONObject adUnits(String format) {
        return obj("high", "standin/" + format + "/high", "medium", "standin/" + format + "/medium", "low", "standin/" + format + "/low");
    }

    private void signUp(SocketIoSocket s, JSONObject d) {
        String type = d.optString("ult", "guest"), fid = d.optString("fid"), device = d.optString("dids");
        User u = null;
        if (type.equals("FB") && !fid.isEmpty())
            for (User x : users.values()) if (fid.equals(x.fbId)) u = x;
        if (u == null && type.equals("FB") && d.optInt("sync") == 1) u = users.get(d.optString("uid"));   // a guest upgraded
        if (u == null && type.equals("guest") && !device.isEmpty())
            for (User x : users.values()) if (x.loginType.equals("guest") && device.equals(x.deviceId)) u = x;
        if (u == null && type.equals("guest") && s != null && who.containsKey(s)) u = users.get(who.get(s));   // signed up again on its connection (a promo code)
        boolean fresh = u == null;
        if (fresh) u = addUser(type.equals("FB") && !d.optString("un").isEmpty() ? d.optString("un") : "Guest" + nextUin);
        if (type.equals("FB")) {
            u.counters.remove("fb|bonus");      // counted below when this sign-in pays the bonus: the client's FBB announces it
            u.loginType = "FB";
            u.fbId = fid;
            if (!d.optString("un").isEmpty()) u.name = d.optString("un");
            u.email = d.optString("ue", u.email);
        }
        u.deviceId = device;
        u.lang = d.optString("lc", "en");
        u.shownLevel = u.level;
        SocketIoSocket old = online.get(u.id);
        if (old != null && old != s) {
            emit(old, obj("en", "RCONNECT", "err", true, "data", obj("title", "Logged in elsewhere", "msg", "Your account was opened on another device.")));
            who.remove(old);
        }
        if (s != null) {
            online.put(u.id, s);
            who.put(s, u.id);
        }
        if (type.equals("FB") && !u.fbBonusTaken) {
            u.fbBonusTaken = true;
            u.bump("fb|bonus", 1);
            credit(u, FB_BONUS, "Facebook bonus");
            creditCoins(u, FB_COINS);
        }
        String tableCode = code(u, d.optString("giftCode").trim(), s);
        if (u.table != null && !u.table.state.equals("WAIT")) tableCode = "";
        JSONObject data = obj("_id", u.id, "un", u.name, "pp", u.pp, "chips", u.chips, "coin", u.coins, "rfc", u.referralCode,
                "rfl", url() + "/r/" + u.referralCode, "level", u.level, "l_name", levelName(u.level), "l_p", levelPercent(u),
                "_ftp", u.gamesPlayed == 0 ? 1 : 0, "vi", u.vibrate, "su", u.sound, "noti", u.notify, "isTrack", 1,
                "isRated", 1 - u.rated, "adFlag", u.removeAds ? 0 : 1, "dfhl", u.freeHiLo, "dfab", u.freeAB, "dscl", u.freeScratch,
                "luckyCount", u.luckyVideos, "luckyV", LUCKY_VIDEOS, "luckyD", luckyState(u), "gp", u.luckyGames,
                "offerData", obj("InAppId", OFFER_ID, "_id", OFFER_ID, "Items", OFFER_CHIPS, "FreeItems", OFFER_FREE, "OfferImage", "images/offer.png"),
                "WebOffer", obj("weblink", url() + "/weboffer", "DashboardImage", "images/weboffer.png"),
                "rjgame", u.table != null && !u.table.state.equals("WAIT") ? u.table.id : "");
        if (!tableCode.isEmpty()) put(data, "tbl_code", tableCode);
        put(data, "videoFlag", 1);      // the client shows its watch-a-video card (and isRated 1 its rate-us card)
        send(u, "SP", data);
        if (u.table != null && !u.table.state.equals("WAIT")) send(u, "GTI", u.table.snapshot(u));
        pushOnlineCount();
    }

    /** The sign-up's gift code: a promo code, a friend's referral code, or a table code (answered as tbl_code). */
    private String code(User u, String code, SocketIoSocket s) {
        if (code.isEmpty() || u.codesUsed.contains(code)) return "";
        u.codesUsed.add(code);
        for (Table t : tables.values()) if (code.equals(t.code)) return code;
        Long promo = PROMO_CODES.get(code.toUpperCase());
        if (promo != null) {
            u.chips += promo;
            u.history.add(0, obj("type", "credit", "chips", promo, "balance", u.chips, "desc", "Promo code " + code, "time", clock.millis()));
            later(0, () -> send(u, "RGB", obj("chips", u.chips, "msg", "Promo code accepted: " + promo + " chips added.")));
            return "";
        }
        for (User f : users.values())
            if (f != u && code.equalsIgnoreCase(f.referralCode)) {
                u.chips += REFER_BONUS;
                credit(f, REFER_BONUS, "Friend " + u.name + " joined");
                f.notifications.add(obj("mt", "invitefriendrecieve", "id", u.id, "name", u.name, "uc", REFER_BONUS, "pp", u.pp, "nid", nextNid++));
                return "";
            }
        later(0, () -> error(u, 0, "Invalid code", "The code " + code + " is not valid."));
        return "";
    }

    // ---- start-up replies

    private void dailyBonus(User u) {
        if (u.bonusDay.equals(day())) {
            fail(u, "DB", "Daily Bonus", "You have already collected today's bonus.");
            return;
        }
        int dayNo = u.bonusDay.equals(LocalDate.now(clock).minusDays(1).toString()) ? Math.min(u.bonusStreak + 1, 5) : 1;
        int[] days = {500, 1000, 1500, 2000, 3000};
        int[][] friends = {{0, 0}, {1, 200}, {5, 500}, {10, 1000}, {25, 2500}};
        JSONArray wheel = new JSONArray(), fa = new JSONArray();
        for (int i = 0; i < 18; i++) wheel.put(250 * (1 + (i * 7) % 18));
        int spin = wheel.optInt(random.nextInt(18));
        int fb = 0;
        for (int[] f : friends) {
            fa.put(obj("cnt", f[0], "value", f[1]));
            if (u.buddies.size() >= f[0]) fb = f[1];
        }
        long total = days[dayNo - 1] + fb + spin;
        u.pendingBonus = obj("day", dayNo, "total", total);
        send(u, "DB", obj("s_a", wheel, "s_b", spin, "d_a", ints(days), "f_a", fa,
                "d_b", days[dayNo - 1], "f_b", fb, "total", String.valueOf(total), "d_c", dayNo));
    }

    private void collectBonus(User u, boolean shared) {
        if (u.pendingBonus == null || u.bonusDay.equals(day())) {
            fail(u, "DBC", "Daily Bonus", "There is no bonus to collect now.");
            return;
        }
        u.bonusDay = day();
        u.bonusStreak = u.pendingBonus.optInt("day");
        long total = u.pendingBonus.optLong("total");
        if (shared) total = (long) (total * 1.1f);   // "Share to collect": the total plus 10 %, as the screen shows it
        u.pendingBonus = null;
        u.chips += total;
        u.history.add(0, obj("type", "credit", "chips", total, "balance", u.chips, "desc", "Daily bonus", "time", clock.millis()));
        send(u, "DBC", obj("chips", u.chips, "DBCS", shared));
    }

    private void weeklyWinners(User u) {
        List<User> top = ranked(week(1), users.values());
        JSONArray wu = new JSONArray();
        for (int i = 0; i < Math.min(3, top.size()); i++) wu.put(obj("wc", top.get(i).weekWins.getOrDefault(week(1), 0L), "un", top.get(i).name, "pp", top.get(i).pp, "_id", top.get(i).id));
        int rank = top.indexOf(u) + 1;
        send(u, "WW", obj("WU", wu, "UI", obj("rank", rank, "gp", u.gamesPlayed, "gw", u.gamesWon, "wc", u.weekWins.getOrDefault(week(1), 0L))));
        send(u, "MGPL", obj("HI_LO", obj("price", HI_LO), "SCRATCH", obj("price", SCRATCH), "A_B", obj("price", A_B)));
        send(u, "NOF", obj("cnt", u.notifications.size()));
        send(u, "GCMC", obj("ct", unreadChats(u)));
        send(u, "ADDSHOW", obj("adFlag", u.removeAds ? 0 : 1));
    }

    /** Users with winnings in the week, best first. */
    List<User> ranked(String week, Iterable<User> from) {
        List<User> l = new ArrayList<>();
        for (User x : from) if (x.weekWins.getOrDefault(week, 0L) > 0) l.add(x);
        l.sort((a, b) -> Long.compare(b.weekWins.getOrDefault(week, 0L), a.weekWins.getOrDefault(week, 0L)));
        return l;
    }

    private void rateBonus(User u) {
        if (u.rated == 1) {
            fail(u, "RGB", "Rate us", "You already got the rating bonus.");
            return;
        }
        u.rated = 1;
        credit(u, RATE_BONUS, "Rating bonus");
        send(u, "RGB", obj("chips", u.chips, "msg", "Thank you for rating us! " + RATE_BONUS + " chips added."));
    }

    private void fbBonus(User u) {
        if (!u.loginType.equals("FB")) {
            fail(u, "FBB", "Facebook", "Connect with Facebook to get the bonus.");
            return;
        }
        if (u.counters.remove("fb|bonus") == null) return;      // the sign-in paid none
        send(u, "FBB", obj("chips", u.chips, "coin", u.coins, "msg", "Facebook bonus: " + FB_BONUS + " chips and " + FB_COINS + " coins."));
    }

    private void shareReward(User u) {
        if (u.count(day() + "|share") > 0) return;
        u.bump(day() + "|share", 1);
        credit(u, SHARE_BONUS, "Share reward");
    }

    // ---- tables

    long affordableBoot(User u) {
        long best = BOOTS[0];
        for (long b : BOOTS) if (u.chips >= b * 10) best = b;
        return best;
    }

    long turnMs(Table t) { return t.speed == 0 ? turnMs : fastTurnMs; }

    private void tableList(User u, String mode) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < BOOTS.length; i++) {
            int count = 0;
            for (Table t : tables.values()) if (!t.isPrivate && !t.friends && t.category.equals(mode + "-" + BOOTS[i])) count += t.occupied();
            a.put(obj("_id", mode + "-" + BOOTS[i], "name", CATEGORY_NAMES[i], "bv", String.valueOf(BOOTS[i]), "count", String.valueOf(count)));
        }
        send(u, "MTI", a);
    }

    private Table newTable(String mode, long boot, int speed, boolean isPrivate, boolean friends, String name) {
        String code;
        do code = String.valueOf(100000 + random.nextInt(900000)); while (tableByCode(code) != null);
        Table t = new Table(this, newId(), code, mode, boot, speed, isPrivate, friends, name);
        tables.put(t.id, t);
        return t;
    }

    Table tableByCode(String code) {
        for (Table t : tables.values()) if (t.code.equals(code)) return t;
        return null;
    }

    private boolean canSit(User u, long boot, String en) {
        if (u.chips >= boot) return true;
        fail(online.get(u.id), en, "Insufficient Chips", "You need at least " + boot + " chips for this table.", 1111);
        return false;
    }

    private void joinPublic(User u, String cid, String mode, int speed) {
        long boot;
        try {
            boot = cid.isEmpty() ? affordableBoot(u) : Long.parseLong(cid.substring(cid.lastIndexOf('-') + 1));
            if (!cid.isEmpty()) mode = cid.substring(0, cid.lastIndexOf('-'));
        } catch (Exception e) {
            fail(u, "MT", "Table", "There is no such table.");
            return;
        }
        if (!canSit(u, boot, "MT")) return;
        if (u.table != null) u.table.leave(u);
        Table found = null;
        for (Table t : tables.values())
            if (!t.isPrivate && !t.friends && t.category.equals(mode + "-" + boot) && t.freeSeat(0) > 0 && t.state.equals("WAIT")) found = t;
        if (found == null) found = newTable(mode, boot, speed, false, false, CATEGORY_NAMES[java.util.Arrays.binarySearch(BOOTS, boot) < 0 ? 0 : java.util.Arrays.binarySearch(BOOTS, boot)]);
        send(u, "MT", obj("t_id", found.id));
        found.sit(u, found.freeSeat(0));
    }

    private void createPrivate(User u, JSONObject d) {
        long boot = d.optLong("bv", BOOTS[0]);
        if (boot <= 0 || !canSit(u, boot, "PRTB")) return;
        if (u.table != null) u.table.leave(u);
        boolean pub = d.optString("mode_status").equals("public");
        Table t = newTable(d.optString("mode", "S"), boot, d.optInt("speed"), !pub, d.optInt("pwf") == 1, u.name + "'s table");
        send(u, "PRTB", obj("t_id", t.id, "tbl_code", t.code));
        t.sit(u, 1);
    }

    private void joinTable(User u, JSONObject d) {
        String code = d.optString("tbl_code"), tid = d.optString("t_id");
        Table t = !code.isEmpty() ? tableByCode(code) : tables.get(tid);
        if (t == null) {
            String msg = !code.isEmpty() ? "No table has the code " + code + "." : "That table is closed.";
            fail(u, "JTB", "Table not found", msg);
            error(u, 0, "Table not found", msg);
            return;
        }
        if (t == u.table) {
            send(u, "JTB", obj("t_id", t.id));
            send(u, "GTI", t.snapshot(u));
            return;
        }
        int seat = t.freeSeat(d.optInt("index", 0));
        if (seat == 0) {
            fail(u, "JTB", "Table full", "There is no free seat at this table.");
            error(u, 0, "Table full", "There is no free seat at this table.");
            return;
        }
        if (!canSit(u, t.boot, "JTB")) return;
        if (u.table != null) u.table.leave(u);
        send(u, "JTB", obj("t_id", t.id));
        t.sit(u, seat);
    }

    private void friendTables(User u, String mode) {
        JSONArray a = new JSONArray();
        for (Table t : tables.values())
            if (t.friends && !t.isPrivate && t.mode.equals(mode) && t.freeSeat(0) > 0)
                a.put(obj("t_id", t.id, "tbl_code", t.code, "tbl_name", t.name, "mode_name", t.mode, "bv", t.boot));
        send(u, "GPTL", a);
    }

    private void changeTable(User u, String en) {
        Table old = u.table;
        if (old == null) {
            fail(u, en, "Table", "You are not at a table.");
            return;
        }
        old.leave(u);
        send(u, en, obj("t_id", old.id));
        joinPublic(u, old.category, old.mode, old.speed);
    }

    private void levelUp(User u, int shown) {
        if (u.level <= Math.max(shown, u.shownLevel)) return;     // nothing new: no reply
        u.shownLevel = u.level;
        JSONArray names = new JSONArray(java.util.Arrays.asList(LEVELS));
        send(u, "LU", obj("level", u.level, "c_l_name", levelName(u.level), "l_p", levelPercent(u), "chips", u.chips,
                "p_l_name", levelName(Math.max(1, u.level - 1)), "n_l_name", levelName(u.level + 1), "bonus", 500L * u.level,
                "n_l_points", pointsFor(u.level + 1) - u.levelPoints, "title", "Level Up!", "levelsArr", names,
                "desc", "You reached level " + u.level + ".", "image_url", "images/level.png"));
    }

    private boolean atTable(User u, JSONObject d, String en) {
        if (u.table != null && (d.optString("t_id").isEmpty() || d.optString("t_id").equals(u.table.id))) return true;
        fail(u, en, "Table", "You are not at this table.");
        return false;
    }

    private void tableMove(User u, JSONObject d) {
        if (!atTable(u, d, "MOVE")) return;
        String err = u.table.play(u, d.optString("card"), false);
        if (err != null) error(u, 0, "Invalid move", err);
    }

    private void trump(User u, JSONObject d) {
        if (!atTable(u, d, "SHKM")) return;
        String err = u.table.state.equals("CHOOSE") ? u.table.choose(u, d.optString("hukam"), d.optString("hbc")) : u.table.openTrump(u);
        if (err != null) error(u, 0, "Trump", err);
    }

    private void rejectTable(User u, String tid) {
        Table t = tables.get(tid);
        u.notifications.removeIf(n -> tid.equals(n.optString("t_id")));
        if (t != null)
            for (int s = 1; s <= 4; s++)
                if (t.seats[s] != null && !t.seats[s].robot) send(t.seats[s], "RJT", obj("id", u.id, "name", u.name, "msg", u.name + " declined the invitation."));
        send(u, "RJT", obj("t_id", tid));
    }

    private void chat(User u, JSONObject d) {
        String msg = d.optString("msg").trim();
        if (msg.isEmpty()) return;
        if (d.optString("type").equals("private")) {
            chatNotice(users.get(d.optString("rid")), u, msg);
            privateMessage(u, d.optString("rid"), msg);
            return;
        }
        if (u.table == null) return;
        sendTable(u.table, "CM", obj("uid", u.id, "name", u.name, "msg", msg, "seat", u.seat, "pp", u.pp, "type", "public"), null);
    }

    // A private message (CM) is also a chat notification (GN "chat"): one row per sender, its messages in "msg".
    private void chatNotice(User to, User from, String msg) {
        if (to == null || to.blocked.contains(from.id)) return;
        JSONArray msgs = new JSONArray();
        for (JSONObject n : to.notifications)
            if (n.optString("mt").equals("chat") && n.optString("s_id").equals(from.id)) msgs = n.optJSONArray("msg");
        to.notifications.removeIf(n -> n.optString("mt").equals("chat") && n.optString("s_id").equals(from.id));
        msgs.put(msg);
        to.notifications.add(obj("mt", "chat", "s_id", from.id, "s_name", from.name, "type", "private", "pp", from.pp, "nid", nextNid++, "msg", msgs));
        send(to, "NOF", obj("cnt", to.notifications.size()));
    }

    JSONArray gifts() {
        JSONArray a = new JSONArray();
        int id = 1;
        for (String c : GIFT_CATEGORIES) {
            JSONArray g = new JSONArray();
            for (int i = 1; i <= 4; i++, id++)
                g.put(obj("GiftId", String.valueOf(id), "GiftImage", "gifts/" + c.toLowerCase() + "_" + i + ".png", "GiftPrice", String.valueOf(100L * id)));
            a.put(obj("CategoryName", c, "Gifts", g));
        }
        return a;
    }

    private void gift(User u, JSONObject d) {
        if (u.table == null) {
            fail(u, "SG", "Gift", "Gifts can be sent at a table.");
            return;
        }
        String giftId = d.optString("giftid");
        JSONObject gift = null;
        JSONArray cats = gifts();
        for (int i = 0; i < cats.length(); i++) {
            JSONArray g = cats.optJSONObject(i).optJSONArray("Gifts");
            for (int j = 0; j < g.length(); j++) if (g.optJSONObject(j).optString("GiftId").equals(giftId)) gift = g.optJSONObject(j);
        }
        if (gift == null) {
            fail(u, "SG", "Gift", "There is no such gift.");
            return;
        }
        boolean all = d.optString("type").equals("public");
        JSONArray to = new JSONArray();
        for (int s = 1; s <= 4; s++)
            if (u.table.seats[s] != null && s != u.seat && (all || u.table.seats[s].id.equals(d.optString("rid")))) to.put(s);
        long cost = Long.parseLong(gift.optString("GiftPrice")) * Math.max(1, to.length());
        if (u.chips < cost) {
            error(u, 1111, "Out of Chips", "You need " + cost + " chips for this gift.");
            return;
        }
        credit(u, -cost, "Gift at table");
        sendTable(u.table, "SG", obj("uid", u.id, "seat", u.seat, "rid", d.optString("rid"), "to", to, "giftid", giftId,
                "image", gift.optString("GiftImage"), "type", all ? "public" : "private", "chips", u.chips), null);
    }

    private void invite(User u, JSONObject d, String en) {
        JSONArray ids = d.optJSONArray("bdids");
        Table t = u.table;
        if (t == null || ids == null || ids.length() == 0) {
            fail(u, en, "Invite", t == null ? "Sit at a table to invite friends." : "Choose a friend to invite.");
            return;
        }
        int sent = 0;
        for (int i = 0; i < ids.length(); i++) {
            User f = users.get(ids.optString(i));
            if (f == null || f.blocked.contains(u.id)) continue;
            int nid = nextNid++;
            f.notifications.add(obj("mt", "table", "id", u.id, "t_id", t.id, "name", u.name, "bv", t.boot, "type", t.isPrivate ? "PR" : "PU", "pp", u.pp, "nid", nid, "index", String.valueOf(d.optInt("index"))));
            send(f, "NOTI", obj("name", u.name, "t_id", t.id, "nid", nid, "index", String.valueOf(d.optInt("index"))));
            send(f, "NOF", obj("cnt", f.notifications.size()));
            sent++;
        }
        send(u, en, obj("title", "Invitation", "msg", sent == 0 ? "No invitation could be sent." : "Invitation sent to " + sent + (sent == 1 ? " friend." : " friends.")));
    }

    private void transfer(User u, JSONObject d) {
        User to = users.get(d.optString("ToUserId"));
        long chips = d.optLong("chips");
        if (to == null || to == u) {
            fail(u, "SCTF", "Send Chips", "There is no such player.");
        } else if (chips < 100 || chips > Math.max(100, u.chips / 2)) {
            fail(u, "SCTF", "Send Chips", "You can send between 100 and " + Math.max(100, u.chips / 2) + " chips.");
        } else {
            credit(u, -chips, "Sent to " + to.name);
            credit(to, chips, "From " + u.name);
            to.notifications.add(obj("mt", "chips", "id", u.id, "name", u.name, "uc", chips, "pp", u.pp, "nid", nextNid++));
            send(u, "SCTF", obj("chips", chips, "msg", chips + " chips sent to " + to.name + "."));   // SendChips shows data.chips as the amount sent
        }
    }

    // ---- mini-games: each start costs a free play or a coin; the stake is in chips

    private boolean payPlay(User u, String en, int free) {
        if (free > 0) return true;
        if (u.coins < 1) {
            // Andar_Bahar's reply opens its "Not Enough Diamonds!" dialog on this text only; High_Low drops a
            // refused SHL, so its refusal is the error event (2076: the coin-store alert)
            if (en.equals("SAB")) fail(u, en, "No coins", "You don't have enough diamonds! Buy more diamonds to play!");
            else error(u, 2076, "No coins", "You need a coin to play. Watch a video or buy coins.");
            return false;
        }
        creditCoins(u, -1);
        return true;
    }

    private String roundKey(User u, String game, JSONObject state) {
        String k = game + newId().substring(0, 8);
        u.rounds.put(game, put(state, "key", k));
        return k;
    }

    private void played(User u) { u.bump(day() + "|mini", 1); }

    private void abStart(User u) {
        if (!payPlay(u, "SAB", u.freeAB)) return;
        if (u.chips < A_B) {
            error(u, 1111, "Andar Bahar", "You need " + A_B + " chips to play.");
            return;
        }
        if (u.freeAB > 0) u.freeAB--;
        int joker = 2 + random.nextInt(13);
        String k = roundKey(u, "AB", obj("joker", joker, "bet", A_B));
        send(u, "SAB", obj("coin", u.coins, "chips", A_B, "dfab", u.freeAB, "winc", 2 * A_B, "card", joker, "key", k));
    }

    private JSONObject round(User u, String game, String key) {
        JSONObject r = u.rounds.get(game);
        if (r != null && r.optString("key").equals(key)) return r;
        error(u, 0, "Game", "This round is over. Start a new one.");
        return null;
    }

    private void abDeal(User u, String key) {
        JSONObject r = round(u, "AB", key);
        if (r == null || r.has("cards")) return;
        credit(u, -r.optLong("bet"), "Andar Bahar bet");
        played(u);
        List<String> deck = new ArrayList<>();
        for (char c : "KLFS".toCharArray()) for (int n = 2; n <= 14; n++) deck.add(c + "-" + n);
        deck.remove("K-" + r.optInt("joker"));                      // the joker itself is the open card
        Collections.shuffle(deck, random);
        put(r, "cards", new JSONArray(deck));
        send(u, "THCARDS", obj("allCard", new JSONArray(deck)));
    }

    private void abResult(User u, JSONObject d) {
        JSONObject r = round(u, "AB", d.optString("key"));
        if (r == null || !r.has("cards")) return;
        JSONArray cards = r.optJSONArray("cards");
        int hit = -1;
        for (int i = 0; i < cards.length() && hit < 0; i++) if (Table.rank(cards.optString(i)) == r.optInt("joker")) hit = i;
        boolean win = hit % 2 == d.optInt("AB");                     // even deals are Andar (0), odd Bahar (1)
        u.rounds.remove("AB");
        if (win) credit(u, 2 * r.optLong("bet"), "Andar Bahar win");
        send(u, "ABWIN", obj("win", win, "card", cards.optString(hit), "mycardIndex", hit, "chips", u.chips));
    }

    private void hiLoStart(User u) {
        if (!payPlay(u, "SHL", u.freeHiLo)) return;
        if (u.chips < HI_LO) {
            error(u, 1111, "High Low", "You need " + HI_LO + " chips to play.");
            return;
        }
        if (u.freeHiLo > 0) u.freeHiLo--;
        credit(u, -HI_LO, "High Low stake");
        played(u);
        String card = "LKSF".charAt(random.nextInt(4)) + "-" + (2 + random.nextInt(13));
        String k = roundKey(u, "HL", obj("card", card, "won", 0));
        send(u, "SHL", obj("chips", HI_LO, "card", card, "coin", u.coins, "key", k, "dfhl", u.freeHiLo));
    }

    private void hiLoGuess(User u, String act, String key) {
        JSONObject r = round(u, "HL", key);
        if (r == null) return;
        int now = Table.rank(r.optString("card"));
        String next;
        do next = "LKSF".charAt(random.nextInt(4)) + "-" + (2 + random.nextInt(13)); while (next.equals(r.optString("card")));
        int n = Table.rank(next);
        boolean win = act.equals("H") ? n > now : n < now;
        put(r, "card", next);
        if (win) {
            credit(u, HI_LO, "High Low win");
            put(r, "won", r.optLong("won") + HI_LO);
            send(u, "HLACT", obj("win", true, "nCard", next, "chips", HI_LO, "reward", HI_LO, "dfhl", u.freeHiLo));
        } else {
            u.rounds.remove("HL");
            send(u, "HLACT", obj("win", false, "nCard", next, "chips", HI_LO, "winChips", r.optLong("won"), "dfhl", u.freeHiLo));
        }
    }

    private void scratchStart(User u, String en, boolean video) {
        if (!video) {
            if (u.freeScratch > 0) u.freeScratch--;
            else if (u.coins < 2) {
                error(u, 2076, "Scratch", "You need 2 coins to play.");
                return;
            } else creditCoins(u, -2);
        }
        played(u);
        JSONArray slots = new JSONArray();
        for (int i = 0; i < 5; i++) slots.put(random.nextInt(3) == 0 ? SCRATCH * (1 + random.nextInt(3)) : 0);
        String k = roundKey(u, "SC", obj("slots", slots, "seen", new JSONArray()));
        send(u, en, obj("key", k, "coin", u.coins, "dscl", u.freeScratch, "dscln", 0));
    }

    private void scratchResult(User u, JSONObject d) {
        JSONObject r = round(u, "SC", d.optString("key"));
        if (r == null) return;
        int i = d.optInt("index");
        JSONArray slots = r.optJSONArray("slots"), seen = r.optJSONArray("seen");
        if (i >= 0 && i < 5 && !seen.toString().contains("\"" + i + "\"")) {
            seen.put(String.valueOf(i));
            credit(u, slots.optLong(i), "Scratch card");
        }
        send(u, "SCRES", obj("slots", slots, "index", i, "chips", u.chips, "dscl", u.freeScratch));
    }

    private void spin(User u, long bet) {
        if (bet <= 0 || u.chips < bet) {
            error(u, 1111, "Out of Chips", "You need " + Math.max(bet, 1) + " chips to spin.");
            return;
        }
        credit(u, -bet, "Slot spin");
        played(u);
        int[] reels = {random.nextInt(6), random.nextInt(6), random.nextInt(6)};
        long win = reels[0] == reels[1] && reels[1] == reels[2] ? bet * (reels[0] == 5 ? 50 : 10)
                : reels[0] == reels[1] || reels[1] == reels[2] || reels[0] == reels[2] ? bet * 2 : 0;
        credit(u, win, "Slot win");
        send(u, "SPIN", obj("reels", ints(reels), "win", win, "bet", bet, "chips", u.chips, "jackpot", win >= bet * 50));
    }

    // ---- lucky card: cards collected through the day; each day's draw picks one card, its holders win

    JSONObject luckyState(User u) {
        if (!u.luckyDay.equals(day())) {
            u.luckyDay = day();
            u.luckyCards.clear();
            u.luckyVideos = 0;
        }
        return obj("gp", u.luckyGames, "pgp", LUCKY_GAMES, "gpc", u.luckyCards.size(), "pgpc", LUCKY_CARDS_A_DAY, "cards", new JSONArray(u.luckyCards));
    }

    JSONObject lucky(User u) {
        return obj("luckyD", luckyState(u), "luckyCount", u.luckyVideos);
    }

    private void luckyVideo(User u) {
        if (u.luckyVideos < LUCKY_VIDEOS) {
            u.luckyVideos++;
            u.luckyGames += LUCKY_GAMES;
        }
        send(u, "LDWAD", lucky(u));
    }

    private void claimCard(User u, JSONObject d) {
        luckyState(u);
        String card = d.optString("card").toLowerCase(), type = d.optString("type");
        String why = null;
        if (!card.matches("[flck]-([1-9]|1[0-3])")) why = "Pick a card first.";
        else if (u.luckyCards.contains(card)) why = "You already have this card.";
        else if (u.luckyCards.size() >= LUCKY_CARDS_A_DAY) why = "You have all the cards you can get today.";
        else if (type.equals("p_play") && u.coins < LUCKY_COINS) why = "You need " + LUCKY_COINS + " coins.";
        else if (!type.equals("p_play") && u.luckyGames < LUCKY_GAMES) why = "Play " + LUCKY_GAMES + " games (or watch a video) to get a free card.";
        if (why != null) {
            fail(u, "CLC", "Lucky Card", why);
            return;
        }
        if (type.equals("p_play")) creditCoins(u, -LUCKY_COINS);
        else u.luckyGames = Math.max(0, u.luckyGames - LUCKY_GAMES);
        u.luckyCards.add(card);
        JSONObject r = lucky(u);
        put(r, "luckyVideo", d.optInt("luckyVideo"));
        send(u, "CLC", r);
    }

    /** The draw of the day that has ended: one card; every player who holds it wins the prize. */
    public synchronized void luckyDraw() {
        drawDay = day();
        lastDrawCard = "flck".charAt(random.nextInt(4)) + "-" + (1 + random.nextInt(13));
        lastDrawWinners = new JSONArray();
        for (User x : users.values())
            if (x.luckyCards.contains(lastDrawCard)) {
                x.luckyPrize += LUCKY_PRIZE;
                lastDrawWinners.put(obj("_id", x.id, "un", x.name, "pp", x.pp, "reward", LUCKY_PRIZE));
            }
        for (User x : users.values()) x.luckyCards.clear();
    }

    private void collectLucky(User u) {
        if (u.luckyPrize <= 0) {
            fail(u, "CR", "Lucky Draw", "There is no prize to collect.");
            return;
        }
        long p = u.luckyPrize;
        u.luckyPrize = 0;
        credit(u, p, "Lucky draw prize");
    }

    // ---- buddies, chats, notifications

    JSONObject person(User p, User viewer) {
        Table t = p.table;
        return obj("id", p.id, "name", p.name, "pp", p.pp, "chips", String.valueOf(p.chips), "isOnline", online.containsKey(p.id) ? "1" : "0",
                "t_id", t == null ? "0" : t.id, "isBlocked", viewer.blocked.contains(p.id) ? "1" : "0", "uin", p.uin, "fid", p.fbId,
                "_if", viewer.buddies.contains(p.id) ? "1" : "0", "level", p.level);
    }

    JSONArray people(User viewer, Iterable<String> ids) {
        JSONArray a = new JSONArray();
        for (String id : ids) if (users.containsKey(id)) a.put(person(users.get(id), viewer));
        return a;
    }

    private void search(User u, String uin) {
        JSONArray a = new JSONArray();
        for (User x : users.values()) if (x.uin.equals(uin.trim()) && x != u) a.put(person(x, u));
        if (a.length() == 0) fail(u, "IU", "Search", "No player has the number " + uin + ".");
        else send(u, "IU", a);
    }

    private void buddyRequest(User u, String id) {
        User f = users.get(id);
        if (f == null || f == u) fail(u, "ABR", "Buddy", "There is no such player.");
        else if (u.buddies.contains(id)) fail(u, "ABR", "Buddy", f.name + " is already your buddy.");
        else if (f.blocked.contains(u.id)) fail(u, "ABR", "Buddy", f.name + " does not take requests.");
        else {
            u.requestsSent.add(id);
            f.notifications.removeIf(n -> n.optString("mt").equals("buddy") && n.optString("id").equals(u.id));
            f.notifications.add(obj("mt", "buddy", "id", u.id, "name", u.name, "pp", u.pp, "nid", nextNid++));
            send(f, "NOF", obj("cnt", f.notifications.size()));
            send(u, "ABR", obj("title", "Buddy", "msg", "Request sent to " + f.name + "."));
        }
    }

    private void acceptBuddy(User u, String id) {
        User f = users.get(id);
        if (f == null || !f.requestsSent.contains(u.id)) {
            fail(u, "AB", "Buddy", "There is no request from this player.");
            return;
        }
        f.requestsSent.remove(u.id);
        u.buddies.add(id);
        f.buddies.add(u.id);
        u.notifications.removeIf(n -> n.optString("mt").equals("buddy") && n.optString("id").equals(id));
        send(u, "AB", obj("title", "Buddy", "msg", f.name + " is now your buddy."));
    }

    private void rejectBuddy(User u, String id) {
        User f = users.get(id);
        if (f != null) f.requestsSent.remove(u.id);
        u.notifications.removeIf(n -> n.optString("mt").equals("buddy") && n.optString("id").equals(id));
        send(u, "RBR", obj("bdid", id));
    }

    private void unfriend(User u, String id) {
        u.buddies.remove(id);
        if (users.containsKey(id)) users.get(id).buddies.remove(u.id);
    }

    private void block(User u, String id) {
        if (!users.containsKey(id) || id.equals(u.id)) {
            fail(u, "BU", "Block", "There is no such player.");
            return;
        }
        unfriend(u, id);
        u.blocked.add(id);
        send(u, "BU", obj("bdid", id));
    }

    int unreadChats(User u) {
        int n = 0;
        for (JSONObject c : chats) if (c.optString("to").equals(u.id) && !c.optBoolean("read")) n++;
        return n;
    }

    JSONObject line(JSONObject c) {
        User f = users.get(c.optString("from"));
        return obj("fu", f.id, "fun", f.name, "m", c.optString("m"), "cd", c.optString("cd"), "pp", f.pp);
    }

    private void chatHistory(User u, String partner) {
        JSONArray a = new JSONArray();
        for (int i = chats.size() - 1; i >= 0; i--) {
            JSONObject c = chats.get(i);
            boolean mine = c.optString("from").equals(u.id) && c.optString("to").equals(partner);
            boolean theirs = c.optString("from").equals(partner) && c.optString("to").equals(u.id);
            if (mine || theirs) a.put(line(c));
            if (theirs) put(c, "read", true);
        }
        u.hiddenChats.remove(partner);
        send(u, "GCTH", a);
        send(u, "GCMC", obj("ct", unreadChats(u)));
    }

    private void privateMessage(User u, String to, String m) {
        User f = users.get(to);
        if (f == null || m.trim().isEmpty()) {
            fail(u, "PRC", "Chat", "The message could not be sent.");
            return;
        }
        if (f.blocked.contains(u.id)) return;                      // a block drops the message silently
        JSONObject c = obj("from", u.id, "to", to, "m", m, "cd", isoNow(), "read", false);
        chats.add(c);
        f.hiddenChats.remove(u.id);
        send(f, "PRC", obj("fuid", u.id, "fun", u.name, "m", m, "pp", u.pp));
        send(f, "GCMC", obj("ct", unreadChats(f)));
    }

    private void inbox(User u) {
        Map<String, JSONObject> last = new LinkedHashMap<>();
        for (JSONObject c : chats) {
            String other = c.optString("from").equals(u.id) ? c.optString("to") : c.optString("to").equals(u.id) ? c.optString("from") : null;
            if (other != null && !u.hiddenChats.contains(other)) {
                last.remove(other);
                last.put(other, c);
            }
        }
        JSONArray a = new JSONArray();
        List<String> order = new ArrayList<>(last.keySet());
        Collections.reverse(order);
        for (String other : order) {
            JSONObject c = last.get(other);
            User f = users.get(other);
            boolean unread = c.optString("to").equals(u.id) && !c.optBoolean("read");
            a.put(obj("_id", other, "fun", f.name, "m", c.optString("m"), "pp", f.pp, "cd", c.optString("cd"), "_iv", unread ? 0 : 1));
        }
        send(u, "GGCH", a);
    }

    private void dismiss(User u, int nid) {
        u.notifications.removeIf(n -> n.optInt("nid") == nid);
        send(u, "DUN", obj("nid", nid));
        send(u, "NOF", obj("cnt", u.notifications.size()));
    }

    private void friendsFor(User u, String en) {
        JSONArray a = new JSONArray();
        for (String id : u.buddies) {
            User f = users.get(id);
            boolean on = online.containsKey(id);
            if (f != null && (en.equals("GFI") || on == en.equals("OFI")))
                a.put(obj("id", f.id, "name", f.name, "pp", f.pp));
        }
        if (a.length() == 0) send(u, en, "");
        else send(u, en, a);
    }

    private void inviteFacebook(User u, JSONArray fbIds) {
        int fresh = 0;
        for (int i = 0; fbIds != null && i < fbIds.length(); i++) if (u.invitedFbIds.add(fbIds.optString(i))) fresh++;
        if (fresh == 0) return;
        u.bump("life|invite_send", fresh);
        credit(u, INVITE_BONUS * fresh, "Invited " + fresh + " friends");
        send(u, "IFB", obj("count", fresh, "chips", u.chips, "title", "Invite Reward", "msg", "You got " + INVITE_BONUS * fresh + " chips for inviting friends."));
    }

    // ---- store

    private void chipPlans(User u) {
        JSONArray a = new JSONArray();
        for (Object[] p : CHIP_PLANS) {
            long items = (Long) p[2], base = items * 8 / 10;
            a.put(obj("_id", p[0], "InAppId", p[0], "BasePrice", String.valueOf(base), "Price", p[1], "Items", String.valueOf(items),
                    "Discount", String.valueOf((items - base) * 100 / base), "PlanImage", "plans/" + p[0] + ".png", "TotalItems", String.valueOf(items),
                    "Tag", items >= 350000 ? "Best value" : ""));
        }
        send(u, "CS", a);
    }

    private void coinPlans(User u) {
        JSONArray a = new JSONArray();
        for (Object[] p : COIN_PLANS) a.put(obj("_id", p[0], "Coins", p[2], "Price", p[1], "InAppId", p[0], "PlanTitle", p[2] + " Coins"));
        // the client's tiles by PlanTitle: "Remove Ad" buys its remove-ads product, "Restore" (no product, last) asks RA
        a.put(obj("_id", REMOVE_ADS_ID, "Coins", 0, "Price", "$1.99", "InAppId", REMOVE_ADS_SKU, "PlanTitle", "Remove Ad"));
        a.put(obj("_id", "restore", "Coins", 0, "Price", "Free", "InAppId", "", "PlanTitle", "Restore"));
        send(u, "CNS", a);
    }

    private void purchase(User u, JSONObject d) {
        String store = d.optString("StoreType"), plan = d.optString("PlanId"), order = d.optString("OrderId");
        try {
            JSONObject pur = new JSONObject(d.optString("PurData"));
            if (plan.isEmpty()) plan = pur.optString("productId");
            if (order.isEmpty()) order = pur.optString("orderId", pur.optString("purchaseToken"));
        } catch (Exception ignored) {
        }
        if (order.isEmpty() || !u.ordersSeen.add(order)) {
            fail(u, "HP", "Purchase", "This purchase was already used.");
            return;
        }
        if (store.equals("other_store") || plan.equals(REMOVE_ADS_ID)) {
            u.removeAds = true;
            send(u, "HP", obj("msg", "Ads are removed."));
            send(u, "ADDSHOW", obj("adFlag", 0));
            return;
        }
        if (plan.equals(OFFER_ID)) {
            credit(u, OFFER_CHIPS + OFFER_FREE, "Special offer");
            send(u, "HP", obj("chips", u.chips, "msg", (OFFER_CHIPS + OFFER_FREE) + " chips added."));
            return;
        }
        for (Object[] p : store.equals("coin_store") ? COIN_PLANS : CHIP_PLANS)
            if (p[0].equals(plan)) {
                if (store.equals("coin_store")) creditCoins(u, (Long) p[2]);
                else credit(u, (Long) p[2], "Bought " + p[2] + " chips");
                send(u, "HP", obj("chips", u.chips, "coin", u.coins, "msg", p[2] + (store.equals("coin_store") ? " coins" : " chips") + " added."));
                return;
            }
        u.ordersSeen.remove(order);
        fail(u, "HP", "Purchase", "Unknown plan " + plan + ".");
    }

    // ---- quests, boards

    private int progress(User u, String[] q) {
        if (q[1].equals("level")) return u.level;
        return u.count((q[0].equals("daily") ? day() : "life") + "|" + q[1]);
    }

    private String questKey(String[] q) { return (q[0].equals("daily") ? day() : "life") + "|" + q[1]; }

    int claimable(User u) {
        int n = 0;
        for (String[] q : QUESTS) if (progress(u, q) >= Integer.parseInt(q[2]) && !u.questsClaimed.contains(questKey(q))) n++;
        return n;
    }

    private void quests(User u, String time) {
        JSONArray a = new JSONArray();
        for (String[] q : QUESTS) {
            if (!q[0].equals(time)) continue;
            int goal = Integer.parseInt(q[2]), done = Math.min(goal, progress(u, q));
            boolean claimed = u.questsClaimed.contains(questKey(q));
            a.put(obj("won_total", goal, "won_remain", done, "type", q[1], "sub_type", q[1], "f_name", q[5] + (claimed ? " (claimed)" : ""),
                    "time", q[0], "b_claim", done >= goal && !claimed ? 1 : 0, "chips", Long.parseLong(q[3]), "coin", Long.parseLong(q[4])));
        }
        send(u, "QUL", a);
    }

    private void claimQuest(User u, JSONObject d) {
        for (String[] q : QUESTS) {
            if (!q[0].equals(d.optString("time")) || !q[1].equals(d.optString("sub_type"))) continue;
            if (progress(u, q) < Integer.parseInt(q[2]) || !u.questsClaimed.add(questKey(q))) break;
            credit(u, Long.parseLong(q[3]), "Quest: " + q[5]);
            creditCoins(u, Long.parseLong(q[4]));
            send(u, "QRC", obj("chips", u.chips, "coin", u.coins, "msg", q[5] + " done: " + q[3] + " chips."));
            send(u, "QUC", obj("tqcount", claimable(u)));
            return;
        }
        fail(u, "QRC", "Quest", "This quest cannot be claimed.");
    }

    private void leaderboard(User u, String filter, String type) {
        List<User> l = new ArrayList<>();
        for (User x : users.values()) if (!filter.equals("friend") || x == u || u.buddies.contains(x.id)) l.add(x);
        final boolean weekly = type.equals("WLB");
        l.sort((a, b) -> Long.compare(weekly ? b.weekWins.getOrDefault(week(0), 0L) : b.chips, weekly ? a.weekWins.getOrDefault(week(0), 0L) : a.chips));
        JSONArray a = new JSONArray();
        for (User x : l.subList(0, Math.min(50, l.size())))
            a.put(obj("_id", x.id, "un", x.name, "chips", weekly ? x.weekWins.getOrDefault(week(0), 0L) : x.chips, "pp", x.pp, "onf", online.containsKey(x.id) ? 1 : 0));
        send(u, "LB", a);
    }

    private void weeklyContest(User u, String filter) {
        String wk = week(filter.equals("lw") ? 1 : 0);
        List<User> top = ranked(wk, users.values());
        JSONArray a = new JSONArray();
        for (int i = 0; i < 3; i++) {
            User x = i < top.size() ? top.get(i) : null;
            a.put(x == null ? obj("un", "-", "wc", 0, "pp", "", "rank", i + 1) : obj("un", x.name, "wc", x.weekWins.get(wk), "pp", x.pp, "rank", i + 1, "_id", x.id));
        }
        a.put(obj("un", u.name, "wc", u.weekWins.getOrDefault(wk, 0L), "pp", u.pp, "rank", top.indexOf(u) + 1, "_id", u.id));
        send(u, "WWN", a);
    }

    // ---- profile

    private void profile(User u, String id) {
        User p = users.get(id.isEmpty() ? u.id : id);
        if (p == null) {
            fail(u, "UPIT", "Profile", "There is no such player.");
            return;
        }
        send(u, "UPIT", obj("_id", p.id, "un", p.name, "pp", p.pp, "uin", p.uin, "chips", p.chips, "coin", p.coins, "level", p.level,
                "l_name", levelName(p.level), "l_p", levelPercent(p),
                "levelsArr", new JSONArray(java.util.Arrays.asList(LEVELS)), "gp", p.gamesPlayed, "gw", p.gamesWon, "bcw", p.biggestWin,
                "wlt", new JSONArray(p.lastResults), "det", "android", "pt", pointsFor(p.level + 1) - p.levelPoints,
                "isblock", u.blocked.contains(p.id) ? 1 : 0, "isFB", p.loginType.equals("FB") ? 1 : 0, "isRobot", 0,
                "isRS", u.requestsSent.contains(p.id) ? 1 : 0, "isbuddy", u.buddies.contains(p.id) ? 1 : 0));
    }

    private void rename(User u, String name) {
        name = name.trim();
        if (name.isEmpty() || name.length() > 20) fail(u, "EN", "Name", "The name must have 1 to 20 characters.");
        else if (u.loginType.equals("FB")) fail(u, "EN", "Name", "Facebook players keep their Facebook name.");
        else {
            u.name = name;
            send(u, "EN", obj("name", name));
        }
    }

    static long avatarPrice(int i) { return i <= 6 ? 0 : 1000L * (i - 6); }

    private void avatars(User u) {
        JSONArray a = new JSONArray();
        for (int i = 1; i <= 12; i++)
            a.put(obj("_id", "a" + i, "AvatarImage", "avatars/" + i + ".png", "AvatarPrice", String.valueOf(avatarPrice(i)), "AvatarTitle", "Avatar " + i));
        send(u, "GAA", a);
    }

    private void chooseAvatar(User u, String aid) {
        int i;
        try {
            i = Integer.parseInt(aid.substring(1));
        } catch (Exception e) {
            i = 0;
        }
        if (i < 1 || i > 12) {
            fail(u, "CA", "Avatar", "There is no such avatar.");
            return;
        }
        long price = avatarPrice(i);
        if (u.chips < price) {
            fail(online.get(u.id), "CA", "Out of Chips", "This avatar costs " + price + " chips.", 1111);
            return;
        }
        credit(u, -price, "Avatar " + i);
        u.pp = "avatars/" + i + ".png";
        send(u, "CA", obj("flag", 1, "pp", u.pp, "chips", u.chips));
    }

    private void settings(User u, JSONObject d) {
        u.sound = d.optInt("su", u.sound);
        u.vibrate = d.optInt("vi", u.vibrate);
        u.notify = d.optInt("noti", u.notify);
        u.music = d.optInt("mu", u.music);
        u.challenge = d.optInt("ic", u.challenge);
        send(u, "ST", obj("su", u.sound, "vi", u.vibrate, "noti", u.notify, "mu", u.music, "ic", u.challenge));
    }

    private void feedback(User u, JSONObject d) {
        String m = d.optString("msg").trim();
        if (m.isEmpty()) {
            fail(u, "FDBK", "Feedback", "Please write your feedback.");
            return;
        }
        feedback.add(obj("uid", u.id, "msg", m, "det", d.optString("det"), "time", clock.millis()));
        emit(online.get(u.id), obj("en", "FDBK", "err", false, "title", "Thank You", "data", obj("msg", "Thank you for your feedback!")));
    }

    // ---- JSON helpers

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v == null ? "" : v);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONArray ints(int... v) {
        JSONArray a = new JSONArray();
        for (int x : v) a.put(x);
        return a;
    }

    /** The data of every request of this kind the server got, oldest first (for tests). */
    public List<JSONObject> received(String en) {
        List<JSONObject> l = new ArrayList<>();
        synchronized (received) {
            for (JSONObject r : received) if (r.optString("en").equals(en)) l.add(r.optJSONObject("data"));
        }
        return l;
    }

}
