/*
 * Loads one group of albums by id through the DataFlowV2Request hooks. fromDb reads the stored
 * group with its album infos, fromWeb enqueues the network call with this object as callback,
 * parseData turns the response into a GroupsOfAlbums, and updateDb writes result.data back.
 * parseData also compares the online album list with the group currently held in result.data, and
 * fetches each stored album on its own when the online list comes back empty. After that, a
 * pending local edit of this same group replaces the online copy with the database copy.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.api.pending.BasePendingAction;
import no.rensavo.lib.api.pending.PatchGroupOfAlbumsAction;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2GroupOfAlbums extends DataFlowV2Request<GroupsOfAlbums> {

    public static final String TYPE = "GetGroupOfAlbumsV2";

    private String groupId = null;

    /**
     * Computed once at construction; the same value goes into the request header and to
     * fromJsonV2.
     */
    private String coverSize = ImageLoadHelper.albumListCoverSize();

    public RequestV2GroupOfAlbums(String groupId) {
        super(TYPE);
        this.groupId = groupId;
    }

    @Override
    GroupsOfAlbums fromDb() {
        return this.beatDB.getSingleGroupOfAlbumsWithInfos(groupId);
    }

    @Override
    void fromWeb() {
        this.restAPI.api().getGroupsOfAlbums(groupId, getHeaders()).enqueue(this);
    }

    public Map<String, String> getHeaders() {
        Map<String, String> h = new HashMap<>();
        h.put("X-Release-Cover-Sizes", this.coverSize);
        h.put("X-Shop", "all");
        return h;
    }

    @Override
    void updateDb() {
        // The third argument is 3 when the group carries writePermission and -1 otherwise;
        // result.data must be non-null here, since it is cast and dereferenced without a check.
        this.beatDB.updateSingleGroupOfAlbums((GroupsOfAlbums)this.result.data, true, ((GroupsOfAlbums) this.result.data).writePermission ? 3 : -1, false);
    }

    @Override
    GroupsOfAlbums parseData(final JSONObject data) {
        GroupsOfAlbums groupsOfAlbums = new GroupsOfAlbums();

        try {
            // A missing or malformed "group" object is only printed, and the empty GroupsOfAlbums
            // still goes through the diff check and the pending-edit check below.
            JSONObject groupJS = data.getJSONObject("group");
            groupsOfAlbums.fromJsonV2(groupJS, coverSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //check result, if there are diff between online result and DB, load album data
        checkDiffOnlineAgainstDB(groupsOfAlbums);

        // pending local group edits (type 13) take precedence over the online result
        List<BasePendingAction> pendingActions = this.beatDB.getPendingActionsByTypes(new int[]{13});
        // If several pending actions match groupId, each one reloads the same database group, so
        // the outcome is the same as for a single match. checkDiffOnlineAgainstDB has already run
        // on the online copy by this point.
        for (int i = 0; i < pendingActions.size(); i++) {
            BasePendingAction pendingAction = pendingActions.get(i);

            switch(pendingAction.getType()) {
                case 13: {
                    PatchGroupOfAlbumsAction action = (PatchGroupOfAlbumsAction) pendingAction;
                    if (action.getGroupOfAlbumsId().equals(groupId)) {
                        groupsOfAlbums = this.beatDB.getSingleGroupOfAlbumsWithInfos(action.getGroupOfAlbumsId());
                    }
                }
            }
        }


        return groupsOfAlbums;
    }

    /**
     * Example: the group in result.data has three albums and the parsed online group has an empty,
     * non-null list, so three RequestV2Album requests start. A null or non-empty online list
     * starts none, and so does a null or empty stored list.
     */
    private void checkDiffOnlineAgainstDB(GroupsOfAlbums data) {
        Logger.d("Checking diff online against DB");

        GroupsOfAlbums dbg = (GroupsOfAlbums)result.data;
        if (dbg == null || dbg.albums == null || dbg.albums.isEmpty()) return;

        if (data != null && data.albums != null  && data.albums.isEmpty()) {
            Logger.d("Checking diff online against DB, online is > 0 and DB is empty");

            for (AlbumInfo ai : dbg.albums) {
                Logger.d("Checking diff online against DB, making request for " + ai.id);

                // Each request runs with a null listener, so its outcome does not feed back into
                // this group's result.
                new RequestV2Album(ai.id).exec(null);
            }
        }
    }

    @Override
    protected SelfParcel<GroupsOfAlbums> getSelfParcel() {
        // Restores the group from a Parcel with the model's own class loader.
        return (parcel) -> parcel.readParcelable(GroupsOfAlbums.class.getClassLoader());
    }
}
