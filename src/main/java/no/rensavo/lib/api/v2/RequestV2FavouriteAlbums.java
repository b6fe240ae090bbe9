/*
 * Loads the logged-in user's favourite albums of one kind, audio or video, through the
 * DataFlowV2Request flow. fromDb reads the cached list and fromWeb enqueues a REST call with this
 * object as the callback. parseData turns the response's "releases" array into AlbumInfo objects,
 * and updateDb stores them under cache type 1, the same type fromDb reads. For a visitor, fromDb
 * returns an empty list and both fromWeb and updateDb return without doing anything.
 */
package no.rensavo.lib.api.v2;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2FavouriteAlbums extends DataFlowV2Request<ArrayList<AlbumInfo>> {

    /**
     * Joined with the album type to form the key passed to the parent constructor, for example
     * "GetFavouriteAlbums" + "audio"; getAudioType and getVideoType rebuild those same two keys.
     */
    public static final String TYPE = "GetFavouriteAlbums";
    /**
     * Get audio favourites.
     */
    public static final String TYPE_AUDIO = "audio";
    /**
     * Get video favourites.
     */
    public static final String TYPE_VIDEO = "video";

    @AlbumRequestType
    public String type;
    private final LoginManager loginManager;
    /**
     * Computed once per instance; the same value goes into the request header and into every
     * fromJsonV2 call in parseData.
     */
    private String coverSize = ImageLoadHelper.albumListCoverSize();

    /**
     * Get the user's favourite albums.
     *
     * @param type album type, audio or video.
     */
    public RequestV2FavouriteAlbums(@NonNull @AlbumRequestType String type) {
        super(TYPE + type);
        this.type = type;
        loginManager = LoginManager.get();
    }

    public static String getAudioType() {
        return TYPE + TYPE_AUDIO;
    }

    public static String getVideoType() {
        return TYPE + TYPE_VIDEO;
    }

    @Override
    ArrayList<AlbumInfo> fromDb() {
        if (loginManager.isVisitor()) {
            return new ArrayList<>();
        } else {
            // Cache type 1 must match the type updateDb writes with, or the cached favourites
            // would never be read back.
            int cacheType = 1;
            // The boolean is true only when the type is "audio", compared ignoring case, so any
            // other value reads the non-audio set.
            return beatDB.getAlbumsInfo(cacheType, TYPE_AUDIO.equalsIgnoreCase(type), 0);
        }
    }

    @Override
    void fromWeb() {
        if (loginManager.isVisitor()) {
            return;
        }
        // Only the "splash" flavor passes the album type to the server; other flavors call the
        // overload without it.
        if (config.checkFlavor("splash")) {
            restAPI.api().getFavoriteAlbums(loginManager.getLoggedUserId(), type, getHeaders()).enqueue(this);
        } else {
            restAPI.api().getFavoriteAlbums(loginManager.getLoggedUserId(), getHeaders()).enqueue(this);
        }
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("X-Include", "series-releases");
        headers.put("X-Shop", "all");
        return headers;
    }

    @Override
    void updateDb() {
        if (loginManager.isVisitor()) {
            return;
        }
        // This local shadows the type field; the value 1 is the cache type fromDb reads.
        int type = 1;
        beatDB.updateAlbums(result.data, type);
    }

    @Override
    ArrayList<AlbumInfo> parseData(JSONObject object) {
        ArrayList<AlbumInfo> myData = new ArrayList<>();
        try {
            // A response without "releases" gives an empty list; a JSONException partway through
            // is logged, and the albums parsed before it are still returned.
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

    @Override
    protected SelfParcel<ArrayList<AlbumInfo>> getSelfParcel() {
        // Rebuilds the list from a parcel using AlbumInfo's CREATOR, so the parcel must have been
        // written as a typed list of AlbumInfo.
        return parcel -> parcel.createTypedArrayList(AlbumInfo.CREATOR);
    }

    /**
     * Indicate the album type.
     */
    @StringDef({TYPE_AUDIO, TYPE_VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlbumRequestType {
    }
}
