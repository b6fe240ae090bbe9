package stub.server;

import java.util.List;
import java.util.Map;

/**
 * What only the tests do to the replacement server: read the state the app's requests left (requests, users,
 * playlists, reports, favourites, subscriptions), set a user up before a start (registered, paid at the operator's
 * billing, with playlists), act as another device, and make it refuse a path. The app's requests never reach these.
 */
public final class TestServer {
    private final Store store;
    private final Api api;
    private final Map<String, Integer> refused;
    private final List<String> requests;

    public TestServer(StubServer server) {
        store = server.store;
        api = server.api;
        refused = server.refused;
        requests = server.requests;
    }

    /** The last code the SMS stand-in sent to the number (a leading + is ignored), or null. */
    public String lastSmsCode(String msisdn) {
        synchronized (store) {
            return store.lastSms.get(Store.msisdn(msisdn));
        }
    }

    /** The X-Audio-Formats header of the last stream request, or null. */
    public String lastStreamAudioFormats() {
        synchronized (store) {
            return store.lastAudioFormats;
        }
    }

    /**
     * Registers a user with the number (a leading + is ignored) and password, as one who signed up and set a
     * password earlier; returns its id.
     */
    public String addUser(String msisdn, String password) {
        synchronized (store) {
            Store.User u = store.createUser(Store.msisdn(msisdn), null, null);
            u.password = password;
            return u.id;
        }
    }

    /** The id of the user with the number (a leading + is ignored), or null. */
    public String userId(String msisdn) {
        synchronized (store) {
            Store.User u = store.userByMsisdn(msisdn);
            return u == null ? null : u.id;
        }
    }

    /** Sets the lifetime, in seconds, of the access tokens issued from now on. */
    public void setTokenLifetime(long seconds) {
        synchronized (store) {
            store.tokenLifetimeSeconds = seconds;
        }
    }

    /**
     * Marks the user (by id or number) paid at the operator's billing: the user gets an active
     * subscription to the first product, and its charges and subscription purchases succeed.
     */
    public void markPaid(String userIdOrMsisdn) {
        synchronized (store) {
            Store.User u = store.users.get(userIdOrMsisdn);
            if (u == null)
                u = store.userByMsisdn(userIdOrMsisdn);
            if (u == null)
                throw new IllegalArgumentException("No such user: " + userIdOrMsisdn);
            Store.User master = store.users.getOrDefault(store.masterOf(u), u);
            master.paid = true;
            u.paid = true;
            if (!store.hasSubscription(master))
                store.subscribe(master, store.products.keySet().iterator().next());
        }
    }

    /**
     * Answers a request as the server would answer the user (by id) over HTTP, in process: for tests to make a
     * change as another device would, or to read what reached the server. Gives {"status": .., "body": ..}.
     */
    public com.google.gson.JsonObject call(String userId, String method, String path, String jsonBody) {
        synchronized (store) {
            Api.Req q = new Api.Req();
            q.method = method;
            int qm = path.indexOf('?');
            q.path = Api.trimPath(qm < 0 ? path : path.substring(0, qm));
            if (qm >= 0)
                Api.parseQuery(path.substring(qm + 1), q.query);
            q.inBatch = true;
            q.token = store.issueToken(userId);
            q.rawBody = jsonBody;
            Api.Resp r = api.handle(q);
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("status", r.status);
            o.add("body", r.body);
            return o;
        }
    }

    /** Makes the server answer every request to path (as "batch" or "users/1001") with status; 0 ends it. */
    public void refuse(String path, int status) {
        if (status == 0)
            refused.remove(path);
        else
            refused.put(path, status);
    }

    /** The requests served so far, oldest first: API ones as "METHOD /v2/path?query -> status", streams as "METHOD /media/key.wav". */
    public List<String> requests() {
        synchronized (requests) {
            return new java.util.ArrayList<>(requests);
        }
    }

    /** Title -> track ids of each playlist the user (by number) owns, in creation order. */
    public Map<String, List<String>> playlistsOf(String msisdn) {
        synchronized (store) {
            Store.User u = store.userByMsisdn(msisdn);
            Map<String, List<String>> out = new java.util.LinkedHashMap<>();
            for (Store.Playlist p : store.playlists.values())
                if (u != null && u.id.equals(p.ownerId))
                    out.put(p.title, new java.util.ArrayList<>(p.tracks));
            return out;
        }
    }

    /** Gives the user (by id or number) a playlist of its own, as if it had made one earlier; returns its id. */
    public String createPlaylist(String userIdOrMsisdn, String title, String... trackIds) {
        synchronized (store) {
            Store.User u = store.users.containsKey(userIdOrMsisdn) ? store.users.get(userIdOrMsisdn) : store.userByMsisdn(userIdOrMsisdn);
            if (u == null)
                throw new IllegalArgumentException("No such user: " + userIdOrMsisdn);
            Store.Playlist p = new Store.Playlist();
            p.id = store.newId();
            p.ownerId = u.id;
            p.title = title;
            p.tracks = new java.util.ArrayList<>(java.util.Arrays.asList(trackIds));
            store.playlists.put(p.id, p);
            return p.id;
        }
    }

    /** A playlist's title and track ids as the server holds them ("title", then the ids), or null. */
    public List<String> playlist(String id) {
        synchronized (store) {
            Store.Playlist p = store.playlists.get(id);
            if (p == null)
                return null;
            List<String> out = new java.util.ArrayList<>();
            out.add(p.title);
            out.addAll(p.tracks);
            return out;
        }
    }

    /** Whether the user (by id) has made the profile private. */
    public boolean isPrivateProfile(String userId) {
        synchronized (store) {
            return store.users.get(userId).privateProfile;
        }
    }

    /** The product ids of the user's (by id or number) active subscriptions. */
    public List<String> activeSubscriptions(String userIdOrMsisdn) {
        synchronized (store) {
            Store.User u = store.users.containsKey(userIdOrMsisdn) ? store.users.get(userIdOrMsisdn) : store.userByMsisdn(userIdOrMsisdn);
            List<String> list = new java.util.ArrayList<>();
            for (Store.Subscription s : store.subscriptions.values())
                if (u != null && s.userId.equals(store.masterOf(u)) && s.expiry > System.currentTimeMillis())
                    list.add(s.productId);
            return list;
        }
    }

    /** The play reports the user (by id) sent, each as "event:track_id", oldest first. */
    public List<String> reports(String userId) {
        synchronized (store) {
            List<String> list = new java.util.ArrayList<>();
            for (com.google.gson.JsonObject r : store.reports)
                if (userId.equals(Api.str(r, "user_id")))
                    list.add(Api.str(r, "event") + ":" + Api.str(r, "track_id"));
            return list;
        }
    }

    /** Whether the user (by id or number) has the item among its favourites of a kind (tracks, releases, playlists, artists, users). */
    public boolean isFavourite(String userIdOrMsisdn, String kind, String id) {
        synchronized (store) {
            Store.User u = store.users.containsKey(userIdOrMsisdn) ? store.users.get(userIdOrMsisdn) : store.userByMsisdn(userIdOrMsisdn);
            return u != null && store.isFav(u.id, kind, id);
        }
    }
}
