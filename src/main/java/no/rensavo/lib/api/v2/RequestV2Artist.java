/*
 * Fetches one artist by id, either from the local database or through a single batch call that
 * bundles an artist request and a bio request. fromWeb builds the batch body with getRequestBody
 * and enqueues it with this object as the callback. parseData then folds every sub-response body
 * into one Artist, and updateDb writes result.data back through beatDB. The two size fields are
 * shared by the batch body, the outer headers and parsing, so the size requested stays the size
 * read back.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2Artist extends DataFlowV2Request<Artist> {

    private final String artistId;
    /**
     * Cover size sent in X-Release-Cover-Sizes and also passed to Artist.fromJsonV2, so the size
     * requested matches the size parsed.
     */
    private final String albumsCoverSize = "w200";
    private final String artistImageSize = "w800";

    public static final String TYPE = "GetArtist";

    /**
     * This Request will look for an artist both first in the database and then on the web
     * @param artistId The artist to fetch
     */
    public RequestV2Artist(String artistId){
        super(TYPE);
        this.artistId = artistId;
    }

    @Override
    Artist fromDb() {
        return beatDB.getArtist(artistId);
    }

    @Override
    void fromWeb() {
        // All three range flags are false, so the batch holds only the artist and bio
        // sub-requests; this object is passed as the callback for the response.
        restAPI.api().sendBatch(requestBodyBuilder
                .setBody(getRequestBody(0, 12, false, false, false))
                .build(),
                getHeaders())
                .enqueue(this);
    }

    @Override
    void updateDb() {
        // Persists the parsed artist held in result.data by the base request.
        beatDB.updateArtist(result.data);
    }

    @Override
    Artist parseData(JSONObject payload) {
        Artist data = new Artist();

        try {
            // Expects a top-level 'responses' array whose entries each carry a 'body' object.
            JSONArray responses = payload.getJSONArray("responses");

            for (int i=0; i<responses.length(); ++i){
                JSONObject response = responses.getJSONObject(i);
                JSONObject body = response.getJSONObject("body");
                // Every body updates the same Artist; the last argument is false for a body
                // holding an 'artist' key and true for any other body.
                data.fromJsonV2(body, albumsCoverSize, artistImageSize, !body.has("artist"));
            }
        } catch (JSONException e) {
            // A missing key or wrong type ends the loop early; the Artist filled so far is still
            // returned, not null.
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Compose a request body suitable for batch request
     * @param rangeStart The start (including) of the range of items to fetch
     * @param rangeEnd the end (including) of the range of items to fetch
     * @return JSONObject for REST request body
     */
    private JSONObject getRequestBody(int rangeStart, int rangeEnd, boolean fetchAudioRange, boolean fetchTrackRange, boolean fetchVideoRange){
        JSONObject requestBody = new JSONObject();
        try {
            JSONArray requests = new JSONArray();

            // One headers object is shared by the artist and bio sub-requests, so a change to it
            // affects both.
            JSONObject requestHeaders = new JSONObject();
            requestHeaders.put("X-Release-Cover-Sizes", albumsCoverSize);
            requestHeaders.put("X-Artist-Image-Sizes", artistImageSize);

            JSONObject artistRequest = new JSONObject();
            artistRequest.put("method", "GET");
            artistRequest.put("url", String.format("/v2/artists/%1$s", artistId));
            artistRequest.put("headers", requestHeaders);

            requests.put(artistRequest);

            JSONObject bioRequest = new JSONObject();
            bioRequest.put("method", "GET");
            bioRequest.put("url", String.format("/v2/artists/%1$s/bio", artistId));
            bioRequest.put("headers", requestHeaders);

            requests.put(bioRequest);

            // Each optional block adds a ranged sub-request; e.g. rangeStart 0 and rangeEnd 12
            // give Range '0-12'. They are appended audio, then video, then tracks, which fixes
            // their place in the requests array.
            if (fetchAudioRange) {
                JSONObject audioHeaders = new JSONObject();
                audioHeaders.put("X-Release-Cover-Sizes", albumsCoverSize);
                audioHeaders.put("Range", String.format("%1$d-%2$d", rangeStart, rangeEnd));

                JSONObject audioRequest = new JSONObject();
                audioRequest.put("method", "GET");
                audioRequest.put("url", String.format("/v2/artists/%1$s/releases/top?types=audio", artistId));
                audioRequest.put("headers", audioHeaders);

                requests.put(audioRequest);
            }

            if (fetchVideoRange){
                JSONObject videoHeaders = new JSONObject();
                videoHeaders.put("X-Release-Cover-Sizes", albumsCoverSize);
                videoHeaders.put("Range", String.format("%1$d-%2$d", rangeStart, rangeEnd));

                JSONObject videoRequest = new JSONObject();
                videoRequest.put("method", "GET");
                videoRequest.put("url", String.format("/v2/artists/%1$s/releases/top?types=video", artistId));
                videoRequest.put("headers", videoHeaders);

                requests.put(videoRequest);
            }

            if (fetchTrackRange){
                JSONObject tracksHeaders = new JSONObject();
                tracksHeaders.put("X-Release-Cover-Sizes", albumsCoverSize);
                tracksHeaders.put("Range", String.format("%1$d-%2$d", rangeStart, rangeEnd));

                JSONObject tracksRequest = new JSONObject();
                tracksRequest.put("method", "GET");
                tracksRequest.put("url", String.format("/v2/artists/%1$s/tracks/top", artistId));
                tracksRequest.put("headers", tracksHeaders);

                requests.put(tracksRequest);
            }

            requestBody.put("requests", requests);
        } catch (JSONException e) {
            // On a JSON error the body is logged and returned as built so far, possibly without
            // the 'requests' key.
            Logger.e(".v2api         ", e);
        }

        return requestBody;
    }

    /**
     * Headers for the outer batch call, separate from the per-sub-request headers inside the body.
     */
    public Map<String, String> getHeaders(){
        Map<String, String> headers = new HashMap<>();

        headers.put("X-Release-Cover-Sizes", albumsCoverSize);
        headers.put("X-Artist-Image-Sizes", artistImageSize);

        return headers;
    }

    @Override
    protected SelfParcel<Artist> getSelfParcel() {
        // Restores the Artist from a Parcel using Artist's class loader.
        return (Parcel in) -> in.readParcelable(Artist.class.getClassLoader());
    }
}
