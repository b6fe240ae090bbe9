/*
 * Asks the API to set a new password from a code, the new password and a phone number, then
 * publishes true or false according to whether the HTTP response was successful. The response body
 * itself is never read.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RequestV2NewPassword extends BaseV2Request<Boolean> {

	public static final String TYPE = "SetNewPassword";

	private String code;
	private String password;
	private String msisdn;

	public RequestV2NewPassword(String code, String password, String msisdn) {
		super(TYPE);
		this.code = code;
		this.password = password;
		this.msisdn = msisdn;
	}

	@Override
	protected SelfParcel<Boolean> getSelfParcel() {
		// The Boolean is read back from a parcel as one byte, and any non-zero value means true.
		return p -> p.readByte() != 0;
	}

	@Override
	public void exec(IResultListener<Boolean> resultCallback) {
		super.exec(resultCallback);
		RuntimeLogger.add("Request (v2): " + this.type + "...", false);

		restAPI.api().newPassword(requestBodyBuilder.setBody(getRequestBody()).build()).enqueue(this);
	}

	@Override public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
		// A non-successful response publishes false.
		if (response.isSuccessful()) {
			RuntimeLogger.add("Request (v2): " + this.type + " - OK", false);
			result.data = true;
			publishResult();
		} else {
			RuntimeLogger.add("Request (v2): " + this.type + " - FAILED (" + response.code() + ")", false);
			result.data = false;
			publishResult();
		}
	}

	public JSONObject getRequestBody() {
		JSONObject body = new JSONObject();
		try {
			body.put("code", this.code);
			body.put("password", this.password);
			// Every "+" in the number is removed, not only a leading one, so "+4712345678" is sent
			// as "4712345678".
			body.put("msisdn", this.msisdn.replace("+", ""));

		}
		catch (JSONException ex) {
			Logger.e(".v2api         ", ex);
		}

		return body;
	}

}
