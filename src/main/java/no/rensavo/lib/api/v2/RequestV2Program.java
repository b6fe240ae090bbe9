/*
 * Fetches one radio program by id, with a release cover-size header, and parses the "program"
 * object. There is no local cache: fromDb returns null and updateDb is empty.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.Program;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2Program extends DataFlowV2Request<Program> {

	public static final String TYPE = "RequestV2Program";

	private String programId;

	private String coverSize = ImageLoadHelper.albumListCoverSize();

	public RequestV2Program(String programId) {
		super(TYPE);
		this.programId = programId;
	}

	@Override
	protected SelfParcel<Program> getSelfParcel() {
		return source -> source.readParcelable(Program.class.getClassLoader());
	}

	@Override Program fromDb() {
		return null;
	}

	@Override void fromWeb() {
		restAPI.api().getRadioProgram(programId, getHeaders()).enqueue(this);
	}

	@Override void updateDb() {

	}

	@Override Program parseData(JSONObject responseJson) {
		Program program = new Program();
		try {
			// If "program" is missing or is not an object, the stack trace is printed and an empty
			// Program is returned rather than null.
			program.fromJsonV2(responseJson.getJSONObject("program"), coverSize);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return program;
	}

	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<>();
		headers.put("X-Release-Cover-Sizes", this.coverSize);
		return headers;
	}
}
