/*
 * Reports a token outcome: success flag plus HTTP status, or -1 without a response.
 */
package no.rensavo.lib.api.retrofit;

public interface AuthListener {
	void onAuth(boolean isAuth, int code);
}
