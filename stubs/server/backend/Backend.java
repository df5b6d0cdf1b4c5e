// Stand-in for the app's backend: one HTTPS + WebSocket server that answers every URL the app calls.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the course app's backend: every host the app names (api.lessons.example,
 * api.lessonhub.example, api.school.example, ... see stubs/hosts) and the live-class socket
 * wss://api.liveroom.example/socket are this one HTTPS + WebSocket server on 127.0.0.1:443, with a
 * self-signed certificate naming all those hosts.
 *
 * State lives in memory, seeded at start from stubs/backend-data.json (teachers, rooms with start
 * times relative to the server's start, recorded lessons, areas, schools, membership cards, and
 * optionally users and orders). Answers follow shared/API.md: every value is a string, times are
 * Unix seconds. The SMS gateway is not rebuilt: each code "sent" by /user/sms is printed to this
 * server's log as "SMS to PHONE: code NNNN", which is how a user reads it.
 *
 * Nothing here makes an account a member: vipApply creates an unpaid order and getPayInfo only
 * answers the payment provider's prepay fields.
 *
 * System properties: backend.port (443), backend.keystore (target/tls/backend.p12, PKCS12,
 * password changeit), backend.data (stubs/backend-data.json; a comma-separated list
 * of seed files is read in order), backend.smsTtl (seconds a code
 * stays valid, 300).
 */
public class Backend {

    private static Backend running;

    private static final String SDK_APP_ID = "1400000001";
    private static final String SIG_KEY = "backend-usersig-key";
    private static final String PAY_KEY = "backend-pay-key";
    private static final String PAY_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String PAY_PARTNER_ID = "1000000001";
    private static final String AVATAR = "https://api.skylesson.example/images/avatar.png";
    /** 1x1 PNG served for every /images/ URL (teacher photos, avatars, card pictures). */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final MockWebServer server = new MockWebServer();
    private final List<String> log = new ArrayList<>();
    private final Object lock = new Object();
    private final Random random = new Random();
    private final long smsTtl = Long.getLong("backend.smsTtl", 300L);
    /** Server start, Unix seconds; the seed's offsets count from here. */
    private final long base = System.currentTimeMillis() / 1000;

    // 种子数据
    private final Map<String, String> subjects = new LinkedHashMap<>();
    private final Map<String, String> grades = new LinkedHashMap<>();
    private final Map<String, Teacher> teachers = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final List<Rec> records = new ArrayList<>();
    private final Map<String, Area> areas = new LinkedHashMap<>();
    private JsonObject areasJson = new JsonObject();
    private final Map<String, School> schools = new LinkedHashMap<>();
    private final Map<String, JsonObject> cards = new LinkedHashMap<>();

    // 运行中的状态
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, Integer> smsCount = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Conn> conns = new ArrayList<>();
    private int nextUid = 10001;
    private int orderSeq = 0;

    static final class Teacher { String uid, truename, phone, years, photo; }
    static final class Room {
        String id, name, subjectId, gradeId, teacherUid, assistant, spend, limit, price, intro;
        long start;
        final List<String> signups = new ArrayList<>();
    }
    static final class Rec { String id, roomId, className, fileUrl, vodTimes; long upload; }
    static final class Area { String id, name, parent; }
    static final class School { String id, name, townId; }
    static final class User {
        String uid, phone, password, nickname, photo = AVATAR, isVip = "0";
        String truename = "", sex = "", birthday = "", gradeId = "", schoolId = "";
        String dProvince = "", dCity = "", dTown = "", dStreet = "", dPhone = "", dName = "";
    }
    static final class Order { String id, uid, goodsId, amount, status, info, expire, img, finished = "", deleted = "0"; long time; }
    static final class Sms { String code; long expires; }

    // ---------------------------------------------------------------- start / stop

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized Backend start() {
        if (running != null) {
            return running;
        }
        try {
            Backend b = new Backend();
            for (String file : System.getProperty("backend.data", "stubs/backend-data.json").split(",")) {
                b.seed(file);
            }
            b.listen(Integer.getInteger("backend.port", 443),
                    System.getProperty("backend.keystore", "target/tls/backend.p12"));
            running = b;
            return b;
        } catch (Exception e) {
            throw new IllegalStateException("backend did not start: " + e, e);
        }
    }

    /** Starts the server alone and blocks. */
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    public void stop() {
        synchronized (Backend.class) {
            if (running == this) {
                running = null;
            }
        }
        List<Conn> open;
        synchronized (lock) {
            open = new ArrayList<>(conns);
            conns.clear();
        }
        for (Conn c : open) {
            c.ws.close(1001, null);
        }
        try {
            server.shutdown();
        } catch (IOException e) {
            say("shutdown: " + e);
        }
    }

    /** Where the server listens, e.g. https://127.0.0.1:443/ (every app host resolves there). */
    public String url() {
        return "https://127.0.0.1:" + server.getPort() + "/";
    }

