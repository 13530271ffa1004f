/*
 * Stands in for the app's backend (Constants.SERVER): a small HTTP server on 127.0.0.1 that answers
 * every path Constants names, as the app calls them. Users, SMS codes, posts,
 * collections, browse histories, feedback and uploaded images live in memory; the catalogue, banners,
 * weather, version and loan rates come from seed.json. SMS codes are written to the log, as a gateway
 * would send them. It also serves the compare page, product pages, images and the update APK.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer implements HttpHandler {

    private static final int PAGE_SIZE = 10;
    /** 服务类型名称，下标即 server_type */
    private static final String[] SERVER_TYPES = {"", "求租", "出租", "二手机", "求职", "招聘", "维修"};

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<Integer, String> cities;
    private final Random random = new Random();
    private volatile int vision;

    // ---- state -------------------------------------------------------------------------------
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    /** "reg:"/"pwd:" + mobile, after the code was checked */
    private final Set<String> verified = new HashSet<String>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final List<Post> posts = new ArrayList<Post>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<String, List<Mark>> collections = new HashMap<String, List<Mark>>();
    private final Map<String, List<Mark>> histories = new HashMap<String, List<Mark>>();
    private final Map<String, Integer> productViews = new HashMap<String, Integer>();
    private final List<String> feedbacks = new ArrayList<String>();
    private final Map<String, byte[]> generatedImages = new HashMap<String, byte[]>();
    private byte[] apk;
    private int nextUid = 1000, nextSid = 0, nextPic = 0;
    private long nextOrder = 0;

    static final class User {
        String uid, mobile, pwd, name, imageUrl, rcode, regTime, openid;
        int cityId = -1, sex, score;
    }

    static final class Post {
        String sid, uid, updated;
        int type, views;
        long order;
        JsonObject data;
    }

    /** 收藏或浏览过的商品 */
    static final class Mark {
        String gid, time;

        Mark(String gid, String time) {
            this.gid = gid;
            this.time = time;
        }
    }

    private StandInServer(int port) throws IOException {
        seed = JsonParser.parseString(read(System.getProperty("market.seed", "stubs/server/seed.json")))
                .getAsJsonObject();
        cities = loadCities(System.getProperty("market.cities", "src/main/assets/city.json"));
        vision = seed.getAsJsonObject("version").get("vision").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject g = e.getAsJsonObject();
            productViews.put(g.get("id").getAsString(), g.get("view_count").getAsInt());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    // ---- public API --------------------------------------------------------------------------

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to the mobile, or null. */
    public String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The feedback texts received so far, each as "uid: content". */
    public synchronized List<String> feedbacks() {
        return new ArrayList<String>(feedbacks);
    }

    /** The version code GetVisionInfo offers (seed.json gives the default). */
    public void setVersion(int vision) {
        this.vision = vision;
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server listening on " + server.baseUrl());
    }

    // ---- HTTP --------------------------------------------------------------------------------

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String lower = path.toLowerCase(Locale.ROOT);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host + "/" : baseUrl();
            JsonObject p = new JsonObject();
            byte[] pic = parseRequest(ex, p);
            if (lower.equals("car_ck.html")) {
                send(ex, 200, "text/html; charset=utf-8",
                        productsHtml("车型对比", findProducts(str(p, "ids")), base));
            } else if (lower.startsWith("goods/") && lower.endsWith(".html")) {
                List<JsonObject> one = findProducts(path.substring(6, path.length() - 5));
                if (one.isEmpty()) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=utf-8",
                        productsHtml(one.get(0).get("name").getAsString(), one, base));
            } else if (lower.startsWith("img/")) {
                send(ex, 200, "image/png", generatedImage(lower));
            } else if (lower.startsWith("upload/")) {
                byte[] jpeg = uploads.get(lower.replaceAll("^upload/(thumb/)?|\\.jpg$", ""));
                if (jpeg == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/jpeg", jpeg);
            } else if (lower.startsWith("apk/")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else {
                JsonObject reply = route(lower, p, pic, base);
                send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                        GSON.toJson(reply == null ? fail("未知接口: " + path) : reply)
                                .getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Reads the query and the body into p: a JSON body (plain or URL-encoded), or form fields where
     * req holds the JSON params and pic a base64 JPEG. Returns the decoded pic, or null.
     */
    private byte[] parseRequest(HttpExchange ex, JsonObject p) throws IOException {
        byte[] pic = null;
        Map<String, String> query = formDecode(ex.getRequestURI().getRawQuery());
        for (Map.Entry<String, String> e : query.entrySet()) p.addProperty(e.getKey(), e.getValue());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            merge(p, body);
        } else if (body.contains("=")) {
            for (Map.Entry<String, String> e : formDecode(body).entrySet()) {
                if (e.getKey().equals("req")) merge(p, e.getValue());
                else if (e.getKey().equals("pic")) pic = Base64.getMimeDecoder().decode(e.getValue());
                else p.addProperty(e.getKey(), e.getValue());
            }
        } else if (!body.isEmpty()) {
            merge(p, URLDecoder.decode(body, "UTF-8"));
        }
        return pic;
    }

    private JsonObject route(String path, JsonObject p, byte[] pic, String base) {
        switch (path) {
            case "machine/login": return login(p, base);
            case "machine/getuserinfo": return getUserInfo(p, base);
            case "machine/editpwd": return editPwd(p);
            case "machine/edituserinfo": return editUserInfo(p, pic, base);
            case "machine/feedback": return feedback(p);
            case "machine/getverycode": return sendSmsCode(p, false);
            case "machine/getpwdcode": return sendSmsCode(p, true);
            case "machine/validverycode": return verifySmsCode(p, false);
            case "machine/validpwdverycode": return verifySmsCode(p, true);
            case "machine/registered": return register(p, base);
            case "machine/setpwd": return resetPwd(p, base);
            case "machine/mycollandbrowse": return myGoods(p, base);
            case "machine/mypublish": return myPublish(p, base);
            case "machine/getweather": return weather(p);
            case "machine/getadslist": return banners(p, base);
            case "machine/searchbrands": return searchBrands(p, base);
            case "machine/searchproduct": return searchProducts(p, base);
            case "machine/getgoodsbrowerank": return ranking(p, base);
            case "machine/getproductimages": return productImages(p, base);
            case "machine/getproductdetails": return productDetail(p, base);
            case "machine/getprodcapparams": return productParams(p);
            case "machine/collectionproduct": return collect(p);
            case "machine/upgradecalcuparams": return calculatorParams(p);
            case "machine/selectserver":
            case "machine/getserverbyparams":
            case "machine/getserverlist": return listPosts(p, base);
            case "machine/getserviceinfo": return postDetail(p, base);
            case "machine/topserver": return toTop(p);
            case "machine/soliciting": return publish(1, p);
            case "machine/rent": return publish(2, p);
            case "machine/used": return publish(3, p);
            case "machine/lookwork": return publish(4, p);
            case "machine/lookmachinist": return publish(5, p);
            case "machine/repair": return publish(6, p);
            case "machine/uploadimage": return uploadImage(p, pic, base);
            case "machine/getvisioninfo": return version(base);
            // NoHttp 的 QQ 快捷登录（表单字段 method=vone-Member-quickLogin）
            case "index.php/api-interfaces-input_one": return qqLogin(p, base);
            default: return null;
        }
    }

    // ---- users -------------------------------------------------------------------------------

    private JsonObject login(JsonObject p, String base) {
        User u = byMobile(str(p, "name"));
        if (u == null || u.pwd == null || !u.pwd.equals(str(p, "pwd"))) return fail("手机号或密码错误");
        return ok("登录成功", userJson(u, base));
    }

    private JsonObject getUserInfo(JsonObject p, String base) {
        User u = users.get(str(p, "uid"));
        return u == null ? fail("用户不存在") : ok("", userJson(u, base));
    }

    private JsonObject editPwd(JsonObject p) {
        User u = users.get(str(p, "uid"));
        if (u == null) return fail("用户不存在，请重新登录");
        if (u.pwd == null || !u.pwd.equals(str(p, "oldpwd"))) return fail("原密码错误");
        String pwd = str(p, "newpwd");
        if (pwd == null || pwd.length() < 6 || pwd.length() > 20) return fail("密码长度为6-20位");
        u.pwd = pwd;
        return ok("密码修改成功", null);
    }

    private JsonObject editUserInfo(JsonObject p, byte[] pic, String base) {
        User u = users.get(str(p, "uid"));
        if (u == null) return fail("用户不存在，请重新登录");
        String value = str(p, "value");
        switch (num(p, "item", 0)) {
            case 1:
                if (pic == null) return fail("请选择头像");
                u.imageUrl = "upload/" + storeUpload(pic) + ".jpg";
                break;
            case 2:
                if (value == null || value.trim().isEmpty()) return fail("昵称不能为空");
                u.name = value.trim();
                break;
            case 3:
                u.sex = num(p, "value", 0);
                break;
            case 4:
                u.cityId = num(p, "value", -1);
                break;
            default:
                return fail("未知的修改项");
        }
        return ok("修改成功", userJson(u, base));
    }

    private JsonObject feedback(JsonObject p) {
        String content = str(p, "content");
        if (content == null || content.trim().isEmpty()) return fail("反馈内容不能为空");
        feedbacks.add(str(p, "uid") + ": " + content);
        System.out.println("Feedback from " + str(p, "uid") + ": " + content);
        return ok("感谢您的反馈", null);
    }

    private JsonObject sendSmsCode(JsonObject p, boolean reset) {
        String mobile = str(p, "mobile");
        if (mobile == null || mobile.length() < 11) return fail("手机号码格式不正确");
        boolean known = byMobile(mobile) != null;
        if (!reset && known) return fail("该手机号已注册");
        if (reset && !known) return fail("该手机号未注册");
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": code " + code);
        return ok("验证码已发送，请注意查收", map("mobile", mobile));
    }

    private JsonObject verifySmsCode(JsonObject p, boolean reset) {
        String mobile = str(p, "mobile");
        String code = mobile == null ? null : smsCodes.get(mobile);
        if (code == null || !code.equals(str(p, "code"))) return fail("验证码错误");
        verified.add((reset ? "pwd:" : "reg:") + mobile);
        return ok("验证成功", null);
    }

    private JsonObject register(JsonObject p, String base) {
        String mobile = str(p, "mobile");
        String pwd = str(p, "pwd");
        if (!verified.contains("reg:" + mobile)) return fail("请先验证手机号");
        if (byMobile(mobile) != null) return fail("该手机号已注册");
        if (pwd == null || pwd.length() < 6 || pwd.length() > 20) return fail("密码长度为6-20位");
        verified.remove("reg:" + mobile);
        User u = newUser();
        u.mobile = mobile;
        u.pwd = pwd;
        u.name = "用户" + mobile.substring(mobile.length() - 4);
        return ok("注册成功", userJson(u, base));
    }

    private JsonObject resetPwd(JsonObject p, String base) {
        String mobile = str(p, "mobile");
        String pwd = str(p, "newpwd");
        User u = byMobile(mobile);
        if (u == null || !verified.contains("pwd:" + mobile)) return fail("请先验证手机号");
        if (pwd == null || pwd.length() < 6 || pwd.length() > 20) return fail("密码长度为6-20位");
        verified.remove("pwd:" + mobile);
        u.pwd = pwd;
        return ok("密码已重置", userJson(u, base));
    }

    private JsonObject qqLogin(JsonObject p, String base) {
        String openid = str(p, "openid");
        if (openid == null || openid.isEmpty()) return fail("缺少openid");
        User u = null;
        for (User each : users.values()) if (openid.equals(each.openid)) u = each;
        if (u == null) {
            u = newUser();
            u.openid = openid;
        }
        // 空值表示QQ没有给出，保留已有的
        String nickname = str(p, "nickname"), picture = str(p, "figureurl_qq_1");
        if (nickname != null && !nickname.isEmpty()) u.name = nickname;
        if (picture != null && !picture.isEmpty()) u.imageUrl = picture;
        if ("男".equals(str(p, "gender"))) u.sex = 1;
        if ("女".equals(str(p, "gender"))) u.sex = 2;
        return ok("登录成功", userJson(u, base));
    }

    private User newUser() {
        User u = new User();
        u.uid = String.valueOf(++nextUid);
        u.rcode = "TJ" + u.uid;
        u.regTime = now();
        users.put(u.uid, u);
        return u;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile != null && u.mobile.equals(mobile)) return u;
        return null;
    }

    private Map<String, Object> userJson(User u, String base) {
        return map("uid", u.uid, "mobile", u.mobile, "name", u.name, "image_url", expand(u.imageUrl, base),
                "rcode", u.rcode, "score", String.valueOf(u.score), "reg_time", u.regTime,
                "city_id", u.cityId, "sex", u.sex);
    }

    // ---- catalogue ---------------------------------------------------------------------------

    private JsonObject weather(JsonObject p) {
        JsonObject w = seed.getAsJsonObject("weather");
        String cityno = str(p, "cityno");
        JsonElement text = cityno != null && w.has(cityno) ? w.get(cityno) : w.get("default");
        String city = cityno == null ? null : cities.get(num(p, "cityno", 0));
        return ok("", Collections.singletonList(map("city", city != null ? city : str(p, "city"),
                "text_day", text.getAsString())));
    }

    private JsonObject banners(JsonObject p, String base) {
        JsonArray page = seed.getAsJsonObject("banners").getAsJsonArray(String.valueOf(num(p, "pageid", 1)));
        List<Object> list = new ArrayList<Object>();
        if (page != null) {
            for (JsonElement e : page) {
                JsonObject b = e.getAsJsonObject();
                list.add(map("pic_url", expand(b.get("pic_url").getAsString(), base),
                        "url", expand(b.get("url").getAsString(), base)));
            }
        }
        return ok("", list);
    }

    private JsonObject searchBrands(JsonObject p, String base) {
        int mtype = num(p, "mtype", 0);
        int series = num(p, "series", -1);
        String keyword = keyword(p);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray("brands")) {
            JsonObject b = e.getAsJsonObject();
            if (mtype > 0 && b.get("mtype").getAsInt() != mtype) continue;
            if (series > 0 && b.get("series").getAsInt() != series) continue;
            if (keyword != null && !contains(b.get("brand_name").getAsString(), keyword)) continue;
            found.add(b);
        }
        sortByKeys(found, str(p, "order"));
        List<Object> list = new ArrayList<Object>();
        for (JsonObject b : page(found, p)) {
            list.add(map("id", b.get("id").getAsString(), "brand_name", b.get("brand_name").getAsString(),
                    "url", expand(b.get("url").getAsString(), base)));
        }
        return ok("", list);
    }

    /** order names sort keys ("IF_TOP desc, ORDER_VALUE asc"); unknown keys sort nothing */
    private static void sortByKeys(List<JsonObject> list, String order) {
        if (order == null) return;
        final List<String> keys = new ArrayList<String>();
        final List<Boolean> desc = new ArrayList<Boolean>();
        for (String part : order.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) continue;
            keys.add(words[0].toLowerCase(Locale.ROOT));
            desc.add(words.length > 1 && words[1].equalsIgnoreCase("desc"));
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                for (int i = 0; i < keys.size(); i++) {
                    int c = Double.compare(number(a, keys.get(i)), number(b, keys.get(i)));
                    if (c != 0) return desc.get(i) ? -c : c;
                }
                return 0;
            }
        });
    }

    private static double number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsDouble() : 0;
    }

    private JsonObject searchProducts(JsonObject p, String base) {
        int mtype = num(p, "mtype", 0);
        String brandId = str(p, "brand_id");
        int tonnage = num(p, "tonnage_id", -1);
        int series = num(p, "series_id", -1);
        int priceRange = num(p, "price_range", -1);
        String keyword = keyword(p);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject brand = brand(g.get("brand_id").getAsString());
            if (mtype > 0 && g.get("mtype").getAsInt() != mtype) continue;
            if (brandId != null && !brandId.equals(g.get("brand_id").getAsString())) continue;
            if (tonnage > 0 && g.get("tonnage_id").getAsInt() != tonnage) continue;
            if (series > 0 && brand.get("series").getAsInt() != series) continue;
            if (priceRange > 0 && !inPriceRange(Double.parseDouble(g.get("cprice").getAsString()), priceRange)) continue;
            if (keyword != null && !contains(g.get("name").getAsString(), keyword)
                    && !contains(brand.get("brand_name").getAsString(), keyword)) continue;
            found.add(g);
        }
        return ok("", goodsList(page(found, p), null, base));
    }

    /** 价格区间（万元）：1 <50, 2 50-100, 3 100-200, 4 >200; 5 <10, 6 10-20, 7 20-35, 8 >35 */
    private static boolean inPriceRange(double price, int range) {
        double[][] bounds = {{0, 50}, {50, 100}, {100, 200}, {200, Double.MAX_VALUE},
                {0, 10}, {10, 20}, {20, 35}, {35, Double.MAX_VALUE}};
        if (range > bounds.length) return false;
        return price >= bounds[range - 1][0] && price < bounds[range - 1][1];
    }

    private JsonObject ranking(JsonObject p, String base) {
        int mtype = num(p, "mtype", 0);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject g = e.getAsJsonObject();
            if (mtype <= 0 || g.get("mtype").getAsInt() == mtype) found.add(g);
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return productViews.get(b.get("id").getAsString()) - productViews.get(a.get("id").getAsString());
            }
        });
        return ok("", goodsList(page(found, p), null, base));
    }

    private JsonObject productImages(JsonObject p, String base) {
        JsonObject g = product(str(p, "gid"));
        if (g == null) return fail("产品不存在");
        List<Object> list = new ArrayList<Object>();
        for (JsonElement e : g.getAsJsonArray("images")) list.add(map("path", expand(e.getAsString(), base)));
        return ok("", list);
    }

    private JsonObject productDetail(JsonObject p, String base) {
        String gid = str(p, "gid");
        JsonObject g = product(gid);
        if (g == null) return fail("产品不存在");
        productViews.put(gid, productViews.get(gid) + 1);
        if (users.containsKey(str(p, "uid"))) mark(histories, str(p, "uid"), gid);
        return ok("", map("id", gid, "name", g.get("name").getAsString(), "mtype", g.get("mtype").getAsInt(),
                "cprice", g.get("cprice").getAsString(), "mprice", g.get("mprice").getAsString(),
                "view_count", String.valueOf(productViews.get(gid)), "ctel", g.get("ctel").getAsString(),
                "image_url", base + "goods/" + gid + ".html"));
    }

    private JsonObject productParams(JsonObject p) {
        JsonObject g = product(str(p, "gid"));
        return g == null ? fail("产品不存在") : ok("", g.getAsJsonArray("params"));
    }

    private JsonObject collect(JsonObject p) {
        String uid = str(p, "uid");
        if (!users.containsKey(uid)) return fail("用户不存在，请重新登录");
        String gids = str(p, "gid");
        if (gids == null || gids.isEmpty()) return fail("请选择商品");
        List<Mark> marks = collections.get(uid);
        if (num(p, "optype", 1) == 2) {
            for (String gid : gids.split(",")) {
                for (int i = marks == null ? -1 : marks.size() - 1; i >= 0; i--) {
                    if (marks.get(i).gid.equals(gid.trim())) marks.remove(i);
                }
            }
            return ok("已取消收藏", null);
        }
        if (product(gids) == null) return fail("产品不存在");
        if (marks != null) for (Mark m : marks) if (m.gid.equals(gids)) return ok("已收藏", null);
        mark(collections, uid, gids);
        return ok("收藏成功", null);
    }

    /** sign=1: 收藏；其他: 浏览足迹 */
    private JsonObject myGoods(JsonObject p, String base) {
        List<Mark> marks = ("1".equals(str(p, "sign")) ? collections : histories).get(str(p, "uid"));
        int mtype = num(p, "mtype", 0);
        List<Mark> found = new ArrayList<Mark>();
        if (marks != null) {
            for (Mark m : marks) if (mtype <= 0 || product(m.gid).get("mtype").getAsInt() == mtype) found.add(m);
        }
        List<JsonObject> goods = new ArrayList<JsonObject>();
        List<String> times = new ArrayList<String>();
        for (Mark m : page(found, p)) {
            goods.add(product(m.gid));
            times.add(m.time);
        }
        return ok("", goodsList(goods, times, base));
    }

    /** newest first; a goods already marked moves to the front */
    private void mark(Map<String, List<Mark>> marks, String uid, String gid) {
        List<Mark> list = marks.get(uid);
        if (list == null) marks.put(uid, list = new ArrayList<Mark>());
        for (int i = list.size() - 1; i >= 0; i--) if (list.get(i).gid.equals(gid)) list.remove(i);
        list.add(0, new Mark(gid, now()));
    }

    private JsonObject calculatorParams(JsonObject p) {
        String gid = str(p, "gid");
        if (product(gid) == null) return fail("产品不存在");
        JsonObject rates = seed.getAsJsonObject("loan_rates").deepCopy();
        rates.addProperty("gid", gid);
        return ok("", rates);
    }

    private List<Object> goodsList(List<JsonObject> goods, List<String> times, String base) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < goods.size(); i++) {
            JsonObject g = goods.get(i);
            Map<String, Object> item = map("id", g.get("id").getAsString(), "name", g.get("name").getAsString(),
                    "mtype", g.get("mtype").getAsInt(), "gtype", g.get("mtype").getAsInt(),
                    "url", expand(g.getAsJsonArray("images").get(0).getAsString(), base),
                    "cprice", g.get("cprice").getAsString(), "mprice", g.get("mprice").getAsString());
            if (times != null) item.put("oper_time", times.get(i));
            list.add(item);
        }
        return list;
    }

    private JsonObject product(String id) {
        for (JsonElement e : seed.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject brand(String id) {
        for (JsonElement e : seed.getAsJsonArray("brands")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private List<JsonObject> findProducts(String ids) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                JsonObject g = product(id.trim());
                if (g != null) list.add(g);
            }
        }
        return list;
    }

    private JsonObject version(String base) {
        return ok("", map("vision", vision,
                "url", expand(seed.getAsJsonObject("version").get("url").getAsString(), base)));
    }

    // ---- service posts -----------------------------------------------------------------------

    private JsonObject publish(int type, JsonObject p) {
        String uid = str(p, "uid");
        if (!users.containsKey(uid)) return fail("用户不存在，请重新登录");
        JsonObject data = p.deepCopy();
        data.remove("token");
        data.remove("uid");
        data.remove("sid");
        if (!data.has("status")) data.addProperty("status", 1);
        String sid = str(p, "sid");
        if (sid != null && !sid.isEmpty()) {
            Post post = post(sid);
            if (post == null) return fail("信息不存在");
            if (!post.uid.equals(uid)) return fail("只能修改自己发布的信息");
            post.data = data;
            post.updated = now();
            return ok("修改成功", post.sid);
        }
        Post post = new Post();
        post.sid = String.valueOf(++nextSid);
        post.uid = uid;
        post.type = type;
        post.updated = now();
        post.order = ++nextOrder;
        post.data = data;
        posts.add(post);
        return ok("发布成功", post.sid);
    }

    private JsonObject uploadImage(JsonObject p, byte[] pic, String base) {
        if (!users.containsKey(str(p, "uid"))) return fail("用户不存在，请重新登录");
        if (pic == null || pic.length == 0) return fail("没有收到图片");
        return ok("上传成功", serverImage(storeUpload(pic), base));
    }

    private String storeUpload(byte[] jpeg) {
        String id = String.valueOf(++nextPic);
        uploads.put(id, jpeg);
        return id;
    }

    private Map<String, Object> serverImage(String id, String base) {
        return map("pic_id", id, "thumb_pic", base + "upload/thumb/" + id + ".jpg",
                "org_pic", base + "upload/" + id + ".jpg");
    }

    /** SelectServer/, GetServerByParams, GetServerList/: filters stype, cityno, machine_type_id, status */
    private JsonObject listPosts(JsonObject p, String base) {
        int stype = num(p, "stype", 0);
        int city = num(p, "cityno", 0);
        int machineType = num(p, "machine_type_id", 0);
        int status = num(p, "status", 0);
        List<Post> found = new ArrayList<Post>();
        for (Post post : posts) {
            if (stype > 0 && post.type != stype) continue;
            if (city > 0 && num(post.data, "city_id", 0) != city) continue;
            if (machineType > 0 && num(post.data, "machine_type_id", 0) != machineType) continue;
            if (status > 0 && num(post.data, "status", 1) != status) continue;
            found.add(post);
        }
        return ok("", postList(found, p, base));
    }

    private JsonObject myPublish(JsonObject p, String base) {
        List<Post> found = new ArrayList<Post>();
        for (Post post : posts) if (post.uid.equals(str(p, "uid"))) found.add(post);
        return ok("", postList(found, p, base));
    }

    /** 置顶/最新的在前，每页 10 条 */
    private List<Object> postList(List<Post> found, JsonObject p, String base) {
        Collections.sort(found, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return Long.compare(b.order, a.order);
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (Post post : page(found, p)) {
            JsonObject d = post.data;
            String price = str(d, "price");
            boolean noPrice = price == null || price.trim().isEmpty() || parse(price) == 0;
            list.add(map("server_id", post.sid, "id", post.sid, "server_type", post.type, "title", title(post),
                    "details", str(d, "details"), "content", str(d, "details"), "time", post.updated,
                    "price", noPrice ? "" : price + (str(d, "price_unit") != null ? str(d, "price_unit") : ""),
                    "status", num(d, "status", 1), "pic_ids", picIds(d), "thumbnail_pic", base + "upload/thumb/",
                    "city", cities.get(num(d, "city_id", 0)), "view_count", post.views,
                    "days", num(d, "time_limit", 0)));
        }
        return list;
    }

    private JsonObject postDetail(JsonObject p, String base) {
        Post post = post(str(p, "sid"));
        if (post == null) return fail("信息不存在");
        post.views++;
        JsonObject d = post.data;
        List<Object> pics = new ArrayList<Object>();
        for (String id : picIds(d)) pics.add(serverImage(id, base));
        int machineType = num(d, "machine_type_id", 0);
        return ok("", map("id", post.sid, "server_type", post.type, "title", title(post),
                "status", num(d, "status", 1), "view_count", post.views, "price", str(d, "price"),
                // 二手机不发单位：详情页把价格和单位连在一起显示，没有单位时给空串
                "price_unit", str(d, "price_unit") == null ? "" : str(d, "price_unit"), "update_time", post.updated,
                "city", cities.get(num(d, "city_id", 0)), "city_id", num(d, "city_id", 0),
                "type_name", typeName(machineType), "m_type", machineType, "m_brand", str(d, "brand_type"),
                "content", str(d, "details"), "linkman", str(d, "linkman"), "phone", str(d, "phone"),
                "num", num(d, "num", 0),
                "time_limit", post.type == 4 || post.type == 5 ? str(d, "work_year") : str(d, "time_limit"),
                "start_time", str(d, "start_time"), "pay_type", str(d, "pay_type"),
                "out_year", str(d, "out_year"), "use_hour", str(d, "use_hour"),
                "procedure", str(d, "procedure"), "pic", pics));
    }

    private JsonObject toTop(JsonObject p) {
        Post post = post(str(p, "sid"));
        if (post == null) return fail("信息不存在");
        if (!post.uid.equals(str(p, "uid"))) return fail("只能置顶自己发布的信息");
        post.order = ++nextOrder;
        return ok("置顶成功", post.sid);
    }

    private Post post(String sid) {
        for (Post post : posts) if (post.sid.equals(sid)) return post;
        return null;
    }

    /** e.g. "出租 挖掘机 三一E75" */
    private String title(Post post) {
        String brand = str(post.data, "brand_type");
        return SERVER_TYPES[post.type] + " " + typeName(num(post.data, "machine_type_id", 0))
                + (brand == null || brand.isEmpty() ? "" : " " + brand);
    }

    private String typeName(int tid) {
        JsonElement name = seed.getAsJsonObject("machine_types").get(String.valueOf(tid));
        return name == null ? "" : name.getAsString();
    }

    /** pic_ids arrives as [{"id":"3"}, ...] */
    private static List<String> picIds(JsonObject d) {
        List<String> ids = new ArrayList<String>();
        JsonElement e = d.get("pic_ids");
        if (e != null && e.isJsonArray()) {
            for (JsonElement id : e.getAsJsonArray()) {
                ids.add(id.isJsonObject() ? id.getAsJsonObject().get("id").getAsString() : id.getAsString());
            }
        }
        return ids;
    }

    // ---- pages, images, apk ------------------------------------------------------------------

    /** The compare page (car_ck.html) and a product's own page: the products side by side. */
    private byte[] productsHtml(String title, List<JsonObject> goods, String base) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title>"
                + "<style>table{border-collapse:collapse;width:100%;font-size:13px}"
                + "td,th{border:1px solid #ddd;padding:4px;text-align:center}</style></head><body>");
        if (goods.isEmpty()) return sb.append("<p>没有找到对比的机型</p></body></html>").toString()
                .getBytes(StandardCharsets.UTF_8);
        sb.append("<table><tr><th>机型</th>");
        for (JsonObject g : goods) sb.append("<th>").append(esc(g.get("name").getAsString())).append("</th>");
        sb.append("</tr><tr><td>图片</td>");
        for (JsonObject g : goods) {
            sb.append("<td><img width=\"120\" src=\"")
                    .append(esc(expand(g.getAsJsonArray("images").get(0).getAsString(), base))).append("\"></td>");
        }
        sb.append("</tr>");
        row(sb, "品牌", goods, "brand");
        row(sb, "厂商指导价(万)", goods, "cprice");
        row(sb, "参考价(万)", goods, "mprice");
        // 参数按组合并，缺少的参数显示 "-"
        Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        for (JsonObject g : goods) {
            for (JsonElement group : g.getAsJsonArray("params")) {
                String pname = group.getAsJsonObject().get("pname").getAsString();
                if (!groups.containsKey(pname)) groups.put(pname, new ArrayList<String>());
                for (JsonElement parm : group.getAsJsonObject().getAsJsonArray("parm")) {
                    String name = parm.getAsJsonObject().get("name").getAsString();
                    if (!groups.get(pname).contains(name)) groups.get(pname).add(name);
                }
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            sb.append("<tr><th colspan=\"").append(goods.size() + 1).append("\">").append(esc(group.getKey()))
                    .append("</th></tr>");
            for (String name : group.getValue()) row(sb, name, goods, group.getKey() + "\n" + name);
        }
        return sb.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private void row(StringBuilder sb, String label, List<JsonObject> goods, String key) {
        sb.append("<tr><td>").append(esc(label)).append("</td>");
        for (JsonObject g : goods) {
            String value = "-";
            if (key.equals("brand")) value = brand(g.get("brand_id").getAsString()).get("brand_name").getAsString();
            else if (g.has(key)) value = g.get(key).getAsString();
            else {
                for (JsonElement group : g.getAsJsonArray("params")) {
                    for (JsonElement parm : group.getAsJsonObject().getAsJsonArray("parm")) {
                        JsonObject o = parm.getAsJsonObject();
                        if (key.equals(group.getAsJsonObject().get("pname").getAsString() + "\n"
                                + o.get("name").getAsString())) value = o.get("value").getAsString();
                    }
                }
            }
            sb.append("<td>").append(esc(value.replace("m^2", "m²").replace("m^3", "m³"))).append("</td>");
        }
        sb.append("</tr>");
    }

    /** A small solid PNG for every seed image path, its colour taken from the path. */
    private byte[] generatedImage(String path) throws IOException {
        byte[] png = generatedImages.get(path);
        if (png == null) {
            boolean banner = path.startsWith("img/banner/");
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(banner ? 480 : 160,
                    banner ? 200 : 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
            for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            png = out.toByteArray();
            generatedImages.put(path, png);
        }
        return png;
    }

    /** The update package: a small zip, enough for a download with progress. */
    private byte[] apk() throws IOException {
        if (apk == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out);
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.renrario.market\" versionCode=\"" + vision + "\"/>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new java.util.zip.ZipEntry("classes.dex"));
            byte[] filler = new byte[64 * 1024];
            new Random(1).nextBytes(filler);
            zip.write(filler);
            zip.close();
            apk = out.toByteArray();
        }
        return apk;
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static JsonObject ok(String msg, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("msg", msg);
        o.add("result", GSON.toJsonTree(result));
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("msg", msg);
        return o;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    /** Seed and stored paths are relative to the server; the reply carries full URLs. */
    private static String expand(String path, String base) {
        return path == null || path.toLowerCase(Locale.ROOT).startsWith("http") ? path : base + path;
    }

    private static <T> List<T> page(List<T> list, JsonObject p) {
        int page = Math.max(1, num(p, "page", 1));
        int size = Math.max(1, num(p, "pagesize", PAGE_SIZE));
        int from = Math.min(list.size(), (page - 1) * size);
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject p, String key, int def) {
        String s = str(p, key);
        return s == null ? def : (int) parse(s, def);
    }

    private static double parse(String s) {
        return parse(s, 0);
    }

    private static double parse(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String keyword(JsonObject p) {
        String k = str(p, "keyword");
        return k == null || k.trim().isEmpty() ? null : k.trim();
    }

    private static boolean contains(String text, String keyword) {
        return text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void merge(JsonObject p, String json) {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            p.add(e.getKey(), e.getValue());
        }
    }

    private static Map<String, String> formDecode(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (form == null || form.isEmpty()) return fields;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static Map<Integer, String> loadCities(String path) {
        Map<Integer, String> names = new HashMap<Integer, String>();
        try {
            for (JsonElement province : JsonParser.parseString(read(path)).getAsJsonArray()) {
                for (JsonElement city : province.getAsJsonObject().getAsJsonArray("citys")) {
                    JsonObject c = city.getAsJsonObject();
                    names.put(c.get("cid").getAsInt(), c.get("name").getAsString());
                }
            }
        } catch (IOException e) {
            System.err.println("Stand-in server: no city file " + path + " (" + e + "), city names left empty");
        }
        return names;
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
