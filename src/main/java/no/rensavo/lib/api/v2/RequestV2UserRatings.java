/*
 * Fetches the user's rating of one release. fromWeb asks for ratings of kind "release" for the
 * album id, parseData builds a Rating, updateDb stores result.data under that id, and fromDb reads
 * it back. Parsed web data passes through optimizeChanges, which lets the locally stored rating
 * win while a create or patch for the same album is still pending. The database path returns the
 * stored rating without that step.
 */
package no.rensavo.lib.api.v2;

import java.util.List;

import no.rensavo.lib.api.pending.BasePendingAction;
import no.rensavo.lib.api.pending.CreateUserRatingAction;
import no.rensavo.lib.api.pending.PatchUserRatingAction;
import no.rensavo.lib.model.Rating;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RequestV2UserRatings extends DataFlowV2Request<Rating> {
    public static final String TYPE = "RequestV2UserRatings";
    private String albumId;

    public RequestV2UserRatings(String releaseId) {
        super(TYPE);
        albumId = releaseId;
    }

    @Override
    Rating fromDb() {
        return beatDB.getUserRating(albumId);
    }

    @Override
    void fromWeb() {
        Call<JSONObject> call = restAPI.api().getUserRatings("release", albumId);
        call.enqueue(this);
    }

    @Override
    void updateDb() {
        beatDB.updateUserRating(albumId, result.data);
    }

    @Override
    Rating parseData(JSONObject jsonObject) {
        // Each pass replaces entity, so only the last array element survives. An empty array, or a
        // missing "ratings" key that throws, leaves a blank Rating, which optimizeChanges may
        // still replace.
        Rating entity = new Rating();
        try {
            final JSONArray array = jsonObject.getJSONArray("ratings");
            JSONObject obj;
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                entity = new Rating();
                entity.fromJsonV2(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return optimizeChanges(entity);
    }

    @Override
    protected SelfParcel<Rating> getSelfParcel() {
        return parcel -> (Rating) parcel.readParcelable(Rating.class.getClassLoader());
    }

    // Prefers the locally stored rating when a pending create/patch exists for this album.
    private Rating optimizeChanges(Rating entity) {
        // Types 22 and 21 are cast to create and patch actions. Either one naming this albumId
        // swaps in the stored rating. Every match reads the same id, so several matches give the
        // same result.
        List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(22, 21);

        for (int i = 0; i < actions.size(); i++) {
            BasePendingAction action = actions.get(i);
            switch (action.getType()) {
                case 22:
                    if (albumId.equals(((CreateUserRatingAction) action).getReleaseId())) {
                        entity = beatDB.getUserRating(((CreateUserRatingAction) action).getReleaseId());
                    }
                    break;
                case 21:
                    if (albumId.equals(((PatchUserRatingAction) action).getReleaseId())) {
                        entity = beatDB.getUserRating(((PatchUserRatingAction) action).getReleaseId());
                    }
                    break;
            }
        }

        return entity;
    }
}
