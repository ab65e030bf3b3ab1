// Stand-in for the app's server (not available): the endpoints of utils/Urls on a loopback port, accounts, feedback and counts kept in memory, cities, rules, holidays and version read from data/.
package com.dalridor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用服务器的替身。请求为 POST 的 JSON 或 GET，返回 {code, msg, body}，code 100 为成功。
 * 账号、意见和闹钟数量只保存在内存中；日期和时刻在数据文件里写成 "yyyy-MM-dd"、"HH:mm"，
 * 按本机时区换成毫秒（节假日和轮换日期为当天零点，时段为 1970-01-01 当天的时刻，与 App 的格式化一致）。
 */
public final class AppServer {

    /**
     * Serves each request under /service/ on the loopback address as follows: it counts the
     * request, reads a POST body as a JSON object (any other body becomes an empty object), and
     * passes the path after /service/ to call. call answers an unknown name with null, which goes
     * out as a 404, and answers a missing or mistyped field with code 101. Accounts, feedback and
     * uploaded counts live only in memory. Cities, rules, holidays and version come from data/ in
     * the constructor, with date and time strings turned into local-time milliseconds and each
     * holiday range expanded to one entry per day. call, the counters, setVersion and the
     * accessors share the instance lock.
     */
    private static final int CODE_SUCCESS = 100;
    private static final int CODE_BAD_REQUEST = 101;
    private static final int CODE_NO_REGISTER = 105;
    private static final int CODE_REGISTERED = 106;
    private static final int CODE_WRONG_PWD = 107;

    /**
     * 数据文件目录，相对项目根目录
     */
    private static final String DATA_DIR = "stubs/com/dalridor/server/data/";

    private final HttpServer http;

    // 手机号 -> 账号 {uid, mobile, userName, password}
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final List<JsonObject> suggests = new ArrayList<>();
    // deviceId -> 最近一次上传的数量
    private final Map<String, JsonObject> alarmNums = new HashMap<>();
    // 接口名 -> 经 HTTP 收到的请求数
    private final Map<String, Integer> requestCounts = new HashMap<>();

    private final JsonElement cities;
    private final JsonArray limitRules;
    private final JsonArray holidays = new JsonArray();
    private JsonElement version;

