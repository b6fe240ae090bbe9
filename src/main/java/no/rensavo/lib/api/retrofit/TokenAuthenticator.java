/*
 * OkHttp authenticator that OkHttp calls when a response needs new credentials. It logs the
 * rejected request with its Authorization value masked, and refuses to retry any URL containing
 * "token". For other requests it refreshes the token and replays the request with the new
 * Authorization header. The refresh runs under a class-wide lock, so threads with stale tokens are
 * handled one at a time. If the refresh fails, onRefreshError either gets an app token (gp and
 * vibe flavors) or, on a 400/401 refresh rejection, stops playback and logs the user out.
 */
package no.rensavo.lib.api.retrofit;

import java.io.IOException;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.TokenInfo;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.Logger;

import okhttp3.Authenticator;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONObject;

public class TokenAuthenticator implements Authenticator {

    private LoginManager loginManager;
    private PlaybackController playbackController;

    public TokenAuthenticator(LoginManager loginManager, PlaybackController playbackController){
        this.loginManager = loginManager;
        this.playbackController = playbackController;
    }

    @Override
    public Request authenticate(Route route, Response response) {

        // Logging is wrapped on its own so that an IOException while reading body metadata can't
        // stop the authentication step.
        try {
            //DO LOG
            String respStatus = String.valueOf(response.code());
            String requestStr = requestToString(response.request());
            String respString = "refresh token Response status:" + respStatus + "\nRequest:\n" + requestStr;
            Logger.i(".v2api         ", respString);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returning null makes OkHttp give up and hand the 401 to the caller. Without this, a
        // failing token request would start another refresh through this same authenticator. The
        // match is a substring test on the whole URL, so any path or query containing "token" is
        // also skipped.
        if (response.request().url().toString().contains("token")){
            return null;
            //Don't pass a refresh request which contains the /token endpoint.
        }
        try {
            // The failed request's headers are passed on so the locked check can tell whether
            // another thread already replaced the token this request was sent with.
            if (refreshToken(response.request().headers())){
                // The rebuilt request gets the current stored token from replaceAuthToken, and
                // OkHttp sends it again.
                return response.request().newBuilder()
                        .headers(AuthenticationInterceptor.replaceAuthToken(response.request().headers(), loginManager))
                        .build();
            }
            else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(".v2api         ", e);
        }
        // Reached only after an IOException during refresh; null delivers the original 401
        // response.
        return null;
    }

    //refresh token and return true if success
    public boolean refreshToken() throws IOException {
        // With null headers the header comparison is skipped, so a token that is currently valid
        // returns true with no network call.
        return refreshToken(null);
    }

    private boolean refreshToken(Headers failedHeaders) throws IOException {
        // A class-wide lock makes concurrent 401s wait in turn. After the first thread refreshes,
        // later threads find a new valid token below and return true without a second token call.
        synchronized (TokenAuthenticator.class) {
            Logger.i(".v2api         ", "refreshToken Thread " + Thread.currentThread().getName());
            // Only the Authorization values are compared: replaceAuthToken moves that header to the
            // end, so the whole header lists differ even when the token is unchanged.
            boolean isValid = loginManager.isCurrentUserTokenValid()
                    && (failedHeaders == null || !String.valueOf(failedHeaders.get("Authorization")).equals(
                            AuthenticationInterceptor.replaceAuthToken(failedHeaders, loginManager).get("Authorization")));
            if(isValid){
                Logger.i(".v2api         ", "refreshToken Thread " + Thread.currentThread().getName()
                        + " valid token, leaving refresh flow");
                return true;
            }
            else {
                Logger.i(".v2api         ", "refreshToken Thread " + Thread.currentThread().getName() + " invalid token, keeping refresh flow");
            }
            // With no stored refresh token, no refresh is tried. onRefreshError(null) can still
            // get an app token in gp/vibe flavors; otherwise it returns false.
            if(LoginManager.get().getRefreshTokenV2() == null){
                Logger.i(".v2api         ", "refreshToken Thread " + Thread.currentThread().getName() + " token is null, dropping refresh flow");
                return onRefreshError(null);
            }
            // The call runs synchronously while the lock is held, so other threads waiting on a
            // 401 block until it finishes.
            retrofit2.Response<JSONObject> refreshTokenResponse = RestAPI.get().api().requestToken(AuthManager.getRefreshToken()).execute();
            if (refreshTokenResponse.isSuccessful()) {
                TokenInfo info = new TokenInfo();
                info.fromJson(refreshTokenResponse.body().toString());
                // The method returns the save result, so a token that was received but not stored
                // drops the retry.
                boolean isOk = loginManager.saveV2TokenInfo(info);
                Logger.i(".v2api         ", "refresh ok 200, token: " + getProtectedToken(info.token) + ", result is "+isOk);
                return isOk;
            } else {
                return onRefreshError(refreshTokenResponse);
            }
        }
    }

    //handle refresh token error
    //returns true if app token is ok
    private boolean onRefreshError(retrofit2.Response<JSONObject> refreshTokenResponse) throws IOException{
        //if application can use app token
        if(BeatApp.config().checkFlavor("gp", "vibe")){
            // In these flavors a failed refresh falls back to an app token. Success stores it and
            // returns true, so the original request is replayed. A failed app-token call falls
            // through to false.
            Logger.i(".v2api         ", "refresh error, trying to get app token");
            retrofit2.Response<JSONObject> appToken = RestAPI.get().api().requestToken(AuthManager.getAppTokenBody()).execute();
            if(appToken.isSuccessful()){
                TokenInfo info = new TokenInfo();
                info.fromJson(appToken.body());
                Logger.i(".v2api         ", "get app token is ok, token " + getProtectedToken(info.token));
                LoginManager.get().setAppTokenInfo(info);
                return true;
            }
        } else {
            // A null response means no refresh token existed; outside gp/vibe this just returns
            // false.
            if (refreshTokenResponse != null) {
                String errorBody = refreshTokenResponse.errorBody().string();
                Logger.i(".v2api         ", "get refresh token failed");
                // Only a 400 or 401 from the token endpoint counts as a rejected refresh, which
                // stops playback and logs out. Other statuses are only logged, and the user stays
                // signed in.
                if (errorBody != null && (refreshTokenResponse.code() == 401 || refreshTokenResponse.code() == 400)) {
                    Logger.e(".v2api         ", errorBody);
                    Logger.e(".v2api         ", "REFRESH ERROR");
                    playbackController.stop();
                    try {
                        // The error body is parsed twice, once per key. A missing key or invalid
                        // JSON throws and ends up in the catch below.
                        String error = new JSONObject(errorBody).getString("error");
                        String errorDesc = new JSONObject(errorBody).getString("error_description");

                        if (!error.equals("invalid_grant")
                                || !errorDesc.contains("refresh")) {
                            //refresh Token error, do logout
                            loginManager.logout(3);
                        } else {
                            loginManager.logout(3);
                        }
                    } catch (Exception e) {
                        // An unreadable error body or missing error fields still ends in
                        // logout(3).
                        loginManager.logout(3);
                    }
                }
                else {
                    Logger.e(".v2api         ", "ERROR REFRESHING TOKEN");
                    Logger.e(".v2api         ", errorBody);
                }
            }
        }
        return false;
    }

    /**
     * Builds a log text: method and URL, the body's content type and length when known, then every
     * header. Content-Type and Content-Length header entries are skipped because the body values
     * already cover them, and Authorization is masked.
     */
    private String requestToString(Request request) throws IOException {
        StringBuilder sb = new StringBuilder();

        final RequestBody requestBody = request.body();
        final boolean hasRequestBody = requestBody != null;

        // Request Method
        sb.append("--> " + request.method() + " " + request.url());
        sb.append("\n");

        if (hasRequestBody) {
            // Request Body headers
            if (requestBody.contentType() != null) {
                sb.append("Content-Type: ");
                sb.append(requestBody.contentType());
                sb.append("\n");
            }
            // OkHttp reports -1 when the body length is unknown, so the line is omitted then.
            if (requestBody.contentLength() != -1) {
                sb.append("Content-Length: ");
                sb.append(requestBody.contentLength());
                sb.append("\n");
            }
        }

        // Request Headers
        final Headers headers = request.headers();
        for (int i = 0, count = headers.size(); i < count; i++) {
            final String name = headers.name(i);
            // Skip headers from the request body as they are explicitly logged above.
            if ("Authorization".equalsIgnoreCase(name)) {
                sb.append(name);
                sb.append(": ");
                // Only a prefix of the Authorization value reaches the log, or a placeholder when
                // its length isn't one of the expected sizes.
                sb.append(getProtectedToken(headers.value(i)));
                sb.append("\n");
            }
            else if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                sb.append(name);
                sb.append(": ");
                sb.append(headers.value(i));
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * Masking by exact length: a 40-character value keeps its first 7 characters, a 47-character
     * value its first 14. Null gives "noToken" and any other length gives "badToken", so an
     * unexpected format is never logged in full.
     */
    private String getProtectedToken(String tk){
        if(tk == null)
            return "noToken";
        else if(tk.length() == 40)
            return tk.substring(0, 7);
        else if(tk.length() == 47)
            return tk.substring(0, 14);
        else
            return "badToken";
    }
}
