/*
 * Loads a release's ratings. fromDb and updateDb read and write them in beatDB under the release
 * id, and fromWeb sends a Range header built from the page number.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.Rating;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the APIv2 getReleaseRatings endpoint
 */
public class RequestV2Ratings extends DataFlowV2Request<ArrayList<Rating>> {

	public static final String TYPE = "RequestV2Ratings";

	private String releaseId;
	private int page;

	@Deprecated
	public RequestV2Ratings(String releaseId, int page) {
		super(TYPE);
		this.releaseId = releaseId;
		this.page = page;
	}

	public RequestV2Ratings(String releaseId) {
		super(TYPE);
		this.releaseId = releaseId;
		// -1 selects the single wide range "0-999" in getHeaders.
		this.page = -1;
	}

	@Override
	protected SelfParcel<ArrayList<Rating>> getSelfParcel() {
		return source -> source.createTypedArrayList(Rating.CREATOR);
	}

	@Override ArrayList<Rating> fromDb() {
		return beatDB.getReleaseRatings(releaseId);
	}

	@Override void fromWeb() {
		restAPI.api().getReleaseRatings(releaseId, getHeaders(page)).enqueue(this);
	}

	@Override void updateDb() {
		beatDB.updateReleaseRatings(releaseId, result.data);
	}
	
	/**
	 * Examples: page 1, and any page below 2 other than -1 and 0, gives "0-20"; page 2 gives
	 * "21-40"; page 3 gives "41-60"; page 0 gives "0-0". The header is left out only if page * 20
	 * overflows int and stop becomes non-positive.
	 */
	public Map<String, String> getHeaders(int page) {
		Map<String, String> headers = new HashMap<>();
		// page -1 requests everything in one range
		if (page == -1) {
			headers.put("Range", String.format("%1$d-%2$d", 0, 999));
			return headers;
		}

		// pages of 20 ratings
		int start = 0;
		int stop = 20;

		if (page > 1) {
			stop = page * 20;
			start = (page -1) * 20;
			start++;
		}

		if (start >= 0 && stop > 0) {
			if (page == 0) {
				stop = 0;
			}
			headers.put("Range", String.format("%1$d-%2$d", start, stop));
		}

		return headers;
	}

	@Override ArrayList<Rating> parseData(JSONObject responseJson) {
		ArrayList<Rating> list = new ArrayList<>();
		try {
			// A missing "ratings" array throws at once, and an empty list is returned.
			JSONArray ratingsArray = responseJson.getJSONArray("ratings");
			for (int i = 0; i < ratingsArray.length(); i++) {
				JSONObject ratingJson = ratingsArray.getJSONObject(i);
				Rating rating = new Rating();
				rating.fromJsonV2(ratingJson);
				list.add(rating);
			}
 		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
}
