/*
 * Produces the user's playback progresses. fromDb offers at most one cached entry, the last stored
 * progress, while the web reply's "progresses" array is parsed into a full list. updateDb is
 * empty, so web results are not written back here.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;

import no.rensavo.lib.model.Progress;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2Progress extends DataFlowV2Request<ArrayList<Progress>> {

	public static final String TYPE = "RequestV2Progress";

	public RequestV2Progress() {
		super(TYPE);
	}

	@Override
	protected SelfParcel<ArrayList<Progress>> getSelfParcel() {
		return source -> source.createTypedArrayList(Progress.CREATOR);
	}

	@Override ArrayList<Progress> fromDb() {
		ArrayList<Progress> list = new ArrayList<>();
		Progress progress = beatDB.getLastProgress();
		// The stored progress counts only when ValidationUtils finds its entity_id present;
		// otherwise an empty list is returned, never null.
		if (ValidationUtils.present(progress.entity_id)) {
			list.add(progress);
		}
		return list;
	}

	@Override void fromWeb() {
		restAPI.api().getProgresses().enqueue(this);
	}

	@Override void updateDb() {
	}

	@Override ArrayList<Progress> parseData(JSONObject responseJson) {
		ArrayList<Progress> list = new ArrayList<>();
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
