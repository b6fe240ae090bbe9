/*
 * Deletes a user on the server by id and passes this request as the callback. The answer is not
 * parsed, and no database is read or written.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;

import no.rensavo.lib.model.SelfParcel;

import org.json.JSONObject;

/**
 * Account: Delete user
 */
public class RequestV2DeleteUser extends DataFlowV2Request<String> {
    static public final String TYPE = "RequestV2DeleteUser";
    private String userId;

    public RequestV2DeleteUser(String userId) {
        super(TYPE);
        this.userId = userId;
    }

    /**
     * Delete user from server
     */
    @Override void fromWeb() {
        // The id is sent as given. No login check is made here, unlike the subscription request.
        restAPI.api().deleteUser(userId).enqueue(this);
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
    @Override void updateDb() {
    }

    @Override boolean updatesDB(){
        return false;
    }

    @Override String fromDb() {
        return null;
    }

    /**
     * Returns an empty string whatever the server answers.
     */
    @Override String parseData(JSONObject json) {
        return "";
    }
}
