/*
 * Loads one banner by id, first from the local database and otherwise from the web. It parses the
 * 'banner' object of the response and saves the result back with updateSingleBanner.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2Banner extends DataFlowV2Request<Banner>{

    /**
     * One size serves both banner images and release covers, in the request headers and in
     * parsing.
     */
    private String coverSize = ImageLoadHelper.albumListCoverSize();
    private String bannerId;

    public static final String TYPE_SEE_ALL = "RequestV2BannerSeeAll";
    public static final String TYPE = "RequestV2Banner";

    public RequestV2Banner(String bannerId){
        super(TYPE);
        this.bannerId = bannerId;
    }

    @Override
    Banner fromDb() {
        return beatDB.getBanner(bannerId);
    }

    @Override
    void fromWeb() {
        restAPI.api().getBanners(bannerId, getHeaders()).enqueue(this);
    }

    @Override
    void updateDb() {
        beatDB.updateSingleBanner(result.data);
    }

    @Override
    Banner parseData(JSONObject payload) {
        Banner data = new Banner();

        try {
            // If 'banner' is missing, the exception is printed and an empty Banner is returned,
            // not null.
            data.fromJsonV2(payload.getJSONObject("banner"), coverSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    public Map<String, String> getHeaders(){
        Map<String, String> headers = new HashMap<>();

        headers.put("X-Banner-Image-Sizes", coverSize);
        headers.put("X-Release-Cover-Sizes", coverSize);
        // X-Include lists group banners and playlist tracks to be returned in the same response.
        headers.put("X-Include", "group-banners, playlist-tracks");

        return headers;
    }

    @Override
    protected SelfParcel<Banner> getSelfParcel() {
        return (Parcel in) -> in.readParcelable(Banner.class.getClassLoader());
    }
}