    /** The lines this server printed so far (requests, SMS codes, socket traffic). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private void say(String line) {
        System.out.println("[backend] " + line);
        synchronized (log) {
            log.add(line);
        }
    }

    private void listen(int port, String keystore) throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server.useHttps(ssl.getSocketFactory(), false);
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        say("listening on https://127.0.0.1:" + port + " (keystore " + keystore + ")");
    }

    // ---------------------------------------------------------------- seed

    private void seed(String file) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        JsonObject d = JsonParser.parseString(text).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : (d.has("subjects") ? d.getAsJsonObject("subjects") : new JsonObject()).entrySet()) {
            subjects.put(e.getKey(), e.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> e : (d.has("grades") ? d.getAsJsonObject("grades") : new JsonObject()).entrySet()) {
            grades.put(e.getKey(), e.getValue().getAsString());
        }
        for (JsonElement el : list(d, "teachers")) {
            JsonObject o = el.getAsJsonObject();
            Teacher t = new Teacher();
            t.uid = s(o, "uid");
            t.truename = s(o, "truename");
            t.phone = s(o, "phone");
            t.years = s(o, "teach_years");
            t.photo = s(o, "teacher_photo_url");
            teachers.put(t.uid, t);
        }
        for (JsonElement el : list(d, "rooms")) {
            JsonObject o = el.getAsJsonObject();
            Room r = new Room();
            r.id = s(o, "room_id");
            r.name = s(o, "room_name");
            r.subjectId = s(o, "subject_id");
            r.gradeId = s(o, "grade_id");
            r.teacherUid = s(o, "teacher_uid");
            r.assistant = s(o, "assistant");
            r.start = base + o.get("start_offset_minutes").getAsLong() * 60;
            r.spend = s(o, "class_spend_time");
            r.limit = s(o, "room_mem_limit");
            r.price = s(o, "price");
            // room_intro 在数据文件里是数组，对外是 JSON 文本
            r.intro = gson.toJson(o.get("room_intro"));
            if (o.has("signup_ids")) {
                for (JsonElement u : o.getAsJsonArray("signup_ids")) {
                    r.signups.add(u.getAsString());
                }
            }
            rooms.put(r.id, r);
        }
        for (JsonElement el : list(d, "records")) {
            JsonObject o = el.getAsJsonObject();
            Rec v = new Rec();
            v.id = s(o, "id");
            v.roomId = s(o, "room_id");
            v.className = s(o, "class_name");
            v.fileUrl = s(o, "file_url");
            v.vodTimes = s(o, "vod_times");
            v.upload = base + o.get("upload_offset_minutes").getAsLong() * 60;
            records.add(v);
        }
        if (d.has("areas")) {
            areasJson = d.getAsJsonObject("areas");
        }
        for (String level : new String[]{"province", "city", "town"}) {
            for (JsonElement el : list(areasJson, level)) {
                JsonObject o = el.getAsJsonObject();
                Area a = new Area();
                a.id = s(o, "area_id");
                a.name = s(o, "area_name");
                a.parent = s(o, "parent_id");
                areas.put(a.id, a);
            }
        }
        for (JsonElement el : list(d, "schools")) {
            JsonObject o = el.getAsJsonObject();
            School sc = new School();
            sc.id = s(o, "school_id");
            sc.name = s(o, "school_name");
            sc.townId = s(o, "town_id");
            schools.put(sc.id, sc);
        }
        for (JsonElement el : list(d, "cards")) {
            JsonObject o = el.getAsJsonObject();
            cards.put(s(o, "goods_id"), o);
        }
        // 账号和订单只在测试自带的数据文件里预置；默认数据文件里没有
        for (JsonElement el : list(d, "users")) {
            JsonObject o = el.getAsJsonObject();
            User u = new User();
            u.uid = s(o, "uid");
            u.phone = s(o, "phone");
            u.password = s(o, "password");
            u.nickname = o.has("nickname") ? s(o, "nickname") : defaultNick(u.phone);
            if (o.has("is_vip")) {
                u.isVip = s(o, "is_vip");
            }
            users.put(u.uid, u);
            try {
                nextUid = Math.max(nextUid, Integer.parseInt(u.uid) + 1);
            } catch (NumberFormatException ignored) {
            }
        }
        for (JsonElement el : list(d, "orders")) {
            JsonObject o = el.getAsJsonObject();
            Order od = newOrder(s(o, "uid"), s(o, "goods_id"));
            if (o.has("order_id")) {
                od.id = s(o, "order_id");
            }
            if (o.has("order_status")) {
                od.status = s(o, "order_status");
            }
            if (o.has("is_deleted")) {
                od.deleted = s(o, "is_deleted");
            }
            orders.put(od.id, od);
        }
        say("seeded from " + file + ": " + teachers.size() + " teachers, " + rooms.size() + " rooms, "
                + records.size() + " records, " + schools.size() + " schools, " + users.size() + " users");
    }

    /** A seed file may leave out any part (a test's file adds accounts to the default one). */
    private static JsonArray list(JsonObject d, String key) {
        return d.has(key) ? d.getAsJsonArray(key) : new JsonArray();
    }

    // ---------------------------------------------------------------- HTTP

