/*
 * BackendStub — stand-in for the app's own backend and for WeChat's OAuth server.
 *
 * It stands in for:
 *   - the app's backend, reached by the app at https://app.example, wardrobe.example,
 *     api.wardrobe-app.example, backend.example, ad.wardrobe-app.example,
 *     api.transfer-service.example, service.example, and its image host outfit.drarodor.com;
 *   - WeChat's OAuth server https://api.weixin.qq.com (/sns/oauth2/access_token, /sns/userinfo)
 *     and WeChat's avatar host thirdwx.qlogo.cn.
 * None of these can be reached here. One HTTPS server answers for all of them (the path decides,
 * the host name does not), from stubs/server/data.json and from what the requests did before.
 * State (money, ad uploads, transfers, access tokens, users created by login) is kept in memory
 * only: every start begins again from data.json.
 *
 * Run (Java 17 single-file launch, from the repository root):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar \
 *        [-Dstub.address=127.0.0.1] stubs/server/BackendStub.java <workdir>
 * On start it creates <workdir> if needed and, when absent, <workdir>/keystore.jks (keytool, a
 * self-signed certificate whose SAN lists every host above and localhost), <workdir>/backendstub.pem
 * (that certificate) and <workdir>/truststore.jks (holding it); password "changeit" for both stores.
 * It writes <workdir>/hosts mapping every host to the bind address, listens with HTTPS on
 * <stub.address>:443, prints "BackendStub ready" and writes <workdir>/ready.
 * A JVM reaches it with -Djdk.net.hosts.file=<workdir>/hosts
 * -Djavax.net.ssl.trustStore=<workdir>/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit;
 * curl with --resolve <host>:443:<address> --cacert <workdir>/backendstub.pem.
 *
 * Data rules (data.json):
 *   - articles: id, title, description, HTML content, images (relative paths), cover, like, type,
 *     show_type. Image URLs handed out are image_base + path; GET of any article image or cover
 *     path, or of a user's avatar path, answers a small PNG made here (colour from the path).
 *   - users: keyed by openid. Seed users openid_alice (id 10001), openid_bob (10002),
 *     openid_carol (10003), openid_welfare_ratio (10000, sharing_ratio 0.60, for the Welfare
 *     tests only) with money (yuan), today_money, sharing_ratio, channel, the remaining
 *     withdraw counts per tier (apply3 = 0.30 yuan, apply5 = 0.50, apply1 = 1, apply2 = 2,
 *     apply50 = 5, apply100 = 10, apply200 = 20) and the daily ad maxima (hf_max banner,
 *     ys_max native, cp_max interstitial, jl_max reward).
 *   - OAuth: code "code_<name>" (name of letters, digits, '_') belongs to openid "openid_<name>"
 *     and unionid "unionid_<name>". An openid not yet known is created at its first code exchange
 *     from "new_user" (zero money, nickname <name>, next free id). Any other code answers
 *     errcode 40029. appid and secret must equal data.json's wechat_app.
 *   - today_money and the ad uploads counted against the daily maxima start again each day.
 *
 * Endpoints (POST form-encoded unless said; app answers {"code":1|0,"msg":..,"data":..}):
 *   POST /api/wardrobe/article/getList    page, pageSize, keyword? -> data.data [{id,title,images,content,type,show_type}]
 *   POST /api/wardrobe/article/getDetail  id -> data {id,title,description,content,like,img_arr,cover}
 *   GET  /privacy.html, GET <image paths>
 *   POST /api/wechat_login/index          openid (form or JSON; a user id also finds its user, as the
 *                                         withdraw page's balance refreshes send it), packagename? -> the user's login data
 *   GET  /sns/oauth2/access_token         appid, secret, code, grant_type=authorization_code (WeChat's shape)
 *   GET  /sns/userinfo                    access_token, openid (WeChat's shape)
 *   POST /api/ad/check                    user_id, oaid, type, packagename -> data.is_done
 *   POST /api/ad/upload                   user_id, type, money, channel, ... -> credits money and today_money
 *   POST /api/payment/wechat_apply        user_id, money (fen), ... -> transfer in WAIT_USER_CONFIRM
 *   POST /api/payment/transfer_report     user_id, transfer_bill_no or out_bill_no -> SUCCESS, money and tier count down
 *   POST /api/payment/wechat_query        out_bill_no (or a transfer_bill_no) -> state, amount, bill numbers
 * Ad type codes: 1 reward (jl_max), 3 interstitial (cp_max), 4 banner (hf_max), 5 native (ys_max).
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS server answers every path named above: serve reads the body, params merges query and
 * body into one map (body keys win over query keys), and handle picks an answer by path alone.
 * Because handle is synchronized, each request's reads and updates of money, counts, tokens and
 * transfers happen one at a time, even though the server runs requests on a cached thread pool.
 * All state lives in the maps and fields of one instance built from data.json in main, so it is
 * lost on restart. Unknown GET or HEAD paths are answered with a PNG only if they were registered
 * as article, cover or avatar paths; everything else gets a 404 with the app's fail shape.
 */
