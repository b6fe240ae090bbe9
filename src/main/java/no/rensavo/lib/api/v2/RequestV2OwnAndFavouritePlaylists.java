/*
 * Builds one batch request with three GET subrequests: the logged-in user's playlists, playlist 1
 * and the user's favourite playlists. It turns the batch reply into a single de-duplicated
 * PlaylistInfo list. parseData walks the sub-responses in order and lets parseSubResponseBody add
 * the entries from each one. The finished list passes through
 * beatDB.updateAutoloadIndicatorPlaylistsInfo before it becomes the result. updateDb stores
 * result.data under the same argument 1 that fromDb reads, so the cache is read and written under
 * one key.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's own playlists, playlist 1 and the user's favourite playlists in one batch request
 */
public class RequestV2OwnAndFavouritePlaylists extends DataFlowV2Request<ArrayList<PlaylistInfo>> {

	public static final String TYPE = "GetOwnAndFavouritePlaylists";

	private LoginManager loginManager;

	/**
	 * Fixed at construction. It is sent as the outer request's header and used when parsing each
	 * playlist.
	 */
	private String coverSize = ImageLoadHelper.playlistListTrackThumbCoverSize();

	public RequestV2OwnAndFavouritePlaylists() {
		super(TYPE);
		this.loginManager = LoginManager.get();
	}

	@Override
	protected SelfParcel<ArrayList<PlaylistInfo>> getSelfParcel() {
		return source -> source.createTypedArrayList(PlaylistInfo.CREATOR);
	}

	@Override ArrayList<PlaylistInfo> fromDb() {
		return beatDB.getPlaylistsInfo(1);
	}

	@Override void fromWeb() {
		// Without an authenticated user nothing is enqueued here, and the subrequest URLs are
		// never built with a logged-in user id.
		if(loginManager.isAuthenticated()) {
			restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody()).build(), getHeaders()).enqueue(this);
		}
	}

	@Override void updateDb() {
		beatDB.updatePlaylistsInfo(result.data, 1);
	}

	@Override ArrayList<PlaylistInfo> parseData(JSONObject responseJson) {
		Set<PlaylistInfo> uniquePlaylists = new HashSet<>();
		ArrayList<PlaylistInfo> playlists = new ArrayList<>();
		try {
			if (responseJson.has("responses")) {
				JSONArray jsonSubResponses = responseJson.getJSONArray("responses");

				for (int i = 0; i < jsonSubResponses.length(); i++) {
					JSONObject subResponse = jsonSubResponses.getJSONObject(i);
					int statusCode = subResponse.getInt("status");

					// One failing sub-response fails the whole batch. The status, for example
					// "404", is stored as a string in errorRetrofit and null is returned, dropping
					// any playlists already gathered from earlier sub-responses.
					if (statusCode >= 400) {
						result.errorRetrofit = String.valueOf(statusCode);
						return null;
					}

					parseSubResponseBody(uniquePlaylists, playlists, subResponse);
				}

				// Reached only when "responses" exists and every status is below 400; without
				// "responses" an empty list is returned. On a JSONException, whatever was gathered
				// so far is returned without passing through this step.
				playlists = beatDB.updateAutoloadIndicatorPlaylistsInfo(playlists);
			}
		}
		catch (JSONException ex) {
			Logger.e(".v2api         ", ex);
		}
		return playlists;
	}

	/**
	 * Handles both reply shapes, and a single body may carry both: a "playlists" array of
	 * summaries and a single "playlist". Entries whose id is "1" (case ignored) are excluded. The
	 * Set keeps the first of any duplicates, as judged by PlaylistInfo's equals and hashCode, so
	 * the list order follows the sub-response order.
	 */
	private void parseSubResponseBody(Set<PlaylistInfo> uniquePlaylists, ArrayList<PlaylistInfo> playlists, JSONObject subResponse) throws JSONException {
		if (subResponse.has("body")) {
			JSONObject body = subResponse.getJSONObject("body");
			if (body.has("playlists")) {
				JSONArray jsonPlaylists = body.getJSONArray("playlists");
				for (int i = 0; i < jsonPlaylists.length(); i++) {
					JSONObject jsonPlaylist = jsonPlaylists.getJSONObject(i);
					PlaylistInfo playlistInfo = new PlaylistInfo();
					playlistInfo.fromJsonV2(jsonPlaylist, coverSize);
					// Playlist "1" is skipped here
					if (!playlistInfo.id.equalsIgnoreCase("1")) {
						if (uniquePlaylists.add(playlistInfo)) {
							playlists.add(playlistInfo);
						}
					}
				}
			}
			if (body.has("playlist")) {
				PlaylistType playlist = new PlaylistType();
				// The whole body is parsed as a playlist with its tracks, and the track cover URLs
				// are then copied onto the summary entry.
				playlist.fromJsonV2(body, coverSize);

				PlaylistInfo playlistInfo = playlist.getPlaylistInfo();
				playlistInfo.uniqueAlbumCoverUrls = playlist.getTrackCoverUrls();

				if (!playlistInfo.id.equalsIgnoreCase("1")) {
					if (uniquePlaylists.add(playlistInfo)) {
						playlists.add(playlistInfo);
					}
				}
			}
		}
	}

	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<>();
		headers.put("X-Release-Cover-Sizes", this.coverSize);
		return headers;
	}

	private JSONObject getRequestBody() {
		JSONObject body = new JSONObject();

		try {
			JSONArray jsonSubRequests = new JSONArray();

			JSONObject headersJson = new JSONObject();
			// One headers object is shared by all three subrequests. The cover size is looked up
			// again here instead of being taken from the coverSize field.
			headersJson.put("X-Release-Cover-Sizes", ImageLoadHelper.playlistListTrackThumbCoverSize());
			headersJson.put("X-Country", BeatApp.solver().config().getxCountry());

			// Subrequest for the user's own playlists
			JSONObject userPlaylistSubRequest = new JSONObject();
			userPlaylistSubRequest.put("method", "GET");
			userPlaylistSubRequest.put("url", "/v2/users/" + this.loginManager.getLoggedUserId() + "/playlists");
			userPlaylistSubRequest.put("headers", headersJson);
			jsonSubRequests.put(userPlaylistSubRequest);

			// Subrequest for playlist 1
			JSONObject lovedPlaylistSubRequest = new JSONObject();
			lovedPlaylistSubRequest.put("method", "GET");
			lovedPlaylistSubRequest.put("url", "/v2/playlists/1");
			lovedPlaylistSubRequest.put("headers", headersJson);
			jsonSubRequests.put(lovedPlaylistSubRequest);

			// Subrequest for the user's favourite playlists
			JSONObject favoriteSubRequest = new JSONObject();
			favoriteSubRequest.put("method", "GET");
			favoriteSubRequest.put("url", "/v2/users/" + this.loginManager.getLoggedUserId() + "/favourites/playlists");
			favoriteSubRequest.put("headers", headersJson);
			jsonSubRequests.put(favoriteSubRequest);

			body.put("requests", jsonSubRequests);

		}
		catch (JSONException ex) {
			Logger.e(".v2api         ", ex);
		}

		return body;
	}
}
