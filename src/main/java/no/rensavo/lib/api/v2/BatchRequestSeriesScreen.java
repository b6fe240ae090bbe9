/*
 * Loads a series screen in one batch call: the series, its releases and, when an artist id is
 * given, that artist and its bio. fromDb assembles a SeriesData from stored series and artist
 * rows, and fromWeb sends the batch. parseData hands the whole responses array to SeriesData, and
 * updateDb writes the parsed series and artist back to the database.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.ArtistExtendInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.SeriesData;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestSeriesScreen extends DataFlowV2Request<SeriesData> {
    private String seriesId;
    private String artistId;
    private String coverSize = ImageLoadHelper.albumListCoverSize();
    public static final String TYPE = "BatchRequestSeriesScreen";

    public BatchRequestSeriesScreen(String seriesId, String artistId) {
        super(TYPE);
        this.seriesId = seriesId;
        this.artistId = artistId;
    }

    @Override
    SeriesData fromDb() {
        // Local snapshot: the stored artist is wrapped in a fresh ArtistExtendInfo, and the series
        // is looked up by id.
        SeriesData data = new SeriesData(seriesId,artistId);
        ArtistExtendInfo artistExtendInfo = new ArtistExtendInfo();
        artistExtendInfo.setArtist(beatDB.getArtist(artistId));
        data.setSeriesArtistsExtendInfo(artistExtendInfo);
        data.setSeries(beatDB.getSerieById(seriesId));
        return data;
    }

    @Override
    void fromWeb() {
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody(seriesId, artistId, coverSize)).build(),getHeaders()).enqueue(this);
    }

    @Override
    void updateDb() {
        // Persists what parseData produced: the series, and the artist held inside its extend
        // info.
        beatDB.updateSeries(result.data.getSeries(),true);
        beatDB.updateArtist(result.data.getArtistExtendInfo().getArtist());
    }

    @Override
    SeriesData parseData(JSONObject dataJSON) {
        SeriesData data = new SeriesData(seriesId, artistId);
        try {
            if (dataJSON.has("responses")) {
                JSONArray jsonArray = dataJSON.getJSONArray("responses");
                // SeriesData reads the responses in the order getRequestBody sends them: series,
                // series releases, then artist and bio when present. A reply without "responses"
                // returns data holding only the two ids.
                data.fromJsonV2(jsonArray, coverSize);
            }
        } catch (JSONException ex) {
            Logger.e(".v2api         ", ex);
        }
        return data;
    }

    private JSONObject getRequestBody(String seriesId, String artistId, String COVER_SIZE) {
        JSONObject requestBody = new JSONObject();
        try {
            JSONArray requests = new JSONArray();

            JSONObject requestHeadersReleases = new JSONObject();
            JSONObject singleRequestReleases = new JSONObject();
            requestHeadersReleases.put("X-Shop", "subscription");
            requestHeadersReleases.put("X-Series-Image-Sizes", COVER_SIZE);
            singleRequestReleases.put("method", "GET");
            singleRequestReleases.put("url", "/v2/series/"+seriesId);
            singleRequestReleases.put("headers", requestHeadersReleases);
            requests.put(singleRequestReleases);

            JSONObject assetOnlyRequest = new JSONObject();
            assetOnlyRequest.put("X-Shop", "subscription");
            // Releases of the series come in one fixed window, "0-99", with no paging.
            assetOnlyRequest.put("Range", "0-99");
            JSONObject singleRequestRange = new JSONObject();
            singleRequestRange.put("method", "GET");
            singleRequestRange.put("url", "/v2/releases?series_id="+seriesId);
            singleRequestRange.put("headers", assetOnlyRequest);
            requests.put(singleRequestRange);

            // Without an artist id only two sub-requests go out, so the responses array has two
            // entries instead of four.
            if (ValidationUtils.present(artistId)) {
                JSONObject requestHeadersArtist = new JSONObject();
                requestHeadersArtist.put("X-Artist-Image-Sizes", COVER_SIZE);
                JSONObject singleRequestArtist = new JSONObject();
                singleRequestArtist.put("method", "GET");
                singleRequestArtist.put("url", "/v2/artists/"+artistId);
                singleRequestArtist.put("headers", requestHeadersArtist);
                requests.put(singleRequestArtist);
                JSONObject singleRequestArtistBio = new JSONObject();
                singleRequestArtistBio.put("method", "GET");
                singleRequestArtistBio.put("url", "/v2/artists/"+artistId+"/bio");
                requests.put(singleRequestArtistBio);
            }
            requestBody.put("requests", requests);
        } catch (JSONException ex) {
            Logger.e(".v2api         ", ex);
        }
        return requestBody;
    }

    /**
     * Headers for the outer batch call; the sub-requests carry their own X-Shop and size headers.
     */
    public Map<String, String> getHeaders() {
        final Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("X-Shop", "subscription");
        return headers;
    }

    @Override
    protected SelfParcel<SeriesData> getSelfParcel() {
        return  (parcel) -> parcel.readParcelable(SeriesData.class.getClassLoader());
    }
}
