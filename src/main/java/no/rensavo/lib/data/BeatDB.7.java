package no.rensavo.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.GroupsOfBanners;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.ValidationUtils;

@SuppressWarnings({"unused", "WeakerAccess"})
public class BeatDB extends SQLiteOpenHelper {
	private HashMap<String, GroupsOfBanners> map = new HashMap<>();

	public ArrayList<AlbumInfo> getAlbumsInfo(int favourites, boolean video, int max) {
		// A max of zero or less is treated as a cap of 999 rows.
		if (max <= 0)
			max = 999;
		// The LEFT JOIN on albumsOrder, together with "position IS NOT NULL", keeps only albums
		// that have an order row of the requested type, sorted by that position.
		String query = favourites == 1 ? "SELECT albums.*, artists.title as artistTitle FROM albums LEFT JOIN albumsOrder on albums.id = albumsOrder.idAlbum and albumsOrder.type = ? LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albums.isFavourite = 1 AND albumsOrder.position IS NOT NULL AND albums.type = ? ORDER BY albumsOrder.position LIMIT ? "
				: "SELECT albums.*, artists.title as artistTitle FROM albums LEFT JOIN albumsOrder on albums.id = albumsOrder.idAlbum and albumsOrder.type = ? LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albumsOrder.position IS NOT NULL ORDER BY albumsOrder.position LIMIT ? ";
		// Arguments bind in placeholder order: albumsOrder.type, then albums.type (favourites
		// branch only), then LIMIT. favourites is bound as text to albumsOrder.type.
		String[] params = favourites == 1 ?
				new String[]{String.valueOf(favourites), video ? "album" : "video-single", String.valueOf(max)} :
				new String[]{String.valueOf(favourites), String.valueOf(max)};
		ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
		Cursor c = getReadableDatabase().rawQuery(query, params);
		try {
			if (c.moveToFirst()) {
				do {
					AlbumInfo al = new AlbumInfo();
					albumFromCursor(al, c);
					// Each row costs four more queries (reviews, notes, actors, series), so a list
					// of n albums runs 4n + 1 queries.
					al.reviews = getAlbumReviews(al.id);
					al.notes = getAlbumNotes(al.id);
					al.actors = getAlbumActors(al.id);
					al.series = getSerieByReleaseId(al.id, true);
					albums.add(al);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		return albums;
	}

	public ArrayList<AlbumInfo> getAlbumsInfo(int favourites, int max) {
		if (max <= 0)
			max = 999;
		// Same selection as above, but without the albums.type filter.
		String query = favourites == 1 ? "SELECT albums.*, artists.title as artistTitle FROM albums LEFT JOIN albumsOrder on albums.id = albumsOrder.idAlbum and albumsOrder.type = ? LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albums.isFavourite = 1 AND albumsOrder.position IS NOT NULL ORDER BY albumsOrder.position LIMIT ? "
				: "SELECT albums.*, artists.title as artistTitle FROM albums LEFT JOIN albumsOrder on albums.id = albumsOrder.idAlbum and albumsOrder.type = ? LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albumsOrder.position IS NOT NULL ORDER BY albumsOrder.position LIMIT ? ";
		String[] params = favourites == 1 ?
				new String[]{String.valueOf(favourites), String.valueOf(max)} :
				new String[]{String.valueOf(favourites), String.valueOf(max)};
		ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
		Cursor c = getReadableDatabase().rawQuery(query, params);
		try {
			if (c.moveToFirst()) {
				do {
					AlbumInfo al = new AlbumInfo();
					albumFromCursor(al, c);
					al.reviews = getAlbumReviews(al.id);
					al.notes = getAlbumNotes(al.id);
					al.actors = getAlbumActors(al.id);
					al.series = getSerieByReleaseId(al.id, true);
					albums.add(al);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		return albums;
	}

	public ArrayList<AlbumInfo> getAlbumsInfo(String idArtist) {
		// An absent id gives null rather than an empty list, so callers must handle both.
		if (!ValidationUtils.present(idArtist))
			return null;
		ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
		// Both joins are inner. An album appears only if the artist row exists and albumsInArtists
		// links the album to that artist. Rows follow that link's position.
		Cursor c = getReadableDatabase().rawQuery("SELECT artists.title as artistTitle, albums.* FROM artists INNER JOIN albums ON albums.idArtist = artists.id AND artists.id = ? INNER JOIN albumsInArtists ON albums.id = albumsInArtists.idAlbum AND albumsInArtists.idArtist = artists.id ORDER BY albumsInArtists.position", toArgs(idArtist));
		try {
			if (c.moveToFirst()) {
				do {
					AlbumInfo al = new AlbumInfo();
					albumFromCursor(al, c);
					al.reviews = getAlbumReviews(al.id);
					al.notes = getAlbumNotes(al.id);
					al.actors = getAlbumActors(al.id);
					al.series = getSerieByReleaseId(al.id, true);
					albums.add(al);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		return albums;
	}

	public ArrayList<AlbumInfo> getActorsAlbumsInfo(String actorId) {
		ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
		// The LEFT JOIN from actorAlbums keeps actor links whose album is not stored. Those rows
		// have null album columns.
		Cursor c = getReadableDatabase().rawQuery("SELECT artists.title as artistTitle, albums.* FROM actorAlbums LEFT JOIN albums ON albums.id = actorAlbums.idAlbum LEFT JOIN artists ON actorAlbums.idActor = artists.id WHERE actorAlbums.idActor = ? ORDER BY actorAlbums.position", toArgs(actorId));
		try {
			if (c.moveToFirst()) {
				do {
					AlbumInfo al = new AlbumInfo();
					albumFromCursor(al, c);
					// Links without a stored album are dropped. Reviews and notes are not loaded
					// for this list.
					if (al.id != null) {
						al.actors = getAlbumActors(al.id);
						al.series = getSerieByReleaseId(al.id, false);
						albums.add(al);
					}
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		return albums;
	}

	public AlbumType getAlbumWithTracks(String idAlbum) {
		AlbumInfo album = getAlbumInfo(idAlbum);
		if (album == null)
			return null;

		List<Track> tracks = getAlbumTracks(idAlbum);
		AlbumType at = new AlbumType(album);
		// An album with no stored tracks is still returned, with no tracks added.
		if (!tracks.isEmpty())
			at.addTracks(tracks);
		return at;
	}

	public AlbumType getAlbumWithTracksByTrackId(String idTrack) {
		Track track = getTrack(idTrack);
		if (track == null)
			return null;

		AlbumInfo album = getAlbumInfo(track.albumId);
		if (album == null)
			return null;

		List<Track> tracks = getAlbumTracks(track.albumId);
		// Unlike getAlbumWithTracks, a looked-up album with no tracks gives null here.
		if (tracks.isEmpty())
			return null;

		AlbumType at = new AlbumType(album);
		at.addTracks(tracks);
		return at;
	}

	public AlbumInfo getAlbumInfo(String idAlbum) {
		// Returns null for an absent id and also when no row matches.
		if (ValidationUtils.present(idAlbum)) {
			AlbumInfo album = null;
			Cursor c = getReadableDatabase().rawQuery("SELECT albums.*, artists.title as artistTitle FROM albums LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albums.id = ?", toArgs(idAlbum));
			try {
				if (c.moveToFirst()) {
					// If several rows matched, the last one read is returned.
					do {
						album = new AlbumInfo();
						albumFromCursor(album, c);
						album.reviews = getAlbumReviews(album.id);
						album.notes = getAlbumNotes(album.id);
						album.actors = getAlbumActors(album.id);
						album.series = getSerieByReleaseId(album.id, true);
					} while (c.moveToNext());
				}
			} finally {
				if (c != null)
					c.close();
			}
			return album;
		}
		return null;
	}

	public ArrayList<AlbumInfo> getOfflineAlbumsInfoByTrackId(String idTrack) {
		ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
		// Only offline albums that contain the track are returned. Several albums can match one
		// track.
		Cursor c = getReadableDatabase().rawQuery("SELECT albums.*, artists.title as artistTitle FROM albums INNER JOIN tracksInAlbums ON albums.id = tracksInAlbums.idAlbum AND tracksInAlbums.idTrack = ? LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albums.isOffline = 1", toArgs(idTrack));
		try {
			if (c.moveToFirst()) {
				do {
					AlbumInfo al = new AlbumInfo();
					albumFromCursor(al, c);
					al.reviews = getAlbumReviews(al.id);
					al.notes = getAlbumNotes(al.id);
					al.actors = getAlbumActors(al.id);
					al.series = getSerieByReleaseId(al.id, false);
					albums.add(al);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		return albums;
	}

	private List<Track> getAlbumTracks(String idAlbum) {
		ArrayList<Track> result = new ArrayList<Track>();
		// Tracks come back in tracksInAlbums.position order. The inner join on tracks.idAlbum also
		// drops tracks whose own album row is missing.
		Cursor c = getReadableDatabase().rawQuery("SELECT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM tracksInAlbums INNER JOIN tracks ON tracksInAlbums.idTrack = tracks.id AND tracksInAlbums.idAlbum = ?" +
				"INNER JOIN albums ON tracks.idAlbum = albums.id " +
				"LEFT OUTER JOIN artists ON tracks.idArtist = artists.id ORDER BY tracksInAlbums.position", toArgs(idAlbum));
		try {
			if (c.moveToFirst()) {
				do {
					Track trackFromCursor = new Track();
					trackFromCursor(trackFromCursor, c);
					result.add(trackFromCursor);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		return result;
	}

	public List<Track> getTrackByIDs(ArrayList<String> idsTracks) {
		final ArrayList<Track> res = new ArrayList<Track>();
		// One "?" is made per id, so the id count is bounded by SQLite's limit on bound
		// parameters.
		String ids = inPlaceholders(idsTracks.size());
		// DISTINCT collapses duplicate rows. Result order is whatever SQLite returns, not the
		// order of idsTracks, and ids with no track row are simply absent.
		final Cursor c = getReadableDatabase().rawQuery(String.format("SELECT DISTINCT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM tracks " +
				"LEFT OUTER JOIN albums ON tracks.idAlbum = albums.id " +
				"LEFT JOIN artists ON tracks.idArtist = artists.id " +
				"WHERE tracks.id IN (%s) ", ids), idsTracks.toArray(new String[0]));
		try {
			if (c.moveToFirst()) {
				do {
					Track t = new Track();
					trackFromCursor(t, c);
					res.add(t);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		return res;
	}

	public HashMap<String, Track> getMapTrackByIDs(ArrayList<String> idsTracks) {
		// The empty case returns early, so the query below always has at least one placeholder.
		if (idsTracks.size() == 0)
			return new HashMap<String, Track>();
		final HashMap<String, Track> res = new HashMap<String, Track>();
		ArrayList<String> strarr;
		strarr = new ArrayList<String>();
		// Removes duplicate ids while keeping first-seen order, e.g. ["a","b","a"] becomes
		// ["a","b"] and binds two placeholders. The check is quadratic in the list length.
		strarr.add(idsTracks.get(0));
		for (int i = 1; i < idsTracks.size(); i++) {
			boolean check = false;
			for (int j = 0; j < strarr.size(); j++) {
				if (idsTracks.get(i).equals(strarr.get(j)))
					check = true;
			}
			if (check == false)
				strarr.add(idsTracks.get(i));
		}
		String ids = inPlaceholders(strarr.size());
		final Cursor c = getWritableDatabase().rawQuery(String.format("SELECT DISTINCT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM tracks " +
				"LEFT OUTER JOIN albums ON tracks.idAlbum = albums.id " +
				"LEFT JOIN artists ON tracks.idArtist = artists.id " +
				"WHERE tracks.id IN (%s) ", ids), strarr.toArray(new String[0]));
		try {
			if (c.moveToFirst()) {
				do {
					Track t = new Track();
					trackFromCursor(t, c);
					// Keyed by track id, so a caller can look up each requested id. Ids with no
					// row have no entry.
					res.put(t.id, t);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		return res;
	}

	/*
	 * Returns those of the given album ids that are present in the albums table
	 */
	@SuppressWarnings("ConstantConditions")
	private HashSet<String> getExistingAlbums(String[] albums) {
		HashSet<String> result = new HashSet<String>();
		// An empty array yields "IN ()", which matches no rows.
		String idAlbums = inPlaceholders(albums.length);

		Cursor c = getWritableDatabase().rawQuery("SELECT id FROM albums WHERE id IN (" + idAlbums + ")", albums);
		try {
			if (c.moveToFirst()) {
				do {
					result.add(c.getString(0));
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		return result;
	}

	/*
	 * Returns those of the given artist ids that are present in the artists table
	 */

	private HashSet<String> getExistingArtists(String[] artists) {
		HashSet<String> result = new HashSet<String>();
		String idArtists = inPlaceholders(artists.length);

		Cursor c = getWritableDatabase().rawQuery("SELECT id FROM artists WHERE id IN (" + idArtists + ")", artists);
		try {
			if (c.moveToFirst()) {
				do {
					result.add(c.getString(0));
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		return result;
	}


	// Builds a comma-separated list of "?" for an IN clause, e.g. 3 gives "?,?,?" and 0 gives an
	// empty string.
	private static String inPlaceholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(',');
			sb.append('?');
		}
		return sb.toString();
	}

	/*
	 * Albums marked as offline
	 */
	public ArrayList<AlbumInfo> getOfflineAlbums() {
		ArrayList<AlbumInfo> offlineAlbums = new ArrayList<AlbumInfo>();
		// Sorted by artist title, then album title. In SQLite, albums with no artist (null
		// artistTitle) sort first.
		Cursor c = getReadableDatabase().rawQuery("SELECT albums.*, artists.title as artistTitle FROM albums LEFT JOIN artists ON albums.idArtist = artists.id WHERE albums.isOffline = 1 ORDER BY artistTitle, albums.title", null);
		try {
			if (c.moveToFirst()) {
				do {
					AlbumInfo al = new AlbumInfo();
					albumFromCursor(al, c);
					al.reviews = getAlbumReviews(al.id);
					al.notes = getAlbumNotes(al.id);
					al.actors = getAlbumActors(al.id);
					al.series = getSerieByReleaseId(al.id, false);
					offlineAlbums.add(al);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		return offlineAlbums;
	}

	/*
	 * Albums marked as offline, with their tracks
	 */
	public ArrayList<AlbumType> getOfflineAlbumsTypes() {
		ArrayList<AlbumType> offlineAlbums = new ArrayList<AlbumType>();
		Cursor c = getReadableDatabase().rawQuery("SELECT albums.*, artists.title as artistTitle FROM albums LEFT JOIN artists ON albums.idArtist = artists.id WHERE albums.isOffline = 1 ORDER BY artistTitle, albums.title", null);
		try {
			if (c.moveToFirst()) {
				do {
					// albumFromCursor fills the AlbumInfo held by the AlbumType, so getId() is
					// valid only after that call.
					AlbumType al = new AlbumType();
					albumFromCursor(al.getAlbumInfo(), c);
					al.getAlbumInfo().reviews = getAlbumReviews(al.getId());
					al.getAlbumInfo().notes = getAlbumNotes(al.getId());
					al.getAlbumInfo().actors = getAlbumActors(al.getId());
					al.getAlbumInfo().series = getSerieByReleaseId(al.getId(), false);
					al.addTracks(getAlbumTracks(al.getId()));
					offlineAlbums.add(al);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		return offlineAlbums;
	}

	public ArrayList<AlbumInfo> getSimilarAlbums(String albumId) {
		ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
		// Only the album rows are loaded here, without reviews, notes, actors or series. Order is
		// whatever SQLite returns.
		Cursor c = getReadableDatabase().rawQuery("SELECT albums.*, artists.title as artistTitle FROM albums LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albums.id in (SELECT albumID2 FROM similarAlbums WHERE albumID1 = ?) ", toArgs(albumId));
		try {
			if (c.moveToFirst()) {
				do {
					AlbumInfo album = new AlbumInfo();
					albumFromCursor(album, c);
					albums.add(album);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();
		}
		return albums;
	}

	public boolean hasAlbumAutoload(String albumId) {
		if (!ValidationUtils.present(albumId))
			return false;
		// A missing row, or any value other than 1, gives false.
		Cursor c = getReadableDatabase().rawQuery("SELECT isOffline FROM albums WHERE id = ?", toArgs(albumId));
		try {
			if (c.moveToFirst()) {
				if (c.getInt(0) == 1) {
					return true;
				}
			}
		} finally {
			if (c != null)
				c.close();
		}
		return false;
	}

	public boolean hasAlbumHaveExtendData(String albumId) {
		// Unlike hasAlbumAutoload, the id is not checked first. A missing row gives false.
		Cursor c = getReadableDatabase().rawQuery("SELECT haveExtendData FROM albums WHERE id = ?", toArgs(albumId));
		try {
			if (c.moveToFirst()) {
				if (c.getInt(0) == 1) {
					return true;
				}
			}
		} finally {
			if (c != null)
				c.close();
		}
		return false;
	}

	public void updateAlbums(List<AlbumInfo> list, int favourites) {
		// Only favourites == 3 sets the flag passed to updateAlbumList. The albums are written
		// before their order rows.
		updateAlbumList(list, favourites == 3);
		updateAlbumsOrder(list, favourites);
	}

	public void updateActorAlbums(List<AlbumInfo> list, String actorId) {
		// Actor lists always pass true.
		updateAlbumList(list, true);
		updateActorAlbumsOrder(list, actorId);
	}

	public void setAlbumFavourite(String idAlbum, boolean favourite) {
		ContentValues map = new ContentValues(2);
		map.put("id", idAlbum);
		map.put("isFavourite", favourite ? 1 : 0);
		// Update-or-insert on one flag. A newly inserted row holds only id and isFavourite, so its
		// other columns take their defaults.
		if (getWritableDatabase().update("albums", map, "id=?", toArgs(idAlbum)) == 0) {
			getWritableDatabase().insert("albums", null, map);
		}
		// Order membership follows the flag: favouriting adds an order row with type 1, and
		// unfavouriting removes the album's order rows.
		if (favourite)
			addAlbumToAlbumsOrder(idAlbum, 1);
		else
			removeAlbumFromAlbumsOrder(idAlbum);
	}

	public void setAlbumOffline(String idAlbum, boolean offline) {
		ContentValues map = new ContentValues(2);
		map.put("id", idAlbum);
		map.put("isOffline", offline ? 1 : 0);
		// Same update-or-insert as setAlbumFavourite, but it never touches albumsOrder.
		if (getWritableDatabase().update("albums", map, "id=?", toArgs(idAlbum)) == 0) {
			getWritableDatabase().insert("albums", null, map);
		}
	}

	public void setAlbumHaveExtendData(String idAlbum, boolean haveExtendData) {
		ContentValues map = new ContentValues(2);
		map.put("id", idAlbum);
		map.put("haveExtendData", haveExtendData ? 1 : 0);
		if (getWritableDatabase().update("albums", map, "id=?", toArgs(idAlbum)) == 0) {
			getWritableDatabase().insert("albums", null, map);
		}
	}
}
