// STAND-IN, for development and tests only: a local substitute for the app's cloud server
// (HTTP on 127.0.0.1:8082 under /server/api/, TCP on 127.0.0.1:9999) with simulated hot-water
// controllers behind it (Controller) and the Wi-Fi module's UDP side (ModuleUdp, port 988).
// Written from the app's own callers (http/HttpUtl, service/GlinkTcpService, data/*Helper).
// This file: start-up, the static hooks tests use, the in-memory accounts/devices and the HTTP API.
package cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudServer {
    static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 8082;
    public static final int TCP_PORT = 9999;
    public static final int UDP_PORT = 988;

    private static boolean started;
    private static final SecureRandom RND = new SecureRandom();

    /** An account, keyed by its phone number (the app's "userID"). */
    static final class User {
        final String phone;
        String password;
        final Set<String> devices = new LinkedHashSet<>(); // subscribed MACs, upper-case hex
        User(String phone, String password) { this.phone = phone; this.password = password; }
    }

    // All state below is guarded by CloudServer.class.
    private static final Map<String, User> users = new HashMap<>();            // phone -> user
    private static final Map<String, String> tokens = new HashMap<>();         // token -> phone
    private static final Map<String, String[]> codes = new HashMap<>();        // phone -> {code, type}
    private static final Map<String, Controller> devices = new LinkedHashMap<>(); // MAC -> controller
    private static final Map<String, String[]> messages = new LinkedHashMap<>();  // msgid -> {phone, title, desc}
    private static int nextMsgId = 1;

    private CloudServer() {}

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("[cloudstub] running: HTTP " + HOST + ":" + HTTP_PORT + "/server/api/, TCP "
                + HOST + ":" + TCP_PORT + ", UDP " + HOST + ":" + UDP_PORT + " (Ctrl-C to stop)");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ static hooks for tests

    /** Starts HTTP, TCP and UDP listeners once per JVM; later calls do nothing. */
    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
            http.createContext("/server/api/", CloudServer::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "cloudstub-http");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits daemon status from the thread that starts it, so a
            // daemon thread starts it: the stand-in never keeps a test JVM alive.
            Thread starter = new Thread(http::start, "cloudstub-http-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            TcpHub.start(HOST, TCP_PORT);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("cloudstub: interrupted while starting", e);
        } catch (IOException e) {
            throw new IllegalStateException("cloudstub: cannot listen on " + HOST + " ports "
                    + HTTP_PORT + "/" + TCP_PORT + " (already running?)", e);
        }
        try {
            ModuleUdp.start(HOST, UDP_PORT);
        } catch (IOException e) {
            System.out.println("[cloudstub] WARNING: UDP " + HOST + ":" + UDP_PORT
                    + " not bound (module side off): " + e);
        }
        started = true;
    }

    /** The last verification code issued for this phone (there is no SMS), or null. */
    public static synchronized String lastCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    /** Switches a known controller's connection to the cloud on or off; subscribers get a 07 frame. */
    public static void setOnline(String mac, boolean online) {
        List<String> subs;
        String id = normMac(mac);
        synchronized (CloudServer.class) {
            Controller c = devices.get(id);
            if (c == null || c.online == online) {
                return;
            }
            c.online = online;
            subs = subscribers(id);
        }
        for (String u : subs) {
            TcpHub.sendStatus(u, 7, id, online ? 1 : 2);
        }
    }

    /** Sets the simulated Wi-Fi module's MAC (12 hex digits) reported by discovery and smart-link. */
    public static void setModuleMac(String mac) {
        ModuleUdp.moduleMac = normMac(mac);
    }

    /** SSID the module was last configured with (AT block with Apply, or smart-link), or null. */
    public static String configuredSsid() {
        return ModuleUdp.configuredSsid;
    }

    /** Stores a message for a user and announces it on the user's TCP connections (cmd 03); returns its id. */
    public static String postMessage(String phone, String title, String desc) {
        String id;
        synchronized (CloudServer.class) {
            id = String.format("%08x", nextMsgId++);
            messages.put(id, new String[] {phone, title, desc});
        }
        TcpHub.sendMessageNotice(phone, id);
        return id;
    }

    // ------------------------------------------------------------------ used by TcpHub

    static synchronized List<String> subscribers(String mac) {
        List<String> out = new ArrayList<>();
        for (User u : users.values()) {
            if (u.devices.contains(mac)) {
                out.add(u.phone);
            }
        }
        return out;
    }

    /** MAC -> online, for the devices a user subscribed (empty for unknown users). */
    static synchronized Map<String, Boolean> statusesOf(String phone) {
        Map<String, Boolean> out = new LinkedHashMap<>();
        User u = users.get(phone);
        if (u != null) {
            for (String mac : u.devices) {
                out.put(mac, devices.get(mac).online);
            }
        }
        return out;
    }

    /** A 05 pass-through payload for a device: the controller's reply frames go to its subscribers. */
    static void deliver(String mac, byte[] payload) {
        List<byte[]> replies;
        List<String> subs;
        synchronized (CloudServer.class) {
            Controller c = devices.get(mac);
            if (c == null || !c.online) {
                return; // unknown or offline controller: the frame is lost, as on a real cloud
            }
            replies = c.handle(payload);
            subs = subscribers(mac);
        }
        for (String u : subs) {
            TcpHub.sendDeviceData(u, mac, replies);
        }
    }

    static String normMac(String s) {
        return s == null ? "" : s.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
    }

    // ------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
            String body = api(name, p);
            int code = 200;
            if (body == null) {
                code = 404;
                body = fail("未知接口", "null");
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String api(String name, Map<String, String> p) {
        List<String[]> pushes = new ArrayList<>(); // {phone, mac, status} online-status frames to send after the call
        String out;
        synchronized (CloudServer.class) {
            switch (name) {
                case "getRandomForLogin": out = getCode(p); break;
                case "userRegister": out = register(p); break;
                case "userlogin": out = login(p); break;
                case "updateUserPwd": out = resetPassword(p); break;
                case "querydevicesByUser": out = deviceList(p); break;
                case "subscription": out = subscribe(p, pushes); break;
                case "unsubscribeDeviceWithUser": out = unsubscribe(p); break;
                case "querydeviceState": out = deviceState(p); break;
                case "editMacName": out = editName(p); break;
                case "editMacJk": out = editRelayName(p); break;
                case "updateMacDesc": out = description(p); break;
                case "queryWaterElecticInfo": out = energy(p); break;
                case "getmsg": out = message(p); break;
                default: out = null;
            }
        }
        for (String[] push : pushes) {
            TcpHub.sendStatus(push[0], 7, push[1], Integer.parseInt(push[2]));
        }
        return out;
    }

    /** The app sends the password under "password" (register) or under an empty key (login, reset). */
    private static String password(Map<String, String> p) {
        if (p.containsKey("password")) return p.get("password");
        if (p.containsKey("pwd")) return p.get("pwd");
        return p.get("");
    }

    private static User userByToken(Map<String, String> p) {
        String t = p.containsKey("userToken") ? p.get("userToken") : p.get("authtoken");
        String phone = t == null ? null : tokens.get(t);
        return phone == null ? null : users.get(phone);
    }

    private static String getCode(Map<String, String> p) {
        String phone = p.get("userID");
        String type = "update".equals(p.get("type")) ? "update" : "login";
        if (phone == null || phone.isEmpty()) return fail("请输入手机号", "\"\"");
        if (type.equals("login") && users.containsKey(phone)) return fail("该手机号已注册", "\"\"");
        if (type.equals("update") && !users.containsKey(phone)) return fail("该用户不存在", "\"\"");
        String code = String.format("%06d", RND.nextInt(1_000_000));
        codes.put(phone, new String[] {code, type});
        System.out.println("[cloudstub] verification code for " + phone + " (" + type + "): " + code);
        // The app compares the typed code with "result" itself (RegisterActivity/GetPwdActivity),
        // so the code is returned here too.
        return ok(q(code));
    }

    /** Checks that a code of this type was issued for this phone and that the caller sent it as "code". */
    private static String checkCode(String phone, String type, Map<String, String> p) {
        String[] c = codes.get(phone);
        if (c == null || !c[1].equals(type)) return "请先获取验证码";
        if (!c[0].equals(p.get("code"))) return "验证码错误";
        return null;
    }

    private static String register(Map<String, String> p) {
        String phone = p.get("userID");
        String pwd = password(p);
        if (phone == null || phone.isEmpty()) return fail("请输入手机号", "\"\"");
        if (pwd == null || pwd.isEmpty()) return fail("密码不能为空", "\"\"");
        if (users.containsKey(phone)) return fail("该手机号已注册", "\"\"");
        String err = checkCode(phone, "login", p);
        if (err != null) return fail(err, "\"\"");
        codes.remove(phone);
        users.put(phone, new User(phone, pwd));
        return ok("\"\"");
    }

    private static String login(Map<String, String> p) {
        User u = users.get(p.get("userID"));
        if (u == null) return fail("该用户不存在", "\"\"");
        if (!u.password.equals(password(p))) return fail("密码错误", "\"\"");
        byte[] b = new byte[16];
        RND.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        tokens.put(t.toString(), u.phone);
        return ok(q(t.toString()));
    }

    private static String resetPassword(Map<String, String> p) {
        String phone = p.get("userID");
        String pwd = password(p);
        User u = users.get(phone);
        if (u == null) return fail("该用户不存在", "\"\"");
        if (pwd == null || pwd.isEmpty()) return fail("密码不能为空", "\"\"");
        String err = checkCode(phone, "update", p);
        if (err != null) return fail(err, "\"\"");
        codes.remove(phone);
        u.password = pwd;
        return ok("\"\"");
    }

    private static final String NO_LOGIN = "登录已失效，请重新登录";

    private static String deviceList(Map<String, String> p) {
        User u = userByToken(p);
        if (u == null) return fail(NO_LOGIN, "[]");
        StringBuilder sb = new StringBuilder("[");
        for (String mac : u.devices) {
            if (sb.length() > 1) sb.append(',');
            sb.append(deviceJson(u, mac));
        }
        return ok(sb.append(']').toString());
    }

    /**
     * One device as DeviceInfoCache.onAnalysisInfo reads it: mac (lower-case, as the app stores it),
     * macName, macjieko1..9 (relay names), macdesc, status (1 online, 2 offline, 4 not subscribed
     * by this user, 0 unknown device).
     */
    private static String deviceJson(User u, String mac) {
        Controller c = devices.get(mac);
        int status = c == null ? 0 : !u.devices.contains(mac) ? 4 : c.online ? 1 : 2;
        StringBuilder sb = new StringBuilder("{\"mac\":").append(q(mac.toLowerCase(Locale.ROOT)));
        if (c != null) {
            sb.append(",\"macName\":").append(q(c.name));
            for (int i = 0; i < 9; i++) {
                sb.append(",\"macjieko").append(i + 1).append("\":").append(q(c.relayNames[i]));
            }
            sb.append(",\"macdesc\":").append(q(c.desc));
        }
        return sb.append(",\"status\":").append(status).append('}').toString();
    }

    private static String subscribe(Map<String, String> p, List<String[]> pushes) {
        User u = userByToken(p);
        if (u == null) return fail(NO_LOGIN, "-1");
        String mac = normMac(p.get("deviceID"));
        if (mac.length() != 12 && mac.length() != 16) return fail("设备ID无效", "119");
        if (u.devices.contains(mac)) return fail("设备已订阅", "113"); // the app treats 113 as success
        Controller c = devices.computeIfAbsent(mac, Controller::new);
        u.devices.add(mac);
        pushes.add(new String[] {u.phone, mac, c.online ? "1" : "2"});
        return ok("0");
    }

    private static String unsubscribe(Map<String, String> p) {
        User u = userByToken(p);
        if (u == null) return fail(NO_LOGIN, "-1");
        if (!u.devices.remove(normMac(p.get("deviceID")))) return fail("未订阅该设备", "119");
        return ok("0");
    }

    private static final Pattern MAC_IN_JSON = Pattern.compile("\"mac\"\\s*:\\s*\"([^\"]*)\"");

    private static String deviceState(Map<String, String> p) {
        User u = userByToken(p);
        if (u == null) return fail(NO_LOGIN, "[]");
        StringBuilder sb = new StringBuilder("[");
        Matcher m = MAC_IN_JSON.matcher(p.getOrDefault("deviceArray", ""));
        while (m.find()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(deviceJson(u, normMac(m.group(1))));
        }
        return ok(sb.append(']').toString());
    }

    /** The controller behind "mac" if this token's user subscribed it, else null. */
    private static Controller ownDevice(User u, Map<String, String> p) {
        String mac = normMac(p.get("mac"));
        return u != null && u.devices.contains(mac) ? devices.get(mac) : null;
    }

    private static String editName(Map<String, String> p) {
        User u = userByToken(p);
        if (u == null) return fail(NO_LOGIN, "\"\"");
        Controller c = ownDevice(u, p);
        if (c == null) return fail("未订阅该设备", "\"\"");
        String name = p.get("macName");
        if (name == null || name.trim().isEmpty()) return fail("名称不能为空", "\"\"");
        c.name = name;
        return ok("\"\"");
    }

    private static String editRelayName(Map<String, String> p) {
        User u = userByToken(p);
        if (u == null) return fail(NO_LOGIN, "\"\"");
        Controller c = ownDevice(u, p);
        if (c == null) return fail("未订阅该设备", "\"\"");
        boolean any = false;
        for (int i = 1; i <= 9; i++) { // sent as macjkN, read back as macjiekoN
            String v = p.get("macjk" + i);
            if (v != null) {
                if (v.trim().isEmpty()) return fail("名称不能为空", "\"\"");
                c.relayNames[i - 1] = v;
                any = true;
            }
        }
        return any ? ok("\"\"") : fail("缺少参数", "\"\"");
    }

    private static String description(Map<String, String> p) {
        User u = userByToken(p);
        if (u == null) return fail(NO_LOGIN, "\"\"");
        Controller c = ownDevice(u, p);
        if (c == null) return fail("未订阅该设备", "\"\"");
        if ("write".equals(p.get("type"))) {
            String d = p.get("macdesc");
            if (d == null || d.isEmpty()) return fail("请输入描述信息", "\"\"");
            c.desc = d;
        }
        return ok(q(c.desc));
    }

    private static String energy(Map<String, String> p) {
        User u = userByToken(p);
        if (u == null) return fail(NO_LOGIN, "[]");
        Controller c = ownDevice(u, p);
        if (c == null) return fail("未订阅该设备", "[]");
        LocalDate today = LocalDate.now();
        StringBuilder sb = new StringBuilder("[");
        if ("year".equals(p.get("type"))) {
            for (int m = 1; m <= today.getMonthValue(); m++) {
                long w = 0, e = 0;
                for (LocalDate d = today.withMonth(m).withDayOfMonth(1);
                     d.getMonthValue() == m && !d.isAfter(today); d = d.plusDays(1)) {
                    long[] use = c.dayUse(d);
                    w += use[0];
                    e += use[1];
                }
                if (m > 1) sb.append(',');
                sb.append("{\"themonth\":").append(m).append(",\"waterNums\":").append(q(hundredths(w)))
                        .append(",\"electricNums\":").append(q(hundredths(e))).append('}');
            }
        } else {
            // Day field "Day_createTime", the name NengHaoTongJiActivity and ShuJuTongJiActivity read.
            for (int day = 1; day <= today.getDayOfMonth(); day++) {
                long[] use = c.dayUse(today.withDayOfMonth(day));
                if (day > 1) sb.append(',');
                sb.append("{\"Day_createTime\":").append(day).append(",\"waterNum\":").append(q(hundredths(use[0])))
                        .append(",\"electricNum\":").append(q(hundredths(use[1]))).append('}');
            }
        }
        return ok(sb.append(']').toString());
    }

    private static String message(Map<String, String> p) {
        User u = userByToken(p);
        if (u == null) return fail(NO_LOGIN, "null");
        String id = p.getOrDefault("msgid", "").toLowerCase(Locale.ROOT);
        String[] m = messages.get(id);
        if (m == null || !m[0].equals(u.phone)) return fail("消息不存在", "null");
        return ok("{\"msgid\":" + q(id) + ",\"title\":" + q(m[1]) + ",\"desc\":" + q(m[2]) + "}");
    }

    // ------------------------------------------------------------------ JSON by hand

    static String hundredths(long v) {
        return String.format(Locale.ROOT, "%d.%02d", v / 100, v % 100);
    }

    private static String ok(String result) {
        return "{\"status\":true,\"msg\":\"成功\",\"result\":" + result + "}";
    }

    private static String fail(String msg, String result) {
        return "{\"status\":false,\"msg\":" + q(msg) + ",\"result\":" + result + "}";
    }

    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
