/*
 * Replacement for the games portal's server (its REST API, the token endpoint, Disqus, the video
 * hosts' info pages, share counters, page counter, profile and site pages, pictures), used by the
 * tests (PortalServer.start() ... stop()) and by the start command (main). JDK only. It runs on
 * http://127.0.0.1:8089/, starts from /portal/data.json on the class path and keeps all changes in
 * memory: every answer is computed from that state.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class PortalServer {
    public static final int PORT = 8089;
    static final String ROOT = "http://127.0.0.1:" + PORT + "/";
    private static final List<String> SEARCH_KEYS = Arrays.asList(
            "company", "concept", "platform", "feat", "secret", "news", "review", "preview", "video", "game");
    private static final String[] SHARE_NETS = {"vk", "fb", "tw", "mail", "ok"};

    /** An article, a video, a news item or a knowledge-base entry. */
    static final class Item {
        int id, likes, dislikes;
        String kind, slug, name, descr, text, rating, video;
        List<Integer> games;
        long published;
        User author;
        boolean ugc, important, commentsOff;
        int[] shares = new int[5];

        String section() {
            switch (kind) {
                case "news": case "video": return kind;
                case "review": case "preview": case "feat": case "secret": return "articles";
                default: return "base";
            }
        }

        String siteUrl() {
            String s = section();
            return ROOT + "site/" + (s.equals("news") || s.equals("video") ? s : s + "/" + kind) + "/" + slug + "/";
        }
    }

    static final class Game {
        int id, likes, images;
        String slug, name, descr, longDescr, price, play, editors, ugc;
        Double rating;
        LocalDate release;
        long added;
        boolean mobile;
        Map<String, List<Integer>> attached = new LinkedHashMap<>();
        int[] shares = new int[5];

        String siteUrl() {
            return ROOT + "site/games/" + slug + "/";
        }
    }

    static final class User {
        String login, password, nick, uid, sms;
        int level;
        boolean twoStep, banned;
    }

    /** A comment of the portal's own comment API, or (with thread set) a Disqus post. */
    static final class Comment {
        long id, thread, added;
        int articleId, rating, complaints;
        User author;
        String text;
    }

    /** A pending two-step login: the code was "sent" and awaits the second step. */
    static final class Tsa {
        User user;
        long expires, resendAt;
        int wrongCodes;
        boolean needCaptcha;
    }

    /** An access token or a Disqus remote_auth, with the time it expires. */
    static final class Token {
        User user;
        long expires;

        Token(User user, long ttlSeconds) {
            this.user = user;
            this.expires = System.currentTimeMillis() + ttlSeconds * 1000L;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Object> settings;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Item> items = new LinkedHashMap<>();
    private final Map<Integer, Game> games = new LinkedHashMap<>();
    private final List<Map<String, Object>> events, hots, regions;
    private final Map<String, Deque<String>> pools = new LinkedHashMap<>();
    private final Map<String, String> issuedKeys = new HashMap<>();        // pool + login -> key
    private final List<Comment> comments = new ArrayList<>(), posts = new ArrayList<>();
    private final Map<String, Long> threads = new LinkedHashMap<>();       // disqus identifier -> thread id
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    private final Map<String, Tsa> tsaSessions = new HashMap<>();
    private final Map<String, User> trustedTsa = new HashMap<>();          // "permanent" two-step tokens
    private final Map<String, String> captchas = new HashMap<>();          // id -> text in the picture
    private final Map<String, Token> remoteAuths = new HashMap<>();        // disqus remote_auth -> user
    private final Map<String, String> votes = new HashMap<>();             // "what:id:login" -> type
    private final Map<String, LinkedHashMap<Integer, Long>> readLater = new HashMap<>();
    private final Map<String, LinkedHashSet<Integer>> tracking = new HashMap<>();
    private final Map<String, Set<String>> pushTokens = new HashMap<>();
    private final Map<String, Integer> counterHits = new HashMap<>();
    private int nextId = 100000;

    @SuppressWarnings("unchecked")
    private PortalServer() throws IOException {
        Map<String, Object> d;
        try (InputStream in = PortalServer.class.getResourceAsStream("/portal/data.json")) {
            if (in == null) throw new IOException("/portal/data.json is not on the class path");
            d = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        settings = (Map<String, Object>) d.get("settings");
        events = list(d, "events");
        hots = list(d, "hots");
        regions = list(settings, "regions");
        load(d);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts the server on 127.0.0.1:8089 with a fresh state from data.json. */
    public static PortalServer start() {
        try {
            return new PortalServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The text shown in a captcha picture; for tests, which cannot read pictures. */
    public synchronized String captchaText(String captchaId) {
        return captchas.get(captchaId);
    }

    /** The push tokens registered for a login ("" for those sent without one); for tests. */
    public synchronized Set<String> pushTokens(String login) {
        return new LinkedHashSet<>(pushTokens.getOrDefault(login, Collections.emptySet()));
    }

    /** Changes a number in the settings, e.g. page_size; for tests that need short pages. */
    public synchronized void setting(String key, int value) {
        settings.put(key, value);
    }

    public static void main(String[] args) {
        start();
        System.out.println("Portal server on " + ROOT);
    }

    // ---------------------------------------------------------------- data loading

    /** Makes the state from data.json; times in it are offsets from now (hours, or days for dates). */
    @SuppressWarnings("unchecked")
    private void load(Map<String, Object> d) {
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now();
        for (Map<String, Object> m : list(d, "users")) {
            User u = new User();
            u.login = str(m, "login");
            u.password = str(m, "password");
            u.nick = str(m, "nick");
            u.uid = str(m, "uid");
            u.sms = str(m, "sms");
            u.level = num(m, "level");
            u.twoStep = bool(m, "two_step");
            u.banned = bool(m, "banned");
            users.put(u.login, u);
        }
        List<Map<String, Object>> all = new ArrayList<>(list(d, "base"));
        all.addAll(list(d, "articles"));
        for (Map<String, Object> m : all) {
            Item it = new Item();
            it.id = num(m, "id");
            it.kind = str(m, "kind");
            it.slug = str(m, "slug");
            it.name = str(m, "name");
            it.descr = str(m, "descr");
            it.text = str(m, "text");
            it.rating = (String) m.get("rating");
            it.video = (String) m.get("video");
            it.games = ints(m.get("games"));
            it.published = now + num(m, "h") * 3600_000L;
            it.likes = num(m, "likes");
            it.dislikes = num(m, "dislikes");
            it.author = users.get(m.get("author"));
            it.ugc = bool(m, "ugc");
            it.important = bool(m, "important");
            it.commentsOff = bool(m, "comments_off");
            List<Integer> sh = ints(m.get("shares"));
            for (int k = 0; k < sh.size() && k < 5; k++) it.shares[k] = sh.get(k);
            items.put(it.id, it);
        }
        for (Map<String, Object> m : list(d, "games")) {
            Game g = new Game();
            g.id = num(m, "id");
            g.slug = str(m, "slug");
            g.name = str(m, "name");
            g.descr = str(m, "descr");
            g.longDescr = (String) m.get("long");
            g.likes = num(m, "likes");
            g.images = num(m, "images");
            g.rating = m.get("rating") == null ? null : ((Number) m.get("rating")).doubleValue();
            g.editors = (String) m.get("editors");
            g.ugc = (String) m.get("ugc");
            g.release = today.plusDays(num(m, "release"));
            g.added = now + num(m, "h") * 3600_000L;
            g.mobile = bool(m, "mobile");
            g.price = (String) m.get("price");
            g.play = (String) m.get("play");
            for (String k : new String[]{"platforms", "localizers", "concepts", "publishers", "developers"}) {
                g.attached.put(k, ints(m.get(k)));
            }
            games.put(g.id, g);
        }
        for (Map<String, Object> e : events) {
            LocalDate start = "release".equals(e.get("type")) ? games.get(num(e, "game")).release : today.plusDays(num(e, "day"));
            e.put("start", start);
            e.put("end", start.plusDays(Math.max(0, num(e, "days") - 1)));
        }
        for (Map<String, Object> p : list(d, "pools")) pools.put(str(p, "id"), new ArrayDeque<>((List<String>) p.get("keys")));
        for (String kind : new String[]{"comments", "disqus"}) {
            for (Map<String, Object> m : list(d, kind)) {
                Comment c = new Comment();
                c.id = ++nextId;
                c.articleId = num(m, "article");
                c.author = users.get(m.get("user"));
                c.text = str(m, "text");
                c.added = now + num(m, "h") * 3600_000L;
                c.rating = num(m, kind.equals("disqus") ? "points" : "rating");
                if (kind.equals("disqus")) c.thread = thread(disqusIdentifier(c.articleId));
                (kind.equals("disqus") ? posts : comments).add(c);
            }
        }
        Map<String, Object> tr = (Map<String, Object>) d.get("tracking");
        if (tr != null) tr.forEach((login, ids) -> tracking.put(login, new LinkedHashSet<>(ints(ids))));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
    }

    private static List<Integer> ints(Object v) {
        List<Integer> r = new ArrayList<>();
        if (v instanceof List) for (Object o : (List<?>) v) r.add(((Number) o).intValue());
        return r;
    }

    private static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v.toString();
    }

    private static int num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? 0 : ((Number) v).intValue();
    }

    private static boolean bool(Map<String, Object> m, String k) {
        return Boolean.TRUE.equals(m.get(k));
    }

    private int setting(String k) {
        return num(settings, k);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** A finished answer: status, content type, body and extra headers. */
    static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply json(Object o) {
            return text(Json.write(o), "application/json; charset=utf-8");
        }

        static Reply text(String s, String type) {
            Reply r = new Reply();
            r.body = s.getBytes(StandardCharsets.UTF_8);
            r.type = type;
            return r;
        }

        Reply status(int s) {
            status = s;
            return this;
        }
    }

    /** A failed portal request: HTTP 200 with the error envelope. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            // "root_url" + "/content/..." arrives as "//content/...", which reads as an authority
            java.net.URI uri = ex.getRequestURI();
            String raw = ((uri.getRawAuthority() == null ? "" : "/" + uri.getRawAuthority()) + uri.getRawPath()).replaceAll("/+", "/");
            if (raw.startsWith("/")) raw = raw.substring(1);
            Map<String, String> p = new LinkedHashMap<>();
            String rawQuery = uri.getRawQuery();
            // a template without "?" gets its first "&" in the path: take it as the query
            int amp = raw.indexOf('&');
            if (amp >= 0) {
                rawQuery = raw.substring(amp + 1) + (rawQuery == null ? "" : "&" + rawQuery);
                raw = raw.substring(0, amp);
            }
            parseForm(rawQuery, p);
            if ("POST".equals(ex.getRequestMethod())) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            }
            String path = URLDecoder.decode(raw, "UTF-8");
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            synchronized (this) {
                try {
                    r = route(path, p, ex.getRequestMethod());
                } catch (Fail f) {
                    r = Reply.json(obj("status", "error", "code", f.code, "msg", f.getMessage()));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = Reply.text("server error: " + e, "text/plain; charset=utf-8").status(500);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        r.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean empty = r.body == null || r.body.length == 0;
        ex.sendResponseHeaders(r.status, empty ? -1 : r.body.length);
        if (!empty) ex.getResponseBody().write(r.body);
        ex.close();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("[&;]")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                into.put(k, v);
            }
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static Reply ok(Object data) {
        return Reply.json(obj("status", "ok", "data", data));
    }

    private static int intParam(Map<String, String> p, String k, int def) {
        return (int) longParam(p, k, def);
    }

    private static long longParam(Map<String, String> p, String k, long def) {
        try {
            return Long.parseLong(p.getOrDefault(k, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static LocalDate dateParam(Map<String, String> p) {
        try {
            return p.containsKey("date") ? LocalDate.parse(p.get("date")) : LocalDate.now();
        } catch (RuntimeException e) {
            throw new Fail(3003, "bad date");
        }
    }

    // ---------------------------------------------------------------- routing

    private Reply route(String path, Map<String, String> p, String method) throws IOException {
        String[] seg = path.split("/");
        String last = seg[seg.length - 1];
        if (path.startsWith("content/")) return content(path, seg, last, p);
        if (path.startsWith("service/push_token_")) return pushToken(last.endsWith("add"), p);
        if (path.equals("token")) return token(p);
        if (path.startsWith("disqus/")) return disqus(path.substring(7), p);
        if (path.equals("captcha")) return captcha();
        if (path.equals("youtube/get_video_info")) return youtubeInfo(p.get("video_id"));
        if (path.startsWith("vimeo/")) return vimeo(seg, p);
        if (path.startsWith("www.youtube.com/") || path.startsWith("vimeo.com/")) return playerPage(path, p);
        if (path.startsWith("media/")) return media(last);
        if (path.startsWith("share/")) return share(last, p);
        if (path.equals("counter")) {
            counterHits.merge(p.getOrDefault("u", ""), 1, Integer::sum);
            return Reply.text("", "text/plain");
        }
        if (path.equals("profile")) return profile(p);
        if (path.startsWith("pic/")) return picture(last);
        if (path.isEmpty() || path.equals("site") || path.startsWith("site/")) return site(seg);
        return Reply.text("<html><body>Not found: " + esc(path) + "</body></html>", "text/html; charset=utf-8").status(404);
    }

    private Reply content(String path, String[] seg, String last, Map<String, String> p) {
        String pic = p.getOrDefault("pic_size", "std").replaceAll("[^A-Za-z0-9_]", "");
        switch (path) {
            case "content/list": return materials(p, pic, it -> !it.section().equals("base"), "materials");
            case "content/news/list": return materials(p, pic, it -> it.kind.equals("news"), "news");
            case "content/articles/list": return materials(p, pic, it -> it.section().equals("articles"), "articles");
            case "content/video/list": return materials(p, pic, it -> it.kind.equals("video"), "video");
            case "content/list_by_date": return byDate(p, pic, "materials");
            case "content/news/list_by_date": return byDate(p, pic, "news");
            case "content/calendar": return calendar(p, pic);
            case "content/readlater/list": return readLaterList(p, pic);
            case "content/games/popular": return gameList(pic, g -> !g.mobile && !g.release.isAfter(LocalDate.now()), Comparator.comparingInt((Game g) -> -g.likes));
            case "content/games/future_hits": return gameList(pic, g -> !g.mobile && g.release.isAfter(LocalDate.now()), Comparator.comparingInt((Game g) -> -g.likes));
            case "content/games/best_of_all_times": return gameList(pic, g -> !g.mobile && g.rating != null, Comparator.comparingDouble((Game g) -> -g.rating));
            case "content/best_mobile_games": {
                boolean free = "free".equals(p.get("type"));
                return gameList(pic, g -> g.mobile && isFree(g) == free, Comparator.comparingDouble((Game g) -> g.rating == null ? 0 : -g.rating));
            }
            case "content/games/tracking": {
                Set<Integer> ids = trackingOf(needUser(p));
                return gameList(pic, g -> ids.contains(g.id), Comparator.comparingInt((Game g) -> 0));
            }
            case "content/game/track": return track(p);
            case "content/game/vote": return gameVote(p);
            case "content/game/images/list": return images(p);
            case "content/game/get_extended": return extendedGame(p, pic);
            case "content/index": return index(p, pic);
            case "content/important": return important(p, pic);
            case "content/updates_and_new": return updatesAndNew(pic);
            case "content/search": return search(p);
            case "content/betakeys": return beta("send", p);
            case "content/betakeys/check": return beta("check", p);
            case "content/betakeys/get": return beta("get", p);
            default:
        }
        if (last.equals("list_by_game")) return byGame(seg[1], p, pic);
        if (last.equals("get_extended")) return extendedArticle(p, pic);
        if (path.endsWith("/readlater/add") || path.endsWith("/readlater/del")) return editReadLater(last.equals("add"), p);
        if (path.endsWith("/comments/list")) return commentList(p);
        if (path.endsWith("/comments/add")) return commentAdd(p);
        if (path.endsWith("/comments/vote")) return commentVote(p);
        if (path.endsWith("/comments/complain")) return commentComplain(p);
        if (last.equals("vote")) return contentVote(p);
        throw new Fail(3001, "unknown method " + path);
    }

    // ---------------------------------------------------------------- users and tokens

    /** The user of the request's access token; null without one; 3000 for an unknown or expired one. */
    private User user(Map<String, String> p) {
        String t = p.get("access_token");
        if (t == null || t.isEmpty()) return null;
        Token tok = accessTokens.get(t);
        if (tok == null || tok.expires < System.currentTimeMillis()) throw new Fail(3000, "authorization required");
        return tok.user;
    }

    private User needUser(Map<String, String> p) {
        User u = user(p);
        if (u == null) throw new Fail(3000, "authorization required");
        return u;
    }

    private String newToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private Map<String, Object> issueTokens(User u) {
        String access = newToken(16), refresh = newToken(16);
        accessTokens.put(access, new Token(u, setting("token_ttl")));
        refreshTokens.put(refresh, u);
        // This answer has no token_type member, which RFC 6749 requires in every successful token
        // response.
        return obj("access_token", access, "refresh_token", refresh, "expires_in", setting("token_ttl"));
    }

    private Reply authError(int code, String error, String descr, Map<String, Object> extra) {
        Map<String, Object> m = obj("error", error, "error_description", descr, "error_code", code);
        m.putAll(extra);
        return Reply.json(m);
    }

    /** The token endpoint: password grant with the two-step extension, and refresh. */
    private Reply token(Map<String, String> p) {
        long now = System.currentTimeMillis();
        if ("refresh_token".equals(p.get("grant_type"))) {
            User u = refreshTokens.get(p.getOrDefault("refresh_token", ""));
            if (u == null) {
                return authError(1, "invalid_grant", "unknown refresh token", obj()).status(400);
            }
            String access = newToken(16);
            accessTokens.put(access, new Token(u, setting("token_ttl")));
            // Like issueTokens, this answer omits token_type. It returns the same refresh token
            // that was sent, which RFC 6749 allows.
            return Reply.json(obj("access_token", access, "refresh_token", p.get("refresh_token"), "expires_in", setting("token_ttl")));
        }
        // Any grant_type other than refresh_token, including none at all, is handled here as the
        // password grant. An OAuth 2.0 token endpoint answers an unknown grant_type with
        // unsupported_grant_type.
        User u = users.get(p.getOrDefault("username", ""));
        String tsaToken = p.getOrDefault("tsa_token", "");
        if (p.containsKey("password")) {
            if (u == null || !u.password.equals(p.get("password"))) {
                // This error and the other two-step errors below answer with HTTP 200. RFC 6749
                // has the token endpoint answer errors with 400, which only the unknown refresh
                // token above gets here.
                return authError(3, "invalid_grant", "wrong login or password", obj());
            }
            if (!u.twoStep || trustedTsa.get(tsaToken) == u) {
                Map<String, Object> m = issueTokens(u);
                if (u.twoStep) m.put("tsa_token", tsaToken);
                return Reply.json(m);
            }
            return secondStepRequired(u, now);
        }
        Tsa s = tsaSessions.get(tsaToken);
        if (u == null || s == null || s.user != u || s.expires < now) {
            return authError(14, "invalid_grant", "first step required", obj());
        }
        if (p.containsKey("resend")) {
            if (now < s.resendAt) {
                return authError(16, "rate_limit", "code was sent recently", obj("tsa_token", tsaToken, "timeout", (s.resendAt - now + 999) / 1000));
            }
            tsaSessions.remove(tsaToken);
            return secondStepRequired(u, now);
        }
        if (s.needCaptcha) {
            String answer = captchas.remove(p.getOrDefault("captcha_id", ""));
            if (answer == null || !answer.equalsIgnoreCase(p.getOrDefault("captcha", "").trim())) {
                return authError(17, "invalid_grant", "wrong captcha", obj("tsa_token", tsaToken, "captcha_url", ROOT + "captcha"));
            }
        }
        if (!u.sms.equals(p.getOrDefault("auth_code", "").trim())) {
            s.wrongCodes++;
            s.needCaptcha = s.wrongCodes >= setting("captcha_after_wrong_codes");
            return authError(17, "invalid_grant", "wrong code", s.needCaptcha ? obj("tsa_token", tsaToken, "captcha_url", ROOT + "captcha") : obj("tsa_token", tsaToken));
        }
        tsaSessions.remove(tsaToken);
        Map<String, Object> m = issueTokens(u);
        if ("1".equals(p.get("permanent"))) {
            String trusted = newToken(16);
            trustedTsa.put(trusted, u);
            m.put("tsa_token", trusted);
        }
        return Reply.json(m);
    }

    /** Starts a two-step session: the user's code counts as sent by SMS. */
    private Reply secondStepRequired(User u, long now) {
        Tsa s = new Tsa();
        s.user = u;
        s.expires = now + setting("tsa_ttl") * 1000L;
        s.resendAt = now + setting("sms_resend_timeout") * 1000L;
        String t = newToken(12);
        tsaSessions.put(t, s);
        return authError(15, "second_step_required", "enter the code sent by SMS", obj("tsa_token", t, "timeout", setting("sms_resend_timeout")));
    }

    private Reply pushToken(boolean add, Map<String, String> p) {
        User u = user(p);
        Set<String> set = pushTokens.computeIfAbsent(u == null ? "" : u.login, k -> new LinkedHashSet<>());
        if (add) set.add(p.getOrDefault("token", ""));
        // a token names a device: deleting it (logout sends it without an access token) drops it for every login
        else pushTokens.values().forEach(s -> s.remove(p.getOrDefault("token", "")));
        return Reply.json(obj("status", "ok"));
    }

    // ---------------------------------------------------------------- JSON of the entities

    private static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static String picture(String key, String size) {
        return ROOT + "pic/" + key + "-" + size + ".png";
    }

    private Map<String, Object> authorJson(User u) {
        if (u == null) return null;
        return obj("nick", u.nick, "avatar", picture("avatar" + u.uid, "big"), "avatarsmall", picture("avatar" + u.uid, "small"),
                "level", u.level, "site_url", ROOT + "profile?uid=" + u.uid, "uid", u.uid);
    }

    private Map<String, Object> itemJson(Item it, String pic, boolean withText) {
        Map<String, Object> m = obj("alias", it.kind, "id", it.id, "name", it.name, "descr", it.descr, "is_ugc", it.ugc,
                "date_published", date(it.published), "slug", it.slug, "site_url", it.siteUrl(),
                "picture", picture(it.kind + it.id, pic), "likes", it.likes, "dislikes", it.dislikes,
                "comments", commentCount(it), "disable_comments", it.commentsOff, "author", authorJson(it.author));
        if (it.section().equals("articles")) m.put("rating", it.rating);
        if (it.video != null) m.put("url", videoUrl(it.video));
        if (withText) m.put("text", it.text);
        return m;
    }

    private int commentCount(Item it) {
        Long thread = threads.get(disqusIdentifier(it.id));
        int n = (int) comments.stream().filter(c -> c.articleId == it.id).count();
        return n + (thread == null ? 0 : (int) posts.stream().filter(x -> x.thread == thread).count());
    }

    private static String videoUrl(String v) {
        return v.startsWith("vm:") ? ROOT + "vimeo.com/" + v.substring(3) : ROOT + "www.youtube.com/watch?v=" + v.substring(3);
    }

    private Map<String, Object> gameJson(Game g, String pic) {
        Map<String, Object> m = obj("id", g.id, "slug", g.slug, "name", g.name, "descr", g.descr, "long_descr", g.longDescr,
                "picture", picture("game" + g.id, pic), "site_url", g.siteUrl(), "likes", g.likes,
                "date_release", g.release.toString());
        if (g.rating != null) m.put("rating", g.rating);
        List<String> names = new ArrayList<>();
        for (int id : g.attached.get("platforms")) names.add(items.get(id).name);
        m.put("more_info", obj("platforms", names));
        return m;
    }

    private static String dateText(LocalDate d) {
        return d.format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH));
    }

    private Map<String, Object> eventJson(Map<String, Object> e, String pic) {
        Game g = games.get(num(e, "game"));
        LocalDate start = (LocalDate) e.get("start");
        String type = str(e, "type");
        Map<String, Object> m = obj("id", num(e, "id"), "name", str(e, "name"),
                "descr", type.equals("release") ? g.descr : str(e, "descr"), "type", type, "game_id", g.id,
                "date", start.toString(), "picture", picture("game" + g.id, pic), "site_url", g.siteUrl());
        if (type.equals("release")) {
            m.put("date_text", dateText(start));
            m.put("release_text", str(e, "release_text"));
        } else {
            m.put("start_date", start.toString());
            m.put("end_date", e.get("end").toString());
        }
        return m;
    }

    // ---------------------------------------------------------------- lists of materials

    private List<Item> select(Predicate<Item> filter) {
        return items.values().stream().filter(filter).sorted(Comparator.comparingLong((Item it) -> -it.published))
                .collect(Collectors.toList());
    }

    private <T> List<T> page(List<T> all, Map<String, String> p, int defLimit) {
        int limit = intParam(p, "limit", defLimit);
        if (limit <= 0) limit = defLimit;
        int from = (Math.max(1, intParam(p, "page", 1)) - 1) * limit;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + limit));
    }

    private Reply materials(Map<String, String> p, String pic, Predicate<Item> filter, String key) {
        if ("popular".equals(p.get("filter"))) filter = filter.and(it -> it.likes >= setting("popular_likes"));
        List<Item> all = select(filter);
        if ("rating".equals(p.get("sort"))) {
            all.sort(Comparator.comparingInt((Item it) -> -(it.likes - it.dislikes)));
        }
        List<Object> out = new ArrayList<>();
        for (Item it : page(all, p, setting("page_size"))) out.add(itemJson(it, pic, false));
        return ok(obj(key, out, "total", all.size()));
    }

    private Reply byDate(Map<String, String> p, String pic, String key) {
        LocalDate day = dateParam(p);
        List<Object> out = new ArrayList<>();
        for (Item it : select(it -> (key.equals("news") ? it.kind.equals("news") : !it.section().equals("base"))
                && localDate(it.published).equals(day))) {
            out.add(itemJson(it, pic, false));
        }
        return ok(obj(key, out));
    }

    private static LocalDate localDate(long ms) {
        return new Date(ms).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private Reply calendar(Map<String, String> p, String pic) {
        LocalDate d = dateParam(p);
        LocalDate first = d.withDayOfMonth(1), last = d.withDayOfMonth(d.lengthOfMonth());
        List<Object> out = new ArrayList<>();
        events.stream().filter(e -> !((LocalDate) e.get("start")).isAfter(last) && !((LocalDate) e.get("end")).isBefore(first))
                .sorted(Comparator.comparing(e -> (LocalDate) e.get("start")))
                .forEach(e -> out.add(eventJson(e, pic)));
        return ok(obj("events", out));
    }

    private Reply byGame(String section, Map<String, String> p, String pic) {
        Game g = game(p);
        List<Item> all;
        if (section.equals("base")) {
            Set<Integer> ids = new LinkedHashSet<>();
            g.attached.values().forEach(ids::addAll);
            all = ids.stream().map(items::get).collect(Collectors.toList());
        } else {
            all = select(it -> it.section().equals(section) && it.games.contains(g.id));
        }
        List<Object> out = new ArrayList<>();
        for (Item it : page(all, p, setting("page_size"))) out.add(itemJson(it, pic, section.equals("base")));
        return ok(obj(section.equals("base") ? "articles" : section, out));
    }

    private Item item(Map<String, String> p) {
        Item it = null;
        if (p.containsKey("slug")) {
            it = items.values().stream().filter(x -> x.slug.equals(p.get("slug"))).findFirst().orElse(null);
        } else {
            it = items.get(intParam(p, "id", -1));
        }
        if (it == null) throw new Fail(3002, "material not found");
        return it;
    }

    private Game game(Map<String, String> p) {
        Game g = p.containsKey("slug")
                ? games.values().stream().filter(x -> x.slug.equals(p.get("slug"))).findFirst().orElse(null)
                : games.get(intParam(p, "id", -1));
        if (g == null) throw new Fail(3002, "game not found");
        return g;
    }

    private Reply extendedArticle(Map<String, String> p, String pic) {
        Item it = item(p);
        User u = user(p);
        Map<String, Object> data = obj(it.kind, itemJson(it, p.containsKey("slug") ? pic : "xl", true));
        List<Object> gl = new ArrayList<>();
        for (int id : it.games) gl.add(gameJson(games.get(id), "std"));
        data.put("games", gl);
        String remote = "";
        if (u != null) {
            // This is laid out like a Disqus SSO remote_auth: base64 message, signature,
            // timestamp. But the message holds only id and username, without the email that Disqus
            // SSO requires. The middle part is a random token looked up in remoteAuths, not an
            // HMAC-SHA1 signature over message and timestamp.
            remote = Base64.getEncoder().encodeToString(Json.write(obj("id", u.uid, "username", u.nick)).getBytes(StandardCharsets.UTF_8))
                    + " " + newToken(20) + " " + System.currentTimeMillis() / 1000;
            remoteAuths.put(remote, new Token(u, setting("token_ttl")));
        }
        thread(disqusIdentifier(it.id));
        data.put("disqus", obj("api_key", settings.get("disqus_api_key"), "identifier", disqusIdentifier(it.id),
                "shortname", settings.get("disqus_shortname"), "remote_auth", remote));
        data.put("readlater", u != null && readLater.getOrDefault(u.login, new LinkedHashMap<>()).containsKey(it.id) ? 1 : 0);
        return ok(data);
    }

    private Reply readLaterList(Map<String, String> p, String pic) {
        User u = needUser(p);
        List<Integer> ids = new ArrayList<>(readLater.getOrDefault(u.login, new LinkedHashMap<>()).keySet());
        Collections.reverse(ids);
        List<Object> out = new ArrayList<>();
        for (int id : page(ids, p, setting("page_size"))) out.add(itemJson(items.get(id), pic, false));
        return ok(obj("materials", out, "total", ids.size()));
    }

    private Reply editReadLater(boolean add, Map<String, String> p) {
        User u = needUser(p);
        Item it = item(p);
        LinkedHashMap<Integer, Long> list = readLater.computeIfAbsent(u.login, k -> new LinkedHashMap<>());
        if (add) list.put(it.id, System.currentTimeMillis());
        else if (list.remove(it.id) == null) throw new Fail(3002, "not in the read-later list");
        return Reply.json(obj("status", "ok"));
    }

    /** Applies a vote of one user, returning the previous type; 3010 when nothing changes. */
    private String vote(String what, long id, User u, String type) {
        String key = what + ":" + id + ":" + u.login;
        String prev = votes.getOrDefault(key, "neutral");
        if (prev.equals(type)) throw new Fail(3010, "already voted");
        votes.put(key, type);
        return prev;
    }

    private static String voteType(Map<String, String> p, String... allowed) {
        String t = p.getOrDefault("type", "");
        if (!Arrays.asList(allowed).contains(t)) throw new Fail(3003, "bad vote type");
        return t;
    }

    private Reply contentVote(Map<String, String> p) {
        User u = needUser(p);
        Item it = item(p);
        String type = voteType(p, "like", "dislike", "neutral");
        if (it.author == u) throw new Fail(3008, "own content");
        String prev = vote("item", it.id, u, type);
        it.likes += (type.equals("like") ? 1 : 0) - (prev.equals("like") ? 1 : 0);
        it.dislikes += (type.equals("dislike") ? 1 : 0) - (prev.equals("dislike") ? 1 : 0);
        return ok(obj("likes", it.likes, "dislikes", it.dislikes, "type", type));
    }

    private Reply gameVote(Map<String, String> p) {
        User u = needUser(p);
        Game g = game(p);
        String type = voteType(p, "like", "neutral");
        String prev = vote("game", g.id, u, type);
        g.likes += (type.equals("like") ? 1 : 0) - (prev.equals("like") ? 1 : 0);
        return ok(obj("type", type, "likes", g.likes));
    }

    // ---------------------------------------------------------------- portal comments

    private Map<String, Object> commentJson(Comment c) {
        return obj("id", c.id, "text", c.text, "rating_sum", c.rating, "is_hidden", c.complaints >= 3,
                "date_added", date(c.added), "author", authorJson(c.author));
    }

    private Reply commentList(Map<String, String> p) {
        Item it = item(p);
        List<Comment> all = comments.stream().filter(c -> c.articleId == it.id)
                .sorted(Comparator.comparingLong((Comment c) -> -c.added)).collect(Collectors.toList());
        int limit = Math.max(1, intParam(p, "limit", setting("comments_page_size")));
        List<Object> out = new ArrayList<>();
        for (Comment c : page(all, p, setting("comments_page_size"))) out.add(commentJson(c));
        return ok(obj("comments", out, "pager", obj("page", Math.max(1, intParam(p, "page", 1)),
                "pages", (all.size() + limit - 1) / limit, "total", all.size())));
    }

    private Reply commentAdd(Map<String, String> p) {
        User u = needUser(p);
        Item it = item(p);
        if (it.commentsOff) throw new Fail(3011, "comments are disabled");
        String text = p.getOrDefault("text", "").trim();
        if (text.isEmpty()) throw new Fail(3003, "empty comment");
        Comment c = new Comment();
        c.id = ++nextId;
        c.articleId = it.id;
        c.author = u;
        c.text = text;
        c.added = System.currentTimeMillis();
        comments.add(c);
        return ok(obj("id", c.id));
    }

    private Comment comment(Map<String, String> p) {
        long rid = longParam(p, "rid", -1);
        return comments.stream().filter(c -> c.id == rid).findFirst().orElseThrow(() -> new Fail(3002, "comment not found"));
    }

    private Reply commentVote(Map<String, String> p) {
        User u = needUser(p);
        Comment c = comment(p);
        String type = voteType(p, "like", "dislike", "neutral");
        if (c.author == u) throw new Fail(3008, "own comment");
        String prev = vote("comment", c.id, u, type);
        c.rating += (type.equals("like") ? 1 : type.equals("dislike") ? -1 : 0) - (prev.equals("like") ? 1 : prev.equals("dislike") ? -1 : 0);
        return ok(obj("rating_sum", c.rating));
    }

    private Reply commentComplain(Map<String, String> p) {
        User u = needUser(p);
        Comment c = comment(p);
        if (votes.put("complain:" + c.id + ":" + u.login, "1") != null) throw new Fail(3010, "already complained");
        c.complaints++;
        return Reply.json(obj("status", "ok"));
    }

    // ---------------------------------------------------------------- games

    private static boolean isFree(Game g) {
        return g.price == null || Double.parseDouble(g.price) == 0;
    }

    private Reply gameList(String pic, Predicate<Game> filter, Comparator<Game> order) {
        List<Object> out = new ArrayList<>();
        games.values().stream().filter(filter).sorted(order).forEach(g -> out.add(gameJson(g, pic)));
        return ok(obj("games", out));
    }

    private Set<Integer> trackingOf(User u) {
        return tracking.computeIfAbsent(u.login, k -> new LinkedHashSet<>());
    }

    private Reply track(Map<String, String> p) {
        User u = needUser(p);
        Game g = game(p);
        if ("start".equals(p.get("type"))) trackingOf(u).add(g.id);
        else trackingOf(u).remove(g.id);
        return ok(obj("tracking", trackingOf(u).contains(g.id) ? 1 : 0));
    }

    private Reply images(Map<String, String> p) {
        Game g = game(p);
        List<Object> out = new ArrayList<>();
        for (int n = 1; n <= g.images; n++) {
            String key = "game" + g.id + "shot" + n;
            out.add(obj("id", g.id * 100 + n, "preview_url", picture(key, "small"), "descr", g.name + ", screenshot " + n,
                    "type", "screenshot", "url", picture(key, "xl"), "date_published", date(g.added + n * 3600_000L)));
        }
        return ok(obj("images", out));
    }

    private Reply extendedGame(Map<String, String> p, String pic) {
        Game g = game(p);
        User u = user(p);
        Map<String, Object> out = new LinkedHashMap<>();
        g.attached.forEach((k, ids) -> {
            List<Object> l = new ArrayList<>();
            for (int id : ids) l.add(itemJson(items.get(id), pic, false));
            out.put(k, l);
        });
        Map<String, Object> regionsHs = new LinkedHashMap<>(), releases = new LinkedHashMap<>();
        for (Map<String, Object> r : regions) {
            regionsHs.put(str(r, "id"), obj("id", num(r, "id"), "name", str(r, "name"), "code", str(r, "code")));
            LocalDate d = g.release.plusDays(num(r, "shift"));
            List<Object> rel = new ArrayList<>();
            for (int pid : g.attached.get("platforms")) {
                rel.add(obj("id", g.id * 1000 + num(r, "id") * 100 + pid % 100, "platform_id", pid, "date_text", dateText(d),
                        "region_id", num(r, "id"), "date", d.toString()));
            }
            releases.put(str(r, "id"), obj(d.toString(), rel));
        }
        out.put("regions_hs", regionsHs);
        out.put("releases_by_region_date", releases);
        List<Object> urls = new ArrayList<>();
        if (g.play != null) urls.add(obj("type", "play_android", "url", ROOT + "site/store/" + g.play + "/"));
        Map<String, Object> data = obj("game", gameJson(g, pic), "output_data", out, "urls", urls,
                "price", g.mobile ? (isFree(g) ? "0" : g.price) : "", "editors_rating", g.editors == null ? "" : g.editors,
                "ugc_rating", g.ugc == null ? "" : g.ugc);
        if (u != null) data.put("user_tracking", trackingOf(u).contains(g.id) ? 1 : 0);
        return ok(data);
    }

    // ---------------------------------------------------------------- index, important, search

    private Reply index(Map<String, String> p, String pic) {
        Map<String, Object> data = obj("highlights", new ArrayList<>(), "hots", new ArrayList<>());
        for (Map<String, Object> h : hots) {
            int id = num(h, "id");
            String alias = str(h, "alias"), caption, descr, key;
            if (alias.equals("game")) {
                Game g = games.get(id);
                caption = g.name;
                descr = g.descr;
                key = "game" + id;
            } else {
                Item it = items.get(id);
                caption = it.name;
                descr = it.descr;
                key = it.kind + id;
            }
            @SuppressWarnings("unchecked")
            List<Object> l = (List<Object>) data.get(str(h, "type"));
            l.add(obj("alias", alias, "caption", caption, "picture", picture(key, "big"), "entity_id", id, "descr", descr,
                    "resized_picture", picture(key, pic)));
        }
        long from = longParam(p, "count_from", System.currentTimeMillis() / 1000) * 1000L;
        data.put("counts", obj("articles", select(it -> it.section().equals("articles") && it.published > from).size(),
                "games", games.values().stream().filter(g -> g.added > from).count(),
                "important", select(it -> it.important && it.published > from).size(),
                "news", select(it -> it.kind.equals("news") && it.published > from).size(),
                "video", select(it -> it.kind.equals("video") && it.published > from).size()));
        return ok(data);
    }

    private Reply important(Map<String, String> p, String pic) {
        User u = user(p);
        List<Object> materials = new ArrayList<>(), gl = new ArrayList<>();
        if (u != null) {
            Set<Integer> tracked = trackingOf(u);
            long from = longParam(p, "from", 0) * 1000L;
            for (Item it : select(it -> !it.section().equals("base") && it.published >= from
                    && it.games.stream().anyMatch(tracked::contains))) {
                materials.add(itemJson(it, pic, false));
            }
            for (int id : tracked) gl.add(gameJson(games.get(id), pic));
        }
        return ok(obj("materials", materials, "games", gl));
    }

    private Reply updatesAndNew(String pic) {
        long since = System.currentTimeMillis() - setting("updates_days") * 86400_000L;
        LocalDate today = LocalDate.now();
        List<Object> materials = new ArrayList<>(), gl = new ArrayList<>();
        for (Item it : select(it -> it.important && it.published >= since)) materials.add(itemJson(it, pic, false));
        for (Game g : games.values()) {
            boolean updated = items.values().stream().anyMatch(it -> it.games.contains(g.id) && it.published >= since);
            boolean isNew = g.added >= since || (!g.release.isBefore(today.minusDays(14)) && !g.release.isAfter(today.plusDays(30)));
            if (updated || isNew) gl.add(gameJson(g, pic));
        }
        return ok(obj("materials", materials, "games", gl));
    }

    private Reply search(Map<String, String> p) {
        String q = p.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        if (!q.isEmpty()) {
            for (String key : SEARCH_KEYS) {
                if (key.equals("game")) {
                    for (Game g : games.values()) {
                        if (g.name.toLowerCase(Locale.ROOT).contains(q)) found.add(obj("key", key, "id", g.id, "url", g.siteUrl(), "author", "", "word", mark(g.name, q)));
                    }
                } else {
                    for (Item it : select(it -> it.kind.equals(key) && it.name.toLowerCase(Locale.ROOT).contains(q))) {
                        found.add(obj("key", key, "id", it.id, "url", it.siteUrl(), "author", it.author == null ? "" : it.author.nick, "word", mark(it.name, q)));
                    }
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map<String, Object> f : page(found, p, 20)) {
            @SuppressWarnings("unchecked")
            List<Object> l = (List<Object>) data.computeIfAbsent((String) f.remove("key"), k -> new ArrayList<>());
            l.add(f);
        }
        data.put("total", found.size());
        return ok(data);
    }

    private static String mark(String name, String q) {
        int at = name.toLowerCase(Locale.ROOT).indexOf(q);
        return esc(name.substring(0, at)) + "<b>" + esc(name.substring(at, at + q.length())) + "</b>" + esc(name.substring(at + q.length()));
    }

    // ---------------------------------------------------------------- beta keys and captcha

    /**
     * The three beta-key requests: "send" (id) mails a key at once; "check" (code) tells whether
     * one can be had, with a captcha; "get" (code) hands one out for a right captcha.
     */
    private Reply beta(String step, Map<String, String> p) {
        User u = needUser(p);
        String pool = p.getOrDefault(step.equals("send") ? "id" : "code", ""), mine = issuedKeys.get(pool + "|" + u.login);
        String msg = null, key = null;
        if (!pools.containsKey(pool)) {
            if (step.equals("send")) throw new Fail(3002, "no_beta_test");
            msg = "no_beta_test";
        } else if (mine != null) {
            msg = "have_key";
            key = mine;
        } else if (pools.get(pool).isEmpty()) {
            msg = "no_keys_left";
        } else if (step.equals("check")) {
            msg = "no_key";
        } else if (step.equals("get") && !p.getOrDefault("captcha_val", "").trim().equalsIgnoreCase(
                captchas.remove(p.getOrDefault("captcha_id", "")))) {
            msg = "captcha_check";
        } else {
            msg = "send";
            key = pools.get(pool).poll();
            issuedKeys.put(pool + "|" + u.login, key);
        }
        Map<String, Object> m = obj("status", "ok", "msg", msg);
        if (key != null) m.put("data", obj("key", key));
        if (msg.equals("no_key") || msg.equals("captcha_check")) m.put("data", obj("captcha_url", ROOT + "captcha"));
        return Reply.json(m);
    }

    /** A new captcha on every request: the picture shows four digits, X-Captcha-ID names it. */
    private Reply captcha() throws IOException {
        String id = newToken(8), text = String.format("%04d", random.nextInt(10000));
        captchas.put(id, text);
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D gr = img.createGraphics();
        gr.setColor(new Color(235, 235, 225));
        gr.fillRect(0, 0, 120, 48);
        gr.setColor(new Color(40, 40, 90));
        // seven-segment digits drawn as bars, so no fonts are needed
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] bars = {{0, 0, 18, 4}, {14, 0, 4, 16}, {14, 16, 4, 16}, {0, 28, 18, 4}, {0, 16, 4, 16}, {0, 0, 4, 16}, {0, 14, 18, 4}};
        for (int k = 0; k < 4; k++) {
            for (int b = 0; b < 7; b++) {
                if ((segments[text.charAt(k) - '0'] >> b & 1) == 1) {
                    gr.fillRect(12 + k * 26 + bars[b][0], 8 + bars[b][1], bars[b][2], bars[b][3]);
                }
            }
        }
        gr.dispose();
        Reply r = png(img);
        r.headers.put("X-Captcha-ID", id);
        return r;
    }

    private static Reply png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Reply r = new Reply();
        r.type = "image/png";
        r.body = out.toByteArray();
        return r;
    }

    /** A solid placeholder picture; the size word before ".png" picks the size, the name the colour. */
    private Reply picture(String file) throws IOException {
        String name = file.replaceAll("\\.png$", "");
        String size = name.contains("-") ? name.substring(name.lastIndexOf('-') + 1) : "";
        int[] wh;
        switch (size) {
            case "small": wh = new int[]{120, 90}; break;
            case "std": wh = new int[]{240, 135}; break;
            case "news": wh = new int[]{320, 180}; break;
            case "xl": wh = new int[]{800, 450}; break;
            default: wh = new int[]{480, 270};
        }
        BufferedImage img = new BufferedImage(wh[0], wh[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D gr = img.createGraphics();
        gr.setColor(Color.getHSBColor((name.replaceAll("-[a-z]+$", "").hashCode() & 0xffff) / 65536f, 0.45f, 0.8f));
        gr.fillRect(0, 0, wh[0], wh[1]);
        gr.dispose();
        return png(img);
    }

    // ---------------------------------------------------------------- Disqus

    private static String disqusIdentifier(int articleId) {
        return "material_" + articleId;
    }

    /** The thread id for an identifier, made on first use. */
    private long thread(String ident) {
        return threads.computeIfAbsent(ident, k -> 7000L + threads.size() + 1);
    }

    private static Reply disqusError(int code, String msg) {
        return Reply.json(obj("code", code, "response", msg)).status(400);
    }

    private Map<String, Object> postJson(Comment x) {
        String name = x.author == null ? "Guest" : x.author.nick, uid = x.author == null ? "0" : x.author.uid;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return obj("id", x.id, "thread", x.thread, "message", "<p>" + esc(x.text) + "</p>",
                "raw_message", x.text, "points", x.rating, "createdAt", f.format(new Date(x.added)),
                "isFlagged", x.complaints > 0, "author", obj("name", name, "username", name, "url", ROOT + "profile?uid=" + uid, "id", uid,
                        "avatar", obj("permalink", picture("avatar" + uid, "big"), "small", obj("permalink", picture("avatar" + uid, "small")))));
    }

    private Reply disqus(String method, Map<String, String> p) {
        if (!settings.get("disqus_api_key").equals(p.get("api_key"))) return disqusError(5, "Invalid API key");
        switch (method) {
            case "threads/listPosts.json": {
                // Reading a thread creates it when the identifier is unknown, here and in
                // threads/details below. On Disqus, reading never creates a thread.
                long th = thread(p.getOrDefault("thread:ident", ""));
                List<Comment> all = posts.stream().filter(x -> x.thread == th)
                        .sorted(Comparator.comparingLong((Comment x) -> -x.added)).collect(Collectors.toList());
                int limit = Math.max(1, Math.min(100, intParam(p, "limit", 25)));
                int offset = 0;
                try {
                    // The cursor's first field is a plain offset into the newest-first list, so
                    // "25:0:0" starts at the 26th post. Disqus cursors are opaque strings taken
                    // from an earlier answer.
                    offset = Math.max(0, Integer.parseInt(p.getOrDefault("cursor", "0:0:0").split(":")[0]));
                } catch (NumberFormatException e) {
                    return disqusError(2, "Invalid argument, 'cursor'");
                }
                List<Object> out = new ArrayList<>();
                for (int k = offset; k < Math.min(all.size(), offset + limit); k++) out.add(postJson(all.get(k)));
                int next = Math.min(all.size(), offset + limit);
                return Reply.json(obj("cursor", obj("prev", offset > 0 ? Math.max(0, offset - limit) + ":0:0" : "", "next", next + ":0:0",
                        "hasPrev", offset > 0, "hasNext", next < all.size()), "code", 0, "response", out));
            }
            case "threads/details.json": {
                String ident = p.getOrDefault("thread:ident", "");
                long th = thread(ident);
                return Reply.json(obj("code", 0, "response", obj("id", th, "forum", p.get("forum"),
                        "identifiers", Collections.singletonList(ident), "posts", posts.stream().filter(x -> x.thread == th).count())));
            }
            case "posts/create.json": {
                Token t = remoteAuths.get(p.getOrDefault("remote_auth", ""));
                if (t == null || t.expires < System.currentTimeMillis()) return disqusError(2, "Invalid argument, 'remote_auth'");
                if (t.user.banned) return disqusError(12, "You are not allowed to post");
                long th = longParam(p, "thread", -1);
                if (!threads.containsValue(th)) return disqusError(2, "Invalid argument, 'thread'");
                String msg = p.getOrDefault("message", "").trim();
                if (msg.isEmpty()) return disqusError(2, "Invalid argument, 'message'");
                Comment x = new Comment();
                x.id = ++nextId;
                x.thread = th;
                x.author = t.user;
                x.text = msg;
                x.added = System.currentTimeMillis();
                posts.add(x);
                return Reply.json(obj("code", 0, "response", postJson(x)));
            }
            case "posts/vote.json":
            case "posts/report.json": {
                long id = longParam(p, "post", -1);
                Comment x = posts.stream().filter(y -> y.id == id).findFirst().orElse(null);
                if (x == null) return disqusError(2, "Invalid argument, 'post'");
                if (method.equals("posts/report.json")) {
                    x.complaints++;
                    return Reply.json(obj("code", 0, "response", obj("id", x.id)));
                }
                // The vote needs no signed-in user and is not recorded per voter. Each call adds
                // the sign of vote again, so two calls with vote=1 raise points by 2. Disqus keeps
                // one vote per user and replaces it.
                int v = Integer.signum(intParam(p, "vote", 0));
                x.rating += v;
                return Reply.json(obj("code", 0, "response", obj("id", x.id, "vote", v, "post", postJson(x))));
            }
            default:
                return disqusError(1, "Endpoint not valid");
        }
    }

    // ---------------------------------------------------------------- video hosts

    private Item videoItem(String prefix, String id) {
        return items.values().stream().filter(it -> (prefix + id).equals(it.video)).findFirst().orElse(null);
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** get_video_info: a query string whose url_encoded_fmt_stream_map lists the files of the video. */
    private Reply youtubeInfo(String id) {
        Item it = id == null ? null : videoItem("yt:", id);
        if (it == null) return Reply.text("status=fail&errorcode=100&reason=" + enc("This video does not exist."), "text/plain; charset=utf-8");
        StringBuilder map = new StringBuilder();
        for (String q : new String[]{"hd720", "medium", "small"}) {
            if (map.length() > 0) map.append(',');
            map.append("quality=").append(q).append("&type=").append(enc("video/mp4"))
                    .append("&url=").append(enc(ROOT + "media/yt-" + id + "-" + q + ".mp4"));
        }
        // Every video reports length_seconds=90 and the same three qualities, whatever the video
        // is.
        return Reply.text("status=ok&video_id=" + id + "&title=" + enc(it.name) + "&length_seconds=90&url_encoded_fmt_stream_map="
                + enc(map.toString()), "application/x-www-form-urlencoded; charset=utf-8");
    }

    private Reply vimeo(String[] seg, Map<String, String> p) {
        String last = seg[seg.length - 1];
        if (seg.length == 4 && seg[1].equals("video") && last.equals("config")) {
            Item it = videoItem("vm:", seg[2]);
            if (it == null) return Reply.json(obj("message", "Video not found")).status(404);
            long ts = System.currentTimeMillis() / 1000;
            Map<String, Object> h264 = new LinkedHashMap<>();
            for (String q : new String[]{"mobile", "sd", "hd"}) {
                h264.put(q, obj("url", ROOT + "vimeo/redirect?clip_id=" + seg[2] + "&quality=" + q + "&exp=" + ts));
            }
            // The signature is a hex hashCode of the clip id and time, and the redirect below
            // never checks it. Every clip reports a 90-second duration.
            return Reply.json(obj("request", obj("signature", Integer.toHexString((seg[2] + ts).hashCode()), "timestamp", ts,
                    "files", obj("h264", h264, "codecs", Collections.singletonList("h264")), "qualities", Arrays.asList("mobile", "sd", "hd")),
                    "video", obj("id", Long.parseLong(seg[2]), "title", it.name, "duration", 90)));
        }
        if (last.equals("redirect")) {
            String clip = p.getOrDefault("clip_id", "");
            if (videoItem("vm:", clip) == null) return Reply.text("", "text/plain").status(404);
            Reply r = Reply.text("", "text/plain").status(302);
            r.headers.put("Location", ROOT + "media/vm-" + clip + "-" + p.getOrDefault("quality", "sd").replaceAll("\\W", "") + ".mp4");
            return r;
        }
        if (seg.length == 5 && seg[1].equals("api") && last.endsWith(".json")) {
            String id = last.substring(0, last.length() - 5);
            Item it = videoItem("vm:", id);
            if (it == null) return Reply.text(id + " not found.", "text/plain").status(404);
            return Reply.json(Collections.singletonList(obj("id", Long.parseLong(id), "title", it.name, "url", videoUrl(it.video),
                    "thumbnail_small", picture("video" + it.id, "small"), "thumbnail_medium", picture("video" + it.id, "std"),
                    "thumbnail_large", picture("video" + it.id, "xl"))));
        }
        return Reply.text("not found", "text/plain").status(404);
    }

    private Reply playerPage(String path, Map<String, String> p) {
        String id = path.startsWith("vimeo.com/") ? path.substring(10) : p.getOrDefault("v", path.substring(path.lastIndexOf('/') + 1));
        Item it = videoItem(path.startsWith("vimeo.com/") ? "vm:" : "yt:", id);
        if (it == null) return Reply.text("<html><body>Video not found</body></html>", "text/html; charset=utf-8").status(404);
        String file = ROOT + "media/" + (path.startsWith("vimeo.com/") ? "vm-" : "yt-") + id + "-medium.mp4";
        return Reply.text("<html><head><title>" + esc(it.name) + "</title></head><body><h1>" + esc(it.name) + "</h1><video controls src=\""
                + file + "\" poster=\"" + picture("video" + it.id, "xl") + "\"></video></body></html>", "text/html; charset=utf-8");
    }

    /** The file of a video: a bare MP4 header box, enough for a client that checks the type. */
    private Reply media(String file) {
        String[] parts = file.replaceAll("\\.mp4$", "").split("-", 2);
        if (parts.length < 2 || videoItem(parts[0] + ":", parts[1].substring(0, Math.max(0, parts[1].lastIndexOf('-')))) == null) {
            return Reply.text("not found", "text/plain").status(404);
        }
        Reply r = new Reply();
        r.type = "video/mp4";
        r.body = new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1'};
        return r;
    }

    // ---------------------------------------------------------------- share counters, pages

    private int shares(String url, int net) {
        String u = url.endsWith("/") ? url : url + "/";
        for (Item it : items.values()) if (it.siteUrl().equals(u)) return it.shares[net];
        for (Game g : games.values()) if (g.siteUrl().equals(u)) return g.shares[net];
        return 0;
    }

    private Reply share(String net, Map<String, String> p) {
        int n = Arrays.asList(SHARE_NETS).indexOf(net);
        if (n < 0) return Reply.text("not found", "text/plain").status(404);
        String url = p.getOrDefault(net.equals("fb") ? "id" : net.equals("mail") ? "url_list" : net.equals("ok") ? "ref" : "url", "");
        int c = shares(url, n);
        switch (net) {
            case "vk": return Reply.text("VK.Share.count(" + p.getOrDefault("index", "1") + ", " + c + ");", "text/javascript");
            case "fb": return Reply.json(obj("id", url, "shares", c));
            case "tw": return Reply.json(obj("count", c, "url", url));
            case "mail": return Reply.json(obj(url, obj("shares", c, "clicks", counterHits.getOrDefault(url, 0))));
            default: return Reply.text("ODKL.updateCountOC('" + p.getOrDefault("uid", "odklocs0") + "','" + c + "','0','0');", "text/javascript");
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply html(String title, String body) {
        return Reply.text("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>", "text/html; charset=utf-8");
    }

    private Reply profile(Map<String, String> p) {
        User u = p.containsKey("uid")
                ? users.values().stream().filter(x -> x.uid.equals(p.get("uid"))).findFirst().orElse(null)
                : (p.containsKey("access_token") ? user(p) : null);
        if (u == null) return html("Profile", "<h1>Profile</h1><p>Sign in to see your profile.</p>");
        StringBuilder b = new StringBuilder("<h1>" + esc(u.nick) + "</h1><img src=\"" + picture("avatar" + u.uid, "big")
                + "\"><p>Level " + u.level + "</p><h2>Tracked games</h2><ul>");
        for (int id : trackingOf(u)) b.append("<li><a href=\"").append(games.get(id).siteUrl()).append("\">").append(esc(games.get(id).name)).append("</a></li>");
        b.append("</ul><p>Read later: ").append(readLater.getOrDefault(u.login, new LinkedHashMap<>()).size()).append("</p>");
        return html(u.nick, b.toString());
    }

    private Reply site(String[] seg) {
        String slug = seg[seg.length - 1];
        if (seg.length >= 3 && (seg[1].equals("games") || seg[1].equals("store"))) {
            Game g = games.values().stream().filter(x -> slug.equals(seg[1].equals("store") ? x.play : x.slug)).findFirst().orElse(null);
            if (g != null) {
                return html(g.name, "<h1>" + esc(g.name) + "</h1><img src=\"" + picture("game" + g.id, "xl") + "\"><p>" + esc(g.descr)
                        + "</p><p>Release: " + dateText(g.release) + "</p><p>" + esc(g.longDescr == null ? "" : g.longDescr) + "</p>");
            }
        } else if (seg.length >= 3) {
            Item it = items.values().stream().filter(x -> x.slug.equals(slug)).findFirst().orElse(null);
            if (it != null) {
                return html(it.name, "<h1>" + esc(it.name) + "</h1><p><i>" + date(it.published) + "</i></p><img src=\""
                        + picture(it.kind + it.id, "xl") + "\">" + it.text
                        + (it.video == null ? "" : "<p><a href=\"" + videoUrl(it.video) + "\">Watch</a></p>"));
            }
        } else {
            StringBuilder b = new StringBuilder("<h1>Games portal</h1><ul>");
            for (Item it : select(it -> !it.section().equals("base")).subList(0, 10)) {
                b.append("<li><a href=\"").append(it.siteUrl()).append("\">").append(esc(it.name)).append("</a></li>");
            }
            return html("Games portal", b.append("</ul>").toString());
        }
        return html("Not found", "<h1>Page not found</h1>").status(404);
    }
}
