/*
 * Sends one invitation built from an InvitationData and reports success as a Boolean. exec
 * registers the listener through the base class and logs the request. It then wraps the JSON body
 * from getRequestBody in the shared request body builder and enqueues the call with this object as
 * callback. onResponse logs the status and publishes the result.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.InvitationData;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Posts one invitation. The result is true once a successful response arrives.
 */
public class RequestV2Invite extends BaseV2Request<Boolean> {
    public static final String TYPE = "PostInvite";

    private InvitationData invitationData;

    public RequestV2Invite(InvitationData invitationData) {
        super(TYPE);
        this.invitationData = invitationData;
    }

    @Override
    public void exec(IResultListener<Boolean> listener) {
        super.exec(listener);

        // The whole invitation goes to the runtime log through its toString before the call is
        // made.
        RuntimeLogger.add("Request (v2): " + type + ": invitationData: " + invitationData.toString(), false);

        RuntimeLogger.add("Request (v2): " + type + "...", false);

        this.restAPI.api().invite(this.requestBodyBuilder.setBody(getRequestBody(invitationData)).build()).enqueue(this);
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // A successful response is logged as OK and published as true; an error status is published as false.
        boolean ok = response.isSuccessful();
        RuntimeLogger.add("Request (v2): " + type + (ok ? " - OK" : " - FAILED: " + response.code()), false);

        result.data = ok;
        publishResult();
    }


    /**
     * firstname is always put; lastname, msisdn and email are added only when
     * ValidationUtils.present accepts them. An invite with only a first name and an email
     * therefore sends exactly those two keys.
     */
    public JSONObject getRequestBody(InvitationData originalInvitationData) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("firstname", originalInvitationData.firstName);
            if (ValidationUtils.present(originalInvitationData.lastName)) payload.put("lastname", originalInvitationData.lastName);
            if (ValidationUtils.present(originalInvitationData.msisdn)) payload.put("msisdn", originalInvitationData.msisdn);
            if (ValidationUtils.present(originalInvitationData.email)) payload.put("email", originalInvitationData.email);
        } catch (JSONException e) {
            // The error is logged and the partly filled payload is still returned and sent.
            Logger.e(".v2api         ", e);
        }
        return payload;
    }

    @Override
    protected SelfParcel<Boolean> getSelfParcel() {
        // One byte per Boolean; any non-zero byte reads back as true.
        return (parcel) -> parcel.readByte() != 0;
    }
}
