/*
 * Loads one series together with its releases. fromDb reads the cached series by id. fromWeb posts
 * a single batch request that carries two GETs, and parseData hands the batch "responses" array to
 * Series.fromJsonV2Batch. updateDb then writes result.data back to the database. The cover size
 * chosen at construction goes both into the outer request headers and into the headers of the
 * series sub-request.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Series;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RequestV2Series extends DataFlowV2Request<Series> {

    public static final String TYPE = "RequestV2ReleaseSeries";
    private String seriesId;
    private String coverSize = ImageLoadHelper.albumListCoverSize();


    public RequestV2Series(String seriesId) {
        super(TYPE);
        this.seriesId = seriesId;
    }

    @Override
    Series fromDb() {
        return beatDB.getSerieById(seriesId);
    }

    @Override
    void fromWeb() {

        Call<JSONObject> call = restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody(seriesId, coverSize)).build(), getHeaders());
        call.enqueue(this);

    }

    /**
     * These headers belong to the outer batch call, not to the sub-requests. The sub-requests
     * carry their own headers inside the body.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("X-Series-Image-Sizes", this.coverSize);
        headers.put("X-Release-Cover-Sizes", this.coverSize);
        headers.put("X-Shop", "subscription");
        return headers;
    }


    @Override
    void updateDb() {

        beatDB.updateSeries(result.data, true);

    }

    @Override
    Series parseData(JSONObject response) {

        // The Series is seeded with the requested id. A reply without "responses", or one that
        // fails to parse, still returns a Series with that id rather than null.
        Series s = new Series(seriesId);

        try {
            if (response.has("responses")) {

                s.fromJsonV2Batch(response.getJSONArray("responses"), coverSize);

            }
        } catch (JSONException e) {

            Logger.e(".v2api         ", e);

        }

        return s;

    }

    /**
     * The body holds a "requests" array in a fixed order: first the series by id, then the
     * releases filtered by series_id. Each entry gives the method, the url and the headers for one
     * GET.
     */
    private JSONObject getRequestBody(String seriesId, String coverSize) {

        JSONObject body = new JSONObject();

        try {
            JSONArray requests = new JSONArray();
            JSONObject requestInfo = new JSONObject();
            JSONObject headersData = new JSONObject();

            headersData.put("X-Series-Image-Sizes", coverSize);

            requestInfo.put("method", "GET");
            requestInfo.put("url", "/v2/series/" + seriesId);
            requestInfo.put("headers", headersData);

            requests.put(requestInfo);

            JSONObject headersSeriesReleases = new JSONObject();
            // The releases sub-request asks for items 0 to 99 and carries no cover-size header.
            // Only the series sub-request sets X-Series-Image-Sizes.
            headersSeriesReleases.put("Range", "0-99");

            JSONObject releasesData = new JSONObject();
            releasesData.put("method", "GET");
            releasesData.put("url", "/v2/releases?series_id=" + seriesId);
            releasesData.put("headers", headersSeriesReleases);

            requests.put(releasesData);

            body.put("requests", requests);

        } catch (JSONException e) {

            Logger.e(".v2api         ", e);
        }

        return body;

    }

    @Override
    protected SelfParcel<Series> getSelfParcel() {
        return incoming -> incoming.readParcelable(Series.class.getClassLoader());
    }

}
