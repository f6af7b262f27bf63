/*
 * Stands in for the app's real backend server, which is not to be had: a small HTTP server on a
 * loopback port that answers the endpoints of ApiService the app calls, in the BaseResponse shape
 * {code, message, result} (1 success, 403 missing or unknown token, 0 with a message otherwise).
 * Users, posts with pictures, comments, likes, follows, topics, messages, report rules, reports and
 * feedback live in memory and every answer is computed from them. The token comes in the header
 * "token". The phone of a sign-in code request arrives encrypted with AESEncryptUtil; the code is
 * issued per number and told in the answer's message (a test may read it with codeFor). Pictures are
 * plain generated PNGs served under /img/<rrggbb>_<w>x<h>.png.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zallaria.fake.util.AESEncryptUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StubBackend {

    static final class User { String id, phone, unionId, nickName, avatarUrl, description = "", birthday = "", inviteCode; int gender; }
    static final class Post { String id, userId, content, time; List<Map<String, Object>> images; List<Topic> topics; Set<String> likes = new HashSet<>(); }
    static final class Comment { String id, postId, userId, content, time; Set<String> likes = new HashSet<>(); }
    static final class Topic { String key, word; }
    static final class Msg { String id, userId, text, url, time; int type, status = 2; }

    private static final Pattern IMG = Pattern.compile("/img/([0-9a-f]{6})_(\\d{1,4})x(\\d{1,4})\\.png");
    private static final String[] COLORS = {"e57373", "64b5f6", "81c784", "ffb74d", "ba68c8", "4db6ac", "f06292", "a1887f"};

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private int seq;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();   // token -> user id
    private final Map<String, String> codes = new HashMap<>();    // phone -> sign-in code
    private final Set<String> follows = new HashSet<>();          // "follower>followee"
    private final Map<String, Set<String>> recommended = new HashMap<>(); // user id -> posts recommended this round
    private final List<Post> posts = new ArrayList<>();           // newest first
    private final List<Comment> comments = new ArrayList<>();     // newest first
    private final List<Topic> topics = new ArrayList<>();
    private final List<Msg> messages = new ArrayList<>();         // newest first
    private final List<String[]> rules = new ArrayList<>();       // {reportType, ruleId, ruleTxt}
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();

    private StubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        seed();
    }

    public static StubBackend start(int port) {
        try {
            StubBackend backend = new StubBackend(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The sign-in code for a phone, issued as the send-code endpoints do; it stays until a sign-in uses it. */
    public synchronized String codeFor(String phone) {
        if (!codes.containsKey(phone)) codes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        return codes.get(phone);
    }

    /** A new token for a user, as a sign-in gives one. */
    public synchronized String tokenFor(String customerId) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, customerId);
        return token;
    }

    /** The reports and the feedback received so far, oldest first. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Whether one user follows another now. */
    public synchronized boolean isFollowing(String follower, String followee) {
        return follows.contains(follower + ">" + followee);
    }

    /** Hands every post of one user to another (so that one user has more than a page of posts). */
    public synchronized void movePosts(String from, String to) {
        for (Post p : posts) if (p.userId.equals(from)) p.userId = to;
    }

    /** Leaves a post without pictures. */
    public synchronized void dropImages(String postId) {
        post(postId).images.clear();
    }

    public static void main(String[] args) {
        StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub backend at " + backend.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/img/")) {
            out = png(path);
            type = "image/png";
        } else {
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            Object answer;
            synchronized (this) {
                try {
                    JsonObject body = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
                    answer = answer(path.substring(1), query, body, users.get(tokens.get(ex.getRequestHeaders().getFirst("token"))));
                } catch (RuntimeException e) {
                    answer = fail("请求有误：" + e);
                }
            }
            out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    private synchronized byte[] png(String path) throws IOException {
        Matcher m = IMG.matcher(path);
        if (!m.matches()) return null;
        if (!pngs.containsKey(path)) {
            int w = Math.max(1, Integer.parseInt(m.group(2))), h = Math.max(1, Integer.parseInt(m.group(3)));
            int[] pixels = new int[w * h];
            Arrays.fill(pixels, Integer.parseInt(m.group(1), 16));
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(image, "png", bytes);
            pngs.put(path, bytes.toByteArray());
        }
        return pngs.get(path);
    }

    // ---- endpoints ----

    private Object answer(String path, Map<String, String> q, JsonObject b, User me) {
        if (!path.startsWith("api/notauth/") && me == null) return resp(403, "登录已过期，请重新登录", null);
        switch (path) {
            case "api/notauth/login/sendPhoneData":
            case "api/notauth/login/sendUnionIdAndPhoneData":
                return resp(1, "验证码已发送：" + codeFor(AESEncryptUtil.decryptAES(str(b, "phone"))), null);
            case "api/notauth/login/phoneLogin": {
                String phone = str(b, "phone");
                if (!useCode(phone, str(b, "code"))) return fail("验证码错误");
                User u = byPhone(phone);
                int isNew = u == null ? 1 : 2;
                if (u == null) u = newUser(phone, randomName(), avatar(), 0);
                return ok(map("isNew", isNew, "token", tokenFor(u.id), "customerId", u.id));
            }
            case "api/notauth/login/appAccessUnionId": {
                User u = null;
                for (User x : users.values()) if (str(b, "unionId").equals(x.unionId)) u = x;
                return ok(u == null ? map("isPhone", 2, "token", "", "customerId", "")
                        : map("isPhone", 1, "token", tokenFor(u.id), "customerId", u.id));
            }
            case "api/notauth/login/phoneAndUnionIdLogin": {
                String phone = str(b, "phone");
                if (!useCode(phone, str(b, "code"))) return fail("验证码错误");
                User u = byPhone(phone);
                if (u == null) {
                    int gender;
                    try { gender = Integer.parseInt(str(b, "gender")); } catch (NumberFormatException e) { gender = 0; }
                    u = newUser(phone, str(b, "nickName"), str(b, "avatar").isEmpty() ? avatar() : str(b, "avatar"), gender);
                }
                u.unionId = str(b, "unionId");
                return ok(map("token", tokenFor(u.id), "customerId", u.id));
            }
            case "api/notauth/login/getCustomerAvatar":
                return ok(map("avatar", avatar()));
            case "api/notauth/login/getCustomerNickName":
                return ok(map("nickName", randomName()));

            case "api/customerInfo/getCustomerInfo": {
                User u = users.get(q.get("customerId"));
                return u == null ? fail("用户不存在") : ok(user(u, me));
            }
            case "api/customerInfo/updateCustomerInfo":
                if (b.has("nickName")) me.nickName = str(b, "nickName");
                if (b.has("avatarUrl")) me.avatarUrl = str(b, "avatarUrl");
                if (b.has("gender")) me.gender = b.get("gender").getAsInt();
                if (b.has("description")) me.description = str(b, "description");
                if (b.has("birthday")) me.birthday = str(b, "birthday");
                return ok(user(me, me));

            case "api/moment/getRecommendMoment": {
                // A refresh and a load-more ask alike, so each call gives the next 20 posts not yet
                // recommended to this user; once all were, one empty answer ends the round.
                Set<String> served = recommended.computeIfAbsent(me.id, k -> new HashSet<>());
                List<Object> list = new ArrayList<>();
                for (Post p : posts) if (list.size() < 20 && served.add(p.id)) list.add(moment(p, me));
                if (list.isEmpty()) served.clear();
                return ok(list);
            }
            case "api/singleMoment/getFollowMoment": {
                List<Object> list = new ArrayList<>();
                for (Post p : posts) if (follows.contains(me.id + ">" + p.userId)) list.add(moment(p, me));
                return ok(page(list, q));
            }
            case "api/publish/getCustomerPublishInfo": {
                List<Object> list = new ArrayList<>();
                for (Post p : posts) if (p.userId.equals(q.get("customerId"))) list.add(moment(p, me));
                return ok(page(list, q));
            }
            case "api/publish/getHotPublishList": {
                List<Object> list = new ArrayList<>();
                for (Post p : posts) for (Topic t : p.topics) if (t.key.equals(q.get("hotKey"))) list.add(moment(p, me));
                return ok(page(list, q));
            }
            case "api/publish/getPublishDetailInfo": {
                Post p = post(q.get("publishId"));
                return p == null ? fail("动态不存在") : ok(moment(p, me));
            }
            case "api/publish/publishPoint": {
                Post p = post(str(b, "publishId"));
                if (p == null) return fail("动态不存在");
                if (!p.likes.remove(me.id)) {
                    p.likes.add(me.id);
                    notify(p.userId, me, 2, me.nickName + " 赞了你的动态", p.id + "?publish_detail");
                }
                return ok(null);
            }

            case "api/review/getPublishReviewList": {
                List<Object> list = new ArrayList<>();
                for (Comment c : comments) if (c.postId.equals(q.get("publishId"))) list.add(comment(c, me));
                return ok(page(list, q));
            }
            case "api/review/addPublishReviewInfo": {
                Post p = post(str(b, "publishId"));
                if (p == null) return fail("动态不存在");
                if (str(b, "reviewContent").trim().isEmpty()) return fail("评论内容不能为空");
                addComment(me, p, str(b, "reviewContent"));
                return ok(null);
            }
            case "api/review/deletePublishReviewInfo":
                for (Comment c : comments) if (c.id.equals(str(b, "reviewId")) && c.userId.equals(me.id)) {
                    comments.remove(c);
                    return ok(null);
                }
                return fail("无法删除该评论");
            case "api/pointReview/addReviewPointInfo":
                for (Comment c : comments) if (c.id.equals(str(b, "reviewId"))) {
                    if (!c.likes.remove(me.id)) c.likes.add(me.id);
                    return ok(null);
                }
                return fail("评论不存在");

            case "api/star/addCustomerStarInfo": {
                User u = users.get(str(b, "customerId"));
                if (u == null || u == me) return fail("无法关注该用户");
                toggleFollow(me, u);
                return ok(null);
            }
            case "api/star/getHotCustomerInfoList": {
                List<Object> list = new ArrayList<>();
                for (User u : users.values()) if (u != me) list.add(friend(u, me));
                return ok(list);
            }
            case "api/star/getCustomerStarInfoList":
            case "api/star/getCustomerFansInfoList":
            case "api/star/getCustomerFriendInfoList": {
                String id = q.containsKey("customerId") && !q.get("customerId").isEmpty() ? q.get("customerId") : me.id;
                List<Object> list = new ArrayList<>();
                for (User u : users.values()) {
                    boolean star = follows.contains(id + ">" + u.id), fan = follows.contains(u.id + ">" + id);
                    if (path.endsWith("StarInfoList") ? star : path.endsWith("FansInfoList") ? fan : star && fan) list.add(friend(u, me));
                }
                return ok(list);
            }

            case "api/hotWord/getTodayHotWordInfoList": {
                List<Object> list = new ArrayList<>();
                for (Topic t : ranked()) list.add(topic(t));
                return ok(list);
            }
            case "api/hotWord/getHotWordsByKeyWords": {
                List<Object> list = new ArrayList<>();
                for (Topic t : ranked()) if (t.word.contains(str(b, "keyWords"))) list.add(topic(t));
                return ok(list);
            }
            case "api/hotWord/addHotWord": {
                String word = str(b, "hotWords").trim();
                if (word.isEmpty()) return fail("话题不能为空");
                for (Topic t : topics) if (t.word.equals(word)) return ok(topic(t));
                return ok(topic(newTopic(word)));
            }

            case "api/msg/getCustomerMsgInfoListByMsgStatus": {
                int status = q.containsKey("msgStatus") ? Integer.parseInt(q.get("msgStatus")) : 0;
                List<Object> list = new ArrayList<>();
                for (Msg m : messages) if (m.userId.equals(me.id) && (status == 0 || m.status == status)) {
                    list.add(map("msgId", m.id, "msgType", m.type, "msgTime", m.time, "msgTxt", m.text, "msgStatus", m.status, "msgUrl", m.url));
                }
                return ok(page(list, q));
            }
            case "api/msg/updateCustomerMsgStatusInfoByMsgId":
                for (Msg m : messages) if (m.userId.equals(me.id) && m.id.equals(str(b, "msgId"))) {
                    m.status = 1;
                    return ok(null);
                }
                return fail("消息不存在");
            case "api/msg/updateAllMsgStatusInfoByCustomerId":
                for (Msg m : messages) if (m.userId.equals(me.id)) m.status = 1;
                return ok(null);
            case "api/msg/deleteCustomerMsgInfoByMsgId": {
                Set<String> ids = new HashSet<>();
                for (JsonElement e : b.has("msgIds") ? b.getAsJsonArray("msgIds") : new JsonArray()) ids.add(e.getAsString());
                for (Msg m : new ArrayList<>(messages)) if (m.userId.equals(me.id) && ids.contains(m.id)) messages.remove(m);
                return ok(null);
            }

            case "api/report/getReportRuleInfoList": {
                List<Object> list = new ArrayList<>();
                for (String[] r : rules) if (r[0].equals(q.get("reportType"))) list.add(map("ruleId", r[1], "ruleTxt", r[2]));
                return ok(list);
            }
            case "api/report/addReportContentInfo":
                b.addProperty("customerId", me.id);
                reports.add(b);
                return ok(null);
            case "api/feedback/addCustomerFeedBackInfo":
                if (str(b, "feedbackContent").trim().isEmpty()) return fail("反馈内容不能为空");
                b.addProperty("customerId", me.id);
                feedback.add(b);
                return ok(null);
            default:
                return resp(404, "没有这个接口：" + path, null);
        }
    }

    // ---- answers ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> resp(int code, String message, Object result) {
        return map("code", code, "message", message, "result", result);
    }

    private static Map<String, Object> ok(Object result) {
        return resp(1, "成功", result);
    }

    private static Map<String, Object> fail(String message) {
        return resp(0, message, null);
    }

    private static Map<String, Object> page(List<Object> all, Map<String, String> q) {
        int num = q.containsKey("pageNum") ? Integer.parseInt(q.get("pageNum")) : 1;
        int size = q.containsKey("pageSize") ? Integer.parseInt(q.get("pageSize")) : 20;
        int from = Math.min(all.size(), Math.max(0, (num - 1) * size)), to = Math.min(all.size(), from + size);
        return map("lastPage", (all.size() + size - 1) / size, "hasNextPage", to < all.size(), "prePage", num - 1,
                "pageSize", size, "total", all.size(), "list", new ArrayList<>(all.subList(from, to)));
    }

    private int count(String follower, String followee) {
        int n = 0;
        for (String f : follows) if ((follower == null || f.startsWith(follower + ">")) && (followee == null || f.endsWith(">" + followee))) n++;
        return n;
    }

    private int postCount(String userId) {
        int n = 0;
        for (Post p : posts) if (p.userId.equals(userId)) n++;
        return n;
    }

    private Map<String, Object> user(User u, User me) {
        int friends = 0;
        for (User x : users.values()) if (follows.contains(u.id + ">" + x.id) && follows.contains(x.id + ">" + u.id)) friends++;
        return map("nickName", u.nickName, "avatarUrl", u.avatarUrl, "gender", u.gender, "inviteCode", u.inviteCode,
                "description", u.description, "customerId", u.id, "birthday", u.birthday,
                "isFans", u == me ? null : follows.contains(me.id + ">" + u.id) ? 1 : 2,
                "stars", count(u.id, null), "fans", count(null, u.id), "publishCount", postCount(u.id), "friends", friends);
    }

    private Map<String, Object> friend(User u, User me) {
        boolean star = follows.contains(me.id + ">" + u.id), fan = follows.contains(u.id + ">" + me.id);
        return map("firstName", u.nickName.isEmpty() ? "" : u.nickName.substring(0, 1), "gender", u.gender, "avatarUrl", u.avatarUrl,
                "nickName", u.nickName, "customerId", u.id, "isFans", star ? 1 : 2, "isFriend", star && fan ? 1 : 2,
                "description", u.description, "publishCount", postCount(u.id), "fans", count(null, u.id));
    }

    private Map<String, Object> moment(Post p, User me) {
        User u = users.get(p.userId);
        int reviews = 0;
        for (Comment c : comments) if (c.postId.equals(p.id)) reviews++;
        List<Object> hot = new ArrayList<>();
        for (Topic t : p.topics) hot.add(topic(t));
        return map("isLike", 1, "publishFansInfoVoList", new ArrayList<>(), "reviewNum", reviews, "publishNickName", u.nickName,
                "content", p.content, "publishId", p.id, "upNum", p.likes.size(), "isUp", p.likes.contains(me.id) ? 1 : 2,
                "forwardNum", 0, "publishImgUrlsVoList", p.images, "publishHotWordsVoList", hot, "publishCustomerId", u.id,
                "publishAvatarUrl", u.avatarUrl, "publishTime", p.time, "publishDate", p.time.substring(0, 10),
                "isFans", follows.contains(me.id + ">" + u.id) ? 1 : 2, "publishGender", u.gender);
    }

    private Map<String, Object> comment(Comment c, User me) {
        User u = users.get(c.userId);
        return map("customerId", u.id, "nickName", u.nickName, "avatarUrl", u.avatarUrl, "reviewContent", c.content,
                "showDelete", u == me ? 1 : 2, "up", c.likes.size(), "isUp", c.likes.contains(me.id) ? 1 : 2,
                "reviewId", c.id, "reviewTime", c.time.substring(0, 16));
    }

    private List<Topic> ranked() {
        List<Topic> list = new ArrayList<>(topics);
        list.sort((x, y) -> Integer.compare(uses(y), uses(x)));
        return list;
    }

    private int uses(Topic t) {
        int n = 0;
        for (Post p : posts) if (p.topics.contains(t)) n++;
        return n;
    }

    private Map<String, Object> topic(Topic t) {
        return map("hotRank", ranked().indexOf(t) + 1, "hotWord", t.word, "hotKey", t.key, "hotValue", String.valueOf(uses(t)));
    }

    // ---- state changes ----

    private String id() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String str(JsonObject b, String key) {
        return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString() : "";
    }

    private boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    private Post post(String id) {
        for (Post p : posts) if (p.id.equals(id)) return p;
        return null;
    }

    private String avatar() {
        return baseUrl() + "img/" + COLORS[random.nextInt(COLORS.length)] + "_120x120.png";
    }

    private String randomName() {
        String[] a = {"快乐的", "安静的", "勇敢的", "爱笑的"}, n = {"小熊", "橘猫", "海豚", "松鼠"};
        return a[random.nextInt(a.length)] + n[random.nextInt(n.length)];
    }

    private User newUser(String phone, String nickName, String avatarUrl, int gender) {
        User u = new User();
        u.id = id();
        u.phone = phone;
        u.nickName = nickName;
        u.avatarUrl = avatarUrl;
        u.gender = gender;
        u.inviteCode = "INV" + u.id;
        users.put(u.id, u);
        return u;
    }

    private Topic newTopic(String word) {
        Topic t = new Topic();
        t.key = id();
        t.word = word;
        topics.add(t);
        return t;
    }

    private void notify(String userId, User from, int type, String text, String url) {
        if (userId.equals(from.id)) return;
        Msg m = new Msg();
        m.id = id();
        m.userId = userId;
        m.type = type;
        m.text = text;
        m.url = url;
        m.time = now().substring(0, 16);
        messages.add(0, m);
    }

    private void toggleFollow(User me, User u) {
        if (!follows.remove(me.id + ">" + u.id)) {
            follows.add(me.id + ">" + u.id);
            notify(u.id, me, 1, me.nickName + " 关注了你", me.id + "?user_profile");
        }
    }

    private void addComment(User me, Post p, String text) {
        Comment c = new Comment();
        c.id = id();
        c.postId = p.id;
        c.userId = me.id;
        c.content = text;
        c.time = now();
        comments.add(0, c);
        notify(p.userId, me, 2, me.nickName + " 评论了你的动态：" + text, p.id + "?publish_detail");
    }

    /** Users 1-4 (phones 13800000001-4), topics, 48 posts, comments, likes and follows, and the messages they make. */
    private void seed() {
        String[] names = {"小满", "阿橙", "山风", "木木"};
        String[] bios = {"喜欢拍照", "吃货一枚", "在路上", "猫奴"};
        List<User> us = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            User u = newUser("1380000000" + (i + 1), names[i], baseUrl() + "img/" + COLORS[i] + "_120x120.png", i % 2 + 1);
            u.description = bios[i];
            u.birthday = "199" + i + "-0" + (i + 1) + "-15";
            us.add(u);
        }
        for (String w : new String[]{"每日分享", "今日穿搭", "美食", "旅行", "萌宠"}) newTopic(w);
        int[][] sizes = {{600, 800}, {800, 600}, {600, 600}};
        for (int i = 0; i < 48; i++) {
            Post p = new Post();
            p.id = id();
            p.userId = us.get(i % 4).id;
            p.content = "第" + (i + 1) + "条动态，" + topics.get(1 + i % 4).word;
            p.time = now();
            p.topics = Arrays.asList(topics.get(0), topics.get(1 + i % 4));
            p.images = new ArrayList<>();
            for (int k = 0; k <= i % 3; k++) {
                int[] s = sizes[(i + k) % 3];
                String color = COLORS[(i + k) % COLORS.length];
                p.images.add(map("imgUrl", baseUrl() + "img/" + color + "_" + s[0] + "x" + s[1] + ".png", "width", s[0], "height", s[1], "color", "0x" + color));
            }
            posts.add(0, p);
        }
        toggleFollow(us.get(0), us.get(1));
        toggleFollow(us.get(1), us.get(0));
        toggleFollow(us.get(0), us.get(2));
        toggleFollow(us.get(3), us.get(0));
        String[] says = {"好看！", "太棒了", "想去这里", "哈哈哈", "学到了"};
        Post first = null;
        for (Post p : posts) if (p.userId.equals(us.get(0).id)) first = p;
        for (int i = 0; i < 25; i++) addComment(us.get(1 + i % 3), first, says[i % says.length] + " " + (i + 1));
        addComment(us.get(0), first, "谢谢大家");
        for (int i = 0; i < 8; i++) addComment(us.get((i + 1) % 4), posts.get(i), says[i % says.length]);
        for (Post p : posts) if (p.userId.equals(us.get(0).id)) p.likes.add(us.get(1).id);
        for (int i = 0; i < posts.size(); i += 3) posts.get(i).likes.add(us.get(0).id);
        for (int i = 0; i < 5; i++) messages.get(messages.size() - 1 - i).status = 1;
        String[][] seedRules = {{"1", "冒充他人"}, {"1", "头像或昵称违规"}, {"1", "骚扰他人"},
                {"2", "色情低俗"}, {"2", "广告营销"}, {"2", "侵权抄袭"}, {"2", "其他"},
                {"3", "辱骂攻击"}, {"3", "垃圾广告"}, {"3", "其他"}};
        for (String[] r : seedRules) rules.add(new String[]{r[0], id(), r[1]});
    }
}
