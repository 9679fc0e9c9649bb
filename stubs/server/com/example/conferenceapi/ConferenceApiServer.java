// Stand-in for the conference API server (sync, sign-in, attendance, poll answers, served files), for local runs and tests.
// Data lives in memory, loaded from a JSON data file; every item carries the time it last changed.
package com.example.conferenceapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConferenceApiServer implements HttpHandler {
    private static final String[] COLLECTIONS = {"tagColors", "event", "eventNote", "meal", "category", "queAns",
            "community", "speaker", "ipl_setting", "ipl"};
    private static final String[] DELETED = {"event", "meal", "queAns", "queCategory", "speaker", "community",
            "ipl_speaker", "ipl_group", "ipl_setting", "eventNote", "user", "tagColors"};
    private final Map<String, Map<String, JSONObject>> data = new HashMap<>();
    private final Map<String, Long> times = new HashMap<>();
    private final List<Object[]> deleted = new ArrayList<>(); // {collection, id, time, item}
    private final Map<String, String> otps = new HashMap<>();
    private final Random random = new Random();
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File filesDir;
    private String lastOtp;
    private long clock, nextSession = 1001;

    private ConferenceApiServer(File dataFile) throws IOException, JSONException {
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        JSONObject all = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray items = all.optJSONArray(key); // other keys ("_about") are notes
            for (int i = 0; items != null && i < items.length(); i++) put(key, items.getJSONObject(i));
        }
    }

    public static ConferenceApiServer start(File dataFile) throws IOException {
        try {
            ConferenceApiServer s = new ConferenceApiServer(dataFile);
            s.listen(1344);
            try {
                s.listen(80);
            } catch (IOException e) {
                System.out.println("Port 80 not available (" + e + "); the booklet name will not answer.");
            }
            return s;
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile, e);
        }
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/data.json"));
    }

    private void listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
        server.start();
        servers.add(server);
        System.out.println("Conference API stand-in listening on 127.0.0.1:" + port);
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        executor.shutdownNow();
    }

    // Time of a change: never the same millis twice, so a later change is always newer than a returned last_sync.
    private long now() {
        return clock = Math.max(clock + 1, System.currentTimeMillis());
    }

    private static String id(JSONObject item) {
        return String.valueOf(item.opt("id"));
    }

    private Map<String, JSONObject> items(String collection) {
        Map<String, JSONObject> m = data.get(collection);
        if (m == null) data.put(collection, m = new LinkedHashMap<>());
        return m;
    }

    /** Adds or replaces an item by id and stamps it as changed now. */
    public synchronized void put(String collection, JSONObject item) {
        String id = id(item);
        items(collection).put(id, item);
        times.put(collection + "/" + id, now());
        for (Iterator<Object[]> it = deleted.iterator(); it.hasNext(); ) {
            Object[] d = it.next();
            if (d[0].equals(collection) && d[1].equals(id)) it.remove();
        }
    }

    /** A copy of a stored item, or null. */
    public synchronized JSONObject get(String collection, String id) {
        JSONObject item = items(collection).get(id);
        try {
            return item == null ? null : new JSONObject(item.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Removes an item and keeps the deletion with its time; "ipl_speaker" removes a speaker from its ipl group. */
    public synchronized void delete(String collection, String id) {
        JSONObject item = null;
        if (collection.equals("ipl_speaker")) {
            for (JSONObject group : items("ipl").values()) {
                JSONArray speakers = group.optJSONArray("speakers");
                for (int i = 0; speakers != null && i < speakers.length(); i++) {
                    if (id.equals(id(speakers.optJSONObject(i)))) {
                        item = speakers.optJSONObject(i);
                        speakers.remove(i);
                        times.put("ipl/" + id(group), now());
                        break;
                    }
                }
            }
        } else {
            item = items(collection).remove(id);
        }
        if (item != null) deleted.add(new Object[]{collection, id, now(), item});
    }

    public synchronized String lastOtp() {
        return lastOtp;
    }

    public synchronized boolean willAttend(long userId, String eventId) {
        JSONObject user = items("user").get(String.valueOf(userId));
        return user != null && user.optJSONObject("attend") != null && user.optJSONObject("attend").optBoolean(eventId);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] out;
        try {
            if (ex.getRequestMethod().equals("POST") && (path.equals("/sync-data") || path.equals("/login") || path.equals("/attend") || path.equals("/answer"))) {
                InputStream in = ex.getRequestBody();
                JSONObject body = new JSONObject(new String(readAll(in), "UTF-8"));
                JSONObject answer = path.equals("/sync-data") ? sync(body) : path.equals("/login") ? login(body)
                        : path.equals("/attend") ? keep(body, "attend", body.getString("event_id"), body.getBoolean("willAttend"))
                        : keep(body, "answers", body.getString("question_id"), body.getString("ans"));
                out = answer.toString().getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else {
                File f = new File(filesDir, path).getCanonicalFile();
                if (f.isFile() && f.getPath().startsWith(filesDir.getCanonicalPath())) {
                    out = Files.readAllBytes(f.toPath());
                    ex.getResponseHeaders().set("Content-Type", path.endsWith(".pdf") ? "application/pdf"
                            : path.endsWith(".png") ? "image/png" : "application/octet-stream");
                } else {
                    status = 404;
                    out = "Not found".getBytes("UTF-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes("UTF-8");
        }
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private synchronized JSONObject login(JSONObject body) throws JSONException {
        String email = body.optString("email").trim();
        JSONObject user = null;
        for (JSONObject u : items("user").values()) if (u.optString("email").equalsIgnoreCase(email)) user = u;
        if (user == null || email.isEmpty())
            return new JSONObject().put("flag", false).put("message", "No user is registered with this email.");
        String conference = user.optString("conference");
        JSONObject conf = items("conference").get(conference);
        if (conf == null || !conf.optBoolean("skipLoginOTPAuth")) {
            String otp = body.optString("otp");
            if (otp.isEmpty()) {
                lastOtp = String.format("%04d", random.nextInt(10000));
                otps.put(email.toLowerCase(), lastOtp);
                System.out.println("One-time code for " + email + ": " + lastOtp);
                return new JSONObject().put("flag", true).put("otpRequired", true);
            }
            if (!otp.equals(otps.get(email.toLowerCase())))
                return new JSONObject().put("flag", false).put("message", "Invalid code.");
            otps.remove(email.toLowerCase());
        }
        return new JSONObject().put("flag", true).put("data", new JSONObject().put("user_id", user.getLong("id"))
                .put("session_id", nextSession++).put("conference_id", conference));
    }

    /**
     * Keeps a user's choice under field: "attend" (event id: will attend) or "answers" (question id: option),
     * stamped with its time (the sync reads the attend stamps). An unknown user: flag false, code 1.
     */
    private synchronized JSONObject keep(JSONObject body, String field, String key, Object value) throws JSONException {
        JSONObject user = items("user").get(String.valueOf(body.opt("user_id")));
        if (user == null) return new JSONObject().put("flag", false).put("code", 1);
        if (user.optJSONObject(field) == null) user.put(field, new JSONObject());
        user.getJSONObject(field).put(key, value);
        times.put(field + "/" + id(user) + "/" + key, now());
        return new JSONObject().put("flag", true);
    }

    private boolean changed(String key, long since) {
        Long t = times.get(key);
        return t != null && t > since;
    }

    private static boolean ofConference(JSONObject item, String conference) {
        return !item.has("conference") || item.optString("conference").equals(conference);
    }

    private synchronized JSONObject sync(JSONObject body) throws JSONException {
        String userId = String.valueOf(body.opt("user_id"));
        JSONObject user = items("user").get(userId);
        if (user == null) return new JSONObject().put("flag", false).put("code", 1);
        String conf = body.optString("conference_id");
        if (conf.isEmpty()) conf = user.optString("conference");
        long since;
        try {
            since = Long.parseLong(body.optString("last_sync", "1"));
        } catch (NumberFormatException e) {
            since = 1;
        }
        JSONObject attend = user.optJSONObject("attend") != null ? user.optJSONObject("attend") : new JSONObject();
        JSONObject answers = user.optJSONObject("answers") != null ? user.optJSONObject("answers") : new JSONObject();
        JSONObject d = new JSONObject();
        if (items("conference").containsKey(conf) && changed("conference/" + conf, since))
            d.put("conference", items("conference").get(conf));
        Map<String, JSONArray> questions = new LinkedHashMap<>();
        for (String c : COLLECTIONS) {
            JSONArray list = new JSONArray();
            for (JSONObject item : items(c).values()) {
                String id = id(item);
                boolean mine = !c.equals("eventNote") || userId.equals(item.optString("user"));
                boolean fresh = changed(c + "/" + id, since) || c.equals("event") && changed("attend/" + userId + "/" + id, since);
                if (!mine || !fresh || !ofConference(item, conf)) continue;
                JSONObject o = new JSONObject(item.toString());
                if (c.equals("event")) o.put("willAttend", attend.optBoolean(id));
                if (c.equals("eventNote")) {
                    JSONObject event = items("event").get(item.optString("event"));
                    o = new JSONObject().put("id", id).put("note", item.optString("note")).put("event",
                            new JSONObject().put("id", item.optString("event")).put("title", event == null ? "" : event.optString("title")));
                }
                if (c.equals("queAns")) {
                    if (answers.has(id)) o.put("attend", new JSONObject().put("ans", answers.getString(id))
                            .put("is_right", answers.getString(id).equals(item.optString("ans"))));
                    String cat = item.optString("category_id");
                    if (!questions.containsKey(cat)) questions.put(cat, new JSONArray());
                    questions.get(cat).put(o);
                } else {
                    list.put(o);
                }
            }
            d.put(c, list);
        }
        JSONArray groups = new JSONArray();
        for (Map.Entry<String, JSONArray> e : questions.entrySet()) {
            JSONObject cat = items("category").get(e.getKey());
            groups.put(new JSONObject().put("category", cat != null ? cat : new JSONObject().put("id", e.getKey()))
                    .put("questions", e.getValue()));
        }
        d.put("queAns", groups);
        JSONObject del = new JSONObject();
        for (String k : DELETED) del.put(k, new JSONArray());
        for (Object[] x : deleted) {
            String c = (String) x[0], key = c.equals("category") ? "queCategory" : c.equals("ipl") ? "ipl_group" : c;
            JSONObject item = (JSONObject) x[3];
            if ((Long) x[2] <= since || !ofConference(item, conf) || !del.has(key)) continue;
            // The app deletes notes by event id, and only this user's.
            if (!c.equals("eventNote")) del.getJSONArray(key).put(x[1]);
            else if (userId.equals(item.optString("user"))) del.getJSONArray(key).put(item.optString("event"));
        }
        d.put("deleted", del);
        d.put("last_sync", now());
        return new JSONObject().put("flag", true).put("data", d);
    }
}
