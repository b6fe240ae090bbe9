/*
 * Loads the logged-in user's album groups through the DataFlowV2Request cycle. fromDb reads the
 * stored groups, fromWeb fetches them with extra headers, parseData turns the "groups" array into
 * GroupsOfAlbums objects, and updateDb writes result.data back. Both the stored list and the
 * parsed list pass through optimizeChanges, so local edits still waiting in the pending-action
 * queue appear the same way whichever source answered. One cover size value feeds both the request
 * header and the JSON parsing.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.pending.BasePendingAction;
import no.rensavo.lib.api.pending.CreateGroupOfAlbumsAction;
import no.rensavo.lib.api.pending.DeleteGroupOfAlbumsAction;
import no.rensavo.lib.api.pending.PatchGroupOfAlbumsAction;
import no.rensavo.lib.data.FinishedReleasesInformer;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

@SuppressWarnings("WeakerAccess")
public class RequestV2UserGroupOfAlbums extends DataFlowV2Request<ArrayList<GroupsOfAlbums>> {
    public static final String TYPE = "RequestV2UserGroupOfAlbums";
    private LoginManager loginManager;
    /**
     * Read once per request. The same value is sent in X-Release-Cover-Sizes and passed to
     * fromJsonV2, so the header and the parser always use one value.
     */
    private String coverSize = ImageLoadHelper.playlistListTrackThumbCoverSize();

    public RequestV2UserGroupOfAlbums() {
        super(TYPE);
        loginManager = LoginManager.get();
    }

    @Override
    ArrayList<GroupsOfAlbums> fromDb() {
        // The argument 3 is the same one updateDb writes with, so cached reads see what the last
        // web result stored.
        return optimizeChanges(beatDB.getGroupsOfAlbums(3));
    }

    @Override
    void fromWeb() {
        // Without a logged-in user no call is enqueued, so this request gets nothing from the web
        // side.
        if (loginManager.isAuthenticated()) {
            Call<JSONObject> call =
                    restAPI.api().getUserGroupOfAlbums(loginManager.getLoggedUserId(), getHeaders());
            call.enqueue(this);
        }
    }

    @Override
    void updateDb() {
        beatDB.updateGroupsOfAlbums(result.data, 3);
    }

    @Override
    ArrayList<GroupsOfAlbums> parseData(JSONObject json) {
        final ArrayList<GroupsOfAlbums> entities = new ArrayList<>();
        // A JSONException stops the loop but keeps the groups parsed before it. A body without
        // "groups" gives an empty list. Both cases still go through optimizeChanges.
        try {
            if (json.has("groups")) {
                final JSONArray arr = json.getJSONArray("groups");
                JSONObject obj;
                for (int i = 0; i < arr.length(); i++) {
                    obj = arr.getJSONObject(i);
                    GroupsOfAlbums groups = new GroupsOfAlbums();
                    groups.fromJsonV2(obj, coverSize);
                    entities.add(groups);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

        return optimizeChanges(entities);
    }

    @Override
    protected SelfParcel<ArrayList<GroupsOfAlbums>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(GroupsOfAlbums.CREATOR);
    }

    // Applies pending local create/patch/delete actions and hides the finished-releases group.
    private ArrayList<GroupsOfAlbums> optimizeChanges(ArrayList<GroupsOfAlbums> list) {
        // Actions are applied in the order they are returned, so a create followed by a delete of
        // the same id ends with the group removed. The list passed in is changed in place and
        // returned.
        List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(15, 13, 14);

        for (int i = 0; i < actions.size(); i++) {
            BasePendingAction action = actions.get(i);

            switch (action.getType()) {
                case 15:
                    // Type 15 is handled as a create. The stored group is added only when its id
                    // is not yet in the list, so a server list that already holds it gets no
                    // duplicate. A null lookup is skipped.
                    final GroupsOfAlbums entity = beatDB.getSingleGroupOfAlbumsWithInfos(
                            ((CreateGroupOfAlbumsAction) action).getGroupOfAlbumsId());
                    if (entity != null) {
                        boolean missing = true;
                        for (int index = 0; index < list.size(); index++) {
                            if (list.get(index).id.equals(entity.id)) {
                                missing = false;
                            }
                        }
                        if (missing) {
                            list.add(entity);
                        }
                    }
                    break;
                case 14:
                    // Type 14 removes only the first entry with this id. An id that is not in the
                    // list changes nothing.
                    String id = ((DeleteGroupOfAlbumsAction) action).getGroupOfAlbumsId();
                    for (int index = 0; index < list.size(); index++) {
                        if (list.get(index).id.equals(id)) {
                            list.remove(index);
                            break;
                        }
                    }
                    break;
                case 13:
                    // Type 13 puts the stored copy at the same index, which keeps the list order.
                    // A group that is absent from the list is not added.
                    final GroupsOfAlbums groupOfAlbums = beatDB.getSingleGroupOfAlbumsWithInfos(
                            ((PatchGroupOfAlbumsAction) action).getGroupOfAlbumsId());
                    if (groupOfAlbums != null) {
                        for (int index = 0; index < list.size(); index++) {
                            if (list.get(index).id.equals(groupOfAlbums.id)) {
                                list.remove(index);
                                list.add(index, groupOfAlbums);
                                break;
                            }
                        }
                    }
                    break;
            }
        }

        // Runs after the pending actions, so even a locally created group with the
        // finished-releases id is hidden. Only the first match is dropped.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(FinishedReleasesInformer.getFinishedId())) {
                list.remove(i);
                break;
            }
        }

        return list;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Include", "group-releases");
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("X-Shop", "all");
        return headers;
    }
}
