/*
 * Fetches the master user's subscriptions from the network only: fromDb returns null, updateDb is
 * empty and updatesDB reports false. parseData turns each entry of the "subscriptions" array into
 * a Subscription, and a parse error keeps the entries read before it.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Subscription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2ListSubscriptions extends DataFlowV2Request<ArrayList<Subscription>> {

    public static final String TYPE = "ListSubscriptionsV2";

    private final LoginManager loginManager;

    public RequestV2ListSubscriptions() {
        super(TYPE);
        // The login manager is captured once here, and fromWeb reads the master user id from it
        // when the call is made.
        this.loginManager = LoginManager.get();
    }

    @Override
    ArrayList<Subscription> fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        this.restAPI.api().getSubscriptionsList(loginManager.getMasterUserId(), getHeaders()).enqueue(this);
    }

    public Map<String, String> getHeaders() {
        Map<String, String> h = new HashMap<>();
        // The inclusive range 0-999 asks for at most the first 1000 subscriptions in one page.
        h.put("Range", "subscriptions=0-999");
        return h;
    }

    @Override
    ArrayList<Subscription> parseData(JSONObject data) {
        ArrayList<Subscription> results = new ArrayList<>();
        try {
            JSONArray subscriptions = data.getJSONArray("subscriptions");
            for (int i = 0 ; i < subscriptions.length(); i++) {
                JSONObject subscription = subscriptions.getJSONObject(i);
                Subscription s = new Subscription();
                s.fromJsonV2(subscription);
                results.add(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return results;
    }

    @Override
    void updateDb() {
    }

    @Override
    protected SelfParcel<ArrayList<Subscription>> getSelfParcel() {
        // Restores the list with Subscription.CREATOR.
        return (SelfParcel<ArrayList<Subscription>>) (parcel) -> parcel.createTypedArrayList(Subscription.CREATOR);
    }

    @Override
    boolean updatesDB() {
        return false;
    }
}
