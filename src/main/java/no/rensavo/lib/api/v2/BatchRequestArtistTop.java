/*
 * Builds one batched call that fetches an artist's profile, biography, top audio releases, top
 * video releases and top tracks, and turns the combined reply into an ArtistTop. fromWeb sends the
 * body from getRequestBody with the headers from getHeaders and passes this object to enqueue as
 * the callback. parseData hands the reply's "responses" array to ArtistTop.fromJsonV2, updateDb
 * stores result.data in the local database, and fromDb reads that stored model back by artist id.
 * The cover and artist image sizes are fixed per instance and used both in the request headers and
 * when parsing.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.ArtistTop;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestArtistTop extends DataFlowV2Request<ArtistTop> {
    public static final String TYPE = "BatchRequestArtistTop";
    public static final String TYPE_SEE_ALL = "BatchRequestArtistTopSeeAll";
    private final String artistId;
    /**
     * Read once when the instance is created, so the request and the parse of its reply use the
     * same size even if the helper's value changes between them.
     */
    private final String coverSize = ImageLoadHelper.albumListCoverSize();
    private final String artistImageSize = "w800";
    /**
     * start and end become the Range header of the three list sub-requests as "start-end", for
     * example start 0 and end 19 give "0-19".
     */
    private int end;
    private int start;

    public BatchRequestArtistTop(String id, int start, int end) {
        super(TYPE);
        this.artistId = id;
        this.start = start;
        this.end = end;
    }

    @Override
    ArtistTop fromDb() {
        return beatDB.getArtistAdapterModel(artistId);
    }

    @Override
    void fromWeb() {
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody(
                artistId,
                artistImageSize,
                coverSize,
                start,
                end)).build(), getHeaders()).enqueue(this);
    }

    /**
     * Appends five sub-requests in a fixed order: profile, bio, top audio releases, top video
     * releases, top tracks; the first two carry both image-size headers, the three list requests
     * carry the cover size and the range instead.
     */
    private JSONObject getRequestBody(String artistId, String artistImageSize, String coverSize, int start, int end) {

        JSONObject o = new JSONObject();
        try {

            JSONArray requestsList = new JSONArray();
            {
                JSONObject headers = new JSONObject();

                headers.put("X-Release-Cover-Sizes", coverSize);
                headers.put("X-Artist-Image-Sizes", artistImageSize);

                JSONObject item = new JSONObject();
                item.put("method", "GET");
                item.put("url", String.format("/v2/artists/%1$s", artistId));
                item.put("headers", headers);

                requestsList.put(item);
            }

            {
                JSONObject headers = new JSONObject();

                headers.put("X-Release-Cover-Sizes", coverSize);
                headers.put("X-Artist-Image-Sizes", artistImageSize);

                JSONObject item = new JSONObject();
                item.put("method", "GET");
                item.put("url", String.format("/v2/artists/%1$s/bio", artistId));
                item.put("headers", headers);

                requestsList.put(item);
            }

            {
                JSONObject headers = new JSONObject();

                headers.put("X-Release-Cover-Sizes", coverSize);

                // The same range string is built separately for each of the three list
                // sub-requests, so all three ask for the same window of results.
                String range = String.format("%1$d-%2$d", start, end);
                headers.put("Range", range);

                JSONObject item = new JSONObject();
                item.put("method", "GET");
                item.put("url", String.format("/v2/artists/%1$s/releases/top?types=audio", artistId));
                item.put("headers", headers);

                requestsList.put(item);
            }

            {
                JSONObject headers = new JSONObject();

                headers.put("X-Release-Cover-Sizes", coverSize);

                String range = String.format("%1$d-%2$d", start, end);
                headers.put("Range", range);

                JSONObject item = new JSONObject();
                item.put("method", "GET");
                item.put("url", String.format("/v2/artists/%1$s/releases/top?types=video", artistId));
                item.put("headers", headers);

                requestsList.put(item);
            }

            {
                JSONObject headers = new JSONObject();

                headers.put("X-Release-Cover-Sizes", coverSize);

                String range = String.format("%1$d-%2$d", start, end);
                headers.put("Range", range);

                JSONObject item = new JSONObject();
                item.put("method", "GET");
                item.put("url", String.format("/v2/artists/%1$s/tracks/top", artistId));
                item.put("headers", headers);

                requestsList.put(item);
            }

            o.put("requests", requestsList);
        } catch (JSONException e) {
            // A JSON error is only logged, and the object is returned anyway, possibly without a
            // "requests" entry.
            Logger.e(".v2api         ", e);
        }
        return o;
    }

    /**
     * Headers for the outer batch call itself, separate from the per-item headers inside the body.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("X-Artist-Image-Sizes", artistImageSize);

        return headers;
    }

    @Override
    void updateDb() {
        beatDB.updateArtistAdapterModel(result.data);
    }

    @Override
    ArtistTop parseData(JSONObject response) {
        ArtistTop artistTop = new ArtistTop();

        try {
            // Without a "responses" array, an empty ArtistTop is returned rather than null.
            if (response.has("responses")) {
                artistTop.fromJsonV2(
                        response.getJSONArray("responses"),
                        coverSize,
                        artistImageSize);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return artistTop;
    }

    @Override
    protected SelfParcel<ArtistTop> getSelfParcel() {
        // Rebuilds the ArtistTop from a Parcel with readParcelable, using ArtistTop's own class
        // loader.
        return p -> (ArtistTop) p.readParcelable(ArtistTop.class.getClassLoader());
    }
}
