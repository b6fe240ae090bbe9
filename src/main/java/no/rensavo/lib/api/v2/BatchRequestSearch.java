/*
 * Runs one search query against several catalogue endpoints in a single batch call and merges the
 * replies into one SearchData. fromWeb builds the batch body with getRequestBody and sends it with
 * the headers from getHeaders. parseData reads the reply's "responses" array by position, so the
 * order of sub-requests built for a flavor must match the case numbers parsed for that flavor. No
 * search results are read from or written to the local database. The "gp" flavor asks for five
 * result kinds, including users; "splash" and "vibe" ask for four.
 */
package no.rensavo.lib.api.v2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.SearchData;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.User;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A search over a fixed result window. The same query, start and end values feed every sub-request
 * in the batch.
 */
public class BatchRequestSearch extends DataFlowV2Request<SearchData> {

    /**
     * Window bounds, written into every sub-request's Range header as "start-end", so start 0 and
     * end 19 give "0-19".
     */
    private int     start;
    private int     end;
    private String  query;
    /**
     * Taken once at construction from ImageLoadHelper. It is reused for every image-size header
     * and passed to every model's fromJsonV2 call, so parsing uses the same size that was
     * requested.
     */
    private String  coverSize = ImageLoadHelper.albumListCoverSize();
    /**
     * Type key handed to the base class constructor.
     */
    public static final String TYPE = "search_new";

    public BatchRequestSearch(String query, int start, int end) {
        super(TYPE);
        this.query = query;
        this.start = start;
        this.end = end;
    }

    @Override
    SearchData fromDb() {
        // Search results are never stored (updateDb writes nothing), so there is nothing local to
        // load.
        return null;
    }

