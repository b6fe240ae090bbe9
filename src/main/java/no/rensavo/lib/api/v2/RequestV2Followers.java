/*
 * Lists a user's followers or the users they follow, depending on mode, fetched only from the web.
 * fromDb returns null and updateDb does nothing, so nothing is cached. fromWeb chooses the
 * endpoint by comparing mode with TYPE. parseData maps the "users" array to User objects.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.User;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2Followers extends DataFlowV2Request<ArrayList<User>> {

    public static final String TYPE = "RequestV2Followers";
    public static final String MODE_FOLLOWING = "RequestV2Following";
    /**
     * Equal to TYPE, so fromWeb's comparison with TYPE selects the followers call.
     */
    public static final String MODE_FOLLOWERS = TYPE;

    private String userId;
    private String mode;
    private String coverSize = ImageLoadHelper.albumListCoverSize();

    public RequestV2Followers(String userId, String mode) {
        // Both modes pass the same TYPE key to the parent.
        super(TYPE);
        this.userId = userId;
        this.mode = mode;
    }

    @Override
    ArrayList<User> fromDb() {
        // No cached copy exists for this request.
        return null;
    }

    @Override
    void fromWeb() {
        // mode must not be null. Any value other than TYPE, not only MODE_FOLLOWING, fetches the
        // following list.
        if (mode.equals(TYPE)) {
            restAPI.api().getUserFollowers(userId, getHeaders()).enqueue(this);
        } else {
            restAPI.api().getUserFollowing(userId, getHeaders()).enqueue(this);
        }
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        return headers;
    }

    @Override
    void updateDb() {
        // no op
    }

    @Override
    ArrayList<User> parseData(JSONObject object) {
        ArrayList<User> myData = new ArrayList<>();
        try {
            // Without "users" the list is empty; on a JSONException the users parsed before it are
            // returned.
            if (object.has("users")) {
                JSONArray data = object.getJSONArray("users");
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject obj = data.getJSONObject(i);
                    User user = new User();
                    // The database is passed to User parsing so it can consult stored data.
                    user.fromJsonV2(obj, beatDB);
                    myData.add(user);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return myData;
    }

    @Override
    protected SelfParcel<ArrayList<User>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(User.CREATOR);
    }
}
