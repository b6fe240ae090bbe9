/*
 * Searches artists by a text query and returns one page as a SearchResult of Artist. Nothing is
 * cached, since fromDb returns null and updateDb is empty. fromWeb sends the query with a Range
 * header built from start and end and an image-size header. parseData fills the items from the
 * "artists" array, then reads the page bounds and total count from the response's Content-Range
 * header. getArtistsFrom is public and static so the same array parsing can be reused from other
 * code holding a response body.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2SearchArtists extends DataFlowV2Request<SearchResult<Artist>> {

    public static final String TYPE = "SearchArtists";



    private String coverSize;
    private String query;
    /**
     * Requested item span; both are used only in getHeaders to build the Range header.
     */
    private int start, end;

    public RequestV2SearchArtists(String query, int start, int end) {
        super(TYPE);

        // The friend cover size is used for artist images, both in the header and in parsing.
        coverSize = ImageLoadHelper.friendCoverSize();

        this.query = query;
        this.start = start;
        this.end = end;
    }

    @Override
    SearchResult<Artist> fromDb() {
        return null;
    }

    @Override
    void updateDb() {

    }

    @Override
    void fromWeb() {
        restAPI.api().searchArtist(query, getHeaders()).enqueue(this);
    }

    @Override
    SearchResult<Artist> parseData(JSONObject responseBody) {
        // The page bounds and count keep whatever SearchResult sets by default unless the
        // Content-Range block below overwrites them.
        SearchResult<Artist> searchResult = new SearchResult<>(3);

        ArrayList<Artist> artists = getArtistsFrom(responseBody, coverSize);

        searchResult.items = artists;

        // responseHeaders is checked for null first, since the page fields are filled only when a
        // Content-Range header came back.
        if (responseHeaders != null && responseHeaders.containsKey("Content-Range")) {
            String rangeHeader = responseHeaders.get("Content-Range");

            try {
                // Content-Range: artists 0-49/512
                final Pattern pattern = Pattern.compile("(artists )(\\d+)-(\\d+)/(\\d+)");
                final Matcher matcher = pattern.matcher(rangeHeader);


                // The pattern is not anchored, so it also matches inside longer text. If it
                // matches more than once, the last match wins. A number too large for an int
                // throws NumberFormatException after the earlier fields were set. For example,
                // "artists 0-49/99999999999" leaves startRange 0 and endRange 49 but keeps the old
                // count.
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

    public static ArrayList<Artist> getArtistsFrom(JSONObject responseBody, String coverSize) {
        ArrayList<Artist> artists = new ArrayList<>();

        try {

            if (responseBody.has("artists")) {
                JSONArray jsonArray = responseBody.getJSONArray("artists");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Artist artist = new Artist();

                    // The same cover size fills both image-size arguments.
                    artist.fromJsonV2(jsonObject, coverSize, coverSize, true);
                    artists.add(artist);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

        return artists;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        // A Range is sent only for a non-negative start and a positive end. For example, start 0
        // and end 49 give "artists=0-49", while end 0 sends no Range header at all.
        if (end > 0 && start >= 0) {
            String range = String.format("artists=%1$s-%2$s", start, end);
            headers.put("Range", range);
        }

        // Always sent, whether or not a Range was added.
        headers.put("X-Artist-Image-Sizes", coverSize);
        return headers;
    }


    @Override
    protected SelfParcel<SearchResult<Artist>> getSelfParcel() {
        // Reads a single SearchResult Parcelable with SearchResult's class loader; the cast to
        // Artist items is unchecked.
        return (source) -> (SearchResult<Artist>) source.readParcelable(SearchResult.class.getClassLoader());
    }


}
