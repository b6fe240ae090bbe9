// A replacement for the app's backend: the router for the /v2/ API. Every request, and every
// sub-request of POST batch, goes through handle(); objects are rendered in the shapes the app
// parses.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes requests for the app's /v2/ API against the shared Store and answers in the JSON shapes
 * the app reads. handle() parses a JSON body, except on oauth2/token, whose body is read as form
 * fields. Outside a batch it checks the bearer token; a GET users?msisdn= lookup needs none, and
 * batch sub-requests reuse the outer request's token. It then resolves the caller and dispatches
 * on the first path segment, turning a null result into 404 and a malformed value into 400.
 * Handlers read and change the Store, log edits in each user's change feed, and build lists
 * through page(), which applies the Range header and sets Content-Range.
 */
final class Api {
    static final String[] SIZES = {"w50", "w100", "w175", "w200", "w250", "w350", "w500", "w800"};

    static final class Req {
        String method, path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>(); // lower-case names
        String rawBody;
        JsonObject body;
        Store.Token token;
        Store.User me;
        boolean inBatch;

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        boolean includes(String what) {
            String h = header("X-Include");
            if (h == null)
                return false;
            for (String s : h.split(","))
                if (s.trim().equalsIgnoreCase(what))
                    return true;
            return false;
        }

        JsonObject body() {
            return body != null ? body : new JsonObject();
        }
    }

    static final class Resp {
        int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        JsonObject body;

        Resp(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private final Store store;
    private final String base;

    Api(Store store, String base) {
        this.store = store;
        this.base = base;
    }

    /** Parses "a=b&c=d" (URL-decoded when it can be) into the request's query map. */
    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty())
            return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static Resp error(int status, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return new Resp(status, o);
    }

    static Resp ok(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return new Resp(200, o);
    }

    static Resp created(String key, JsonElement value) {
        Resp r = ok(key, value);
        r.status = 201;
        return r;
    }

    static Resp empty(int status) {
        return new Resp(status, new JsonObject());
    }

    // ------------------------------------------------------------------ entry

    Resp handle(Req q) {
        if (q.rawBody != null && !q.rawBody.isBlank() && !"oauth2/token".equals(q.path)) {
            try {
                JsonElement e = JsonParser.parseString(q.rawBody);
                q.body = e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return error(400, "invalid_request", "The body is not valid JSON");
            }
        }
        if ("oauth2/token".equals(q.path))
            return "POST".equals(q.method) ? token(q) : error(405, "method_not_allowed", q.method);
        // Looking a user up by number is answered without a token (the app sends none for it).
        boolean open = "users".equals(q.path) && "GET".equals(q.method) && q.query.containsKey("msisdn");
        if (!q.inBatch) {
            q.token = store.checkToken(q.header("Authorization"));
            if (q.token == null && !open) {
                Resp r = error(401, "invalid_token", "The access token is missing, invalid or expired");
                r.headers.put("WWW-Authenticate", "Bearer error=\"invalid_token\"");
                return r;
            }
        }
        q.me = q.token == null || q.token.userId == null ? null : store.users.get(q.token.userId);
        try {
            Resp r = route(q, q.path.split("/"));
            return r != null ? r : error(404, "not_found", "No such resource: " + q.method + " /v2/" + q.path);
        } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException | ClassCastException e) {
            return error(400, "invalid_request", "Malformed request: " + e.getMessage());
        }
    }

