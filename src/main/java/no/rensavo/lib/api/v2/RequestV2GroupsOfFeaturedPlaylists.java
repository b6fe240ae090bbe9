/*
 * Fetches every featured playlist group in one network call and keeps the result only in memory.
 * fromDb always returns null and updateDb does nothing, so nothing is cached or stored. parseData
 * turns each entry of the "groups" array into a GroupsOfPlaylists.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.GroupsOfPlaylists;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2GroupsOfFeaturedPlaylists extends DataFlowV2Request<ArrayList<GroupsOfPlaylists>> {

    public static final String TYPE = "GetGroupsOfFeaturedPlaylistV2";

    private String coverSize = ImageLoadHelper.albumListCoverSize();

    public RequestV2GroupsOfFeaturedPlaylists() {
        super(TYPE);
    }

    @Override
    ArrayList<GroupsOfPlaylists> fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        this.restAPI.api().getGroupsOfFeaturedPlaylists(getHeaders()).enqueue(this);
    }

    public Map<String, String> getHeaders() {
        Map<String, String> h = new HashMap<>();
        h.put("X-Release-Cover-Sizes", this.coverSize);
        h.put("X-Playlist-Group-Image-Sizes", this.coverSize);
        // Asks the server to embed each group's playlists; the cover size also serves as the group
        // image size.
        h.put("X-Include", "group-playlists");

        return h;
    }

    @Override
    void updateDb() {
    }

    @Override
    ArrayList<GroupsOfPlaylists> parseData(final JSONObject data) {
        ArrayList<GroupsOfPlaylists> groupsList = new ArrayList<>();

        try {
            JSONArray groupsJSA = data.getJSONArray("groups");

            // If an entry fails to parse, the JSONException ends the loop and the groups before it
            // are kept. For example, with five entries and a bad third one, two groups are
            // returned. A missing "groups" array gives an empty list.
            for (int i = 0 ; i < groupsJSA.length() ; i++) {
                JSONObject jsonObject = groupsJSA.getJSONObject(i);
                GroupsOfPlaylists groupOfPlaylists = new GroupsOfPlaylists();
                groupOfPlaylists.fromJsonV2(jsonObject, coverSize);
                groupsList.add(groupOfPlaylists);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return groupsList;
    }

    @Override
    protected SelfParcel<ArrayList<GroupsOfPlaylists>> getSelfParcel() {
        // Restores the list with the model's CREATOR, as a typed list is read back from a Parcel.
        return (parcel) -> parcel.createTypedArrayList(GroupsOfPlaylists.CREATOR);
    }
}
