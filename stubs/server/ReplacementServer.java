package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telnotia.android.adm.AdmCrypto;
import com.telnotia.android.crypto.Crypto;
import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.crypto.data.SIGNATURE;
import com.telnotia.android.utils.ChecksumCalculator;
import com.telnotia.android.utils.JsonSorter;
import com.telnotia.android.utils.TextCompressor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's server (https://posts.example and https://app.example), which cannot be
 * had here: posts, ads, genSync, contSync, adSync, cflvUpd and post upload, on 127.0.0.1.
 * Run: {@code ReplacementServer <port> <dataDir>} (port 0 picks a free one). From dataDir it serves:
 * posts/&lt;id&gt;.zip (uploads land here), ads/&lt;id&gt;.zip, and packs a video put into posts/ or
 * ads/ into such a zip with its meta signed by the server ("ssign"); settings.json ({"key":"val"})
 * goes out as genSync settingUpdate items, never mainSwitch; received.json keeps what cflvUpd
 * brought, from which contSync and adSync count. Signatures use the server private keys of
 * stubs/server/server_prvks.txt (read from the project folder) and the app's own crypto classes.
 */
public class ReplacementServer {
    private static final String ID = "[A-Za-z0-9_-]+";
    private static final int REPORTS_TO_DELETE = 3;
    private static final long AD_VIEWS = 1000, AD_VIEWS_PER_USER = 3, AD_VALID_MS = 30L * 86400000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String[] keys;
    private final File dir, posts, ads, receivedFile;
    private JSONObject received;
    private HttpServer http;

    public ReplacementServer(File dir) throws Exception {
        keys = Files.readAllLines(new File("stubs/server/server_prvks.txt").toPath()).stream()
                .filter(l -> !l.startsWith("#") && !l.isEmpty()).toArray(String[]::new);
        this.dir = dir;
        posts = new File(dir, "posts");
        ads = new File(dir, "ads");
        posts.mkdirs();
        ads.mkdirs();
        receivedFile = new File(dir, "received.json");
        received = receivedFile.isFile() ? new JSONObject(read(receivedFile)) : new JSONObject();
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer server = new ReplacementServer(new File(args.length > 1 ? args[1] : "server-data"));
        System.out.println("replacement server on http://127.0.0.1:" + server.start(Integer.parseInt(args[0])));
    }

    /** Returns the port it listens on. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String last = path.substring(path.lastIndexOf('/') + 1);
        byte[] in = ex.getRequestBody().readAllBytes();
        byte[] out = null;
        try {
            if (path.equals("/api/v1/getposts")) out = list(posts);
            else if (path.startsWith("/public/posts/")) out = file(posts, last);
            else if (path.startsWith("/api/v1/isPostExist/"))
                out = json(new JSONObject().put("id", last).put("isExists", new File(posts, last + ".zip").isFile() ? "1" : "0"));
            else if (path.equals("/api/v1/uploadPost/")) out = upload(ex.getRequestHeaders().getFirst("Content-Type"), in);
            else if (path.equals("/api/v1/getads")) out = list(ads);
            else if (path.startsWith("/public/ads/")) out = file(ads, last);
            else if (path.equals("/api/v1/genSync")) out = genSync();
            else if (path.startsWith("/api/v1/contSync/")) out = contSync(last);
            else if (path.startsWith("/api/v1/adSync/")) out = adSync(last);
            else if (path.equals("/api/v1/cflvUpd")) out = cflvUpd(new String(in, StandardCharsets.UTF_8));
        } catch (Throwable e) {
            System.err.println(path + ": " + e);
        }
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null || out.length == 0 ? -1 : out.length);
        if (out != null) ex.getResponseBody().write(out);
        ex.close();
    }

    /** [{id, url, size, filehash, tags, languages}] of the zips held; url "" means the host's public path. */
    private byte[] list(File d) throws Exception {
        pack(d);
        JSONArray a = new JSONArray();
        for (File z : d.listFiles((x, n) -> n.matches(ID + "\\.zip"))) {
            a.put(new JSONObject().put("id", z.getName().replace(".zip", "")).put("url", "")
                    .put("size", String.valueOf(z.length()))
                    .put("filehash", ChecksumCalculator.calculateChecksumFileBase64x(z, "SHA-256"))
                    .put("tags", new JSONArray()).put("languages", new JSONArray()));
        }
        return json(a);
    }

