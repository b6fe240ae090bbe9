/*
 * Loads the featured releases list through the DataFlowV2Request flow, with no login check at any
 * step. Unlike its sibling requests, it gets the database and REST client from BeatDB.get() and
 * RestAPI.get() instead of the inherited fields. Albums are cached under type 2, kept apart from
 * favourites, which use type 1. fromDb reads that type back, and parseData maps the "releases"
 * array to AlbumInfo.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2FeaturedAlbums extends DataFlowV2Request<ArrayList<AlbumInfo>> {

    public static final String TYPE = "RequestV2FeaturedAlbums";

    private String coverSize = ImageLoadHelper.albumListCoverSize();

    public RequestV2FeaturedAlbums() {
        super(TYPE);
    }

    @Override
    ArrayList<AlbumInfo> fromDb() {
        // Reads cache type 2, the type updateDb writes, with the flag set and 50 passed as the
        // last argument.
        return BeatDB.get().getAlbumsInfo(2, true, 50);
    }

    @Override
    void fromWeb() {
        RestAPI.get().api().getFeaturedReleases(getHeaders()).enqueue(this);
    }

    @Override
    void updateDb() {
        // Type 2 must match the first argument of the fromDb query.
        int type = 2;
        BeatDB.get().updateAlbums(result.data, type);
    }

    @Override
    ArrayList<AlbumInfo> parseData(JSONObject object) {
        ArrayList<AlbumInfo> myData = new ArrayList<>();
        try {
            // A missing "releases" key gives an empty list; a JSONException keeps the albums
            // parsed before it.
            if (object.has("releases")) {
                JSONArray data = object.getJSONArray("releases");
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject obj = data.getJSONObject(i);
                    AlbumInfo info = new AlbumInfo();
                    info.fromJsonV2(obj, coverSize);
                    myData.add(info);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return myData;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The same coverSize is passed to fromJsonV2 when parsing.
        headers.put("X-Release-Cover-Sizes", coverSize);
        return headers;
    }

    @Override
    protected SelfParcel<ArrayList<AlbumInfo>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(AlbumInfo.CREATOR);
    }
}
