/*
 * Fetches complete release groups by id in one batched call and parses each reply into a
 * GroupsOfAlbums. There is no local caching: fromDb always returns null and updateDb does nothing,
 * so the data comes only from the web reply. Each sub-request asks for the group's releases, the
 * cover size and the configured country.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestCompleteReleaseGroups extends DataFlowV2Request<ArrayList<GroupsOfAlbums>> {

    public static final String TYPE = "BatchRequestCompleteReleaseGroups";
    private String coverSize = ImageLoadHelper.albumListCoverSize();
    /**
     * Kept as the caller's list, not copied, so the request body reflects its contents when
     * fromWeb runs.
     */
    private List<String> ids = null;

    public BatchRequestCompleteReleaseGroups(List<String> ids) {
        super(TYPE);
        this.ids = ids;
    }

    @Override
    void fromWeb() {
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody(
                coverSize,
                ids
        )).build(), getHeaders()).enqueue(this);
    }

    private JSONObject getRequestBody(String coverSize, List<String> ids) {
        JSONObject o = new JSONObject();
        try {
            JSONArray requestsList = new JSONArray();
            // One headers object is shared by every group sub-request.
            JSONObject headers = new JSONObject();

            headers.put("X-Release-Cover-Sizes", coverSize);
            // The country is read from the app configuration each time the body is built.
            headers.put("X-Country", BeatApp.solver().config().getxCountry());
            headers.put("X-Include", "group-releases");
            for (String uuid : ids) {
                JSONObject item = new JSONObject();
                item.put("method", "GET");
                item.put("url", "/v2/releases/groups/" + uuid);
                item.put("headers", headers);

                requestsList.put(item);
            }
            o.put("requests", requestsList);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return o;
    }

    @Override
    ArrayList<GroupsOfAlbums> fromDb() {
        // Nothing is read from the database for this request; the result is always null.
        return null;
    }

    @Override
    void updateDb() {

    }

    @Override
    ArrayList<GroupsOfAlbums> parseData(JSONObject response) {
        ArrayList<GroupsOfAlbums> groupsOfAlbums = new ArrayList<>();
        try {
            if (response.has("responses")) {
                JSONArray responses = response.getJSONArray("responses");
                for (int i = 0; i < responses.length(); i++) {
                    JSONObject item = responses.getJSONObject(i);
                    GroupsOfAlbums gOfAlbums = new GroupsOfAlbums();
                    // No status is checked: any reply with a body containing "group" is parsed,
                    // and replies without one are dropped, so the result can be shorter than the
                    // id list.
                    if (item.has("body")) {
                        JSONObject itemBody = item.getJSONObject("body");
                        if (itemBody.has("group")) {
                            gOfAlbums.fromJsonV2(itemBody.getJSONObject("group"), coverSize);
                            groupsOfAlbums.add(gOfAlbums);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // On a JSON error, the stack trace is printed and the groups parsed so far are
            // returned.
            e.printStackTrace();
        }

        return groupsOfAlbums;
    }

    @Override
    protected SelfParcel<ArrayList<GroupsOfAlbums>> getSelfParcel() {
        // Rebuilds the list from a Parcel with GroupsOfAlbums.CREATOR.
        return p -> p.createTypedArrayList(GroupsOfAlbums.CREATOR);
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);

        return headers;
    }
}