    private AppServer(int port) throws IOException {
        cities = read("cities.json");
        version = read("version.json");
        limitRules = read("limit_rules.json").getAsJsonArray();
        for (JsonElement e : limitRules) {
            JsonObject rule = e.getAsJsonObject();
            // 只有轮换的规则（limitMode 1）有轮换开始日期
            if (rule.has("shiftStartDate")) {
                rule.addProperty("shiftStartDate", millis("yyyy-MM-dd", rule.get("shiftStartDate").getAsString()));
            }
            for (JsonElement p : rule.getAsJsonArray("limitPeriods")) {
                JsonObject period = p.getAsJsonObject();
                period.addProperty("timeStart", millis("HH:mm", period.get("timeStart").getAsString()));
                period.addProperty("timeEnd", millis("HH:mm", period.get("timeEnd").getAsString()));
            }
        }
        // 每项为 [第一天, 最后一天]，逐日展开
        for (JsonElement e : read("holidays.json").getAsJsonArray()) {
            JsonArray range = e.getAsJsonArray();
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(millis("yyyy-MM-dd", range.get(0).getAsString()));
            long last = millis("yyyy-MM-dd", range.get(1).getAsString());
            while (day.getTimeInMillis() <= last) {
                holidays.add(day.getTimeInMillis());
                day.add(Calendar.DATE, 1);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/service/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
        http.start();
    }

    /**
     * 在 127.0.0.1 的端口上启动，port 为 0 时由系统选一个空闲端口（见 port()）
     */
    public static AppServer start(int port) throws IOException {
        return new AppServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private void respond(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/service/".length());
        synchronized (this) {
            requestCounts.put(name, requestCount(name) + 1);
        }
        JsonObject request = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            // 不是 JSON 对象的请求按空对象处理，由 call 回复 101
            request = new JsonObject();
            try {
                JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                if (body.isJsonObject()) request = body.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
        }
        JsonObject result = call(name, request);
        byte[] bytes = (result == null ? "" : result.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(result == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * 处理一个接口的请求（GET 接口的 request 为 null），返回整个回复；没有这个接口时返回 null
     */
    public synchronized JsonObject call(String name, JsonObject request) {
        try {
            switch (name) {
                case "register": {
                    String mobile = request.get("mobile").getAsString();
                    if (accounts.containsKey(mobile)) return reply(CODE_REGISTERED, "already registered", null);
                    JsonObject account = new JsonObject();
                    account.addProperty("uid", String.valueOf(10001 + accounts.size()));
                    account.addProperty("mobile", mobile);
                    account.addProperty("userName", mobile);
                    account.addProperty("password", request.get("password").getAsString());
                    accounts.put(mobile, account);
                    return reply(CODE_SUCCESS, "success", user(account));
                }
                case "login": {
                    JsonObject account = accounts.get(request.get("mobile").getAsString());
                    if (account == null) return reply(CODE_NO_REGISTER, "not registered", null);
                    if (!account.get("password").equals(request.get("password"))) {
                        return reply(CODE_WRONG_PWD, "wrong password", null);
                    }
                    return reply(CODE_SUCCESS, "success", user(account));
                }
                case "resetPwd": {
                    JsonObject account = accounts.get(request.get("mobile").getAsString());
                    if (account == null) return reply(CODE_NO_REGISTER, "not registered", null);
                    account.addProperty("password", request.get("password").getAsString());
                    return reply(CODE_SUCCESS, "success", user(account));
                }
                case "modifyPwd": {
                    String uid = request.get("uid").getAsString();
                    for (JsonObject account : accounts.values()) {
                        if (account.get("uid").getAsString().equals(uid)) {
                            account.addProperty("password", request.get("password").getAsString());
                            return reply(CODE_SUCCESS, "success", null);
                        }
                    }
                    return reply(CODE_NO_REGISTER, "not registered", null);
                }
                case "saveSuggest":
                    suggests.add(request);
                    return reply(CODE_SUCCESS, "success", null);
                case "uploadAlarmNum":
                    alarmNums.put(request.get("deviceId").getAsString(), request);
                    return reply(CODE_SUCCESS, "success", null);
                case "checkVersion":
                    return reply(CODE_SUCCESS, "success", version);
                case "holidayList":
                    return reply(CODE_SUCCESS, "success", holidays);
                case "cityList":
                    return reply(CODE_SUCCESS, "success", cities);
                case "limitCityList":
                    return reply(CODE_SUCCESS, "success", limitRules);
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            // 缺少字段或类型不对
            return reply(CODE_BAD_REQUEST, "bad request", null);
        }
    }

    /**
     * 换掉 checkVersion 回复的最新版本 {versionCode, forceUpgrade, upgradeMsg, upgradeUrl}；null 时重读 data/version.json
     */
    public synchronized void setVersion(JsonObject latest) throws IOException {
        version = latest == null ? read("version.json") : latest;
    }

    /**
     * 该接口经 HTTP 收到的请求数
     */
    public synchronized int requestCount(String name) {
        Integer count = requestCounts.get(name);
        return count == null ? 0 : count;
    }

    /**
     * 收到的意见反馈 {uid, content}，按收到的顺序
     */
    public synchronized List<JsonObject> suggests() {
        return new ArrayList<>(suggests);
    }

    /**
     * 该设备最近一次上传的 {uid, deviceId, mobileOS, mobileModel, alarmNum, noteNum, remindNum, trafficNum}，没有时为 null
     */
    public synchronized JsonObject alarmNum(String deviceId) {
        return alarmNums.get(deviceId);
    }

    private static JsonObject user(JsonObject account) {
        JsonObject body = account.deepCopy();
        body.remove("password");
        return body;
    }

    private static JsonObject reply(int code, String msg, JsonElement body) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        if (body != null) result.add("body", body);
        return result;
    }

    private static JsonElement read(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_DIR + file)), StandardCharsets.UTF_8));
    }

    private static long millis(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /**
     * 单独运行：java ... com.dalridor.server.AppServer [端口，默认 8080]，在项目根目录下
     */
    public static void main(String[] args) throws IOException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server stand-in on http://127.0.0.1:" + server.port()
                + " (point the app at it with the system property xmalarm.host)");
    }
}
