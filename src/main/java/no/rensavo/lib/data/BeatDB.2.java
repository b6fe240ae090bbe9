package no.rensavo.lib.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.GroupsOfBanners;

/**
 * Owns the local SQLite file "BeatDB". It creates every table and migrates older files in place.
 */
public class BeatDB extends SQLiteOpenHelper {
	/**
	 * The WHERE on tracksInPlaylists drops tracks with no link row even though the join is LEFT.
	 * Missing albums or artists still give a row, with a null title.
	 */
	private static final String TRACKS_IN_PLAYLIST_QUERY = "SELECT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM tracks LEFT JOIN albums ON tracks.idAlbum = albums.id LEFT JOIN artists ON tracks.idArtist = artists.id LEFT JOIN tracksInPlaylists ON tracks.id = tracksInPlaylists.idTrack WHERE tracksInPlaylists.idPlaylist = ? ORDER BY tracksInPlaylists.position";
	/**
	 * The %s must be filled with the id list before use. DISTINCT collapses repeated ids and there
	 * is no ORDER BY, so rows do not come back in queue order and the caller has to reorder them.
	 */
	private static final String TRACKS_QUEUE_QUERY = "SELECT DISTINCT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM tracks LEFT OUTER JOIN albums ON tracks.idAlbum = albums.id LEFT JOIN artists ON tracks.idArtist = artists.id WHERE tracks.id IN (%s) ";
	/**
	 * Artists use an INNER JOIN, so a track whose artist row is missing returns nothing. A missing
	 * album only leaves albumTitle null.
	 */
	private static final String TRACKS__QUERY = "SELECT tracks.*, artists.title AS artistTitle, albums.title AS albumTitle FROM tracks INNER JOIN artists ON tracks.idArtist = artists.id LEFT OUTER JOIN albums ON tracks.idAlbum = albums.id WHERE tracks.id = ? ";
	/**
	 * idAlbum is the primary key of albumsUserRating, so this returns at most one row.
	 */
	private static final String USER_RATING_FOR_RELEASE = "SELECT albumsUserRating.* FROM albumsUserRating WHERE idAlbum = ?";

	private static BeatDB instance = null;
	/**
	 * Starts at 1 in every process and lives only in memory, so it is not kept across restarts.
	 */
	private static AtomicInteger offlinePriorityCounter = new AtomicInteger(1);

	private HashMap<String, GroupsOfBanners> map = new HashMap<String, GroupsOfBanners>();

	/**
	 * Synchronized lazy singleton, so every caller shares one helper and one connection. It is
	 * built with the application context, which outlives any single screen.
	 */
	public static synchronized BeatDB get() {
		if (instance == null) {
			instance = new BeatDB(BeatApp.getAppContext());
		}

		return instance;
	}

	private BeatDB(Context context) {
		// Version 80 is the schema version kept in the file. A fresh install runs onCreate and an
		// older file runs onUpgrade, so any schema change needs this number raised.
		super(context, "BeatDB", null, 80);
	}

