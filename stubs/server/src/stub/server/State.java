// Stand-in for the API server's data: the state the replacement keeps in memory, seeded from seed.json.
package stub.server;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/** In-memory state of the stand-in API server: users, videos, likes, comments, follows, tags, files. */
class State {
    static class User {
        int uid, readSeq;
        String phone = "", password, pw, username = "", logo = "", gender = "", birthday = "", baomi = "0", city = "",
                qianming = "", user_desc = "", isvip = "0", shop_name = "", shop_url = "", reg_type = "1", open;
    }
    static class Tag { int tag_id, uid; String tag, logo = "", background = "", des_background = "", desc = ""; }
    static class Category { String cid, title, logo; int sort; }
    static class Template { String id, title, logo; int sort_by; }
    static class Img { int id, uid, w, h; String url; }
    static class Video {
        int vid, uid, type = 1, cnt_play, cnt_forward;
        long ts, ago;
        String desc = "", video, cover, url, image, scale = "1:1", category_id, bid, product_image, product_name, buy_link, price;
        List<String> tags = new ArrayList<>(), images = new ArrayList<>();
        List<Integer> tagIds = new ArrayList<>();
        List<Img> imgs = new ArrayList<>();
    }
    static class Zan { int vid, uid, seq; long ts; }
    static class Comment { int id, vid, uid, reply, reply_id, seq; long ts; String content; }
    static class Follow { int from, to, seq; long ts; }
    static class TagFollow { int uid, tid; long ts; }
    static class Seed {
        List<User> users; List<Tag> tags; List<Category> categories; List<Template> templates; List<Video> videos;
        List<Comment> comments; int[][] follows, tag_follows, zans;
    }

    static final SecureRandom RND = new SecureRandom();
    /** Background of tags users make (the tag page blurs it, so every tag has one). */
    static final String TAG_BG = "cover_default.jpg";
    final String base;
    final File media;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();   // "reg:phone"/"rs:phone" -> {code, expiry ms}
    final Map<String, long[]> resets = new HashMap<>();     // rs_token -> {uid, expiry ms}
    final Map<Integer, Video> videos = new LinkedHashMap<>();
    final List<Zan> zans = new ArrayList<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final List<Follow> follows = new ArrayList<>();
    final List<TagFollow> tagFollows = new ArrayList<>();
    final Map<Integer, Tag> tags = new LinkedHashMap<>();
    final Map<Integer, Img> images = new HashMap<>();
    final Map<String, byte[]> objects = new HashMap<>();   // uploaded OSS objects by key
    List<Category> categories;
    List<Template> templates;
    int nextUid, nextVid, nextComment, nextTag, nextImg, seq;

    State(File seedFile, String base) throws IOException {
        this.base = base;
        media = new File(seedFile.getParentFile(), "media");
        Seed s = new Gson().fromJson(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8), Seed.class);
        long now = now();
        for (User u : s.users) {
            u.pw = hash(u.password);
            u.password = null;
            u.logo = url(u.logo);
            users.put(u.uid, u);
            nextUid = Math.max(nextUid, u.uid);
        }
        for (Tag t : s.tags) {
            t.logo = url(t.logo);
            t.background = url(t.background);
            t.des_background = url(t.des_background);
            tags.put(t.tag_id, t);
            nextTag = Math.max(nextTag, t.tag_id);
        }
        categories = s.categories;
        templates = s.templates;
        categories.forEach(c -> c.logo = url(c.logo));
        templates.forEach(t -> t.logo = url(t.logo));
        for (Video v : s.videos) {
            v.url = url(v.video);
            v.image = url(v.cover);
            v.ts = now - v.ago;
            for (String t : v.tags) v.tagIds.add(tag(t, v.uid).tag_id);
            for (String n : v.images) v.imgs.add(image(v.uid, n));
            videos.put(v.vid, v);
            nextVid = Math.max(nextVid, v.vid);
        }
        int n = s.follows.length + s.tag_follows.length + s.zans.length + s.comments.size(), i = 0;
        for (int[] f : s.follows) follow(f[0], f[1], now - (n - i++) * 60);
        for (int[] f : s.tag_follows) followTag(f[0], f[1], now - (n - i++) * 60);
        for (int[] z : s.zans) zan(z[0], z[1], now - (n - i++) * 60);
        for (Comment c : s.comments) comment(c.vid, c.uid, c.content, comments.get(c.reply), now - (n - i++) * 60);
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("yige:" + s).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomToken() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static boolean empty(String s) { return s == null || s.isEmpty(); }

