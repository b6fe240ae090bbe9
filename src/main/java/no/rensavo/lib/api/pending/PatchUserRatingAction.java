/*
 * Builds the PATCH that updates the user's rating of a release. The rating is read from the local
 * database by release id, and null is returned if none is stored. The request targets the rating's
 * own id rather than the release id, with a body holding its note and value.
 */
package no.rensavo.lib.api.pending;

import no.rensavo.lib.api.retrofit.RequestBodyBuilder;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.Rating;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchUserRatingAction extends BasePendingAction {

    private String releaseId;

    private BeatDB beatDb;

    PatchUserRatingAction(int id, int type, long timestamp, String releaseId) {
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

        // The cast to int drops any fraction, so a stored 3.5 is sent as 3.
        RequestBodyBuilder requestBodyBuilder = this.requestBodyBuilder.setBody(
                this.getRequestBody(rating.note, (int) rating.value)
        );

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", "PATCH");
            jsonObject.put("url", "/v2/ratings/" + rating.id);
            jsonObject.put("body", requestBodyBuilder.getBody());
            jsonObject.put("headers", this.getHeaders(baseChange));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Public and static, so it needs no action instance. Neither field is checked before it is
     * put, unlike the create body, which skips absent or non-positive fields.
     */
    public static JSONObject getRequestBody(String note, int rating) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("note", note);
            jsonObject.put("value", rating);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

        return jsonObject;
    }

}
