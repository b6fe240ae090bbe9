/*
 * Holds the process-wide REST client. get lazily creates the single instance, and init must run
 * before api or clearAllRequests, since only init sets the fields they read. init builds one
 * OkHttpClient with timeouts, a token authenticator and three interceptors, then binds NetworkApi
 * to the configured v2 server URL.
 */
package no.rensavo.lib.api.retrofit;

import java.util.concurrent.TimeUnit;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.Logger;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RestAPI {

    /**
     * The timeouts are in milliseconds, passed with TimeUnit.MILLISECONDS: 15000 gives 15 seconds
     * each for connect, read and write.
     */
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int WRITE_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 15000;

    private TokenAuthenticator tokenAuthenticator;
    private NetworkApi api;
    private OkHttpClient okHttpClient;

    private RestAPI() {
    }

    public void init(LoginManager loginManager, PlaybackController playbackController) {

        Dispatcher dispatcher = new Dispatcher();
        // When multiple requests are disabled, the dispatcher runs at most one enqueued call at a
        // time and queues the rest. Synchronous execute calls are not limited by this setting.
        if (!BeatApp.solver().isMultipleRequestsEnabled()) {
            dispatcher.setMaxRequests(1);
        }
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message ->
                Logger.i(".v2api         ", message));
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        tokenAuthenticator = new TokenAuthenticator(loginManager, playbackController);
        // Application interceptors run in the order added: user agent, then authentication, then
        // logging. OkHttp asks the authenticator for a retry request when a response is 401.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .authenticator(tokenAuthenticator)
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new AuthenticationInterceptor(loginManager))
                .addInterceptor(httpLoggingInterceptor)
                .dispatcher(dispatcher)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BeatApp.solver().config().getServerUrlV2())
                .addConverterFactory(JSONObjectConverterFactory.create())
                .client(okHttpClient)
                .build();

        api = retrofit.create(NetworkApi.class);
    }

    private static volatile RestAPI instance;

    /**
     * This is double-checked locking. The volatile field makes the fully built instance visible to
     * other threads, and the local copy saves a second volatile read once the instance is set.
     */
    public static RestAPI get() {
        RestAPI localInstance = instance;
        if (localInstance == null) {
            synchronized (RestAPI.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new RestAPI();
                }
            }
        }
        return localInstance;
    }

    public void clearAllRequests() {
        // This cancels both queued and running calls on the shared dispatcher, and their callbacks
        // receive an IOException.
        okHttpClient.dispatcher().cancelAll();
    }

    public NetworkApi api() {
        return api;
    }

}