    private Resp route(Req q, String[] p) {
        String m = q.method;
        switch (p[0]) {
            case "batch":
                return p.length == 1 && m.equals("POST") ? batch(q) : null;
            case "codes":
                return p.length == 1 && m.equals("POST") ? codes(q) : null;
            case "passwords":
                return passwords(q, p);
            case "users":
                return users(q, p);
            case "releases":
                return releases(q, p);
            case "tracks":
                return tracks(q, p);
            case "artists":
                return artists(q, p);
            case "playlists":
                return playlists(q, p);
            case "banners":
                return banners(q, p);
            case "radio":
                if (p.length == 3 && p[1].equals("programs") && m.equals("GET")) {
                    JsonObject prog = store.programs.get(p[2]);
                    return prog == null ? null : ok("program", program(prog, q));
                }
                return null;
            case "ratings":
                return ratings(q, p);
            case "bookmarks":
                return bookmarks(q, p);
            case "progresses":
                return p.length == 1 && m.equals("GET") ? progresses(q, null) : null;
            case "player":
                return p.length == 2 && p[1].equals("reports") && m.equals("POST") ? report(q) : null;
            case "streams":
                return p.length == 3 && m.equals("GET") && (p[1].equals("online") || p[1].equals("offline")) ? stream(q, p[2]) : null;
            case "products":
                if (p.length == 1 && m.equals("GET")) {
                    JsonArray a = new JsonArray();
                    store.products.values().forEach(a::add);
                    return ok("products", a);
                }
                return null;
            case "rewards":
                return p.length == 2 && p[1].equals("balances") && m.equals("GET") ? balances(q) : null;
            case "events":
                return p.length == 1 && m.equals("GET") ? feedEvents(q) : null;
            case "invitations":
                return p.length == 1 && m.equals("POST") ? invite(q) : null;
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ auth

    private Resp token(Req q) {
        Map<String, String> f = new HashMap<>();
        parseQuery(q.rawBody, f);
        if (!Store.CLIENT_ID.equals(f.get("client_id")) || !Store.CLIENT_SECRET.equals(f.get("client_secret")))
            return error(401, "invalid_client", "Unknown client or wrong secret");
        String grant = f.getOrDefault("grant_type", "");
        Store.User u;
        switch (grant) {
            case "client_credentials":
                return tokenResponse(null);
            case "password": {
                u = f.get("username") == null ? null : store.userByLogin(Store.msisdn(f.get("username")));
                if (u == null || u.password == null || !u.password.equals(f.get("password")))
                    return error(401, "invalid_grant", "Wrong username or password");
                return tokenResponse(u);
            }
            case "verification_code": {
                String msisdn = Store.msisdn(f.get("msisdn"));
                u = msisdn == null ? null : store.userByMsisdn(msisdn);
                if (u == null || !store.useCode(msisdn, f.get("code")))
                    return error(401, "invalid_grant", "Wrong or expired verification code");
                return tokenResponse(u);
            }
            case "signed_msisdn": {
                String msisdn = Store.msisdn(f.get("msisdn"));
                if (msisdn == null || !HeaderEnrichment.signature(msisdn).equals(f.get("msisdn_signature")))
                    return error(401, "invalid_grant", "The number's signature does not match");
                u = store.userByMsisdn(msisdn);
                if (u == null)
                    u = store.createUser(msisdn, null, null);
                return tokenResponse(u);
            }
            case "refresh_token": {
                String userId = f.get("refresh_token") == null ? null : store.refreshTokens.get(f.get("refresh_token"));
                if (userId == null || !store.users.containsKey(userId))
                    return error(400, "invalid_grant", "Unknown refresh token");
                Resp r = tokenResponse(store.users.get(userId));
                r.body.addProperty("refresh_token", f.get("refresh_token"));
                return r;
            }
            default:
                return error(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
        }
    }

    private Resp tokenResponse(Store.User u) {
        Store.Token t = store.issueToken(u == null ? null : u.id);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t.value);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", store.tokenLifetimeSeconds);
        if (u != null) {
            o.addProperty("refresh_token", store.issueRefreshToken(u.id));
            o.addProperty("user_id", u.id);
        }
        return new Resp(200, o);
    }

    private Resp needUser(Req q) {
        return q.me == null ? error(403, "forbidden", "A signed-in user is required") : null;
    }

    /** Null when the caller may act for the user id (itself or a profile under its account). */
    private Resp self(Req q, String userId) {
        Resp r = needUser(q);
        if (r != null)
            return r;
        Store.User u = store.users.get(userId);
        if (u == null)
            return error(404, "not_found", "No such user");
        if (q.me.id.equals(userId) || q.me.id.equals(u.masterId))
            return null;
        return error(403, "forbidden", "Not allowed for this user");
    }

    // ------------------------------------------------------------------ batch

    private Resp batch(Req q) {
        if (!q.body().has("requests") || !q.body().get("requests").isJsonArray())
            return error(400, "invalid_request", "\"requests\" must be an array");
        JsonArray out = new JsonArray();
        for (JsonElement e : q.body().getAsJsonArray("requests")) {
            Resp r;
            Req s = new Req();
            s.inBatch = true;
            s.token = q.token;
            if (q.header("X-Country") != null)
                s.headers.put("x-country", q.header("X-Country"));
            JsonObject sub = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String url = sub.has("url") ? sub.get("url").getAsString() : "";
            s.method = sub.has("method") ? sub.get("method").getAsString().toUpperCase(Locale.ROOT) : "GET";
            if (sub.has("headers") && sub.get("headers").isJsonObject())
                for (Map.Entry<String, JsonElement> h : sub.getAsJsonObject("headers").entrySet())
                    s.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().getAsString());
            if (sub.has("body"))
                s.rawBody = sub.get("body").toString();
            int qm = url.indexOf('?');
            s.path = trimPath(qm < 0 ? url : url.substring(0, qm));
            if (qm >= 0)
                parseQuery(url.substring(qm + 1), s.query);
            if (!url.startsWith("/v2/") || s.path.equals("batch"))
                r = error(400, "invalid_request", "Sub-request url must be /v2/... and not a batch");
            else
                r = handle(s);
            JsonObject o = new JsonObject();
            o.addProperty("status", r.status);
            JsonObject hs = new JsonObject();
            r.headers.forEach(hs::addProperty);
            o.add("headers", hs);
            o.add("body", r.body);
            out.add(o);
        }
        return ok("responses", out);
    }

    static String trimPath(String path) {
        String p = path.startsWith("/v2/") ? path.substring(4) : path;
        while (p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        return p;
    }

    // ------------------------------------------------------------------ codes, passwords

    private Resp codes(Req q) {
        String msisdn = Store.msisdn(str(q.body(), "msisdn"));
        if (msisdn == null || msisdn.isEmpty())
            return error(400, "invalid_request", "msisdn is required");
        if (store.userByMsisdn(msisdn) == null)
            return error(404, "not_found", "No user with this number");
        store.sendCode(msisdn);
        return empty(201);
    }

    private Resp passwords(Req q, String[] p) {
        if (!q.method.equals("POST"))
            return null;
        if (p.length == 2 && p[1].equals("requests")) {
            Store.User u = store.userByMsisdn(str(q.body(), "msisdn"));
            if (u == null)
                return error(404, "not_found", "No user with this number");
            store.sendCode(u.msisdn);
            return empty(201);
        }
        if (p.length == 1) {
            String msisdn = Store.msisdn(str(q.body(), "msisdn"));
            Store.User u = msisdn == null ? null : store.userByMsisdn(msisdn);
            String password = str(q.body(), "password");
            if (u == null || password == null || password.isEmpty())
                return error(400, "invalid_request", "msisdn, code and password are required");
            if (!store.useCode(msisdn, str(q.body(), "code")))
                return error(400, "invalid_code", "Wrong or expired code");
            u.password = password;
            return empty(200);
        }
        return null;
    }

    // ------------------------------------------------------------------ users

    private Resp users(Req q, String[] p) {
        String m = q.method;
        if (p.length == 1) {
            if (m.equals("GET")) {
                if (q.query.containsKey("msisdn")) {
                    JsonArray a = new JsonArray();
                    Store.User u = store.userByMsisdn(q.query.get("msisdn"));
                    if (u != null) {
                        JsonObject o = new JsonObject();
                        o.addProperty("user_id", u.id);
                        o.addProperty("firstname", nz(u.firstname));
                        o.addProperty("lastname", nz(u.lastname));
                        a.add(o);
                    }
                    return ok("users", a);
                }
                if (q.query.containsKey("query")) {
                    String s = q.query.get("query").toLowerCase(Locale.ROOT);
                    List<JsonObject> found = new ArrayList<>();
                    for (Store.User u : store.users.values())
                        if (!u.privateProfile && (has(u.username, s) || has(u.firstname, s) || has(u.lastname, s)))
                            found.add(user(u, q));
                    return page(q, "users", "users", found);
                }
                if ("true".equals(q.query.get("account_users"))) {
                    Resp r = needUser(q);
                    if (r != null)
                        return r;
                    String master = store.masterOf(q.me);
                    List<JsonObject> list = new ArrayList<>();
                    for (Store.User u : store.users.values())
                        if (u.id.equals(master) || master.equals(u.masterId))
                            list.add(user(u, q));
                    return page(q, "users", "users", list);
                }
                return error(400, "invalid_request", "A query is required");
            }
            if (m.equals("POST")) {
                String msisdn = Store.msisdn(str(q.body(), "msisdn"));
                String username = str(q.body(), "username");
                if (msisdn != null && !msisdn.isEmpty()) {
                    if (store.userByMsisdn(msisdn) != null)
                        return error(409, "conflict", "A user with this number is already registered");
                    Resp r = new Resp(201, user(store.createUser(msisdn, null, null), q));
                    return r;
                }
                if (username != null && !username.isEmpty()) {
                    Resp r = needUser(q);
                    if (r != null)
                        return r;
                    if (store.userByLogin(username) != null)
                        return error(409, "conflict", "This username is taken");
                    return new Resp(201, user(store.createUser(null, username, store.masterOf(q.me)), q));
                }
                return error(400, "invalid_request", "msisdn or username is required");
            }
            return null;
        }
        Store.User u = store.users.get(p[1]);
        if (u == null)
            return error(404, "not_found", "No such user");
        if (p.length == 2) {
            switch (m) {
                case "GET":
                    return ok("user", user(u, q));
                case "PATCH":
                    if (q.body().has("favourite"))
                        return favourite(q, "users", u.id);
                    Resp r = self(q, u.id);
                    if (r != null)
                        return r;
                    JsonObject b = q.body();
                    if (b.has("username")) {
                        Store.User other = store.userByLogin(str(b, "username"));
                        if (other != null && other != u)
                            return error(409, "conflict", "This username is taken");
                        u.username = str(b, "username");
                    }
                    if (b.has("firstname")) u.firstname = str(b, "firstname");
                    if (b.has("lastname")) u.lastname = str(b, "lastname");
                    if (b.has("email")) u.email = str(b, "email");
                    if (b.has("privacy_profile_private")) u.privateProfile = b.get("privacy_profile_private").getAsBoolean();
                    return ok("user", user(u, q));
                case "DELETE":
                    r = self(q, u.id);
                    if (r != null)
                        return r;
                    store.users.remove(u.id);
                    return empty(200);
                default:
                    return null;
            }
        }
        String sub = String.join("/", Arrays.copyOfRange(p, 2, p.length));
        boolean visible = !u.privateProfile || (q.me != null && self(q, u.id) == null);
        switch (sub) {
            case "changes": {
                Resp r = self(q, u.id);
                if (r != null)
                    return r;
                if (m.equals("HEAD")) {
                    Resp h = empty(200);
                    h.headers.put("X-Change", String.valueOf(store.lastChangeId(u.id)));
                    return h;
                }
                if (!m.equals("GET"))
                    return null;
                int baseId = q.query.containsKey("base_change_id") ? Integer.parseInt(q.query.get("base_change_id")) : 0;
                List<Store.Change> all = store.changes.getOrDefault(u.id, new ArrayList<>());
                JsonArray a = new JsonArray();
                int pageSize = 100, more = 0;
                for (Store.Change c : all) {
                    if (c.id <= baseId)
                        continue;
                    if (a.size() == pageSize) {
                        more++;
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", c.id);
                    o.addProperty("method", c.method);
                    o.add("body", c.body);
                    a.add(o);
                }
                Resp r2 = ok("changes", a);
                r2.headers.put("X-Change", String.valueOf(store.lastChangeId(u.id)));
                if (more > 0)
                    r2.status = 206;
                return r2;
            }
            case "favourites/releases":
            case "favourites/tracks":
            case "favourites/artists":
            case "favourites/playlists":
            case "favourites/users": {
                if (!m.equals("GET"))
                    return null;
                if (!visible)
                    return error(403, "forbidden", "This profile is private");
                String kind = p[3];
                List<String> ids = new ArrayList<>(store.favs(u.id, kind));
                java.util.Collections.reverse(ids);
                List<JsonObject> list = new ArrayList<>();
                String types = q.query.get("types");
                for (String id : ids) {
                    JsonObject o = render(kind, id, q);
                    if (o != null && (types == null || "releases".equals(kind) && matchesType(id, types)))
                        list.add(o);
                }
                return page(q, kind, kind, list);
            }
            case "favouritees": {
                if (!m.equals("GET"))
                    return null;
                List<JsonObject> list = new ArrayList<>();
                for (Store.User f : store.users.values())
                    if (store.isFav(f.id, "users", u.id))
                        list.add(user(f, q));
                return page(q, "users", "users", list);
            }
            case "playlists": {
                if (!m.equals("GET"))
                    return null;
                if (!visible)
                    return error(403, "forbidden", "This profile is private");
                List<JsonObject> list = new ArrayList<>();
                for (Store.Playlist pl : store.playlists.values())
                    if (u.id.equals(pl.ownerId))
                        list.add(playlist(pl, q, q.includes("playlist-tracks")));
                return page(q, "playlists", "playlists", list);
            }
            case "releases/groups": {
                if (!m.equals("GET"))
                    return null;
                if (!visible)
                    return error(403, "forbidden", "This profile is private");
                List<JsonObject> list = new ArrayList<>();
                for (Store.Group g : store.groups.values())
                    if (u.id.equals(g.ownerId) && !g.finished)
                        list.add(group(g, q));
                return page(q, "groups", "groups", list);
            }
            case "events": {
                if (!m.equals("GET"))
                    return null;
                List<JsonObject> list = new ArrayList<>();
                for (int i = store.events.size() - 1; i >= 0; i--)
                    if (store.events.get(i).userId.equals(u.id))
                        list.add(event(store.events.get(i), q));
                return page(q, "events", "events", list);
            }
            case "subscriptions": {
                Resp r = self(q, u.id);
                if (r != null || !m.equals("GET"))
                    return r;
                long now = System.currentTimeMillis();
                List<JsonObject> list = new ArrayList<>();
                for (Store.Subscription s : store.subscriptions.values())
                    if (s.userId.equals(store.masterOf(u)) && s.expiry > now)
                        list.add(subscription(s));
                return page(q, "subscriptions", "subscriptions", list);
            }
            case "migrations": {
                Resp r = self(q, u.id);
                if (r != null || !m.equals("POST"))
                    return r;
                String productId = str(q.body(), "product_id");
                if (productId == null || !store.products.containsKey(productId))
                    return error(404, "not_found", "No such product");
                // An unconfirmed request (gp/vibe send "confirmed": false) is answered with the
                // operator's confirmation page, where the subscriber confirms (StubServer /operator/).
                if (q.body().has("confirmed") && !q.body().get("confirmed").getAsBoolean()) {
                    String token = store.randomHex(12);
                    store.confirmations.put(token, new String[]{u.id, productId});
                    Resp c = error(403, "confirmation_required", "The subscriber must confirm on the operator's page");
                    c.body.addProperty("confirmation_url", base + "/operator/confirm/" + token);
                    return c;
                }
                // The operator's billing stand-in: only an account marked paid is charged successfully.
                if (!u.paid)
                    return error(402, "payment_declined", "The operator's billing declined the payment");
                return created("subscription", subscription(store.subscribe(u, productId)));
            }
            case "charges": {
                Resp r = self(q, u.id);
                if (r != null || !m.equals("POST"))
                    return r;
                String type = str(q.body(), "entity_type"), id = str(q.body(), "entity_id");
                if (!("track".equals(type) && store.tracks.containsKey(id)) && !("release".equals(type) && store.releases.containsKey(id)))
                    return error(404, "not_found", "No such " + type);
                if (!u.paid)
                    return error(402, "payment_declined", "The operator's billing declined the charge");
                store.purchases.computeIfAbsent(store.masterOf(u), k -> new LinkedHashSet<>()).add(type + ":" + id);
                JsonObject c = new JsonObject();
                c.addProperty("id", store.newId());
                c.addProperty("reason", str(q.body(), "reason"));
                c.addProperty("entity_type", type);
                c.addProperty("entity_id", id);
                return created("charge", c);
            }
            case "passwords/requests": {
                Resp r = self(q, u.id);
                if (r != null || !m.equals("POST"))
                    return r;
                if (u.msisdn == null)
                    return error(400, "invalid_request", "The user has no number");
                store.sendCode(u.msisdn);
                return empty(201);
            }
            default:
                if (p.length == 4 && p[2].equals("subscriptions") && m.equals("DELETE")) {
                    Resp r = self(q, u.id);
                    if (r != null)
                        return r;
                    Store.Subscription s = store.subscriptions.get(p[3]);
                    if (s == null || !s.userId.equals(store.masterOf(u)))
                        return error(404, "not_found", "No such subscription");
                    store.subscriptions.remove(s.id);
                    return empty(200);
                }
                return null;
        }
    }

    // ------------------------------------------------------------------ catalogue

    private Resp releases(Req q, String[] p) {
        String m = q.method;
        if (p.length == 1) {
            if (!m.equals("GET"))
                return null;
            List<JsonObject> list = new ArrayList<>();
            if (q.query.containsKey("rated_by")) {
                String by = q.query.get("rated_by");
                for (Store.Rating r : store.ratings.values())
                    if (r.userId.equals(by) && "release".equals(r.entityType) && store.releases.containsKey(r.entityId)) {
                        JsonObject o = release(r.entityId, q, false);
                        o.add("rating", rating(r));
                        list.add(o);
                    }
            } else if (q.query.containsKey("series_id")) {
                // The catalogue holds no series.
            } else {
                String s = q.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
                for (JsonObject r : store.releases.values())
                    if (has(str(r, "title"), s) || has(str(store.artists.get(str(r, "artist")), "name"), s))
                        list.add(release(str(r, "id"), q, false));
            }
            return page(q, "releases", "releases", list);
        }
        if (p[1].equals("featured") || p[1].equals("recommended")) {
            if (p.length != 2 || !m.equals("GET"))
                return null;
            List<JsonObject> list = new ArrayList<>();
            for (String id : Store.strings(store.featured.getAsJsonArray(p[1].equals("featured") ? "releases" : "recommended")))
                list.add(release(id, q, false));
            return page(q, "releases", "releases", list);
        }
        if (p[1].equals("groups"))
            return releaseGroups(q, p);
        String id = p[1];
        if (!store.releases.containsKey(id))
            return error(404, "not_found", "No such release");
        String sub = String.join("/", Arrays.copyOfRange(p, 2, p.length));
        switch (sub) {
            case "":
                if (m.equals("GET"))
                    return ok("release", release(id, q, true));
                if (m.equals("PATCH") && q.body().has("favourite"))
                    return favourite(q, "releases", id);
                return m.equals("PATCH") ? error(403, "forbidden", "Only the favourite state can be changed") : null;
            case "related/releases": {
                if (!m.equals("GET"))
                    return null;
                String artist = str(store.releases.get(id), "artist");
                List<JsonObject> same = new ArrayList<>(), other = new ArrayList<>();
                for (JsonObject r : store.releases.values())
                    if (!str(r, "id").equals(id))
                        (str(r, "artist").equals(artist) ? same : other).add(release(str(r, "id"), q, false));
                same.addAll(other);
                return page(q, "releases", "releases", same);
            }
            case "ratings": {
                if (!m.equals("GET"))
                    return null;
                List<JsonObject> list = new ArrayList<>();
                for (Store.Rating r : store.ratings.values())
                    if ("release".equals(r.entityType) && id.equals(r.entityId))
                        list.add(rating(r));
                return page(q, "ratings", "ratings", list);
            }
            case "tracks/bookmarks": {
                Resp r = needUser(q);
                if (r != null || !m.equals("GET"))
                    return r;
                List<String> ids = store.tracksOfRelease(id);
                List<JsonObject> list = new ArrayList<>();
                for (Store.Bookmark b : store.bookmarks.values())
                    if (b.userId.equals(q.me.id) && "track".equals(b.entityType) && ids.contains(b.entityId))
                        list.add(bookmark(b));
                return page(q, "bookmarks", "bookmarks", list);
            }
            case "tracks/progresses":
                return m.equals("GET") ? progresses(q, store.tracksOfRelease(id)) : null;
            default:
                return null;
        }
    }

    private Resp releaseGroups(Req q, String[] p) {
        String m = q.method;
        if (p.length == 2) {
            if (!m.equals("POST"))
                return null;
            Resp r = needUser(q);
            if (r != null)
                return r;
            String name = str(q.body(), "name");
            if (name == null || name.isEmpty())
                return error(400, "invalid_request", "name is required");
            Store.Group g = new Store.Group();
            g.id = store.newId();
            g.ownerId = q.me.id;
            g.name = name;
            r = setReleases(g, q.body());
            if (r != null)
                return r;
            store.groups.put(g.id, g);
            store.record(q.me.id, "POST", "release-group", group(g, q));
            return created("release-group", group(g, q));
        }
        if (p.length != 3)
            return null;
        String id = p[2];
        if (id.equals("featured") && m.equals("GET")) {
            List<JsonObject> list = new ArrayList<>();
            for (String gid : Store.strings(store.featured.getAsJsonArray("release_groups")))
                list.add(group(store.groups.get(gid), q));
            return page(q, "groups", "groups", list);
        }
        if (id.equals("purchased") && m.equals("GET")) {
            Resp r = needUser(q);
            if (r != null)
                return r;
            Store.Group g = new Store.Group();
            g.id = "purchased";
            g.name = "Purchased";
            for (String s : store.purchases.getOrDefault(store.masterOf(q.me), new LinkedHashSet<>()))
                if (s.startsWith("release:"))
                    g.releases.add(s.substring(8));
            if (g.releases.isEmpty())
                return error(403, "forbidden", "No purchases");
            return ok("group", group(g, q));
        }
        if (id.equals("finished")) {
            Resp r = needUser(q);
            if (r != null || !m.equals("GET"))
                return r;
            Store.Group g = null;
            for (Store.Group x : store.groups.values())
                if (x.finished && q.me.id.equals(x.ownerId))
                    g = x;
            if (g == null) {
                g = new Store.Group();
                g.id = store.newId();
                g.ownerId = q.me.id;
                g.name = "Finished";
                g.finished = true;
                store.groups.put(g.id, g);
            }
            return ok("group", group(g, q));
        }
        Store.Group g = store.groups.get(id);
        if (g == null)
            return error(404, "not_found", "No such release group");
        if (m.equals("GET"))
            return ok("group", group(g, q));
        if (!m.equals("PATCH") && !m.equals("DELETE"))
            return null;
        if (q.me == null || !q.me.id.equals(g.ownerId))
            return error(403, "forbidden", "Not the owner of this group");
        if (m.equals("DELETE")) {
            store.groups.remove(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            store.record(q.me.id, "DELETE", "release-group", o);
            return empty(200);
        }
        if (q.body().has("name"))
            g.name = str(q.body(), "name");
        Resp r = setReleases(g, q.body());
        if (r != null)
            return r;
        store.record(q.me.id, "PATCH", "release-group", group(g, q));
        return ok("release-group", group(g, q));
    }

    private Resp setReleases(Store.Group g, JsonObject b) {
        if (!b.has("releases"))
            return null;
        List<String> ids = Store.strings(b.getAsJsonArray("releases"));
        for (String id : ids)
            if (!store.releases.containsKey(id))
                return error(404, "not_found", "No such release: " + id);
        g.releases = ids;
        return null;
    }

    private Resp tracks(Req q, String[] p) {
        String m = q.method;
        if (p.length == 1) {
            if (!m.equals("GET"))
                return null;
            String s = q.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : store.tracks.values())
                if (has(str(t, "title"), s) || has(str(store.artists.get(store.artistOfTrack(str(t, "id"))), "name"), s))
                    list.add(track(str(t, "id"), q));
            return page(q, "tracks", "tracks", list);
        }
        String id = p[1];
        if (!store.tracks.containsKey(id))
            return error(404, "not_found", "No such track");
        String sub = String.join("/", Arrays.copyOfRange(p, 2, p.length));
        switch (sub) {
            case "":
                if (m.equals("GET"))
                    return ok("track", track(id, q));
                if (m.equals("PATCH") && q.body().has("favourite"))
                    return favourite(q, "tracks", id);
                return m.equals("PATCH") ? error(403, "forbidden", "Only the favourite state can be changed") : null;
            case "bookmarks": {
                Resp r = needUser(q);
                if (r != null || !m.equals("GET"))
                    return r;
                List<JsonObject> list = new ArrayList<>();
                for (Store.Bookmark b : store.bookmarks.values())
                    if (b.userId.equals(q.me.id) && "track".equals(b.entityType) && id.equals(b.entityId))
                        list.add(bookmark(b));
                return page(q, "bookmarks", "bookmarks", list);
            }
            case "progress": {
                Resp r = needUser(q);
                if (r != null || !m.equals("GET"))
                    return r;
                Store.Progress pr = store.progresses.getOrDefault(q.me.id, new HashMap<>()).get(id);
                return pr == null ? error(404, "not_found", "No progress for this track") : ok("progress", progress(pr));
            }
            default:
                return null;
        }
    }

    private Resp artists(Req q, String[] p) {
        String m = q.method;
        if (p.length == 1) {
            if (!m.equals("GET"))
                return null;
            String s = q.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : store.artists.values())
                if (has(str(a, "name"), s))
                    list.add(artist(str(a, "id"), q));
            return page(q, "artists", "artists", list);
        }
        if (p[1].equals("featured")) {
            if (p.length != 2 || !m.equals("GET"))
                return null;
            List<JsonObject> list = new ArrayList<>();
            for (String id : Store.strings(store.featured.getAsJsonArray("artists")))
                list.add(artist(id, q));
            return page(q, "artists", "artists", list);
        }
        String id = p[1];
        JsonObject a = store.artists.get(id);
        if (a == null)
            return error(404, "not_found", "No such artist");
        String sub = String.join("/", Arrays.copyOfRange(p, 2, p.length));
        switch (sub) {
            case "":
                if (m.equals("GET"))
                    return ok("artist", artist(id, q));
                if (m.equals("PATCH") && q.body().has("favourite"))
                    return favourite(q, "artists", id);
                return m.equals("PATCH") ? error(403, "forbidden", "Only the favourite state can be changed") : null;
            case "bio": {
                if (!m.equals("GET"))
                    return null;
                JsonObject bio = new JsonObject();
                bio.addProperty("summary", str(a, "summary"));
                bio.addProperty("content", str(a, "content"));
                bio.addProperty("url", base + "/web/artists/" + id);
                bio.addProperty("source", str(a, "source"));
                return ok("bio", bio);
            }
            case "releases/top": {
                if (!m.equals("GET"))
                    return null;
                List<String> ids = new ArrayList<>();
                for (JsonObject r : store.releases.values())
                    if (str(r, "artist").equals(id) && !"video".equals(q.query.get("types")))
                        ids.add(str(r, "id"));
                ids.sort(Comparator.comparingInt((String r) -> -store.favCount("releases", r))
                        .thenComparing(r -> str(store.releases.get(r), "release_date"), Comparator.reverseOrder()));
                List<JsonObject> list = new ArrayList<>();
                for (String r : ids)
                    list.add(release(r, q, false));
                return page(q, "releases", "releases", list);
            }
            case "tracks/top": {
                if (!m.equals("GET"))
                    return null;
                List<String> ids = new ArrayList<>();
                for (String t : store.tracks.keySet())
                    if (store.artistOfTrack(t).equals(id))
                        ids.add(t);
                ids.sort(Comparator.comparingInt((String t) -> -store.playCount(t)));
                List<JsonObject> list = new ArrayList<>();
                for (String t : ids)
                    list.add(track(t, q));
                return page(q, "tracks", "tracks", list);
            }
            default:
                return null;
        }
    }

    private Resp playlists(Req q, String[] p) {
        String m = q.method;
        if (p.length == 1) {
            if (m.equals("GET")) {
                String s = q.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
                List<JsonObject> list = new ArrayList<>();
                for (Store.Playlist pl : store.playlists.values())
                    if (has(pl.title, s))
                        list.add(playlist(pl, q, q.includes("playlist-tracks")));
                return page(q, "playlists", "playlists", list);
            }
            if (!m.equals("POST"))
                return null;
            Resp r = needUser(q);
            if (r != null)
                return r;
            String title = str(q.body(), "title");
            if (title == null || title.isEmpty())
                return error(400, "invalid_request", "title is required");
            Store.Playlist pl = new Store.Playlist();
            pl.id = store.newId();
            pl.ownerId = q.me.id;
            pl.title = title;
            r = setTracks(pl, q.body());
            if (r != null)
                return r;
            store.playlists.put(pl.id, pl);
            store.record(q.me.id, "POST", "playlist", playlist(pl, q, true));
            store.event(q.me.id, "3", "playlist", pl.id, name(q.me) + " created the playlist " + pl.title);
            return created("playlist", playlist(pl, q, true));
        }
        if (p[1].equals("featured")) {
            if (p.length != 2 || !m.equals("GET"))
                return null;
            List<JsonObject> list = new ArrayList<>();
            for (String id : Store.strings(store.featured.getAsJsonArray("playlists")))
                list.add(playlist(store.playlists.get(id), q, q.includes("playlist-tracks")));
            return page(q, "playlists", "playlists", list);
        }
        if (p[1].equals("groups")) {
            if (p.length != 3 || !m.equals("GET"))
                return null;
            if (p[2].equals("featured")) {
                List<JsonObject> list = new ArrayList<>();
                for (String id : Store.strings(store.featured.getAsJsonArray("playlist_groups")))
                    list.add(playlistGroup(store.playlistGroups.get(id), q));
                return page(q, "groups", "groups", list);
            }
            JsonObject g = store.playlistGroups.get(p[2]);
            return g == null ? error(404, "not_found", "No such playlist group") : ok("group", playlistGroup(g, q));
        }
        if (p.length != 2)
            return null;
        Store.Playlist pl = store.playlists.get(p[1]);
        if (pl == null)
            return error(404, "not_found", "No such playlist");
        if (m.equals("GET"))
            return ok("playlist", playlist(pl, q, true));
        if (m.equals("PATCH") && q.body().has("favourite"))
            return favourite(q, "playlists", pl.id);
        if (!m.equals("PATCH") && !m.equals("DELETE"))
            return null;
        if (q.me == null || !q.me.id.equals(pl.ownerId))
            return error(403, "forbidden", "Not the owner of this playlist");
        if (m.equals("DELETE")) {
            store.playlists.remove(pl.id);
            JsonObject o = new JsonObject();
            o.addProperty("id", pl.id);
            store.record(q.me.id, "DELETE", "playlist", o);
            return empty(200);
        }
        if (q.body().has("title"))
            pl.title = str(q.body(), "title");
        Resp r = setTracks(pl, q.body());
        if (r != null)
            return r;
        pl.modified = System.currentTimeMillis();
        pl.version++;
        store.record(q.me.id, "PATCH", "playlist", playlist(pl, q, true));
        return ok("playlist", playlist(pl, q, true));
    }

    private Resp setTracks(Store.Playlist pl, JsonObject b) {
        if (!b.has("tracks"))
            return null;
        List<String> ids = Store.strings(b.getAsJsonArray("tracks"));
        for (String id : ids)
            if (!store.tracks.containsKey(id))
                return error(404, "not_found", "No such track: " + id);
        pl.tracks = ids;
        return null;
    }

    private Resp banners(Req q, String[] p) {
        if (!q.method.equals("GET") || p.length < 2)
            return null;
        if (p[1].equals("groups")) {
            if (p.length == 2) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject g : store.bannerGroups.values())
                    list.add(bannerGroup(g, q, 0));
                return page(q, "groups", "groups", list);
            }
            JsonObject g = store.bannerGroups.get(p[2]);
            return g == null || p.length != 3 ? error(404, "not_found", "No such banner group") : ok("group", bannerGroup(g, q, 0));
        }
        JsonObject b = store.banners.get(p[1]);
        return b == null || p.length != 2 ? error(404, "not_found", "No such banner") : ok("banner", banner(b, q, 0));
    }

