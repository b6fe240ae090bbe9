/*
 * Fetches the progress of one track from the API only. fromDb returns null and updateDb is empty,
 * so nothing is read from or written to beatDB.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.Progress;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the APIv2 GetTrackProgress endpoint
 */
public class RequestV2ProgressTrack extends DataFlowV2Request<Progress> {

	public static final String TYPE = "RequestV2ProgressTrack";

	private String trackId;

	public RequestV2ProgressTrack(String trackId) {
		super(TYPE);
		this.trackId = trackId;

	}

	@Override
	protected SelfParcel<Progress> getSelfParcel() {
		return source -> source.readParcelable(Progress.class.getClassLoader());
	}

	@Override Progress fromDb() {
		return null;
	}

	@Override void fromWeb() {
		restAPI.api().getTrackProgress(trackId).enqueue(this);
	}

	@Override void updateDb() {
	}

	@Override Progress parseData(JSONObject responseJson) {
		// Null when the reply has no "progress" key. If that key holds something other than an
		// object, the new, unfilled Progress created first is returned instead.
		Progress progress = null;
		if (responseJson.has("progress")) {
			try {
				progress = new Progress();
				progress.fromJsonV2(responseJson.getJSONObject("progress"));
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return progress;
	}
}