    @Override
    void fromWeb() {
        // The single coverSize fills the track, album and artist cover arguments. This request
        // object is passed to enqueue as its own callback.
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody(query, start, end, coverSize, coverSize, coverSize)).build(),getHeaders())
                .enqueue(this);
    }

    @Override
    SearchData parseData(JSONObject jsonObject) {
        // Always returned, including on failure. A field is set only when its section parses, so a
        // missing or broken section leaves that list unset instead of failing the whole search.
        SearchData searchData = new SearchData();
        try {
            JSONArray responses;
            // A reply without "responses" yields an empty SearchData instead of an exception.
            if (jsonObject.has("responses")) {
                responses = jsonObject.getJSONArray("responses");
            }
            else {
                return searchData;
            }

            // Positions mirror the order getRequestBody uses for gp: 0 releases, 1 tracks, 2
            // artists, 3 users, 4 playlists. If requests were reordered there without changing
            // these cases, track JSON would reach the album branch, has("releases") would fail,
            // and that section would stay empty.
            if(config.checkFlavor("gp")) {
                // A response at an index above 4 matches no case and is ignored.
                for (int i = 0; i < responses.length(); i++) {
                    JSONObject response = responses.getJSONObject(i);
                    switch (i)
                    {
                        case 0://RELEASES
                            if(response.has("body"))
                            {
                                // Each section has its own try. A JSONException in one body, for
                                // example a release entry that is not an object, discards only
                                // that section, and sections already set remain.
                                try {
                                    JSONObject json = response.getJSONObject("body");
                                    if(json.has("releases") ) {
                                        JSONArray releases = json.getJSONArray("releases");
                                        ArrayList<AlbumInfo> albumInfos = new ArrayList<>();
                                        for (int index = 0; index < releases.length(); index++) {
                                            JSONObject dataJSON = releases.getJSONObject(index);
                                            AlbumInfo albumInfo = new AlbumInfo();
                                            // The model fills itself from the entry, given the
                                            // same coverSize that was sent in the request headers.
                                            albumInfo.fromJsonV2(dataJSON, coverSize);
                                            albumInfos.add(albumInfo);
                                        }
                                        // The list is set only after the whole array parsed; a
                                        // failure midway leaves albums unset rather than partly
                                        // filled.
                                        searchData.setAlbums(albumInfos);
                                    }
                                } catch (JSONException ex) {
                                    Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", ex);
                                }
                            }
                            break;
                        case 1://TRACKS
                            if(response.has("body"))
                            {
                                try {
                                    JSONObject json = response.getJSONObject("body");
                                    if(json.has("tracks") ) {
                                        JSONArray tracks = json.getJSONArray("tracks");
                                        ArrayList<Track> trackInfos = new ArrayList<Track>();
                                        for (int index = 0; index < tracks.length(); index++) {
                                            JSONObject trackJSON = tracks.getJSONObject(index);
                                            final Track track = new Track();
                                            track.fromJsonV2(trackJSON, coverSize, true);
                                            trackInfos.add(track);
                                        }
                                        searchData.setTracks(trackInfos);
                                    }
                                } catch (JSONException ex) {
                                    Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", ex);
                                }
                            }
                            break;
                        case 2://ARTISTS
                            if(response.has("body"))
                            {
                                try {
                                    JSONObject json = response.getJSONObject("body");
                                    if(json.has("artists") ) {
                                        ArrayList<Artist> artistInfos = new ArrayList<Artist>();
                                        JSONArray artists = json.getJSONArray("artists");
                                        for (int index = 0; index < artists.length(); index++) {
                                            JSONObject artistJSON = artists.getJSONObject(index);
                                            final Artist artist = new Artist();
                                            artist.fromJsonV2(artistJSON, coverSize, coverSize, true);
                                            artistInfos.add(artist);
                                        }
                                        searchData.setArtists(artistInfos);
                                    }
                                } catch (JSONException ex) {
                                    Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", ex);
                                }
                            }
                            break;
                        case 3://USERS
                            if(response.has("body"))
                            {
                                try {
                                    JSONObject json = response.getJSONObject("body");
                                    if(json.has("users") ) {
                                        ArrayList<User> userInfos = new ArrayList<User>();
                                        JSONArray user_results = json.getJSONArray("users");
                                        for (int index = 0; index < user_results.length(); index++) {
                                            JSONObject userJSON = user_results.getJSONObject(index);
                                            final User user = new User();
                                            // Users are parsed with beatDB instead of a cover
                                            // size, unlike every other section.
                                            user.fromJsonV2(userJSON,beatDB);
                                            userInfos.add(user);
                                        }
                                        searchData.setUsers(userInfos);
                                    }
                                } catch (JSONException ex) {
                                    Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", ex);
                                }
                            }
                            break;
                        case 4://PLAYLISTS
                            if(response.has("body"))
                            {
                                try {
                                    JSONObject json = response.getJSONObject("body");
                                    if(json.has("playlists") ) {
                                        ArrayList<PlaylistInfo> playlistInfos = new ArrayList<PlaylistInfo>();
                                        JSONArray playlists = json.getJSONArray("playlists");
                                        for (int index = 0; index < playlists.length(); index++) {
                                            JSONObject playlistJSON = playlists.getJSONObject(index);
                                            final PlaylistInfo playlistInfo = new PlaylistInfo();
                                            playlistInfo.fromJsonV2(playlistJSON, coverSize);
                                            playlistInfos.add(playlistInfo);
                                        }
                                        searchData.setPlaylists(playlistInfos);
                                    }
                                } catch (JSONException ex) {
                                    Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", ex);
                                }
                            }
                            break;
                    }
                }
            }
            else if (config.checkFlavor("splash", "vibe")) {
                for (int i = 0; i < responses.length(); i++) {
                    JSONObject response = responses.getJSONObject(i);
                    switch (i)
                    {
                        case 0://RELEASES
                            if(response.has("body"))
                            {
                                try {
                                    JSONObject json = response.getJSONObject("body");
                                    if(json.has("releases") ) {
                                        JSONArray releases = json.getJSONArray("releases");
                                        ArrayList<AlbumInfo> albumInfos = new ArrayList<>();
                                        for (int index = 0; index < releases.length(); index++) {
                                            JSONObject dataJSON = releases.getJSONObject(index);
                                            AlbumInfo albumInfo = new AlbumInfo();
                                            albumInfo.fromJsonV2(dataJSON, coverSize);
                                            albumInfos.add(albumInfo);
                                        }
                                        searchData.setAlbums(albumInfos);
                                    }
                                } catch (JSONException ex) {
                                    Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", ex);
                                }
                            }
                            break;
                        case 1://ARTISTS
                        if(response.has("body"))
                        {
                            try {
                                JSONObject json = response.getJSONObject("body");
                                if(json.has("artists") ) {
                                    ArrayList<Artist> artistInfos = new ArrayList<Artist>();
                                    JSONArray artists = json.getJSONArray("artists");
                                    for (int index = 0; index < artists.length(); index++) {
                                        JSONObject artistJSON = artists.getJSONObject(index);
                                        final Artist artist = new Artist();
                                        artist.fromJsonV2(artistJSON, coverSize, coverSize, true);
                                        artistInfos.add(artist);
                                    }
                                    searchData.setArtists(artistInfos);
                                }
                            } catch (JSONException ex) {
                                Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", ex);
                            }
                        }
                        break;
                        case 2://TRACKS
                            if(response.has("body"))
                            {
                                try {
                                    JSONObject json = response.getJSONObject("body");
                                    if(json.has("tracks") ) {
                                        JSONArray tracks = json.getJSONArray("tracks");
                                        ArrayList<Track> trackInfos = new ArrayList<Track>();
                                        for (int index = 0; index < tracks.length(); index++) {
                                            JSONObject trackJSON = tracks.getJSONObject(index);
                                            final Track track = new Track();
                                            track.fromJsonV2(trackJSON, coverSize, true);
                                            trackInfos.add(track);
                                        }
                                        searchData.setTracks(trackInfos);
                                    }
                                } catch (JSONException ex) {
                                    Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", ex);
                                }
                            }
                            break;
                        case 3://PLAYLISTS, not parsed for the vibe flavor
                            // getRequestBody still sends the playlists request for vibe, but its
                            // body is skipped here, so vibe results never carry playlists.
                            if(!config.checkFlavor("vibe") && response.has("body"))
                            {
                                try {
                                    JSONObject json = response.getJSONObject("body");
                                    if(json.has("playlists") ) {
                                        ArrayList<PlaylistInfo> playlistInfos = new ArrayList<PlaylistInfo>();
                                        JSONArray playlists = json.getJSONArray("playlists");
                                        for (int index = 0; index < playlists.length(); index++) {
                                            JSONObject playlistJSON = playlists.getJSONObject(index);
                                            final PlaylistInfo playlistInfo = new PlaylistInfo();
                                            playlistInfo.fromJsonV2(playlistJSON, coverSize);
                                            playlistInfos.add(playlistInfo);
                                        }
                                        searchData.setPlaylists(playlistInfos);
                                    }
                                } catch (JSONException ex) {
                                    Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", ex);
                                }
                            }
                            break;
                    }
                }
            }
        } catch (JSONException ex) {
            // Reached when responses.getJSONObject(i) itself fails. The loop stops at that index,
            // and sections parsed before it stay in the returned object.
            Logger.e(".v2api         ", ex);
        }
        return searchData;
    }

    /**
     * Search results are not persisted.
     */
    @Override
    void updateDb() {
    }

    /**
     * Builds {"requests":[...]}, where each entry has a method, a url and its own headers. The
     * entry order is the contract parseData depends on. In this class, all three cover arguments
     * receive the same coverSize.
     */
    private JSONObject getRequestBody(String query, int offsetFrom, int offsetTo,final String trackCover,final String albumCover,final String artistCover) {
        JSONObject requestBody = new JSONObject();
        try {
            JSONArray requests = new JSONArray();
            if (config.checkFlavor("gp")) {
                final JSONObject requestHeadersAlbum = new JSONObject();
                requestHeadersAlbum.put("X-Release-Cover-Sizes", albumCover);
                // Every sub-request gets the same window; offsets 20 and 39 give "20-39".
                requestHeadersAlbum.put("Range", String.format("%1$d-%2$d", offsetFrom, offsetTo));
                // The country is read from the app-wide config for each sub-request.
                requestHeadersAlbum.put("X-Country", BeatApp.solver().config().getxCountry());
                final JSONObject singleRequestAlbum = new JSONObject();
                singleRequestAlbum.put("method", "GET");
                // The query is URL-encoded as UTF-8 so spaces and symbols survive in the query
                // string; "rock & roll" becomes "rock+%26+roll".
                singleRequestAlbum.put("url", String.format("/v2/releases?query=%1$s", URLEncoder.encode(query, "UTF-8")));
                singleRequestAlbum.put("headers", requestHeadersAlbum);
                requests.put(singleRequestAlbum);

                final JSONObject requestHeadersTrack = new JSONObject();
                requestHeadersTrack.put("X-Release-Cover-Sizes", trackCover);
                requestHeadersTrack.put("Range", String.format("%1$d-%2$d", offsetFrom, offsetTo));
                requestHeadersTrack.put("X-Country", BeatApp.solver().config().getxCountry());
                final JSONObject singleRequestTrack = new JSONObject();
                singleRequestTrack.put("method", "GET");
                singleRequestTrack.put("url", String.format("/v2/tracks?query=%1$s", URLEncoder.encode(query, "UTF-8")));
                singleRequestTrack.put("headers", requestHeadersTrack);
                requests.put(singleRequestTrack);

                final JSONObject requestHeadersArtist = new JSONObject();
                requestHeadersArtist.put("X-Release-Cover-Sizes", artistCover);
                requestHeadersArtist.put("Range", String.format("%1$d-%2$d", offsetFrom, offsetTo));
                requestHeadersArtist.put("X-Country", BeatApp.solver().config().getxCountry());
                final JSONObject singleRequestArtist = new JSONObject();
                singleRequestArtist.put("method", "GET");
                singleRequestArtist.put("url", String.format("/v2/artists?query=%1$s", URLEncoder.encode(query, "UTF-8")));
                singleRequestArtist.put("headers", requestHeadersArtist);
                requests.put(singleRequestArtist);

                final JSONObject requestHeadersUsers = new JSONObject();
                // The users and playlists sub-requests reuse the artist cover argument for their
                // size header.
                requestHeadersUsers.put("X-Release-Cover-Sizes", artistCover);
                requestHeadersUsers.put("Range", String.format("%1$d-%2$d", offsetFrom, offsetTo));
                requestHeadersUsers.put("X-Country", BeatApp.solver().config().getxCountry());
                final JSONObject singleRequestUsers = new JSONObject();
                singleRequestUsers.put("method", "GET");
                singleRequestUsers.put("url", String.format("/v2/users?query=%1$s", URLEncoder.encode(query, "UTF-8")));
                singleRequestUsers.put("headers", requestHeadersUsers);
                requests.put(singleRequestUsers);

                final JSONObject requestHeadersPlaylists = new JSONObject();
                requestHeadersPlaylists.put("X-Release-Cover-Sizes", artistCover);
                requestHeadersPlaylists.put("Range", String.format("%1$d-%2$d", offsetFrom, offsetTo));
                requestHeadersPlaylists.put("X-Country", BeatApp.solver().config().getxCountry());
                final JSONObject singleRequestPlaylists = new JSONObject();
                singleRequestPlaylists.put("method", "GET");
                singleRequestPlaylists.put("url", String.format("/v2/playlists?query=%1$s", URLEncoder.encode(query, "UTF-8")));
                singleRequestPlaylists.put("headers", requestHeadersPlaylists);
                requests.put(singleRequestPlaylists);
            }
            else if (config.checkFlavor("splash", "vibe")){
                // The same sub-requests minus users, with artists placed before tracks to match
                // the splash/vibe indices in parseData.
                final JSONObject requestHeadersAlbum = new JSONObject();
                requestHeadersAlbum.put("X-Release-Cover-Sizes", albumCover);
                requestHeadersAlbum.put("Range", String.format("%1$d-%2$d", offsetFrom, offsetTo));
                requestHeadersAlbum.put("X-Country", BeatApp.solver().config().getxCountry());
                final JSONObject singleRequestAlbum = new JSONObject();
                singleRequestAlbum.put("method", "GET");
                singleRequestAlbum.put("url", String.format("/v2/releases?query=%1$s", URLEncoder.encode(query, "UTF-8")));
                singleRequestAlbum.put("headers", requestHeadersAlbum);
                requests.put(singleRequestAlbum);

                final JSONObject requestHeadersArtist = new JSONObject();
                requestHeadersArtist.put("X-Release-Cover-Sizes", artistCover);
                requestHeadersArtist.put("Range", String.format("%1$d-%2$d", offsetFrom, offsetTo));
                requestHeadersArtist.put("X-Country", BeatApp.solver().config().getxCountry());
                final JSONObject singleRequestArtist = new JSONObject();
                singleRequestArtist.put("method", "GET");
                singleRequestArtist.put("url", String.format("/v2/artists?query=%1$s", URLEncoder.encode(query, "UTF-8")));
                singleRequestArtist.put("headers", requestHeadersArtist);
                requests.put(singleRequestArtist);

                final JSONObject requestHeadersTrack = new JSONObject();
                requestHeadersTrack.put("X-Release-Cover-Sizes", trackCover);
                requestHeadersTrack.put("Range", String.format("%1$d-%2$d", offsetFrom, offsetTo));
                requestHeadersTrack.put("X-Country", BeatApp.solver().config().getxCountry());
                final JSONObject singleRequestTrack = new JSONObject();
                singleRequestTrack.put("method", "GET");
                singleRequestTrack.put("url", String.format("/v2/tracks?query=%1$s", URLEncoder.encode(query, "UTF-8")));
                singleRequestTrack.put("headers", requestHeadersTrack);
                requests.put(singleRequestTrack);

                final JSONObject requestHeadersPlaylists = new JSONObject();
                requestHeadersPlaylists.put("X-Release-Cover-Sizes", artistCover);
                requestHeadersPlaylists.put("Range", String.format("%1$d-%2$d", offsetFrom, offsetTo));
                requestHeadersPlaylists.put("X-Country", BeatApp.solver().config().getxCountry());
                final JSONObject singleRequestPlaylists = new JSONObject();
                singleRequestPlaylists.put("method", "GET");
                singleRequestPlaylists.put("url", String.format("/v2/playlists?query=%1$s", URLEncoder.encode(query, "UTF-8")));
                singleRequestPlaylists.put("headers", requestHeadersPlaylists);
                requests.put(singleRequestPlaylists);
            }
            // If neither flavor matched, this stores an empty array and the batch asks for
            // nothing.
            requestBody.put("requests", requests);
        } catch (JSONException ex) {
            // On a JSON or encoding failure, requestBody is returned as built so far, possibly
            // with no "requests" key, and fromWeb still sends it.
            Logger.e(".v2api         ", ex);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return requestBody;
    }
    /**
     * Headers for the outer batch call, separate from each sub-request's own headers. Both
     * image-size headers use coverSize.
     */
    public Map<String, String> getHeaders() {
        final Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("X-Artist-Image-Sizes", coverSize);
        return headers;
    }

    @Override
    protected SelfParcel<SearchData> getSelfParcel() {
        // Restores SearchData from a Parcel through its Parcelable implementation, using
        // SearchData's own class loader.
        return  (parcel) -> parcel.readParcelable(SearchData.class.getClassLoader());
    }
}
