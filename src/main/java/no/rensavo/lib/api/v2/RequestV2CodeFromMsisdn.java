/*
 * Asks the server to send a code to a phone number. fromWeb posts a JSON body that holds the
 * number without "+" and sends it with a "usesAppAuthorization" header. parseData treats any
 * parsed answer as success by returning true. Nothing is read from or written to the database.
 * TYPE has the same value as the one in RequestV2CreateAccount.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;

import java.util.HashMap;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account: Request a code for a phone number from server
 */
public class RequestV2CodeFromMsisdn extends DataFlowV2Request<Boolean> {
    static public final String TYPE = "CreateAccount";
    private String msisdn;

    public RequestV2CodeFromMsisdn(String msisdn) {
        super(TYPE);
        this.msisdn = msisdn;
    }

    /**
     * Request code from server
     */
    @Override void fromWeb() {
        restAPI.api().codeFromMsisdn(
                requestBodyBuilder.setBody(getRequestBody(msisdn)).build(),
                new HashMap<String, String>() {{
                    put("usesAppAuthorization", "true");
                }})
                .enqueue(this);
    }

    /**
     * Get JSON Object of the request body
     * @return JSONObject
     */
    public JSONObject getRequestBody(String msisdn) {
        JSONObject body = new JSONObject();
        try {
            // Every "+" is removed, so "+123" is sent as "123".
            body.put("msisdn", msisdn.replace("+", ""));
        } catch (JSONException e) {
            // On JSONException the error is logged and the body is returned without the "msisdn"
            // field.
            Logger.e(".v2api         ", e);
        }

        return body;
    }

    @Override Boolean parseData(JSONObject json) {
        // The content of the answer is ignored, so any response that reaches parsing counts as
        // success.
        return true;
    }

    /* * * * *
    * PARCELABLE RELATED
    * * * * */
    @Override
    protected SelfParcel<Boolean> getSelfParcel() {
        return new SelfParcel<Boolean>() {
            @Override
            public Boolean readFromParcel(final Parcel in) {
                // Reads one byte: 0 gives false, and any other value gives true.
                return in.readByte() != 0;  // myBoolean == true if byte != 0
            }
        };
    }

    /* * * * *
    * NOT IMPLEMENTED
    * * * * */
    @Override void updateDb() {
    }

    /**
     * Declares that this request keeps nothing in the database, which matches the empty updateDb
     * and the null fromDb.
     */
    @Override boolean updatesDB(){
        return false;
    }

    @Override Boolean fromDb() {
        return null;
    }
}
