/*
 * Builds the request that creates a bookmark on the server from the copy stored locally.
 * getRequestJSON looks the bookmark up by its id in the local database when the request is built,
 * and returns null if it is gone. Otherwise it posts a body made of the bookmark's entity type,
 * entity id, position and note.
 */
package no.rensavo.lib.api.pending;

import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.Bookmark;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBookmarkAction extends BasePendingAction {

    private String bookmarkId;
    /**
     * Taken from BeatDB.get() at construction and used only when the request is built.
     */
    private BeatDB beatDB;

    CreateBookmarkAction(int id, int type, long timestamp, String bookmarkId) {
        super(id, type, timestamp);

        this.bookmarkId = bookmarkId;

        this.beatDB = BeatDB.get();
    }

    public String getBookmarkId() {
        return this.bookmarkId;
    }

    public JSONObject getRequestJSON(int baseChange) {
        Bookmark bookmark = beatDB.getBookmark(this.bookmarkId);

        if (bookmark == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", "POST");
            jsonObject.put("url", "/v2/bookmarks");
            jsonObject.put("body", this.getRequestBody(bookmark.entity_type, bookmark.entity_id, bookmark.position, bookmark.note));
            jsonObject.put("headers", this.getHeaders(baseChange));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Adds only the fields that carry a value. Strings that ValidationUtils.present rejects are
     * left out, and so are negative positions, so position 0 is sent but -1 is not.
     */
    private JSONObject getRequestBody(String entityType, String entityId, int position, String note) {
        JSONObject jsonObject = new JSONObject();

        try {
            if (ValidationUtils.present(entityType)) {
                jsonObject.put("entity_type", entityType);
            }

            if (ValidationUtils.present(entityId)) {
                jsonObject.put("entity_id", entityId);
            }

            if (position >= 0) {
                jsonObject.put("position", position);
            }

            if (ValidationUtils.present(note)) {
                jsonObject.put("note", note);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

        return jsonObject;
    }

}
