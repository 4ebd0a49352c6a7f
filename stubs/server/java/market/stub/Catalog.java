/*
 * Stand-in for the market servers' catalog database (stub market server, test side only): reads
 * stubs/server/catalog.json and makes the files the catalog names (one real APK per app version
 * with aapt, signed by apksigner with one key that keytool makes there; .xdt bsdiff patches; the
 * .npk package) into target/stub-files.
 */
package market.stub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Catalog {
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    static final class Version {
        int code;
        String name;
        String date;
        String notes;
    }

    static final class App {
        int resId;
        String name;
        String pkg;
        String author;
        int cateId;
        String desc;
        String explain;
        int star;
        long downloads;
        String markType;
        boolean recommend;
        boolean warn;
        boolean npk;
        int ad;
        int privacy;
        int screenshots;
        int padMB;
        List<Version> versions = new ArrayList<>();
        List<Integer> patchFrom = new ArrayList<>();
        int order;

        Version current() {
            return versions.get(versions.size() - 1);
        }

        Version version(int code) {
            for (Version v : versions) {
                if (v.code == code) {
                    return v;
                }
            }
            return null;
        }

        String apkName(int code) {
            return pkg + "_" + code + ".apk";
        }

        /** The file the app's download action URL names: the .npk package or the current APK. */
        String downloadName() {
            return npk ? pkg + "_" + current().code + ".npk" : apkName(current().code);
        }

        String patchName(int from) {
            return pkg + "_" + from + "_" + current().code + ".xdt";
        }
    }

    static final class Category {
        int id;
        String name;
        String summary;
        boolean game;
    }

    static final class Topic {
        int id;
        String name;
        String summary;
        List<Integer> apps = new ArrayList<>();
    }

    final List<App> apps = new ArrayList<>();
    final List<Category> categories = new ArrayList<>();
    final List<Topic> topics = new ArrayList<>();
    final List<Map<String, Object>> tags = new ArrayList<>();
    final List<Map<String, Object>> ads = new ArrayList<>();
    final List<String> hotWords = new ArrayList<>();
    final List<Map<String, Object>> clientConfig = new ArrayList<>();
    final File filesDir;

    @SuppressWarnings("unchecked")
    Catalog(File json, File filesDir) throws IOException {
        this.filesDir = filesDir;
        Map<String, Object> root = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
        for (Object o : (List<Object>) root.get("categories")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Category c = new Category();
            c.id = num(m, "id");
            c.name = (String) m.get("name");
            c.summary = (String) m.get("summary");
            c.game = Boolean.TRUE.equals(m.get("game"));
            categories.add(c);
        }
        for (Object o : (List<Object>) root.get("apps")) {
            Map<String, Object> m = (Map<String, Object>) o;
            App a = new App();
            a.order = apps.size();
            a.resId = num(m, "resId");
            a.name = (String) m.get("name");
            a.pkg = (String) m.get("package");
            a.author = (String) m.get("author");
            a.cateId = num(m, "cateId");
            a.desc = (String) m.get("desc");
            a.explain = (String) m.get("explain");
            a.star = num(m, "star");
            a.downloads = num(m, "downloads");
            a.markType = (String) m.get("markType");
            a.recommend = Boolean.TRUE.equals(m.get("recommend"));
            a.warn = Boolean.TRUE.equals(m.get("warn"));
            a.npk = Boolean.TRUE.equals(m.get("npk"));
            a.ad = num(m, "ad");
            a.privacy = num(m, "privacy");
            a.screenshots = num(m, "screenshots");
            a.padMB = num(m, "padMB");
            for (Object vo : (List<Object>) m.get("versions")) {
                Map<String, Object> vm = (Map<String, Object>) vo;
                Version v = new Version();
                v.code = num(vm, "code");
                v.name = (String) vm.get("name");
                v.date = (String) vm.get("date");
                v.notes = (String) vm.get("notes");
                a.versions.add(v);
            }
            if (m.get("patchFrom") != null) {
                for (Object p : (List<Object>) m.get("patchFrom")) {
                    a.patchFrom.add(((Number) p).intValue());
                }
            }
            apps.add(a);
        }
        for (Object o : (List<Object>) root.get("topics")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Topic t = new Topic();
            t.id = num(m, "id");
            t.name = (String) m.get("name");
            t.summary = (String) m.get("summary");
            for (Object id : (List<Object>) m.get("apps")) {
                t.apps.add(((Number) id).intValue());
            }
            topics.add(t);
        }
        for (Object o : (List<Object>) root.get("tags")) {
            tags.add((Map<String, Object>) o);
        }
        for (Object o : (List<Object>) root.get("ads")) {
            ads.add((Map<String, Object>) o);
        }
        for (Object o : (List<Object>) root.get("hotWords")) {
            hotWords.add((String) o);
        }
        for (Object o : (List<Object>) root.get("clientConfig")) {
            clientConfig.add((Map<String, Object>) o);
        }
    }

    static int num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? 0 : ((Number) v).intValue();
    }

    App app(String resId) {
        for (App a : apps) {
            if (String.valueOf(a.resId).equals(resId)) {
                return a;
            }
        }
        return null;
    }

    App appByPackage(String pkg) {
        for (App a : apps) {
            if (a.pkg.equals(pkg)) {
                return a;
            }
        }
        return null;
    }

    Category category(int id) {
        for (Category c : categories) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Topic topic(String id) {
        for (Topic t : topics) {
            if (String.valueOf(t.id).equals(id)) {
                return t;
            }
        }
        return null;
    }

    boolean isGame(App a) {
        Category c = category(a.cateId);
        return c != null && c.game;
    }

    /**
     * Apps of one list kind: recommend (flagged ones, catalog order), hot (downloads), rank (stars),
     * new (date), anything else all apps in catalog order. games: only games, only apps, or null for both.
     */
    List<App> list(String kind, Boolean games) {
        List<App> out = new ArrayList<>();
        for (App a : apps) {
            if ((games == null || games == isGame(a)) && (!"recommend".equals(kind) || a.recommend)) {
                out.add(a);
            }
        }
        Comparator<App> byDownloads = Comparator.comparingLong((App a) -> -a.downloads);
        if ("hot".equals(kind)) {
            out.sort(byDownloads);
        } else if ("rank".equals(kind)) {
            out.sort(Comparator.comparingInt((App a) -> -a.star).thenComparing(byDownloads));
        } else if ("new".equals(kind)) {
            out.sort(Comparator.comparing((App a) -> a.current().date).reversed()
                    .thenComparing(Comparator.comparingInt((App a) -> -a.resId)));
        }
        return out;
    }

    File file(String name) {
        return new File(filesDir, name);
    }

    /** Makes every file the catalog names that is not there yet. */
    synchronized void makeFiles() throws IOException, InterruptedException {
        File work = new File(filesDir, "work");
        File key = new File(work, "stub-key.p12");
        if (!key.exists()) {
            // files made before the key are made again, signed with it
            File[] old = filesDir.listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                old[i].delete();
            }
            work.mkdirs();
            run(Arrays.asList(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                    "-keystore", key.getPath(), "-storetype", "PKCS12", "-storepass", "stub-key", "-alias", "stub",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "10000", "-dname", "CN=Market stub"));
        }
        for (App a : apps) {
            for (Version v : a.versions) {
                File apk = file(a.apkName(v.code));
                if (apk.exists()) {
                    continue;
                }
                File dir = new File(work, a.pkg + "_" + v.code);
                new File(dir, "assets").mkdirs();
                Files.write(new File(dir, "AndroidManifest.xml").toPath(), manifest(a, v).getBytes(StandardCharsets.UTF_8));
                List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-M",
                        new File(dir, "AndroidManifest.xml").getPath(), "-I", FRAMEWORK_RES));
                // 64 KB of the app's own data, the same in every version, so a patch is smaller than the APK
                byte[] data = new byte[64 * 1024];
                new Random(a.pkg.hashCode()).nextBytes(data);
                Files.write(new File(dir, "assets/data.bin").toPath(), data);
                if (a.padMB > 0) {
                    // zeros, stored uncompressed (-0 bin), so the APK is as large as the catalog says
                    byte[] mb = new byte[1 << 20];
                    try (OutputStream out = new FileOutputStream(new File(dir, "assets/samples.bin"))) {
                        for (int k = 0; k < a.padMB; k++) {
                            out.write(mb);
                        }
                    }
                }
                cmd.addAll(Arrays.asList("-0", "bin", "-A", new File(dir, "assets").getPath()));
                File tmp = new File(work, apk.getName());
                cmd.addAll(Arrays.asList("-F", tmp.getPath()));
                run(cmd);
                run(Arrays.asList("apksigner", "sign", "--ks", key.getPath(), "--ks-pass", "pass:stub-key",
                        "--v4-signing-enabled", "false", tmp.getPath()));
                Files.move(tmp.toPath(), apk.toPath());
            }
            for (int from : a.patchFrom) {
                File patch = file(a.patchName(from));
                if (!patch.exists()) {
                    File tmp = new File(work, patch.getName());
                    run(Arrays.asList("bsdiff", file(a.apkName(from)).getPath(),
                            file(a.apkName(a.current().code)).getPath(), tmp.getPath()));
                    Files.move(tmp.toPath(), patch.toPath());
                }
            }
            if (a.npk && !file(a.downloadName()).exists()) {
                writeNpk(a);
            }
        }
    }

    private static String manifest(App a, Version v) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + a.pkg
                + "\" android:versionCode=\"" + v.code + "\" android:versionName=\"" + v.name + "\">\n"
                + "  <application android:label=\"" + a.name + "\"/>\n</manifest>\n";
    }

    /** npk.xml as util/business/NpkUtil.parseXml reads it, the APK and one data file (the tracks). */
    private void writeNpk(App a) throws IOException {
        String folder = a.name.replace(" ", "");
        String apk = a.apkName(a.current().code);
        String data = "main." + a.current().code + "." + a.pkg + ".obb";
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<npk>\n  <item name=\"" + folder + "\">\n"
                + "    <apkFileName>" + apk + "</apkFileName>\n"
                + "    <data><localName>" + data + "</localName><remotePath>/sdcard/Android/obb/" + a.pkg + "/"
                + data + "</remotePath></data>\n  </item>\n</npk>\n";
        File out = file(a.downloadName());
        File tmp = new File(new File(filesDir, "work"), out.getName());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tmp))) {
            zip.putNextEntry(new ZipEntry("npk.xml"));
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(folder + "/" + apk));
            zip.write(Files.readAllBytes(file(apk).toPath()));
            zip.putNextEntry(new ZipEntry(folder + "/" + data));
            zip.write(("tracks of " + a.name + " " + a.current().name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        Files.move(tmp.toPath(), out.toPath());
    }

    private static void run(List<String> cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException(String.join(" ", cmd) + " failed: " + out);
        }
    }

    /** Tag of act 2112 by id, or null. */
    Map<String, Object> tag(String id) {
        for (Map<String, Object> t : tags) {
            if (String.valueOf(t.get("id")).equals(id)) {
                return t;
            }
        }
        return null;
    }
}
