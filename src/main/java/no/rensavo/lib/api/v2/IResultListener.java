package no.rensavo.lib.api.v2;

import no.rensavo.lib.api.v2.result.V2Result;

public interface IResultListener<T> {
	/**
	 * Method will be called back so that activity is able to use
	 * this method to communicate with user.
	 * Remember, if you do something in UI, check before that activity
	 * is starting or has not been already finalized by Android! 
	 */
	void onResult(V2Result<T> result, String requestType);

}