    /** An object name or media file name as a URL on this server; full URLs stay as they are. */
    String url(String name) {
        if (empty(name) || name.startsWith("http://") || name.startsWith("https://")) return name == null ? "" : name;
        return base + "/media/" + name;
    }

    /** Bytes of an uploaded object (exact key, or a key that carries a bucket prefix) or of a media file. */
    byte[] file(String name) {
        if (empty(name)) return null;
        if (name.startsWith(base + "/media/")) name = name.substring(base.length() + 7);
        byte[] b = objects.get(name);
        if (b != null) return b;
        for (Map.Entry<String, byte[]> e : objects.entrySet()) if (e.getKey().endsWith("/" + name)) return e.getValue();
        int slash = name.indexOf('/');
        if (slash > 0 && objects.containsKey(name.substring(slash + 1))) return objects.get(name.substring(slash + 1));
        File f = new File(media, name);
        try {
            if (!name.contains("..") && f.isFile()) return Files.readAllBytes(f.toPath());
        } catch (IOException ignored) {
        }
        return null;
    }

    /** Registers an image file or uploaded object, with its real size when the bytes are here (else 1x1). */
    Img image(int uid, String name) {
        Img i = new Img();
        i.id = ++nextImg;
        i.uid = uid;
        i.url = url(name);
        i.w = i.h = 1;
        byte[] b = file(name);
        try {
            BufferedImage bi = b == null ? null : ImageIO.read(new ByteArrayInputStream(b));
            if (bi != null) { i.w = bi.getWidth(); i.h = bi.getHeight(); }
        } catch (IOException ignored) {
        }
        images.put(i.id, i);
        return i;
    }

    // ---- users and auth ----
    User byPhone(String phone) {
        for (User u : users.values()) if (!empty(phone) && phone.equals(u.phone)) return u;
        return null;
    }

    User byOpen(String open) {
        for (User u : users.values()) if (open.equals(u.open)) return u;
        return null;
    }

    User newUser(String phone, String password) {
        User u = new User();
        u.uid = ++nextUid;
        u.phone = phone == null ? "" : phone;
        u.pw = password == null ? null : hash(password);
        users.put(u.uid, u);
        return u;
    }

    String login(User u) {
        String t = randomToken();
        tokens.put(t, u.uid);
        return t;
    }

    User byToken(String t) {
        Integer uid = empty(t) ? null : tokens.get(t);
        return uid == null ? null : users.get(uid);
    }

    static boolean complete(User u) {
        return !empty(u.username) && !empty(u.gender) && !empty(u.birthday) && !empty(u.logo);
    }

    /** Stores a new random 4-digit code for phone and purpose ("reg" or "rs"), valid 10 minutes. */
    String newCode(String purpose, String phone) {
        String c = String.format("%04d", RND.nextInt(10000));
        codes.put(purpose + ":" + phone, new String[]{c, String.valueOf(System.currentTimeMillis() + 600_000)});
        return c;
    }

    boolean useCode(String purpose, String phone, String code) {
        String[] c = codes.get(purpose + ":" + phone);
        if (c == null || code == null || !c[0].equals(code.trim()) || Long.parseLong(c[1]) < System.currentTimeMillis()) return false;
        codes.remove(purpose + ":" + phone);
        return true;
    }

    // ---- relations and counters ----
    boolean follows(int a, int b) { return follows.stream().anyMatch(f -> f.from == a && f.to == b); }

    void follow(int from, int to, long ts) {
        if (follows(from, to)) return;
        Follow f = new Follow();
        f.from = from; f.to = to; f.ts = ts; f.seq = ++seq;
        follows.add(f);
    }

    void unfollow(int from, int to) { follows.removeIf(f -> f.from == from && f.to == to); }

