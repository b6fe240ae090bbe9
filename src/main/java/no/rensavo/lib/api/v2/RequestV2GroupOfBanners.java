/*
 * Loads one banner group by id, reading the database first and the network through the
 * DataFlowV2Request hooks. A stored group with no banners is reported as no cached data. Only the
 * parsed banner list, keyed by the requested id, is written back.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.GroupsOfBanners;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2GroupOfBanners extends DataFlowV2Request<GroupsOfBanners> {

    public static final String TYPE = "RequestV2GroupOfBanners";
    public static final String TYPE_SEE_ALL = "RequestV2GroupOfBannersSeeAll";

    private String bannerId = null;
    private String coverSize = ImageLoadHelper.albumListCoverSize();

    public RequestV2GroupOfBanners(String bannerId) {
        super(TYPE);
        this.bannerId = bannerId;
    }

    @Override
    GroupsOfBanners fromDb() {
        GroupsOfBanners group = this.beatDB.getSingleGroupOfBanners(bannerId);

        // an empty cached group counts as no cached data
        if (group.banners.size() == 0) {
            return null;
        }
        return group;
    }

    @Override
    void fromWeb() {
        this.restAPI.api().getGroupsOfBanners(bannerId, getHeaders()).enqueue(this);
    }

    public Map<String, String> getHeaders() {
        Map<String, String> h = new HashMap<>();
        // The same cover size is sent for banner images and for release covers.
        h.put("X-Banner-Image-Sizes", this.coverSize);
        // Asks the server to embed the group's banners, releases and playlist tracks in one
        // response.
        h.put("X-Include", "group-banners, group-releases, playlist-tracks");
        h.put("X-Release-Cover-Sizes", coverSize);
        return h;
    }

    @Override
    void updateDb() {
        // Stores only the banner list under bannerId, not the rest of the parsed group;
        // result.data must be non-null.
        this.beatDB.updateSingleGroupOfBanners(((GroupsOfBanners) this.result.data).banners, this.bannerId);
    }

    @Override
    GroupsOfBanners parseData(final JSONObject data) {
        GroupsOfBanners groupOfBanners = new GroupsOfBanners();

        try {
            // A missing "group" object is only printed, and an empty GroupsOfBanners is returned.
            JSONObject jsonObject = data.getJSONObject("group");
            groupOfBanners.fromJsonV2(jsonObject, coverSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return groupOfBanners;
    }

    @Override
    protected SelfParcel<GroupsOfBanners> getSelfParcel() {
        return (parcel) -> parcel.readParcelable(GroupsOfBanners.class.getClassLoader());
    }
}
