/*
 * Redeems a coupon code for the logged-in user by sending it in a JSON body of the form {"coupon":
 * code} together with auth headers. Nothing is cached. fromDb returns null, updatesDB reports
 * false and updateDb does nothing. parseData ignores the response body and returns an empty
 * string, so a non-null result just marks that the call went through.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2RedeemCoupon extends DataFlowV2Request<String> {
    public static final String TYPE = "ListSubscriptionsV2";

    private String coupon;

    private final LoginManager loginManager;

    public RequestV2RedeemCoupon(String coupon) {
        super(TYPE);

        this.coupon = coupon;

        // The LoginManager is captured once. It supplies the user id, token and authentication
        // check used in fromWeb and getHeaders.
        loginManager = LoginManager.get();
    }

    @Override
    String fromDb() {
        return null;
    }

    @Override
    boolean updatesDB() {
        return false;
    }

    @Override
    void updateDb() {
    }

    @Override
    void fromWeb() {
        // When the user is not authenticated nothing is enqueued, so this request gets no callback
        // at all.
        if (loginManager.isAuthenticated()) {
            restAPI.api().redeemCoupon(loginManager.getLoggedUserId(),
                    requestBodyBuilder.setBody(getRequestBody(coupon)).build(), getHeaders()).enqueue(this);
        }
    }

    @Override
    String parseData(JSONObject responseBody) {
        // The body is not read; an empty string stands for success.
        return "";
    }

    private JSONObject getRequestBody(String coupon) {
        JSONObject couponJson = new JSONObject();
        try {
            // If put throws, the error is logged and an empty JSON object is sent instead.
            couponJson.put("coupon", coupon);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

        return couponJson;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + loginManager.getUserTokenV2());
        headers.put("X-User-Id", loginManager.getLoggedUserId());
        // The country header comes from the app-wide config read through BeatApp.solver().
        headers.put("X-Country", BeatApp.solver().config().getxCountry());
        return headers;
    }

    @Override
    protected SelfParcel<String> getSelfParcel() {
        return Parcel::readString;
    }


}
