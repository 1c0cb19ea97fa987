// Stand-in for the SDK's server (the URLs under https://reward-api.example/… and the host's URL prefixes) and
// for the WeChat token endpoint (/sns/oauth2/…): a small working replacement on 127.0.0.1, not the real service.
// State is kept in memory per user; every answer is computed from the request and that state.
package com.example.luckycatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reward server. A user is the {@code user_id} query parameter the host's common params add (0 or absent:
 * not logged in, then the {@code device_id} names the user). SDK answers are {@code {"err_no":0,"err_tips":"",
 * "data":{…}}}; a broken rule answers a non-zero err_no with err_tips and no data. The WeChat paths answer in
 * WeChat's own format. Pages ({@code …/page/<name>}) are a small HTML page that talks to the JS bridge.
 */
public class RewardServer {

    /**
     * A task's reward type ("gold" or "cash"), how it is received ("auto" or "manual") and its steps {value,
     * amount}, values ascending; a one-time task has one step, its target.
     */
    record Task(String type, String method, int[]... steps) {}

    /** The tasks the server knows. Keys holding "custom_task_excitation" are reward-video tasks. */
    static final Map<String, Task> ONE_TIME = Map.of(
            "daily_read", new Task("gold", "auto", new int[] {1, 100}),
            "read_articles", new Task("gold", "manual", new int[] {5, 300}),
            "custom_task_excitation_video", new Task("gold", "auto", new int[] {1, 200}));
    static final Map<String, Task> MULTI_TIME = Map.of(
            "walk_steps", new Task("gold", "auto", new int[] {1000, 10}, new int[] {5000, 50}, new int[] {10000, 100}),
            "watch_minutes", new Task("cash", "manual", new int[] {10, 5}, new int[] {30, 20}));
    static final int[] SIGN_IN_GOLD = {10, 20, 30, 40, 50, 60, 100};
    /** Cash amounts are in cents. */
    static final int RED_PACKET_CASH = 800, AD_GOLD = 100, TREASURE_GOLD = 50, MEAL_GOLD = 30, INVITE_GOLD = 200;
    static final long TREASURE_COOLDOWN_MS = 20 * 60_000L, REMIND_INTERVAL_S = 3600;
    static final int[][] MEAL_HOURS = {{5, 9}, {11, 14}, {17, 20}, {21, 24}};
    static final String SIGN_IN_AD = "sign_in_ad", RED_PACKET_AD = "redpack_ad", RED_PACKET_CASH_TASK = "redpack_take_cash";
    static final String V1 = "luckycat/open/v1/", PAGES = "luckycat/open_fission_falcon/page/";

    static final class User {
        final String key;
        final boolean login;
        int gold, cash, earnedGold, earnedCash, signDays;
        long lastSignDay = Long.MIN_VALUE, treasureAt, mealTaken = -1, nextRemind;
        boolean redPacketOpened, redPacketRead, redPacketCashTaken, invited;
        /** Task key → its progress value, and → its step statuses (0 not reached, 1 receivable, 2 received). */
        final Map<String, Integer> progress = new HashMap<>();
        final Map<String, int[]> steps = new HashMap<>();
        /** The ad task keys whose extra gold (AD_GOLD) a watched video may take (task/reward). */
        final Set<String> pendingAds = new HashSet<>();

        User(String key) {
            this.key = key;
            this.login = key.startsWith("u");
        }

        /** Derived from the user, so an invite code names exactly one user. */
        String inviteCode() {
            String code = Long.toString(Integer.toUnsignedLong(key.hashCode()), 36).toUpperCase();
            return "LC" + ("000000" + code).substring(code.length());
        }
    }

    private final HttpServer server;
    private final Map<String, User> users = new HashMap<>();
    /** WeChat tokens handed out: access token → open id, refresh token → open id. */
    private final Map<String, String> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final JSONObject ritMap = obj("task_key_screen", "900001", "task_key_banner", "900002",
            "custom_task_excitation_video", "900003", SIGN_IN_AD, "900004", RED_PACKET_AD, "900005");
    private int serial;

