/*
 * Creates an account on the server for a phone number. The number is stored without "+" when the
 * request is built. fromWeb posts it in a JSON body with a "usesAppAuthorization" header and
 * passes this request as the callback. parseData returns true for any parsed answer, and the
 * database is not used.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;

import java.util.HashMap;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account: Create new account from server
 */
public class RequestV2CreateAccount extends DataFlowV2Request<Boolean> {
    static public final String TYPE = "CreateAccount";
    private String msisdn;

    public RequestV2CreateAccount(String msisdn) {
        super(TYPE);
        // Strips every "+" once, here. The replace in getRequestBody therefore finds nothing left
        // to remove. A null msisdn throws NullPointerException at this point, before any request
        // exists.
        this.msisdn = msisdn. replace("+", "");
    }

    /**
     * Create account from server
     */
    @Override void fromWeb() {
        restAPI.api().createAccount(
                requestBodyBuilder.setBody(getRequestBody()).build(),
                new HashMap<String, String>() {{
                    put("usesAppAuthorization", "true");
                }})
                .enqueue(this);
    }

    /**
     * Get JSON Object of the request body
     * @return JSONObject
     */
    public JSONObject getRequestBody() {
        JSONObject body = new JSONObject();
        try {
            // When ValidationUtils.present rejects the number, the body is sent as an empty JSON
            // object.
            if (ValidationUtils.present(msisdn))
                body.put("msisdn", msisdn.replace("+", ""));
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

        return body;
    }

    /**
     * Success is assumed from any response that gets parsed. The body is not inspected.
     */
    @Override Boolean parseData(JSONObject json) {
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
                // A nonzero byte means true.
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
     * No database work: updateDb is empty and fromDb returns null.
     */
    @Override boolean updatesDB(){
        return false;
    }

    @Override Boolean fromDb() {
        return null;
    }
}