    // ------------------------------------------------------------------ edits

    private static final Map<String, String> SINGULAR = Map.of("tracks", "track", "releases", "release",
            "playlists", "playlist", "artists", "artist", "users", "user");

    /** PATCH {favourite} on a track, release, playlist, artist or user, recorded in the change feed. */
    private Resp favourite(Req q, String kind, String id) {
        Resp r = needUser(q);
        if (r != null)
            return r;
        if (kind.equals("users") && id.equals(q.me.id))
            return error(400, "invalid_request", "Users cannot follow themselves");
        boolean fav = q.body().get("favourite").getAsBoolean();
        boolean changed = fav ? store.favs(q.me.id, kind).add(id) : store.favs(q.me.id, kind).remove(id);
        JsonObject o = render(kind, id, q);
        if (changed) {
            store.record(q.me.id, "PATCH", SINGULAR.get(kind), o);
            if (fav)
                store.event(q.me.id, kind.equals("users") ? "1" : kind.equals("artists") ? "2" : "3", SINGULAR.get(kind), id,
                        name(q.me) + " likes " + title(kind, id));
        }
        return ok(SINGULAR.get(kind), o);
    }

    private Resp ratings(Req q, String[] p) {
        String m = q.method;
        Resp r = needUser(q);
        if (r != null)
            return r;
        if (p.length == 1 && m.equals("GET")) {
            String type = q.query.get("entity_type"), id = q.query.get("entity_id");
            List<JsonObject> list = new ArrayList<>();
            for (Store.Rating x : store.ratings.values())
                if (x.userId.equals(q.me.id) && (type == null || type.equals(x.entityType)) && (id == null || id.equals(x.entityId)))
                    list.add(rating(x));
            return page(q, "ratings", "ratings", list);
        }
        if (p.length == 1 && m.equals("POST")) {
            String type = str(q.body(), "entity_type"), id = str(q.body(), "entity_id");
            if (!"release".equals(type) || !store.releases.containsKey(id))
                return error(404, "not_found", "Only releases can be rated; no such release");
            Store.Rating x = null;
            for (Store.Rating y : store.ratings.values())
                if (y.userId.equals(q.me.id) && y.entityType.equals(type) && y.entityId.equals(id))
                    x = y;
            if (x == null) {
                x = new Store.Rating();
                x.id = store.newId();
                x.userId = q.me.id;
                x.entityType = type;
                x.entityId = id;
                store.ratings.put(x.id, x);
            }
            if (q.body().has("value")) x.value = q.body().get("value").getAsDouble();
            if (q.body().has("note")) x.note = str(q.body(), "note");
            store.record(q.me.id, "POST", "rating", rating(x));
            return created("rating", rating(x));
        }
        Store.Rating x = null;
        if (p.length == 2) {
            x = store.ratings.get(p[1]);
        } else if (m.equals("DELETE")) {
            // DELETE ratings?entity_type=&entity_id=: the caller's own rating of that entity.
            for (Store.Rating y : store.ratings.values())
                if (y.userId.equals(q.me.id) && y.entityType.equals(q.query.get("entity_type"))
                        && y.entityId.equals(q.query.get("entity_id")))
                    x = y;
        } else {
            return null;
        }
        if (x == null || !x.userId.equals(q.me.id))
            return error(404, "not_found", "No such rating");
        if (m.equals("PATCH")) {
            if (q.body().has("value")) x.value = q.body().get("value").getAsDouble();
            if (q.body().has("note")) x.note = str(q.body(), "note");
            store.record(q.me.id, "PATCH", "rating", rating(x));
            return ok("rating", rating(x));
        }
        if (m.equals("DELETE")) {
            store.ratings.remove(x.id);
            store.record(q.me.id, "DELETE", "rating", rating(x));
            return empty(200);
        }
        return null;
    }

