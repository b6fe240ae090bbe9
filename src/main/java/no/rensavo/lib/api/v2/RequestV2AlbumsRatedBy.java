/*
 * Loads the albums a user has rated, with their ratings, in one request. fromDb reads stored
 * albums through getAlbumsInfo, so the db modes can show a cached list first. The network result
 * is parsed from "releases" and written back by updateDb. The first argument 5 is the same in the
 * database read and the write, so the cached list and the stored list use the same value.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2AlbumsRatedBy extends DataFlowV2Request<ArrayList<AlbumInfo>> {

	public static final String TYPE = "RequestV2AlbumsRatedBy";
	private String userId = null;
	private String coverSize = "w500";
	

	public RequestV2AlbumsRatedBy(String userId) {
		super(TYPE);
		this.userId = userId;
	}
	
	@Override
	ArrayList<AlbumInfo> fromDb() {
		// Passes the same 5 that updateDb passes to updateAlbums. An empty list fails checkResult
		// only if ArrayList is a track container, so a stored empty list may still be published.
		return beatDB.getAlbumsInfo(5, true, 999);
	}

	@Override
	void updateDb() {
		beatDB.updateAlbums((List<AlbumInfo>) result.data, 5);
	}

	@Override
	void fromWeb() {
		restAPI.api().getAlbumRatedBy(userId, getHeaders()).enqueue(this);
	}

	@Override
	ArrayList<AlbumInfo> parseData(JSONObject jsonData) {
		ArrayList<AlbumInfo> list = new ArrayList<>();
		try {
			JSONObject obj;
			if (jsonData.has("releases")) {
				JSONArray releases = jsonData.getJSONArray("releases");
				for (int i = 0; i < releases.length(); i++) {
					obj = releases.getJSONObject(i);
					AlbumInfo item = new AlbumInfo();
					// Every album is parsed at "w500", the size that getHeaders requests.
					item.fromJsonV2(obj, coverSize);
					list.add(item);
				}
			}
		} catch (JSONException e){
			Logger.e(".v2api         ", e);
		}

		return list;
	}
	
	
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<>();
		headers.put("X-Release-Cover-Sizes", coverSize);
		// Asks for the rating to be included with each release, over range 0-999 and across all
		// shops.
		headers.put("X-Include", "release-rating");
		headers.put("Range", "0-999");
		headers.put("X-Shop", "all");
		
		return headers;
	}
	

	@Override
	protected SelfParcel<ArrayList<AlbumInfo>> getSelfParcel() {
		return parcel -> parcel.createTypedArrayList(AlbumInfo.CREATOR);
	}

}
