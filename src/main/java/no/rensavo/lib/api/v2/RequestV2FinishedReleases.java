/*
 * Loads the "finished" group of albums through the DataFlowV2Request flow. The group is cached as
 * group type 6, and fromDb returns the first stored group of that type or an empty one. After
 * parsing, a pending patch action (type 13) on the same group id replaces the server copy with the
 * locally stored group. Local edits that are not yet sent therefore win over the server's data.
 * updateDb stores the group and then resets FinishedReleasesInformer.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.api.pending.BasePendingAction;
import no.rensavo.lib.api.pending.PatchGroupOfAlbumsAction;
import no.rensavo.lib.data.FinishedReleasesInformer;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2FinishedReleases extends DataFlowV2Request<GroupsOfAlbums> {

    public static final String TYPE = "RequestV2FinishedReleases";
    /**
     * Static, so it is computed once when the class is first used and is shared with the static
     * getHeaders.
     */
    private static String coverSize = ImageLoadHelper.albumListCoverSize();

    public RequestV2FinishedReleases() {
        super(TYPE);
    }

    @Override
    GroupsOfAlbums fromDb() {
        // Group type 6 is also the type updateDb writes, so the two must change together.
        ArrayList<GroupsOfAlbums> temp = beatDB.getGroupsOfAlbums(6);
        if (temp.size() > 0) {
            return temp.get(0);
        } else {
            return new GroupsOfAlbums();
        }
    }

    @Override
    void fromWeb() {
        restAPI.api().getGroupsOfAlbums("finished", getHeaders()).enqueue(this);
    }

    /**
     * Static so the headers can be built without creating a request; the result depends only on
     * the shared coverSize.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("X-Shop", "all");
        return headers;
    }

    @Override
    void updateDb() {
        beatDB.updateSingleGroupOfAlbums(result.data, true, 6, false);
        // The reset runs only after the group has been written, so anything it triggers sees the
        // new data.
        FinishedReleasesInformer.reset();
    }

    @Override
    GroupsOfAlbums parseData(JSONObject object) {
        GroupsOfAlbums myData = new GroupsOfAlbums();
        try {
            // If "group" is missing or malformed, the error is printed and an empty GroupsOfAlbums
            // moves on to the pending-action check.
            JSONObject obj = object.getJSONObject("group");
            myData.fromJsonV2(obj, coverSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // if a pending patch action targets this group, use the locally stored group instead
        List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(new int[]{13});
        for (int i = 0; i < actions.size(); i++) {
            BasePendingAction action = actions.get(i);
            // The type test guards the cast; only type 13 actions are PatchGroupOfAlbumsAction.
            if (action.getType() == 13) {
                PatchGroupOfAlbumsAction groupAction = (PatchGroupOfAlbumsAction) action;
                // Called on the action's id, so a null myData.id does not match. If several
                // actions match, the last one's lookup is kept.
                if (groupAction.getGroupOfAlbumsId().equals(myData.id)) {
                    myData = beatDB.getSingleGroupOfAlbumsWithInfos(groupAction.getGroupOfAlbumsId());
                }
            }
        }
        return myData;
    }

    @Override
    protected SelfParcel<GroupsOfAlbums> getSelfParcel() {
        // The group is read back as a single Parcelable using its own class loader.
        return parcel -> parcel.readParcelable(GroupsOfAlbums.class.getClassLoader());
    }
}
