/*
 * Runs one text search across releases, tracks and artists in a single batch call. getRequestBody
 * adds the three ranged sub-requests in that order, and fromWeb sends them with the class-wide
 * cover size for all three. parseData reads the responses by index into a list of up to three
 * SearchResults, whose range and count come from each sub-response's Content-Range header. The
 * local database is never read or written, and the list is restored from a Parcel as typed
 * SearchResults.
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
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2BatchSearch extends DataFlowV2Request<ArrayList<SearchResult>>{

    public static final String TYPE = "BatchSearch";

    /**
     * Passed as all three per-request cover sizes and used in the outer headers and in parsing, so
     * this one value governs the whole search.
     */
    private String coverSize = ImageLoadHelper.albumListCoverSize();
    private String query;
    private int start;
    private int end;

    public RequestV2BatchSearch(String query, int start, int end){
        super(TYPE);
        this.query = query;
        this.start = start;
        this.end = end;
    }

    @Override
    ArrayList<SearchResult> fromDb() {
        // Null, since this request reads only from the web; updatesDB returns false to match.
        return null;
    }

    @Override
    void fromWeb() {
        restAPI.api()
                .sendBatch(
                        requestBodyBuilder.setBody(getRequestBody(query, start, end, coverSize, coverSize, coverSize)).build(), getHeaders()
                )
                .enqueue(this);
    }

    @Override
    void updateDb() {
        //not for web resources
    }

    @Override
    ArrayList<SearchResult> parseData(JSONObject payload) {
        // Index in the list equals response index: 0 albums, 1 tracks, 2 artists, following the
        // order in getRequestBody.
        ArrayList<SearchResult> searchResults = new ArrayList<>(3);
        try {
            if (payload.has("responses")) {
                JSONArray responses = payload.getJSONArray("responses");
                for (int i = 0; i < responses.length(); ++i) {
                    JSONObject response = responses.getJSONObject(i);
                    // Extra responses fall to default and are dropped; add(i, ...) relies on the
                    // earlier indexes being present, which holds because any failure throws out of
                    // the loop.
                    switch (i){
                        case 0:
                            SearchResult<AlbumInfo> albums = new SearchResult<AlbumInfo>(2);
                            // A response with no 'body' key is parsed as an empty JSONObject
                            // instead of throwing, but 'headers' must still be present or the loop
                            // stops.
                            albums.items = RequestV2SearchReleases.getAlbumsFrom(response.opt("body") == null ? new JSONObject(): response.getJSONObject("body"), coverSize);
                            parseContentRange(response.getJSONObject("headers"), albums, "releases");
                            searchResults.add(i, albums);
                            break;
                        case 1:
                            SearchResult<Track> tracks = new SearchResult<Track>(1);
                            tracks.items = RequestV2SearchTracks.getTracksFrom(response.opt("body") == null ? new JSONObject(): response.getJSONObject("body"), coverSize);
                            parseContentRange(response.getJSONObject("headers"), tracks, "tracks");
                            searchResults.add(i, tracks);
                            break;
                        case 2:
                            // Artists are parsed with the same cover size used for release covers.
                            SearchResult<Artist> artists = new SearchResult<Artist>(3);
                            artists.items = RequestV2SearchArtists.getArtistsFrom(response.opt("body") == null ? new JSONObject(): response.getJSONObject("body"), coverSize);
                            parseContentRange(response.getJSONObject("headers"), artists, "artists");
                            searchResults.add(i, artists);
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
     * With contentType 'artists', the header 'artists 10-19/42' sets startRange 10, endRange 19
     * and count 42; the prefix must match exactly, so a header for another type leaves the fields
     * as constructed.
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
     * @param tracksCoverSize cover size for the tracks request
     * @param releasesCoverSize cover size for the releases request
     * @param artistsCoverSize cover size for the artists request
     * @return JSONObject for REST request body
     */
    private JSONObject getRequestBody(String query, int start, int end, String tracksCoverSize, String releasesCoverSize, String artistsCoverSize) {
        JSONObject requestBody = new JSONObject();

        try {
            JSONArray requests = new JSONArray();

            JSONObject releaseHeaders = new JSONObject();
            releaseHeaders.put("X-Release-Cover-Sizes", releasesCoverSize);
            // Every sub-request gets the same Range, e.g. start 0 and end 24 give '0-24', so all
            // three lists page together.
            releaseHeaders.put("Range", String.format("%1$d-%2$d", start, end));
            // Country is read from the app config for each sub-request as the body is built.
            releaseHeaders.put("X-Country", BeatApp.solver().config().getxCountry());

            JSONObject releaseRequest = new JSONObject();
            releaseRequest.put("method", "GET");
            releaseRequest.put("url", String.format("/v2/releases?query=%1$s", query));
            releaseRequest.put("headers", releaseHeaders);

            // parseData assumes the responses come back in this order: releases, tracks, artists.
            requests.put(releaseRequest);


            JSONObject trackHeaders = new JSONObject();
            trackHeaders.put("X-Release-Cover-Sizes", tracksCoverSize);
            trackHeaders.put("Range", String.format("%1$d-%2$d", start, end));
            trackHeaders.put("X-Country", BeatApp.solver().config().getxCountry());

            JSONObject trackRequest = new JSONObject();
            trackRequest.put("method", "GET");
            trackRequest.put("url", String.format("/v2/tracks?query=%1$s", query));
            trackRequest.put("headers", trackHeaders);

            requests.put(trackRequest);

            JSONObject artistHeaders = new JSONObject();
            artistHeaders.put("X-Release-Cover-Sizes", artistsCoverSize);
            artistHeaders.put("Range", String.format("%1$d-%2$d", start, end));
            artistHeaders.put("X-Country", BeatApp.solver().config().getxCountry());

            JSONObject artistRequest = new JSONObject();
            artistRequest.put("method", "GET");
            artistRequest.put("url", String.format("/v2/artists?query=%1$s", query));
            artistRequest.put("headers", artistHeaders);

            requests.put(artistRequest);

            requestBody.put("requests", requests);

        } catch (JSONException e) {
            // A JSON error is logged and the body built so far is returned, possibly lacking the
            // 'requests' array.
            Logger.e(".v2api         ", e);
        }
        return requestBody;
    }

    public Map<String, String> getHeaders(){
        Map<String, String> headers = new HashMap<>();
        // The outer call sends one size as both the release cover size and the artist image size.
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("X-Artist-Image-Sizes", coverSize);
        return headers;
    }

    @Override
    protected SelfParcel<ArrayList<SearchResult>> getSelfParcel() {
        // Restores the list with SearchResult.CREATOR, one entry per stored result.
        return (Parcel in) -> in.createTypedArrayList(SearchResult.CREATOR);
    }
}