    private Resp bookmarks(Req q, String[] p) {
        Resp r = needUser(q);
        if (r != null)
            return r;
        if (p.length == 1 && q.method.equals("POST")) {
            String type = str(q.body(), "entity_type"), id = str(q.body(), "entity_id");
            if (!"track".equals(type) || !store.tracks.containsKey(id))
                return error(404, "not_found", "Only tracks can be bookmarked; no such track");
            Store.Bookmark b = new Store.Bookmark();
            b.id = store.newId();
            b.userId = q.me.id;
            b.entityType = type;
            b.entityId = id;
            if (q.body().has("position")) b.position = q.body().get("position").getAsInt();
            if (q.body().has("note")) b.note = str(q.body(), "note");
            store.bookmarks.put(b.id, b);
            store.record(q.me.id, "POST", "bookmark", bookmark(b));
            return created("bookmark", bookmark(b));
        }
        if (p.length == 2 && q.method.equals("DELETE")) {
            Store.Bookmark b = store.bookmarks.get(p[1]);
            if (b == null || !b.userId.equals(q.me.id))
                return error(404, "not_found", "No such bookmark");
            store.bookmarks.remove(b.id);
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            store.record(q.me.id, "DELETE", "bookmark", o);
            return empty(200);
        }
        return null;
    }

