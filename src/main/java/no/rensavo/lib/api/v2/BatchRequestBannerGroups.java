/*
 * Fetches, in one batched call, the banner groups linked from a list of banners, with one GET per
 * group id. The constructor keeps only the ids of banners whose link data is a GroupsOfBanners.
 * parseData turns each successful reply that has a "group" body into a GroupsOfBanners, updateDb
 * saves each group's banners under its id, and fromDb reads the requested ids back from the
 * database.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.GroupsOfBanners;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestBannerGroups extends DataFlowV2Request<ArrayList<GroupsOfBanners>> {
    public static final String TYPE = "BatchRequestBannerGroups";
    private String coverSize = ImageLoadHelper.albumListCoverSize();
    /**
     * Set once in the constructor and then used by both fromDb and fromWeb, so the database read
     * and the web request cover the same ids in the same order.
     */
    private List<String> requestedBannerIds = null;

    public BatchRequestBannerGroups(List<Banner> banners) {
        super(TYPE);
        List<String> bannerIds = new ArrayList<>();
        for (int i = 0; i < banners.size(); i++) {
            // Banners whose link data is anything other than a group are skipped; if none qualify,
            // the id list is empty and the batch carries an empty "requests" array.
            if (banners.get(i).link.data instanceof GroupsOfBanners)
                bannerIds.add(((GroupsOfBanners) banners.get(i).link.data).id);
        }
        requestedBannerIds = bannerIds;
    }

    @Override
    ArrayList<GroupsOfBanners> fromDb() {
        ArrayList<GroupsOfBanners> groups = new ArrayList<>();
        // The result has one element per requested id, in request order, holding whatever the
        // database returns for that id.
        for (String id : requestedBannerIds)
            groups.add(beatDB.getSingleGroupOfBanners(id));
        return groups;
    }

    @Override
    void fromWeb() {
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody(
                requestedBannerIds,
                coverSize)).build(), getHeaders()).enqueue(this);
    }

    private JSONObject getRequestBody(List<String> bannersList, String coverSize) {
        JSONObject o = new JSONObject();
        try {
            JSONArray requestsList = new JSONArray();
            // One headers object is shared by every sub-request, so all groups ask for the same
            // image size and include their group banners.
            JSONObject headers = new JSONObject();

            headers.put("X-Banner-Image-Sizes", coverSize);
            headers.put("X-Include", "group-banners");

            for (String banner : bannersList) {
                JSONObject item = new JSONObject();
                item.put("method", "GET");
                item.put("url", "/v2/banners/groups/" + banner);
                item.put("headers", headers);

                requestsList.put(item);
            }
            o.put("requests", requestsList);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return o;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);

        return headers;
    }

    @Override
    void updateDb() {
        for (int i = 0; i < result.data.size(); i++) {
            // Each group is stored under the id parsed from its reply, not under the requested id,
            // so the order of the two lists does not matter here.
            beatDB.updateSingleGroupOfBanners(result.data.get(i).banners, result.data.get(i).id);
        }
    }

    @Override
    ArrayList<GroupsOfBanners> parseData(JSONObject response) {
        ArrayList<GroupsOfBanners> arrayList = new ArrayList<>();
        try {
            if (response.has("responses")) {
                JSONArray responses = response.getJSONArray("responses");
                for (int i = 0; i < responses.length(); i++) {
                    JSONObject innerResponse = responses.getJSONObject(i);
                    // Only replies with status below 400 are kept, so a 404 for one group drops it
                    // and the result can be shorter than the id list. A missing "status" throws,
                    // and the groups parsed so far are returned.
                    if (innerResponse.getInt("status") < 400) {
                        if (innerResponse.has("body")) {
                            JSONObject innerBody = innerResponse.getJSONObject("body");
                            if (innerBody.has("group")) {
                                JSONObject entry = innerBody.getJSONObject("group");
                                GroupsOfBanners group = new GroupsOfBanners();
                                group.fromJsonV2(entry, coverSize);
                                arrayList.add(group);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return arrayList;
    }

    @Override
    protected SelfParcel<ArrayList<GroupsOfBanners>> getSelfParcel() {
        // Rebuilds the list from a Parcel with GroupsOfBanners.CREATOR.
        return p -> p.createTypedArrayList(GroupsOfBanners.CREATOR);
    }
}
