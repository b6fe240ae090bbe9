/*
 * Loads the recommended releases as a list of AlbumInfo, either from the local cache through
 * beatDB or from the web API, and writes fetched data back with updateDb. The constructor picks
 * one cover size. That same string is sent in the request header and passed to each album's
 * parser. fromWeb enqueues the call with this request as its own callback. parseData turns the
 * "releases" array of the response into the list, and getSelfParcel reads that list back from a
 * Parcel.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2RecommendedAlbums extends DataFlowV2Request<ArrayList<AlbumInfo>> {
    public static final String TYPE = "RequestV2RecommendedAlbums";

    private String coverSize;


    public RequestV2RecommendedAlbums() {
        super(TYPE);

        // Set once here so the header in getHeaders and the parser in parseData share one size
        // string.
        coverSize = ImageLoadHelper.albumListCoverSize();
    }

    @Override
    ArrayList<AlbumInfo> fromDb() {
        // The first argument, 6, is the same value updateDb passes to updateAlbums, so reads and
        // writes use the same cache slot.
        return beatDB.getAlbumsInfo(6, true, 151);
    }

    @Override
    void fromWeb() {
        // Passing this as the callback means the response comes back to this request object.
        restAPI.api().getRecommendedReleases(getHeaders()).enqueue(this);
    }

    @Override
    void updateDb() {
        beatDB.updateAlbums(result.data, 6);
    }

    @Override
    ArrayList<AlbumInfo> parseData(JSONObject responseBody) {
        ArrayList<AlbumInfo> albums = new ArrayList<>();

        // If the body has no "releases" key the empty list is returned, never null. A
        // JSONException partway through the array is logged, and the albums parsed before it are
        // still returned.
        try {
            if (responseBody.has("releases")) {
                JSONArray albumsJson = responseBody.getJSONArray("releases");

                for (int i = 0; i < albumsJson.length(); i++) {
                    JSONObject albumJson = albumsJson.getJSONObject(i);
                    AlbumInfo album = new AlbumInfo();
                    album.fromJsonV2(albumJson, coverSize);
                    albums.add(album);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

        return albums;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        // The Range value is fixed, so every call asks for the same span.
        headers.put("Range", "0-150");
        return headers;
    }

    @Override
    protected SelfParcel<ArrayList<AlbumInfo>> getSelfParcel() {
        // Rebuilds the list from a Parcel with AlbumInfo.CREATOR creating each element.
        return (source) -> source.createTypedArrayList(AlbumInfo.CREATOR);
    }


}
