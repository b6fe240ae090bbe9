/*
 * Searches releases by a text query and returns one page as a SearchResult of AlbumInfo. There is
 * no cache: fromDb returns null and updateDb is empty. fromWeb sends the query with a cover-size
 * header and, when start and end allow it, a Range header. parseData fills the items with the
 * static getAlbumsFrom over the "releases" array, then reads the page bounds and total from
 * Content-Range. The one cover size chosen in the constructor is used both in the header and for
 * every parsed album.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2SearchReleases extends DataFlowV2Request<SearchResult<AlbumInfo>> {

    public static final String TYPE = "SearchReleases";


    private String coverSize;
    private String query;
    /**
     * Bounds of the requested page, turned into the Range header by getHeaders.
     */
    private int start, end;

    public RequestV2SearchReleases(String query, int start, int end) {
        super(TYPE);

        coverSize = ImageLoadHelper.albumListCoverSize();

        this.query = query;
        this.start = start;
        this.end = end;
    }

    @Override
    SearchResult<AlbumInfo> fromDb() {
        return null;
    }

    @Override
    void updateDb() {

    }

    @Override
    void fromWeb() {
        restAPI.api().searchRelease(query, getHeaders()).enqueue(this);
    }

    @Override
    SearchResult<AlbumInfo> parseData(JSONObject responseBody) {
        // The range fields keep SearchResult's defaults when no matching Content-Range header is
        // present.
        SearchResult<AlbumInfo> searchResult = new SearchResult<>(2);

        ArrayList<AlbumInfo> albums = getAlbumsFrom(responseBody, coverSize);

        searchResult.items = albums;

        // A null header map or a missing Content-Range leaves only the items filled.
        if (responseHeaders != null && responseHeaders.containsKey("Content-Range")) {
            String rangeHeader = responseHeaders.get("Content-Range");


            try {
                // Content-Range: releases 0-49/512
                final Pattern pattern = Pattern.compile("(releases )(\\d+)-(\\d+)/(\\d+)");
                final Matcher matcher = pattern.matcher(rangeHeader);


                // Only the unit word "releases " matches. The search is unanchored, and a later
                // match overwrites an earlier one. For example, "releases 0-49/512" gives
                // startRange 0, endRange 49 and count 512. A number beyond int range throws after
                // the earlier fields were assigned, and that is logged.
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

    public static ArrayList<AlbumInfo> getAlbumsFrom(JSONObject responseBody, String coverSize) {
        ArrayList<AlbumInfo> albums = new ArrayList<>();

        try {
            // Without a "releases" key the result is an empty list. On a JSONException the albums
            // parsed before it are kept.
            if (responseBody.has("releases")) {
                JSONArray jsonArray = responseBody.getJSONArray("releases");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AlbumInfo album = new AlbumInfo();

                    album.fromJsonV2(jsonObject, coverSize);
                    albums.add(album);
                }
            }
        } catch (JSONException error) {
            Logger.e(".v2api         ", error);
        }

        return albums;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        // Sent on every call; the Range below is optional.
        headers.put("X-Release-Cover-Sizes", coverSize);
        // For example, start 0 and end 49 give "releases=0-49". A negative start or an end of 0
        // adds no Range.
        if (end > 0 && start >= 0) {
            String range = String.format("releases=%1$s-%2$s", start, end);
            headers.put("Range", range);
        }

        return headers;
    }

    @Override
    protected SelfParcel<SearchResult<AlbumInfo>> getSelfParcel() {
        // Reads one SearchResult Parcelable with SearchResult's class loader and casts it without
        // a check.
        return (source) -> (SearchResult<AlbumInfo>) source.readParcelable(SearchResult.class.getClassLoader());
    }


}
