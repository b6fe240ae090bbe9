// A replacement for the app's backend: the catalogue read from catalog.json and every piece of
// in-memory state the requests change (users, tokens, codes, favourites, playlists, groups,
// ratings, bookmarks, change feeds, events, reports, subscriptions, purchases).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class Store {
    static final String CLIENT_ID = "gp-android";
    static final String CLIENT_SECRET = "gp-secret";
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    // Accepted past a token's expiry, so the client (which starts its clock when it saves the
    // token) sees the token as expired no later than the server does.
    static final long TOKEN_GRACE_MS = 2000L;

    static final class User {
        String id, msisdn, username, firstname, lastname, email, password, masterId;
        boolean privateProfile, paid;
    }

    static final class Token {
        String value, userId;
        long expiresAt;
    }

    static final class Code {
        String code;
        long expiresAt;
    }

    static final class Playlist {
        String id, ownerId, title;
        List<String> tracks = new ArrayList<>();
        long modified = System.currentTimeMillis();
        int version = 1;
    }

    static final class Group {
        String id, ownerId, name;
        List<String> releases = new ArrayList<>();
        boolean finished;
    }

    static final class Rating {
        String id, userId, entityType, entityId, note;
        double value;
    }

    static final class Bookmark {
        String id, userId, entityType, entityId, note;
        int position;
        long added = System.currentTimeMillis();
    }

    static final class Change {
        int id;
        String method;
        JsonObject body;
    }

    static final class Event {
        String id, userId, actionId, targetType, targetId, title;
        long created = System.currentTimeMillis();
    }

    static final class Subscription {
        String id, userId, productId;
        long start, expiry;
    }

    static final class Progress {
        String trackId;
        int stopPosition;
        long changed;
    }

    // catalogue
    final Map<String, JsonObject> artists = new LinkedHashMap<>();
    final Map<String, JsonObject> releases = new LinkedHashMap<>();
    final Map<String, JsonObject> tracks = new LinkedHashMap<>();
    final Map<String, JsonObject> playlistGroups = new LinkedHashMap<>();
    final Map<String, JsonObject> banners = new LinkedHashMap<>();
    final Map<String, JsonObject> bannerGroups = new LinkedHashMap<>();
    final Map<String, JsonObject> programs = new LinkedHashMap<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    JsonObject featured;
    String currency;

    // state
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    // the X-Audio-Formats header of the last stream request
    String lastAudioFormats;
    final Map<String, Playlist> playlists = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Rating> ratings = new LinkedHashMap<>();
    final Map<String, Bookmark> bookmarks = new LinkedHashMap<>();
    // user id -> kind (tracks, releases, playlists, artists, users) -> ids, oldest first
    final Map<String, Map<String, LinkedHashSet<String>>> favourites = new HashMap<>();
    final Map<String, List<Change>> changes = new HashMap<>();
    final List<Event> events = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>();
    final Map<String, Map<String, Progress>> progresses = new HashMap<>();
    final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    // user id -> "track:id" / "release:id"
    final Map<String, LinkedHashSet<String>> purchases = new HashMap<>();
    // operator confirmation token -> {user id, product id}
    final Map<String, String[]> confirmations = new HashMap<>();
    // stream key -> track id
    final Map<String, String> streamKeys = new HashMap<>();

    long tokenLifetimeSeconds;
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1001, nextObjectId = 5001;

    Store(long tokenLifetimeSeconds) {
        this.tokenLifetimeSeconds = tokenLifetimeSeconds;
        InputStream in = Store.class.getResourceAsStream("/catalog.json");
        if (in == null)
            throw new IllegalStateException("catalog.json not found on the class path");
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        index(seed, "artists", artists);
        index(seed, "releases", releases);
        index(seed, "tracks", tracks);
        index(seed, "playlist_groups", playlistGroups);
        index(seed, "banners", banners);
        index(seed, "banner_groups", bannerGroups);
        index(seed, "radio_programs", programs);
        index(seed, "products", products);
        featured = seed.getAsJsonObject("featured");
        currency = seed.get("currency").getAsString();
        for (JsonElement e : seed.getAsJsonArray("playlists")) {
            JsonObject o = e.getAsJsonObject();
            Playlist p = new Playlist();
            p.id = o.get("id").getAsString();
            p.title = o.get("title").getAsString();
            p.tracks = strings(o.getAsJsonArray("tracks"));
            playlists.put(p.id, p);
        }
        for (JsonElement e : seed.getAsJsonArray("release_groups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group();
            g.id = o.get("id").getAsString();
            g.name = o.get("name").getAsString();
            g.releases = strings(o.getAsJsonArray("releases"));
            groups.put(g.id, g);
        }
    }

    private static void index(JsonObject seed, String key, Map<String, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key))
            into.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
    }

    static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        if (array != null)
            for (JsonElement e : array)
                list.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
        return list;
    }

    String newId() {
        return String.valueOf(nextObjectId++);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String msisdn(String s) {
        return s == null ? null : s.replace("+", "").trim();
    }

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    // users

    User createUser(String msisdn, String username, String masterId) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.msisdn = msisdn;
        u.username = username;
        u.masterId = masterId;
        users.put(u.id, u);
        return u;
    }

    User userByMsisdn(String msisdn) {
        for (User u : users.values())
            if (u.msisdn != null && u.msisdn.equals(msisdn(msisdn)))
                return u;
        return null;
    }

    User userByLogin(String login) {
        for (User u : users.values())
            if (login.equals(u.msisdn) || login.equals(u.username))
                return u;
        return null;
    }

    String masterOf(User u) {
        return u.masterId != null ? u.masterId : u.id;
    }

    // tokens

    Token issueToken(String userId) {
        Token t = new Token();
        t.value = randomHex(20);
        t.userId = userId;
        t.expiresAt = System.currentTimeMillis() + tokenLifetimeSeconds * 1000L;
        tokens.put(t.value, t);
        return t;
    }

    String issueRefreshToken(String userId) {
        String r = randomHex(24);
        refreshTokens.put(r, userId);
        return r;
    }

    /** The token for an Authorization header value, or null if missing, unknown or expired. */
    Token checkToken(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7))
            return null;
        Token t = tokens.get(authorization.substring(7).trim());
        if (t == null)
            return null;
        if (System.currentTimeMillis() > t.expiresAt + TOKEN_GRACE_MS) {
            tokens.remove(t.value);
            return null;
        }
        if (t.userId != null && !users.containsKey(t.userId))
            return null;
        return t;
    }

    // SMS gateway stand-in: the message goes to the log.

    String sendCode(String msisdn) {
        Code c = new Code();
        c.code = String.format("%04d", random.nextInt(10000));
        c.expiresAt = System.currentTimeMillis() + CODE_LIFETIME_MS;
        codes.put(msisdn(msisdn), c);
        lastSms.put(msisdn(msisdn), c.code);
        System.out.println("[sms] to " + msisdn(msisdn) + ": your verification code is " + c.code);
        return c.code;
    }

    boolean useCode(String msisdn, String code) {
        Code c = codes.get(msisdn(msisdn));
        if (c == null || code == null || !c.code.equals(code.trim()) || System.currentTimeMillis() > c.expiresAt)
            return false;
        codes.remove(msisdn(msisdn));
        return true;
    }

    // favourites

    LinkedHashSet<String> favs(String userId, String kind) {
        return favourites.computeIfAbsent(userId, k -> new HashMap<>()).computeIfAbsent(kind, k -> new LinkedHashSet<>());
    }

    boolean isFav(String userId, String kind, String id) {
        return userId != null && favs(userId, kind).contains(id);
    }

    int favCount(String kind, String id) {
        int n = 0;
        for (Map<String, LinkedHashSet<String>> m : favourites.values())
            if (m.containsKey(kind) && m.get(kind).contains(id))
                n++;
        return n;
    }

    // change feed

    Change record(String userId, String method, String key, JsonObject object) {
        List<Change> list = changes.computeIfAbsent(userId, k -> new ArrayList<>());
        Change c = new Change();
        c.id = list.size() + 1;
        c.method = method;
        c.body = new JsonObject();
        c.body.add(key, object);
        list.add(c);
        return c;
    }

    int lastChangeId(String userId) {
        List<Change> list = changes.get(userId);
        return list == null ? 0 : list.size();
    }

    void event(String userId, String actionId, String targetType, String targetId, String title) {
        Event e = new Event();
        e.id = newId();
        e.userId = userId;
        e.actionId = actionId;
        e.targetType = targetType;
        e.targetId = targetId;
        e.title = title;
        events.add(e);
    }

    // billing

    boolean hasSubscription(User u) {
        long now = System.currentTimeMillis();
        for (Subscription s : subscriptions.values())
            if (s.userId.equals(masterOf(u)) && s.expiry > now)
                return true;
        return false;
    }

    boolean purchased(User u, String trackId) {
        LinkedHashSet<String> p = purchases.get(masterOf(u));
        if (p == null)
            return false;
        JsonObject t = tracks.get(trackId);
        return p.contains("track:" + trackId) || (t != null && p.contains("release:" + t.get("release").getAsString()));
    }

    Subscription subscribe(User u, String productId) {
        JsonObject product = products.get(productId);
        Subscription s = new Subscription();
        s.id = newId();
        s.userId = masterOf(u);
        s.productId = productId;
        s.start = System.currentTimeMillis();
        s.expiry = s.start + product.get("recurring_interval").getAsLong() * 24L * 3600L * 1000L;
        subscriptions.put(s.id, s);
        return s;
    }

    /**
     * The subscriber's confirmation on the operator's page: the operator's billing charges only an
     * account marked paid. Returns "subscribed", "declined", or null for an unknown or used token.
     */
    String confirm(String token) {
        String[] c = confirmations.remove(token);
        if (c == null || !users.containsKey(c[0]))
            return null;
        User u = users.get(c[0]);
        if (!u.paid)
            return "declined";
        subscribe(u, c[1]);
        return "subscribed";
    }

    String releaseOf(String trackId) {
        return tracks.get(trackId).get("release").getAsString();
    }

    String artistOfTrack(String trackId) {
        JsonObject t = tracks.get(trackId);
        return t.has("artist") ? t.get("artist").getAsString() : releases.get(releaseOf(trackId)).get("artist").getAsString();
    }

    List<String> tracksOfRelease(String releaseId) {
        List<String> list = new ArrayList<>();
        for (JsonObject t : tracks.values())
            if (t.get("release").getAsString().equals(releaseId))
                list.add(t.get("id").getAsString());
        return list;
    }

    int playCount(String trackId) {
        int n = 0;
        for (JsonObject r : reports)
            if ("play.started".equals(r.get("event").getAsString()) && trackId.equals(r.get("track_id").getAsString()))
                n++;
        return n;
    }
}