    private byte[] file(File d, String name) throws IOException {
        File f = new File(d, name);
        return name.matches(ID + "\\.zip") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** Each video in d becomes d/&lt;id&gt;.zip holding &lt;id&gt;/&lt;id&gt; (meta with ssign, id = its msg) and the video. */
    private void pack(File d) throws Exception {
        for (File v : d.listFiles((x, n) -> n.endsWith(".mp4"))) {
            String fileId = ChecksumCalculator.calculateChecksumFileBase64x(v, "SHA-256") + ".mp4";
            JSONObject f = new JSONObject().put("id", fileId).put("type", "video").put("description", "fd").put("size", v.length());
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "stream=width,height:format=duration", "-of", "default=nw=1", v.getPath()).start();
            for (String kv : new String(p.getInputStream().readAllBytes()).trim().split("\n")) {
                String[] s = kv.split("=");
                if (s.length == 2 && !s[1].equals("N/A"))
                    f.put(s[0], s[0].equals("duration") ? (long) (Double.parseDouble(s[1]) * 1000) : Long.parseLong(s[1]));
            }
            String name = v.getName().replace(".mp4", "");
            JSONObject meta = new JSONObject().put("version", "1.0").put("channel_id", channelId())
                    .put("channel_name", "Telnotia").put("channel_description", "").put("channel_logo", "")
                    .put("post_title", name).put("post_description", name).put("post_date", v.lastModified())
                    .put("post_type", "short_vid").put("sfw", new JSONObject().put("sfwArr", new JSONArray()).put("sfwScore", 100))
                    .put("files", new JSONArray().put(f));
            meta = signed(JsonSorter.sortJsonByKeysRecursively(meta));
            String id = meta.getJSONObject("ssign").getString("msg");
            try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(d, id + ".zip")))) {
                z.putNextEntry(new ZipEntry(id + "/" + id));
                z.write(meta.toString().getBytes(StandardCharsets.UTF_8));
                z.putNextEntry(new ZipEntry(id + "/" + fileId));
                Files.copy(v.toPath(), z);
            }
            v.renameTo(new File(d, v.getName() + ".packed"));
            map("chs").put(id, channelId());
            save();
        }
    }

    /** Stores the multipart field "file" (&lt;id&gt;.zip) when its meta is signed by its channel with id = sign.msg. */
    private byte[] upload(String contentType, byte[] body) throws Exception {
        String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int h = s.indexOf("filename=\"") + 10;
        String name = s.substring(h, s.indexOf('"', h));
        int start = s.indexOf("\r\n\r\n", h) + 4;
        byte[] zip = Arrays.copyOfRange(body, start, s.indexOf(boundary, start));
        String id = name.replace(".zip", "");
        JSONObject meta = null;
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; )
                if (e.getName().equals(id + "/" + id)) meta = new JSONObject(new String(z.readAllBytes(), StandardCharsets.UTF_8));
        }
        if (!name.matches(ID + "\\.zip") || meta == null || !id.equals(meta.getJSONObject("sign").getString("msg"))
                || !meta.getString("channel_id").equals(signer(meta))) return null;
        Files.write(new File(posts, name).toPath(), zip);
        map("chs").put(id, meta.getString("channel_id"));
        save();
        return json(new JSONObject().put("id", id).put("status", "done"));
    }

    private byte[] genSync() throws Exception {
        File f = new File(dir, "settings.json");
        JSONObject settings = f.isFile() ? new JSONObject(read(f)) : new JSONObject();
        JSONArray items = new JSONArray();
        for (Iterator<String> k = settings.keys(); k.hasNext(); ) {
            String key = k.next();
            if (!key.equals("mainSwitch")) items.put(new JSONObject().put("key", key).put("val", settings.getString(key)));
        }
        JSONObject data = new JSONObject().put("ts", System.currentTimeMillis()).put("syncName", "genSync")
                .put("syncData", new JSONArray().put(new JSONObject().put("subSyncName", "settingUpdate").put("settings", items)));
        return json(signed(new JSONObject().put("cdata", TextCompressor.compress(data.toString()))));
    }

    private byte[] contSync(String id) throws Exception {
        if (!id.matches(ID)) return json(new JSONObject().put("status", "not_found").put("id", id));
        long like = 0, dislike = 0, fav = 0;
        JSONObject votes = map("likes").optJSONObject(id);
        for (Iterator<String> u = votes == null ? null : votes.keys(); u != null && u.hasNext(); ) {
            int t = votes.getJSONObject(u.next()).getInt("t");
            if (t == 1) like++;
            if (t == -1) dislike++;
        }
        JSONObject fans = map("favs").optJSONObject(map("chs").optString(id, "-"));
        for (Iterator<String> u = fans == null ? null : fans.keys(); u != null && u.hasNext(); )
            if (fans.getJSONObject(u.next()).getInt("t") == 1) fav++;
        JSONObject views = map("views").optJSONObject(id);
        boolean deleted = map("reports").optLong(id) >= REPORTS_TO_DELETE;
        JSONObject data = new JSONObject().put("post_id", id)
                .put("deletion", new JSONObject().put("status", deleted ? "deleted" : "active"))
                .put("like_cnt", like).put("dislike_cnt", dislike).put("channel", new JSONObject().put("fav_cnt", fav))
                .put("view_cnt", views == null ? 0 : views.getLong("vc")).put("watch_time_ms", views == null ? 0 : views.getLong("wh"))
                .put("to_upload", deleted || new File(posts, id + ".zip").isFile() ? 0 : 1);
        return json(new JSONObject().put("status", "success").put("id", id).put("data", signed(data).toString()));
    }

    private byte[] adSync(String id) throws Exception {
        File z = new File(ads, id + ".zip");
        if (!id.matches(ID) || !z.isFile()) return json(new JSONObject().put("status", "not_found").put("id", id));
        long left = Math.max(0, AD_VIEWS - map("adViews").optLong(id));
        JSONObject data = new JSONObject().put("ad_id", id)
                .put("deletion", new JSONObject().put("status", left == 0 ? "deleted" : "active"))
                .put("valid_till", z.lastModified() + AD_VALID_MS).put("remaining_views", left)
                .put("view_per_user", AD_VIEWS_PER_USER).put("tp_ping_link", "");
        return json(new JSONObject().put("status", "success").put("id", id).put("data", signed(data).toString()));
    }

    /**
     * Keeps what a signed cflvUpd brings and answers "done" with the items it kept, as CflvSyncUp
     * reads them; post_deletion's deleted_posts then lists each post it deleted as PostMeta reads it (id, tags).
     */
    private byte[] cflvUpd(String body) throws Exception {
        String cd = new JSONObject(body).getString("CD");
        JSONObject p = new JSONObject(TextCompressor.decompress(CryptoUtils.base64xToBase64(cd)));
        String user = p.getString("pubk");
        JSONObject csign = p.getJSONObject("csign");
        if (!user.equals(signer(p)) || !csign.getString("msg").equals(p.getJSONObject("sign").getString("msg"))
                || !AdmCrypto.verify_client_sign(new SIGNATURE(csign.toString()))) return null;
        JSONArray items = p.getJSONArray("data");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            switch (item.getString("type")) {
                case "like_dislike":
                    for (JSONObject l : objects(item, "likes"))
                        vote(map("likes"), l.getString("post_id"), user, Integer.parseInt(l.getString("like_type")), l.getString("ts"));
                    break;
                case "fav":
                    for (JSONObject f : objects(item, "favs")) {
                        String ch = f.getString("channel_id");
                        String subscribed = "{\"type\":\"subscribed\",\"channel_id\":\"" + ch + "\",\"user_id\":\"" + user + "\"}";
                        vote(map("favs"), ch, user, f.getString("fav_id").equals(ChecksumCalculator.calculateChecksumStringBase64x(subscribed, "SHA-256")) ? 1 : 0, f.getString("ts"));
                    }
                    break;
                case "ad_views":
                    for (JSONObject v : objects(item, "ad_views"))
                        if (firstSeen(v.getString("view_id"))) map("adViews").put(v.getString("post"), map("adViews").optLong(v.getString("post")) + 1);
                    break;
                case "viewcs":
                    for (JSONObject vc : objects(item, "viewcs"))
                        if (firstSeen(vc.getJSONObject("sign").getString("msg")))
                            for (JSONObject v : objects(vc, "views")) {
                                JSONObject n = map("views").optJSONObject(v.getString("p"));
                                if (n == null) map("views").put(v.getString("p"), n = new JSONObject().put("vc", 0).put("wh", 0));
                                n.put("vc", n.getLong("vc") + v.getLong("vc")).put("wh", n.getLong("wh") + v.getLong("wh"));
                            }
                    break;
                case "report":
                    for (JSONObject r : objects(item, "reports"))
                        if (firstSeen(r.getString("id"))) map("reports").put(r.getString("post_id"), map("reports").optLong(r.getString("post_id")) + 1);
                    break;
                case "posts_chs":
                    for (JSONObject pc : objects(item, "posts")) map("chs").put(pc.getString("post"), pc.getString("ch_id"));
                    break;
                case "post_deletion":
                    JSONArray deleted = new JSONArray();
                    for (JSONObject m : objects(item, "deleted_posts"))
                        if (user.equals(m.optString("channel_id")) && m.getJSONObject("sign").getString("msg").matches(ID)) {
                            String id = m.getJSONObject("sign").getString("msg");
                            new File(posts, id + ".zip").delete();
                            deleted.put(new JSONObject().put("id", id).put("tags", m.optString("tags")));
                        }
                    item.put("deleted_posts", deleted);
                    break;
            }
        }
        save();
        String back = CryptoUtils.base64ToBase64x(TextCompressor.compress(new JSONObject().put("data", items).toString()));
        return json(new JSONObject().put("syncName", "cflvUpd")
                .put("syncData", new JSONArray().put(new JSONObject().put("subSyncName", "savedData").put("subSyncAction", "done")))
                .put("data", new JSONObject().put("CD", back).toString()));
    }

    /** The latest choice t of each user about key, by the app's ts. */
    private static void vote(JSONObject m, String key, String user, int t, String ts) throws Exception {
        JSONObject users = m.optJSONObject(key);
        if (users == null) m.put(key, users = new JSONObject());
        JSONObject old = users.optJSONObject(user);
        if (old == null || old.getLong("ts") <= Long.parseLong(ts)) users.put(user, new JSONObject().put("t", t).put("ts", Long.parseLong(ts)));
    }

    private boolean firstSeen(String id) throws Exception {
        if (map("seen").has(id)) return false;
        map("seen").put(id, 1);
        return true;
    }

    private static JSONObject[] objects(JSONObject o, String key) throws Exception {
        JSONArray a = o.getJSONArray(key);
        JSONObject[] r = new JSONObject[a.length()];
        for (int i = 0; i < r.length; i++) r[i] = a.getJSONObject(i);
        return r;
    }

    private JSONObject map(String name) throws Exception {
        if (!received.has(name)) received.put(name, new JSONObject());
        return received.getJSONObject(name);
    }

    private void save() throws IOException {
        Files.write(receivedFile.toPath(), received.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The public key in o's "sign" when it signs o without id, sign, csign, ssign and temp (as
     * JsonSign.signJson makes it), else null.
     */
    private static String signer(JSONObject o) throws Exception {
        JSONObject rest = new JSONObject(o.toString());
        for (String k : new String[]{"id", "sign", "csign", "ssign", "temp"}) rest.remove(k);
        SIGNATURE s = new SIGNATURE(o.getJSONObject("sign").toString());
        boolean ok = CryptoUtils.byteArrayToBase64x(s.msg).equals(ChecksumCalculator.calculateChecksumStringBase64x(rest.toString().replace("\\/", "/"), "SHA-256"))
                && new Crypto().verifyMessage(s.signature, s.msg, s.rx, s.extra);
        return ok ? CryptoUtils.byteArrayToBase64x(s.extra) : null;
    }

    /**
     * Adds "ssign" over o as JsonSign.verifySign checks it: msg is the SHA-256 of o's text, signed
     * with the sum of the server private keys that the 32 random bytes of "extra" pick.
     */
    private JSONObject signed(JSONObject o) throws Exception {
        String msg = ChecksumCalculator.calculateChecksumStringBase64x(o.toString().replace("\\/", "/"), "SHA-256");
        byte[] extra = new byte[32];
        RANDOM.nextBytes(extra);
        BigInteger key = BigInteger.ZERO;
        for (byte b : extra) key = key.add(new BigInteger(1, CryptoUtils.base64xToByteArray(keys[b & 0xff])));
        SIGNATURE s = new Crypto().signMessage(CryptoUtils.base64xToByteArray(msg), key.toByteArray());
        s.extra = extra;
        return o.put("ssign", new JSONObject(s.getJSONString()));
    }

    private String channelId() {
        return CryptoUtils.byteArrayToBase64x(new Crypto().privateToPublic(CryptoUtils.base64xToByteArray(keys[0])));
    }

    private static byte[] json(Object o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
