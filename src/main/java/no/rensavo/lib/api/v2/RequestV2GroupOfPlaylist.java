/*
 * Loads one group of playlists by id. fromDb reads it with its playlist infos, fromWeb enqueues
 * the request, parseData builds the model, and updateDb stores result.data back with the fixed
 * argument -1.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.GroupsOfPlaylists;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

public class RequestV2GroupOfPlaylist extends DataFlowV2Request<GroupsOfPlaylists> {

    public static final String TYPE = "GetGroupOfPlaylistV2";

    private String groupId = null;

    private String coverSize = ImageLoadHelper.albumListCoverSize();

    public RequestV2GroupOfPlaylist(String groupId) {
        super(TYPE);
        this.groupId = groupId;
    }

    @Override
    GroupsOfPlaylists fromDb() {
        return this.beatDB.getSingleGroupOfPlaylistsWithInfos(groupId);
    }

    @Override
    void fromWeb() {
        this.restAPI.api().getGroupOfPlaylists(groupId, getHeaders()).enqueue(this);
    }

    public Map<String, String> getHeaders() {
        Map<String, String> h = new HashMap<>();
        // Only the cover size is sent; this request adds no include or shop header.
        h.put("X-Release-Cover-Sizes", this.coverSize);
        return h;
    }

    @Override
    void updateDb() {
        this.beatDB.updateSingleGroupOfPlaylists((GroupsOfPlaylists)this.result.data, -1);
    }

    @Override
    GroupsOfPlaylists parseData(final JSONObject data) {
        GroupsOfPlaylists groupsOfPlaylists = new GroupsOfPlaylists();
        // Unlike the album and banner requests, the whole response object goes to fromJsonV2
        // without unwrapping a "group" key, and no JSONException is caught here.
        groupsOfPlaylists.fromJsonV2(data, coverSize);

        return groupsOfPlaylists;
    }

    @Override
    protected SelfParcel<GroupsOfPlaylists> getSelfParcel() {
        return (parcel) -> parcel.readParcelable(GroupsOfPlaylists.class.getClassLoader());
    }
}
