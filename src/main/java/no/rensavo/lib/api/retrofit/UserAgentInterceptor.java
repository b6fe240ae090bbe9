/*
 * OkHttp interceptor that appends a User-Agent header to every outgoing request. The value is
 * built from the app name, the version name, an SDK version, the VM and Android release, and the
 * device model and bootloader.
 */
package no.rensavo.lib.api.retrofit;

import android.os.Build;
import android.util.Log;

import java.io.IOException;

import no.rensavo.lib.BeatApp;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        Log.d(".v2api         ", "intercepted UserAgent : " + originalRequest.url());

        Request requestWithHeaders = originalRequest.newBuilder()
                .headers(addUserAgentHeader(originalRequest.headers()))
                .build();

        return chain.proceed(requestWithHeaders);
    }

    private Headers addUserAgentHeader(Headers headers) {
        Headers.Builder newHeaders = headers.newBuilder();
        // add, not set: a User-Agent already on the request is kept, and this one is added as a
        // second value.
        newHeaders.add("User-Agent", getUserAgent());
        return newHeaders.build();
    }

    public static String getUserAgent(){
        String sdk = "4.4.8";
        String vm = System.getProperty("java.vm.name") + "/" + System.getProperty("java.vm.version");
        String platformVersion = Build.VERSION.RELEASE;

        String deviceName = BeatApp.getDeviceModel();
        String deviceBuild = BeatApp.getBootloader();

        // The result has a trailing space, e.g. "Myapp/2.1 BeatSDK/4.4.8 <vm name>/<vm version>
        // (Linux;Android <release>; <model> Build/<bootloader>) ".
        String pattern = "%s/%s BeatSDK/%s %s (Linux;Android %s; %s Build/%s) ";

        String appName = BeatApp.solver().getAppName();
        // Upper-cases only the first character. An empty app name would throw here.
        appName = appName.substring(0, 1).toUpperCase() + appName.substring(1);
        // substring(1) drops the first character of the version name, so the version name must be
        // at least one character long.
        String userAgent = String.format(pattern, appName,
                BeatApp.solver().getVersionName().substring(1), sdk, vm, platformVersion, deviceName, deviceBuild);
        return userAgent;
    }
}
