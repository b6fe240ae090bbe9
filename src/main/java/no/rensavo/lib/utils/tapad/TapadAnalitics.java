/*
 * Sends analytics requests through a lazily created singleton that owns an OkHttp client and a
 * Retrofit TapadApi. get() builds the instance on first use with double-checked locking on a
 * volatile field. sendScreenStart enqueues one request and only logs the outcome. clearAllRequests
 * cancels whatever the shared client has queued or running.
 */
package no.rensavo.lib.utils.tapad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import co.gpmusic.R;

import java.util.concurrent.TimeUnit;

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

public class TapadAnalitics {

    /**
     * Shared by all calls; its dispatcher allows one request at a time, so later enqueued calls
     * wait until earlier ones finish.
     */
    private final OkHttpClient okHttpClient;
    private final TapadApi api;

    /**
     * Timeouts in milliseconds, 15 seconds each.
     */
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int WRITE_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 15000;

    private static volatile TapadAnalitics instance = null;

    private TapadAnalitics() {

        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(1);
        // The BASIC level logs the request line and the response code and size, not headers or
        // bodies.
        HttpLoggingInterceptor logging =
                new HttpLoggingInterceptor(message -> Logger.i(".v2api         " , message));
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(logging)
                .dispatcher(dispatcher)
                .build();

        okHttpClient.dispatcher().cancelAll();
        // The scalars converter hands the response body back as a plain String; the base URL comes
        // from the app config.
        api = new Retrofit.Builder()
                .baseUrl(BeatApp.config().getTapadUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(okHttpClient).build().create(TapadApi.class);

    }

    public static TapadAnalitics get() {
        TapadAnalitics tapadAnalitics = instance;
        if (tapadAnalitics == null) {
            synchronized (TapadAnalitics.class) {
                // Read again under the lock so that two threads racing past the first null check
                // build only one instance.
                tapadAnalitics = instance;
                if (tapadAnalitics == null) {
                    instance = tapadAnalitics = new TapadAnalitics();
                }
            }
        }
        return tapadAnalitics;
    }

    public void clearAllRequests() {
        okHttpClient.dispatcher().cancelAll();
    }

    public TapadApi api() {
        return api;
    }

    public void sendScreenStart(){
        // The device id is sent as a small JSON object inside a query parameter, and the app name
        // goes into the user agent as well as into its own parameter.
        api.requestAnalitics(
                "YOUR_TAPAD_PARTNER_ID",
                "{\"HARDWARE_ANDROID_AD_ID\":\""+ BeatApp.getAndroidDeviceId()+"\"}",
                getUserAgent(BeatApp.getAppContext(),BeatApp.getAppContext().getResources().getString(R.string.app_name)),
                BeatApp.getAppContext().getResources().getString(R.string.app_name)
        ).enqueue(new Callback<String>() {
            // These callbacks only log; on Android, Retrofit runs them on the main thread.
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Logger.i("TAPAD", "Analitics sended. Status code " + response.code() + "  body: " + response.body());
                } else
                    Logger.e("TAPAD", "Analitics sended. Status code " + response.code() + "  body: " + response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.e("TAPAD", "Analitics sended. Status code " + t.getMessage());
            }
        });
    }

    /**
     * Builds name/version (Linux;Android release) plus a fixed player library suffix, for example
     * App/1.2 (Linux;Android 10) ExoPlayerLib/2.10.5; the version becomes ? if the package lookup
     * fails.
     */
    public static String getUserAgent(Context context, String applicationName) {
        String applicationVersion;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            applicationVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            applicationVersion = "?";
        }
        return applicationName + "/" + applicationVersion + " (Linux;Android " + Build.VERSION.RELEASE + ") "
                + "ExoPlayerLib/" + "2.10.5";
    }

}