public class BackendStub {

    static final String PASSWORD = "changeit";
    static final String ALIAS = "backendstub";
    static final String[] HOSTS = {
            "app.example", "wardrobe.example", "api.wardrobe-app.example", "backend.example",
            "ad.wardrobe-app.example", "api.transfer-service.example", "service.example",
            "outfit.drarodor.com", "api.weixin.qq.com", "thirdwx.qlogo.cn", "localhost"
    };

    /** Withdraw tier in fen -> the key of its remaining count. */
    static final Map<Integer, String> TIER_KEYS = new LinkedHashMap<>();
    /** Ad type code -> the key of its daily maximum. */
    static final Map<String, String> AD_MAX_KEYS = new LinkedHashMap<>();
    static final String[] COUNT_KEYS = {
            "apply1", "apply2", "apply3", "apply5", "apply50", "apply100", "apply200",
            "hf_max", "ys_max", "cp_max", "jl_max"
    };

    static {
        TIER_KEYS.put(30, "apply3");
        TIER_KEYS.put(50, "apply5");
        TIER_KEYS.put(100, "apply1");
        TIER_KEYS.put(200, "apply2");
        TIER_KEYS.put(500, "apply50");
        TIER_KEYS.put(1000, "apply100");
        TIER_KEYS.put(2000, "apply200");
        AD_MAX_KEYS.put("1", "jl_max");
        AD_MAX_KEYS.put("3", "cp_max");
        AD_MAX_KEYS.put("4", "hf_max");
        AD_MAX_KEYS.put("5", "ys_max");
    }

    static final Pattern CODE_PATTERN = Pattern.compile("code_([A-Za-z0-9_]+)");
    static final DateTimeFormatter WECHAT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ---- data, state ----

    static class User {
        int id;
        String openid, unionid, nickname, country, province, city, headimgurl, sharingRatio, channel;
        int sex;
        BigDecimal money, todayMoney;
        LocalDate todayDate;
        final Map<String, Integer> counts = new LinkedHashMap<>();
        final List<AdView> adViews = new ArrayList<>();

        /** today_money belongs to todayDate; a new day starts again from zero. */
        BigDecimal todayMoney() {
            if (!LocalDate.now().equals(todayDate)) {
                todayDate = LocalDate.now();
                todayMoney = BigDecimal.ZERO;
            }
            return todayMoney;
        }

        int adViewsToday(String type) {
            int n = 0;
            for (AdView v : adViews) {
                if (v.type.equals(type) && v.date.equals(LocalDate.now())) {
                    n++;
                }
            }
            return n;
        }
    }

    static class AdView {
        String type, channel;
        BigDecimal money;
        LocalDate date;
    }

    static class Transfer {
        String outBillNo, transferBillNo, state, packageInfo, createTime, updateTime;
        int userId, amountFen;
    }

    final JsonObject data;
    final List<JsonObject> articles = new ArrayList<>();
    final Map<String, User> usersByOpenid = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();          // access_token -> openid
    final Map<String, Transfer> transfers = new LinkedHashMap<>(); // out_bill_no -> transfer
    final Map<String, byte[]> images = new HashMap<>();           // path -> PNG
    int billSeq = 0;