    private MockResponse handle(RecordedRequest req) {
        HttpUrl url = req.getRequestUrl();
        String path = url == null ? "" : url.encodedPath();
        if (path.equals("/socket")) {
            say("WS upgrade " + req.getPath());
            return new MockResponse().withWebSocketUpgrade(new Conn());
        }
        String bodyText = req.getBody().readUtf8();
        say("HTTP " + req.getMethod() + " " + req.getPath() + (bodyText.isEmpty() ? "" : " " + bodyText));
        if (path.startsWith("/images/")) {
            return new MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(new okio.Buffer().write(PNG));
        }
        JsonObject body = new JsonObject();
        if (!bodyText.trim().isEmpty()) {
            try {
                body = JsonParser.parseString(bodyText).getAsJsonObject();
            } catch (RuntimeException e) {
                return json(400, obj("code", "40000", "message", "请求体不是JSON"));
            }
        }
        JsonObject out;
        try {
            synchronized (lock) {
                out = route(path, url, body);
            }
        } catch (RuntimeException e) {
            say("error on " + path + ": " + e);
            return json(500, obj("code", "500", "message", String.valueOf(e)));
        }
        if (out == null) {
            return json(404, obj("code", "404", "message", "not found"));
        }
        return json(200, out);
    }

    private MockResponse json(int status, JsonObject o) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(o));
    }

    private JsonObject route(String path, HttpUrl url, JsonObject b) {
        if (path.startsWith("/teacherIdentify/")) {
            return teacherInfo(path.substring("/teacherIdentify/".length()));
        }
        switch (path) {
            case "/user/sms": return sms(b);
            case "/user/login": return login(b);
            case "/user/register": return register(b);
            case "/user/changePhone": return changePhone(b);
            case "/user/changePwd": return changePwd(b);
            case "/UserCenter/getUserInfo": return userInfo(q(url, "uid"));
            case "/UserCenter/setDetailInfo": return setDetailInfo(b);
            case "/UserCenter/setNickname": return setNickname(b);
            case "/UserCenter/getDeliverAddr": return getDeliverAddr(q(url, "uid"));
            case "/UserCenter/setDeliverAddr": return setDeliverAddr(b);
            case "/UserCenter/myCourse": return myCourse(q(url, "id"), q(url, "time"), url);
            case "/UserCenter/vipApply": return vipApply(b);
            case "/room/roomList": return roomList(q(url, "filter_bySubject"), url);
            case "/room/roomDetail": return roomDetail(q(url, "roomId"));
            case "/room/signUp": return signUp(b);
            case "/room/enterRoom": return enterRoom(b);
            case "/teacherIdentify": return teacherList();
            case "/vod/recordList": return recordList(q(url, "subject_id"), q(url, "grade_id"), url);
            case "/search": return search(url);
            case "/order/getPayInfo": return payInfo(q(url, "orderId"));
            case "/order/getOrder": return getOrder(q(url, "uid"), q(url, "orderStatus"), url);
            case "/order/cancelOrder": return cancelOrder(b);
            case "/order/deleteOrder": return deleteOrder(b);
            case "/SchoolLocation/getAll": return obj("code", "200", "message", "success", "data", areasJson);
            case "/SchoolLocation/getLocation": return schoolList(q(url, "loc"), q(url, "id"));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject sms(JsonObject b) {
        String phone = s(b, "phone");
        String action = s(b, "action");
        if (!phone.matches("\\d{11}") || !(action.equals("login") || action.equals("register") || action.equals("changephone"))) {
            return obj("code", "40000", "message", "参数错误", "data", obj("result", "40000"));
        }
        String dayKey = phone + "|" + LocalDate.now();
        int sent = smsCount.getOrDefault(dayKey, 0);
        if (sent >= 10) {
            return obj("code", "1025", "message", "每日最多10次", "data", obj("result", "1025"));
        }
        smsCount.put(dayKey, sent + 1);
        Sms m = new Sms();
        m.code = String.format("%04d", random.nextInt(10000));
        m.expires = now() + smsTtl;
        sms.put(phone, m);
        say("SMS to " + phone + ": code " + m.code);
        return obj("code", "200", "message", "success", "data", obj("result", "200"));
    }

    /** True when captcha is the phone's latest unexpired code. */
    private boolean codeOk(String phone, String captcha) {
        Sms m = sms.get(phone);
        return m != null && m.code.equals(captcha) && now() <= m.expires;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject login(JsonObject b) {
        String phone = s(b, "phone");
        User u = byPhone(phone);
        String by = s(b, "loginBy");
        if (!by.equals("pwd") && !by.equals("sms")) {
            return code("40000", "参数错误");
        }
        if (u == null) {
            return code("40060", "该账号还未被注册");
        }
        if (by.equals("pwd")) {
            if (!u.password.equals(s(b, "password"))) {
                return code("40050", "密码错误");
            }
        } else {
            if (!codeOk(phone, s(b, "captcha"))) {
                return code("40010", "验证码错误或已过期");
            }
            sms.remove(phone);
        }
        return obj("code", "200", "message", "success", "data", obj("uid", u.uid));
    }

    private JsonObject register(JsonObject b) {
        String phone = s(b, "phone");
        String password = s(b, "password");
        if (!phone.matches("\\d{11}") || password.isEmpty()) {
            return code("40000", "参数错误");
        }
        if (byPhone(phone) != null) {
            return code("40090", "该手机号已被注册");
        }
        if (!codeOk(phone, s(b, "captcha"))) {
            return code("40010", "验证码错误或已过期");
        }
        sms.remove(phone);
        User u = new User();
        while (users.containsKey(String.valueOf(nextUid)) || teachers.containsKey(String.valueOf(nextUid))) {
            nextUid++;
        }
        u.uid = String.valueOf(nextUid++);
        u.phone = phone;
        u.password = password;
        u.nickname = defaultNick(phone);
        users.put(u.uid, u);
        say("registered " + phone + " as uid " + u.uid);
        return obj("code", "200", "message", "success", "data", obj("uid", u.uid));
    }

    private JsonObject changePhone(JsonObject b) {
        User u = users.get(s(b, "uid"));
        String phone = s(b, "phone");
        if (u == null) {
            return code("40060", "用户不存在");
        }
        if (!u.password.equals(s(b, "password"))) {
            return code("40100", "密码错误");
        }
        if (!phone.matches("\\d{11}")) {
            return code("40000", "参数错误");
        }
        if (byPhone(phone) != null) {
            return code("40090", "该手机号已被注册");
        }
        if (!codeOk(phone, s(b, "captcha"))) {
            return code("40010", "验证码错误或已过期");
        }
        sms.remove(phone);
        u.phone = phone;
        return code("200", "success");
    }

    private JsonObject changePwd(JsonObject b) {
        User u = users.get(s(b, "uid"));
        if (u == null) {
            return code("40060", "用户不存在");
        }
        if (!u.password.equals(s(b, "password"))) {
            return code("40100", "密码错误");
        }
        if (s(b, "newPassword").isEmpty()) {
            return code("40000", "新密码不能为空");
        }
        u.password = s(b, "newPassword");
        return code("200", "success");
    }

    private JsonObject userInfo(String uid) {
        User u = users.get(uid);
        if (u == null) {
            return code("40060", "用户不存在");
        }
        School sc = schools.get(u.schoolId);
        Area town = sc == null ? null : areas.get(sc.townId);
        Area city = town == null ? null : areas.get(town.parent);
        Area province = city == null ? null : areas.get(city.parent);
        JsonObject schoolInfo = obj("province", province == null ? "" : province.name,
                "city", city == null ? "" : city.name,
                "town", town == null ? "" : town.name,
                "school_name", sc == null ? "" : sc.name);
        JsonObject data = obj("uid", u.uid, "phone", u.phone, "nickname", u.nickname,
                "user_photo_url", u.photo, "is_vip", u.isVip, "truename", u.truename, "sex", u.sex,
                "birthday", u.birthday, "grade_id", u.gradeId, "grade_name", grades.getOrDefault(u.gradeId, ""),
                "school_id", u.schoolId, "schoolInfo", schoolInfo);
        return obj("code", "200", "message", "success", "data", data);
    }

    private JsonObject setDetailInfo(JsonObject b) {
        User u = users.get(s(b, "id"));
        if (u == null) {
            return code("40060", "用户不存在");
        }
        String sex = s(b, "sex");
        String gradeId = s(b, "grade_id");
        String schoolId = s(b, "school_id");
        if ((!sex.isEmpty() && !sex.equals("0") && !sex.equals("1"))
                || (!gradeId.isEmpty() && !grades.containsKey(gradeId))
                || (!schoolId.isEmpty() && !schools.containsKey(schoolId))) {
            return code("40000", "资料有误");
        }
        if (!s(b, "truename").isEmpty()) {
            u.truename = s(b, "truename");
        }
        if (!sex.isEmpty()) {
            u.sex = sex;
        }
        if (!s(b, "birthday").isEmpty()) {
            u.birthday = s(b, "birthday");
        }
        if (!gradeId.isEmpty()) {
            u.gradeId = gradeId;
        }
        if (!schoolId.isEmpty()) {
            u.schoolId = schoolId;
        }
        return code("200", "success");
    }

    private JsonObject setNickname(JsonObject b) {
        User u = users.get(s(b, "uid"));
        if (u == null) {
            return code("40060", "用户不存在");
        }
        if (s(b, "nickname").isEmpty()) {
            return code("40000", "昵称不能为空");
        }
        u.nickname = s(b, "nickname");
        return code("200", "success");
    }

    private JsonObject getDeliverAddr(String uid) {
        User u = users.get(uid);
        if (u == null) {
            return code("40060", "用户不存在");
        }
        return obj("code", "200", "message", "success", "data", obj("province", u.dProvince, "city", u.dCity,
                "town", u.dTown, "street", u.dStreet, "delivery_phone", u.dPhone, "delivery_name", u.dName));
    }

    private JsonObject setDeliverAddr(JsonObject b) {
        User u = users.get(s(b, "uid"));
        if (u == null) {
            return code("40060", "用户不存在");
        }
        for (String k : new String[]{"delivery_name", "delivery_phone", "province", "city", "town", "street"}) {
            if (s(b, k).isEmpty()) {
                return code("40000", "收货信息不完整");
            }
        }
        u.dName = s(b, "delivery_name");
        u.dPhone = s(b, "delivery_phone");
        u.dProvince = s(b, "province");
        u.dCity = s(b, "city");
        u.dTown = s(b, "town");
        u.dStreet = s(b, "street");
        return code("200", "success");
    }

    // ---------------------------------------------------------------- rooms, lessons, teachers

    private String status(Room r) {
        long t = now();
        if (t < r.start) {
            return "0";
        }
        return t < r.start + num(r.spend) * 60 ? "1" : "2";
    }

    private String teacherName(Room r) {
        Teacher t = teachers.get(r.teacherUid);
        return t == null ? "" : t.truename;
    }

    private String inRoomIds(Room r) {
        List<String> ids = new ArrayList<>();
        for (Conn c : conns) {
            if (c.roomId.equals(r.id) && !c.uid.isEmpty() && !ids.contains(c.uid)) {
                ids.add(c.uid);
            }
        }
        return String.join(",", ids);
    }

    /** Row of roomList and of a live search (LiveRoom / LiveSearchInfo). */
    private JsonObject liveRow(Room r) {
        return obj("room_id", r.id, "room_intro", r.intro, "assistant", r.assistant,
                "class_spend_time", r.spend, "class_start_time", String.valueOf(r.start),
                "grade_id", r.gradeId, "grade_name", grades.getOrDefault(r.gradeId, ""),
                "room_name", r.name, "room_mem_limit", r.limit, "room_status", status(r),
                "subject_id", r.subjectId, "subject_name", subjects.getOrDefault(r.subjectId, ""),
                "teacher", teacherName(r), "signup_nums", String.valueOf(r.signups.size()),
                "signup_ids", String.join(",", r.signups));
    }

    /** Row of myCourse (KeChenInfo). */
    private JsonObject courseRow(Room r) {
        Teacher t = teachers.get(r.teacherUid);
        return obj("id", r.id, "room_id", r.id, "room_name", r.name, "subject_id", r.subjectId,
                "subject_name", subjects.getOrDefault(r.subjectId, ""), "room_assistant_id", "",
                "teacher_name", teacherName(r), "teacher_photo", t == null ? "" : t.photo,
                "grade_name", grades.getOrDefault(r.gradeId, ""), "grade_id", r.gradeId,
                "room_creater_id", r.teacherUid, "room_mem_limit", r.limit, "inroom_ids", inRoomIds(r),
                "signup_ids", String.join(",", r.signups), "room_intro", r.intro, "class_spend_time", r.spend,
                "room_status", status(r), "class_start_time", String.valueOf(r.start), "price", r.price);
    }

    /** Row of recordList and of a record search (DianBoInfo / DianBoSearchInfo). */
    private JsonObject recordRow(Rec v) {
        Room r = rooms.get(v.roomId);
        String file = v.fileUrl.substring(v.fileUrl.lastIndexOf('/') + 1);
        return obj("id", v.id, "file_id", "vod" + v.id, "file_name", file, "file_url", v.fileUrl,
                "source_context", "", "price", r.price, "grade_id", r.gradeId,
                "grade_name", grades.getOrDefault(r.gradeId, ""), "subject_id", r.subjectId,
                "subject_name", subjects.getOrDefault(r.subjectId, ""), "stream_id", "stream" + r.id,
                "room_id", r.id, "class_name", v.className, "class_intro", r.name,
                "upload_time", String.valueOf(v.upload), "class_creater_id", r.teacherUid,
                "truename", teacherName(r), "tencent_uid", r.teacherUid, "vod_times", v.vodTimes);
    }

    /** Upcoming rooms first (soonest first), then past ones (latest first). */
    private List<Room> sortedRooms() {
        List<Room> list = new ArrayList<>(rooms.values());
        final long t = now();
        list.sort(new Comparator<Room>() {
            @Override
            public int compare(Room a, Room b) {
                boolean fa = a.start > t, fb = b.start > t;
                if (fa != fb) {
                    return fa ? -1 : 1;
                }
                return fa ? Long.compare(a.start, b.start) : Long.compare(b.start, a.start);
            }
        });
        return list;
    }

    private JsonObject roomList(String subjectId, HttpUrl url) {
        JsonArray rows = new JsonArray();
        for (Room r : sortedRooms()) {
            if (subjectId.isEmpty() || subjectId.equals(r.subjectId)) {
                rows.add(liveRow(r));
            }
        }
        return listAnswer("roomList", rows, url);
    }

    private JsonObject roomDetail(String roomId) {
        Room r = rooms.get(roomId);
        if (r == null) {
            return code("40400", "房间不存在");
        }
        Teacher t = teachers.get(r.teacherUid);
        JsonObject d = obj("id", r.id, "room_id", r.id, "room_name", r.name, "room_intro", r.intro,
                "subject", subjects.getOrDefault(r.subjectId, ""), "subject_id", r.subjectId,
                "grade", grades.getOrDefault(r.gradeId, ""), "grade_id", r.gradeId,
                "teacher_name", teacherName(r), "assistant_name", r.assistant, "class_spend_time", r.spend,
                "class_start_time", String.valueOf(r.start), "inroom_ids", inRoomIds(r),
                "signup_ids", String.join(",", r.signups), "signup_nums", String.valueOf(r.signups.size()),
                "room_assistant_id", "", "room_creater_id", r.teacherUid, "room_status", status(r),
                "room_mem_limit", r.limit, "price", r.price, "teacher_phone", t == null ? "" : t.phone);
        return obj("code", "200", "message", "success", "room_detail", d);
    }

    private JsonObject teacherRow(Teacher t) {
        return obj("uid", t.uid, "truename", t.truename, "teach_years", t.years, "teacher_photo_url", t.photo);
    }

    private JsonObject teacherList() {
        JsonArray rows = new JsonArray();
        for (Teacher t : teachers.values()) {
            rows.add(teacherRow(t));
        }
        return obj("code", "200", "message", "success", "data", rows);
    }

    private JsonObject teacherInfo(String id) {
        Teacher t = teachers.get(id);
        if (t == null) {
            return code("40400", "老师不存在");
        }
        return obj("code", "200", "message", "success", "info", teacherRow(t));
    }

    private JsonObject signUp(JsonObject b) {
        User u = users.get(s(b, "uid"));
        Room r = rooms.get(s(b, "roomId"));
        if (u == null) {
            return code("40060", "用户不存在");
        }
        if (r == null) {
            return code("40400", "房间不存在");
        }
        if (!u.isVip.equals("1")) {
            return code("40325", "不是VIP会员");
        }
        if (r.start - now() < 30 * 60) {
            return code("40330", "须在开课30分钟前报名");
        }
        if (r.signups.size() >= num(r.limit)) {
            return code("40340", "已经超过房间人数限制");
        }
        if (r.signups.contains(u.uid)) {
            return code("40350", "不能重复报名");
        }
        r.signups.add(u.uid);
        return code("200", "success");
    }

    private JsonObject enterRoom(JsonObject b) {
        User u = users.get(s(b, "uid"));
        Room r = rooms.get(s(b, "roomId"));
        if (u == null) {
            return code("40060", "用户不存在");
        }
        if (r == null) {
            return code("40400", "房间不存在");
        }
        if (!r.signups.contains(u.uid)) {
            return code("40360", "没有报名该课程");
        }
        // The usersig is a plain Base64 HMAC-SHA256 of "sdkappid:phone:roomId" under a fixed local
        // key. A real TRTC UserSig differs: it is a signed, zlib-compressed JSON document in a
        // URL-safe Base64 form and carries an expiry.
        String sig = hmac(SDK_APP_ID + ":" + u.phone + ":" + r.id);
        return obj("code", "200", "message", "success",
                "data", obj("sdkappid", SDK_APP_ID, "roomId", r.id, "phone", u.phone, "usersig", sig));
    }

    private JsonObject myCourse(String uid, String time, HttpUrl url) {
        User u = users.get(uid);
        if (u == null) {
            return obj("code", "40060", "message", "用户不存在", "data", new JsonArray());
        }
        boolean history = time.equals("history");
        long t = now();
        JsonArray rows = new JsonArray();
        for (Room r : sortedRooms()) {
            if (r.signups.contains(u.uid) && (history ? r.start <= t : r.start > t)) {
                rows.add(courseRow(r));
            }
        }
        return listAnswer("data", rows, url);
    }

    private JsonObject recordList(String subjectId, String gradeId, HttpUrl url) {
        JsonArray rows = new JsonArray();
        for (Rec v : sortedRecords()) {
            Room r = rooms.get(v.roomId);
            if ((subjectId.isEmpty() || subjectId.equals(r.subjectId)) && (gradeId.isEmpty() || gradeId.equals(r.gradeId))) {
                rows.add(recordRow(v));
            }
        }
        return listAnswer("records", rows, url);
    }

    private List<Rec> sortedRecords() {
        List<Rec> list = new ArrayList<>(records);
        list.sort(new Comparator<Rec>() {
            @Override
            public int compare(Rec a, Rec b) {
                return Long.compare(b.upload, a.upload);
            }
        });
        return list;
    }

    private JsonObject search(HttpUrl url) {
        String keyword = q(url, "keyword").trim();
        String condition = q(url, "condition");
        String type = q(url, "type").isEmpty() ? "live" : q(url, "type");
        String gradeId = q(url, "grade_id");
        String subjectId = q(url, "subject_id");
        if (keyword.isEmpty() || !(condition.equals("teacherName") || condition.equals("roomName") || condition.equals("date"))
                || !(type.equals("live") || type.equals("record"))) {
            return obj("code", "40000", "message", "参数错误", "data", new JsonArray());
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        JsonArray rows = new JsonArray();
        if (type.equals("live")) {
            for (Room r : sortedRooms()) {
                if (!matches(r, gradeId, subjectId)) {
                    continue;
                }
                String text = condition.equals("teacherName") ? teacherName(r)
                        : condition.equals("roomName") ? r.name : null;
                if (text != null ? text.contains(keyword) : day.format(new Date(r.start * 1000)).equals(keyword)) {
                    rows.add(liveRow(r));
                }
            }
        } else {
            for (Rec v : sortedRecords()) {
                Room r = rooms.get(v.roomId);
                if (!matches(r, gradeId, subjectId)) {
                    continue;
                }
                String text = condition.equals("teacherName") ? teacherName(r)
                        : condition.equals("roomName") ? v.className : null;
                if (text != null ? text.contains(keyword) : day.format(new Date(v.upload * 1000)).equals(keyword)) {
                    rows.add(recordRow(v));
                }
            }
        }
        return listAnswer("data", rows, url);
    }

    private static boolean matches(Room r, String gradeId, String subjectId) {
        return (gradeId.isEmpty() || gradeId.equals(r.gradeId)) && (subjectId.isEmpty() || subjectId.equals(r.subjectId));
    }

    /**
     * A list answer with pageInfo (page / listRows honoured when sent). An empty list answers code
     * 40400, which the list screens show as their empty state.
     */
    private JsonObject listAnswer(String key, JsonArray all, HttpUrl url) {
        JsonArray rows = new JsonArray();
        JsonObject pageInfo = page(all, rows, url);
        boolean empty = all.size() == 0;
        return obj("code", empty ? "40400" : "200", "message", empty ? "暂无数据" : "success", key, rows, "pageInfo", pageInfo);
    }

    private static JsonObject page(JsonArray all, JsonArray out, HttpUrl url) {
        int pageNo = Math.max(1, (int) num(q(url, "page")));
        int rows = (int) num(q(url, "listRows"));
        if (rows <= 0) {
            rows = Math.max(1, all.size());
        }
        int totalPage = Math.max(1, (all.size() + rows - 1) / rows);
        for (int i = (pageNo - 1) * rows; i < Math.min(all.size(), pageNo * rows); i++) {
            out.add(all.get(i));
        }
        return obj("total_num", String.valueOf(all.size()), "total_page", String.valueOf(totalPage),
                "this_page", String.valueOf(pageNo));
    }

    // ---------------------------------------------------------------- orders

    private Order newOrder(String uid, String goodsId) {
        JsonObject card = cards.get(goodsId);
        Order o = new Order();
        o.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
        o.uid = uid;
        o.goodsId = goodsId;
        o.amount = s(card, "order_amount");
        o.info = s(card, "order_info");
        o.expire = s(card, "goods_expire_num");
        o.img = s(card, "goods_scan_img");
        o.status = "unpay";
        o.time = now();
        return o;
    }

    private JsonObject vipApply(JsonObject b) {
        User u = users.get(s(b, "id"));
        if (u == null) {
            return code("40060", "用户不存在");
        }
        if (!cards.containsKey(s(b, "goods_id"))) {
            return code("40000", "没有这种会员卡");
        }
        Order o = newOrder(u.uid, s(b, "goods_id"));
        orders.put(o.id, o);
        say("order " + o.id + " for uid " + u.uid + ": " + o.info + " " + o.amount + " (unpay)");
        return obj("code", "200", "message", "success", "data", o.id);
    }

    private JsonObject payInfo(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || !o.deleted.equals("0") || !o.status.equals("unpay")) {
            return code("40400", "订单不存在或不能支付");
        }
        // 支付方的预支付应答；订单保持未支付
        String prepay = "wx" + md5(o.id + PAY_KEY).substring(0, 28).toLowerCase();
        String nonce = md5(o.id + now() + random.nextInt()).substring(0, 16);
        String ts = String.valueOf(now());
        String pkg = "Sign=WXPay";
        String sign = md5("appid=" + PAY_APP_ID + "&noncestr=" + nonce + "&package=" + pkg + "&partnerid=" + PAY_PARTNER_ID
                + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + PAY_KEY);
        JsonObject data = obj("prepayId", obj("0", prepay), "sign", sign, "partnerId", PAY_PARTNER_ID,
                "appId", PAY_APP_ID, "package", pkg, "timeStamp", ts, "nonceStr", nonce, "orderId", o.id);
        return obj("code", "200", "message", "success", "data", data);
    }

    private JsonObject orderRow(Order o) {
        return obj("uid", o.uid, "order_id", o.id, "goods_id", o.goodsId, "order_amount", o.amount,
                "order_status", o.status, "order_time", String.valueOf(o.time), "goods_expire_num", o.expire,
                "order_finished_time", o.finished, "order_info", o.info, "order_type", "vip",
                "goods_scan_img", o.img, "is_deleted", o.deleted);
    }

    private JsonObject getOrder(String uid, String status, HttpUrl url) {
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.uid.equals(uid) && o.deleted.equals("0")) {
                mine.add(0, o);
            }
        }
        int payed = 0, cancel = 0, unpay = 0;
        JsonArray all = new JsonArray();
        for (Order o : mine) {
            if (o.status.equals("payed")) {
                payed++;
            } else if (o.status.equals("cancel")) {
                cancel++;
            } else if (o.status.equals("unpay")) {
                unpay++;
            }
            if (status.isEmpty() || status.equals(o.status)) {
                all.add(orderRow(o));
            }
        }
        JsonArray rows = new JsonArray();
        JsonObject pageInfo = page(all, rows, url);
        JsonObject counts = obj("all_num", String.valueOf(mine.size()), "payed_num", String.valueOf(payed),
                "cancel_num", String.valueOf(cancel), "unpay_num", String.valueOf(unpay));
        return obj("code", users.containsKey(uid) ? "200" : "40060", "message", "success", "data", rows,
                "pageInfo", pageInfo, "orderInfo", counts);
    }

    private Order ownOrder(JsonObject b) {
        Order o = orders.get(s(b, "order_id"));
        return o != null && o.uid.equals(s(b, "uid")) && o.deleted.equals("0") ? o : null;
    }

    private JsonObject cancelOrder(JsonObject b) {
        Order o = ownOrder(b);
        if (o == null || !o.status.equals("unpay")) {
            return code("40400", "只能取消未支付的订单");
        }
        o.status = "cancel";
        return code("200", "success");
    }

    private JsonObject deleteOrder(JsonObject b) {
        Order o = ownOrder(b);
        if (o == null) {
            return code("40400", "订单不存在");
        }
        o.deleted = "1";
        return code("200", "success");
    }

    // ---------------------------------------------------------------- areas and schools

    private JsonObject schoolList(String loc, String townId) {
        if (!loc.equals("school")) {
            return obj("code", "40000", "message", "参数错误", "school", new JsonArray());
        }
        JsonArray rows = new JsonArray();
        for (School sc : schools.values()) {
            if (sc.townId.equals(townId)) {
                rows.add(obj("school_id", sc.id, "school_name", sc.name, "town_id", sc.townId));
            }
        }
        return obj("code", rows.size() == 0 ? "40400" : "200", "message", "success", "school", rows);
    }

    // ---------------------------------------------------------------- live-class socket

    /** One socket connection; a connection whose enterRoom uid is the room's creator is the teacher. */
    final class Conn extends WebSocketListener {
        WebSocket ws;
        String roomId = "";
        String uid = "";
        String nickname = "";
        boolean teacher;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            ws = webSocket;
            synchronized (lock) {
                conns.add(this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (lock) {
                onText(this, text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
            gone();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            gone();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            gone();
        }

        private void gone() {
            synchronized (lock) {
                conns.remove(this);
            }
        }
    }

    private void onText(Conn c, String text) {
        JsonObject m;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String type = s(m, "type");
        if (type.equals("ping")) {
            return;
        }
        say("WS " + text);
        switch (type) {
            case "enterRoom": {
                Room r = rooms.get(s(m, "roomId"));
                if (r == null) {
                    c.ws.send(gson.toJson(obj("type", "enterRoom", "msg", "房间不存在")));
                    return;
                }
                c.roomId = r.id;
                c.uid = s(m, "uid");
                c.nickname = s(m, "nickname");
                c.teacher = c.uid.equals(r.teacherUid);
                c.ws.send(gson.toJson(obj("type", "enterRoom", "msg", c.teacher ? "老师进入房间成功" : "进入房间成功")));
                return;
            }
            case "chat": {
                String room = c.roomId.isEmpty() ? s(m, "roomId") : c.roomId;
                String nick = s(m, "nickname").isEmpty() ? c.nickname : s(m, "nickname");
                String out = gson.toJson(obj("type", "chat", "nickname", nick, "msg", s(m, "content")));
                for (Conn o : conns) {
                    if (o.roomId.equals(room)) {
                        o.ws.send(out);
                    }
                }
                return;
            }
            case "handup": {
                String room = c.roomId.isEmpty() ? s(m, "roomId") : c.roomId;
                for (Conn o : conns) {
                    if (o.teacher && o.roomId.equals(room)) {
                        o.ws.send(text);
                    }
                }
                return;
            }
            case "startHandup":
            case "startInteract":
            case "startInteractSimple":
            case "stopInteractSimple": {
                if (!c.teacher) {
                    return;
                }
                for (Conn o : conns) {
                    if (o != c && o.roomId.equals(c.roomId)) {
                        o.ws.send(text);
                    }
                }
                return;
            }
            default:
        }
    }

    // ---------------------------------------------------------------- helpers

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String defaultNick(String phone) {
        return "用户" + (phone.length() >= 4 ? phone.substring(phone.length() - 4) : phone);
    }

    /** A string member, "" when absent or null; numbers come back as their text. */
    private static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String q(HttpUrl url, String name) {
        String v = url == null ? null : url.queryParameter(name);
        return v == null ? "" : v;
    }

    private static long num(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    private static JsonObject code(String code, String message) {
        return obj("code", code, "message", message);
    }

    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIG_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : h) {
                sb.append(String.format("%02X", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
