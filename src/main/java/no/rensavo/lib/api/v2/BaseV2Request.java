/*
 * Abstract base for v2 API requests that is also their Retrofit callback for JSON responses. The
 * constructor captures the shared REST client, database and config. exec stores the listener and
 * creates the result object. publishResult then hands that result to the listener, tagged with the
 * source it came from (network, database, or both). A network failure fills the result's error
 * text and publishes it as a network result.
 */
package no.rensavo.lib.api.v2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BeatConfig;
import no.rensavo.lib.api.retrofit.RequestBodyBuilder;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public  abstract class BaseV2Request<T>implements Callback<JSONObject> {
    public static final String NETWORK = "network";
    public static final String DB = "db";
    public static final String DB_AND_NETWORK = "db_and_network";
    /**
     * Source-retention markers for the string constants above; they have no elements and are not
     * checked at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceType{}

    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestType {}

    IResultListener<T> listener;
    /**
     * By default the source is both database and network; setRequestType can change this before
     * exec.
     */
    String requestType = DB_AND_NETWORK;
    protected String type;
    protected V2Result<T> result;
    protected final RequestBodyBuilder requestBodyBuilder;
    protected final RestAPI restAPI;
    protected final BeatDB beatDB;
    protected final BeatConfig config;

    /**
     * cancel only clears this flag; it does not cancel any Retrofit call that is already running.
     */
    boolean completeRequest = true;

    public BaseV2Request(String type) {
        this.type = type;
        restAPI = RestAPI.get();
        beatDB = BeatDB.get();
        config = BeatApp.config();
        requestBodyBuilder = new RequestBodyBuilder();
    }

    public IResultListener<T> getListener() {
        return listener;
    }

    /**
     * Must run before any response arrives: onFailure and publishResult write to result, which
     * exists only after this.
     */
    public void exec(IResultListener<T> lis) {
        listener = lis;
        result = new V2Result<>(getSelfParcel());
        result.requestType = type;
    }

    public void cancel(){
        completeRequest = false;
    }

    public String type() {
        return type;
    }

    public void setRequestType(String requestType){
        this.requestType = requestType;
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        Logger.e(t.toString());
        result.errorRetrofit = t.toString();
        publishResult(NETWORK);
    }

    /**
     * Without an argument the result is tagged as a network result. A null listener makes
     * publishing a no-op.
     */
    protected void publishResult() {
        if (listener != null)
            listener.onResult(result, NETWORK);
    }

    protected void publishResult(String responseType) {
        if (listener != null)
            listener.onResult(result, responseType);
    }

    protected abstract SelfParcel<T> getSelfParcel();
}
