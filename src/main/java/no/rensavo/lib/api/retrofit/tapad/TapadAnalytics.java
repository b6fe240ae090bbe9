/*
 * Lazily created singleton that owns a separate OkHttp client and Retrofit instance for the
 * analytics endpoint. It uses 15-second timeouts and BASIC logging. Its dispatcher allows one
 * request at a time, so queued calls run one after another. sendScreenStart builds the query
 * parameters and enqueues an asynchronous GET whose callback only logs the outcome.
 * clearAllRequests cancels whatever this client has queued or running.
 */
package no.rensavo.lib.api.retrofit.tapad;

import com.google.android.exoplayer2.util.Util;

import java.util.concurrent.TimeUnit;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.utils.Logger;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class TapadAnalytics {

    /**
     * All three timeouts are in milliseconds: 1000 * 15 = 15000 ms.
     */
    public static final int CONNECT_TIMEOUT = 1000 * 15;
    public static final int WRITE_TIMEOUT = 1000 * 15;
    public static final int READ_TIMEOUT = 1000 * 15;

    private final OkHttpClient okHttpClient;
    private final TapadApi api;
    /**
     * volatile so that a thread reading a non-null instance in the unlocked check in get() sees a
     * fully constructed object.
     */
    private static volatile TapadAnalytics instance;

    private TapadAnalytics(){
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(1); //prevent simultaneous requests regardless of the number of hosts.

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> Logger.i(".v2api         ", message));
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .dispatcher(dispatcher)
                .build();

        // just in case of an already running restapi request
        okHttpClient.dispatcher().cancelAll();


        // The scalars converter makes the response body arrive as a plain String; the base URL
        // comes from the app config.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BeatApp.config().getTapadUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(okHttpClient)
                .build();

        api = retrofit.create(TapadApi.class);
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads from both
     * building a client.
     */
    public static TapadAnalytics get(){
        if (instance == null) {
            synchronized (TapadAnalytics.class) {
                if (instance == null) {
                    instance = new TapadAnalytics();
                }
            }
        }
        return instance;
    }

    /**
     * Affects only this analytics client, not the main REST client.
     */
    public void clearAllRequests() {
        // just in case of an already running restapi request
        okHttpClient.dispatcher().cancelAll();
    }

    public TapadApi api() {
        return api;
    }

    public void sendScreenStart(){
        // The same string, built by ExoPlayer's Util.getUserAgent from the app context and app
        // name, is sent as both ta_ua and ta_app.
        String app = Util.getUserAgent(BeatApp.getAppContext(),
                BeatApp.getAppContext().getResources().getString(R.string.app_name));
        String partnerId = "2844";
        // A one-key JSON object built by string concatenation around the Android device id, sent
        // as a query parameter.
        String typedDid = "{\"HARDWARE_ANDROID_AD_ID\":\"" + BeatApp.getAndroidDeviceId() + "\"}";
        String userAgent = app;
        Call<String> requestLog = api.requestAnalytics(partnerId, typedDid, userAgent, app);

        // Asynchronous: the result is only logged. Neither an error status nor a network failure
        // is retried or reported to the caller.
        requestLog.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    Logger.i("TAPAD", "Analytics sent. Status code " + response.code() + "  body: " + response.body());
                }
                else {
                    Logger.e("TAPAD", "Analytics sent. Status code " + response.code() + "  body: " + response.body());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.e("TAPAD", "Analytics sent. Status code " + t.getMessage());
            }
        });
    }


}
