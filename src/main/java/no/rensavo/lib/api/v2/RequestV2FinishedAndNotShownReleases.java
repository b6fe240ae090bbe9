/*
 * Serves albums that are finished but not yet shown, and it works from the database only. fromDb
 * supplies the whole result. fromWeb and updateDb do nothing, and parseData returns null, because
 * no response is ever requested to parse.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONObject;

public class RequestV2FinishedAndNotShownReleases extends DataFlowV2Request<ArrayList<AlbumInfo>> {

    public static final String TYPE = "RequestV2FinishedAndNotShownReleases";

    public RequestV2FinishedAndNotShownReleases() {
        super(TYPE);
    }

    @Override
    ArrayList<AlbumInfo> fromDb() {
        // This query is the only source of data for this request.
        return beatDB.getFinishedAndNotShownAlbums();
    }

    @Override
    protected SelfParcel<ArrayList<AlbumInfo>> getSelfParcel() {
        // Reads back a typed AlbumInfo list.
        return parcel -> parcel.createTypedArrayList(AlbumInfo.CREATOR);
    }

    @Override
    void fromWeb() {
        // no op
    }

    @Override
    ArrayList<AlbumInfo> parseData(JSONObject object) {
        // Intentional null; the data is only read from the database.
        return null;
    }

    @Override
    void updateDb() {
        // no op
    }
}