    // ------------------------------------------------------------------ playback, reports, rewards

    private Resp stream(Req q, String trackId) {
        if (!store.tracks.containsKey(trackId))
            return error(404, "not_found", "No such track");
        // The requested audio formats are only stored on the Store; every stream is answered as
        // the same kind of WAV file under /media/, whatever the header asks for.
        store.lastAudioFormats = q.header("X-Audio-Formats");
        if (q.me == null || !(store.hasSubscription(q.me) || store.purchased(q.me, trackId)))
            return error(403, "subscription_required", "Subscription required");
        String key = store.randomHex(16);
        store.streamKeys.put(key, trackId);
        JsonObject s = new JsonObject();
        s.addProperty("id", trackId);
        s.addProperty("url", base + "/media/" + key + ".wav");
        s.addProperty("duration", String.valueOf(store.tracks.get(trackId).get("duration").getAsInt()));
        s.addProperty("type", "audio/wav");
        return ok("stream", s);
    }

    private static final Set<String> EVENTS = Set.of("play.started", "play.ended", "play.progress");

    private Resp report(Req q) {
        Resp r = needUser(q);
        if (r != null)
            return r;
        JsonObject b = q.body();
        String event = str(b, "event"), trackId = str(b, "track_id");
        if (event == null || !EVENTS.contains(event) || trackId == null || !store.tracks.containsKey(trackId))
            return error(400, "invalid_request", "A known event and track_id are required");
        JsonObject rep = b.deepCopy();
        rep.addProperty("id", store.newId());
        rep.addProperty("user_id", q.me.id);
        store.reports.add(rep);
        if (b.has("stop_position")) {
            Store.Progress pr = new Store.Progress();
            pr.trackId = trackId;
            pr.stopPosition = b.get("stop_position").getAsInt();
            pr.changed = System.currentTimeMillis();
            store.progresses.computeIfAbsent(q.me.id, k -> new HashMap<>()).put(trackId, pr);
        }
        return created("report", rep);
    }

