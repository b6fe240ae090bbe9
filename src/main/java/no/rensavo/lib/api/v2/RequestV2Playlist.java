/*
 * Loads one playlist with its tracks, by id, by supplying the DataFlowV2Request hooks. fromDb
 * reads the playlist from beatDB, and fromWeb enqueues the getPlaylist call with image-size
 * headers. parseData builds a PlaylistType from the whole response, and updateDb writes
 * result.data back together with its tracks.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

public class RequestV2Playlist extends DataFlowV2Request<PlaylistType> {

	public static final String TYPE = "GetPlaylistV2";
	public static final String TYPE_SHARE = "GetPlaylistV2Share";

	private String playlistId;

	/**
	 * One size string, fixed at construction, is sent for actor, artist and release images alike,
	 * and is also passed to fromJsonV2 when parsing.
	 */
	private String coverSize = ImageLoadHelper.albumListCoverSize();

	public RequestV2Playlist(String playlistId) {
		super(TYPE);
		this.playlistId = playlistId;
	}

	@Override
	protected SelfParcel<PlaylistType> getSelfParcel() {
		return source -> source.readParcelable(PlaylistType.class.getClassLoader());
	}

	@Override PlaylistType fromDb() {
		return beatDB.getPlaylistWithTracks(playlistId);
	}

	@Override void fromWeb() {
		restAPI.api().getPlaylist(playlistId, getHeaders()).enqueue(this);
	}

	@Override void updateDb() {
		beatDB.updatePlaylistWithTracks(result.data, false);
	}

	@Override PlaylistType parseData(JSONObject responseJson) {
		PlaylistType playlist = new PlaylistType();
		playlist.fromJsonV2(responseJson, coverSize);
		return playlist;
	}

	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<>();
		headers.put("X-Actor-Image-Sizes", this.coverSize);
		headers.put("X-Artist-Image-Sizes", this.coverSize);
		headers.put("X-Release-Cover-Sizes", this.coverSize);
		return headers;
	}
}
