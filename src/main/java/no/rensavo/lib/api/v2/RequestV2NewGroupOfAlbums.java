/*
 * Sends a create request whose JSON body holds the group name, with a cover-size header. On a
 * reply with a non-empty JSON body, it parses the returned "group" object into a GroupsOfAlbums
 * and stores it through beatDB before publishing. The object is its own Retrofit callback: exec
 * registers the listener with the base class and then enqueues with this, so onResponse runs when
 * the reply arrives.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Calls the APIv2 endpoint that creates a new group of albums
 */
public class RequestV2NewGroupOfAlbums extends BaseV2Request<GroupsOfAlbums> {

	public static final String TYPE = "RequestV2NewGroupOfAlbums";
	private final String name;

	/**
	 * Computed once per instance. The same size string goes out in the X-Release-Cover-Sizes
	 * header and is passed to fromJsonV2, so the sizes parsed match the sizes requested.
	 */
	private String coverSize = ImageLoadHelper.albumListCoverSize();

	public RequestV2NewGroupOfAlbums(String name) {
		super(TYPE);
		this.name = name;
	}

	@Override
	protected SelfParcel<GroupsOfAlbums> getSelfParcel() {
		return source -> source.readParcelable(GroupsOfAlbums.class.getClassLoader());
	}

	@Override
	public void exec(IResultListener<GroupsOfAlbums> resultCallback) {
		super.exec(resultCallback);
		RuntimeLogger.add("Request (v2): " + this.type + "...", false);

		restAPI.api().createGroupOfAlbums(requestBodyBuilder.setBody(getRequestBody(name)).build(), getHeaders()).enqueue(this);
	}

	private GroupsOfAlbums parseData(JSONObject responseJson) {
		GroupsOfAlbums groupsOfAlbums = new GroupsOfAlbums();
		try {
			// A body without a "group" object ends in the catch, and an empty GroupsOfAlbums is
			// returned rather than null.
			groupsOfAlbums.fromJsonV2(responseJson.getJSONObject("group"), coverSize);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return groupsOfAlbums;
	}

	public JSONObject getRequestBody(String name) {
		JSONObject body = new JSONObject();
		try {
			body.put("name", name);
		}
		catch (JSONException ex) {
			Logger.e(".v2api         ", ex);
		}
		return body;
	}

	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<>();
		headers.put("X-Release-Cover-Sizes", this.coverSize);
		return headers;
	}

	@Override
	public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
		RuntimeLogger.add("Request (v2): " + this.type + " - OK", false);

		// Only a non-empty JSON body is parsed and written to the database. An empty or missing
		// body leaves result.data unchanged. The result is published in both cases.
		if (response.body() != null && response.body().length() > 0) {
			result.data = parseData(response.body());
			beatDB.updateSingleGroupOfAlbums(result.data, true, 0x03, false);
		}
		publishResult();
	}
}
