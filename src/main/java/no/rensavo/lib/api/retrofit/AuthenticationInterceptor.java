/*
 * OkHttp interceptor that adds a JSON Content-Type, a bearer Authorization header and an X-Country
 * header to each request, except requests whose URL contains "token" or "msisdn", which pass
 * through untouched. Visitors get the app token and other users get the user v2 token, unless a
 * usesAppAuthorization header on the request picks the token; that header is then stripped.
 * replaceAuthToken is a separate static helper that sets or adds Authorization from the current
 * LoginManager state.
 */
package no.rensavo.lib.api.retrofit;

import android.util.Log;

import java.io.IOException;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthenticationInterceptor implements Interceptor {
    private LoginManager loginManager;
	public static final String USES_APP_AUTHORIZATION_HEADER = "usesAppAuthorization";

    public AuthenticationInterceptor(LoginManager loginManager) {
		this.loginManager = loginManager;
    }


	@Override
	public Response intercept(Chain chain) throws IOException {
		Request original = chain.request();
		Log.d(".v2api         ", "intercepted oauth : " + original.url());

		// This is a substring match on the full URL, so any path or query containing these words
		// skips the added headers.
		if (original.url().toString().contains("token") || original.url().toString().contains("msisdn")) {
			Log.d(".v2api         ", "intercepted oauth : skipped");

			return chain.proceed(original);
		} else {
			Log.d(".v2api         ", "intercepted oauth : added");
		}

		Headers headers = getAuthHeaders(original.headers());

		Request request = original.newBuilder()
				.headers(headers)
				.build();

		return chain.proceed(request);
	}

	private Headers getAuthHeaders(Headers originalHeaders) {
		Headers.Builder newHeadersBuilder = originalHeaders.newBuilder();

		// add appends, so a Content-Type already on the request is kept next to this one.
		newHeadersBuilder.add("Content-Type", "application/json");

		boolean usesAppAuthorization = loginManager.isVisitor();

		// Only the value "true", in any letter case, selects the app token; any other value
		// selects the user token. The header is then removed, so it is never sent.
		if (newHeadersBuilder.get(USES_APP_AUTHORIZATION_HEADER) != null) {
			// Because of the logic below, it's possible to override which token to use based on
			// a custom header, that is then removed
			usesAppAuthorization = Boolean.parseBoolean(originalHeaders.get(USES_APP_AUTHORIZATION_HEADER));
			newHeadersBuilder.removeAll(USES_APP_AUTHORIZATION_HEADER);
		}

		String authToken = usesAppAuthorization ? loginManager.getAppToken() : loginManager.getUserTokenV2();
		// With a null token, any Authorization header already on the request is left unchanged.
		if (null != authToken)
			newHeadersBuilder.set("Authorization", "Bearer " + authToken);
		newHeadersBuilder.add("X-Country", BeatApp.solver().config().getxCountry());
		return newHeadersBuilder.build();
	}

	/**
	 * Returns a copy of the headers with Authorization set to a fresh bearer token chosen by
	 * visitor state, adding the header when absent; the usesAppAuthorization header is not
	 * consulted here.
	 */
	static Headers replaceAuthToken(Headers originalHeaders, LoginManager loginManager) {
		Headers.Builder newHeadersBuilder = originalHeaders.newBuilder();

		final String authHeaderKey = "Authorization";
		if (null == newHeadersBuilder.get(authHeaderKey)) { // if header not set, add header as default
			newHeadersBuilder.add(authHeaderKey, generateTokenHeaderValue(loginManager));
		} else {
			for (String name : originalHeaders.names()) {
				if (authHeaderKey.equalsIgnoreCase(name)) {
					// same header, replace value with the new one:
					newHeadersBuilder.set(authHeaderKey, generateTokenHeaderValue(loginManager));
				}
			}
		}
		return newHeadersBuilder.build();
	}

	private static String generateTokenHeaderValue(LoginManager loginManager) {
		return "Bearer " + (loginManager.isVisitor() ? loginManager.getAppToken() : loginManager.getUserTokenV2());
	}
}
