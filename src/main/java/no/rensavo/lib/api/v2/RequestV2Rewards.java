/*
 * Fetches the user's reward balances from the web API as a list of Balance objects. There is no
 * cache: fromDb returns null and updateDb is empty. getRewards is called without custom headers.
 * parseData reads each entry of the "balances" array with Balance.fromJsonV2, and getSelfParcel
 * rebuilds the list from a Parcel.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;

import no.rensavo.lib.model.Balance;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2Rewards extends DataFlowV2Request<ArrayList<Balance>> {
    public static final String TYPE = "GetRewardsV2";


    public RequestV2Rewards() {
        super(TYPE);
    }

    @Override
    ArrayList<Balance> fromDb() {
        return null;
    }

    @Override
    void updateDb() {

    }

    @Override
    void fromWeb() {
        // No headers map is passed, so only what the API layer adds itself goes with this call.
        restAPI.api().getRewards().enqueue(this);
    }

    @Override
    ArrayList<Balance> parseData(JSONObject responseBody) {
        ArrayList<Balance> balances = new ArrayList<>();

        try {
            // A body without "balances" yields an empty list. A JSONException stops the loop but
            // keeps the balances parsed before it.
            if (responseBody.has("balances")) {
                JSONArray balancesArray = responseBody.getJSONArray("balances");

                for (int i = 0; i < balancesArray.length(); i++) {
                    JSONObject balanceJson = balancesArray.getJSONObject(i);
                    Balance balance = new Balance();
                    balance.fromJsonV2(balanceJson);
                    balances.add(balance);
                }
            }

        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return balances;
    }

    @Override
    protected SelfParcel<ArrayList<Balance>> getSelfParcel() {
        // Each element is created by Balance.CREATOR.
        return (source) -> source.createTypedArrayList(Balance.CREATOR);
    }


}
