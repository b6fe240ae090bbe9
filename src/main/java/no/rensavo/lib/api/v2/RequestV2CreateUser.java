package no.rensavo.lib.api.v2;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.User;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account: Create user
 */
public class RequestV2CreateUser extends DataFlowV2Request<User> {
    static public final String TYPE = "RequestV2CreateUser";
    private String username;

    public RequestV2CreateUser(String username) {
        super(TYPE);
        this.username = username;
    }

    /**
     * Create user from server
     */
    @Override void fromWeb() {
        // An empty header map is sent, so no extra headers go with this call.
        restAPI.api().createUser(
                requestBodyBuilder.setBody(getRequestBody(username)).build(),
                new HashMap<>())
                .enqueue(this);
    }

    /**
     * Get JSON Object of the request body
     * @return JSONObject
     */
    public JSONObject getRequestBody(String username) {
        JSONObject body = new JSONObject();
        try {
            // When ValidationUtils.present rejects the username, the body is sent as {}.
            if (ValidationUtils.present(username))
                body.put("username", username);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

        return body;
    }

    @Override void updateDb() {
        // Nothing is written when the parsed user is not present.
        if (ValidationUtils.present(result.data)) {
            // Get all users profiles
            List<User> profiles = beatDB.getUsersProfiles();
            // The new user is added to the stored list, or to a fresh one when the database
            // returns null.
            if(profiles == null) {
                profiles = new ArrayList<>();
            }
            profiles.add(result.data);

            // Insert into DB
            beatDB.updateUsersProfiles(profiles);
        }
    }

    @Override User parseData(JSONObject json) {
        User user = new User();
        // The database is passed in because parsing a user reads from it.
        user.fromJsonV2(json, beatDB);
        return user;
    }

    /* * * * *
    * PARCELABLE RELATED
    * * * * */
    @Override
    protected SelfParcel<User> getSelfParcel() {
        return new SelfParcel<User>() {
            @Override
            public User readFromParcel(final Parcel in) {
                return in.readParcelable(User.class.getClassLoader());
            }
        };
    }

    /* * * * *
    * NOT IMPLEMENTED
    * * * * */
    @Override User fromDb() {
        return null;
    }
}
