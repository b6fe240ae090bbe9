/*
 * Loads a list of user profiles through the DataFlowV2Request cycle. fromDb returns the stored
 * profiles, fromWeb requests the list with a Range header, parseData builds User objects from the
 * "users" array, and updateDb stores result.data. Unlike the group and rating requests, both
 * sources return their list without any pending-action adjustment.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.User;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RequestV2UsersList extends DataFlowV2Request<ArrayList<User>> {
    public static final String TYPE = "RequestV2UsersList";

    public RequestV2UsersList() {
        super(TYPE);
    }

    @Override
    ArrayList<User> fromDb() {
        return beatDB.getUsersProfiles();
    }

    @Override
    void fromWeb() {
        Call<JSONObject> call = restAPI.api().getUsersList(getHeaders());
        call.enqueue(this);
    }

    @Override
    void updateDb() {
        beatDB.updateUsersProfiles(result.data);
    }

    @Override
    ArrayList<User> parseData(JSONObject jsonObject) {
        final ArrayList<User> entities = new ArrayList<>();
        // A body without "users" gives an empty list. A JSONException keeps the users parsed
        // before it, and that partial list is still returned and later stored.
        try {
            if (jsonObject.has("users")) {
                final JSONArray arr = jsonObject.getJSONArray("users");
                JSONObject obj;
                for (int i = 0; i < arr.length(); i++) {
                    obj = arr.getJSONObject(i);
                    User user = new User();
                    // The database handle is passed into the parser along with each JSON object.
                    user.fromJsonV2(obj, beatDB);
                    entities.add(user);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

        return entities;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The inclusive range 0-9 asks for the first ten users, so longer lists are cut at ten
        // when the server honours the range.
        headers.put("Range", "users=0-9");
        return headers;
    }

    @Override
    protected SelfParcel<ArrayList<User>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(User.CREATOR);
    }
}
