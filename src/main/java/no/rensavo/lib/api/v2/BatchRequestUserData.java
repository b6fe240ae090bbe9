/*
 * Fetches a user's favourite playlists, releases, tracks and artists as one batch of four GET
 * sub-requests. It does this only in the gp, vibe and splash flavors; any other flavor sends an
 * empty "requests" array. parseData hands the whole "responses" array to UserData.fromJsonV2.
 * fromDb returns null and updateDb is empty, so results come only from the network and nothing is
 * stored.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BeatConfig;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.UserData;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestUserData extends DataFlowV2Request<UserData> {

	public static final String TYPE = "BatchRequestUserData";
	
	private String userId = null;
	private String coverSize = ImageLoadHelper.trackCoverSize();
	/**
	 * Captured once at construction and read again in getRequestBody when fromWeb runs.
	 */
	private BeatConfig config;


	public BatchRequestUserData(String userId) {
		super(TYPE);
		this.userId = userId;
		config = BeatApp.config();
	}

	@Override
	UserData fromDb() {
		return null;
	}

	@Override
	void fromWeb() {
		restAPI.api().sendBatch(requestBodyBuilder.setBody( getRequestBody(userId) ).build() , getHeaders()).enqueue(this);
	}

	@Override
	void updateDb() {
	}

	@Override
	UserData parseData(JSONObject jsonData) {
		UserData res = new UserData();
		try {
			if (jsonData.has("responses")) {
				JSONArray responses = jsonData.getJSONArray("responses");
				// Parsing uses the playlist thumbnail size, which matches the size asked for in
				// the sub-request headers. The outer header from getHeaders carries the track
				// cover size instead.
				res.fromJsonV2(responses, ImageLoadHelper.playlistListTrackThumbCoverSize());
			}
		} catch (JSONException e) {
			Logger.e(".v2api         ", e);

		}
		// An empty UserData is returned, never null, when "responses" is absent or parsing throws.
		return res;
	}

	@Override
	protected SelfParcel<UserData> getSelfParcel() {
		return parcel -> (UserData) parcel.readParcelable(UserData.class.getClassLoader());
	}


	private JSONObject getRequestBody(String userId) {
		JSONObject requestBody = new JSONObject();
		try {
			JSONArray requests = new JSONArray();
			JSONObject request;
			if(config.checkFlavor("gp", "vibe", "splash")) {
				JSONObject headers = new JSONObject();
				headers.put("X-Release-Cover-Sizes", ImageLoadHelper.playlistListTrackThumbCoverSize());
				headers.put("X-Country", BeatApp.solver().config().getxCountry());
				// The range of entries 0-5 is added in the gp and vibe flavors only; in splash,
				// each favourites list is requested without a Range header.
				if(!config.checkFlavor("splash")) {
					headers.put("Range", "0-5");
				}
				// fav playlists
				request = new JSONObject();
				request.put("method", "GET");
				request.put("url", "/v2/users/" + userId + "/favourites/playlists");
				request.put("headers", headers);
				requests.put(request);

				// fav releases
				request = new JSONObject();
				request.put("method", "GET");
				request.put("url", "/v2/users/" + userId + "/favourites/releases");
				request.put("headers", headers);
				requests.put(request);

				// fav tracks
				request = new JSONObject();
				request.put("method", "GET");
				request.put("url", "/v2/users/" + userId + "/favourites/tracks");
				request.put("headers", headers);
				requests.put(request);

				// fav artists
				request = new JSONObject();
				request.put("method", "GET");
				request.put("url", "/v2/users/" + userId + "/favourites/artists");
				request.put("headers", headers);
				requests.put(request);
			}

			requestBody.put("requests", requests);
		} catch (JSONException e){
			Logger.e(".v2api         ", e);
		}
		return requestBody;
	}

	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<>();
		headers.put("X-Release-Cover-Sizes", coverSize);
		return headers;
	}
	
}
