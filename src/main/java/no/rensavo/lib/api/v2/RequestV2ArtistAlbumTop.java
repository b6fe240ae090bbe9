/*
 * Fetches one page of an artist's top releases of a given type from the web, never reading from or
 * writing to the local database. getHeaders builds the cover-size header and an optional Range
 * header for the call. parseData turns the response body into a SearchResult of albums, taking
 * range and total count from the response's Content-Range header.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONObject;

public class RequestV2ArtistAlbumTop extends DataFlowV2Request<SearchResult<AlbumInfo>> {

    private String artistId;
    private String type;
    private String coverSize = ImageLoadHelper.albumListCoverSize();
    private int start;
    private int end;

    public static final String TYPE = "GetArtistAlbumsTop";
    public RequestV2ArtistAlbumTop(String artistId, String type, int start, int end){
        super(TYPE);
        this.type = type;
        this.artistId = artistId;
        this.start = start;
        this.end = end;
    }

    @Override
    SearchResult<AlbumInfo> fromDb() {
        // Returns null: this request reads only from the web, matching updatesDB returning false.
        return null;
    }

    @Override
    void fromWeb() {
        restAPI.api().getArtistAlbumTop(artistId, type, getHeaders()).enqueue(this);
    }

    @Override
    void updateDb() {
        //Do nothing when not from local db
    }

    @Override
    SearchResult<AlbumInfo> parseData(JSONObject payload) {
        SearchResult<AlbumInfo> searchResult = new SearchResult<>(2);
        searchResult.items = RequestV2SearchReleases.getAlbumsFrom(payload, coverSize);

        if (responseHeaders != null) {
            if (responseHeaders.containsKey("Content-Range")) {
                String contentRange = responseHeaders.get("Content-Range");
                // releases 0-24/6665
                try {
                    // For 'releases 0-24/6665' this sets startRange 0, endRange 24 and count 6665;
                    // a header that does not match leaves those fields as constructed, and with
                    // several matches the last one wins.
                    Pattern pattern = Pattern.compile("(releases )(\\d+)-(\\d+)/(\\d+)");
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
                }
            }
        }
        return searchResult;
    }

    @Override
    boolean updatesDB() {
        return false;
    }

    public Map<String, String> getHeaders(){
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        // Range is sent only when start is at least 0 and end is above 0; e.g. (0, 24) sends
        // '0-24', while (0, 0) or (-1, 24) sends no Range header.
        if ((start >= 0) && (end > 0)) {
            headers.put("Range", String.format("%1$d-%2$d", start, end));
        }

        return headers;
    }

    @Override
    protected SelfParcel<SearchResult<AlbumInfo>> getSelfParcel() {
        return (Parcel in) -> in.readParcelable(SearchResult.class.getClassLoader());
    }
}
