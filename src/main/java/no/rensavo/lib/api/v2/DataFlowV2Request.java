/*
 * Base template for v2 requests that can answer from the local database, the network, or both.
 * exec dispatches on requestType: "db" and "db_and_network" run fromDb in DBTask, publish the
 * result if it passes checkResult, and for "db_and_network" then go on to the web. "network" goes
 * straight to webRequestIfPossible, where subclasses enqueue a Retrofit call with this object as
 * the callback. onResponse parses the body, publishes it, and then queues updateDb on a thread
 * pool; failures are published with errorRetrofit set.
 */
package no.rensavo.lib.api.v2;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.model.ITrackContainer;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.Utils;
import no.rensavo.lib.utils.ValidationUtils;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public abstract class DataFlowV2Request<T> extends BaseV2Request<T> {

	/**
	 * A pool of up to 10 threads with an unbounded queue runs updateDb off the main thread. Each
	 * request instance creates its own pool; idle threads time out.
	 */
	private final ThreadPoolExecutor threadPoolExecutor =
		new ThreadPoolExecutor(
			10, // core thread pool size
			10, // maximum thread pool size
			1, // timeout
			TimeUnit.SECONDS,
			new LinkedBlockingQueue<>()
		);

	{
		// Core and maximum sizes are both 10, so the 1-second keep-alive would never apply without
		// this. With it, every pool thread ends after a second idle instead of living as long as
		// the request instance.
		threadPoolExecutor.allowCoreThreadTimeOut(true);
	}

	/**
	 * Filled in onResponse before parseData is called, so a subclass's parseData can read the
	 * response headers.
	 */
	protected HashMap<String, String> responseHeaders = null;
	private NetworkManager networkManager = NetworkManager.get(); 	
	
	abstract T fromDb();
	abstract void updateDb();
	abstract void fromWeb();
	abstract T parseData(JSONObject jsonData);
	/**
	 * Subclasses return false to skip updateDb even after a successful response, as
	 * RequestV2ActivateSubscription does.
	 */
	boolean updatesDB() {
		return true;
	}

	public DataFlowV2Request(String requestType) {
		super(requestType);
	}
	
	
	@Override
	public void exec(IResultListener<T> listener) {
		super.exec(listener);
		
		// Any requestType other than the three listed does nothing here beyond super.exec.
		switch(requestType){
			case "db_and_network":
			case "db":
				// transfer request to background thread
				DBTask dbTask = new DBTask();
				dbTask.execute();
				break;
			case "network":
				// run only web request
				webRequestIfPossible();
				break;
		}
	}
	
	
	/**
	 * fromDb runs in doInBackground off the main thread, while onPostExecute runs back on the main
	 * thread, where the result is published and any web request is started.
	 */
	class DBTask extends AsyncTask<Void, Void, T> {
		
		@Override
		protected T doInBackground(Void... params) {
			// do request in background thread
			return fromDb();
		}
		
		@Override
		protected void onPostExecute(T data) {
			// send result to initiator and optionally to net
			if (checkResult(data)) {
				// The cached result is published only when it passes checkResult. For
				// "db_and_network" the web request still follows, so a null from fromDb still
				// leads to a network load.
				result.data = data;
				publishResult("db");
			}
			if (requestType.equals("db_and_network")) {
				webRequestIfPossible();
			}
		}
		
		/**
		 * Checks that from data base we get correct information.
		 * Default implementation is: not null, and for track containers
		 * a non-empty track list.
		 * If this is not satisfied, db result will not be reported to consumer.
		 */
		boolean checkResult(T data) {
			if (data == null) {
				return false;
			}
			if (data instanceof ITrackContainer) {
				// check that tracks has info
				ITrackContainer tc = (ITrackContainer) data;
				Collection tracks = tc.getTracksInfo();
				return (tracks!=null && !tracks.isEmpty());
			}
			return true;
		}

	}

	/**
	 * When syncing is not possible, the listener still gets a "network" callback, with
	 * webRequestNotExecuted set and no data.
	 */
	void webRequestIfPossible() {
		
		if (networkManager.canSync()){
			RuntimeLogger.add("Request (v2): " + type+"...", false);
			fromWeb();
		} else {
			result.webRequestNotExecuted = true;
			publishResult("network");
		}
	}
	
	
	@Override
	public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
		// The status is stored before the success check, so failed responses also report their
		// code.
		result.status = response.code();
		if (response.isSuccessful()) {
			RuntimeLogger.add("Request (v2): " + type+" - OK", false);
			responseHeaders = convertHeaders(response.headers());
			result.data = parseData(response.body());
			// The result is published before updateDb is queued, so the listener can see the data
			// before it is written. updateDb then reads result.data on a pool thread.
			publishResult("network");
			if (ValidationUtils.present(result.data) && completeRequest && updatesDB()) {
				// this should happen in background
				threadPoolExecutor.execute(this::updateDb);
			}  
		} else {
			checkErrorForFabel404RequestAlbum(response);
			checkErrorFor403RequestActiveSubscriptions(response);

			onResponseFailure(response);
		}
	}

	protected void onResponseFailure(Response response){
		// The error body is read as text. An empty body is logged as "Network error" and leaves
		// errorRetrofit empty.
		String errorText = Utils.readStream(response.errorBody().byteStream());
		Logger.e(".v2api         ", errorText);
		if (!"".equalsIgnoreCase(errorText)) {
			RuntimeLogger.add("Request (v2): " + type+" - " + errorText + " (" + response.raw().code()+")", true);
		} else {
			RuntimeLogger.add("Request (v2): " + type+" - Network error", true);
		}
		result.errorRetrofit = errorText;
		publishResult("network");
	}

	  
	/**
	 * OkHttp's Headers.get returns the last value for a name, so a header that repeats is stored
	 * once, with its last value.
	 */
	private HashMap<String, String> convertHeaders(Headers originalHeaders) {
		HashMap<String, String> headers = new HashMap<>();
		String headerName;
		for (int i=0;i<originalHeaders.size(); i++) {
			headerName = originalHeaders.name(i);
			headers.put(headerName, originalHeaders.get(headerName));
		}
		
		return headers;
	}

	private void checkErrorForFabel404RequestAlbum(Response<JSONObject> response) {

	}

	private void checkErrorFor403RequestActiveSubscriptions(Response<JSONObject> response) {
		// Applies only to a 403 from an activation request in the gp or vibe flavor. The broadcast
		// is sent even when the body is missing or fails to parse; in that case the URL stays an
		// empty string.
		if(response.code() == 403 && this instanceof RequestV2ActivateSubscription && config.checkFlavor("gp", "vibe")){
			String confirmationUrl = "";
			try {
				if(response.errorBody() != null) {
					JSONObject jsonObject = new JSONObject(response.errorBody().string());
					confirmationUrl = jsonObject.optString("confirmation_url", "google.com");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}  catch (IOException e) {
				e.printStackTrace();
			}

			// Android's org.json optString returns the text "null" for a JSON null, so it is
			// turned back into a real null before it goes into the intent.
			if(confirmationUrl.equalsIgnoreCase("null")){
				confirmationUrl = null;
			}
			Intent intent = new Intent("no.rensavo.REDIRECTED_FROM_MIGRATION");
			intent.putExtra("RedirectUrl", confirmationUrl);
			LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
		}
	}

}
