/*
 * Removes one subscription of the logged-in user on the server. fromWeb sends the call only while
 * LoginManager reports an authenticated user, using that user's id together with the subscription
 * id. No result is parsed or stored, and the database is not used.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONObject;

/**
 * Account: Delete subscription
 */
public class RequestV2DeleteSubscription extends DataFlowV2Request<String> {
    static public final String TYPE = "DeleteSubscriptionV2";
    private String subId;
    /**
     * Taken once in the constructor. The authentication check itself happens later, when fromWeb
     * runs.
     */
    private LoginManager loginManager;

    public RequestV2DeleteSubscription(String subscriptionId) {
        super(TYPE);
        this.subId = subscriptionId;
        this.loginManager = LoginManager.get();
    }

    /**
     * Remove the subscription associated with the given id
     */
    @Override void fromWeb() {
        // Without a logged-in user no call is queued, so this request's callback never runs.
        if(loginManager.isAuthenticated()) {
            restAPI.api().deleteSubscription(
                    loginManager.getLoggedUserId(),
                    subId)
                    .enqueue(this);
        }
    }

    /* * * * *
    * PARCELABLE RELATED
    * * * * */
    @Override
    protected SelfParcel<String> getSelfParcel() {
        return new SelfParcel<String>() {
            @Override
            public String readFromParcel(final Parcel in) {
                return in.readString();
            }
        };
    }

    /* * * * *
    * NOT IMPLEMENTED
    * * * * */
    @Override
    String fromDb() {
        return null;
    }

    @Override
    String parseData(JSONObject json) {
        // An empty string stands for any answer, since the request returns no data.
        return "";
    }

    @Override
    void updateDb() {
    }

    @Override
    boolean updatesDB() {
        return false;
    }
}
