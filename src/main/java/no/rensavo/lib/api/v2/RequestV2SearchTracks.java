/*
 * Searches tracks by a text query and returns one page as a SearchResult of Track. Nothing is read
 * from or written to the cache, since fromDb returns null and updateDb is empty. fromWeb sends the
 * query with a cover-size header and an optional Range header. parseData fills the items with the
 * static getTracksFrom over the "tracks" array, then takes the page bounds and total count from
 * the response's Content-Range header. The constructor's track cover size goes both into the
 * header and into each track's parser.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2SearchTracks extends DataFlowV2Request<SearchResult<Track>> {

    public static final String TYPE = "SearchTracks";


    private String coverSize;
    private String query;
    /**
     * Page bounds from the caller; used only to build the Range header.
     */
    private int start, end;

    public RequestV2SearchTracks(String query, int start, int end) {
        super(TYPE);

        this.coverSize = ImageLoadHelper.trackCoverSize();

        this.query = query;
        this.start = start;
        this.end = end;
    }

    @Override
    SearchResult<Track> fromDb() {
        return null;
    }

    @Override
    void updateDb() {

    }

    @Override
    void fromWeb() {
        restAPI.api().searchTrack(query, getHeaders()).enqueue(this);
    }

    @Override
    SearchResult<Track> parseData(JSONObject responseBody) {
        // The page fields stay at SearchResult's defaults unless the Content-Range block below
        // overwrites them.
        SearchResult<Track> searchResult = new SearchResult<>(1);

        ArrayList<Track> tracks = getTracksFrom(responseBody, coverSize);

        searchResult.items = tracks;

        // Both checks are needed: headers may be missing entirely, or may lack Content-Range.
        if (responseHeaders != null && responseHeaders.containsKey("Content-Range")) {
            String rangeHeader = responseHeaders.get("Content-Range");


            try {
                // Content-Range: tracks 0-5/6
                final Pattern pattern = Pattern.compile("(tracks )(\\d+)-(\\d+)/(\\d+)");
                final Matcher matcher = pattern.matcher(rangeHeader);


                // The last match in the header wins, since the pattern is not anchored. For
                // example, "tracks 0-5/6" gives startRange 0, endRange 5 and count 6. An
                // overflowing number throws NumberFormatException after the earlier fields were
                // set.
                while (matcher.find()) {
                    searchResult.startRange = Integer.parseInt(matcher.group(2));
                    searchResult.endRange = Integer.parseInt(matcher.group(3));
                    searchResult.count = Integer.parseInt(matcher.group(4));
                }
            } catch (IllegalStateException | NumberFormatException error) {
                Logger.e(".v2api         ", error);
            }
        }


        return searchResult;
    }

    public static ArrayList<Track> getTracksFrom(JSONObject responseBody, String coverSize) {
        ArrayList<Track> tracks = new ArrayList<>();
        try {
            // A missing "tracks" key yields an empty list. A JSONException in the loop keeps the
            // tracks already added.
            if (responseBody.has("tracks")) {
                JSONArray jsonArray = responseBody.getJSONArray("tracks");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tracksJson = jsonArray.getJSONObject(i);

                    Track track = new Track();
                    // The same cover size is applied to every track in the array.
                    track.fromJsonV2(tracksJson, coverSize, true);

                    tracks.add(track);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return tracks;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("X-Release-Cover-Sizes", coverSize);
        // For example, start 10 and end 19 give "tracks=10-19". With an end of 0 or a negative
        // start, only the cover-size header is sent.
        if (end > 0 && start >= 0) {
            String range = String.format("tracks=%1$s-%2$s", start, end);
            headers.put("Range", range);
        }
        return headers;
    }


    @Override
    protected SelfParcel<SearchResult<Track>> getSelfParcel() {
        // Unchecked cast of a single SearchResult Parcelable read with SearchResult's class
        // loader.
        return (source) -> (SearchResult<Track>) source.readParcelable(SearchResult.class.getClassLoader());
    }
}
