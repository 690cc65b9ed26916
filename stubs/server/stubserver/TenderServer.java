// Stand-in for the app's web service (the real server cannot be had): a small HTTP server on
// 127.0.0.1 that answers every endpoint the app calls (R.string.BaseUrl + path), from tenders,
// details, files and messages loaded from a JSON data file, and keeps what the app sends.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TenderServer {

    public static final int DEFAULT_PORT = 18765;

    // The app's own "never" timestamp; also the floor of every stamp here.
    private static final String NEVER = "19000101000001";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private static final String[] DATE_FIELDS = {"InsertDate", "PublishDate", "Deadline"};
    private static final String[] DETAIL_DATES = {"ReceiveDate", "ProposalDate", "OpenDate"};
    private static final String[] DETAIL_TEXTS = {"Description", "Address", "TelNum", "FaxNum", "Email",
            "WebSite", "TndrNum", "Period", "Condition", "Comment", "ReceiveDesc", "OpenDesc", "SendDesc", "Reference"};
    private static final String[] FILTER_LISTS = {"TenderCats", "AuctionCats", "Buyers", "Regions"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final File filesDir;
    private HttpServer server;
    private ExecutorService executor;

    // Tenders by Id, dates already turned into Shamsi ints.
    private final TreeMap<Integer, JsonObject> tenders = new TreeMap<Integer, JsonObject>();
    // Stamp of the last replacement through addTender, by tender Id.
    private final Map<Integer, String> updatedOn = new HashMap<Integer, String>();
    // Messages by Id, each with CreatedOn and SyncId.
    private final LinkedHashMap<Integer, JsonObject> messages = new LinkedHashMap<Integer, JsonObject>();
    // What each device (UUID header) last sent.
    private final Map<String, JsonObject> devices = new HashMap<String, JsonObject>();
    private final List<JsonObject> contacts = new ArrayList<JsonObject>();
    private final List<JsonObject> docRequests = new ArrayList<JsonObject>();
    private final Map<Integer, Integer> downloads = new HashMap<Integer, Integer>();
    // Latest UpdateDate handed out, and latest stamp of a change (message or replaced tender).
    private String lastIssued = NEVER;
    private String lastChange = NEVER;

    private TenderServer(File dataFile) throws IOException {
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        if (root.has("Tenders") && root.get("Tenders").isJsonArray()) {
            for (JsonElement e : root.getAsJsonArray("Tenders")) {
                JsonObject t = normalizeTender(e.getAsJsonObject());
                tenders.put(t.get("Id").getAsInt(), t);
            }
        }
        if (root.has("Messages") && root.get("Messages").isJsonArray()) {
            for (JsonElement e : root.getAsJsonArray("Messages")) {
                putMessage(e.getAsJsonObject());
            }
        }
    }

    //region Start and stop

    /** Loads the data file and listens on 127.0.0.1:port (0 picks a free port). */
    public static TenderServer start(int port, File dataFile) throws IOException {
        final TenderServer s = new TenderServer(dataFile);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.handle(exchange);
            }
        });
        s.executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "tender-stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** args: data file, optional port (default 18765). Runs until killed. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: stubserver.TenderServer <data.json> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        TenderServer s = start(port, new File(args[0]));
        System.out.println("Web service stand-in listening on http://127.0.0.1:" + s.port() + "/ (data: "
                + new File(args[0]).getAbsolutePath() + ")");
        Thread.currentThread().join();
    }
    //endregion

    //region Views for tests and back-office calls

    public synchronized List<JsonObject> contactMessages() {
        return copies(contacts);
    }

    public synchronized List<JsonObject> docRequests() {
        return copies(docRequests);
    }

    public synchronized int downloadCount(int tenderId) {
        Integer n = downloads.get(tenderId);
        return n == null ? 0 : n;
    }

    /** What the device last sent (TenderCats, AuctionCats, and the other parts once sent), or null. */
    public synchronized JsonObject syncState(String uuid) {
        JsonObject st = devices.get(uuid);
        return st == null ? null : st.deepCopy();
    }

    /** Adds a tender in the data file's form; one with an existing Id replaces it and counts as updated now. */
    public synchronized void addTender(String tenderJson) {
        JsonObject t = normalizeTender(JsonParser.parseString(tenderJson).getAsJsonObject());
        int id = t.get("Id").getAsInt();
        if (tenders.containsKey(id))
            updatedOn.put(id, changeStamp());
        tenders.put(id, t);
    }

    /** Adds a message in the data file's form; it is stamped CreatedOn now. */
    public synchronized void addMessage(String messageJson) {
        putMessage(JsonParser.parseString(messageJson).getAsJsonObject());
    }
    //endregion

    //region Dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath();
            if (name.startsWith("/"))
                name = name.substring(1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String uuid = ex.getRequestHeaders().getFirst("UUID");
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());

            if (name.startsWith("files/")) {
                sendFile(ex, name.substring("files/".length()));
                return;
            }
            switch (name.toLowerCase(Locale.ROOT)) {
                case "getuuid":
                    sendJson(ex, 200, result(UUID.randomUUID().toString()));
                    break;
                case "activate":
                case "reactivate":
                    // Licence check: this stand-in refuses every code.
                    sendJson(ex, 200, result(false));
                    break;
                case "sync": {
                    JsonObject body = post ? readObject(ex) : null;
                    if (body == null)
                        sendJson(ex, 400, message("a JSON object body is required"));
                    else
                        sendJson(ex, 200, sync(uuid, body));
                    break;
                }
                case "getupdate":
                    sendJson(ex, 200, update(uuid, q));
                    break;
                case "getdetails": {
                    JsonObject d = details(toInt(q.get("Id"), Integer.MIN_VALUE));
                    if (d == null)
                        sendJson(ex, 404, message("no such tender"));
                    else
                        sendJson(ex, 200, d);
                    break;
                }
                case "contactus":
                    sendJson(ex, 200, result(contactUs(post ? readObject(ex) : null)));
                    break;
                case "docrequest":
                    sendJson(ex, 200, result(docRequest(post ? readObject(ex) : null)));
                    break;
                case "docdownload": {
                    int id = toInt(q.get("id"), Integer.MIN_VALUE);
                    if (id != Integer.MIN_VALUE)
                        countDownload(id);
                    sendJson(ex, 200, result(id != Integer.MIN_VALUE));
                    break;
                }
                default:
                    sendJson(ex, 404, message("not found"));
            }
        } catch (Exception e) {
            try {
                sendJson(ex, 500, message(String.valueOf(e)));
            } catch (Exception ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }
    //endregion

    //region Endpoints

    private synchronized JsonObject sync(String uuid, JsonObject req) {
        String key = uuid == null ? "" : uuid;
        JsonObject st = devices.get(key);
        if (st == null) {
            st = new JsonObject();
            st.add("TenderCats", new JsonArray());
            st.add("AuctionCats", new JsonArray());
            devices.put(key, st);
        }
        if (present(req, "TenderCats"))
            st.add("TenderCats", withSyncIds(req.getAsJsonArray("TenderCats")));
        if (present(req, "AuctionCats"))
            st.add("AuctionCats", withSyncIds(req.getAsJsonArray("AuctionCats")));
        if (present(req, "Filter"))
            st.add("Filter", filter(req.getAsJsonObject("Filter")));
        if (present(req, "Settings"))
            st.add("Settings", req.get("Settings").deepCopy());
        if (present(req, "SeenList"))
            st.add("SeenList", req.get("SeenList").deepCopy());
        if (present(req, "FavoritedList"))
            st.add("FavoritedList", req.get("FavoritedList").deepCopy());

        JsonObject r = new JsonObject();
        r.addProperty("SyncDate", now());
        r.add("Profile", JsonNull.INSTANCE);
        r.add("Settings", copyOrNull(st, "Settings"));
        r.add("Filter", copyOrNull(st, "Filter"));
        // Always the full lists: an absent key would wipe the app's categories.
        r.add("TenderCats", st.get("TenderCats").deepCopy());
        r.add("AuctionCats", st.get("AuctionCats").deepCopy());
        r.add("FavoritedList", copyOrNull(st, "FavoritedList"));
        return r;
    }

    private synchronized JsonObject update(String uuid, Map<String, String> q) {
        int from = toInt(q.get("tndrId"), 0);
        long last = toStamp(q.get("lastUpdate"));
        boolean favorited = "true".equalsIgnoreCase(q.get("favorited"));

        JsonArray newTenders = new JsonArray();
        JsonArray updated = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : tenders.entrySet()) {
            if (e.getKey() > from)
                newTenders.add(summary(e.getValue()));
            else if (updatedOn.containsKey(e.getKey()) && toStamp(updatedOn.get(e.getKey())) > last)
                updated.add(summary(e.getValue()));
        }

        JsonArray favorites = new JsonArray();
        JsonObject st = devices.get(uuid == null ? "" : uuid);
        if (favorited && st != null && present(st, "FavoritedList")) {
            for (JsonElement id : st.getAsJsonArray("FavoritedList")) {
                JsonObject t = tenders.get(id.getAsInt());
                if (t != null)
                    favorites.add(summary(t));
            }
        }

        JsonArray notes = new JsonArray();
        for (JsonObject m : messages.values()) {
            if (toStamp(m.get("CreatedOn").getAsString()) > last)
                notes.add(m.deepCopy());
        }

        JsonObject r = new JsonObject();
        r.addProperty("UpdateDate", issueUpdateDate());
        r.add("NewTenders", newTenders);
        r.add("UpdatedTenders", updated);
        r.add("FavoritedTenders", favorites);
        r.add("Notifications", notes);
        return r;
    }

    private synchronized JsonObject details(int id) {
        JsonObject t = tenders.get(id);
        if (t == null)
            return null;
        JsonObject src = t.has("Details") && t.get("Details").isJsonObject() ? t.getAsJsonObject("Details") : new JsonObject();
        JsonObject d = new JsonObject();
        d.addProperty("Id", id);
        d.addProperty("Type", toInt(t.get("Type"), 1));
        d.addProperty("Title", text(t, "Title"));
        d.addProperty("Buyer", text(t, "Buyer"));
        for (String f : DATE_FIELDS)
            d.addProperty(f, toInt(t.get(f), 0));
        for (String f : DETAIL_DATES)
            d.addProperty(f, toInt(src.get(f), 0));
        d.addProperty("DocFlg", bool(t, "DocFlg"));
        // An empty Description is the app's "locked" view.
        for (String f : DETAIL_TEXTS)
            d.addProperty(f, text(src, f));
        d.addProperty("DocUrl", fileUrl(text(t, "DocFile")));
        d.addProperty("ImageUrl", fileUrl(text(t, "ImageFile")));
        return d;
    }

    private synchronized boolean contactUs(JsonObject body) {
        if (body == null || blank(body, "Name") || blank(body, "Mobile") || blank(body, "Message"))
            return false;
        contacts.add(body.deepCopy());
        return true;
    }

    private synchronized boolean docRequest(JsonObject body) {
        if (body == null || !tenders.containsKey(toInt(body.get("TndrId"), Integer.MIN_VALUE)))
            return false;
        for (String f : new String[]{"FullName", "Company", "Mobile", "Tel", "Fax"}) {
            if (blank(body, f))
                return false;
        }
        docRequests.add(body.deepCopy());
        return true;
    }

    private synchronized void countDownload(int id) {
        downloads.put(id, downloadCount(id) + 1);
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        File f = new File(filesDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
            sendJson(ex, 404, message("no such file"));
            return;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", contentType(name));
        // The app divides by Content-Length, so the exact length is always sent.
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
    //endregion

    //region Data

    /** Copies a tender, with every date (top level and in Details) as a Shamsi int. */
    private static JsonObject normalizeTender(JsonObject src) {
        if (!src.has("Id"))
            throw new IllegalArgumentException("a tender needs an Id: " + src);
        JsonObject t = src.deepCopy();
        for (String f : DATE_FIELDS) {
            if (present(t, f))
                t.addProperty(f, shamsi(t.get(f)));
        }
        if (present(t, "Details") && t.get("Details").isJsonObject()) {
            JsonObject d = t.getAsJsonObject("Details");
            for (String f : DETAIL_DATES) {
                if (present(d, f))
                    d.addProperty(f, shamsi(d.get(f)));
            }
        }
        return t;
    }

    /** A yyyymmdd int, or "today", "today+N", "today-N" as the Shamsi date of today plus N days. */
    private static int shamsi(JsonElement v) {
        String s = v.getAsString().trim().toLowerCase(Locale.ROOT);
        if (!s.startsWith("today"))
            return Integer.parseInt(s);
        String rest = s.substring("today".length()).trim();
        int days = 0;
        if (!rest.isEmpty())
            days = Integer.parseInt(rest.startsWith("+") ? rest.substring(1).trim() : rest.replace(" ", ""));
        return Jalali.today(days);
    }

    private static JsonObject summary(JsonObject t) {
        JsonObject s = new JsonObject();
        s.addProperty("Id", t.get("Id").getAsInt());
        s.addProperty("Type", toInt(t.get("Type"), 1));
        s.addProperty("Title", text(t, "Title"));
        s.addProperty("Buyer", text(t, "Buyer"));
        for (String f : DATE_FIELDS)
            s.addProperty(f, toInt(t.get(f), 0));
        s.addProperty("DocFlg", bool(t, "DocFlg"));
        s.addProperty("DeadlineUndFlg", bool(t, "DeadlineUndFlg"));
        s.add("Regions", present(t, "Regions") ? t.get("Regions").deepCopy() : new JsonArray());
        s.add("Categories", present(t, "Categories") ? t.get("Categories").deepCopy() : new JsonArray());
        return s;
    }

    private synchronized void putMessage(JsonObject src) {
        JsonObject m = new JsonObject();
        m.addProperty("Id", src.get("Id").getAsInt());
        m.addProperty("Subject", text(src, "Subject"));
        m.addProperty("Title", text(src, "Title"));
        m.addProperty("Message", text(src, "Message"));
        m.addProperty("Url", text(src, "Url"));
        m.addProperty("SyncId", blank(src, "SyncId") ? UUID.randomUUID().toString() : text(src, "SyncId"));
        m.addProperty("CreatedOn", changeStamp());
        messages.remove(m.get("Id").getAsInt());
        messages.put(m.get("Id").getAsInt(), m);
    }

    private static JsonObject filter(JsonObject src) {
        JsonObject f = new JsonObject();
        f.addProperty("SyncId", blank(src, "SyncId") ? UUID.randomUUID().toString() : text(src, "SyncId"));
        f.addProperty("OnTender", bool(src, "OnTender"));
        f.addProperty("OnAuction", bool(src, "OnAuction"));
        f.addProperty("OnInquiry", bool(src, "OnInquiry"));
        // The app needs every list, empty rather than null.
        for (String k : FILTER_LISTS)
            f.add(k, withSyncIds(present(src, k) ? src.getAsJsonArray(k) : new JsonArray()));
        return f;
    }

    private static JsonArray withSyncIds(JsonArray items) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (blank(o, "SyncId"))
                o.addProperty("SyncId", UUID.randomUUID().toString());
            out.add(o);
        }
        return out;
    }

    private String fileUrl(String name) {
        if (name.isEmpty())
            return "";
        try {
            return "http://127.0.0.1:" + port() + "/files/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    //endregion

    //region Time stamps (yyyyMMddHHmmss, digits only)

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** A stamp later than every UpdateDate handed out, so the next getupdate sees the change. */
    private synchronized String changeStamp() {
        String s = now();
        if (toStamp(s) <= toStamp(lastIssued))
            s = LocalDateTime.parse(lastIssued, STAMP).plusSeconds(1).format(STAMP);
        if (toStamp(s) < toStamp(lastChange))
            s = lastChange;
        lastChange = s;
        return s;
    }

    /** Now, but never before the latest change, so a change is sent once only. */
    private synchronized String issueUpdateDate() {
        String s = now();
        if (toStamp(s) < toStamp(lastChange))
            s = lastChange;
        if (toStamp(s) > toStamp(lastIssued))
            lastIssued = s;
        return s;
    }

    private static long toStamp(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    //endregion

    //region Helpers

    private void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        // The JDK server sends the header as "Content-type", which Volley 1.0.0 looks up as
        // "Content-Type" in a case-sensitive map and so falls back to ISO-8859-1: the body is
        // kept ASCII, every other character written as a JSON unicode escape, so any charset
        // reads it right.
        String json = gson.toJson(body);
        StringBuilder ascii = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80)
                ascii.append(c);
            else
                ascii.append(String.format("\\u%04x", (int) c));
        }
        byte[] bytes = ascii.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The request body as a JSON object, or null if it is not one. */
    private static JsonObject readObject(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1)
            buf.write(chunk, 0, n);
        try {
            JsonElement e = JsonParser.parseString(new String(buf.toByteArray(), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".zip"))
            return "application/zip";
        if (n.endsWith(".png"))
            return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
            return "image/jpeg";
        if (n.endsWith(".gif"))
            return "image/gif";
        if (n.endsWith(".pdf"))
            return "application/pdf";
        return "application/octet-stream";
    }

    private static JsonObject result(boolean value) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", value);
        return o;
    }

    private static JsonObject result(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", value);
        return o;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return o;
    }

    private static boolean present(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private static String text(JsonObject o, String key) {
        return present(o, key) ? o.get(key).getAsString() : "";
    }

    private static boolean blank(JsonObject o, String key) {
        return text(o, key).trim().isEmpty();
    }

    private static boolean bool(JsonObject o, String key) {
        return present(o, key) && o.get(key).getAsBoolean();
    }

    private static int toInt(JsonElement v, int fallback) {
        try {
            return v == null || v.isJsonNull() ? fallback : v.getAsInt();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int toInt(String v, int fallback) {
        try {
            return v == null ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonElement copyOrNull(JsonObject o, String key) {
        return present(o, key) ? o.get(key).deepCopy() : JsonNull.INSTANCE;
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : list)
            out.add(o.deepCopy());
        return Collections.unmodifiableList(out);
    }
    //endregion
}
