/*
 * Builds the PATCH that updates a group of releases. The group is read from the local database
 * when the request is built, and null is returned if it is missing. The body sends the group's
 * current release ids, plus the queued name when one is present.
 */
package no.rensavo.lib.api.pending;

import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchGroupOfAlbumsAction extends BasePendingAction {

    private String groupOfAlbumsId;
    private String name;

    private BeatDB beatDb;

    PatchGroupOfAlbumsAction(int id, int type, long timestamp, String groupOfAlbumsId, String name) {
        super(id, type, timestamp);

        this.groupOfAlbumsId = groupOfAlbumsId;
        this.name = name;

        this.beatDb = BeatDB.get();
    }

    public String getGroupOfAlbumsId() {
        return this.groupOfAlbumsId;
    }

    public JSONObject getRequestJSON(int baseChange) {
        GroupsOfAlbums groupsOfAlbums = this.beatDb.getSingleGroupOfAlbumsWithInfos(this.groupOfAlbumsId);

        if (groupsOfAlbums == null) {
            return null;
        }

        // The ids are set without a size check, so an empty group still passes its empty list to
        // the builder, unlike the create action.
        this.requestBodyBuilder.setReleasesIds(groupsOfAlbums.getAlbumsIds());

        // With no queued name, setName is not called and the name comes only from whatever the
        // builder already holds.
        if (ValidationUtils.present(this.name)) {
            this.requestBodyBuilder.setName(this.name);
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", "PATCH");
            jsonObject.put("url", "/v2/releases/groups/" + this.groupOfAlbumsId);
            jsonObject.put("body", this.requestBodyBuilder.getBody());
            jsonObject.put("headers", this.getHeaders(baseChange));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