    private Resp progresses(Req q, List<String> onlyTracks) {
        Resp r = needUser(q);
        if (r != null)
            return r;
        List<JsonObject> list = new ArrayList<>();
        for (Store.Progress pr : store.progresses.getOrDefault(q.me.id, new HashMap<>()).values())
            if (onlyTracks == null || onlyTracks.contains(pr.trackId))
                list.add(progress(pr));
        return page(q, "progresses", "progresses", list);
    }

    private Resp balances(Req q) {
        Resp r = needUser(q);
        if (r != null)
            return r;
        // In this stub, points are simply the number of play.ended reports the caller has posted;
        // the balance id "1", the metric id "2" and the name "Points" are fixed.
        int points = 0;
        for (JsonObject rep : store.reports)
            if (q.me.id.equals(str(rep, "user_id")) && "play.ended".equals(str(rep, "event")))
                points++;
        JsonObject metric = new JsonObject();
        metric.addProperty("id", "2");
        metric.addProperty("name", "Points");
        JsonObject bal = new JsonObject();
        bal.addProperty("id", "1");
        bal.addProperty("value", points);
        bal.add("metric", metric);
        JsonArray a = new JsonArray();
        a.add(bal);
        return ok("balances", a);
    }

    private Resp feedEvents(Req q) {
        Resp r = needUser(q);
        if (r != null)
            return r;
        List<JsonObject> list = new ArrayList<>();
        for (int i = store.events.size() - 1; i >= 0; i--) {
            Store.Event e = store.events.get(i);
            if (store.isFav(q.me.id, "users", e.userId))
                list.add(event(e, q));
        }
        return page(q, "events", "events", list);
    }