    BackendStub(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            articles.add(a);
            for (JsonElement img : a.getAsJsonArray("images")) {
                images.put(img.getAsString(), null);
            }
            if (a.has("cover") && !a.get("cover").getAsString().isEmpty()) {
                images.put(a.get("cover").getAsString(), null);
            }
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("users").entrySet()) {
            addUser(e.getKey(), e.getValue().getAsJsonObject());
        }
    }

    User addUser(String openid, JsonObject o) {
        User u = new User();
        u.openid = openid;
        u.id = o.get("id").getAsInt();
        u.unionid = str(o, "unionid");
        u.nickname = str(o, "nickname");
        u.sex = o.has("sex") ? o.get("sex").getAsInt() : 0;
        u.country = str(o, "country");
        u.province = str(o, "province");
        u.city = str(o, "city");
        u.headimgurl = str(o, "headimgurl");
        u.money = new BigDecimal(o.get("money").getAsString());
        u.todayMoney = new BigDecimal(o.get("today_money").getAsString());
        u.todayDate = LocalDate.now();
        u.sharingRatio = str(o, "sharing_ratio");
        u.channel = str(o, "channel");
        for (String k : COUNT_KEYS) {
            u.counts.put(k, o.has(k) ? o.get(k).getAsInt() : 0);
        }
        if (!u.headimgurl.isEmpty()) {
            images.put(u.headimgurl, null);
        }
        usersByOpenid.put(openid, u);
        return u;
    }

    User userById(String id) {
        for (User u : usersByOpenid.values()) {
            if (String.valueOf(u.id).equals(id)) {
                return u;
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String yuan(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(WECHAT_TIME);
    }

    // ---- answers ----

    static class Answer {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;

        static Answer json(JsonObject o) {
            Answer a = new Answer();
            a.body = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
            return a;
        }

        static Answer ok(String msg, JsonElement data) {
            JsonObject o = new JsonObject();
            o.addProperty("code", 1);
            o.addProperty("msg", msg);
            o.add("data", data);
            return json(o);
        }

        static Answer fail(String msg) {
            JsonObject o = new JsonObject();
            o.addProperty("code", 0);
            o.addProperty("msg", msg);
            o.add("data", new JsonObject());
            return json(o);
        }

        static Answer wechatError(int errcode, String errmsg) {
            JsonObject o = new JsonObject();
            o.addProperty("errcode", errcode);
            o.addProperty("errmsg", errmsg);
            return json(o);
        }
    }

    synchronized Answer handle(String method, String path, Map<String, String> p) {
        switch (path) {
            case "/api/wardrobe/article/getList":
                return getList(p);
            case "/api/wardrobe/article/getDetail":
                return getDetail(p);
            case "/privacy.html": {
                Answer a = new Answer();
                a.contentType = "text/html; charset=utf-8";
                a.body = data.get("privacy_html").getAsString().getBytes(StandardCharsets.UTF_8);
                return a;
            }
            case "/api/wechat_login/index":
                return wechatLogin(p);
            case "/sns/oauth2/access_token":
                return accessToken(p);
            case "/sns/userinfo":
                return userInfo(p);
            case "/api/ad/check":
                return adCheck(p);
            case "/api/ad/upload":
                return adUpload(p);
            case "/api/payment/wechat_apply":
                return wechatApply(p);
            case "/api/payment/transfer_report":
                return transferReport(p);
            case "/api/payment/wechat_query":
                return wechatQuery(p);
            default:
                if (("GET".equals(method) || "HEAD".equals(method)) && images.containsKey(path)) {
                    Answer a = new Answer();
                    a.contentType = "image/png";
                    a.body = images.computeIfAbsent(path, BackendStub::png);
                    return a;
                }
                Answer a = Answer.fail("接口不存在: " + path);
                a.status = 404;
                return a;
        }
    }

    // articles

    static String plainText(String html) {
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
    }

    Answer getList(Map<String, String> p) {
        int page, pageSize;
        try {
            page = Integer.parseInt(p.getOrDefault("page", "1").trim());
            pageSize = Integer.parseInt(p.getOrDefault("pageSize", "10").trim());
        } catch (NumberFormatException e) {
            return Answer.fail("参数错误: page/pageSize");
        }
        if (page < 1 || pageSize < 1) {
            return Answer.fail("参数错误: page/pageSize");
        }
        String keyword = p.getOrDefault("keyword", "").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : articles) {
            if (keyword.isEmpty()
                    || str(a, "title").contains(keyword)
                    || str(a, "description").contains(keyword)
                    || plainText(str(a, "content")).contains(keyword)) {
                found.add(a);
            }
        }
        JsonArray list = new JsonArray();
        int from = (page - 1) * pageSize;
        for (int i = from; i < Math.min(found.size(), from + pageSize); i++) {
            JsonObject a = found.get(i);
            List<String> paths = new ArrayList<>();
            for (JsonElement img : a.getAsJsonArray("images")) {
                paths.add(img.getAsString());
            }
            // An article without images is listed with its cover.
            if (paths.isEmpty() && !str(a, "cover").isEmpty()) {
                paths.add(str(a, "cover"));
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", a.get("id").getAsInt());
            item.addProperty("title", str(a, "title"));
            item.addProperty("images", String.join(",", paths));
            item.addProperty("content", str(a, "content"));
            item.addProperty("type", a.get("type").getAsInt());
            item.addProperty("show_type", a.get("show_type").getAsInt());
            list.add(item);
        }
        JsonObject d = new JsonObject();
        d.addProperty("total", found.size());
        d.addProperty("per_page", pageSize);
        d.addProperty("current_page", page);
        d.addProperty("last_page", Math.max(1, (found.size() + pageSize - 1) / pageSize));
        d.add("data", list);
        return Answer.ok("获取成功", d);
    }

    Answer getDetail(Map<String, String> p) {
        String id = p.getOrDefault("id", "").trim();
        for (JsonObject a : articles) {
            if (a.get("id").getAsString().equals(id)) {
                String base = data.get("image_base").getAsString();
                JsonArray imgArr = new JsonArray();
                for (JsonElement img : a.getAsJsonArray("images")) {
                    imgArr.add(base + img.getAsString());
                }
                JsonObject d = new JsonObject();
                d.addProperty("id", a.get("id").getAsInt());
                d.addProperty("title", str(a, "title"));
                d.addProperty("description", str(a, "description"));
                d.addProperty("content", str(a, "content"));
                d.addProperty("like", a.get("like").getAsInt());
                d.add("img_arr", imgArr);
                d.addProperty("cover", str(a, "cover").isEmpty() ? "" : base + str(a, "cover"));
                return Answer.ok("获取成功", d);
            }
        }
        return Answer.fail(id.isEmpty() ? "缺少文章id" : "文章不存在: " + id);
    }

    // login

    JsonObject loginData(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("id", u.id);
        d.addProperty("openid", u.openid);
        d.addProperty("nickname", u.nickname);
        d.addProperty("money", yuan(u.money));
        d.addProperty("today_money", yuan(u.todayMoney()));
        d.addProperty("sharing_ratio", u.sharingRatio);
        d.addProperty("channel", u.channel);
        for (String k : COUNT_KEYS) {
            d.addProperty(k, u.counts.get(k));
        }
        return d;
    }

    Answer wechatLogin(Map<String, String> p) {
        String openid = p.getOrDefault("openid", "").trim();
        if (openid.isEmpty()) {
            return Answer.fail("缺少openid");
        }
        User u = usersByOpenid.get(openid);
        if (u == null) {
            u = userById(openid);
        }
        if (u == null) {
            return Answer.fail("用户不存在: " + openid);
        }
        return Answer.ok("登录成功", loginData(u));
    }

    // WeChat OAuth

    Answer accessToken(Map<String, String> p) {
        JsonObject app = data.getAsJsonObject("wechat_app");
        if (!str(app, "appid").equals(p.get("appid"))) {
            return Answer.wechatError(40013, "invalid appid");
        }
        if (!str(app, "secret").equals(p.get("secret"))) {
            return Answer.wechatError(40125, "invalid appsecret");
        }
        if (!"authorization_code".equals(p.get("grant_type"))) {
            return Answer.wechatError(40002, "invalid grant_type");
        }
        // In this stub a code matching the pattern can be exchanged any number of times and never
        // lapses, unlike WeChat's server, where each OAuth code works only once and expires within
        // minutes.
        Matcher m = CODE_PATTERN.matcher(p.getOrDefault("code", ""));
        if (!m.matches()) {
            return Answer.wechatError(40029, "invalid code");
        }
        String name = m.group(1);
        String openid = "openid_" + name;
        User u = usersByOpenid.get(openid);
        if (u == null) {
            JsonObject o = data.getAsJsonObject("new_user").deepCopy();
            int maxId = 0;
            for (User other : usersByOpenid.values()) {
                maxId = Math.max(maxId, other.id);
            }
            o.addProperty("id", maxId + 1);
            o.addProperty("unionid", "unionid_" + name);
            o.addProperty("nickname", name);
            u = addUser(openid, o);
            System.out.println("BackendStub: new user " + openid + " id " + u.id);
        }
        String token = "ACCESS_TOKEN_" + UUID.randomUUID().toString().replace("-", "");
        // The token stays valid in this map until the process ends, although expires_in says 7200;
        // WeChat's server stops accepting an OAuth access token after those two hours.
        tokens.put(token, openid);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        // This refresh token is stored nowhere and no path in handle accepts it, so it cannot
        // renew anything here, unlike WeChat's server, which issues a new access token for it at
        // /sns/oauth2/refresh_token.
        o.addProperty("refresh_token", "REFRESH_TOKEN_" + UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("openid", openid);
        o.addProperty("scope", "snsapi_userinfo");
        o.addProperty("unionid", u.unionid);
        return Answer.json(o);
    }

    Answer userInfo(Map<String, String> p) {
        String openid = tokens.get(p.getOrDefault("access_token", ""));
        if (openid == null) {
            return Answer.wechatError(40001, "invalid credential, access_token is invalid or not latest");
        }
        if (!openid.equals(p.get("openid"))) {
            return Answer.wechatError(40003, "invalid openid");
        }
        User u = usersByOpenid.get(openid);
        JsonObject o = new JsonObject();
        o.addProperty("openid", u.openid);
        o.addProperty("nickname", u.nickname);
        o.addProperty("sex", u.sex);
        o.addProperty("province", u.province);
        o.addProperty("city", u.city);
        o.addProperty("country", u.country);
        o.addProperty("headimgurl", u.headimgurl.isEmpty() ? "" : data.get("avatar_base").getAsString() + u.headimgurl);
        o.add("privilege", new JsonArray());
        o.addProperty("unionid", u.unionid);
        return Answer.json(o);
    }

    // ads

    Answer adCheck(Map<String, String> p) {
        String type = p.getOrDefault("type", "").trim();
        String maxKey = AD_MAX_KEYS.get(type);
        if (maxKey == null) {
            return Answer.fail("广告类型错误: " + type);
        }
        User u = userById(p.getOrDefault("user_id", "").trim());
        if (u == null) {
            return Answer.fail("用户不存在，请先登录");
        }
        int done = u.adViewsToday(type);
        JsonObject d = new JsonObject();
        d.addProperty("is_done", done >= u.counts.get(maxKey) ? 1 : 0);
        return Answer.ok("检查成功", d);
    }

    Answer adUpload(Map<String, String> p) {
        String type = p.getOrDefault("type", "").trim();
        if (!AD_MAX_KEYS.containsKey(type)) {
            return Answer.fail("广告类型错误: " + type);
        }
        User u = userById(p.getOrDefault("user_id", "").trim());
        if (u == null) {
            return Answer.fail("用户不存在，请先登录");
        }
        BigDecimal money;
        try {
            money = new BigDecimal(p.getOrDefault("money", "").trim());
        } catch (NumberFormatException e) {
            return Answer.fail("参数错误: money");
        }
        if (money.signum() < 0) {
            return Answer.fail("参数错误: money");
        }
        AdView v = new AdView();
        v.type = type;
        v.channel = p.getOrDefault("channel", "");
        v.money = money;
        v.date = LocalDate.now();
        u.adViews.add(v);
        u.money = u.money.add(money);
        u.todayMoney = u.todayMoney().add(money);
        JsonObject d = new JsonObject();
        d.addProperty("is_success", 1);
        return Answer.ok("上报成功", d);
    }

    // withdraw

    Answer wechatApply(Map<String, String> p) {
        User u = userById(p.getOrDefault("user_id", "").trim());
        if (u == null) {
            return Answer.fail("用户不存在，请先登录");
        }
        int fen;
        try {
            fen = Integer.parseInt(p.getOrDefault("money", "").trim());
        } catch (NumberFormatException e) {
            return Answer.fail("参数错误: money");
        }
        String tierKey = TIER_KEYS.get(fen);
        if (tierKey == null) {
            return Answer.fail("提现金额不在可选档位内");
        }
        if (u.money.compareTo(BigDecimal.valueOf(fen, 2)) < 0) {
            return Answer.fail("余额不足，无法提现");
        }
        if (u.counts.get(tierKey) <= 0) {
            return Answer.fail("该档位提现次数已用完");
        }
        billSeq++;
        String stamp = OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        Transfer t = new Transfer();
        t.outBillNo = String.format(Locale.ROOT, "OB%s%04d", stamp, billSeq);
        t.transferBillNo = String.format(Locale.ROOT, "1330000%s%06d", stamp, billSeq);
        t.userId = u.id;
        t.amountFen = fen;
        t.state = "WAIT_USER_CONFIRM";
        t.createTime = now();
        t.updateTime = t.createTime;
        t.packageInfo = Base64.getEncoder().encodeToString(
                ("transfer_bill_no=" + t.transferBillNo + "&amount=" + fen).getBytes(StandardCharsets.UTF_8));
        transfers.put(t.outBillNo, t);
        JsonObject d = new JsonObject();
        d.addProperty("out_bill_no", t.outBillNo);
        d.addProperty("transfer_bill_no", t.transferBillNo);
        d.addProperty("create_time", t.createTime);
        d.addProperty("state", t.state);
        d.addProperty("package_info", t.packageInfo);
        return Answer.ok("转账申请已提交", d);
    }

    Transfer findTransfer(String outBillNo, String transferBillNo) {
        for (Transfer t : transfers.values()) {
            if ((!outBillNo.isEmpty() && t.outBillNo.equals(outBillNo))
                    || (!transferBillNo.isEmpty() && t.transferBillNo.equals(transferBillNo))) {
                return t;
            }
        }
        return null;
    }

    Answer transferReport(Map<String, String> p) {
        Transfer t = findTransfer(p.getOrDefault("out_bill_no", "").trim(), p.getOrDefault("transfer_bill_no", "").trim());
        if (t == null) {
            return Answer.fail("转账单不存在");
        }
        if (!String.valueOf(t.userId).equals(p.getOrDefault("user_id", "").trim())) {
            return Answer.fail("转账单不属于该用户");
        }
        if (!"WAIT_USER_CONFIRM".equals(t.state)) {
            return Answer.fail("该转账已处理，状态: " + t.state);
        }
        User u = userById(String.valueOf(t.userId));
        String tierKey = TIER_KEYS.get(t.amountFen);
        BigDecimal amount = BigDecimal.valueOf(t.amountFen, 2);
        if (u.money.compareTo(amount) < 0) {
            return Answer.fail("余额不足，无法提现");
        }
        if (u.counts.get(tierKey) <= 0) {
            return Answer.fail("该档位提现次数已用完");
        }
        u.money = u.money.subtract(amount);
        u.counts.put(tierKey, u.counts.get(tierKey) - 1);
        t.state = "SUCCESS";
        t.updateTime = now();
        JsonObject d = new JsonObject();
        d.addProperty("out_bill_no", t.outBillNo);
        d.addProperty("transfer_bill_no", t.transferBillNo);
        d.addProperty("state", t.state);
        return Answer.ok("转账成功已记录", d);
    }

    Answer wechatQuery(Map<String, String> p) {
        // The app's poll hands its transfer bill number in out_bill_no, so either number is found.
        String no = p.getOrDefault("out_bill_no", "").trim();
        if (no.isEmpty()) {
            return Answer.fail("缺少out_bill_no");
        }
        Transfer t = findTransfer(no, no);
        if (t == null) {
            return Answer.fail("转账单不存在: " + no);
        }
        JsonObject d = new JsonObject();
        d.addProperty("out_bill_no", t.outBillNo);
        d.addProperty("transfer_bill_no", t.transferBillNo);
        d.addProperty("state", t.state);
        d.addProperty("amount", t.amountFen);
        d.addProperty("create_time", t.createTime);
        d.addProperty("update_time", t.updateTime);
        return Answer.ok("查询成功", d);
    }

    // ---- PNG placeholder ----

    /** A 64x64 solid PNG whose colour comes from the path, so different images tell apart. */
    static byte[] png(String path) {
        int w = 64, h = 64;
        int hash = path.hashCode();
        byte r = (byte) (64 + ((hash >> 16) & 0x7f)), g = (byte) (64 + ((hash >> 8) & 0x7f)), b = (byte) (64 + (hash & 0x7f));
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = r;
                raw[i++] = g;
                raw[i++] = b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, body.length);
        out.writeBytes(t);
        out.writeBytes(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        writeInt(out, (int) crc.getValue());
    }

    static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ---- HTTP ----

    static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (contentType != null && contentType.contains("json") && text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    p.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else {
            parseForm(text, p);
        }
        return p;
    }

    static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    void serve(HttpExchange ex) throws IOException {
        Answer a;
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try (InputStream in = ex.getRequestBody()) {
            Map<String, String> p = params(ex, in.readAllBytes());
            a = handle(method, path, p);
            String host = ex.getRequestHeaders().getFirst("Host");
            System.out.println(method + " " + host + path + " " + p + " -> " + a.status + " "
                    + (a.contentType.startsWith("application/json") ? abbreviate(new String(a.body, StandardCharsets.UTF_8)) : a.contentType));
        } catch (Exception e) {
            e.printStackTrace();
            a = Answer.fail("服务器错误: " + e);
            a.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", a.contentType);
        boolean head = "HEAD".equals(method);
        ex.sendResponseHeaders(a.status, head ? -1 : a.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) {
                os.write(a.body);
            }
        }
    }

    // ---- start ----

    static void keytool(Path dir, String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(List.of(args));
        Process proc = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String output = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (proc.waitFor() != 0) {
            throw new IOException("keytool failed: " + cmd + "\n" + output);
        }
    }

    static void ensureStores(Path dir) throws Exception {
        Path keystore = dir.resolve("keystore.jks");
        Path pem = dir.resolve("backendstub.pem");
        Path truststore = dir.resolve("truststore.jks");
        if (!Files.exists(keystore)) {
            StringBuilder san = new StringBuilder("SAN=");
            for (int i = 0; i < HOSTS.length; i++) {
                san.append(i > 0 ? "," : "").append("dns:").append(HOSTS[i]);
            }
            san.append(",ip:127.0.0.1");
            keytool(dir, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=BackendStub", "-ext", san.toString(),
                    "-keystore", keystore.toString(), "-storetype", "JKS",
                    "-storepass", PASSWORD, "-keypass", PASSWORD);
            Files.deleteIfExists(pem);
            Files.deleteIfExists(truststore);
        }
        if (!Files.exists(pem)) {
            keytool(dir, "-exportcert", "-rfc", "-alias", ALIAS, "-keystore", keystore.toString(),
                    "-storepass", PASSWORD, "-file", pem.toString());
        }
        if (!Files.exists(truststore)) {
            keytool(dir, "-importcert", "-noprompt", "-alias", ALIAS, "-file", pem.toString(),
                    "-keystore", truststore.toString(), "-storetype", "JKS", "-storepass", PASSWORD);
        }
    }

    static Path dataFile() throws Exception {
        String explicit = System.getProperty("stub.data");
        if (explicit != null) {
            return Paths.get(explicit);
        }
        // Single-file launch: the code source is this .java file, data.json lies beside it.
        Path source = Paths.get(BackendStub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return (Files.isDirectory(source) ? source : source.getParent()).resolve("data.json");
    }

    private static String abbreviate(String s) {
        return s.length() <= 300 ? s : s.substring(0, 300) + "...";
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java -cp gson.jar [-Dstub.address=ADDR] BackendStub.java <workdir>");
            System.exit(2);
        }
        Path dir = Paths.get(args[0]).toAbsolutePath();
        Files.createDirectories(dir);
        Files.deleteIfExists(dir.resolve("ready"));
        String address = System.getProperty("stub.address", "127.0.0.1");

        JsonObject data;
        try (InputStream in = new FileInputStream(dataFile().toFile())) {
            data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        BackendStub stub = new BackendStub(data);

        ensureStores(dir);
        StringBuilder hosts = new StringBuilder();
        for (String host : HOSTS) {
            hosts.append(address).append(' ').append(host).append('\n');
        }
        Files.writeString(dir.resolve("hosts"), hosts.toString());

        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(dir.resolve("keystore.jks").toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", stub::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();

        System.out.println("BackendStub ready");
        System.out.flush();
        Files.writeString(dir.resolve("ready"), address + "\n");
    }
}
