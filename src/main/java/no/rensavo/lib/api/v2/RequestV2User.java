/*
 * Loads a user profile by id. fromDb reads the cached user, and fromWeb calls getUser. parseData
 * fills a User from the "user" object of the reply, and updateDb writes result.data back to the
 * database.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RequestV2User extends DataFlowV2Request<User> {

    public static final String TYPE = "RequestV2User";

    private String userId;

    public RequestV2User(String userId) {
        super(TYPE);
        this.userId = userId;
    }

    @Override
    User fromDb() {
        return beatDB.getUser(userId);
    }

    @Override
    void fromWeb() {

        Call<JSONObject> call = restAPI.api().getUser(userId);
        call.enqueue(this);

    }

    @Override
    void updateDb() {
        beatDB.updateUser(result.data);

    }

    @Override
    User parseData(JSONObject response) {

        User user = new User();
        try {
            // If "user" is missing or is not an object, getJSONObject throws. The stack trace is
            // printed, and an unfilled User is returned rather than null.
            user.fromJsonV2(response.getJSONObject("user"), beatDB);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    @Override
    protected SelfParcel<User> getSelfParcel() {
        return incoming -> incoming.readParcelable(User.class.getClassLoader());
    }
}
