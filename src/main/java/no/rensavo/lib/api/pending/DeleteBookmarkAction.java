/*
 * Builds the DELETE for one bookmark from the stored id alone, with no body. Nothing is read from
 * the local database, so a descriptor is built even when the bookmark no longer exists locally.
 */
package no.rensavo.lib.api.pending;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteBookmarkAction extends BasePendingAction {

    private String bookmarkId;

    DeleteBookmarkAction(int id, int type, long timestamp, String bookmarkId) {
        super(id, type, timestamp);

        this.bookmarkId = bookmarkId;
    }

    public String getBookmarkId() {
        return this.bookmarkId;
    }

    public JSONObject getRequestJSON(int baseChange) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", "DELETE");
            jsonObject.put("url", "/v2/bookmarks/" + this.bookmarkId);
            jsonObject.put("headers", this.getHeaders(baseChange));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
