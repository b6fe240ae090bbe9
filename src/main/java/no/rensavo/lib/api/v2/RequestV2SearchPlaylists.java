/*
 * Searches playlists by a text query and returns one page as a SearchResult of PlaylistInfo. No
 * cache is used: fromDb returns null and updateDb does nothing. fromWeb sends the query with an
 * optional Range header built from start and end. parseData builds the items with the static
 * getAlbumsFrom, which in spite of its name reads the "playlists" array. It then takes the page
 * bounds and total count from the Content-Range header of the response. Unlike the release and
 * track searches, no cover-size header is sent here. The cover size is used only while parsing.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2SearchPlaylists extends DataFlowV2Request<SearchResult<PlaylistInfo>> {

    public static final String TYPE = "SearchPlaylists";


    private String coverSize;
    private String query;
    /**
     * Requested span of results, only read by getHeaders.
     */
    private int start, end;

    public RequestV2SearchPlaylists(String query, int start, int end) {
        super(TYPE);

        // The album list size is used for playlist covers, and it is used only in parsing because
        // getHeaders does not send it.
        this.coverSize = ImageLoadHelper.albumListCoverSize();

        this.query = query;
        this.start = start;
        this.end = end;
    }

    @Override
    SearchResult<PlaylistInfo> fromDb() {
        return null;
    }

    @Override
    void updateDb() {

    }

    @Override
    void fromWeb() {
        restAPI.api().searchPlaylist(query, getHeaders()).enqueue(this);
    }

    @Override
    SearchResult<PlaylistInfo> parseData(JSONObject responseBody) {
        // The items come from the body, but the range fields stay at SearchResult's defaults
        // unless a matching Content-Range is found below.
        SearchResult<PlaylistInfo> searchResult = new SearchResult<>(0);

        ArrayList<PlaylistInfo> playlists = getAlbumsFrom(responseBody, coverSize);

        searchResult.items = playlists;

        // The null check matters because the page fields can only be read when headers came back
        // with the response.
        if (responseHeaders != null && responseHeaders.containsKey("Content-Range")) {
            String rangeHeader = responseHeaders.get("Content-Range");

            // Only a header whose unit word is "playlists " is read; any other word leaves the
            // range fields at their defaults. Example: "playlists 0-49/512" gives startRange 0,
            // endRange 49, count 512.
            try {
                // Content-Range: playlists 0-49/512
                final Pattern pattern = Pattern.compile("(playlists )(\\d+)-(\\d+)/(\\d+)");
                final Matcher matcher = pattern.matcher(rangeHeader);


                // The pattern is not anchored, so extra text around the match is ignored, and with
                // several matches the last one is kept. An overflowing number throws
                // NumberFormatException midway. For example, "playlists 5-9/99999999999" sets
                // startRange 5 and endRange 9 but leaves count unchanged.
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


    /**
     * Parses an array of playlist data
     *
     * @param responseBody The Json data
     * @return The arraylist of playlists
     */
    public static ArrayList<PlaylistInfo> getAlbumsFrom(JSONObject responseBody, String coverSize) {
        ArrayList<PlaylistInfo> playlists = new ArrayList<>();

        try {
            // A body without "playlists" returns an empty list. A JSONException partway through is
            // logged, and the playlists already added are still returned.
            if (responseBody.has("playlists")) {
                JSONArray jsonArray = responseBody.getJSONArray("playlists");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PlaylistInfo playlist = new PlaylistInfo();

                    // Uses the caller's cover size, so callers other than parseData can choose
                    // their own size.
                    playlist.fromJsonV2(jsonObject, coverSize);
                    playlists.add(playlist);
                }
            }

        } catch (JSONException error) {
            Logger.e(".v2api         ", error);
        }

        return playlists;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        // The Range header needs start >= 0 and end > 0. For example, start 50 and end 99 produce
        // "playlists=50-99". A zero end leaves the map empty.
        if (end > 0 && start >= 0) {
            String range = String.format("playlists=%1$s-%2$s", start, end);
            headers.put("Range", range);
        }

        return headers;
    }


    @Override
    protected SelfParcel<SearchResult<PlaylistInfo>> getSelfParcel() {
        // Unchecked cast of one Parcelable SearchResult read with SearchResult's class loader.
        return (source) -> (SearchResult<PlaylistInfo>) source.readParcelable(SearchResult.class.getClassLoader());
    }


}
