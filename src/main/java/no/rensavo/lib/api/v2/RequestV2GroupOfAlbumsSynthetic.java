/*
 * Loads a server-defined group of albums, addressed by a fixed name instead of a group id, and
 * defaults to the purchased collection. The name is the key for both the database read and the web
 * call. Only the purchased group is written back, together with its album list passed to
 * updateGroupsOfAlbumsPurchased.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2GroupOfAlbumsSynthetic extends DataFlowV2Request<GroupsOfAlbums> {

    public static final String TYPE = "RequestV2GroupOfAlbumsSynthetic";
    public static final String GROUP_TYPE_PURCHASED = "purchased";
    /**
     * Used as the group id in fromDb and fromWeb; the one-argument constructor replaces it.
     */
    private String synthetic = GROUP_TYPE_PURCHASED;

    private String coverSize = ImageLoadHelper.albumListCoverSize();

    public RequestV2GroupOfAlbumsSynthetic() {
        super(TYPE);
    }

    public RequestV2GroupOfAlbumsSynthetic(String type) {
        super(TYPE);
        this.synthetic = type;
    }

    @Override
    GroupsOfAlbums fromDb() {
        return this.beatDB.getSingleGroupOfAlbumsWithInfos(synthetic);
    }

    @Override
    void fromWeb() {
        this.restAPI.api().getGroupsOfAlbums(synthetic, getHeaders()).enqueue(this);
    }

    public Map<String, String> getHeaders() {
        Map<String, String> h = new HashMap<>();
        h.put("X-Release-Cover-Sizes", this.coverSize);
        // The shop header is always the purchased value, whichever group name was given.
        h.put("X-Shop", GROUP_TYPE_PURCHASED);
        return h;
    }

    @Override
    void updateDb() {
        // Any other group name, or a null result, skips the database write entirely.
        if (this.result.data != null && synthetic.equals(GROUP_TYPE_PURCHASED)) {
            // Writes the group with the fixed argument 5, then passes its albums to the purchased
            // update.
            this.beatDB.updateSingleGroupOfAlbums((GroupsOfAlbums) this.result.data, true, 5, false);
            this.beatDB.updateGroupsOfAlbumsPurchased(((GroupsOfAlbums) this.result.data).albums);
        }
    }

    @Override
    GroupsOfAlbums parseData(final JSONObject data) {
        GroupsOfAlbums groupsOfAlbums = new GroupsOfAlbums();
        try {
            JSONObject groupJS = data.getJSONObject("group");
            groupsOfAlbums.fromJsonV2(groupJS, coverSize);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure the empty group is returned at once, skipping the log line below
            // that reads the album list.
            return groupsOfAlbums;
        }

        Logger.i(".purchased     ", "Purchased collection with "+groupsOfAlbums.albums.size()+" releases: "+ groupsOfAlbums.logReleases());

        return groupsOfAlbums;
    }


    @Override
    protected SelfParcel<GroupsOfAlbums> getSelfParcel() {
        return (parcel) -> parcel.readParcelable(GroupsOfAlbums.class.getClassLoader());
    }
}