    boolean followsTag(int uid, int tid) { return tagFollows.stream().anyMatch(f -> f.uid == uid && f.tid == tid); }

    void followTag(int uid, int tid, long ts) {
        if (followsTag(uid, tid)) return;
        TagFollow f = new TagFollow();
        f.uid = uid; f.tid = tid; f.ts = ts;
        tagFollows.add(f);
    }

    Zan zanOf(int vid, int uid) {
        for (Zan z : zans) if (z.vid == vid && z.uid == uid) return z;
        return null;
    }

    void zan(int vid, int uid, long ts) {
        if (zanOf(vid, uid) != null) return;
        Zan z = new Zan();
        z.vid = vid; z.uid = uid; z.ts = ts; z.seq = ++seq;
        zans.add(z);
    }

    Comment comment(int vid, int uid, String content, Comment replyTo, long ts) {
        Comment c = new Comment();
        c.id = ++nextComment; c.vid = vid; c.uid = uid; c.content = content; c.ts = ts; c.seq = ++seq;
        if (replyTo != null) { c.reply = replyTo.id; c.reply_id = replyTo.uid; }
        comments.put(c.id, c);
        return c;
    }

    Tag tag(String text, int uid) {
        Tag t = tagByText(text);
        if (t == null) {
            t = new Tag();
            t.tag_id = ++nextTag; t.tag = text; t.uid = uid;
            t.background = t.des_background = url(TAG_BG);
            tags.put(t.tag_id, t);
        }
        return t;
    }

    Tag tagByText(String text) {
        for (Tag t : tags.values()) if (t.tag.equals(text)) return t;
        return null;
    }

    <T> int count(Collection<T> c, Predicate<T> p) { return (int) c.stream().filter(p).count(); }

    List<Zan> zansOf(int vid) {
        return zans.stream().filter(z -> z.vid == vid).sorted((a, b) -> b.seq - a.seq).collect(Collectors.toList());
    }

    List<Comment> commentsOf(int vid) {
        return comments.values().stream().filter(c -> c.vid == vid).sorted((a, b) -> b.id - a.id).collect(Collectors.toList());
    }

    int videoNum(int tid) { return count(videos.values(), v -> v.tagIds.contains(tid)); }

    int hot(Video v) { return count(zans, z -> z.vid == v.vid) * 3 + count(comments.values(), c -> c.vid == v.vid) * 2 + v.cnt_play / 10; }

    /** 0 none, 1 viewer follows him, 2 he follows viewer, 3 mutual, 4 himself. */
    int relation(Integer viewer, int uid) {
        if (viewer == null) return 0;
        if (viewer == uid) return 4;
        return (follows(viewer, uid) ? 1 : 0) + (follows(uid, viewer) ? 2 : 0);
    }

    /** Events addressed to uid, newest first: {seq, ts, kind, actor, vid, text}. */
    List<Object[]> events(int uid) {
        List<Object[]> l = new ArrayList<>();
        for (Zan z : zans) {
            Video v = videos.get(z.vid);
            if (v != null && v.uid == uid && z.uid != uid) l.add(new Object[]{z.seq, z.ts, "zan", z.uid, v.vid, null});
        }
        for (Comment c : comments.values()) {
            Video v = videos.get(c.vid);
            if (c.uid == uid || v == null) continue;
            if (c.reply_id == uid) l.add(new Object[]{c.seq, c.ts, "reply", c.uid, v.vid, c.content});
            else if (v.uid == uid) l.add(new Object[]{c.seq, c.ts, "comment", c.uid, v.vid, c.content});
        }
        for (Follow f : follows) if (f.to == uid) l.add(new Object[]{f.seq, f.ts, "follow", f.from, 0, null});
        l.sort((a, b) -> (Integer) b[0] - (Integer) a[0]);
        return l;
    }

    int unread(int uid) {
        User u = users.get(uid);
        return u == null ? 0 : count(events(uid), e -> (Integer) e[0] > u.readSeq);
    }

