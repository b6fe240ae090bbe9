/*
 * Builds the DELETE for one group of releases from the stored id alone, with no body and no
 * database lookup. Unlike the create and patch actions, it never returns null.
 */
package no.rensavo.lib.api.pending;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGroupOfAlbumsAction extends BasePendingAction {

    private String groupOfAlbumsId;

    DeleteGroupOfAlbumsAction(int id, int type, long timestamp, String groupOfAlbumsId) {
        super(id, type, timestamp);

        this.groupOfAlbumsId = groupOfAlbumsId;
    }

    public String getGroupOfAlbumsId() {
        return this.groupOfAlbumsId;
    }

    public JSONObject getRequestJSON(int baseChange) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", "DELETE");
            jsonObject.put("url", "/v2/releases/groups/" + this.groupOfAlbumsId);
            jsonObject.put("headers", this.getHeaders(baseChange));
        } catch (JSONException e) {
            // On failure the trace is printed and the keys put so far are returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

}
