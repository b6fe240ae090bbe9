/*
 * Looks up a user by phone number. The constructor strips plus signs, exec enqueues the lookup,
 * and onResponse turns the first entry of the "users" array into result.data before publishing. An
 * empty array still publishes, with a User whose id is set to the empty string, so callers can
 * tell "not found" from a real user.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.User;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RequestV2Users extends BaseV2Request<User> {
    public static final String TYPE = "RequestV2Users";
    private String msisdn;

    public RequestV2Users(String msisdn) {
        super(TYPE);
        // Every "+" is removed, not just a leading one; for example, "+123" becomes "123".
        this.msisdn = msisdn.replace("+", "");
    }

    @Override
    public void exec(IResultListener<User> listener) {
        super.exec(listener);

        RuntimeLogger.add("Request (v2): " + type + "...", false);
        Call<JSONObject> call = restAPI.api().getUserByMsisdn(msisdn);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        if (response.isSuccessful()) {
            RuntimeLogger.add("Request (v2): " + type + " - OK", false);

            try {
                final JSONArray arr = response.body().getJSONArray("users");
                // When several users come back, only the first one is used.
                if (arr.length() > 0) {
                    JSONObject obj = arr.getJSONObject(0);
                    result.data = new User();
                    result.data.fromJson(obj.toString());
                } else {
                    // No user found for this number
                    result.data = new User();
                    result.data.id = "";
                }
                publishResult();
            } catch (JSONException e) {
                Logger.e(".v2api         ", e);
            }
        }
    }

    @Override
    protected SelfParcel<User> getSelfParcel() {
        return parcel -> (User) parcel.readParcelable(User.class.getClassLoader());
    }
}
