// A stand-in for the app's ApiClient.php server, run on 127.0.0.1 for the start and the tests.
// It answers every task of ApiInterface from an in-memory store that is filled from /seed.json
// (towns, groups, areas, schedules, the how-to-pay page) and changed by the Add* tasks.
package com.evdania.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class ApiServer {
    private static final int PAGE = 10;

    /** Top-list task name (without "Summary") -> area row field that ranks it; rows with 0 are left out. */
    private static final Map<String, String> TOP_LISTS = new HashMap<>();
    static {
        TOP_LISTS.put("GetFavoriteAreas", "post_saved");
        TOP_LISTS.put("GetLikedAreas", "post_uvoted");
        TOP_LISTS.put("GetMostViewedAreas", "f_views");
        TOP_LISTS.put("GetMostLikedAreas", "u_votes");
        TOP_LISTS.put("GetMostDislikedAreas", "d_votes");
        TOP_LISTS.put("GetMostSavedAreas", "f_saves");
    }

    /** A town, group, area or schedule row of the seed; areas also carry their views, votes and saves. */
    static class Item {
        String id, title, description, town, group;
        transient int views;
        transient Map<String, Integer> votes = new HashMap<>(); // token -> 1 up / 2 down
        transient Set<String> saves = new HashSet<>();           // tokens
    }

    static class Seed {
        JsonObject server;
        String config_about;
        List<Item> towns, groups, areas, schedules;
    }

    static class Comment {
        String id, src, subject, content, user, imageType, imageUrl;
        Date posted;
        byte[] image;
        Map<String, Integer> votes = new HashMap<>();
    }

    static class Part {
        String name = "", type = "application/octet-stream";
        byte[] bytes;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final MockWebServer server = new MockWebServer();
    private final Seed seed;
    private final Map<String, Comment> comments = new LinkedHashMap<>(); // in posting order
    private final Map<String, List<JsonObject>> notifications = new HashMap<>(); // token -> newest first
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, Integer> requests = new HashMap<>();
    private int nextCommentId = 1;

    public ApiServer() {
        InputStream in = ApiServer.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IllegalStateException("seed.json is not on the class path");
        seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    /** Starts on 127.0.0.1 and returns the base URL, e.g. "http://127.0.0.1:PORT/". */
    public String start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** How many requests with this task have arrived so far. */
    public synchronized int requestCount(String task) {
        Integer n = requests.get(task);
        return n == null ? 0 : n;
    }

    // ---- dispatching ------------------------------------------------------------------------

    private synchronized MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (path.startsWith("/images/")) {
            Comment c = comments.get(path.substring("/images/".length()));
            if (c == null || c.image == null) return new MockResponse().setResponseCode(404);
            return new MockResponse().setHeader("Content-Type", c.imageType)
                    .setBody(new Buffer().write(c.image));
        }
        if (!path.equals("/ApiClient.php")) return new MockResponse().setResponseCode(404);

        String task = param(url, "task");
        Integer n = requests.get(task);
        requests.put(task, n == null ? 1 : n + 1);
        JsonObject reply;
        try {
            reply = answer(task, url, request);
        } catch (IllegalArgumentException e) {
            reply = fail(task + ": bad parameter (" + e.getMessage() + ")");
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(reply));
    }

    private JsonObject answer(String task, HttpUrl url, RecordedRequest request) {
        String token = param(url, "token");
        String id = param(url, "id");
        int offset = Math.max(0, intParam(url, "offset", 0));
        Item area = find(seed.areas, id);

        String base = task.endsWith("Summary") ? task.substring(0, task.length() - 7) : task;
        if (TOP_LISTS.containsKey(base)) {
            return list(base.equals(task) ? "PostSummaryAll" : "PostsAll",
                    page(topList(TOP_LISTS.get(base), token), offset));
        }

        switch (task) {
            case "HandShake": {
                JsonObject reply = ok();
                reply.add("Server", seed.server);
                JsonObject config = new JsonObject();
                config.addProperty("config_about", seed.config_about);
                reply.add("Config", config);
                return reply;
            }
            case "GetTowns": {
                List<JsonObject> rows = new ArrayList<>();
                for (Item t : seed.towns) rows.add(row("MyZambiaTown", t));
                return list("PostsAll", rows);
            }
            case "GetAreas": {
                String town = param(url, "town");
                if (find(seed.towns, town) == null) return fail(task + ": unknown town '" + town + "'");
                List<JsonObject> rows = new ArrayList<>();
                for (Item a : seed.areas) if (a.town.equals(town)) rows.add(areaRow(a, token));
                return list("PostsAll", page(rows, offset));
            }
            case "GetTownGroups": {
                String town = param(url, "town");
                if (find(seed.towns, town) == null) return fail(task + ": unknown town '" + town + "'");
                List<JsonObject> rows = new ArrayList<>();
                for (Item g : seed.groups) {
                    for (Item a : seed.areas) {
                        if (a.town.equals(town) && a.group.equals(g.id)) {
                            rows.add(row("MyZambiaGroup", g));
                            break;
                        }
                    }
                }
                return list("PostsAll", page(rows, offset));
            }
            case "GetGroupAreas": {
                String group = param(url, "group");
                if (find(seed.groups, group) == null) return fail(task + ": unknown group '" + group + "'");
                List<JsonObject> rows = new ArrayList<>();
                for (Item a : seed.areas) if (a.group.equals(group)) rows.add(areaRow(a, token));
                return list("PostsAll", page(rows, offset));
            }
            case "GetAreaSchedule": {
                String group = param(url, "group");
                if (find(seed.groups, group) == null) return fail(task + ": unknown group '" + group + "'");
                if (!id.isEmpty() && area == null) return fail(task + ": unknown area '" + id + "'");
                if (area != null && offset == 0) area.views++;
                List<JsonObject> rows = new ArrayList<>();
                for (Item s : seed.schedules) if (s.group.equals(group)) rows.add(row("MyZambiaSchedule", s));
                return list("PostsAll", page(rows, offset));
            }
            case "GetAreasBySearch": {
                String q = param(url, "q").toLowerCase(Locale.ROOT);
                List<JsonObject> rows = new ArrayList<>();
                for (Item a : seed.areas) {
                    if (a.title.toLowerCase(Locale.ROOT).contains(q)) rows.add(areaRow(a, token));
                }
                return list("PostsAll", page(rows, offset));
            }
            case "AddPostVote":
                if (area == null) return fail(task + ": unknown area '" + id + "'");
                vote(area.votes, token, intParam(url, "vtype", 0));
                return list("PostsAll", Collections.singletonList(areaRow(area, token)));
            case "AddPostSave":
                if (area == null) return fail(task + ": unknown area '" + id + "'");
                if (!area.saves.remove(token)) area.saves.add(token);
                return list("PostsAll", Collections.singletonList(areaRow(area, token)));
            case "GetComments": {
                String subject = param(url, "subject");
                if (!targetExists(id, subject)) return fail(task + ": unknown subject " + subject + " id '" + id + "'");
                List<JsonObject> rows = new ArrayList<>();
                for (Comment c : comments.values()) {
                    if (c.src.equals(id) && c.subject.equals(subject)) rows.add(0, commentRow(c));
                }
                return list("Comments", page(rows, offset));
            }
            case "AddComment":
                return addComment(task, url, request);
            case "AddCommentVote": {
                Comment c = comments.get(id);
                if (c == null) return fail(task + ": unknown comment '" + id + "'");
                vote(c.votes, token, intParam(url, "vtype", 0));
                return list("Comments", Collections.singletonList(commentRow(c)));
            }
            case "AddUserNotification": {
                JsonObject n = new JsonObject();
                n.addProperty("PostType", "Post");
                n.addProperty("FeatureType", "Notification");
                n.addProperty("notification_title", param(url, "title"));
                n.addProperty("notification_description", param(url, "body"));
                n.addProperty("notification_group", param(url, "group"));
                Date now = new Date();
                n.addProperty("post_posted", plainDate(now));
                n.addProperty("post_posted_formatted", readableDate(now));
                List<JsonObject> mine = notifications.get(token);
                if (mine == null) notifications.put(token, mine = new ArrayList<>());
                mine.add(0, n);
                return list("Notifications", Collections.singletonList(n));
            }
            case "GetUserNotifications": {
                List<JsonObject> mine = notifications.get(token);
                return list("Notifications", page(mine == null ? new ArrayList<JsonObject>() : mine, offset));
            }
            case "RegisterUser":
                return register(task, url);
            case "GetProfile": {
                JsonObject user = users.get(param(url, "user"));
                if (user == null) return fail(task + ": no profile for user '" + param(url, "user") + "'");
                JsonObject reply = ok();
                reply.add("User", user);
                return reply;
            }
            default:
                return fail("Unknown task '" + task + "'");
        }
    }

    // ---- tasks that need more room ------------------------------------------------------------

    private JsonObject addComment(String task, HttpUrl url, RecordedRequest request) {
        String id = param(url, "id");
        String subject = param(url, "subject");
        if (!targetExists(id, subject)) return fail(task + ": unknown subject " + subject + " id '" + id + "'");
        Part image = null;
        String contentType = request.getHeader("Content-Type");
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            for (Part p : parseMultipart(contentType, request.getBody().readByteArray())) {
                if (p.name.equals("image")) image = p;
            }
        }
        String text = param(url, "comment");
        if (text.trim().isEmpty() && image == null) return fail(task + ": the comment is empty");

        Comment c = new Comment();
        c.id = String.valueOf(nextCommentId++);
        c.src = id;
        c.subject = subject;
        c.content = text;
        c.user = param(url, "user").isEmpty() ? "Anonymous" : param(url, "user");
        c.posted = new Date();
        if (image != null) {
            c.image = image.bytes;
            c.imageType = image.type;
            String host = request.getHeader("Host");
            if (host == null) host = "127.0.0.1:" + server.getPort();
            c.imageUrl = "http://" + host + "/images/" + c.id;
        }
        comments.put(c.id, c);
        return list("Comments", Collections.singletonList(commentRow(c)));
    }

    private JsonObject register(String task, HttpUrl url) {
        String name = param(url, "user");
        if (name.isEmpty()) return fail(task + ": parameter 'user' is empty");
        JsonObject u = users.containsKey(name) ? users.get(name) : new JsonObject();
        u.addProperty("PostType", "Post");
        u.addProperty("FeatureType", "User");
        u.addProperty("phone_id", name);
        u.addProperty("phone_name", name);
        for (String f : new String[]{"fname", "lname", "sex", "age", "email", "address", "town", "education"}) {
            u.addProperty("phone_" + f, param(url, f));
        }
        if (!u.has("phone_registered")) { // a second RegisterUser updates the profile, keeping this date
            Date now = new Date();
            u.addProperty("phone_registered", plainDate(now));
            u.addProperty("phone_registered_formatted", readableDate(now));
        }
        users.put(name, u);
        JsonObject reply = ok();
        reply.add("User", u);
        return reply;
    }

    /** Areas whose field (see TOP_LISTS) is above 0, highest first; equal counts keep id order. */
    private List<JsonObject> topList(final String field, String token) {
        List<JsonObject> rows = new ArrayList<>();
        for (Item a : seed.areas) {
            JsonObject row = areaRow(a, token);
            if (row.get(field).getAsInt() > 0) rows.add(row);
        }
        Collections.sort(rows, (x, y) -> y.get(field).getAsInt() - x.get(field).getAsInt()); // stable
        return rows;
    }

    // ---- rows -----------------------------------------------------------------------------------

    private JsonObject row(String feature, Item item) {
        JsonObject o = new JsonObject();
        o.addProperty("PostType", "Post");
        o.addProperty("FeatureType", feature);
        o.addProperty("post_id", item.id);
        o.addProperty("post_title", item.title);
        o.addProperty("post_description", item.description);
        return o;
    }

    private JsonObject areaRow(Item a, String token) {
        JsonObject o = row("MyZambiaArea", a);
        Item group = find(seed.groups, a.group);
        o.addProperty("post_category", a.group);
        o.addProperty("cat_name", group == null ? "" : group.title);
        count(o, "f_views", a.views);
        count(o, "u_votes", tally(a.votes, 1));
        count(o, "d_votes", tally(a.votes, 2));
        count(o, "f_saves", a.saves.size());
        count(o, "f_comments", commentsUnder("1", a.id));
        Integer mine = a.votes.get(token);
        o.addProperty("post_uvoted", mine != null && mine == 1 ? 1 : 0);
        o.addProperty("post_dvoted", mine != null && mine == 2 ? 1 : 0);
        o.addProperty("post_saved", a.saves.contains(token) ? 1 : 0);
        return o;
    }

    private JsonObject commentRow(Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("PostType", "Post");
        o.addProperty("FeatureType", "Comment");
        o.addProperty("comment_id", c.id);
        o.addProperty("comment_src", c.src);
        o.addProperty("comment_parent", c.subject);
        o.addProperty("comment_content", c.content);
        o.addProperty("comment_posted", plainDate(c.posted));
        o.addProperty("comment_posted_formatted", readableDate(c.posted));
        count(o, "f_replies", commentsUnder("2", c.id));
        o.addProperty("phone_name", c.user);
        count(o, "u_votes", tally(c.votes, 1));
        count(o, "d_votes", tally(c.votes, 2));
        if (c.imageUrl != null) o.addProperty("post_img_url", c.imageUrl);
        return o;
    }

    private static void count(JsonObject o, String name, int value) {
        o.addProperty(name, value);
        o.addProperty(name + "_formatted", String.valueOf(value));
    }

    // ---- envelope -------------------------------------------------------------------------------

    private static JsonObject ok() { return envelope(true, "OK"); }

    private static JsonObject fail(String message) { return envelope(false, message); }

    /** Succeeded and Message, plus the four lists (always present, the app calls size() on them). */
    private static JsonObject envelope(boolean succeeded, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Succeeded", succeeded);
        o.addProperty("Message", message);
        for (String name : new String[]{"PostsAll", "PostSummaryAll", "Comments", "Notifications"}) {
            o.add(name, new JsonArray());
        }
        return o;
    }

    private static JsonObject list(String name, List<JsonObject> rows) {
        JsonObject o = ok();
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) array.add(row);
        o.add(name, array);
        return o;
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static <T> List<T> page(List<T> all, int offset) {
        if (offset >= all.size()) return new ArrayList<>();
        return all.subList(offset, Math.min(all.size(), offset + PAGE));
    }

    private static Item find(List<Item> items, String id) {
        for (Item i : items) if (i.id.equals(id)) return i;
        return null;
    }

    /** Subject 1: id is an area; subject 2: id is a comment. */
    private boolean targetExists(String id, String subject) {
        if (subject.equals("1")) return find(seed.areas, id) != null;
        return subject.equals("2") && comments.containsKey(id);
    }

    /** One vote per token: the same vote again takes it back, the other vote replaces it. */
    private static void vote(Map<String, Integer> votes, String token, int vtype) {
        if (vtype != 1 && vtype != 2) throw new IllegalArgumentException("vtype must be 1 or 2");
        Integer old = votes.get(token);
        if (old != null && old == vtype) votes.remove(token);
        else votes.put(token, vtype);
    }

    private int commentsUnder(String subject, String src) {
        int n = 0;
        for (Comment c : comments.values()) if (c.subject.equals(subject) && c.src.equals(src)) n++;
        return n;
    }

    private static int tally(Map<String, Integer> votes, int vtype) {
        int n = 0;
        for (int v : votes.values()) if (v == vtype) n++;
        return n;
    }

    private static String param(HttpUrl url, String name) {
        String value = url.queryParameter(name);
        return value == null ? "" : value;
    }

    private static int intParam(HttpUrl url, String name, int fallback) {
        String value = param(url, name).trim();
        if (value.isEmpty()) return fallback;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " is not a number: '" + value + "'");
        }
    }

    private static String plainDate(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(d);
    }

    private static String readableDate(Date d) {
        return new SimpleDateFormat("d MMM yyyy HH:mm", Locale.ENGLISH).format(d);
    }

    // ---- multipart/form-data, parsed on bytes so binary parts stay intact -------------------------

    private static List<Part> parseMultipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) return parts;
        byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // With a CRLF in front, the first boundary looks like all the others.
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);

        int at = indexOf(b, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break; // closing boundary
            int headEnd = indexOf(b, blankLine, start);
            int next = headEnd < 0 ? -1 : indexOf(b, delimiter, headEnd + 4);
            if (next < 0) break;
            Part part = new Part();
            for (String line : new String(b, start, headEnd - start, StandardCharsets.ISO_8859_1).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String header = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                if (header.equals("content-type")) part.type = value;
                Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(value);
                if (header.equals("content-disposition") && name.find()) part.name = name.group(1);
            }
            part.bytes = Arrays.copyOfRange(b, headEnd + 4, next);
            parts.add(part);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
