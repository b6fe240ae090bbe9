/*
 * Asks the v2 API to send a security code to a phone number and reports back only a Boolean for
 * whether the call succeeded. exec hands the listener to the base class and logs the start. It
 * then posts the JSON body from getRequestBody and enqueues this object as the callback.
 * onResponse logs the outcome with RuntimeLogger and sets result.data before publishing.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RequestV2SecurityCode extends BaseV2Request<Boolean> {

    private final String msisdn;

    public static final String TYPE = "SecurityCode";

    public RequestV2SecurityCode(String msisdn) {
        super(TYPE);
        this.msisdn = msisdn;
    }


    @Override
    public void exec(IResultListener<Boolean> responseListener) {
        super.exec(responseListener);
        RuntimeLogger.add("Request (v2): " + type + "...", false);
        restAPI.api().securityCode(requestBodyBuilder.setBody(getRequestBody()).build()).enqueue(this);

    }

    @Override
    public void onResponse(Call<JSONObject> call, retrofit2.Response<JSONObject> response) {
        // This override publishes true on success. An unsuccessful response publishes false from
        // here.
        if (response.isSuccessful()) {
            RuntimeLogger.add("Request (v2): " + type + " - OK", false);
            result.data = true;
            publishResult();
        } else {
            // The HTTP status code is logged so that a failed request can be told apart in the
            // runtime log.
            RuntimeLogger.add("Request (v2): " + type + " - failed: " + response.code(), false);
            result.data = false;
            publishResult();
        }
    }

    public JSONObject getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Every "+" is removed, not only a leading one. For example, "+4712345678" becomes
            // "4712345678". Only JSONException is caught, so a null msisdn fails here with a
            // NullPointerException.
            jsonObject.put("msisdn", msisdn.replace("+", ""));

        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

        return jsonObject;
    }

    @Override
    protected SelfParcel<Boolean> getSelfParcel() {
        // The Boolean travels as one byte, and any nonzero byte reads back as true.
        return incoming -> incoming.readByte() != 0;
    }
}