    private Resp invite(Req q) {
        Resp r = needUser(q);
        if (r != null)
            return r;
        String first = str(q.body(), "firstname"), msisdn = Store.msisdn(str(q.body(), "msisdn")), email = str(q.body(), "email");
        if (first == null || first.isEmpty())
            return error(400, "invalid_request", "firstname is required");
        // Nothing is delivered in this stub: the SMS and mail texts are only printed to standard
        // output, and the response echoes the posted body with a new id.
        if (msisdn != null)
            System.out.println("[sms] to " + msisdn + ": " + first + ", " + name(q.me) + " invites you to listen along");
        if (email != null)
            System.out.println("[mail] to " + email + ": " + first + ", " + name(q.me) + " invites you to listen along");
        JsonObject o = q.body().deepCopy();
        o.addProperty("id", store.newId());
        return created("invitation", o);
    }

    // ------------------------------------------------------------------ paging

    private static final Pattern RANGE = Pattern.compile("^\\s*(?:[a-z]+=)?(\\d+)-(\\d+)\\s*$");

    /** {key:[...]} cut to the request's Range (inclusive ends), with Content-Range "unit a-b/total". */
    private Resp page(Req q, String key, String unit, List<JsonObject> all) {
        int from = 0, to = all.size() - 1;
        String range = q.header("Range");
        if (range != null) {
            Matcher mt = RANGE.matcher(range);
            if (mt.matches()) {
                from = Integer.parseInt(mt.group(1));
                to = Math.min(to, Integer.parseInt(mt.group(2)));
            }
        }
        JsonArray a = new JsonArray();
        for (int i = from; i <= to; i++)
            a.add(all.get(i));
        Resp r = ok(key, a);
        r.headers.put("Content-Range", a.size() == 0 ? unit + " */" + all.size() : unit + " " + from + "-" + to + "/" + all.size());
        return r;
    }

    // ------------------------------------------------------------------ rendering

    JsonObject image(String kind, String id) {
        JsonObject o = new JsonObject();
        for (String s : SIZES)
            o.addProperty(s, base + "/images/" + kind + "/" + id + "/" + s + ".png");
        return o;
    }

    private JsonObject render(String kind, String id, Req q) {
        switch (kind) {
            case "tracks": return store.tracks.containsKey(id) ? track(id, q) : null;
            case "releases": return store.releases.containsKey(id) ? release(id, q, true) : null;
            case "artists": return store.artists.containsKey(id) ? artist(id, q) : null;
            case "playlists": return store.playlists.containsKey(id) ? playlist(store.playlists.get(id), q, true) : null;
            case "users": return store.users.containsKey(id) ? user(store.users.get(id), q) : null;
            default: return null;
        }
    }

    private String title(String kind, String id) {
        JsonObject o = render(kind, id, null);
        return o == null ? id : o.has("title") ? str(o, "title") : o.has("name") ? str(o, "name") : name(store.users.get(id));
    }

    private boolean matchesType(String releaseId, String types) {
        boolean video = str(store.releases.get(releaseId), "type").startsWith("video");
        return types.contains(video ? "video" : "audio");
    }

    private String meId(Req q) {
        return q == null || q.me == null ? null : q.me.id;
    }

    private JsonObject artistRef(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", str(store.artists.get(id), "name"));
        return o;
    }

    private JsonArray prices(JsonObject item) {
        JsonObject p = new JsonObject();
        p.addProperty("currency", store.currency);
        p.add("price", item.get("price"));
        JsonArray a = new JsonArray();
        a.add(p);
        return a;
    }

    JsonObject release(String id, Req q, boolean withTracks) {
        JsonObject r = store.releases.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", str(r, "title"));
        o.addProperty("url", base + "/web/releases/" + id);
        o.addProperty("copyright", str(r, "copyright"));
        o.addProperty("type", str(r, "type"));
        o.addProperty("favourite", store.isFav(meId(q), "releases", id));
        o.addProperty("favouritees_count", store.favCount("releases", id));
        o.addProperty("language", str(r, "language"));
        o.addProperty("description", str(r, "description"));
        o.add("artist", artistRef(str(r, "artist")));
        o.addProperty("media_available_from", str(r, "release_date") + "T00:00:00Z");
        o.addProperty("release_date", str(r, "release_date"));
        if (q != null && q.includes("release-prices"))
            o.add("prices", prices(r));
        if (q != null && q.includes("release-reviews"))
            o.add("reviews", r.has("reviews") ? r.get("reviews") : new JsonArray());
        if (q != null && q.includes("release-notes"))
            o.add("notes", r.has("notes") ? r.get("notes") : new JsonArray());
        if (q != null && q.includes("release-rating")) {
            double sum = 0;
            int n = 0;
            for (Store.Rating x : store.ratings.values())
                if ("release".equals(x.entityType) && id.equals(x.entityId)) {
                    sum += x.value;
                    n++;
                }
            JsonObject avg = new JsonObject();
            avg.addProperty("id", "0");
            avg.addProperty("type", "average");
            avg.addProperty("value", n == 0 ? 0 : sum / n);
            avg.addProperty("total", n);
            avg.addProperty("entity_type", "release");
            avg.addProperty("entity_id", id);
            o.add("rating", avg);
        }
        o.add("cover", image("releases", id));
        if (withTracks) {
            JsonArray a = new JsonArray();
            for (String t : store.tracksOfRelease(id))
                a.add(track(t, q));
            o.add("tracks", a);
        }
        return o;
    }

    JsonObject track(String id, Req q) {
        JsonObject t = store.tracks.get(id);
        JsonObject r = store.releases.get(store.releaseOf(id));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("duration", t.get("duration").getAsInt());
        o.addProperty("title", str(t, "title"));
        if (t.has("subtitle"))
            o.addProperty("subtitle", str(t, "subtitle"));
        o.addProperty("url", base + "/web/tracks/" + id);
        o.addProperty("favourite", store.isFav(meId(q), "tracks", id));
        o.add("artist", artistRef(store.artistOfTrack(id)));
        if (q != null && q.includes("track-prices"))
            o.add("prices", prices(t));
        JsonObject rel = new JsonObject();
        rel.addProperty("id", str(r, "id"));
        rel.addProperty("title", str(r, "title"));
        rel.addProperty("type", str(r, "type"));
        rel.add("cover", image("releases", str(r, "id")));
        o.add("release", rel);
        return o;
    }

    JsonObject artist(String id, Req q) {
        JsonObject a = store.artists.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", str(a, "name"));
        o.addProperty("favourite", store.isFav(meId(q), "artists", id));
        o.addProperty("favouritees_count", store.favCount("artists", id));
        o.addProperty("url", base + "/web/artists/" + id);
        o.add("image", image("artists", id));
        return o;
    }

