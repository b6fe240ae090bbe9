/*
 * Loads the list of actors with the author role. Image sizes go in headers, and an optional Range
 * header limits the result. parseData maps each entry of "actors" to an Actor. fromDb returns null
 * and updateDb is empty, so only network results are used and none are stored.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.Actor;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2Actors extends DataFlowV2Request<ArrayList<Actor>> {

	public static final String TYPE = "RequestV2Actors";
	private final String coverSize = "w800";
	public static final String ROLE_AUTHOR = "author";
	private int start = -1;
	private int end = -1;

	public RequestV2Actors(int from, int to) {
		super(TYPE);

		start = from;
		end = to;
	}
	
	@Override
	ArrayList<Actor> fromDb() {
		return null;
	}

	@Override
	void updateDb() {
	}

	@Override
	void fromWeb() {
		// The role is sent as ROLE_AUTHOR, and getHeaders adds the size and range headers.
		restAPI.api().getActors(ROLE_AUTHOR, getHeaders()).enqueue(this);
	}

	@Override
	ArrayList<Actor> parseData(JSONObject jsonData) {
		ArrayList<Actor> list = new ArrayList<>();
		try {
			JSONObject obj;
			if (jsonData.has("actors")) {
				JSONArray artists = jsonData.getJSONArray("actors");
				for (int i = 0; i < artists.length(); i++) {
					obj = artists.getJSONObject(i);
					Actor item = new Actor();
					// The size here is the same "w800" that coverSize requests. The flag is true
					// when the entry has no "actor" key.
					item.fromJsonV2(obj, "w800", !obj.has("actor"));
					list.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<>();
		headers.put("X-Release-Cover-Sizes", coverSize);
		headers.put("X-Actor-Image-Sizes", coverSize);
		// A range is sent only when start is at least 0 and end is greater than 0. For example,
		// (0, 20) gives "0-20", while the default -1 values or (0, 0) send no Range, so the
		// server's default applies.
		if(start >= 0 && end > 0){
			headers.put("Range", String.format("%1$d-%2$d", start , end));
		}
		
		return headers;
	}
	  

	@Override
	protected SelfParcel<ArrayList<Actor>> getSelfParcel() {
		return parcel -> parcel.createTypedArrayList(Actor.CREATOR);
	}
}
