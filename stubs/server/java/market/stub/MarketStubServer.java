/*
 * Stand-in for the app market's servers (hosts *.appmarket.example, stats.example, help.example),
 * which cannot be had here. One JDK HTTP server on 127.0.0.1 answers every host's paths: the
 * harness points MarketConfig's URL fields at start()'s base URL (setting market.server). Every
 * answer is computed from stubs/server/catalog.json and the request, in the {Code, ErrorDesc,
 * Result} envelope the app's parsers read. Download action URLs
 * name their files (.apk, .xdt, .npk), which Catalog.makeFiles builds with aapt, apksigner and bsdiff.
 */
package market.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class MarketStubServer {
    static final int PAGE_SIZE = 8;

    private static MarketStubServer running;
    /**
     * The request log, kept in the system properties so that every class loader of the JVM (each
     * Robolectric sandbox loads this class anew) finds the one running server and its log.
     */
    @SuppressWarnings("unchecked")
    private static final List<String> LOG = (List<String>) System.getProperties()
            .computeIfAbsent("market.stub.requests", k -> Collections.synchronizedList(new ArrayList<String>()));
    /** The reports kept (act 265), as "resId reason text", shared like the request log. */
    @SuppressWarnings("unchecked")
    private static final List<String> REPORTS = (List<String>) System.getProperties()
            .computeIfAbsent("market.stub.reports", k -> Collections.synchronizedList(new ArrayList<String>()));
    private static final String[] REASONS = {"Virus or harmful", "Too many ads", "Does not work"};

    private final HttpServer http;
    private final Catalog catalog;
    private final String base;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private MarketStubServer(Catalog catalog, int port) throws IOException {
        this.catalog = catalog;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "market-stub");
            t.setDaemon(true);
            return t;
        }));
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Starts the server once per JVM (later calls return the same base URL) on the port of the
     * market.server setting, or a free port when it is not set (market.server is then set to the
     * base URL). Makes the catalog's files first where they are missing.
     */
    public static synchronized String start() throws IOException {
        if (running != null) {
            return running.base;
        }
        if (System.getProperties().get("market.stub.base") != null) {
            return (String) System.getProperties().get("market.stub.base");
        }
        File catalogFile = findCatalog();
        File files = new File(System.getProperty("market.files",
                new File(catalogFile.getAbsoluteFile().getParentFile().getParentFile().getParentFile(),
                        "target/stub-files").getPath()));
        Catalog catalog = new Catalog(catalogFile, files);
        try {
            catalog.makeFiles();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        String setting = System.getProperty("market.server");
        int port = setting == null ? 0 : URI.create(setting).getPort();
        running = new MarketStubServer(catalog, Math.max(port, 0));
        running.http.start();
        if (setting == null) {
            System.setProperty("market.server", running.base);
        }
        System.getProperties().put("market.stub.base", running.base);
        return running.base;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
            System.getProperties().remove("market.stub.base");
        }
    }

    /** Every request so far, as "METHOD /path?query" followed by " body" for POSTs with a text body. */
    public static List<String> requests() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    /** Every report kept so far. */
    public static List<String> reports() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }

    /** Alone: {@code --make-files} only makes the files; otherwise serves until killed. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--make-files")) {
            File catalogFile = findCatalog();
            new Catalog(catalogFile, new File(args.length > 1 ? args[1] : "target/stub-files")).makeFiles();
            return;
        }
        System.out.println("market stub server at " + start());
        Thread.currentThread().join();
    }

    private static File findCatalog() throws IOException {
        String set = System.getProperty("market.catalog");
        if (set != null) {
            return new File(set);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/catalog.json");
            if (f.exists()) {
                return f;
            }
        }
        throw new IOException("stubs/server/catalog.json not found from " + new File("").getAbsolutePath());
    }

    // ------------------------------------------------------------------ requests

    private static final class Req {
        String method;
        String path;
        String query;
        final Map<String, String> q = new HashMap<>();
        byte[] body = new byte[0];

        String get(String key) {
            return q.get(key.toLowerCase(Locale.ROOT));
        }

        int num(String key, int dflt) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (RuntimeException e) {
                return dflt;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.query = ex.getRequestURI().getRawQuery();
            if (r.query != null) {
                fields(r.query, r.q);
            }
            try (InputStream in = ex.getRequestBody()) {
                r.body = in.readAllBytes();
            }
            boolean binary = r.path.toLowerCase(Locale.ROOT).endsWith("api2.ashx");
            LOG.add(r.method + " " + r.path + (r.query == null ? "" : "?" + r.query)
                    + (r.body.length > 0 && !binary ? " " + new String(r.body, StandardCharsets.ISO_8859_1) : ""));
            route(ex, r);
        } catch (IOException e) {
            // the client went away (e.g. it only wanted Content-Length)
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, error(500, "stub server error: " + e));
        } finally {
            ex.close();
        }
    }

    /** Reads key=value pairs joined by '&' (a query or a posted form) into the map, keys in lower case. */
    private static void fields(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(k.toLowerCase(Locale.ROOT), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String v) {
        try {
            String d = URLDecoder.decode(v, "UTF-8");
            // a value the client encoded twice (keywords, names) is read once more
            return d.matches(".*%[0-9A-Fa-f]{2}.*") ? URLDecoder.decode(d, "UTF-8") : d;
        } catch (IllegalArgumentException | IOException e) {
            return v;
        }
    }

    private void route(HttpExchange ex, Req r) throws IOException {
        String path = r.path.toLowerCase(Locale.ROOT);
        if (path.startsWith("/files/")) {
            file(ex, r.path.substring("/files/".length()));
            return;
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", image(path));
            return;
        }
        if (path.endsWith("api2.ashx")) {
            stats(ex, r);
            return;
        }
        if (path.endsWith("report.aspx")) {
            html(ex, report(r));
            return;
        }
        if (path.startsWith("/web/") || path.endsWith(".shtml")) {
            html(ex, webPage(path, r));
            return;
        }
        Object answer;
        switch (r.get("act") == null ? "" : r.get("act")) {
            case "1": answer = config(); break;
            case "2112": answer = tagList(r); break;
            case "222": answer = ads(r); break;
            case "260": case "261": answer = guess(r); break;
            case "2110": answer = categories(false); break;
            case "2111": answer = categories(true); break;
            case "214": answer = categoryList(r); break;
            case "228": answer = topic(r); break;
            case "226": answer = detail(r); break;
            case "105": answer = share(r); break;
            case "250": answer = warn(r); break;
            case "247": answer = notes(r); break;
            case "237": answer = byAuthor(r); break;
            case "104": answer = hotWords(r); break;
            case "499": answer = suggestions(r); break;
            case "203": answer = search(r); break;
            case "223": case "224": answer = lookup(r); break;
            case "230": answer = scan(r); break;
            case "208": answer = updates(r); break;
            case "11": answer = ok("accepted"); break;
            default:
                answer = path.contains("stat") ? ok("accepted") : error(1, "unknown act " + r.get("act") + " on " + r.path);
        }
        json(ex, answer);
    }

    // ------------------------------------------------------------------ envelopes and items

    private static Map<String, Object> ok(Object result) {
        return Json.obj("Code", 0, "ErrorDesc", "", "Result", result);
    }

    private static Map<String, Object> error(int code, String desc) {
        return Json.obj("Code", code, "ErrorDesc", desc, "Result", null);
    }

    private static Map<String, Object> unknownApp() {
        return error(1001, "the app does not exist");
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Display size: "12.0MB" or whole KB rounded up, no space (BaseBean.getSizeValue). */
    static String sizeText(long bytes) {
        if (bytes >= 1 << 20) {
            return String.format(Locale.US, "%.1fMB", bytes / 1048576.0);
        }
        return ((bytes + 1023) / 1024) + "KB";
    }

    private long length(String fileName) {
        return catalog.file(fileName).length();
    }

    private String icon(Catalog.App a) {
        return base + "/img/icon/" + a.resId + ".png";
    }

    private String detailUrl(Catalog.App a) {
        return base + "/soft/phone/detail.aspx?act=226&iv=2&resId=" + a.resId + "&title=" + enc(a.name);
    }

    private String cateName(Catalog.App a) {
        Catalog.Category c = catalog.category(a.cateId);
        return c == null ? "" : c.name;
    }

    /** Download action URL (act 207) that names its file; query keys as BaseBean and DownloadTask read them. */
    private String downAct(Catalog.App a, String fileName, Catalog.Version v) {
        return base + "/files/" + fileName + "?act=207&resId=" + a.resId + "&resName=" + enc(a.name)
                + "&identifier=" + a.pkg + "&identifer=" + a.pkg + "&versionName=" + enc(v.name)
                + "&versionCode=" + v.code + "&size=" + sizeText(length(fileName)) + "&icon=" + enc(icon(a))
                + "&cateName=" + enc(cateName(a)) + "&price=0";
    }

    private String downAct(Catalog.App a) {
        return downAct(a, a.downloadName(), a.current());
    }

    private String categoryUrl(Catalog.Category c) {
        return base + "/soft/phone/list.aspx?act=214&iv=2&cid=" + c.id + "&title=" + enc(c.name);
    }

    private String topicUrl(Catalog.Topic t) {
        return base + "/soft/phone/topic.aspx?act=228&iv=2&id=" + t.id + "&title=" + enc(t.name);
    }

    private String webUrl(String name, String title) {
        return base + "/web/" + name + ".html?act=102&sAct=2&title=" + enc(title);
    }

    /** App list item, keys of AppBean.initDataFromJson / AppDetail.parseJson. */
    private Map<String, Object> item(Catalog.App a, int pos) {
        Catalog.Version v = a.current();
        String down = downAct(a);
        return Json.obj("resId", a.resId, "name", a.name, "size", sizeText(length(a.downloadName())),
                "identifier", a.pkg, "versionCode", v.code, "versionName", v.name, "price", "0",
                "star", a.star, "icon", icon(a), "author", a.author, "downnum", String.format(Locale.US, "%,d", a.downloads),
                "warn", a.warn, "actionType", 1, "markType", a.markType, "score", a.star * 20, "speciesType", 0,
                "downAct", down, "downloadUrl", down, "detailAct", detailUrl(a), "detailUrl", detailUrl(a),
                "cb", "0", "explain", a.explain, "pos", pos, "fsize", length(a.downloadName()),
                "cateName", cateName(a), "updateTime", v.date);
    }

    /** One page (1-based pi) of a list, as the list parsers read it. */
    private Map<String, Object> page(List<Catalog.App> apps, int pi, int size) {
        pi = Math.max(pi, 1);
        size = size > 0 ? size : PAGE_SIZE;
        List<Object> items = new ArrayList<>();
        for (int k = (pi - 1) * size; k < Math.min(apps.size(), pi * size); k++) {
            items.add(item(apps.get(k), k + 1));
        }
        return Json.obj("items", items, "atLastPage", pi * size >= apps.size(), "pageIndex", pi,
                "pageSize", size, "total", apps.size(), "recordCount", apps.size());
    }

    // ------------------------------------------------------------------ endpoints

    private Object config() {
        List<Object> acts = new ArrayList<>();
        acts.add(Json.obj("key", 226, "value", base + "/soft/phone/detail.aspx"));
        return ok(Json.obj("acts", acts, "clientConfig", catalog.clientConfig));
    }

    private Object tagList(Req r) {
        Map<String, Object> tag = catalog.tag(r.get("tagId"));
        if (tag == null) {
            return error(1, "unknown tagId " + r.get("tagId"));
        }
        Boolean games = Boolean.TRUE.equals(tag.get("game")) ? Boolean.TRUE : null;
        return ok(page(catalog.list((String) tag.get("list"), games), r.num("pi", 1), r.num("ps", 0)));
    }

    private Object ads(Req r) {
        List<Object> value = new ArrayList<>();
        int place = r.num("places", 44);
        for (Map<String, Object> ad : catalog.ads) {
            if (!((List<?>) ad.get("places")).contains((long) place)) {
                continue;
            }
            String target;
            if (ad.get("app") != null) {
                target = detailUrl(catalog.app(String.valueOf(ad.get("app"))));
            } else if (ad.get("download") != null) {
                target = downAct(catalog.app(String.valueOf(ad.get("download"))));
            } else if (ad.get("topic") != null) {
                target = topicUrl(catalog.topic(String.valueOf(ad.get("topic"))));
            } else if (ad.get("category") != null) {
                target = categoryUrl(catalog.category(Catalog.num(ad, "category")));
            } else {
                target = webUrl((String) ad.get("web"), (String) ad.get("desc"));
            }
            value.add(Json.obj("LogoUrl", base + "/img/ad/" + ad.get("id") + ".png", "Desc", ad.get("desc"),
                    "TargetUrl", target));
        }
        List<Object> result = new ArrayList<>();
        result.add(Json.obj("Value", value));
        return ok(result);
    }

    /** Guess-you-like: best rated first, ties in an order of the device's own (imei); 261 leaves games out. */
    private Object guess(Req r) {
        String device = r.get("imei") == null ? "" : r.get("imei");
        List<Catalog.App> apps = catalog.list("all", "261".equals(r.get("act")) ? Boolean.FALSE : null);
        apps.sort((a, b) -> a.star != b.star ? b.star - a.star
                : Integer.compare((device + a.resId).hashCode(), (device + b.resId).hashCode()));
        return ok(page(apps, r.num("pi", 1), apps.size()));
    }

    private Object categories(boolean games) {
        List<Object> out = new ArrayList<>();
        for (Catalog.Category c : catalog.categories) {
            if (c.game != games) {
                continue;
            }
            int count = 0;
            for (Catalog.App a : catalog.apps) {
                count += a.cateId == c.id ? 1 : 0;
            }
            out.add(Json.obj("id", c.id, "name", c.name, "icon", base + "/img/cat/" + c.id + ".png",
                    "count", count, "url", categoryUrl(c), "summary", c.summary));
        }
        return ok(out);
    }

    /** A category's apps: st=5 newest, st=12 ranked by downloads. */
    private Object categoryList(Req r) {
        int cid = r.num("cid", -1);
        if (catalog.category(cid) == null) {
            return error(1, "unknown category " + r.get("cid"));
        }
        List<Catalog.App> apps = catalog.list(r.num("st", 5) == 12 ? "hot" : "new", null);
        apps.removeIf(a -> a.cateId != cid);
        return ok(page(apps, r.num("pi", 1), r.num("ps", 0)));
    }

    private Object topic(Req r) {
        Catalog.Topic t = catalog.topic(r.get("id"));
        if (t == null) {
            return error(1, "unknown topic " + r.get("id"));
        }
        List<Catalog.App> apps = new ArrayList<>();
        for (int id : t.apps) {
            apps.add(catalog.app(String.valueOf(id)));
        }
        Map<String, Object> result = page(apps, r.num("pi", 1), r.get("pi") == null ? apps.size() : 0);
        result.put("tag", Json.obj("name", t.name, "icon", base + "/img/topic/" + t.id + ".png", "summary", t.summary));
        return ok(result);
    }

    private Catalog.App appOf(Req r) {
        if (r.get("resId") != null && !r.get("resId").isEmpty()) {
            return catalog.app(r.get("resId"));
        }
        String pkg = r.get("identifier") != null ? r.get("identifier") : r.get("identifer");
        return pkg == null ? null : catalog.appByPackage(pkg);
    }

    private Map<String, Object> section(String title, int state, String flagged, String clear, String kind) {
        List<Object> items = new ArrayList<>();
        items.add(Json.obj("icon", base + "/img/safe/" + kind + ".png", "title", state != 0 ? flagged : clear,
                "state", state, "context", state != 0 ? flagged + "." : clear + "."));
        return Json.obj("title", title, "state", state, "items", items);
    }

    private Map<String, Object> adSection(Catalog.App a) {
        return section("Ad check", a.ad, "Shows ads", "No ads", "ad");
    }

    private Map<String, Object> privacySection(Catalog.App a) {
        return section("Privacy check", a.privacy, "Reads your contacts", "Reads no private data", "privacy");
    }

    private Object detail(Req r) {
        Catalog.App a = appOf(r);
        if (a == null) {
            return unknownApp();
        }
        Catalog.Version v = a.current();
        List<Object> shots = new ArrayList<>();
        for (int n = 1; n <= a.screenshots; n++) {
            shots.add(base + "/img/shot/" + a.resId + "_" + n + ".png");
        }
        Map<String, Object> safe = Json.obj("scanProvider",
                section("Virus scan", 0, "Virus found", "Scanned, no virus found", "scan"),
                "ad", adSection(a), "privacy", privacySection(a));
        return ok(Json.obj("resId", a.resId, "resName", a.name, "desc", a.desc, "identifier", a.pkg,
                "identifer", a.pkg, "author", a.author, "version", v.name, "versionCode", String.valueOf(v.code),
                "category", cateName(a), "cateId", a.cateId, "lan", "English",
                "size", sizeText(length(a.downloadName())), "star", a.star, "icon", icon(a),
                "downloadUrl", downAct(a), "fw_Requirement", "2.2+", "fw_Compliant", true, "price", "0",
                "downloadNumber", String.format(Locale.US, "%,d", a.downloads),
                "sharer", "Shared from the market", "warn", a.warn, "updateInfo", v.notes, "updateTime", v.date,
                "markType", a.markType, "score", a.star * 20, "speciesType", 0, "snapshots", shots,
                "safeInfo", safe));
    }

    private Object share(Req r) {
        Catalog.App a = appOf(r);
        if (a == null) {
            return unknownApp();
        }
        return ok(Json.obj("name", a.name, "previewUrl", base + "/web/app.html?resId=" + a.resId,
                "downloadUrl", base + "/files/" + a.downloadName()));
    }

    private Object warn(Req r) {
        Catalog.App a = appOf(r);
        return a == null ? unknownApp() : ok(Json.obj("ad", adSection(a), "privacy", privacySection(a)));
    }

    private Object notes(Req r) {
        Catalog.App a = appOf(r);
        return a == null ? unknownApp() : ok(a.current().notes);
    }

    private Object byAuthor(Req r) {
        String author = r.get("author") == null ? "" : r.get("author");
        List<Catalog.App> apps = catalog.list("all", null);
        apps.removeIf(a -> !a.author.equalsIgnoreCase(author.trim()));
        return ok(page(apps, r.num("pi", 1), r.num("ps", 0)));
    }

    private Object hotWords(Req r) {
        int n = r.num("pagesize", 14);
        return ok(new ArrayList<>(catalog.hotWords.subList(0, Math.min(n, catalog.hotWords.size()))));
    }

    private Object suggestions(Req r) {
        String key = r.get("keyword") == null ? "" : r.get("keyword").trim().toLowerCase(Locale.ROOT);
        Set<String> words = new LinkedHashSet<>();
        if (!key.isEmpty()) {
            for (Catalog.App a : catalog.apps) {
                if (a.name.toLowerCase(Locale.ROOT).contains(key)) {
                    words.add(a.name);
                }
            }
            for (String w : catalog.hotWords) {
                if (w.toLowerCase(Locale.ROOT).contains(key)) {
                    words.add(w);
                }
            }
        }
        List<String> list = new ArrayList<>(words);
        int size = r.num("size", 20);
        return Json.obj("Code", 0, "ErrorDesc", "", "words", list.subList(0, Math.min(size, list.size())));
    }

    private Object search(Req r) {
        String key = r.get("keyword") == null ? "" : r.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<Catalog.App> apps = catalog.list("all", null);
        apps.removeIf(a -> key.isEmpty() || !(a.name.toLowerCase(Locale.ROOT).contains(key)
                || a.desc.replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT).contains(key)));
        Map<String, Object> result = page(apps, r.num("page", 1), r.num("size", 0));
        result.put("detailUrl", base + "/soft/phone/detail.aspx?act=226&iv=2&resId={resId}&pos={pos}&title={name,$u}");
        result.put("downloadUrl", base + "/files/{identifer}_{versionCode}.apk?act=207&resId={resId}"
                + "&resName={name,$u}&identifier={identifer}&identifer={identifer}&versionName={versionName}"
                + "&versionCode={versionCode}&size={size}&icon={icon,$u}&cateName={cateName,$u}&price=0");
        return ok(result);
    }

    private Object lookup(Req r) {
        Catalog.App a = appOf(r);
        return a == null ? unknownApp() : ok(Json.obj("downloadUrl", downAct(a)));
    }

    /** act 230: the scanned text names an app by its detail/download URL (resId) or its package. */
    private Object scan(Req r) {
        String text = r.get("url") == null ? "" : r.get("url");
        for (Catalog.App a : catalog.apps) {
            if (text.contains("resId=" + a.resId) || text.contains(a.pkg)) {
                return ok(Json.obj("downloadUrl", downAct(a), "icon", icon(a), "name", a.name,
                        "star", String.valueOf(a.star), "size", sizeText(length(a.downloadName())),
                        "downnum", String.format(Locale.US, "%,d", a.downloads)));
            }
        }
        return error(1, "no app found for the scanned text");
    }

    /** act 208: body installedSofts=pkg,versionCode,versionName,md5;... (not URL-encoded). */
    private Object updates(Req r) throws IOException {
        String body = new String(r.body, StandardCharsets.ISO_8859_1).trim();
        int eq = body.indexOf('=');
        body = eq >= 0 && body.substring(0, eq).equalsIgnoreCase("installedSofts") ? body.substring(eq + 1) : body;
        List<Object> out = new ArrayList<>();
        for (String group : body.split(";")) {
            String[] f = group.split(",");
            if (f.length < 2) {
                continue;
            }
            Catalog.App a = catalog.appByPackage(f[0].trim());
            int installed;
            try {
                installed = Integer.parseInt(f[1].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (a == null || a.current().code <= installed) {
                continue;
            }
            Catalog.Version v = a.current();
            String md5 = f.length >= 4 ? f[f.length - 1].trim() : "null";
            Map<String, Object> item = Json.obj("name", a.name, "versionName", v.name, "versionCode", v.code,
                    "size", sizeText(length(a.downloadName())), "icon", icon(a), "downloadUrl", downAct(a),
                    "identifier", a.pkg, "updateInfo", v.notes, "resId", String.valueOf(a.resId), "price", "0");
            if (a.patchFrom.contains(installed) && sameFile(md5, a.apkName(installed))) {
                String patch = a.patchName(installed);
                item.put("downloadUrl", downAct(a, patch, v));
                item.put("incSize", sizeText(length(patch)));
            }
            out.add(item);
        }
        return ok(out);
    }

    /** The posted MD5 (hex, leading zeros maybe dropped, or "null" when unknown) names this base APK. */
    private boolean sameFile(String md5, String apkName) throws IOException {
        if (md5.isEmpty() || md5.equals("null")) {
            return true;
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(catalog.file(apkName).toPath()));
            String hex = new java.math.BigInteger(1, d).toString(16);
            return hex.replaceFirst("^0+", "").equalsIgnoreCase(md5.replaceFirst("^0+", ""));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Binary statistics post (server-protocol.md 10.3): 16-byte answer, body mode 0, key index echoed, result 0. */
    private void stats(HttpExchange ex, Req r) throws IOException {
        byte[] answer = new byte[16];
        if (r.body.length >= 16 && r.body[0] == 3) {
            answer[1] = r.body[2];
        } else {
            answer[2] = 1; // result 1 (little-endian): not a packet of this protocol
        }
        send(ex, 200, "application/octet-stream", answer);
    }

    // ------------------------------------------------------------------ files and images

    /** A catalog file with Content-Length and Range (206) support. */
    private void file(HttpExchange ex, String name) throws IOException {
        File f = name.contains("/") || name.contains("..") ? null : catalog.file(name);
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        long total = f.length();
        long from = 0;
        long to = total - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.trim().toLowerCase(Locale.ROOT).startsWith("bytes=")) {
            String[] se = range.trim().substring(6).split("-", 2);
            from = se[0].isEmpty() ? 0 : Long.parseLong(se[0].trim());
            if (se.length > 1 && !se[1].trim().isEmpty()) {
                to = Math.min(to, Long.parseLong(se[1].trim()));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long length = to - from + 1;
        ex.sendResponseHeaders(range != null ? 206 : 200, length);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[64 * 1024];
            while (length > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, length));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                length -= n;
            }
        }
    }

    /** Placeholder art: one solid rectangle per image, its colour from the path, its size from the kind. */
    private byte[] image(String path) {
        return images.computeIfAbsent(path, p -> {
            int w = 72;
            int h = 72;
            if (p.startsWith("/img/shot/")) {
                w = 240;
                h = 400;
            } else if (p.startsWith("/img/ad/") || p.startsWith("/img/topic/")) {
                w = 480;
                h = 160;
            } else if (p.startsWith("/img/safe/")) {
                w = 32;
                h = 32;
            }
            int hash = p.hashCode();
            return png(w, h, 0x40 + (hash & 0x7f), 0x40 + ((hash >> 8) & 0x7f), 0x40 + ((hash >> 16) & 0x7f));
        });
    }

    static byte[] png(int w, int h, int red, int green, int blue) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];
                for (int x = 0; x < w; x++) {
                    row[1 + 3 * x] = (byte) red;
                    row[2 + 3 * x] = (byte) green;
                    row[3 + 3 * x] = (byte) blue;
                }
                for (int y = 0; y < h; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(t);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ------------------------------------------------------------------ web pages

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String doc(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n<h1>"
                + esc(title) + "</h1>\n" + body + "</body></html>\n";
    }

    /**
     * Pages for the WebView: /web/index.html (all apps), /web/games.html (games), /web/app.html?resId=
     * (one app, the share preview), and help pages (*.shtml). In-page links are action URLs, one of
     * each kind the app routes: detail (226), download (207), category (214), topic (228), another
     * web page (102, sAct 2), the outside browser (sAct 8) and the error page (103).
     */
    private String webPage(String path, Req r) {
        if (path.endsWith(".shtml")) {
            return doc("Disclaimer", "<p>Games in the game centre are offered by their makers. The market checks"
                    + " each file for viruses before it is listed.</p>\n");
        }
        String name = path.substring("/web/".length()).replace(".html", "");
        List<Catalog.App> apps = catalog.list("all", "games".equals(name) ? Boolean.TRUE : null);
        if ("app".equals(name)) {
            Catalog.App a = appOf(r);
            if (a == null) {
                return doc("Not found", "<p>The app does not exist.</p>\n");
            }
            apps = Collections.singletonList(a);
        }
        StringBuilder b = new StringBuilder("<ul id=\"apps\">\n");
        for (Catalog.App a : apps) {
            b.append("<li><img src=\"").append(icon(a)).append("\" width=\"36\"> <a class=\"detail\" href=\"")
                    .append(esc(detailUrl(a))).append("\">").append(esc(a.name)).append("</a> <a class=\"download\" href=\"")
                    .append(esc(downAct(a))).append("\">Download ").append(sizeText(length(a.downloadName())))
                    .append("</a> <span class=\"state\" data-pkg=\"").append(a.pkg).append("\" data-code=\"")
                    .append(a.current().code).append("\"></span></li>\n");
        }
        b.append("</ul>\n<ul id=\"links\">\n");
        Catalog.Category cat = catalog.categories.get(0);
        Catalog.Topic topic = catalog.topics.get("games".equals(name) ? catalog.topics.size() - 1 : 0);
        b.append("<li><a class=\"category\" href=\"").append(esc(categoryUrl(cat))).append("\">Category: ")
                .append(esc(cat.name)).append("</a></li>\n");
        b.append("<li><a class=\"topic\" href=\"").append(esc(topicUrl(topic))).append("\">Topic: ")
                .append(esc(topic.name)).append("</a></li>\n");
        String other = "games".equals(name) ? "index" : "games";
        b.append("<li><a class=\"web\" href=\"").append(esc(webUrl(other, other.equals("games") ? "Games" : "All apps")))
                .append("\">Page: ").append(other).append("</a></li>\n");
        b.append("<li><a class=\"browser\" href=\"").append(esc(base + "/web/index.html?act=102&sAct=8"))
                .append("\">Open in the browser</a></li>\n");
        b.append("<li><a class=\"error\" href=\"").append(esc(base + "/web/index.html?act=103"))
                .append("\">Broken link</a></li>\n</ul>\n");
        b.append("<script>\nif (window.Android) {\n  var s = document.querySelectorAll('span.state');\n"
                + "  for (var i = 0; i < s.length; i++) {\n"
                + "    var st = Android.getInstallStatus(s[i].getAttribute('data-pkg'), parseInt(s[i].getAttribute('data-code')));\n"
                + "    s[i].textContent = st == 1 ? 'Installed' : st == 2 ? 'Update' : '';\n  }\n}\n</script>\n");
        String title = "app".equals(name) ? apps.get(0).name : "games".equals(name) ? "Games" : "All apps";
        return doc(title, b.toString());
    }

    /**
     * Report page (act 265): a form with no reason chosen. Its POST (the form's fields join the query's)
     * keeps a report that names an app and one of the reasons and answers with a page that calls
     * Android.closeReportWindow(true); it refuses any other with closeReportWindow(false).
     */
    private String report(Req r) {
        if ("POST".equals(r.method)) {
            fields(new String(r.body, StandardCharsets.ISO_8859_1), r.q);
        }
        Catalog.App a = catalog.app(r.get("resid"));
        if (a == null) {
            return doc("Report", "<p>The app does not exist.</p>\n<script>if (window.Android) Android.closeReportWindow(false);</script>\n");
        }
        if ("POST".equals(r.method)) {
            int reason = r.num("reason", 0);
            if (reason < 1 || reason > REASONS.length) {
                return doc("Report not sent", "<p>Your report on " + esc(a.name) + " gives no reason.</p>\n"
                        + "<script>if (window.Android) Android.closeReportWindow(false);</script>\n");
            }
            REPORTS.add(a.resId + " " + reason + " " + (r.get("text") == null ? "" : r.get("text")));
            return doc("Report sent", "<p>Thank you, your report on " + esc(a.name) + " was sent.</p>\n"
                    + "<script>if (window.Android) Android.closeReportWindow(true);</script>\n");
        }
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"")
                .append(esc(base + "/soft/phone/Report.aspx?act=265&resid=" + a.resId)).append("\">\n");
        for (int i = 0; i < REASONS.length; i++) {
            form.append("<label><input type=\"radio\" name=\"reason\" value=\"").append(i + 1).append("\"> ")
                    .append(REASONS[i]).append("</label><br>\n");
        }
        form.append("<textarea name=\"text\"></textarea><br>\n<input type=\"submit\" id=\"send\" value=\"Send\">\n"
                + "<button type=\"button\" id=\"cancel\" onclick=\"Android.closeReportWindow(false)\">Cancel</button>\n</form>\n");
        return doc("Report " + a.name, form.toString());
    }

    // ------------------------------------------------------------------ sending

    private static void json(HttpExchange ex, Object answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String page) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
