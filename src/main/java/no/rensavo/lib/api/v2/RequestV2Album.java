/*
 * Loads one album with its tracks. fromDb reads it from beatDB, so the db modes can publish a
 * cached copy first. fromWeb then asks the server for it with reviews and notes, plus prices when
 * billing is active. A successful network result is written back through updateDb.
 * removeBookFromApp broadcasts an error-and-close event for the album and then deletes its stored
 * metadata.
 */
package no.rensavo.lib.api.v2;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONObject;

public class RequestV2Album extends DataFlowV2Request<AlbumType> {

	public static final String TYPE = "GetAlbumV2";
	public static final String TYPE_SHARE = "GetAlbumV2Share";
	public static final String TYPE_PLAYER = "GetAlbumV2Player";
	
	private String albumId = null;
	private String coverSize = ImageLoadHelper.albumListCoverSize();
	/**
	 * Read when fromWeb builds the headers, so it has to be set before exec for the purchased-shop
	 * header to be sent.
	 */
	public boolean isPurchased = false;


	public RequestV2Album(String albumId) {
		super(TYPE);
		
		this.albumId = albumId;
	}
	
	@Override
	AlbumType fromDb() {
		return beatDB.getAlbumWithTracks(albumId);
	}

	@Override
	void fromWeb() {
		restAPI.api().getAlbum(albumId, getHeaders(isPurchased)).enqueue(this);
	}

	@Override
	void updateDb() {
		beatDB.updateAlbumWithTracks((AlbumType) result.data);
	}

	public Map<String, String> getHeaders(boolean isPurchased) {
		Map<String, String> headers = new HashMap<>();
		headers.put("X-Release-Cover-Sizes", coverSize);
		// Prices are added to X-Include only in the gp or vibe flavor and only when billing is
		// active; every other case asks for reviews and notes only.
		if(config.checkFlavor("gp", "vibe")) {
			if (BeatApp.solver().config().isBillingActivate()) {
				headers.put("X-Include", "release-reviews, release-notes, release-prices");
			} else {
				headers.put("X-Include", "release-reviews, release-notes");
			}
		} else {
			headers.put("X-Include", "release-reviews, release-notes");
		}
		if(isPurchased) {
			headers.put("X-Shop", "purchased");
		}
		return headers;
	}
	
	@Override
	AlbumType parseData(JSONObject jsonData) {
		AlbumType retval = new AlbumType();
		retval.fromJsonV2(jsonData, coverSize);
		return retval;
	}

	@Override
	protected SelfParcel<AlbumType> getSelfParcel() {
		return parcel -> (AlbumType) parcel.readParcelable(AlbumType.class.getClassLoader());
	}

	public void removeBookFromApp() {
		Logger.d(".404          ", "Sending 404 from RequestV2Album for " + albumId);
		// Listeners get the album id first; the local data is deleted after the broadcast has been
		// sent.
		Intent intent = new Intent("no.rensavo.SHOW_ERROR_AND_CLOSE_PLAYER");
		intent.putExtra("AlbumId", albumId);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);

		// delete release from db with all dependences.
		DataProvider dataProvider = DataProvider.get();
		dataProvider.deleteAlbumMetadata(albumId);
	}

}
