/*
 * Serves the recently played albums, with their playback progress, from the local database only:
 * fromWeb does nothing, parseData returns null and updateDb stores nothing, so fromDb is the sole
 * source of data.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;

import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONObject;

public class RequestV2LastPlayedReleases extends DataFlowV2Request<ArrayList<AlbumType>> {

    public static final String TYPE = "RequestV2LastPlayedReleases";

    public RequestV2LastPlayedReleases() {
        super(TYPE);
    }

    @Override
    ArrayList<AlbumType> fromDb() {
        return this.beatDB.getRecentlyPlayedAlbumsWithProgress();
    }

    @Override
    void fromWeb() {
    }

    @Override
    ArrayList<AlbumType> parseData(JSONObject jsonObject) {
        return null;
    }

    @Override
    void updateDb() {
    }

    @Override
    protected SelfParcel<ArrayList<AlbumType>> getSelfParcel() {
        return (parcel) -> parcel.createTypedArrayList(AlbumType.CREATOR);
    }
}
