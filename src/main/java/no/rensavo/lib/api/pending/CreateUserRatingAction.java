/*
 * Builds the POST that creates the user's rating of a release. The rating is read from the local
 * database by release id when the request is built, and null is returned if none is stored. The
 * body sent is the object made by getRequestBody, handed to the builder through setBody.
 */
package no.rensavo.lib.api.pending;

import no.rensavo.lib.api.retrofit.RequestBodyBuilder;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.Rating;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserRatingAction extends BasePendingAction {

    private String releaseId;

    private BeatDB beatDb;

    CreateUserRatingAction(int id, int type, long timestamp, String releaseId) {
        super(id, type, timestamp);

        this.releaseId = releaseId;

        this.beatDb = BeatDB.get();
    }

    public String getReleaseId() {
        return this.releaseId;
    }

    public JSONObject getRequestJSON(int baseChange) {
        Rating rating = this.beatDb.getUserRating(this.releaseId);

        if (rating == null) {
            return null;
        }

        RequestBodyBuilder requestBodyBuilder = this.requestBodyBuilder.setBody(
                this.getRequestBody(this.releaseId, rating.value, rating.note)
        );

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", "POST");
            jsonObject.put("url", "/v2/ratings");
            jsonObject.put("body", requestBodyBuilder.getBody());
            jsonObject.put("headers", this.getHeaders(baseChange));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Always sets entity_type to release. It then adds the id and the note only when present, and
     * the value only when it is above zero, so a value of 0 or below is left out. The value stays
     * a double here, so 3.5 is put as 3.5.
     */
    private JSONObject getRequestBody(String releaseId, double value, String note) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("entity_type", "release");

            if (ValidationUtils.present(releaseId)) {
                jsonObject.put("entity_id", releaseId);
            }

            if (value > 0) {
                jsonObject.put("value", value);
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
