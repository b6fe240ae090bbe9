/*
 * Asks the server to activate a subscription product for the logged-in user, posting the product
 * id, the renewable flag and, in some cases, "confirmed": false. fromWeb sends nothing when no
 * user is authenticated, so no network callback is published from here in that case. parseData
 * always yields an empty string and updatesDB is false, so a success carries no data and nothing
 * is stored. A 403 for this request is handled in
 * DataFlowV2Request.checkErrorFor403RequestActiveSubscriptions.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2ActivateSubscription extends DataFlowV2Request<String> {

	public static final String TYPE = "ActivateSubscriptionV2";
	
	private String subId = null;
	private boolean renewable = true;
	/**
	 * Stays true unless the three-argument constructor is given false in the gp or vibe flavor.
	 */
	private boolean confirmed = true;


	private LoginManager loginManager;

	public RequestV2ActivateSubscription(String subscriptionID, boolean renewable) {
		super(TYPE);
		this.subId = subscriptionID;
		this.renewable = renewable;

		loginManager = LoginManager.get();
	}
	public RequestV2ActivateSubscription(String subscriptionID, boolean renewable, boolean confirmed) {
		super(TYPE);
		this.subId = subscriptionID;
		this.renewable = renewable;
		// config is inherited and already set by super(), so it can be read here. In any other
		// flavor, a false argument is ignored.
		if(!confirmed && config.checkFlavor("gp", "vibe")){
			this.confirmed = false;
		}

		loginManager = LoginManager.get();
	}
	 
	
	@Override
	String fromDb() {
		return null;
	}

	@Override
	void fromWeb() {
		if (loginManager.isAuthenticated()) {
			String userId = loginManager.getLoggedUserId();

			restAPI.api().activateSubscription(
				requestBodyBuilder.setBody(
					getRequestBody(subId, renewable, confirmed)
				).build()
				, userId
			).enqueue(this);
		}
	}

	@Override
	void updateDb() {

	}

	private JSONObject getRequestBody(String productId, boolean renewable, boolean confirmed) {
		JSONObject request = new JSONObject();
		try {
			request.put("product_id", productId);
			request.put("renewable", renewable);
			// The key is sent only when confirmed is false; otherwise the body holds only
			// product_id and renewable.
			if(!confirmed) {
				request.put("confirmed", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}


	@Override
	protected SelfParcel<String> getSelfParcel() {
		return Parcel::readString;
	}


	@Override
	boolean updatesDB() {
		return false;
	}

	@Override
	String parseData(JSONObject jsonData) {
		return "";
	}
}
