/*
 * Calls the userSecurityCode endpoint for the logged-in user and reports only whether the call
 * succeeded. exec registers the listener through the base class before enqueueing. onResponse then
 * sets result.data to a boolean and publishes it on both the success and the failure branch.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.RuntimeLogger;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RequestV2UserSecurityCode extends BaseV2Request<Boolean> {
    public static final String TYPE = "RequestV2UserSecurityCode";
    private LoginManager loginManager;

    public RequestV2UserSecurityCode() {
        super(TYPE);
        loginManager = LoginManager.get();
    }

    @Override
    public void exec(IResultListener<Boolean> listener) {
        // The base exec runs first so the listener is in place before any response can publish.
        super.exec(listener);

        RuntimeLogger.add("Request (v2): " + type + "...", false);
        Call<JSONObject> call = restAPI.api().userSecurityCode(loginManager.getLoggedUserId());
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // A successful response publishes true, any other false. The body is not read.
        if (response.isSuccessful()) {
            RuntimeLogger.add("Request (v2): " + type + " - OK", false);
            result.data = true;

            publishResult();
        } else {
            RuntimeLogger.add("Request (v2): " + type + " - failed: " + response.code(), false);
            result.data = false;
            publishResult();
        }
    }

    @Override
    protected SelfParcel<Boolean> getSelfParcel() {
        // A nonzero byte restores true and a zero byte restores false; for example, 1 gives true.
        return parcel -> {
            return (parcel.readByte() != 0);
        };
    }
}