    public RewardServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String answer, type = "application/json";
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            String userId = q.getOrDefault("user_id", "0");
            User user = users.computeIfAbsent(userId.isEmpty() || userId.equals("0")
                    ? "d" + q.getOrDefault("device_id", "") : "u" + userId, User::new);
            String pages = "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + PAGES;
            if (path.startsWith(PAGES)) {
                type = "text/html";
                answer = page(path.substring(PAGES.length()), ex.getRequestURI().getRawQuery());
            } else if (path.startsWith("sns/oauth2/")) {
                answer = wechat(path.substring(11), q).toString();
            } else {
                answer = route(path.replaceFirst("^" + V1, ""), q, body, user, pages).toString();
            }
        } catch (Exception e) {
            answer = fail(10000, "server error: " + e).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, Map<String, String> q, JSONObject body, User u, String pages) {
        String key = body.optString("task_key", q.getOrDefault("task_key", ""));
        switch (path) {
            case "settings": return ok(obj("inv_code_patterns", obj("value", "[\"(LC[0-9A-Z]{6})\"]"),
                    "rit_map", ritMap, "ad_params", obj("screen_show_probability", 100, "screen_total_amount", 3)));
            case "user/info": return ok(obj("user_id", u.login ? u.key.substring(1) : "0", "is_login", u.login,
                    "gold", u.gold, "cash", u.cash, "invite_code", u.inviteCode()));
            case "user/reward": return ok(obj("gold", u.gold, "cash", u.cash));
            case "notice/info": return ok(notices(u));
            case "task/info": return task(key) != null ? ok(status(u, key)) : checkReward(u, key);
            case "task/reward": return reward(u, key);
            case "task/one_time/status": return ONE_TIME.containsKey(key) ? ok(status(u, key)) : unknown(key);
            case "task/one_time/update":
                return ONE_TIME.containsKey(key) ? update(u, key, body.optInt("progress", -1)) : unknown(key);
            case "task/multi_time/progress": return MULTI_TIME.containsKey(key) ? ok(status(u, key)) : unknown(key);
            case "task/multi_time/update":
                return MULTI_TIME.containsKey(key) ? update(u, key, body.optInt("progress_value", -1)) : unknown(key);
            case "task/auto_reward": return autoReward(u, key);
            case "task/reward_video/reward": return videoReward(u, key, pages);
            case "task/task_info": return ritMap.optString(key).isEmpty() ? fail(10001, "no ad for " + key)
                    : ok(obj("rit_id", ritMap.optString(key)));
            case "sign_in/status": return ok(obj("is_sign_in_completed", u.lastSignDay == today()));
            case "sign_in/done": return signIn(u);
            case "task/check_reward": return checkReward(u, key);
            case "task/treasure/open": return openTreasure(u);
            case "task/redpack_popup": return ok(obj("is_pop", !u.redPacketOpened && !u.redPacketRead,
                    "is_post_login", u.login, "key", "redpack_" + u.key, "pop", obj("display_title", "新人红包",
                    "display_unit", "元", "display_tag", "新人专享", "display_open_icon_url", "",
                    "amount", RED_PACKET_CASH / 100)));
            case "task/done/redpack_popup": return openRedPacket(u, pages);
            case "message/read": {
                boolean mine = body.optString("key").equals("redpack_" + u.key);
                u.redPacketRead |= mine;
                return ok(obj("success", mine));
            }
            case "take_cash/take_cash": return takeCash(u, body);
            case "invite/upload_code": return uploadInviteCode(u, body.optString("invite_code"));
            case "user/profit_remind": return profitRemind(u, pages);
            default: return fail(404, "unknown path " + path);
        }
    }

    // ---- custom tasks ----

    private static Task task(String key) { return ONE_TIME.getOrDefault(key, MULTI_TIME.get(key)); }

    private static int[] steps(User u, String key) {
        return u.steps.computeIfAbsent(key, k -> new int[task(key).steps().length]);
    }

    /** A one-time task's status or a multi-time task's progress, as the SDK reads them. */
    private JSONObject status(User u, String key) {
        Task t = task(key);
        int[] status = steps(u, key);
        int value = u.progress.getOrDefault(key, 0), total = t.steps()[status.length - 1][0], next = total;
        if (ONE_TIME.containsKey(key)) {
            int amount = t.steps()[0][1];
            return obj("task_key", key, "reward_type", t.type(), "receive_method", t.method(), "status_code",
                    status[0], "current", Math.min(value, total), "target", total, "reward_amount", amount,
                    "reward_received_value", status[0] == 2 ? amount : 0);
        }
        JSONArray steps = new JSONArray();
        for (int i = 0; i < status.length; i++) {
            int[] s = t.steps()[i];
            steps.put(obj("desc", "达到" + s[0], "step_value", s[0], "reward_type", t.type(), "reward_amount", s[1],
                    "reward_status", status[i]));
            if (s[0] > value) next = Math.min(next, s[0]);
        }
        return obj("task_key", key, "reward_type", t.type(), "receive_method", t.method(), "is_task_done",
                value >= total, "progress_value", value, "progress_next_value", next, "progress_total_value", total,
                "steps", steps);
    }

    /** Raises a task's progress to [value] (never lowers it); every step it reaches becomes receivable. */
    private JSONObject update(User u, String key, int value) {
        if (value < 0) return fail(10002, "invalid progress");
        int[] status = steps(u, key);
        int progress = u.progress.merge(key, value, Math::max);
        for (int i = 0; i < status.length; i++) {
            if (status[i] == 0 && task(key).steps()[i][0] <= progress) status[i] = 1;
        }
        return ok(status(u, key));
    }

    /** Grants every receivable step of a task (1 → 2); the amount, 0 when none. */
    private static int receive(User u, String key) {
        int[] status = steps(u, key);
        int sum = 0;
        for (int i = 0; i < status.length; i++) {
            if (status[i] == 1) {
                status[i] = 2;
                sum += task(key).steps()[i][1];
            }
        }
        return grant(u, task(key).type(), sum);
    }

    private JSONObject autoReward(User u, String key) {
        if (task(key) == null) return unknown(key);
        int amount = receive(u, key);
        return amount == 0 ? fail(10004, "nothing to receive")
                : ok(obj("task_done", obj("reward_type", task(key).type(), "reward_amount", amount)));
    }

    /** The reward of a done task: a watched ad's extra gold, the meal subsidy, or a task's receivable rewards. */
    private JSONObject reward(User u, String key) {
        if (u.pendingAds.remove(key)) return granted("gold", grant(u, "gold", AD_GOLD));
        if (key.equals("meal")) {
            long meal = mealNow(u);
            if (meal < 0) return fail(10005, "no meal subsidy now");
            u.mealTaken = meal;
            return granted("gold", grant(u, "gold", MEAL_GOLD));
        }
        if (task(key) == null) return unknown(key);
        int amount = receive(u, key);
        return amount == 0 ? fail(10004, "nothing to receive") : granted(task(key).type(), amount);
    }

    /** Quotes a reward-video task's reward; its one-time update and auto reward then pay it. */
    private JSONObject videoReward(User u, String key, String pages) {
        if (!key.contains("custom_task_excitation") || !ONE_TIME.containsKey(key)) return unknown(key);
        if (steps(u, key)[0] == 2) return fail(10006, "video reward already received");
        int amount = ONE_TIME.get(key).steps()[0][1];
        return ok(obj("reward_no", 0, "reward_tips", "看完视频得" + amount + "金币", "reward_type", "gold",
                "reward_amount", amount, "reward_mode", 0, "is_ad", false, "ad_amount", 0,
                "rit", Integer.parseInt(ritMap.optString(key)), "ad_task_key", key, "ad_btn", "", "ad_tag", "",
                "display_title_first", "恭喜获得", "display_title_second", amount + "金币",
                "btm_display_btn", "继续赚金币", "btm_schema", pageSchema(pages + "task")));
    }

    // ---- sign-in, meal, treasure ----

    private static long today() { return LocalDate.now().toEpochDay(); }

    /** Signs in for today (days run on while consecutive, 7 at most, then again from 1) and pays the day's gold. */
    private JSONObject signIn(User u) {
        int rewardNo = 1;
        if (u.lastSignDay != today()) {
            u.signDays = (u.lastSignDay == today() - 1 ? u.signDays : 0) % 7 + 1;
            u.lastSignDay = today();
            grant(u, "gold", SIGN_IN_GOLD[u.signDays - 1]);
            u.pendingAds.add(SIGN_IN_AD);
            rewardNo = 0;
        }
        JSONArray days = new JSONArray();
        for (int gold : SIGN_IN_GOLD) days.put(obj("reward_amount", gold));
        boolean ad = u.pendingAds.contains(SIGN_IN_AD);
        return ok(obj("reward_no", rewardNo, "today", u.signDays, "day_list", days, "show_ad", ad,
                "ad_amount", ad ? AD_GOLD : 0, "ad_rit", Integer.parseInt(ritMap.optString(SIGN_IN_AD)),
                "ad_task_key", SIGN_IN_AD, "display_btn", ad ? "看视频再领" + AD_GOLD + "金币" : "",
                "display_tag", ad ? "翻倍" : "", "display_title_first", rewardNo == 0 ? "签到成功" : "今日已签到",
                "display_title_second", "+" + SIGN_IN_GOLD[u.signDays - 1] + "金币"));
    }

    /** The current meal window (day * 10 + meal) when its subsidy is still to take, else -1. */
    private static long mealNow(User u) {
        int hour = LocalTime.now().getHour();
        for (int i = 0; i < MEAL_HOURS.length; i++) {
            long window = today() * 10 + i;
            if (hour >= MEAL_HOURS[i][0] && hour < MEAL_HOURS[i][1] && u.mealTaken != window) return window;
        }
        return -1;
    }

    /** reward_status 0: the meal subsidy or the treasure box can be taken now; 1: not now. */
    private JSONObject checkReward(User u, String key) {
        if (!key.equals("meal") && !key.equals("treasure")) return unknown(key);
        boolean now = key.equals("meal") ? mealNow(u) >= 0 : System.currentTimeMillis() >= u.treasureAt;
        return ok(obj("reward_status", now ? 0 : 1));
    }

    private JSONObject openTreasure(User u) {
        long now = System.currentTimeMillis();
        if (now < u.treasureAt) return fail(10005, "treasure opens in " + (u.treasureAt - now) / 1000 + " s");
        u.treasureAt = now + TREASURE_COOLDOWN_MS;
        return granted("gold", grant(u, "gold", TREASURE_GOLD));
    }

    // ---- red packet, withdraw, invite, remind ----

    private JSONObject openRedPacket(User u, String pages) {
        if (!u.login) return fail(10003, "log in first");
        if (u.redPacketOpened) return fail(10006, "red packet already opened");
        u.redPacketOpened = true;
        grant(u, "cash", RED_PACKET_CASH);
        u.pendingAds.add(RED_PACKET_AD);
        String yuan = RED_PACKET_CASH / 100 + "元";
        return ok(obj("reward_no", 0, "reward_tips", "恭喜获得" + yuan, "reward_type", "cash",
                "reward_amount", RED_PACKET_CASH, "is_ad", true, "ad", obj("amount", AD_GOLD,
                "rit", Integer.parseInt(ritMap.optString(RED_PACKET_AD)), "ad_task_key", RED_PACKET_AD,
                "display_btn", "看视频再领" + AD_GOLD + "金币", "display_tag", "加餐"),
                "display_title_first", "恭喜获得", "display_title_second", yuan,
                "btm", obj("display_btn", "去任务页赚更多", "schema", pageSchema(pages + "task")),
                "withdraw", obj("display_title", "立即提现", "display_btn", "提现" + yuan),
                "take_cash", obj("task_key", RED_PACKET_CASH_TASK, "cash_amount", RED_PACKET_CASH)));
    }

    /** Withdraws (once) at most the opened red packet's cash to the WeChat user the access token names. */
    private JSONObject takeCash(User u, JSONObject body) {
        String taskKey = body.optString("task_key"), openId = body.optString("open_id");
        int amount = body.optInt("cash_amount");
        if (!u.login) return fail(10003, "log in first");
        if (openId.isEmpty() || !openId.equals(accessTokens.get(body.optString("access_token")))) {
            return fail(10007, "WeChat authorization invalid");
        }
        if (!taskKey.equals(RED_PACKET_CASH_TASK) || !u.redPacketOpened || u.redPacketCashTaken) {
            return fail(10007, "no withdraw task " + taskKey);
        }
        if (amount <= 0 || amount > RED_PACKET_CASH || amount > u.cash) return fail(10007, "cash amount not allowed");
        u.redPacketCashTaken = true;
        u.cash -= amount;
        return ok(obj("take_cash_record_id", "wd" + (++serial)));
    }

    /** An invite code (another user's) is taken once per user and pays its inviter. */
    private JSONObject uploadInviteCode(User u, String code) {
        if (u.invited) return fail(10008, "an invite code was uploaded before");
        User inviter = users.values().stream().filter(o -> o.inviteCode().equals(code)).findFirst().orElse(null);
        if (inviter == null || inviter == u) return fail(10008, "invalid invite code " + code);
        u.invited = true;
        grant(inviter, "gold", INVITE_GOLD);
        return ok(new JSONObject());
    }

    /** What was earned since the last remind, at most once per REMIND_INTERVAL_S. */
    private JSONObject profitRemind(User u, String pages) {
        long now = System.currentTimeMillis() / 1000;
        boolean need = now >= u.nextRemind && (u.earnedGold > 0 || u.earnedCash > 0);
        String content = "已赚" + u.earnedGold + "金币、" + u.earnedCash / 100.0 + "元";
        if (need) {
            u.earnedGold = u.earnedCash = 0;
            u.nextRemind = now + REMIND_INTERVAL_S;
        }
        return ok(obj("need_remind", need, "next_remind_time", need ? u.nextRemind : Math.max(u.nextRemind, now + 600),
                "title", "收益提醒", "content", need ? content : "", "button_text", "去提现",
                "schema", pageSchema(pages + "withdraw")));
    }

    /** A notice per receivable task step, and one while today's sign-in is still to do. */
    private JSONObject notices(User u) {
        JSONArray list = new JSONArray();
        u.steps.forEach((key, status) -> {
            for (int i = 0; i < status.length; i++) {
                if (status[i] == 1) list.put(obj("task_key", key, "content", "可领取" + task(key).steps()[i][1]));
            }
        });
        if (u.lastSignDay != today()) list.put(obj("task_key", "sign_in", "content", "今日还未签到"));
        return obj("notices", list, "count", list.length());
    }

    private static int grant(User u, String type, int amount) {
        if (type.equals("cash")) {
            u.cash += amount;
            u.earnedCash += amount;
        } else {
            u.gold += amount;
            u.earnedGold += amount;
        }
        return amount;
    }

    // ---- WeChat token endpoint ----

    private JSONObject wechat(String path, Map<String, String> q) {
        String openId, refresh = q.getOrDefault("refresh_token", "");
        if (path.equals("access_token")) {
            // Only a non-empty code is checked here: the appid and secret are not validated, and a
            // code can be used again. WeChat rejects a wrong appid or secret and accepts each code
            // only once.
            if (q.getOrDefault("code", "").isEmpty()) return obj("errcode", 40029, "errmsg", "invalid code");
            // The open id is derived from the appid and the code, so each new code gives a new
            // open id. WeChat gives the same open id to the same user of an app every time.
            openId = "o" + Integer.toUnsignedString((q.get("appid") + "/" + q.get("code")).hashCode(), 36);
            refresh = "rt" + (++serial) + openId;
            refreshTokens.put(refresh, openId);
        } else if (path.equals("refresh_token")) {
            // the refresh token stays valid and is answered again with a new access token
            openId = refreshTokens.get(refresh);
            if (openId == null) return obj("errcode", 40030, "errmsg", "invalid refresh_token");
        } else {
            return obj("errcode", 40001, "errmsg", "unknown path " + path);
        }
        // The access tokens are never removed from accessTokens, so takeCash accepts them
        // indefinitely, even though expires_in says 7200 s. WeChat stops accepting an access token
        // after that time.
        String access = "at" + (++serial) + openId;
        accessTokens.put(access, openId);
        return obj("access_token", access, "expires_in", 7200, "refresh_token", refresh, "openid", openId,
                "scope", "snsapi_userinfo");
    }

    // ---- pages ----

    /** A page: shows its name and query, holds the preload marker and tells the SDK through the bridge it is shown. */
    private static String page(String name, String query) {
        return """
                <!DOCTYPE html><html><head><meta charset="utf-8"><title>%1$s</title></head><body><h1>%1$s</h1><p>%2$s</p>
                <script>
                var _luckycat_preload_success = true;
                if (window.LuckyCatBridge) window.LuckyCatBridge.call('luckycatPageReady', '{"status":true}', 'ready');
                </script></body></html>
                """.formatted(name.replace("<", "&lt;"), query == null ? "" : query.replace("<", "&lt;"));
    }

    private static String pageSchema(String url) {
        return "sslocal://luckycat?hide_bar=1&hide_status_bar=0&page_type=0&url="
                + URLEncoder.encode(url, StandardCharsets.UTF_8);
    }

    // ---- helpers ----

    private static JSONObject unknown(String key) { return fail(10001, "unknown task " + key); }

    private static JSONObject granted(String type, int amount) {
        return ok(obj("reward_type", type, "reward_amount", amount));
    }

    private static JSONObject ok(JSONObject data) { return obj("err_no", 0, "err_tips", "", "data", data); }

    private static JSONObject fail(int code, String tips) { return obj("err_no", code, "err_tips", tips); }

    /** A JSON object of alternating keys and values. */
    static JSONObject obj(Object... kv) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) json.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