	@Override
	public void onOpen(SQLiteDatabase database) {
		super.onOpen(database);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// create tables
		database.execSQL("CREATE TABLE artists (id text PRIMARY KEY, title text, coverUrl text, summary text, content " +
				"text, url text, isFavourite int, source text, favouritees_count int)");

		database.execSQL("CREATE TABLE users (id text PRIMARY KEY, firstname text, lastname text, username text, " +
				"facebook_id text, email text, msisdn text, favouritees_count int, favourite_users_count int, " +
				"isFavourite int)");

		database.execSQL("CREATE TABLE usersProfile (userId text PRIMARY KEY, position int, background int)");

		// ON CONFLICT IGNORE on the composite key drops a repeated insert silently and keeps the
		// first row. The link tables below use the same rule.
		database.execSQL("CREATE TABLE actors (id text, albumId text, name text, sort_name text, coverUrl text, " +
				"role text, PRIMARY KEY (id, albumId, role)  ON CONFLICT IGNORE)");

		// Rows inserted without isRemovedFromCatalog or haveExtendData read back as 0.
		database.execSQL("CREATE TABLE albums (id text PRIMARY KEY, type text, title text, idArtist text, coverUrl " +
				"text, isFavourite int, isOffline int, isRemovedFromCatalog int DEFAULT 0, language text, " +
				"description text, genre text, rating real, ratingTotal int, copyright text, release_dateInt int, " +
				"media_available_from int, haveExtendData int DEFAULT 0, favouritees_count int)");

		database.execSQL("CREATE TABLE similarAlbums (albumID1 text, albumID2 text, PRIMARY KEY (albumID1, albumID2) " +
				"ON CONFLICT IGNORE)");

		database.execSQL("CREATE TABLE series (id text PRIMARY KEY, name text, description text, coverUrl text)");

		database.execSQL("CREATE TABLE serieReleases (albumId text, seriesId text, releaseNumber int, name text, " +
				"PRIMARY KEY (albumId, seriesId) ON CONFLICT IGNORE)");

		database.execSQL("CREATE TABLE playlists (id text PRIMARY KEY, title text, version text, isFavourite int, " +
				"isOffline int, writePermission int, uniqueAlbumCoverUrls text, favouritees_count int, track_count " +
				"int)");

		database.execSQL("CREATE TABLE groupsOfPlaylists (id text PRIMARY KEY, name text, image text, position int, " +
				"type int)");

		//group and playlist link table
		database.execSQL("CREATE TABLE playlistInGroup (idGroup text, idPlaylist text, position int, PRIMARY KEY " +
				"(idGroup, idPlaylist)  ON CONFLICT IGNORE)");

		//table albums of a group one to many
		database.execSQL("CREATE TABLE groupsOfAlbums (id text PRIMARY KEY, name text, image text, position int, type " +
				"int, writePermission int, isFavourite int)");
		//group and album link table
		database.execSQL("CREATE TABLE albumInGroup (idGroup text, idAlbum text, position int, PRIMARY KEY (idGroup, " +
				"idAlbum)  ON CONFLICT IGNORE)");

		database.execSQL("CREATE TABLE albumnotes (id text, albumId text, text text, summary text)");

		// table to store the album or track id and a timestamp.
		database.execSQL("CREATE TABLE recentlyPlayed (id text, lastPlayInt int)");

		database.execSQL("CREATE TABLE albumInArtist (idArtist text, idAlbum text, position int, PRIMARY KEY (idArtist, " +
				"idAlbum)  ON CONFLICT IGNORE)");

		database.execSQL("CREATE TABLE trackInArtist (idArtist text, idTrack text, position int, PRIMARY KEY (idArtist, " +
				"idTrack)  ON CONFLICT IGNORE)");

		// isShown defaults to 0, and a second row for the same album breaks the primary key.
		database.execSQL("CREATE TABLE finishedAlbums (idAlbum text  PRIMARY KEY, time int, isShown int DEFAULT 0)");

		database.execSQL("CREATE TABLE syntheticAlbums (idAlbum text, type int, PRIMARY KEY (idAlbum, type)  ON CONFLICT " +
				"IGNORE)");

		// Holds any album ratings

		database.execSQL("CREATE TABLE albumsUserRating (idAlbum text PRIMARY KEY, id text, type text, value real, " +
				"note text, total int)");

		database.execSQL("CREATE TABLE albumRatings (idAlbum text, id text PRIMARY KEY, type text, value real, note " +
				"text, total int, position int)");

		database.execSQL("CREATE TABLE bannersGroup (id text PRIMARY KEY, name text)");

		database.execSQL("CREATE TABLE banners (id text PRIMARY KEY, image text, title text, subtitle text, linkType " +
				"int, linkValue text)");

		database.execSQL("CREATE TABLE bannersInGroup (idGroup text, idBanner text, position int, PRIMARY KEY (idGroup, " +
				"idBanner)  ON CONFLICT IGNORE)");

		database.execSQL("CREATE TABLE reviews (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, albumId text, title " +
				"text, publication text, url text, publication_dateInt int)");

		database.execSQL("CREATE TABLE reviewScore (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, reviewId text, value " +
				"text, formatted text)");

		database.execSQL("CREATE TABLE reviewScoreScale (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, reviewScoreId " +
				"text, min text, max text)");

		database.execSQL("CREATE TABLE tracks (id text PRIMARY KEY, typeAlbum text, idAlbum text, idArtist text, title " +
				"text, subtitle text, version text, isFavourite int, isOffline int, downloadPriority int, duration " +
				"int, coverUrl text, contentLength int)");

		database.execSQL("CREATE TABLE tracksInAlbums (idAlbum text, idTrack text, position int, PRIMARY KEY (idAlbum, " +
				"idTrack)  ON CONFLICT IGNORE)");

		// There is no key here, so one track can sit in a playlist more than once and then appears
		// once per link row in the playlist query.
		database.execSQL("CREATE TABLE tracksInPlaylists (idPlaylist text, idTrack text, position int)");

		database.execSQL("CREATE TABLE tracksInArtists (idArtist text, idTrack text, position int)");

		database.execSQL("CREATE TABLE podcasts (id text PRIMARY KEY, name text, description text, coverUrl text, " +
				"isFavourite int, isOffline int)");

		database.execSQL("CREATE TABLE episodes (id text PRIMARY KEY, idPodcast text, episode_number int, title text, " +
				"description text, isFavourite int, isOffline int, downloadPriority int, duration int, coverUrl text," +
				" isAccessible int, published text, contentLength int)");

		database.execSQL("CREATE TABLE episodesInPodcasts (idPodcast text, idEpisode text, position int)");

		database.execSQL("CREATE TABLE homepageSections(id INTEGER PRIMARY KEY AUTOINCREMENT, type int, version text, title text, idPlaylist text)");

		database.execSQL("CREATE TABLE albumsInHomepageSections(idHomepageSection text, idAlbum text)");

		database.execSQL("CREATE TABLE artistsInHomepage(idArtist text)");

		database.execSQL("CREATE TABLE albumsOrder (idAlbum text, position int, type int, PRIMARY KEY (idAlbum, type)  ON " +
				"CONFLICT IGNORE)");

		database.execSQL("CREATE TABLE playlistsOrder (idPlaylist text, position int, type int)");

		database.execSQL("CREATE TABLE albumsInArtists (idArtist text, idAlbum text, position int)");

		database.execSQL("CREATE TABLE actorAlbums (idAlbum text, idActor text, position int, PRIMARY KEY (idAlbum, " +
				"idActor)  ON CONFLICT IGNORE)");

		database.execSQL("CREATE TABLE pendingActions (id INTEGER PRIMARY KEY AUTOINCREMENT, type int, param1 text, " +
				"param2 text, isCompleted int, time int)");

		database.execSQL("CREATE TABLE playedOffline (idTrack text, playTime text)");

		database.execSQL("CREATE TABLE streamErrors (idUser int, idTrack text, errorTime int, url text, httpCode int)");

		database.execSQL("CREATE TABLE friends (id text PRIMARY KEY, name text, imageUrl text, isInvited int, " +
				"isPrivateProfile int)");

		database.execSQL("CREATE TABLE reports (id INTEGER PRIMARY KEY AUTOINCREMENT, event text, track_id text, time " +
				"int, offline int, duration int, start_position int, stop_position int, stream_context text)");

		database.execSQL("CREATE TABLE trackProgress (id INTEGER PRIMARY KEY AUTOINCREMENT, track_id text, " +
				"stop_position int, changedInt int)");

		database.execSQL("CREATE TABLE bookmarks (id text, track_id text, position int, note text, added int)");

		database.execSQL("CREATE TABLE homepageTracksInfo (idTrack text PRIMARY KEY, idAlbum text, albumTitle text, " +
				"artistTitle text)");

		database.execSQL("CREATE TABLE feedEvents (id int PRIMARY KEY NOT NULL ON CONFLICT REPLACE, title text, created " +
				"text, sourceType text, sourceId int, targetType text, targetId int, actionId text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Files below version 18 lose these four tables and all their rows, and onCreate rebuilds
		// the schema. No data from them is carried over.
		if (oldVersion < 18) {
			database.execSQL("DROP TABLE IF EXISTS tracks");
			database.execSQL("DROP TABLE IF EXISTS playlists");
			database.execSQL("DROP TABLE IF EXISTS tracksInPlaylists");
			database.execSQL("DROP TABLE IF EXISTS playedOffline");
			onCreate(database);
		} else {
			// From version 18 upward, the migration is handed the stored old version only, not
			// newVersion.
			doIncrementalUpgrade(database, oldVersion);
		}
	}
}
