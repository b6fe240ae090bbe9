/*
 * Builds the POST that creates a group of releases. The group and its albums are read from the
 * local database when the request is built, and null is returned if the group is missing. The body
 * carries the queued title as the name, plus the release ids when the group has any.
 */
package no.rensavo.lib.api.pending;

import no.rensavo.lib.api.retrofit.RequestBodyBuilder;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.GroupsOfAlbums;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupOfAlbumsAction extends BasePendingAction {

    /**
     * Local id of the group, used for the lookup. It does not appear in the request URL.
     */
    private String groupOfAlbumsId;
    private String title;

    private BeatDB beatDB;

    CreateGroupOfAlbumsAction(int id, int type, long timestamp, String groupOfAlbumsId, String title) {
        super(id, type, timestamp);

        this.groupOfAlbumsId = groupOfAlbumsId;
        this.title = title;

        this.beatDB = BeatDB.get();
    }

    public String getGroupOfAlbumsId() {
        return this.groupOfAlbumsId;
    }

    public JSONObject getRequestJSON(int baseChange) {
        GroupsOfAlbums groupsOfAlbums = this.beatDB.getSingleGroupOfAlbumsWithInfos(this.groupOfAlbumsId);

        if (groupsOfAlbums == null) {
            return null;
        }

        RequestBodyBuilder requestBodyBuilder = this.requestBodyBuilder.setName(this.title);
        // An empty group sends only the name, with no release id list.
        if (groupsOfAlbums.albums.size() > 0) {
            requestBodyBuilder.setReleasesIds(groupsOfAlbums.getAlbumsIds());
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", "POST");
            jsonObject.put("url", "/v2/releases/groups");
            jsonObject.put("body", requestBodyBuilder.getBody());
            jsonObject.put("headers", this.getHeaders(baseChange));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
