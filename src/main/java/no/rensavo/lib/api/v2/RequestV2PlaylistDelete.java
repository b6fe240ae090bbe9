/*
 * Deletes a playlist on the server and, only after a successful response, also deletes it from
 * beatDB. The listener receives true or false according to the HTTP outcome.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.RuntimeLogger;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Calls the APIv2 DeletePlaylist endpoint
 */
public class RequestV2PlaylistDelete extends BaseV2Request<Boolean> {

	public static final String TYPE = "DeletePlaylist";
	private final String playlistId;

	public RequestV2PlaylistDelete(String playlistId) {
		super(TYPE);
		this.playlistId = playlistId;
	}

	@Override
	protected SelfParcel<Boolean> getSelfParcel() {
		return source -> source.readByte() != 0;
	}

	@Override
	public void exec(IResultListener<Boolean> resultCallback) {
		super.exec(resultCallback);
		RuntimeLogger.add("Request (v2): " + this.type + "...", false);

		restAPI.api().deletePlaylist(playlistId).enqueue(this);
	}

	private void updateDb() {
		beatDB.deletePlaylist(playlistId);
	}

	@Override
	public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
		// The result is published before the local delete runs. A failed response leaves the local
		// playlist in place.
		if(response.isSuccessful()) {
			result.data = true;
			publishResult();

			updateDb();
		} else {
			result.data = false;
			publishResult();
		}
	}
}
