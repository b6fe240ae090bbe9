package no.rensavo.lib.api.v2;

import android.content.Intent;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.events.ChargeEvent;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Account: Charge user
 */
public class RequestV2Charge extends DataFlowV2Request<String> {
    static public final String TYPE = "RequestV2Charge";
    private String entity_id;
    private String entity_type;
    private LoginManager loginManager;

    /**
     * Charge the logged user for a album / track offline
     */
    public RequestV2Charge(boolean isTrack, String itemId) {
        super(TYPE);
        // Any other flag value cannot arise, so entity_type is always "track" or "release".
        this.entity_type = isTrack ? "track" : "release";
        this.entity_id = itemId;
        loginManager = LoginManager.get();
    }

    /**
     * Charge the logged user on the server
     */
    @Override void fromWeb() {
        // When no user is logged in, nothing is enqueued and this request gets no response.
        if(loginManager.isAuthenticated()) {
            restAPI.api().charge(
                    loginManager.getLoggedUserId(),
                    requestBodyBuilder.setBody(getRequestBody(entity_id, entity_type)).build())
                    .enqueue(this);
        }
    }

    /**
     * Get JSON Object of the request body
     * @return JSONObject
     */
    public JSONObject getRequestBody(String entity_id, String entity_type) {
        JSONObject body = new JSONObject();
        try {
            // The reason is always "offlining", whatever the entity.
            body.put("reason", "offlining");
            body.put("entity_type", entity_type);
            body.put("entity_id", entity_id);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

        return body;
    }

    @Override public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // The base handling runs before the broadcast, so listeners are notified after it.
        super.onResponse(call, response);

        // Notify successful charge event
        if(response.isSuccessful()) {
            Intent intent = new Intent("no.rensavo.CHARGE");

            // We can only charge track or album
            ChargeEvent chargeEvent = null;
            // The first ChargeEvent argument separates track (0) from release (1). Because
            // entity_type is fixed by the constructor, chargeEvent is never left null.
            if (entity_type.equals("track"))
                chargeEvent = new ChargeEvent(0, 0, "",
                        entity_id);
            else if (entity_type.equals("release"))
                chargeEvent = new ChargeEvent(1, 0, "",
                        entity_id);

            intent.putExtra("ChargeEvent", chargeEvent);
            // The broadcast is local, so only receivers in this app process get the
            // "no.rensavo.CHARGE" event.
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
        } else {
            // A refused charge goes to the receivers' error branch (extra 1) with the error body
            // that the base handling read.
            Intent intent = new Intent("no.rensavo.CHARGE");
            intent.putExtra("ChargeEvent", new ChargeEvent(entity_type.equals("track") ? 0 : 1, 1,
                    result.errorRetrofit, entity_id));
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
        }
    }

    /* * * * *
    * NOT IMPLEMENTED
    * * * * */
    @Override String fromDb() {
        return null;
    }

    @Override String parseData(JSONObject json) {
        return "";
    }

    @Override void updateDb() {
    }

    @Override boolean updatesDB() {
        return false;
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
}
