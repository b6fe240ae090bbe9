/*
 * Fetches one page of an artist's top tracks from the web only; nothing is read from or written to
 * the local database. getHeaders supplies the cover size and an optional Range header. parseData
 * builds a SearchResult of tracks from the body, filling range and total count from the
 * Content-Range response header when it is present.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONObject;

public class RequestV2ArtistTrackTop extends DataFlowV2Request<SearchResult<Track>> {

    private String artistId;
    private String coverSize = ImageLoadHelper.albumListCoverSize();
    private int start;
    private int end;

    public static final String TYPE = "GetArtistTracksTop";
    public RequestV2ArtistTrackTop(String artistId, int start, int end){
        super(TYPE);
        this.artistId = artistId;
        this.start = start;
        this.end = end;
    }

    @Override
    SearchResult<Track> fromDb() {
        // Always null, since this request is web-only and updatesDB returns false.
        return null;
    }

    @Override
    void fromWeb() {
        restAPI.api().getArtistTrackTop(artistId, getHeaders()).enqueue(this);
    }

    @Override
    void updateDb() {
        //Do nothing when not from local db
    }

    @Override
    SearchResult<Track> parseData(JSONObject payload) {
        SearchResult<Track> searchResult = new SearchResult<>(1);
        searchResult.items = RequestV2SearchTracks.getTracksFrom(payload, coverSize);

        if (responseHeaders != null) {
            if (responseHeaders.containsKey("Content-Range")) {
                String contentRange = responseHeaders.get("Content-Range");
                // tracks 0-24/6665
                try {
                    // For 'tracks 0-24/6665' this yields startRange 0, endRange 24 and count 6665;
                    // a non-matching header leaves those fields as constructed.
                    Pattern pattern = Pattern.compile("(tracks )(\\d+)-(\\d+)/(\\d+)");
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

        // No Range header unless start >= 0 and end > 0; e.g. (0, 24) sends '0-24', while (0, 0)
        // sends the request with no range at all.
        if ((start >= 0) && (end > 0)) {
            headers.put("Range", String.format("%1$d-%2$d", start, end));
        }

        return headers;
    }

    @Override
    protected SelfParcel<SearchResult<Track>> getSelfParcel() {
        return (Parcel in) -> in.readParcelable(SearchResult.class.getClassLoader());
    }
}
