/*
 * Asks an operator endpoint, chosen by the app flavor, for the caller's MSISDN and its signature.
 * There is no database side: fromDb returns null and updateDb is empty. The response body is
 * ignored, and parseData reads both values from the response headers.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.MsisdnResponse;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONObject;

public class RequestV2MsisdnForCookie extends DataFlowV2Request<MsisdnResponse> {

    public static final String TYPE = "RequestV2MsisdnForCookie";

    private static final String URL_PATH_VIBE = "http://msisdn.operator-two.example";
    private static final String URL_PATH_SPLASH = "http://msisdn.operator-three.example";

    private boolean addHeaders;

    public RequestV2MsisdnForCookie(boolean addHeaders) {
        super(TYPE);
        this.addHeaders = addHeaders;
    }

    @Override
    MsisdnResponse fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        this.restAPI.api().requestCookieForLogin(getUrlPath(), getHeaders(addHeaders)).enqueue(this);
    }

    @Override
    MsisdnResponse parseData(JSONObject data) {
        MsisdnResponse response = new MsisdnResponse();

        // Each header is copied only when present, so a missing one leaves that field at the
        // MsisdnResponse default.
        if (responseHeaders != null && responseHeaders.containsKey("X-Msisdn")) {
            response.msisdn = responseHeaders.get("X-Msisdn");
        }

        if (responseHeaders != null && responseHeaders.containsKey("X-Msisdn-Signature")) {
            response.msisdn_signature = responseHeaders.get("X-Msisdn-Signature");
        }
        return response;
    }

    /**
     * Returns an empty map whatever the flag is, so fromWeb sends no extra headers.
     */
    public Map<String, String> getHeaders(boolean addAcceptLanguageHeader) {
        return new HashMap<>();
    }

    public String getUrlPath() {
        // Flavors are checked in the order gp, vibe, splash. The gp URL comes from a string
        // resource and the other two from the constants above; any other flavor yields an empty
        // string.
        if (config.checkFlavor("gp")) {
            return no.rensavo.lib.BeatApp.getAppContext().getString(co.gpmusic.R.string.config_operator_url_gp);
        } else if (config.checkFlavor("vibe")) {
            return URL_PATH_VIBE;
        } else if (config.checkFlavor("splash")) {
            return URL_PATH_SPLASH;
        }
        return "";
    }

    @Override
    protected SelfParcel<MsisdnResponse> getSelfParcel() {
        return (parcel) -> parcel.readParcelable(MsisdnResponse.class.getClassLoader());
    }

    @Override
    void updateDb() {
    }
}
