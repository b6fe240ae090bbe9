/*
 * Gets the progress entries for one release. fromDb reads the release's stored progresses from
 * beatDB, and fromWeb enqueues the release progress call. updateDb is empty, so web results are
 * not saved here.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;

import no.rensavo.lib.model.Progress;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the APIv2 GetReleaseProgress endpoint
 */
public class RequestV2ProgressRelease extends DataFlowV2Request<ArrayList<Progress>> {

	public static final String TYPE = "RequestV2ProgressRelease";

	private String releaseId;

	public RequestV2ProgressRelease(String releaseId) {
		super(TYPE);
		this.releaseId = releaseId;
	}

	@Override
	protected SelfParcel<ArrayList<Progress>> getSelfParcel() {
		return source -> source.createTypedArrayList(Progress.CREATOR);
	}

	@Override ArrayList<Progress> fromDb() {
		return beatDB.getReleaseProgress(releaseId);
	}

	@Override void fromWeb() {
		restAPI.api().getReleaseProgresses(releaseId).enqueue(this);
	}

	@Override void updateDb() {
	}

	@Override ArrayList<Progress> parseData(JSONObject responseJson) {
		ArrayList<Progress> list = new ArrayList<>();
		// A reply without "progresses" yields an empty list. A JSONException partway through is
		// printed, and the entries parsed before it are kept.
		if (responseJson.has("progresses")) {
			try {
				JSONArray progressArray = responseJson.getJSONArray("progresses");
				for (int i = 0; i < progressArray.length(); i++) {
					Progress progress = new Progress();
					progress.fromJsonV2((JSONObject) progressArray.get(i));
					list.add(progress);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