    // ---- JSON views ----
    Map<String, Object> user(User u, Integer viewer) {
        boolean self = viewer != null && viewer == u.uid;
        return m("uid", u.uid, "id", u.uid, "logo", u.logo, "username", u.username, "gender", u.gender,
                "birthday", self || !"1".equals(u.baomi) ? u.birthday : "", "baomi", u.baomi, "city", u.city,
                "qianming", u.qianming, "phone", self ? u.phone : "", "user_desc", u.user_desc,
                "cnt_video", count(videos.values(), v -> v.uid == u.uid), "cnt_fans", count(follows, f -> f.to == u.uid),
                "cnt_mefollow", count(follows, f -> f.from == u.uid), "follow_tag_num", count(tagFollows, f -> f.uid == u.uid),
                "relation", relation(viewer, u.uid), "reg_step", complete(u) ? 2 : 1,
                "isvip", u.isvip, "shop_name", u.shop_name, "shop_url", u.shop_url);
    }

    Map<String, Object> userAt(User u, Integer viewer, long ts) {
        Map<String, Object> m = user(u, viewer);
        m.put("ts", ts);
        return m;
    }

    Map<String, Object> tag(Tag t, Integer viewer) {
        return m("tag_id", t.tag_id, "tid", t.tag_id, "tag", t.tag, "uid", t.uid,
                "is_followed", viewer != null && followsTag(viewer, t.tag_id), "logo", t.logo, "background", t.background,
                "desc", t.desc, "des_background", t.des_background, "video_num", videoNum(t.tag_id),
                "user_num", count(tagFollows, f -> f.tid == t.tag_id));
    }

    static Map<String, Object> img(Img i) {
        return m("imageId", String.valueOf(i.id), "imagUrl", i.url, "width", i.w, "height", i.h, "desc", "", "jumpUrl1", "");
    }

    Map<String, Object> video(Video v, Integer viewer, boolean detail) {
        List<Zan> zl = zansOf(v.vid);
        List<Comment> cl = commentsOf(v.vid);
        Map<String, Object> m = m("vid", v.vid, "uid", v.uid, "image", v.image, "url", v.url, "desc", v.desc, "type", v.type,
                "is_already_zan", viewer != null && zanOf(v.vid, viewer) != null, "cnt_comment", cl.size(), "cnt_zan", zl.size(),
                "cnt_forward", v.cnt_forward, "cnt_play", v.cnt_play, "img_cnt", v.imgs.size(), "ts", v.ts,
                "share_url", base + "/share/video/" + v.vid, "share_text", v.desc, "scale", v.scale,
                "user_info", user(users.get(v.uid), viewer),
                "tags", v.tagIds.stream().map(t -> tag(tags.get(t), viewer)).collect(Collectors.toList()),
                "img_list", v.imgs.stream().map(i -> i.url).collect(Collectors.toList()),
                "product_image", url(v.product_image), "product_name", v.product_name, "buy_link", v.buy_link, "price", v.price);
        if (!detail) return m;
        Map<String, Object> who = new LinkedHashMap<>();
        Set<Integer> ids = new LinkedHashSet<>();
        zl.forEach(z -> ids.add(z.uid));
        cl.forEach(c -> { ids.add(c.uid); if (c.reply_id > 0) ids.add(c.reply_id); });
        for (int id : ids) if (users.containsKey(id)) who.put(String.valueOf(id), user(users.get(id), viewer));
        List<Video> rec = videos.values().stream().filter(o -> o.vid != v.vid)
                .sorted(Comparator.comparing((Video o) -> o.uid != v.uid && Collections.disjoint(o.tagIds, v.tagIds))
                        .thenComparing(o -> -o.ts)).limit(6).collect(Collectors.toList());
        m.put("comment", cl.stream().map(c -> m("id", c.id, "vid", c.vid, "uid", c.uid, "reply_id", c.reply_id,
                "created_at", c.ts, "content", c.content)).collect(Collectors.toList()));
        m.put("zan_list", zl.stream().map(z -> z.uid).collect(Collectors.toList()));
        m.put("userInfo", who);
        m.put("user_image_list", v.imgs.stream().map(State::img).collect(Collectors.toList()));
        m.put("recommend", rec.stream().map(o -> m("vid", o.vid, "uid", o.uid, "image", o.image, "url", o.url,
                "desc", o.desc, "scale", o.scale)).collect(Collectors.toList()));
        return m;
    }
}
