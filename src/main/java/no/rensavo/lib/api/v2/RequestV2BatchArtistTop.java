/*
 * Runs one batch call that fetches an artist's top releases and top tracks together, using the
 * query string as the artist id in both URL paths. getRequestBody builds the two sub-requests,
 * each with cover size, country and Range headers, and fromWeb sends them. parseData maps response
 * 0 to albums and response 1 to tracks, each with range and count taken from its own Content-Range
 * header. Nothing touches the local database, and the result list is parcelled as a typed list of
 * SearchResult.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This will do a batch search for artist top
 */
public class RequestV2BatchArtistTop extends DataFlowV2Request<ArrayList<SearchResult>>{

    public static final String TYPE = "BatchArtistTop";

    /**
     * Cover size used for parsing; the request headers call ImageLoadHelper.albumListCoverSize()
     * again instead of reading this field.
     */
    private String coverSize = ImageLoadHelper.albumListCoverSize();
    private String query;
    private int start;
    private int end;

    public RequestV2BatchArtistTop(String query, int start, int end){
        super(TYPE);
        this.query = query;
        this.start = start;
        this.end = end;
    }

    @Override
    ArrayList<SearchResult> fromDb() {
        // Web only: no database read, consistent with updatesDB returning false.
        return null;
    }

    @Override
    void fromWeb() {
        restAPI.api()
                .sendBatch(
                        requestBodyBuilder.setBody(getRequestBody(query, start, end)).build(), getHeaders()
                )
                .enqueue(this);
    }

    @Override
    void updateDb() {
        //not done here
    }

    @Override
    ArrayList<SearchResult> parseData(JSONObject payload) {
        // Position in the list follows the response index: 0 holds releases and 1 holds tracks,
        // matching the order in which getRequestBody adds the sub-requests.
        ArrayList<SearchResult> searchResults = new ArrayList<>(3);
        try {
            if (payload.has("responses")) {
                JSONArray responses = payload.getJSONArray("responses");
                for (int i = 0; i < responses.length(); ++i) {
                    JSONObject response = responses.getJSONObject(i);
                    // Responses beyond index 1 are ignored. add(i, ...) needs every earlier index
                    // filled, which holds because a failed entry throws and ends the loop.
                    switch (i) {
                        case 0:
                            SearchResult<AlbumInfo> albums = new SearchResult<AlbumInfo>(2);
                            // A response without a 'body' or 'headers' object throws a
                            // JSONException that is caught below, so the list may come back with
                            // only albums, or empty.
                            albums.items = RequestV2SearchReleases.getAlbumsFrom(response.getJSONObject("body"), coverSize);
                            parseContentRange(response.getJSONObject("headers"), albums, "releases");
                            searchResults.add(i, albums);
                            break;
                        case 1:
                            SearchResult<Track> tracks = new SearchResult<Track>(1);
                            tracks.items = RequestV2SearchTracks.getTracksFrom(response.getJSONObject("body"), coverSize);
                            parseContentRange(response.getJSONObject("headers"), tracks, "tracks");
                            searchResults.add(i, tracks);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return searchResults;
    }

    /**
     * Builds the regex from contentType, so with 'releases' the header 'releases 0-24/6665' sets
     * startRange 0, endRange 24 and count 6665. A header for another content type leaves the
     * fields unchanged, and parse errors are logged, not thrown.
     */
    private <T extends Parcelable> void parseContentRange(JSONObject headers, SearchResult<T> searchResult, String contentType){
        if (headers.has("Content-Range")) {
            try {
                String contentRange = headers.getString("Content-Range");
                Pattern pattern = Pattern.compile("(" + contentType + " )(\\d+)-(\\d+)/(\\d+)");
                Matcher matcher = pattern.matcher(contentRange);
                while (matcher.find()) {
                    searchResult.startRange = Integer.parseInt(matcher.group(2));
                    searchResult.endRange = Integer.parseInt(matcher.group(3));
                    searchResult.count = Integer.parseInt(matcher.group(4));
                }
            } catch (IllegalStateException e) {
                Logger.e(".v2api         ", e);
            } catch (NumberFormatException e) {
                Logger.e(".v2api         ", e);
            } catch (JSONException e) {
                Logger.e(".v2api         ", e);
            }
        }
    }

    @Override
    boolean updatesDB() {
        return false;
    }

    /**
     * Compose a request body suitable for batch request
     * @param query search-term
     * @param start first item of the range of items to fetch
     * @param end last item of the range of items to fetch
     * @return JSONObject for REST request body
     */
    private JSONObject getRequestBody(String query, int start, int end) {
        JSONObject requestBody = new JSONObject();

        try {
            JSONArray requests = new JSONArray();

            JSONObject releaseHeaders = new JSONObject();
            releaseHeaders.put("X-Release-Cover-Sizes", ImageLoadHelper.albumListCoverSize());
            // Country is read from the app config at the moment the body is built.
            releaseHeaders.put("X-Country", BeatApp.solver().config().getxCountry());
            // Start and end are written as 'start-end', e.g. 0 and 24 give '0-24', and the same
            // range goes to both sub-requests.
            releaseHeaders.put("Range", String.format("%1$d-%2$d", start, end));

            JSONObject releaseRequest = new JSONObject();
            releaseRequest.put("method", "GET");
            releaseRequest.put("url", "/v2/artists/" + query + "/releases/top");
            releaseRequest.put("headers", releaseHeaders);

            requests.put(releaseRequest);

            JSONObject trackHeaders = new JSONObject();
            trackHeaders.put("X-Release-Cover-Sizes", ImageLoadHelper.albumListCoverSize());
            trackHeaders.put("X-Country", BeatApp.solver().config().getxCountry());
            trackHeaders.put("Range", String.format("%1$d-%2$d", start, end));

            JSONObject trackRequest = new JSONObject();
            trackRequest.put("method", "GET");
            trackRequest.put("url", "/v2/artists/" + query + "/tracks/top");
            trackRequest.put("headers", trackHeaders);

            requests.put(trackRequest);

            requestBody.put("requests", requests);

        } catch (JSONException e) {
            // On error the partly built body is returned, possibly without 'requests'.
            Logger.e(".v2api         ", e);
        }
        return requestBody;
    }

    public Map<String, String> getHeaders(){
        Map<String, String> headers = new HashMap<>();
        // Outer batch headers carry only the cover size; country and Range live inside each
        // sub-request.
        headers.put("X-Release-Cover-Sizes", ImageLoadHelper.albumListCoverSize());
        return headers;
    }

    @Override
    protected SelfParcel<ArrayList<SearchResult>> getSelfParcel() {
        // Reads the list back with SearchResult.CREATOR, so each entry must have been written as a
        // SearchResult.
        return (Parcel in) -> in.createTypedArrayList(SearchResult.CREATOR);
    }
}
