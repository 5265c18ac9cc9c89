package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stub.server.State.*;

import static stub.server.State.empty;
import static stub.server.State.m;
import static stub.server.State.now;

/**
 * Stand-in for the app's API server (api2.app.videoapp.example) and its OSS bucket host: form POSTs in,
 * {bstatus, data, global} JSON out, state kept in memory and seeded from stubs/data/seed.json.
 * Over https (port 443, -Dstub.https.port), when build/tls.sh has made target/tls/server.p12: the same API, and
 * the Weibo and WeChat open APIs, answered from the accounts the sign-in stand-ins grant (stubs/data/accounts.json,
 * -Dstubs.accounts).
 * Usage: java stub.server.ApiServer [port]; system properties stub.seed, stub.base, stub.oss.host, stub.keystore.
 */
public class ApiServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Map<String, String> OUTBOX = new ConcurrentHashMap<>();
    static final String OSS_HOST = System.getProperty("stub.oss.host", "oss.videoapp.example");

    final File seed = new File(System.getProperty("stub.seed", "stubs/data/seed.json"));
    final String base = System.getProperty("stub.base", "http://api2.app.videoapp.example");
    final Map<String, Function<Req, Object>> routes = new HashMap<>();
    final HttpServer http;
    HttpsServer https;
    final ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
        Thread t = new Thread(r, "api-stub");
        t.setDaemon(true);
        return t;
    });
    State st;

    public static void main(String[] a) throws IOException {
        ApiServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 80);
        System.out.println("API stand-in listening on " + s.http.getAddress().getHostString() + ":" + s.port() + ", seed " + s.seed.getAbsolutePath());
    }

    /** Binds 127.0.0.1 (or -Dstub.bind):port (0 = any free port), loads the seed and serves. */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port);
        s.http.start();
        if (s.https != null) s.https.start();
        return s;
    }

    /** The last SMS code the stand-in SMS sender "sent" to phone, or null. */
    public static String lastCode(String phone) {
        return OUTBOX.get(phone);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
    }

    /** Drops all state (users, tokens, uploads, codes) and reloads the seed. */
    public synchronized void reset() throws IOException {
        st = new State(seed, base);
        OUTBOX.clear();
    }

    ApiServer(int port) throws IOException {
        reset();
        String bind = System.getProperty("stub.bind", "127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(bind, port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        File ks = new File(System.getProperty("stub.keystore", "target/tls/server.p12"));
        if (ks.isFile()) {
            try (FileInputStream in = new FileInputStream(ks)) {
                KeyStore k = KeyStore.getInstance("PKCS12");
                k.load(in, "changeit".toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(k, "changeit".toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                https = HttpsServer.create(new InetSocketAddress(bind, Integer.getInteger("stub.https.port", 443)), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
            https.setExecutor(pool);
            // the app's API over https as over http; the open APIs by their hosts
            https.createContext("/", ex -> {
                if (String.valueOf(ex.getRequestHeaders().getFirst("Host")).matches("(?i)api\\.(weibo\\.com|weixin\\.qq\\.com)(:\\d+)?")) open(ex);
                else handle(ex);
            });
        }
        routes.put("/mobile/verify_code", this::verifyCode);
        routes.put("/reg/mobile", this::regMobile);
        routes.put("/login/mobile", this::loginMobile);
        routes.put("/login/weibo", r -> social(r, "weibo"));
        routes.put("/login/weixin", r -> social(r, "weixin"));
        routes.put("/login/rs_verify_code", this::rsVerifyCode);
        routes.put("/login/rs_check_code", this::rsCheckCode);
        routes.put("/login/rs_set_password", this::rsSetPassword);
        routes.put("/video/detail", r -> { Video v = video(r); v.cnt_play++; return st.video(v, r.who(), true); });
        routes.put("/video/list", this::videoList);
        routes.put("/video/add_zan", r -> { int me = r.me().uid; st.zan(video(r).vid, me, now()); return null; });
        routes.put("/video/cancel_zan", r -> { int me = r.me().uid, vid = video(r).vid; st.zans.removeIf(z -> z.vid == vid && z.uid == me); return null; });
        routes.put("/video/add_comment", this::addComment);
        routes.put("/video/delete_comment", this::deleteComment);
        routes.put("/video/get_more_zan", this::moreZan);
        routes.put("/user/profile", this::profile);
        routes.put("/user/fans_list", r -> userList(r, true));
        routes.put("/user/follow_list", r -> userList(r, false));
        routes.put("/user/follow_tag_list", this::followTagList);
        routes.put("/user/follow", r -> { int me = r.me().uid, to = other(r).uid; st.follow(me, to, now()); return null; });
        routes.put("/user/unfollow", r -> { int me = r.me().uid; st.unfollow(me, other(r).uid); return null; });
        routes.put("/user/set_info", this::setInfo);
        routes.put("/user/follow_tag", r -> { int me = r.me().uid; st.followTag(me, tag(r).tag_id, now()); return null; });
        routes.put("/user/unfollow_tag", r -> { int me = r.me().uid, t = tag(r).tag_id; st.tagFollows.removeIf(f -> f.uid == me && f.tid == t); return null; });
        routes.put("/image/upload_new", r -> State.img(st.image(r.me().uid, need(r, "img_name", "图片上传失败"))));
        routes.put("/invite/contacts", this::contacts);
        routes.put("/notification/num", r -> m("num", r.me == null ? 0 : st.unread(r.me.uid)));
        routes.put("/category/list", r -> list(st.categories.stream().sorted(Comparator.comparingInt(c -> c.sort))));
        routes.put("/video/beauty_template_list", r -> list(st.templates.stream().sorted(Comparator.comparingInt(t -> t.sort_by))));
        routes.put("/tag/recommend", r -> list(st.tags.values().stream()
                .sorted(Comparator.comparingInt((Tag t) -> -st.videoNum(t.tag_id)).thenComparingInt(t -> t.tag_id)).map(t -> st.tag(t, r.who()))));
        routes.put("/video/upload_new", this::publish);
        routes.put("/user/bind_mobile", this::bindMobile);
        routes.put("/user/auth_request", this::authRequest);
    }

    // ---- transport ----
    static class Fail extends RuntimeException {
        Fail(String desc) { super(desc, null, false, false); }
    }

    class Req {
        final Map<String, List<String>> p;
        final User me;
        String desc = "成功";

        Req(Map<String, List<String>> p) {
            this.p = p;
            me = st.byToken(s("auth_token"));
        }

        String s(String k) {
            List<String> v = p.get(k);
            return v == null ? null : v.get(0);
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        User me() {
            if (me == null) throw new Fail("请先登录");
            return me;
        }

        Integer who() {
            return me == null ? null : me.uid;
        }
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            synchronized (this) {
                if (host.equals(OSS_HOST) || host.endsWith("." + OSS_HOST) || method.equals("PUT")) oss(ex, path.substring(1), body);
                else if (path.startsWith("/media/")) {
                    byte[] b = st.file(path.substring(7));
                    if (b == null) send(ex, 404, "text/plain", "not found".getBytes());
                    else serve(ex, path, b);
                } else if (path.equals("/common/privacy")) html(ex, privacy());
                else if (path.equals("/notification/page")) html(ex, notifications(params(ex, body)));
                else if (path.startsWith("/share/video/")) html(ex, share(path.substring(13)));
                else if (routes.containsKey(path)) api(ex, path, body);
                else send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    void api(HttpExchange ex, String path, byte[] body) throws IOException {
        Req r = new Req(params(ex, body));
        Map<String, Object> out;
        try {
            Object d = routes.get(path).apply(r);
            out = m("bstatus", m("code", 1, "desc", r.desc), "data", d == null ? m("placeholder", true) : d);
        } catch (RuntimeException e) {
            out = m("bstatus", m("code", 0, "desc", e instanceof Fail ? e.getMessage() : "请求参数错误"), "data", m("placeholder", true));
        }
        out.put("global", m("messageNo", r.me == null ? 0 : st.unread(r.me.uid)));
        System.out.println("[api] " + path + " uid=" + r.who() + " -> " + ((Map<?, ?>) out.get("bstatus")).get("code"));
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** Query and form parameters merged (query first); repeated keys such as tags[] keep every value. */
    static Map<String, List<String>> params(HttpExchange ex, byte[] body) {
        Map<String, List<String>> p = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        for (String s : ((q == null ? "" : q) + "&" + new String(body, StandardCharsets.UTF_8)).split("&")) {
            if (s.isEmpty()) continue;
            int e = s.indexOf('=');
            p.computeIfAbsent(decode(e < 0 ? s : s.substring(0, e)), k -> new ArrayList<>()).add(e < 0 ? "" : decode(s.substring(e + 1)));
        }
        return p;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
    }

    static void html(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a file or object, honouring a single "Range: bytes=a-b" (progressive video playback). */
    static void serve(HttpExchange ex, String name, byte[] b) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0, to = b.length - 1, code = 200;
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] p = range.substring(6).trim().split("-", 2);
            if (p[0].isEmpty()) from = Math.max(0, b.length - Integer.parseInt(p[1].trim()));
            else {
                from = Integer.parseInt(p[0].trim());
                if (!p[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(p[1].trim()));
            }
            if (from > to) {
                h.set("Content-Range", "bytes */" + b.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        }
        send(ex, code, type(name, b), Arrays.copyOfRange(b, from, to + 1));
    }

    static String type(String name, byte[] b) {
        String n = name.toLowerCase();
        if (n.endsWith(".mp4") || b.length > 8 && new String(b, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp")) return "video/mp4";
        if (n.endsWith(".png") || b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
        if (n.matches(".*\\.jpe?g") || b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        return "application/octet-stream";
    }

    /** OSS bucket stand-in: PUT stores an object, GET/HEAD read it (virtual-host, path or custom-domain style). */
    void oss(HttpExchange ex, String key, byte[] body) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", State.randomToken());
        String m = ex.getRequestMethod();
        if (m.equals("PUT")) {
            st.objects.put(key, body);
            StringBuilder md5 = new StringBuilder();
            try {
                for (byte x : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02X", x));
            } catch (Exception e) {
                throw new IOException(e);
            }
            ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            System.out.println("[oss] stored " + key + " (" + body.length + " bytes)");
            send(ex, 200, "application/xml", new byte[0]);
            return;
        }
        boolean read = m.equals("GET") || m.equals("HEAD");
        byte[] b = read ? st.file(key) : null;
        if (b != null) serve(ex, key, b);
        else send(ex, read ? 404 : 405, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>"
                + (read ? "NoSuchKey" : "MethodNotAllowed") + "</Code><Message>" + esc(key) + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----
    static String need(Req r, String k, String desc) {
        String v = r.s(k);
        if (empty(v)) throw new Fail(desc);
        return v;
    }

    Video video(Req r) {
        Video v = st.videos.get(r.i("vid", -1));
        if (v == null) throw new Fail("视频不存在");
        return v;
    }

    User other(Req r) {
        User u = st.users.get(r.i("uid2", -1));
        if (u == null) throw new Fail("用户不存在");
        if (u == r.me) throw new Fail("不能关注自己");
        return u;
    }

    Tag tag(Req r) {
        Tag t = st.tags.get(r.i("tagid", -1));
        if (t == null) throw new Fail("话题不存在");
        return t;
    }

    static int offset(Req r) {
        return Math.max(0, r.i("stamp", 0));
    }

    /** One page of all, from off: {list, stamp (next offset), more, additional}. */
    static <T> Map<String, Object> page(List<T> all, int off, int num, Function<T, Object> view, Object additional) {
        List<T> sub = all.subList(Math.min(off, all.size()), Math.min(off + Math.max(num, 1), all.size()));
        int next = off + sub.size();
        Map<String, Object> out = m("list", sub.stream().map(view).collect(Collectors.toList()), "stamp", String.valueOf(next), "more", next < all.size());
        if (additional != null) out.put("additional", additional);
        return out;
    }

    static Map<String, Object> list(java.util.stream.Stream<?> s) {
        return m("list", s.collect(Collectors.toList()), "stamp", "0", "more", false);
    }

    static Comparator<Video> newest() {
        return Comparator.comparingLong((Video v) -> -v.ts).thenComparingInt(v -> -v.vid);
    }

    void sms(String phone, String code) {
        OUTBOX.put(phone, code);
        System.out.println("[sms] " + phone + " 验证码 " + code);
    }

    // ---- sign-up, sign-in, password reset ----
    Object verifyCode(Req r) {
        String phone = need(r, "mobile", "请输入手机号");
        if (st.byPhone(phone) != null) throw new Fail("该手机号已注册");
        sms(phone, st.newCode("reg", phone));
        return null;
    }

    Object regMobile(Req r) {
        String phone = need(r, "phone", "请输入手机号"), pw = need(r, "password", "请输入密码");
        if (st.byPhone(phone) != null) throw new Fail("该手机号已注册");
        if (!st.useCode("reg", phone, r.s("verify_code"))) throw new Fail("验证码错误或已过期");
        return login(st.newUser(phone, pw));
    }

    Object loginMobile(Req r) {
        User u = st.byPhone(r.s("mobile"));
        if (u == null || u.pw == null || !u.pw.equals(State.hash(String.valueOf(r.s("password"))))) throw new Fail("手机号或密码错误");
        return login(u);
    }

    Map<String, Object> login(User u) {
        return m("auth_token", st.login(u), "uid", u.uid, "reg_type", u.reg_type, "gender", "1".equals(u.gender) ? 1 : "2".equals(u.gender) ? 2 : 0,
                "is_expire", false, "is_bind_weibo", u.open != null && u.open.startsWith("weibo:"), "user", st.user(u, u.uid));
    }

    /** Weibo / WeChat sign-in: the token can't be checked here, so the open_id is trusted. */
    Object social(Req r, String kind) {
        String open = kind + ":" + need(r, "open_id", "授权失败");
        User u = st.byOpen(open);
        if (u == null) {
            JsonObject j = new JsonObject();
            try {
                JsonElement e = new JsonParser().parse(String.valueOf(r.s("user_info")));
                if (e.isJsonObject()) j = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
            u = st.newUser(null, null);
            u.open = open;
            u.reg_type = kind.equals("weibo") ? "2" : "3";
            u.username = first(j, "screenName", "screen_name", "nickname", "name");
            u.logo = first(j, "avatarLargeUrl", "avatar_large", "avatar_hd", "headimgurl", "profile_image_url");
            String g = first(j, "gender", "sex");
            u.gender = g.equals("m") || g.equals("1") ? "1" : g.equals("f") || g.equals("2") ? "2" : "";
        }
        return login(u);
    }

    static String first(JsonObject j, String... keys) {
        for (String k : keys) {
            JsonElement e = j.get(k);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) return e.getAsString();
        }
        return "";
    }

    Object rsVerifyCode(Req r) {
        String phone = need(r, "mobile", "请输入手机号");
        if (st.byPhone(phone) == null) throw new Fail("该手机号未注册");
        sms(phone, st.newCode("rs", phone));
        return null;
    }

    Object rsCheckCode(Req r) {
        String phone = r.s("mobile");
        User u = st.byPhone(phone);
        if (u == null || !st.useCode("rs", phone, r.s("code"))) throw new Fail("验证码错误或已过期");
        String t = State.randomToken();
        st.resets.put(t, new long[]{u.uid, System.currentTimeMillis() + 600_000});
        return m("rs_token", t);
    }

    Object rsSetPassword(Req r) {
        String pw = need(r, "password", "请输入密码");
        long[] t = st.resets.remove(String.valueOf(r.s("rs_token")));
        if (t == null || t[1] < System.currentTimeMillis()) throw new Fail("重置已失效，请重新获取验证码");
        st.users.get((int) t[0]).pw = State.hash(pw);
        r.desc = "密码已重置";
        return null;
    }

    Object bindMobile(Req r) {
        User u = r.me();
        String phone = need(r, "phone", "请输入手机号"), pw = need(r, "password", "请输入密码");
        User o = st.byPhone(phone);
        if (o != null && o != u) throw new Fail("该手机号已被其他账号使用");
        if (!st.useCode("reg", phone, r.s("verify_code"))) throw new Fail("验证码错误或已过期");
        u.phone = phone;
        u.pw = State.hash(pw);
        return null;
    }

    // ---- videos ----
    Object videoList(Req r) {
        Integer me = r.who();
        List<Video> l = new ArrayList<>(st.videos.values());
        Object add = null;
        String type = String.valueOf(r.s("type"));
        if (r.s("tag") != null) {
            String text = r.s("tag");
            Tag t = st.tagByText(text);
            l.removeIf(v -> t == null || !v.tagIds.contains(t.tag_id));
            l.sort(newest());
            add = t != null ? st.tag(t, me) : m("tag_id", 0, "tid", 0, "tag", text, "is_followed", false, "logo", "", "background", st.url(State.TAG_BG),
                    "desc", "", "des_background", st.url(State.TAG_BG), "video_num", 0, "user_num", 0);
        } else if (type.equals("hot")) {
            l.sort(Comparator.comparingInt((Video v) -> -st.hot(v)).thenComparing(newest()));
        } else {
            if (type.equals("follow")) l.removeIf(v -> me == null || !st.follows(me, v.uid));
            l.sort(newest());
        }
        return page(l, offset(r), r.i("num", 10), v -> st.video(v, me, false), add);
    }

    Object addComment(Req r) {
        int me = r.me().uid;
        Video v = video(r);
        String text = r.s("comment");
        if (empty(text) || text.equals("null")) throw new Fail("评论内容不能为空");
        Comment to = null;
        if (r.s("commentId") != null) {
            to = st.comments.get(r.i("commentId", -1));
            if (to == null || to.vid != v.vid) throw new Fail("评论不存在");
        }
        return m("id", st.comment(v.vid, me, text, to, now()).id);
    }

    Object deleteComment(Req r) {
        int me = r.me().uid;
        Comment c = st.comments.get(r.i("comment_id", -1));
        if (c == null) throw new Fail("评论不存在");
        if (c.uid != me) throw new Fail("只能删除自己的评论");
        st.comments.remove(c.id);
        return null;
    }

    /** Likers of a video; the load-more request carries no vid, so the stamp holds it: "v<vid>:<offset>". */
    Object moreZan(Req r) {
        String stamp = String.valueOf(r.s("stamp"));
        int vid = r.i("vid", -1), off = 0;
        if (stamp.startsWith("v")) {
            String[] p = stamp.substring(1).split(":");
            vid = Integer.parseInt(p[0]);
            off = Integer.parseInt(p[1]);
        }
        if (!st.videos.containsKey(vid)) throw new Fail("视频不存在");
        List<Zan> l = st.zansOf(vid);
        Map<String, Object> who = new LinkedHashMap<>();
        for (Zan z : l) who.put(String.valueOf(z.uid), st.userAt(st.users.get(z.uid), r.who(), z.ts));
        Map<String, Object> out = page(l, off, r.i("num", 20), z -> st.userAt(st.users.get(z.uid), r.who(), z.ts), m("userInfo", who));
        out.put("stamp", "v" + vid + ":" + out.get("stamp"));
        return out;
    }

    Object publish(Req r) {
        User u = r.me();
        String name = need(r, "video_name", "视频上传失败");
        for (Video v : st.videos.values()) if (v.uid == u.uid && name.equals(v.video)) return m("vid", v.vid);
        Video v = new Video();
        v.vid = ++st.nextVid;
        v.uid = u.uid;
        v.video = name;
        v.url = st.url(name);
        v.desc = String.valueOf(r.s("desc"));
        v.type = r.i("type", 1);
        v.ts = now();
        String cover = r.s("cover");
        if (empty(cover)) v.image = st.url("cover_default.jpg");
        else {
            Img c = st.image(u.uid, cover);
            v.image = c.url;
            v.scale = c.w * 10 > c.h * 13 ? "16:9" : "1:1";
        }
        for (String n : String.valueOf(r.s("img_names")).split(",")) if (!n.isEmpty() && !n.equals("null")) v.imgs.add(st.image(u.uid, n));
        for (String t : r.p.getOrDefault("tags[]", Collections.emptyList())) {
            int id = t.trim().isEmpty() ? 0 : st.tag(t.trim(), u.uid).tag_id;
            if (id > 0 && !v.tagIds.contains(id)) v.tagIds.add(id);
        }
        v.category_id = r.s("category_id");
        v.bid = r.s("bid");
        v.product_image = r.s("product_image");
        v.product_name = r.s("product_name");
        v.buy_link = r.s("buy_link");
        v.price = r.s("price");
        st.videos.put(v.vid, v);
        return m("vid", v.vid);
    }

    // ---- users ----
    Object profile(Req r) {
        User u = st.users.get(r.i("uid", -1));
        if (u == null) throw new Fail("用户不存在");
        List<Video> l = st.videos.values().stream().filter(v -> v.uid == u.uid).sorted(newest()).collect(Collectors.toList());
        return page(l, offset(r), r.i("num", 10), v -> st.video(v, r.who(), false), m("user_info", st.user(u, r.who())));
    }

    Object userList(Req r, boolean fans) {
        User u = st.users.get(r.i("uid", -1));
        if (u == null) throw new Fail("用户不存在");
        List<Follow> l = st.follows.stream().filter(f -> (fans ? f.to : f.from) == u.uid).sorted((a, b) -> b.seq - a.seq).collect(Collectors.toList());
        return page(l, offset(r), r.i("num", 20), f -> st.userAt(st.users.get(fans ? f.from : f.to), r.who(), f.ts), null);
    }

    Object followTagList(Req r) {
        User u = st.users.get(r.i("uid", r.who() == null ? -1 : r.who()));
        if (u == null) throw new Fail("用户不存在");
        List<TagFollow> l = st.tagFollows.stream().filter(f -> f.uid == u.uid).sorted((a, b) -> Long.compare(b.ts, a.ts)).collect(Collectors.toList());
        return page(l, offset(r), r.i("num", 1000), f -> st.tag(st.tags.get(f.tid), r.who()), null);
    }

    Object setInfo(Req r) {
        User u = r.me();
        String img = r.s("imgId");
        if (!empty(img) && !img.equals("null")) {
            Img i = st.images.get(r.i("imgId", -1));
            if (i == null || i.uid != u.uid) throw new Fail("头像不存在");
            u.logo = i.url;
        }
        if (r.s("name") != null) u.username = r.s("name").trim();
        if (r.s("birthday") != null) u.birthday = r.s("birthday");
        if (r.s("baomi") != null) u.baomi = r.s("baomi");
        if (r.s("city") != null) u.city = r.s("city");
        if (r.s("gender") != null) u.gender = r.s("gender");
        if (r.s("qianming") != null) u.qianming = r.s("qianming");
        return null;
    }

    Object authRequest(Req r) {
        User u = r.me();
        u.shop_url = need(r, "shop_url", "请填写店铺链接");
        if (!empty(r.s("city"))) u.city = r.s("city");
        u.isvip = "1";
        r.desc = "申请已提交，请等待审核";
        return null;
    }

    /** Which phone contacts are registered; the client sends [["name", "phone"], ...] without escaping. */
    Object contacts(Req r) {
        Matcher mt = Pattern.compile("\\[\\s*\"(.*?)\"\\s*,\\s*\"(.*?)\"\\s*\\]").matcher(String.valueOf(r.s("contacts")));
        List<Object> l = new ArrayList<>();
        while (mt.find()) {
            String phone = mt.group(2), d = phone.replaceAll("\\D", "");
            if (d.length() == 13 && d.startsWith("86")) d = d.substring(2);
            User u = st.byPhone(d);
            Map<String, Object> c = m("name", mt.group(1), "phone", phone, "is_reg", u != null);
            if (u != null) c.put("user_info", st.user(u, r.who()));
            l.add(c);
        }
        return list(l.stream());
    }

    // ---- Weibo and WeChat open APIs ----
    /** users/show, friendships/friends (cursor = offset, next_cursor = offset after the page), sns/oauth2/access_token, sns/userinfo. */
    void open(HttpExchange ex) throws IOException {
        try {
            Map<String, List<String>> p = params(ex, new byte[0]);
            Function<String, String> q = k -> p.containsKey(k) ? p.get(k).get(0) : "";
            JsonObject acc = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.accounts",
                    "stubs/data/accounts.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject wb = acc.getAsJsonObject("weibo"), wx = acc.getAsJsonObject("weixin"), out = new JsonObject();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String path = host + ex.getRequestURI().getPath();
            boolean weibo = host.equals("api.weibo.com"), code = path.endsWith("/access_token");
            // what each call must bring: the Weibo token and uid; the WeChat code, then its token and openid
            boolean ok = weibo ? same(wb, q, "access_token", "uid") : code ? same(wx, q, "code") : same(wx, q, "access_token", "openid");
            if (!ok) {
                if (weibo) {
                    out.addProperty("error", "invalid_access_token");
                    out.addProperty("error_code", 21332);
                } else {
                    out.addProperty("errcode", code ? 40029 : 40001);
                    out.addProperty("errmsg", "invalid credential");
                }
            } else if (path.equals("api.weibo.com/2/users/show.json")) {
                out = wb.deepCopy();
                for (String k : new String[]{"access_token", "refresh_token", "expires_in", "friends", "uid"}) out.remove(k);
                out.addProperty("id", Long.parseLong(wb.get("uid").getAsString()));
                out.addProperty("idstr", wb.get("uid").getAsString());
            } else if (path.equals("api.weibo.com/2/friendships/friends.json")) {
                JsonArray all = wb.getAsJsonArray("friends"), users = new JsonArray();
                int off = Math.max(0, parse(q.apply("cursor"), 0)), n = Math.min(200, Math.max(1, parse(q.apply("count"), 50)));
                for (int i = off; i < Math.min(all.size(), off + n); i++) users.add(all.get(i));
                out.add("users", users);
                out.addProperty("next_cursor", off + users.size());
                out.addProperty("total_number", all.size());
            } else if (path.equals("api.weixin.qq.com/sns/oauth2/access_token")) {
                for (String k : new String[]{"access_token", "expires_in", "refresh_token", "openid", "unionid"}) out.add(k, wx.get(k));
                out.addProperty("scope", "snsapi_userinfo");
            } else if (path.equals("api.weixin.qq.com/sns/userinfo")) {
                for (String k : new String[]{"openid", "nickname", "sex", "province", "city", "country", "headimgurl", "unionid"}) out.add(k, wx.get(k));
                out.add("privilege", new JsonArray());
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
                return;
            }
            System.out.println("[open] " + path + " -> " + (ok ? "ok" : "denied"));
            send(ex, ok || !weibo ? 200 : 403, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static boolean same(JsonObject account, Function<String, String> q, String... keys) {
        for (String k : keys) if (!q.apply(k).equals(account.get(k).getAsString())) return false;
        return true;
    }

    static int parse(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ---- web pages ----
    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String doc(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
                + esc(title) + "</title><style>body{font-family:sans-serif;margin:0;padding:12px;color:#222;background:#fafafa}"
                + "ul{list-style:none;padding:0;margin:0}li{display:flex;padding:10px 0;border-bottom:1px solid #e0e0e0}"
                + "li.new{background:#fff3e0}li img{width:40px;height:40px;border-radius:20px;margin-right:10px}"
                + "a{color:#1565c0;text-decoration:none}.t{display:block;color:#888;font-size:12px;margin-top:4px}"
                + ".e{color:#888;text-align:center;margin-top:40px}</style>"
                + "<script>function go(t,p){if(window.Jockey)Jockey.send(t,JSON.stringify(p));return false;}</script></head><body>"
                + body + "</body></html>";
    }

    /** A link that calls the app's Jockey bridge, e.g. Jockey.send("gotoProfile", '{"uid":5}'). */
    static String link(String type, String key, Object value, String text) {
        return "<a href=\"#\" onclick=\"return go('" + type + "'," + esc(GSON.toJson(m(key, value))) + ")\">" + esc(text) + "</a>";
    }

    static String ago(long ts) {
        long s = Math.max(0, now() - ts);
        return s < 60 ? "刚刚" : s < 3600 ? s / 60 + "分钟前" : s < 86400 ? s / 3600 + "小时前" : s / 86400 + "天前";
    }

    String privacy() {
        return doc("隐私政策", "<h3>隐私政策</h3><p>我们重视您的隐私。注册时我们收集您的手机号，用于登录和找回密码；"
                + "您填写的昵称、头像、生日、城市和签名会显示在您的主页上（生日可设为保密）。</p>"
                + "<p>您发布的视频、图片、评论和点赞对其他用户公开。通讯录仅用于查找已注册的好友，不会被保存。</p>"
                + "<p>我们不会向第三方出售您的个人信息。如需删除账号或数据，请通过应用内反馈联系我们。</p>");
    }

    /** The signed-in user's likes, comments, replies and new fans; viewing marks them read. */
    String notifications(Map<String, List<String>> q) {
        List<String> t = q.get("auth_token");
        User u = st.byToken(t == null ? null : t.get(0));
        if (u == null) return doc("我的提醒", "<p class=\"e\">请先登录</p>");
        StringBuilder b = new StringBuilder();
        for (Object[] e : st.events(u.uid)) {
            User a = st.users.get((Integer) e[3]);
            Video v = st.videos.get((Integer) e[4]);
            String name = empty(a.username) ? "用户" + a.uid : a.username;
            b.append((Integer) e[0] > u.readSeq ? "<li class=\"new\">" : "<li>")
                    .append("<img src=\"").append(esc(a.logo)).append("\" onclick=\"return go('gotoProfile',")
                    .append(esc(GSON.toJson(m("uid", a.uid)))).append(")\"><div>")
                    .append(link("gotoProfile", "uid", a.uid, name)).append(" ");
            switch ((String) e[2]) {
                case "zan": b.append("赞了你的视频"); break;
                case "comment": b.append("评论了你的视频：").append(esc(e[5])); break;
                case "reply": b.append("回复了你：").append(esc(e[5])); break;
                default: b.append("关注了你");
            }
            if (v != null) {
                b.append(" ").append(link("gotoVideoDetail", "vid", v.vid, "《" + (empty(v.desc) ? "视频" : v.desc) + "》"));
                for (int id : v.tagIds) b.append(" ").append(link("gotoTag", "tag", st.tags.get(id).tag, "#" + st.tags.get(id).tag));
            }
            b.append("<span class=\"t\">").append(ago((Long) e[1])).append("</span></div></li>");
        }
        u.readSeq = st.seq;
        return doc("我的提醒", b.length() == 0 ? "<p class=\"e\">暂时没有提醒</p>" : "<ul>" + b + "</ul>");
    }

    /** The page behind a video's share_url. */
    String share(String vid) {
        Video v = vid.matches("\\d{1,9}") ? st.videos.get(Integer.parseInt(vid)) : null;
        if (v == null) return doc("视频不存在", "<p class=\"e\">视频不存在</p>");
        return doc(v.desc, "<video src=\"" + esc(v.url) + "\" poster=\"" + esc(v.image) + "\" controls style=\"width:100%\"></video><p>"
                + esc(v.desc) + "</p><p>—— " + esc(st.users.get(v.uid).username) + "</p>");
    }
}