    JsonObject playlist(Store.Playlist pl, Req q, boolean withTracks) {
        JsonObject o = new JsonObject();
        o.addProperty("id", pl.id);
        o.addProperty("permission", pl.ownerId != null && pl.ownerId.equals(meId(q)) ? "WRITE" : "READ");
        o.addProperty("modified", Store.iso(pl.modified));
        o.addProperty("title", pl.title);
        o.addProperty("url", base + "/web/playlists/" + pl.id);
        o.addProperty("favourite", store.isFav(meId(q), "playlists", pl.id));
        o.addProperty("favouritees_count", store.favCount("playlists", pl.id));
        o.addProperty("track_count", pl.tracks.size());
        int duration = 0;
        Set<String> covers = new LinkedHashSet<>();
        for (String t : pl.tracks) {
            duration += store.tracks.get(t).get("duration").getAsInt();
            if (covers.size() < 4)
                covers.add(store.releaseOf(t));
        }
        o.addProperty("duration", duration);
        o.addProperty("version", String.valueOf(pl.version));
        JsonArray c = new JsonArray();
        for (String r : covers)
            c.add(image("releases", r));
        o.add("covers", c);
        if (withTracks) {
            JsonArray a = new JsonArray();
            for (String t : pl.tracks)
                a.add(track(t, q));
            o.add("tracks", a);
        }
        return o;
    }

    JsonObject group(Store.Group g, Req q) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("permission", g.ownerId != null && g.ownerId.equals(meId(q)) ? "WRITE" : "READ");
        o.addProperty("name", g.name);
        o.addProperty("favourite", g.ownerId != null && g.ownerId.equals(meId(q)));
        JsonArray a = new JsonArray();
        for (String r : g.releases)
            a.add(release(r, q, false));
        o.add("releases", a);
        o.add("image", g.releases.isEmpty() ? image("release-groups", g.id) : image("releases", g.releases.get(0)));
        return o;
    }

    private JsonObject playlistGroup(JsonObject g, Req q) {
        JsonObject o = new JsonObject();
        String id = str(g, "id");
        o.addProperty("id", id);
        o.addProperty("name", str(g, "name"));
        JsonArray a = new JsonArray();
        for (String p : Store.strings(g.getAsJsonArray("playlists")))
            a.add(playlist(store.playlists.get(p), q, q.includes("playlist-tracks")));
        o.add("playlists", a);
        o.add("image", image("playlist-groups", id));
        return o;
    }

    private JsonObject bannerGroup(JsonObject g, Req q, int depth) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(g, "id"));
        o.addProperty("name", str(g, "name"));
        if (depth < 2) {
            JsonArray a = new JsonArray();
            for (String b : Store.strings(g.getAsJsonArray("banners")))
                a.add(banner(store.banners.get(b), q, depth));
            o.add("banners", a);
        }
        return o;
    }

    private JsonObject banner(JsonObject b, Req q, int depth) {
        JsonObject o = new JsonObject();
        String id = str(b, "id");
        o.addProperty("id", id);
        o.addProperty("title", str(b, "title"));
        o.addProperty("subtitle", str(b, "subtitle"));
        // Every banner is rendered with visible set to true; no banner is ever hidden.
        o.addProperty("visible", true);
        JsonObject link = new JsonObject();
        for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("link").entrySet()) {
            String target = e.getValue().getAsString();
            switch (e.getKey()) {
                case "release": link.add("release", release(target, q, false)); break;
                case "artist": link.add("artist", artist(target, q)); break;
                case "playlist": link.add("playlist", playlist(store.playlists.get(target), q, q.includes("playlist-tracks"))); break;
                case "release-group": link.add("release-group", group(store.groups.get(target), q)); break;
                case "banner-group": link.add("banner-group", bannerGroup(store.bannerGroups.get(target), q, depth + 1)); break;
                case "radio-program": link.add("radio-program", program(store.programs.get(target), q)); break;
                case "url": link.addProperty("url", target); break;
                default: break;
            }
        }
        o.add("link", link);
        o.add("image", image("banners", id));
        return o;
    }

    private JsonObject program(JsonObject p, Req q) {
        JsonObject o = new JsonObject();
        String id = str(p, "id");
        o.addProperty("id", id);
        o.addProperty("name", str(p, "name"));
        o.add("image", image("radio-programs", id));
        JsonArray a = new JsonArray();
        for (String t : Store.strings(p.getAsJsonArray("tracks")))
            a.add(track(t, q));
        o.add("tracks", a);
        return o;
    }

    JsonObject user(Store.User u, Req q) {
        JsonObject o = new JsonObject();
        boolean self = q != null && q.me != null && (q.me.id.equals(u.id) || q.me.id.equals(u.masterId));
        o.addProperty("id", u.id);
        if (u.firstname != null) o.addProperty("firstname", u.firstname);
        if (u.lastname != null) o.addProperty("lastname", u.lastname);
        if (u.username != null) o.addProperty("username", u.username);
        o.addProperty("favourite", store.isFav(meId(q), "users", u.id));
        o.addProperty("privacy_profile_private", u.privateProfile);
        o.addProperty("favouritees_count", store.favCount("users", u.id));
        o.addProperty("favourite_users_count", store.favs(u.id, "users").size());
        if (self && u.email != null) o.addProperty("email", u.email);
        if (self && u.msisdn != null) o.addProperty("msisdn", u.msisdn);
        return o;
    }

    private JsonObject rating(Store.Rating x) {
        int total = 0;
        for (Store.Rating y : store.ratings.values())
            if (y.entityType.equals(x.entityType) && y.entityId.equals(x.entityId))
                total++;
        JsonObject o = new JsonObject();
        o.addProperty("id", x.id);
        o.addProperty("type", "user");
        o.addProperty("value", x.value);
        if (x.note != null) o.addProperty("note", x.note);
        o.addProperty("total", total);
        o.addProperty("entity_type", x.entityType);
        o.addProperty("entity_id", x.entityId);
        return o;
    }

    private JsonObject bookmark(Store.Bookmark b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("entity_type", b.entityType);
        o.addProperty("entity_id", b.entityId);
        o.addProperty("position", b.position);
        if (b.note != null) o.addProperty("note", b.note);
        o.addProperty("added", Store.iso(b.added));
        return o;
    }

    private JsonObject progress(Store.Progress pr) {
        JsonObject o = new JsonObject();
        o.addProperty("entity_type", "track");
        o.addProperty("entity_id", pr.trackId);
        o.addProperty("stop_position", pr.stopPosition);
        o.addProperty("changed", Store.iso(pr.changed));
        return o;
    }

    private JsonObject subscription(Store.Subscription s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("product_id", s.productId);
        o.addProperty("start_date", Store.iso(s.start));
        o.addProperty("expiry_date", Store.iso(s.expiry));
        // The next billing date is always the expiry date, and the state below is fixed at 1 for
        // every subscription listed.
        o.addProperty("next_billing_date", Store.iso(s.expiry));
        o.addProperty("state", 1);
        return o;
    }

    private JsonObject event(Store.Event e, Req q) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("title", e.title);
        o.addProperty("created", Store.iso(e.created));
        o.addProperty("action_id", e.actionId);
        o.addProperty("source_type", "user");
        Store.User src = store.users.get(e.userId);
        if (src != null)
            o.add("source", user(src, q));
        o.addProperty("target_type", e.targetType);
        JsonObject target = render(e.targetType.equals("release-group") ? "" : e.targetType + "s", e.targetId, q);
        if (target != null)
            o.add("target", target);
        return o;
    }

    // ------------------------------------------------------------------ small helpers

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static boolean has(String text, String lowerQuery) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(lowerQuery);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String name(Store.User u) {
        if (u == null)
            return "Someone";
        if (u.firstname != null)
            return u.firstname + (u.lastname != null ? " " + u.lastname : "");
        return u.username != null ? u.username : "User " + u.id;
    }
}
