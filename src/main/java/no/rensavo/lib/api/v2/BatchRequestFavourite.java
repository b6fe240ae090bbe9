/*
 * Loads the logged-in user's favourite playlists, releases and tracks, either from the local
 * database or as one batched web call, through the DataFlowV2Request hooks. fromWeb builds a JSON
 * list of GET sub-requests with getRequestBody and enqueues the call with this object as its
 * callback. parseData turns the returned "responses" array into a BatchData. updateDb writes
 * result.data back under the same leading arguments that fromDb reads with. The cover size is
 * fixed once per instance and is used in the sub-request headers, the outer headers and parsing.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.BatchData;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestFavourite extends DataFlowV2Request<BatchData> {
    public static final String TYPE = "BatchRequestFavourite";

    /**
     * Taken once when the object is built, so the body headers, the outer headers and parsing of
     * one request all share this value.
     */
    private String coverSize = ImageLoadHelper.albumListCoverSize();

    /**
     * Only parseData uses this flag, handing it to the parsed BatchData; fromDb ignores it.
     */
    private boolean onlyFirstFourPlaylists;


    private LoginManager loginManager;

    public BatchRequestFavourite(boolean onlyFirstFourPlaylists) {

        super(TYPE);
        this.onlyFirstFourPlaylists = onlyFirstFourPlaylists;

        // Fetched once here; fromWeb checks authentication on it, and getRequestBody reads the
        // user id from it for every URL.
        loginManager = LoginManager.get();

    }

    @Override
    BatchData fromDb() {
        BatchData result = new BatchData();
        ArrayList<PlaylistInfo> playlists = beatDB.getPlaylistsInfo(1);
        // Drops every playlist whose id equals "1" (ignoring case), so that entry never reaches
        // the result. Removing through the iterator avoids the ConcurrentModificationException
        // that calling playlists.remove inside the loop would throw.
        for (Iterator<PlaylistInfo> iterator = playlists.iterator(); iterator.hasNext(); ) {
            if (iterator.next().id.equalsIgnoreCase("1")) {
                iterator.remove();
            }
        }
        result.setPlaylists(playlists);
        // The leading 1 matches the argument updateDb writes releases and playlists with; 999 is
        // passed through unchanged.
        result.setReleases(beatDB.getAlbumsInfo(1, true, 999));
        result.setTracks(beatDB.getFavouriteTracks());
        return result;
    }

    @Override
    void fromWeb() {
        // When the user is not authenticated, nothing is enqueued, so only the database path
        // supplies data.
        if (loginManager.isAuthenticated()) {
            // The body is rebuilt on each call from the current login state.
            restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody(coverSize)).build(), getHeaders()).enqueue(this);
        }
    }

    private JSONObject getRequestBody(String coverHeaderSize) {
        JSONObject jObjMain = new JSONObject();

        try {
            JSONArray requests = new JSONArray();
            // For any flavor other than gp or vibe, the requests array stays empty and the body is
            // sent as {"requests":[]}.
            if (config.checkFlavor("gp", "vibe")) {

                // shared headers for every request in the batch
                JSONObject playlistHeader = new JSONObject();
                playlistHeader.put("X-Release-Cover-Sizes", coverHeaderSize);
                playlistHeader.put("X-Country", BeatApp.solver().config().getxCountry());
                playlistHeader.put("Range", "0-200");

                //USER PLAYLIST
                JSONObject playlist = new JSONObject();
                playlist.put("method", "GET");
                playlist.put("url", "/v2/users/" + loginManager.getLoggedUserId() + "/playlists");
                playlist.put("headers", playlistHeader);

                requests.put(playlist);

                //FAVOURITE PLAYLIST
                JSONObject fpRequest = new JSONObject();
                fpRequest.put("method", "GET");
                fpRequest.put("url", "/v2/users/" + loginManager.getLoggedUserId() + "/favourites/playlists");
                fpRequest.put("headers", playlistHeader);

                requests.put(fpRequest);

                JSONObject ftRequest = new JSONObject();

                ftRequest.put("method", "GET");
                ftRequest.put("url", "/v2/users/" + loginManager.getLoggedUserId() + "/favourites/tracks");
                ftRequest.put("headers", playlistHeader);

                requests.put(ftRequest);


                // On vibe, the releases request is limited to audio and a separate video request
                // is added below; on gp the suffix is empty. So gp sends 4 sub-requests and vibe
                // sends 5.
                String url = config.checkFlavor("vibe") ? "?types=audio" : "";


                JSONObject favAudio = new JSONObject();
                favAudio.put("method", "GET");
                favAudio.put("url", "/v2/users/" + loginManager.getLoggedUserId() + "/favourites/releases" + url);
                favAudio.put("headers", playlistHeader);
                requests.put(favAudio);


                if (config.checkFlavor("vibe")) {

                    JSONObject favVideo = new JSONObject();
                    favVideo.put("method", "GET");
                    favVideo.put("url", "/v2/users/" + loginManager.getLoggedUserId() + "/favourites/releases" + "?types=video");
                    favVideo.put("headers", playlistHeader);
                    requests.put(favVideo);
                }
            }
            jObjMain.put("requests", requests);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return jObjMain;
    }

    /**
     * Headers for the outer batch call itself, apart from the per-sub-request headers inside the
     * body.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        return headers;
    }

    @Override
    void updateDb() {
        // Writes whatever result.data holds; it must already be set before this runs.
        BatchData res = result.data;

        beatDB.updatePlaylistsInfo(res.getPlaylists(), 1);
        beatDB.updateAlbums(res.getReleases(), 1);

        beatDB.updateTracks(res.getTracks(), false, false);
    }

    @Override
    BatchData parseData(JSONObject response) {
        BatchData res = new BatchData();
        try {
            // Without a "responses" key, or after a JSONException, an empty BatchData is returned
            // rather than null.
            if (response.has("responses")) {
                JSONArray jres = response.getJSONArray("responses");
                // The flag is set first so it is already on the object while fromJsonV2 runs; the
                // database is passed to the parse as well.
                res.setOnlyFirstFourPlaylists(onlyFirstFourPlaylists);
                res.fromJsonV2(jres, coverSize, beatDB);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return res;
    }

    @Override
    protected SelfParcel<BatchData> getSelfParcel() {
        // Rebuilds a BatchData from a Parcel using that class's own loader; the cast expects the
        // parcel to hold a BatchData.
        return source -> (BatchData)source.readParcelable(BatchData.class.getClassLoader());
    }
}
