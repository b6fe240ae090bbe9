/*
 * Loads several tracks by id in one batch call. getRequestBody builds one GET sub-request per id,
 * fromWeb sends them together, and parseData turns each successful sub-response into a Track keyed
 * by its id. After a successful response, updateDb writes those tracks to beatDB. fromDb returns
 * null, so the db modes never publish a cached result and only the network answer reaches the
 * listener.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestTracksQueue extends DataFlowV2Request<HashMap<String, Track>> {

	public static final String TYPE = "trackQueue";
	
	private List<String> requestedTrackIds = null;
	/**
	 * The same size goes into every sub-request header, into the outer header and into
	 * Track.fromJsonV2, so the size that is requested matches the size that is parsed.
	 */
	private String coverSize = ImageLoadHelper.trackCoverSize();


	public BatchRequestTracksQueue(List<String> trackIds) {
		super(TYPE);
		requestedTrackIds = trackIds;
	}

	@Override
	HashMap<String, Track> fromDb() {
		return null; 
	}
	  
	@Override
	void fromWeb() {
		restAPI.api().sendBatch(requestBodyBuilder.setBody( getRequestBody(requestedTrackIds) ).build() , getHeaders()).enqueue(this);
	}

	@Override
	void updateDb() {
		// Runs on the base class pool thread after the listener has already received the map. The
		// list follows HashMap iteration order, not the order of the requested ids.
		HashMap<String, Track> res = (HashMap<String, Track>) result.data;
		Iterator it = res.entrySet().iterator();
		List<Track> tracks = new ArrayList<Track>();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            tracks.add((Track)(pair.getValue()));
        }
		beatDB.updateTracks(tracks, false, false);
	}

	
	@Override
	HashMap<String, Track> parseData(JSONObject jsonData) {
		HashMap<String, Track> result = new HashMap<>();
		try {
			if (jsonData.has("responses")) {
				JSONArray responses = jsonData.getJSONArray("responses");
				// Holds the status of the last failed sub-response. For example, with statuses
				// 200, 404 and 500, the first track is kept and errorCode ends at 500, but the map
				// is not empty, so the map is returned.
				int errorCode = -1;
				JSONObject response;
				for (int i = 0; i < responses.length(); i++) {
					response = responses.getJSONObject(i);
					int httpStatus = response.getInt("status");
					if (httpStatus >= 400) {
						// something is wrong
						errorCode = httpStatus;
					} else {
						parseSubResponseBody(result, response);
					}
				}

				// The request counts as failed only when no sub-response produced a track and at
				// least one had status 400 or higher. If all three come back 404, errorRetrofit
				// becomes "404" and null is returned.
				if (result.size() == 0 && errorCode > 0) {
					// there is no tracks
					this.result.errorRetrofit = String.valueOf(errorCode);
					return null;
				}
			}
		} catch (JSONException e){
			// An exception, such as a missing "status" or "body", ends the loop early, and the
			// tracks parsed up to that point are still returned.
			Logger.e(".v2api         ", e);
		}
		return result;
	}

	private void parseSubResponseBody(HashMap<String, Track> result, JSONObject response) throws JSONException {
		JSONObject body = response.getJSONObject("body");

		Track temp = new Track();
		temp.fromJsonV2(body, coverSize, false);
		// When the same id appears twice, the later entry overwrites the earlier one, so the map
		// can hold fewer entries than there were requested ids.
		result.put(temp.id, temp);
	}

	@Override
	protected SelfParcel<HashMap<String, Track>> getSelfParcel() {
		return parcel -> (HashMap<String, Track>) parcel.readSerializable();
	}


	private JSONObject getRequestBody(List<String> trackIds) {
		JSONObject requestBody = new JSONObject();
		try {
			JSONArray requests = new JSONArray();

			JSONObject headers = new JSONObject();
			// A single headers object is shared by every sub-request in the loop below.
			headers.put("X-Release-Cover-Sizes", coverSize);
			headers.put("X-Country",  BeatApp.solver().config().getxCountry());

			JSONObject request;
			// An empty id list produces an empty "requests" array, which is still sent.
			for (String trackId : trackIds) {
				request = new JSONObject();
				request.put("method", "GET");
				request.put("url", "/v2/tracks/" + trackId);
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
