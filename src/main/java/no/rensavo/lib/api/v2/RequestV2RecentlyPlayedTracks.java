/*
 * Serves recently played tracks only from beatDB. fromWeb sends nothing, updateDb writes nothing,
 * and parseData returns null.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Track;

import org.json.JSONObject;

public class RequestV2RecentlyPlayedTracks extends DataFlowV2Request<ArrayList<Track>> {

	public static final String TYPE = "RequestV2RecentlyPlayedTracks";

	public RequestV2RecentlyPlayedTracks() {
		super(TYPE);
	}

	@Override
	protected SelfParcel<ArrayList<Track>> getSelfParcel() {
		// Tracks are restored from a parcel as a typed list through Track.CREATOR.
		return source -> source.createTypedArrayList(Track.CREATOR);
	}

	@Override ArrayList<Track> fromDb() {
		return beatDB.getRecentlyPlayedTracks(true);
	}

	@Override void fromWeb() {
	}

	@Override void updateDb() {
	}

	@Override ArrayList<Track> parseData(JSONObject responseJson) {
		return null;
	}
}
