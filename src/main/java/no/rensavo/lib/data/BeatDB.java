/*
 * Keeps the app's local SQLite cache of catalogue data (albums, tracks, artists, playlists,
 * podcasts, episodes, groups, banners, series) and of user state such as favourites, offline
 * download flags, playback reports, progress, bookmarks, ratings and queued pending actions. A
 * single process-wide instance from get() owns the helper. onCreate builds the current schema, and
 * onUpgrade either rebuilds an old file or steps it forward one version at a time. Most writers
 * run an update on the primary key and insert only when no row matched, while link tables are
 * cleared and refilled so that their position column follows list index. Readers run raw SQL joins
 * and map each row through the private ...FromCursor helpers, and several of them call each other
 * to fill linked entities, such as a banner's target or a feed event's source.
 */
package no.rensavo.lib.data;

import android.database.sqlite.SQLiteOpenHelper;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.GroupsOfBanners;
import android.database.Cursor;
import android.os.Environment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import no.rensavo.lib.model.DjFriendlyHomescreen;
import no.rensavo.lib.model.HomeScreen;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Report;
import android.content.ContentValues;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Bookmark;
import no.rensavo.lib.model.GroupsOfPlaylists;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistInfoShort;
import no.rensavo.lib.model.Progress;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.Series;
import android.database.DatabaseUtils;
import android.util.Log;
import no.rensavo.lib.model.Actor;
import no.rensavo.lib.model.Note;
import no.rensavo.lib.model.Review;
import no.rensavo.lib.model.UserEvent;
import no.rensavo.lib.model.Rating;
import java.util.Collections;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.PodcastInfo;
import no.rensavo.lib.model.TrackOfflineStatus;
import no.rensavo.lib.model.ArtistBio;
import no.rensavo.lib.model.ArtistTop;
import no.rensavo.lib.model.EpisodeOfflineStatus;
import no.rensavo.lib.model.PodcastWithEpisodes;
import no.rensavo.lib.api.pending.AddFavouriteAlbumAction;
import no.rensavo.lib.api.pending.AddFavouritePlaylistAction;
import no.rensavo.lib.api.pending.BasePendingAction;
import no.rensavo.lib.api.pending.CreateGroupOfAlbumsAction;
import no.rensavo.lib.api.pending.CreatePlaylistsAction;
import no.rensavo.lib.api.pending.PatchGroupOfAlbumsAction;
import no.rensavo.lib.api.pending.PatchPlaylistAction;
import no.rensavo.lib.api.pending.RemoveFavouriteAlbumAction;
import no.rensavo.lib.api.pending.RemoveFavouritePlaylistAction;
import no.rensavo.lib.model.User;
import no.rensavo.apps.android.R;

/**
 * Because this extends SQLiteOpenHelper, the framework opens the file lazily on the first
 * getReadableDatabase or getWritableDatabase call and runs onCreate or onUpgrade at that moment.
 * No method here keeps a database handle. Each one asks the helper again, so every statement goes
 * to the same underlying connection.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class BeatDB extends SQLiteOpenHelper {

    /*
     * SQLite helper for the local music library database.
     */
    private static final String DB_NAME = "BeatDB";
    // The constructor passes the literal 80 rather than this constant, so the two must be changed
    // together. The last step in doIncrementalUpgrade is guarded by oldVersion < 80, so a new
    // schema step needs the next number in all three places.
    private static final int DB_VERSION = 80;
    // Same value as the literal playlist id that setTrackInFavouritePlaylist writes and deletes
    // under.
    public static final String FAVOURITE_TRACKS_PLAYLIST_ID = "1";
    // Tracks of one album in album order. The single ? binds the album id inside the join
    // condition. The INNER JOIN to albums drops any track whose idAlbum has no albums row, while
    // the artist join is optional, so artistTitle may be null.
    private static final String TRACKS_IN_ALBUM_QUERY = "SELECT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM tracksInAlbums " +
            "INNER JOIN tracks ON tracksInAlbums.idTrack = tracks.id AND tracksInAlbums.idAlbum = ?" +
            "INNER JOIN albums ON tracks.idAlbum = albums.id " +
            "LEFT OUTER JOIN artists ON tracks.idArtist = artists.id " +
            "ORDER BY tracksInAlbums.position";

    // Favourite tracks sorted by title. Both joins are outer, so a track whose album or artist is
    // not cached still appears, with null albumTitle or artistTitle.
    private static final String FAVOURITES_TRACKS_QUERY = "SELECT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM tracks " +
            "LEFT OUTER JOIN albums ON tracks.idAlbum = albums.id " +
            "LEFT OUTER JOIN artists ON tracks.idArtist = artists.id " +
            "WHERE tracks.isFavourite = 1 ORDER BY tracks.title";

    // Notes attached to one album, matched on albumnotes.albumId.
    private static final String ALBUM_NOTES = "SELECT albumnotes.*  FROM albumnotes WHERE albumId = ?";
    // Actor rows of one album. Since the actors key is (id, albumId, role), one person can come
    // back once per role.
    private static final String ALBUM_ACTORS = "SELECT actors.*  FROM actors WHERE albumId = ?";
    // Each review of an album, with its score and that score's scale through outer joins, so a
    // review without a score still yields a row with nulls. The score and scale ids are aliased so
    // they do not clash with reviews.id when reviewFromCursor reads columns by name.
    private static final String ALBUM_REVIEWS = "SELECT reviews.*, " +
            "reviewScore.id as reviewScoreId, " +
            "reviewScore.value as value, " +
            "reviewScore.formatted as formatted, " +
            "reviewScoreScale.id as reviewScoreScaleId, " +
            "reviewScoreScale.min as min, " +
            "reviewScoreScale.max as max " +
            "FROM reviews " +
            "LEFT OUTER JOIN reviewScore on reviewScore.reviewId = reviews.id " +
            "LEFT OUTER JOIN reviewScoreScale on reviewScoreScale.reviewScoreId = reviewScore.id " +
            "WHERE reviews.albumId = ?";

    // Every cached artist whose isFavourite flag is 1. No ORDER BY, so row order is whatever
    // SQLite returns.
    private static final String ARTIST_FAVOURITE = "SELECT artists.* " +
            "FROM artists " +
            "WHERE artists.isFavourite = 1 ";

    // A single episode by id. episodes.id is the primary key, so at most one row comes back.
    private static final String EPISODES_QUERY = "SELECT episodes.* " +
            "FROM episodes " +
            "WHERE episodes.id = ? ";

    // Episodes linked to one podcast through episodes.idPodcast, in ascending episode_number.
    private static final String EPISODES_BY_PODCAST_ID_QUERY = "SELECT episodes.* " +
            "FROM episodes " +
            "WHERE episodes.idPodcast = ? " +
            "ORDER BY episodes.episode_number";

    // One podcast by primary key. The DESC ordering has no effect on a single-row result.
    private static final String PODCAST_QUERY = "SELECT podcasts.* " +
            "FROM podcasts " +
            "WHERE podcasts.id = ? " +
            "ORDER BY podcasts.id DESC";

    // All cached podcasts, ordered by id as text because the id column is declared text.
    private static final String PODCASTS_HOMEPAGE = "SELECT podcasts.* FROM podcasts " +
            "ORDER BY podcasts.id ";

    // Artists linked from the home screen. With a LEFT JOIN, a link whose artist row is missing
    // produces a row of nulls instead of being dropped.
    private static final String ARTIST_HOME_SCREEN = "SELECT artists.* FROM artistsInHomepage " +
            "LEFT JOIN artists ON artistsInHomepage.idArtist = artists.id ";

    // Tracks linked to an artist through the trackInArtist table (singular), the one
    // updateArtistAdapterModel fills. Tracks are in link position order, and tracks without an
    // albums row are excluded by the inner join.
    private static final String TRACKS_BY_ARTIST_ID = "SELECT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM trackInArtist " +
            "INNER JOIN tracks ON trackInArtist.idTrack = tracks.id AND trackInArtist.idArtist = ?" +
            "INNER JOIN albums ON tracks.idAlbum = albums.id " +
            "LEFT OUTER JOIN artists ON tracks.idArtist = artists.id " +
            "ORDER BY trackInArtist.position";

    // Albums of one artist through albumsInArtists. The album's own idArtist must also equal the
    // artist id, so a linked album credited to another artist is not returned.
    private static final String ARTIST_ALBUMS_QUERY = "SELECT artists.title as artistTitle, albums.* FROM artists " +
                    "INNER JOIN albums ON albums.idArtist = artists.id " +
                    "AND artists.id = ? " +
                    "INNER JOIN albumsInArtists ON albums.id = albumsInArtists.idAlbum " +
                    "AND albumsInArtists.idArtist = artists.id " +
                    "ORDER BY albumsInArtists.position";

    // Albums an actor is linked to. artistTitle here comes from joining actorAlbums.idActor to
    // artists, not from the album's credited artist. LEFT JOINs let a missing album yield a null
    // id row.
    private static final String ACTORS_ALBUMS_QUERY = "SELECT artists.title as artistTitle, albums.* " +
                    "FROM actorAlbums " +
                    "LEFT JOIN albums ON albums.id = actorAlbums.idAlbum " +
                    "LEFT JOIN artists ON actorAlbums.idActor = artists.id " +
                    "WHERE actorAlbums.idActor = ? " +
                    "ORDER BY actorAlbums.position";

    // Releases of one series with their releaseNumber. INNER JOIN artists drops albums whose
    // artist is not cached, and rows are sorted by album id as text.
    private static final String SERIES_ALBUMS_QUERY = "SELECT serieReleases.albumId, serieReleases.releaseNumber, artists.title as artistTitle, albums.* FROM artists " +
                    "INNER JOIN albums ON albums.idArtist = artists.id " +
                    "INNER JOIN serieReleases ON albums.id = serieReleases.albumId " +
                    "WHERE serieReleases.seriesId = ? " +
                    "ORDER BY serieReleases.albumId ASC ";

    // Playlists in one ordered list type. The WHERE on playlistsOrder.type discards the unmatched
    // rows of the LEFT JOIN, so only listed playlists appear. DISTINCT collapses repeated order
    // rows for the same playlist.
    private static final String PLAYLISTS_BY_TYPE_QUERY = "SELECT DISTINCT playlists.* FROM playlists " +
                    "LEFT JOIN playlistsOrder on playlists.id = playlistsOrder.idPlaylist " +
                    "WHERE playlistsOrder.type = ? " +
                    "ORDER BY playlistsOrder.position";

    // Ids of the playlists in one list type, with the position selected so DISTINCT and ORDER BY
    // can both refer to it.
    private static final String PLAYLISTS_IDS_BY_TYPE_QUERY = "SELECT DISTINCT playlists.id , playlistsOrder.position FROM playlists " +
                    "LEFT JOIN playlistsOrder on playlists.id = playlistsOrder.idPlaylist " +
                    "WHERE playlistsOrder.type = ? " +
                    "ORDER BY playlistsOrder.position";

    // Playlists the user owns (writePermission) or has favourited. This set comes from flags
    // rather than from an order table, which is why list type 1 never gets playlistsOrder rows.
    private static final String MY_AND_FAVOURITE_PLAYLISTS_QUERY = "SELECT playlists.* FROM playlists " +
                    "WHERE isFavourite = 1 OR writePermission = 1 " +
                    "ORDER BY playlists.id ";

    // One playlist row by primary key.
    private static final String PLAYLIST_INFO_QUERY =
            "SELECT playlists.* " +
                    "FROM playlists " +
                    "WHERE playlists.id = ?";

    // Full playlist rows of one playlist group in link position order. The IS NOT NULL check drops
    // link rows whose playlist has not been cached yet.
    private static final String PLAYLIST_INFO_FOR_GROUPS_QUERY =
            "SELECT playlists.* " +
                    "FROM playlistInGroup " +
                    "LEFT JOIN playlists on playlists.id = playlistInGroup.idPlaylist " +
                    "WHERE playlistInGroup.idGroup = ? " +
                    "AND playlists.id IS NOT NULL " +
                    "ORDER BY position";


    // Ids of owned or favourited playlists, unordered.
    private static final String MY_AND_FAVOURITE_PLAYLISTS_IDS_QUERY =
                    "SELECT playlists.id FROM playlists " +
                    "WHERE isFavourite = 1 OR writePermission = 1";

    // Favourite albums of one media type in list order. The bindings go albumsOrder.type, then
    // albums.type, then the LIMIT. The position IS NOT NULL test keeps only favourites that also
    // have an order row of that list type.
    private static final String FAVOURITE_ALBUMS_QUERY = "SELECT albums.*, artists.title as artistTitle FROM albums " +
                    "LEFT JOIN albumsOrder on albums.id = albumsOrder.idAlbum and albumsOrder.type = ? " +
                    "LEFT OUTER JOIN artists on albums.idArtist = artists.id " +
                    "WHERE albums.isFavourite = 1 AND albumsOrder.position IS NOT NULL AND albums.type = ? " +
                    "ORDER BY albumsOrder.position LIMIT ? ";

    // Same as the favourite albums query without the albums.type filter, so it takes only two
    // bindings: the list type and the limit.
    private static final String FAVOURITE_ALBUMS_QUERY_FABEL = "SELECT albums.*, artists.title as artistTitle FROM albums " +
            "LEFT JOIN albumsOrder on albums.id = albumsOrder.idAlbum and albumsOrder.type = ? " +
            "LEFT OUTER JOIN artists on albums.idArtist = artists.id " +
            "WHERE albums.isFavourite = 1 AND albumsOrder.position IS NOT NULL " +
            "ORDER BY albumsOrder.position LIMIT ? ";

    // Albums holding an order row of the given list type, in that order, capped by the bound
    // limit.
    private static final String ALBUMS_BY_TYPE_QUERY = "SELECT albums.*, artists.title as artistTitle FROM albums " +
                    "LEFT JOIN albumsOrder on albums.id = albumsOrder.idAlbum and albumsOrder.type = ? " +
                    "LEFT OUTER JOIN artists on albums.idArtist = artists.id " +
                    "WHERE albumsOrder.position IS NOT NULL " +
                    "ORDER BY albumsOrder.position LIMIT ? ";


    // One album with its artist's title, or no row when the id is not cached.
    private static final String ALBUM_INFO_QUERY =
            "SELECT albums.*, artists.title as artistTitle " +
                    "FROM albums " +
                    "LEFT OUTER JOIN artists on albums.idArtist = artists.id " +
                    "WHERE albums.id = ?";

    // Albums marked offline that contain the given track according to tracksInAlbums.
    private static final String OFFLINE_ALBUMS_BY_TRACK_ID = "SELECT albums.*, artists.title as artistTitle " +
            "FROM albums " +
            "INNER JOIN tracksInAlbums " +
            "ON albums.id = tracksInAlbums.idAlbum " +
            "AND tracksInAlbums.idTrack = ? " +
            "LEFT OUTER JOIN artists on albums.idArtist = artists.id " +
            "WHERE albums.isOffline = 1" ;

    // Full album rows of one album group in link order. The IS NOT NULL check drops links to
    // albums that are not cached.
    private static final String ALBUM_INFO_FOR_GROUPS_QUERY =
            "SELECT albums.*, artists.title as artistTitle " +
                    "FROM albumInGroup " +
                    "LEFT JOIN albums on albums.id = albumInGroup.idAlbum " +
                    "LEFT OUTER JOIN artists on albums.idArtist = artists.id " +
                    "WHERE albumInGroup.idGroup = ? " +
                    "AND albums.id IS NOT NULL " +
                    "ORDER BY position";

    // Stored playback reports of the started kind. LIKE without wildcards matches the whole text,
    // ignoring ASCII case.
    private static final String REPORTS_STARTED = "SELECT * FROM reports WHERE reports.event LIKE 'play.started' ";

    // Stored playback reports of the progress kind, matched the same way.
    private static final String REPORTS_PROGRESS = "SELECT * FROM reports WHERE reports.event LIKE 'play.progress' ";

    // Stored playback reports of the ended kind, matched the same way.
    private static final String REPORTS_ENDED = "SELECT * FROM reports WHERE reports.event LIKE 'play.ended' ";

    // One banner row by id.
    private static final String BANNER = "SELECT banners.* FROM banners WHERE banners.id = ? ";

    // Banners of one banner group in link position order. With a LEFT JOIN, a link to a missing
    // banner yields a row of nulls.
    private static final String BANNERS_FROM_GROUP = "SELECT banners.* FROM bannersInGroup " +
            "LEFT JOIN banners on banners.id = bannersInGroup.idBanner " +
            "WHERE bannersInGroup.idGroup = ? ORDER BY position";

    // Pending actions filtered by the completion flag, oldest first, since the autoincrement id
    // grows with each insert.
    private static final String PENDING_ACTIONS_QUERY = "SELECT pendingActions.* FROM pendingActions " +
            "WHERE pendingActions.isCompleted = ? ORDER BY pendingActions.id";

    // Pending actions whose type is in a list. The %1$s slot is filled by String.format with a
    // comma-joined list of int codes such as 3,4.
    private static final String PENDING_ACTIONS_QUERY_BY_TYPES = "SELECT pendingActions.* FROM pendingActions " +
            "WHERE pendingActions.type IN ( %1$s ) ORDER BY pendingActions.id";

    // Variant that also matches param1. Here both the type list and the entity id are pasted in by
    // String.format, the id inside single quotes.
    private static final String PENDING_ACTIONS_QUERY_BY_TYPES_AND_ENTITY_ID =
            "SELECT pendingActions.* FROM pendingActions " +
            "WHERE pendingActions.type IN ( %1$s ) AND pendingActions.param1 LIKE '%2$s' ORDER BY pendingActions.id";

    // Stored per-release ratings of one album in their display position order.
    private static final String RATING_FOR_RELEASE = "SELECT albumRatings.* FROM albumRatings WHERE idAlbum = ? ORDER BY position";


    // Every track the user likes directly, through a favourite playlist, or through a favourite
    // album. UNION removes duplicate ids across the three sets, so each track appears once, sorted
    // by title.
    private static final String ALL_LIKED_TRACKS_QUERY = "SELECT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle " +
            "FROM tracks " +
            "LEFT OUTER JOIN albums ON tracks.idAlbum = albums.id " +
            "LEFT OUTER JOIN artists ON tracks.idArtist = artists.id " +
            "WHERE tracks.id IN " +
            "( " +
            "SELECT tracks.id FROM tracks WHERE tracks.isFavourite != 0 " +
            "UNION " +
            "SELECT tracksInPlaylists.idTrack FROM tracksInPlaylists " +
            "LEFT JOIN playlists ON playlists.id = tracksInPlaylists.idPlaylist " +
            "WHERE playlists.isFavourite != 0 " +
            "UNION " +
            "SELECT tracksInAlbums.idTrack FROM tracksInAlbums " +
            "LEFT JOIN albums ON albums.id = tracksInAlbums.idAlbum " +
            "WHERE albums.isFavourite != 0 " +
            ") " +
            "ORDER BY tracks.title";

    // Recently played entries joined to full track data, newest first. With LEFT JOINs, an entry
    // whose track is not cached gives a row with null track columns.
    private static final String GET_RECENTLY_PLAYED_ONLINE = "SELECT tracks.*, artists.title AS artistTitle, albums.title AS albumTitle FROM recentlyPlayed " +
            "LEFT JOIN tracks ON recentlyPlayed.id = tracks.id " +
            "LEFT JOIN artists ON tracks.idArtist = artists.id " +
            "LEFT JOIN albums ON tracks.idAlbum = albums.id " +
            "ORDER BY lastPlayInt DESC";

    // Same as the online variant but limited to tracks flagged offline. The WHERE on tracks drops
    // entries without a cached track.
    private static final String GET_RECENTLY_PLAYED_OFFLINE = "SELECT tracks.*, artists.title AS artistTitle, albums.title AS albumTitle FROM recentlyPlayed " +
            "LEFT JOIN tracks ON recentlyPlayed.id = tracks.id " +
            "LEFT JOIN artists ON tracks.idArtist = artists.id " +
            "LEFT JOIN albums ON tracks.idAlbum = albums.id " +
            "WHERE tracks.isOffline = 1 " +
            "ORDER BY lastPlayInt DESC";


    // Keeps only the 20 newest recentlyPlayed rows by lastPlayInt and deletes the rest.
    private static final String DELETE_LAST_RECENTLY_PLAYED = "DELETE FROM recentlyPlayed " +
            "WHERE id NOT IN (SELECT id FROM recentlyPlayed ORDER BY lastPlayInt DESC LIMIT 20) ";

    // Removes entries stored with the literal text null as their id.
    private static final String DELETE_LAST_RECENTLY_PLAYED_NULL = "DELETE FROM recentlyPlayed WHERE id = 'null' ";


    // Every stored track progress row.
    private static final String GET_TRACK_PROGRESSES = "SELECT * FROM trackProgress ";

    // The single most recently changed progress row.
    private static final String GET_LAST_PROGRESSES = "SELECT * FROM trackProgress ORDER BY changedInt DESC LIMIT 1 ";

    // Bookmarks of one track. The ORDER BY is on the column already fixed by the filter, so it
    // does not change row order.
    private static final String GET_BOOKMARK_BY_TRACK_ID = "SELECT * FROM bookmarks " +
            "WHERE bookmarks.track_id = ? " +
            "ORDER BY track_id";

    // One bookmark by id. The bookmarks table has no key, so several rows can share an id.
    private static final String GET_BOOKMARK_BY_ID = "SELECT * FROM bookmarks " +
            "WHERE bookmarks.id = ? " +
            "ORDER BY track_id";

    // Bookmarks on any track listed in tracksInAlbums for one album.
    private static final String GET_BOOKMARK_BY_RELEASE_ID = "SELECT * FROM bookmarks " +
            "WHERE bookmarks.track_id IN " +
            "( " +
            "SELECT tracksInAlbums.idTrack FROM tracksInAlbums " +
            "WHERE tracksInAlbums.idAlbum = ? " +
            ") " +
            "ORDER BY track_id";

    // All bookmarks, grouped by sorting on track id.
    private static final String GET_BOOKMARKS = "SELECT * FROM bookmarks ORDER BY track_id";

    // Progress rows of tracks whose idAlbum is the given album, newest first. The WHERE on tracks
    // drops progress rows for uncached tracks.
    private static final String GET_RELEASE_PROGRESSES = "SELECT trackProgress.* FROM trackProgress " +
            "LEFT JOIN tracks on tracks.id = trackProgress.track_id " +
            "WHERE tracks.idAlbum = ? ORDER BY changedInt DESC ";

    // Inner query: up to 15 albums that have a track with a stop position above 0, grouped per
    // album with that album's progress time. Outer query: joins each album back to all its tracks
    // to sum their durations into albumsDuration, newest progress first.
    private static final String GET_LAST_RELEASES_WITH_PROGRESSES = "SELECT albums.*, artists.title as artistTitle, " +
            "sum(tracks.duration) as albumsDuration FROM (" +
            "    SELECT albums.id as albumId, trackProgress.changedInt AS lastProgress FROM " +
            " tracks " +
            "    LEFT JOIN tracksInAlbums ON tracksInAlbums.idTrack = tracks.id " +
            "    LEFT JOIN albums on albums.id = tracksInAlbums.idAlbum " +
            "    LEFT JOIN trackProgress ON trackProgress.track_id = tracks.id " +
            "    WHERE trackProgress.stop_position > 0 " +
            "   GROUP BY albums.id " +
            "   ORDER BY trackProgress.changedInt DESC " +
            "    LIMIT 15 " +
            ") LEFT JOIN albums ON albums.id = albumId " +
            " LEFT JOIN artists on albums.idArtist = artists.id " +
            " LEFT JOIN tracksInAlbums ON tracksInAlbums.idAlbum = albums.id " +
            " LEFT JOIN tracks ON tracksInAlbums.idTrack = tracks.id " +
            " LEFT JOIN trackProgress ON trackProgress.track_id = tracks.id " +
            " GROUP BY albums.id " +
            " ORDER BY lastProgress DESC";

    // Finished albums that carry a time, most recently finished first.
    private static final String GET_FINISHED_ALBUMS = "SELECT albums.*, artists.title as artistTitle FROM finishedAlbums " +
            " LEFT JOIN albums ON finishedAlbums.idAlbum = albums.id " +
            " LEFT JOIN artists on albums.idArtist = artists.id " +
            " WHERE finishedAlbums.time IS NOT NULL " +
            " ORDER BY finishedAlbums.time DESC ";

    // Same as the finished albums query, restricted to entries whose isShown flag is 0.
    private static final String GET_FINISHED_AND_NOT_SHOWN_ALBUMS = "SELECT albums.*, artists.title as artistTitle FROM finishedAlbums " +
            " LEFT JOIN albums ON finishedAlbums.idAlbum = albums.id " +
            " LEFT JOIN artists on albums.idArtist = artists.id " +
            " WHERE finishedAlbums.time IS NOT NULL AND finishedAlbums.isShown = 0" +
            " ORDER BY finishedAlbums.time DESC ";

    // One album group by id.
    private static final String SINGLE_GROUP_OF_ALBUMS = "SELECT * FROM groupsOfAlbums WHERE groupsOfAlbums.id = ? ORDER BY position";

    // Album groups of one type in their stored position order.
    private static final String GROUPS_OF_ALBUMS = "SELECT * FROM groupsOfAlbums WHERE groupsOfAlbums.type = ? ORDER BY position";

    // All playlist groups in position order.
    private static final String GROUPS_OF_PLAYLISTS = "SELECT * FROM groupsOfPlaylists ORDER BY position";

    // One playlist group by id.
    private static final String SINGLE_GROUP_OF_PLAYLISTS = "SELECT * FROM groupsOfPlaylists WHERE groupsOfPlaylists.id = ? ORDER BY position";
    // Raw album links of one group in position order.
    private static final String SINGLE_GROUP_OF_ALBUMS_SHORT = "SELECT * FROM albumInGroup WHERE albumInGroup.idGroup = ? ORDER BY position";
    // Raw playlist links of one group. playlistShortFromCursor reads only idPlaylist from these
    // rows.
    private static final String SINGLE_GROUP_OF_PLAYLISTS_SHORT = "SELECT * FROM playlistInGroup WHERE playlistInGroup.idGroup = ? ORDER BY position";
    // One banner group row by id.
    private static final String SINGLE_GROUP_OF_BANNERS = "SELECT * FROM bannersGroup WHERE bannersGroup.id = ? ORDER BY position";


    // Albums recorded as similar to the given one, through the albumID1 to albumID2 pairs in
    // similarAlbums.
    private static final String SIMILAR_ALBUMS = "SELECT albums.*, artists.title as artistTitle FROM albums LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albums.id in (SELECT albumID2 FROM similarAlbums WHERE albumID1 = ?) ";

    // The first series an album belongs to, with the album's releaseNumber within it. LIMIT 1
    // means an album in several series reports only one of them.
    private static final String SERIES_BY_ALBUM_ID = "SELECT series.*, serieReleases.releaseNumber  FROM series " +
            "LEFT JOIN serieReleases ON series.id = serieReleases.seriesId " +
            "WHERE serieReleases.albumId = ? LIMIT 1 ";

    // One series row by id, without its releases.
    private static final String SERIES_BY_ID = "SELECT series.* FROM series " +
            "WHERE series.id = ? LIMIT 1 ";

    // Feed events, highest id first.
    private static final String GET_FEED_EVENTS = "SELECT * FROM feedEvents ORDER BY feedEvents.id DESC";

    // Albums of an artist from the albumInArtist link table (singular), filtered by album type
    // such as album or video-single, in link order.
    private static final String ALBUMS_BY_ARTIST_ID = "SELECT albums.*, artists.title as artistTitle FROM albums " +
            "LEFT OUTER JOIN artists on albums.idArtist = artists.id " +
            "LEFT OUTER JOIN albumInArtist on albumInArtist.idAlbum = albums.id " +
            "WHERE albumInArtist.idArtist = ? " +
            "AND albums.type = ? " +
            "ORDER BY albumInArtist.position";

    // Albums of one group in link order, including their artist titles.
    private static final String ALBUMS_BY_GROUP_ID = "SELECT albums.*, artists.title as artistTitle FROM albums " +
            "LEFT JOIN artists on albums.idArtist = artists.id " +
            "LEFT JOIN albumInGroup on albumInGroup.idAlbum = albums.id " +
            "WHERE albumInGroup.idGroup = ? " +
            "ORDER BY albumInGroup.position";

    // Tracks of an artist from the tracksInArtists table (plural), the one updateArtist(Artist)
    // fills, in link order.
    private static final String TRACKS_IN_ARTIST_QUERY = "SELECT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM tracksInArtists " +
            "INNER JOIN tracks ON tracksInArtists.idTrack = tracks.id AND tracksInArtists.idArtist = ?" +
            "INNER JOIN albums ON tracks.idAlbum = albums.id " +
            "LEFT OUTER JOIN artists ON tracks.idArtist = artists.id " +
            "ORDER BY tracksInArtists.position";

    // Table and column pairs ("table|column", one per line) whose column holds a release id.
    private static final String TABLES_AND_FIELDS_TO_DELETE_404_RELEASE_METADATA =
            "actors|albumId\n" +
            "albums|id\n" +
            "similarAlbums|albumID1\n" +
            "similarAlbums|albumID2\n" +
            "serieReleases|albumId\n" +
            "albumInGroup|idAlbum\n" +
            "albumnotes|albumId\n" +
            "albumInArtist|idAlbum\n" +
            "finishedAlbums|idAlbum\n" +
            "syntheticAlbums|idAlbum\n" +
            "albumsUserRating|idAlbum\n" +
            "albumRatings|idAlbum\n" +
            "reviews|albumId\n" +
            "tracks|idAlbum\n" +
            "tracksInAlbums|idAlbum\n" +
            "albumsInHomepageSections|idAlbum\n" +
            "albumsOrder|idAlbum\n" +
            "albumsInArtists|idAlbum\n" +
            "actorAlbums|idAlbum";

    // All tracks flagged offline, with optional album and artist titles.
    private static final String OFFLINE_TRACKS_QUERY = "SELECT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM tracks " +
                    "LEFT OUTER JOIN albums ON tracks.idAlbum = albums.id " +
                    "LEFT OUTER JOIN artists ON tracks.idArtist = artists.id " +
                    "WHERE tracks.isOffline = 1 ";

    // Offline-flagged playlists that contain the given track.
    private static final String OFFLINE_PLAYLISTS_BY_TRACK_ID = "SELECT playlists.* FROM playlists " +
                    "INNER JOIN tracksInPlaylists " +
                    "ON playlists.id = tracksInPlaylists.idPlaylist " +
                    "AND tracksInPlaylists.idTrack = ? " +
                    "WHERE playlists.isOffline = 1" ;

    // Offline albums sorted by artist title and then album title. Albums without a cached artist
    // have a null artistTitle, which SQLite sorts first.
    private static final String OFFLINE_ALBUMS_QUERY = "SELECT albums.*, artists.title as artistTitle FROM albums " +
            "LEFT JOIN artists ON albums.idArtist = artists.id " +
                    "WHERE albums.isOffline = 1 ORDER BY artistTitle, albums.title";

    // Offline playlists sorted by title.
    private static final String OFFLINE_PLAYLISTS_QUERY =
                "SELECT playlists.* FROM playlists " +
                "WHERE playlists.isOffline = 1 ORDER BY playlists.title";
    // Tracks marked for download. Ascending downloadPriority puts the earliest marked first,
    // because priorities come from an increasing counter.
    private static final String OFFLINE_TRACK_IDS_QUERY =
            "SELECT tracks.id, tracks.downloadPriority , tracks.title FROM tracks WHERE downloadPriority > 0 ORDER BY downloadPriority";

    // Download state of each track marked for download: id, downloaded flag and priority.
    private static final String OFFLINE_TRACK_IDS_STATUSES_QUERY =
            "SELECT id, isOffline, downloadPriority FROM tracks WHERE downloadPriority > 0";

    // Episodes marked for download, earliest marked first.
    private static final String OFFLINE_EPISODE_IDS_QUERY =
            "SELECT episodes.id, episodes.downloadPriority , episodes.title FROM episodes WHERE downloadPriority > 0 ORDER BY downloadPriority";

    // Download state of each episode marked for download.
    private static final String OFFLINE_EPISODE_IDS_STATUSES_QUERY =
            "SELECT id, isOffline, downloadPriority FROM episodes WHERE downloadPriority > 0";

    // Episodes flagged offline, sorted by title.
    private static final String OFFLINE_EPISODES_QUERY =
            "SELECT episodes.* FROM episodes " +
                    "WHERE episodes.isOffline = 1 ORDER BY episodes.title";
	// Tracks of one playlist in link order. The WHERE on tracksInPlaylists turns its LEFT JOIN
	// into an inner match.
	private static final String TRACKS_IN_PLAYLIST_QUERY = "SELECT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM tracks LEFT JOIN albums ON tracks.idAlbum = albums.id LEFT JOIN artists ON tracks.idArtist = artists.id LEFT JOIN tracksInPlaylists ON tracks.id = tracksInPlaylists.idTrack WHERE tracksInPlaylists.idPlaylist = ? ORDER BY tracksInPlaylists.position";
	// Tracks for a set of ids. %s is replaced by a placeholder list such as ?,?,? and DISTINCT
	// drops repeats.
	private static final String TRACKS_QUEUE_QUERY = "SELECT DISTINCT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM tracks LEFT OUTER JOIN albums ON tracks.idAlbum = albums.id LEFT JOIN artists ON tracks.idArtist = artists.id WHERE tracks.id IN (%s) ";
	// One track with titles. INNER JOIN on artists means a track whose artist is not cached
	// returns no row.
	private static final String TRACKS__QUERY = "SELECT tracks.*, artists.title AS artistTitle, albums.title AS albumTitle FROM tracks INNER JOIN artists ON tracks.idArtist = artists.id LEFT OUTER JOIN albums ON tracks.idAlbum = albums.id WHERE tracks.id = ? ";
	// The user's own rating row for one album. idAlbum is the primary key there, so at most one
	// row comes back.
	private static final String USER_RATING_FOR_RELEASE = "SELECT albumsUserRating.* FROM albumsUserRating WHERE idAlbum = ?";

	// The process-wide instance, created on first use by get() and never replaced.
	private static BeatDB instance = null;


	// Synchronized so that two threads calling for the first time cannot create two helpers on the
	// same file.
	public static synchronized BeatDB get() {
		if (instance == null) {
			// Built with the context returned by BeatApp.getAppContext(), so no caller's context
			// is held.
			instance = new BeatDB(BeatApp.getAppContext());
		}

		return instance;
	}

	// Private so that get() is the only way to obtain the helper.
	private BeatDB(Context context) {
		// A null cursor factory selects the default cursor class. The name and version match
		// DB_NAME and DB_VERSION.
		super(context, "BeatDB", null, 80);
	}

	// Adds nothing to the framework's onOpen. Connection settings would be made here.
	@Override
	public void onOpen(SQLiteDatabase database) {
		super.onOpen(database);
	}

	// Runs only when the file does not exist yet. The schema built here must equal what
	// doIncrementalUpgrade reaches from any older version, so a new table or column has to be
	// added in both places.
	@Override
	public void onCreate(SQLiteDatabase database) {
		// create tables
		database.execSQL("CREATE TABLE artists (id text PRIMARY KEY, title text, coverUrl text, summary text, content " +
				"text, url text, isFavourite int, source text, favouritees_count int)");

		// Cached user records. The favourite flag is written only by setUserFavourite.
		database.execSQL("CREATE TABLE users (id text PRIMARY KEY, firstname text, lastname text, username text, " +
				"facebook_id text, email text, msisdn text, favouritees_count int, favourite_users_count int, " +
				"isFavourite int)");

		// One row per listed profile, with display position and background. getUser and
		// getUsersProfiles read through this table.
		database.execSQL("CREATE TABLE usersProfile (userId text PRIMARY KEY, position int, background int)");

		// The key (id, albumId, role) with ON CONFLICT IGNORE makes a repeated insert of the same
		// person, album and role a silent no-op that keeps the first row.
		database.execSQL("CREATE TABLE actors (id text, albumId text, name text, sort_name text, coverUrl text, " +
				"role text, PRIMARY KEY (id, albumId, role)  ON CONFLICT IGNORE)");

		// isRemovedFromCatalog and haveExtendData default to 0, so rows written by the partial
		// upserts in this class start with both flags off.
		database.execSQL("CREATE TABLE albums (id text PRIMARY KEY, type text, title text, idArtist text, coverUrl " +
				"text, isFavourite int, isOffline int, isRemovedFromCatalog int DEFAULT 0, language text, " +
				"description text, genre text, rating real, ratingTotal int, copyright text, release_dateInt int, " +
				"media_available_from int, haveExtendData int DEFAULT 0, favouritees_count int)");

		// The composite key with IGNORE lets insertSimilarAlbums add a pair that is already stored
		// without error.
		database.execSQL("CREATE TABLE similarAlbums (albumID1 text, albumID2 text, PRIMARY KEY (albumID1, albumID2) " +
				"ON CONFLICT IGNORE)");

		// Series metadata only. Membership of releases is kept in serieReleases.
		database.execSQL("CREATE TABLE series (id text PRIMARY KEY, name text, description text, coverUrl text)");

		// Because of IGNORE on (albumId, seriesId), re-inserting a link in updateSeries leaves the
		// first stored releaseNumber unchanged.
		database.execSQL("CREATE TABLE serieReleases (albumId text, seriesId text, releaseNumber int, name text, " +
				"PRIMARY KEY (albumId, seriesId) ON CONFLICT IGNORE)");

		// Playlist rows. isOffline and isFavourite are set by their own setters, and the other
		// columns by updateSinglePlaylistInfo.
		database.execSQL("CREATE TABLE playlists (id text PRIMARY KEY, title text, version text, isFavourite int, " +
				"isOffline int, writePermission int, uniqueAlbumCoverUrls text, favouritees_count int, track_count " +
				"int)");

		// Playlist groups with their position among groups.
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

		// No key, so updateNote deletes an album's notes before inserting the new ones to avoid
		// duplicates.
		database.execSQL("CREATE TABLE albumnotes (id text, albumId text, text text, summary text)");

		// table to store the album or track id and a timestamp.
		database.execSQL("CREATE TABLE recentlyPlayed (id text, lastPlayInt int)");

		// Album links per artist, written by updateArtistAdapterModel. Duplicate pairs are
		// ignored.
		database.execSQL("CREATE TABLE albumInArtist (idArtist text, idAlbum text, position int, PRIMARY KEY (idArtist, " +
				"idAlbum)  ON CONFLICT IGNORE)");

		// Track links per artist, written by updateArtistAdapterModel.
		database.execSQL("CREATE TABLE trackInArtist (idArtist text, idTrack text, position int, PRIMARY KEY (idArtist, " +
				"idTrack)  ON CONFLICT IGNORE)");

		// One row per finished album. isShown defaults to 0 here, while the version 66 upgrade
		// step adds it with default 1.
		database.execSQL("CREATE TABLE finishedAlbums (idAlbum text  PRIMARY KEY, time int, isShown int DEFAULT 0)");

		// (album, type) markers. isBookPurchased reads type 1 rows, which
		// updateGroupsOfAlbumsPurchased writes.
		database.execSQL("CREATE TABLE syntheticAlbums (idAlbum text, type int, PRIMARY KEY (idAlbum, type)  ON CONFLICT " +
				"IGNORE)");

		// Holds any album ratings

		database.execSQL("CREATE TABLE albumsUserRating (idAlbum text PRIMARY KEY, id text, type text, value real, " +
				"note text, total int)");

		// Keyed by rating id, not album, so updateSingleReleaseRatings and the REPLACE in
		// updateReleaseRatings replace rows by that id.
		database.execSQL("CREATE TABLE albumRatings (idAlbum text, id text PRIMARY KEY, type text, value real, note " +
				"text, total int, position int)");

		// Banner groups are addressed by id. The home screen slots use the fixed ids -1 to -4
		// written in updateHomescreen.
		database.execSQL("CREATE TABLE bannersGroup (id text PRIMARY KEY, name text)");

		// linkType holds the 0 to 7 code chosen in updateSingleBanner, and linkValue holds the
		// linked entity's id or, for code 7, the text itself.
		database.execSQL("CREATE TABLE banners (id text PRIMARY KEY, image text, title text, subtitle text, linkType " +
				"int, linkValue text)");

		// Banner links per group with position. Duplicates are ignored, and
		// updateSingleGroupOfBanners deletes a group's links first.
		database.execSQL("CREATE TABLE bannersInGroup (idGroup text, idBanner text, position int, PRIMARY KEY (idGroup, " +
				"idBanner)  ON CONFLICT IGNORE)");

		// Review ids are generated by SQLite. updateReview stores the returned row id into
		// reviewScore.reviewId to link score to review.
		database.execSQL("CREATE TABLE reviews (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, albumId text, title " +
				"text, publication text, url text, publication_dateInt int)");

		// Score ids are generated too, and each becomes reviewScoreScale.reviewScoreId.
		database.execSQL("CREATE TABLE reviewScore (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, reviewId text, value " +
				"text, formatted text)");

		// One scale row per score, linked by the score's generated id.
		database.execSQL("CREATE TABLE reviewScoreScale (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, reviewScoreId " +
				"text, min text, max text)");

		// downloadPriority above 0 marks a track for download, and isOffline 1 marks it
		// downloaded. updateTrack writes neither column, so metadata refreshes keep download
		// state.
		database.execSQL("CREATE TABLE tracks (id text PRIMARY KEY, typeAlbum text, idAlbum text, idArtist text, title " +
				"text, subtitle text, version text, isFavourite int, isOffline int, downloadPriority int, duration " +
				"int, coverUrl text, contentLength int)");

		// Composite key with IGNORE. updateTracksInAlbums deletes an album's links before
		// inserting, so positions are refreshed.
		database.execSQL("CREATE TABLE tracksInAlbums (idAlbum text, idTrack text, position int, PRIMARY KEY (idAlbum, " +
				"idTrack)  ON CONFLICT IGNORE)");

		// No key, so the same track may be linked to a playlist more than once. Writers delete by
		// playlist or by (playlist, track) before inserting.
		database.execSQL("CREATE TABLE tracksInPlaylists (idPlaylist text, idTrack text, position int)");

		// Popular track links per artist, cleared and refilled by updateTracksInArtists.
		database.execSQL("CREATE TABLE tracksInArtists (idArtist text, idTrack text, position int)");

		// Podcast rows. updatePodcast writes name, description and cover and leaves the flags
		// alone.
		database.execSQL("CREATE TABLE podcasts (id text PRIMARY KEY, name text, description text, coverUrl text, " +
				"isFavourite int, isOffline int)");

		// Episodes use the same downloadPriority and isOffline pair as tracks for download state.
		database.execSQL("CREATE TABLE episodes (id text PRIMARY KEY, idPodcast text, episode_number int, title text, " +
				"description text, isFavourite int, isOffline int, downloadPriority int, duration int, coverUrl text," +
				" isAccessible int, published text, contentLength int)");

		// Episode links per podcast with position.
		database.execSQL("CREATE TABLE episodesInPodcasts (idPodcast text, idEpisode text, position int)");

		// Home screen section rows with generated ids.
		database.execSQL("CREATE TABLE homepageSections(id INTEGER PRIMARY KEY AUTOINCREMENT, type int, version text, title text, idPlaylist text)");

		// Album links of home screen sections.
		database.execSQL("CREATE TABLE albumsInHomepageSections(idHomepageSection text, idAlbum text)");

		// Homepage artists. There is no position column, and the read query has no ORDER BY.
		database.execSQL("CREATE TABLE artistsInHomepage(idArtist text)");

		// Keyed by (album, list type) with IGNORE, so inserting an album already in a list keeps
		// its stored position.
		database.execSQL("CREATE TABLE albumsOrder (idAlbum text, position int, type int, PRIMARY KEY (idAlbum, type)  ON " +
				"CONFLICT IGNORE)");

		// Playlist order rows per list type. No key, and updatePlaylistsOrder deletes all rows of
		// a type before refilling it.
		database.execSQL("CREATE TABLE playlistsOrder (idPlaylist text, position int, type int)");

		// Album links per artist, cleared and refilled by updateAlbumsInArtists.
		database.execSQL("CREATE TABLE albumsInArtists (idArtist text, idAlbum text, position int)");

		// Album links per actor. Duplicates of (album, actor) are ignored.
		database.execSQL("CREATE TABLE actorAlbums (idAlbum text, idActor text, position int, PRIMARY KEY (idAlbum, " +
				"idActor)  ON CONFLICT IGNORE)");

		// The autoincrement id gives queued actions a stable creation order, and readers sort by
		// it. time is the insert time in milliseconds.
		database.execSQL("CREATE TABLE pendingActions (id INTEGER PRIMARY KEY AUTOINCREMENT, type int, param1 text, " +
				"param2 text, isCompleted int, time int)");

		// Offline play log with text play times.
		database.execSQL("CREATE TABLE playedOffline (idTrack text, playTime text)");

		// Stream error log rows.
		database.execSQL("CREATE TABLE streamErrors (idUser int, idTrack text, errorTime int, url text, httpCode int)");

		// Friend list rows keyed by id.
		database.execSQL("CREATE TABLE friends (id text PRIMARY KEY, name text, imageUrl text, isInvited int, " +
				"isPrivateProfile int)");

		// Playback reports of every kind share this table, separated by the event text. Columns a
		// kind does not use stay null.
		database.execSQL("CREATE TABLE reports (id INTEGER PRIMARY KEY AUTOINCREMENT, event text, track_id text, time " +
				"int, offline int, duration int, start_position int, stop_position int, stream_context text)");

		// Last stop position per track in milliseconds, and changedInt in epoch milliseconds.
		// There is no unique key on track_id, so updateTrackProgress updates before inserting.
		database.execSQL("CREATE TABLE trackProgress (id INTEGER PRIMARY KEY AUTOINCREMENT, track_id text, " +
				"stop_position int, changedInt int)");

		// Bookmarks have no key. added holds epoch milliseconds, or 0 when the date was unknown.
		database.execSQL("CREATE TABLE bookmarks (id text, track_id text, position int, note text, added int)");

		// Album and artist titles for tracks shown on the home screen.
		database.execSQL("CREATE TABLE homepageTracksInfo (idTrack text PRIMARY KEY, idAlbum text, albumTitle text, " +
				"artistTitle text)");

		// Writing an event id that already exists replaces the whole row, so a refresh overwrites
		// stale events.
		database.execSQL("CREATE TABLE feedEvents (id int PRIMARY KEY NOT NULL ON CONFLICT REPLACE, title text, created " +
				"text, sourceType text, sourceId int, targetType text, targetId int, actionId text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Files below version 18 lose all their tables and rows, and onCreate rebuilds
		// the schema. No data from them is carried over.
		if (oldVersion < 18) {
			// The four tables dropped by name here are dropped again by the loop below. DROP IF
			// EXISTS makes the repeat harmless.
			database.execSQL("DROP TABLE IF EXISTS tracks");
			database.execSQL("DROP TABLE IF EXISTS playlists");
			database.execSQL("DROP TABLE IF EXISTS tracksInPlaylists");
			database.execSQL("DROP TABLE IF EXISTS playedOffline");
			// Every user table still present, so that tables unknown to this code are removed too.
			List<String> tables = new ArrayList<>();
			// Leaves out SQLite's own sqlite_ tables and the android_metadata table that Android
			// keeps for the locale, since those must not be dropped.
			Cursor tableCursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
			// Names are read in full before any DROP, so the schema does not change while the
			// cursor is still reading sqlite_master.
			try {
				while (tableCursor.moveToNext()) {
					tables.add(tableCursor.getString(0));
				}
			} finally {
				tableCursor.close();
			}
			for (String table : tables) {
				// Double quotes let a table name that is a keyword or contains odd characters
				// still be dropped.
				database.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
			}
			// Rebuilds the version 80 schema on the emptied file, exactly as for a fresh install.
			onCreate(database);
		} else {
			// Files at version 18 or later keep their data and are migrated in steps.
			doIncrementalUpgrade(database, oldVersion);
		}
	}

    // Each block runs when the file predates that version, in ascending order. A file at 40
    // therefore applies every step from 41 to 80 in sequence. There are no blocks for 49, 59 or
    // 62, so those versions change nothing here. A new step must be appended at the end with the
    // next number and also reflected in onCreate.
    private void doIncrementalUpgrade(SQLiteDatabase db, int oldVersion) {

        if (oldVersion < 19) {
            db.execSQL("CREATE TABLE playedOffline (idTrack text, playTime text)");
        }

        if (oldVersion < 20) {
            db.execSQL("CREATE TABLE streamErrors (idUser int, idTrack text, errorTime int, url text, httpCode int)");
        }

        if (oldVersion < 21) {
            db.execSQL("CREATE TABLE friends (id text PRIMARY KEY, name text, imageUrl text, isInvited int, isPrivateProfile int)");
        }

        if (oldVersion < 22) {
            db.execSQL("ALTER TABLE tracks ADD downloadPriority int");
        }

        if (oldVersion < 23) {
            db.execSQL("ALTER TABLE artists ADD coverUrl text");
            db.execSQL("CREATE TABLE tracksInArtists (idArtist text, idTrack text, position int)");
            db.execSQL("CREATE TABLE albumsInArtists (idArtist text, idAlbum text, position int)");
        }

        if (oldVersion < 24) {
            // Drops the stored type 1 album and playlist orders. For playlists, type 1 is later
            // derived from flags rather than from order rows.
            db.execSQL("DELETE FROM albumsOrder WHERE type=1");
            db.execSQL("DELETE FROM playlistsOrder WHERE type=1");
        }

        if (oldVersion < 25) {
            // Clears the home screen section data and adds homepageTracksInfo.
            db.execSQL("DROP TABLE IF EXISTS homepage");
            db.execSQL("DELETE FROM albumsInHomepageSections");
            db.execSQL("DELETE FROM homepageSections");
            db.execSQL("CREATE TABLE homepageTracksInfo (idTrack text PRIMARY KEY, idAlbum text, albumTitle text, artistTitle text)");
        }
        
        if (oldVersion < 26) {
            db.execSQL("ALTER TABLE artists ADD summary text");
            db.execSQL("ALTER TABLE artists ADD content text");
            db.execSQL("ALTER TABLE artists ADD url text");
            db.execSQL("ALTER TABLE artists ADD source text");

            db.execSQL("ALTER TABLE albums ADD copyright text");
            db.execSQL("ALTER TABLE albums ADD release_dateInt int");

            db.execSQL("CREATE TABLE similarAlbums (albumID1 text , albumID2 text, PRIMARY KEY (albumID1, albumID2)  ON CONFLICT IGNORE)");
        }

        if (oldVersion < 27) {
            db.execSQL("ALTER TABLE albums ADD haveExtendData int DEFAULT 0");
        }

        if (oldVersion < 28) {
            // A file below 28 runs this block and then the version 29 block, which drops these
            // tables again and recreates them with integer autoincrement ids.
            db.execSQL("CREATE TABLE reviews (id text PRIMARY KEY, albumId text, title text, publication text, url text, publication_dateInt int)");
            db.execSQL("CREATE TABLE reviewScore (id text PRIMARY KEY, reviewId text, value text, formatted text)");
            db.execSQL("CREATE TABLE reviewScoreScale (id text PRIMARY KEY, reviewScoreId text, min text, max text)");
        }

        if (oldVersion < 29) {
            // Replaces the text-keyed review tables with autoincrement ids, which updateReview
            // needs to link scores. Any reviews stored until then are lost.
            db.execSQL("DROP TABLE IF EXISTS reviews");
            db.execSQL("DROP TABLE IF EXISTS reviewScore ");
            db.execSQL("DROP TABLE IF EXISTS reviewScoreScale ");

            db.execSQL("CREATE TABLE reviews (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, albumId text, title text, publication text, url text, publication_dateInt int)");
            db.execSQL("CREATE TABLE reviewScore (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, reviewId text, value text, formatted text)");
            db.execSQL("CREATE TABLE reviewScoreScale (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, reviewScoreId text, min text, max text)");
        }

        if (oldVersion < 30) {
            db.execSQL("CREATE TABLE groupsOfPlaylists (id text PRIMARY KEY, name text, image text, position int)");
            db.execSQL("CREATE TABLE playlistInGroup (idGroup text, idPlaylist text, position int, PRIMARY KEY (idGroup, idPlaylist)  ON CONFLICT IGNORE)");
        }

        if (oldVersion < 31) {
            // Empties the playlist group tables created in step 30.
            db.execSQL("DELETE FROM groupsOfPlaylists");
            db.execSQL("DELETE FROM playlistInGroup");
        }

        if (oldVersion < 32) {
            db.execSQL("CREATE TABLE bannersGroup (id text PRIMARY KEY, name text)");
            db.execSQL("CREATE TABLE banners (id text PRIMARY KEY, image text, linkType int, linkValue text)");
            db.execSQL("CREATE TABLE bannersInGroup (idGroup text, idBanner text, position int, PRIMARY KEY (idGroup, idBanner)  ON CONFLICT IGNORE)");
        }

        if (oldVersion < 33) {
            // Empties all playlist track links.
            db.execSQL("DELETE FROM tracksInPlaylists");
        }
        
        if (oldVersion < 34) {
            db.execSQL("CREATE TABLE reports (id INTEGER PRIMARY KEY AUTOINCREMENT, event text, track_id text, time int, offline int, duration int)");
        }

        if (oldVersion < 35) {
            db.execSQL("CREATE TABLE podcasts (id text PRIMARY KEY, name text, description text, coverUrl text, isFavourite int, isOffline int)");
            db.execSQL("CREATE TABLE episodes (id text PRIMARY KEY, idPodcast text, episode_number int, title text, description text, isFavourite int, isOffline int, downloadPriority int, duration int, coverUrl text, isAccessible int, published text, contentLength int)");
            db.execSQL("CREATE TABLE episodesInPodcasts (idPodcast text, idEpisode text, position int)");
        }

        if (oldVersion < 36) {
            db.execSQL("CREATE TABLE albumnotes (id text, albumId text, text text, summary text)");
        }

        if (oldVersion < 37) {
            db.execSQL("CREATE TABLE groupsOfAlbums (id text PRIMARY KEY, name text, image text, position int)");
            db.execSQL("CREATE TABLE albumInGroup (idGroup text, idAlbum text, position int, PRIMARY KEY (idGroup, idAlbum)  ON CONFLICT IGNORE)");
        }

        if (oldVersion < 38) {
            db.execSQL("ALTER TABLE reports ADD start_position int");
            db.execSQL("ALTER TABLE reports ADD stop_position int");
        }

        if (oldVersion < 39) {
            db.execSQL("CREATE TABLE artistsInHomepage(idArtist text)");
        }
        if (oldVersion < 40){
            db.execSQL("ALTER TABLE albums ADD language text");
            db.execSQL("ALTER TABLE albums ADD description text");
            db.execSQL("ALTER TABLE albums ADD genre text");
        }
        if (oldVersion < 41){
            db.execSQL("ALTER TABLE albums ADD rating real");
        }

        if (oldVersion < 42){
            db.execSQL("CREATE TABLE trackProgress (id INTEGER PRIMARY KEY AUTOINCREMENT, track_id text, stop_position int)");
        }

        if (oldVersion < 43) {
            db.execSQL("CREATE TABLE bookmarks (id text, track_id text, position int, note text)");
        }

        if (oldVersion < 44) {
            // First actors schema keyed on (id, albumId). Step 77 later widens the key to include
            // role.
            db.execSQL("CREATE TABLE actors (id text, albumId text, name text, sort_name text, coverUrl text, role text, PRIMARY KEY (id, albumId)  ON CONFLICT IGNORE)");
        }

        if (oldVersion < 45) {
            db.execSQL("CREATE TABLE actorAlbums (idAlbum text, idActor text, position int)");
        }

        if (oldVersion < 46){
            db.execSQL("ALTER TABLE banners ADD title text");
        }

        if (oldVersion < 47){
            db.execSQL("ALTER TABLE trackProgress ADD changedInt int");
        }

        if (oldVersion < 48){
            db.execSQL("CREATE TABLE recentlyPlayed (id text, lastPlayInt int)");
        }

        if (oldVersion < 50){
            db.execSQL("ALTER TABLE artists ADD isFavourite int");
        }

        if (oldVersion < 51){
            db.execSQL("CREATE TABLE users (id text PRIMARY KEY, firstname text, lastname text, facebook_id text, favouritees_count int, favourite_users_count int, isFavourite int)");
            db.execSQL("ALTER TABLE albums ADD favouritees_count int");
            db.execSQL("ALTER TABLE artists ADD favouritees_count int");
        }

        if (oldVersion < 52){
            db.execSQL("ALTER TABLE users ADD email text");
            db.execSQL("ALTER TABLE users ADD msisdn text");
        }

        if (oldVersion < 53){
            db.execSQL("ALTER TABLE playlists ADD favouritees_count int");
        }

        if (oldVersion < 54){
            db.execSQL("CREATE TABLE albumInArtist (idArtist text, idAlbum text, position int, PRIMARY KEY (idArtist, idAlbum)  ON CONFLICT IGNORE)");
            db.execSQL("CREATE TABLE trackInArtist (idArtist text, idTrack text, position int, PRIMARY KEY (idArtist, idTrack)  ON CONFLICT IGNORE)");
        }

        if (oldVersion < 55){
            db.execSQL("ALTER TABLE reports ADD stream_context text");
        }

        if (oldVersion < 56) {
            db.execSQL("CREATE TABLE feedEvents (id INTEGER PRIMARY KEY NOT NULL ON CONFLICT REPLACE, title text, created text, sourceType text, sourceId int, targetType text, targetId int, actionId text)");
        }

        if (oldVersion < 57) {
            // The table is named series here with albumId and seriesId columns. Step 76 renames it
            // to serieReleases and creates a new metadata-only series table.
            db.execSQL("CREATE TABLE series (albumId text, seriesId text, name text, PRIMARY KEY (albumId, seriesId) ON CONFLICT IGNORE)");
            db.execSQL("ALTER TABLE groupsOfAlbums ADD type int DEFAULT 1");
            db.execSQL("ALTER TABLE groupsOfPlaylists ADD type int DEFAULT 1");
        }

        if (oldVersion < 58) {
            db.execSQL("ALTER TABLE playlists ADD track_count int DEFAULT 0");
        }

        if (oldVersion < 60) {
            db.execSQL("ALTER TABLE bookmarks ADD added int DEFAULT 0");
        }

        if (oldVersion < 61) {
            // Only builds whose flavor is not splash get these columns in this step. Step 63
            // checks for them and adds any that are missing, so every flavor ends up with them.
            if (!BeatApp.config().checkFlavor("splash")) {
                db.execSQL("ALTER TABLE albums ADD type text DEFAULT 'album'");
                db.execSQL("ALTER TABLE tracks ADD typeAlbum text DEFAULT 'album'");
            }
        }

        if (oldVersion < 63) {
            // Ensure that all tables, needed by the app, have the columns.
            Cursor cursor = db.rawQuery("SELECT * FROM albums", null);
            // The column is looked for in the result set of SELECT *. Column names are present
            // even when the table has no rows, and getColumnIndex returns -1 when the name is
            // absent.
            int index = cursor.getColumnIndex("type");
            if (index == -1) {
                db.execSQL("ALTER TABLE albums ADD type text DEFAULT 'album'");
            }
            cursor.close();
            cursor = db.rawQuery("SELECT * FROM bookmarks", null);
            index = cursor.getColumnIndex("added");
            if (index == -1) {
                db.execSQL("ALTER TABLE bookmarks ADD added int DEFAULT 0");
            }
            cursor.close();
            cursor = db.rawQuery("SELECT * FROM tracks", null);
            index = cursor.getColumnIndex("typeAlbum");
            if (index == -1) {
                db.execSQL("ALTER TABLE tracks ADD typeAlbum text DEFAULT 'album'");
            }
            cursor.close();
            // The same groupsOfAlbums cursor is checked for both writePermission and isFavourite
            // before it is closed.
            cursor = db.rawQuery("SELECT * FROM groupsOfAlbums", null);
            index = cursor.getColumnIndex("writePermission");
            if (index == -1) {
                db.execSQL("ALTER TABLE groupsOfAlbums ADD writePermission int DEFAULT 0");
            }
            index = cursor.getColumnIndex("isFavourite");
            if (index == -1) {
                db.execSQL("ALTER TABLE groupsOfAlbums ADD isFavourite int DEFAULT 0");
            }
            cursor.close();
        }

        if (oldVersion < 64) {
            db.execSQL("ALTER TABLE albums ADD isRemovedFromCatalog int DEFAULT 0");
        }

        if (oldVersion < 65) {
            db.execSQL("CREATE TABLE finishedAlbums (idAlbum text  PRIMARY KEY, time int)");
        }

        if (oldVersion < 66){
            // Existing finished albums get isShown 1 and count as already shown. onCreate defaults
            // new rows to 0.
            db.execSQL("ALTER TABLE finishedAlbums ADD isShown int DEFAULT 1");
        }

        if (oldVersion < 67){
            db.execSQL("CREATE TABLE syntheticAlbums (idAlbum text, type int, PRIMARY KEY (idAlbum, type)  ON CONFLICT IGNORE)");
        }

        if (oldVersion < 68){
            db.execSQL("ALTER TABLE pendingActions ADD time int DEFAULT 0");
        }

        if (oldVersion < 69){
            db.execSQL("ALTER TABLE users ADD username text");
            db.execSQL("CREATE TABLE usersProfile (userId text PRIMARY KEY, position int)");
        }

        if (oldVersion < 70){
            db.execSQL("ALTER TABLE usersProfile ADD background int DEFAULT 0");
        }

        if (oldVersion < 71){
            db.execSQL("CREATE TABLE albumsUserRating (idAlbum text PRIMARY KEY, id text, type text, value real, note text, total int)");
        }

        if (oldVersion < 72){
            // SQLite's ALTER TABLE cannot add a primary key, so the table is copied into a keyed
            // twin, dropped and renamed. With IGNORE, duplicate (album, type) rows of the old
            // table collapse into the first one copied.
            db.execSQL(" CREATE TABLE albumsOrder_copy (idAlbum text, position int, type int, PRIMARY KEY (idAlbum, type)  ON CONFLICT IGNORE)");
            db.execSQL(" INSERT INTO albumsOrder_copy (idAlbum, position, type) SELECT idAlbum, position, type FROM albumsOrder");
            db.execSQL(" DROP TABLE albumsOrder");
            db.execSQL(" ALTER TABLE albumsOrder_copy RENAME TO albumsOrder");
        }

        if (oldVersion < 73) {
            db.execSQL("CREATE TABLE albumRatings (idAlbum text, id text PRIMARY KEY, type text, value real, note text, total int, position int)");
            db.execSQL("ALTER TABLE albums ADD ratingTotal int");
        }
        if (oldVersion < 74){
            db.execSQL("ALTER TABLE albums ADD media_available_from int");
        }
        if (oldVersion < 75){
            // Same copy-and-rename step to give actorAlbums its (album, actor) key, with
            // duplicates collapsing into the first row copied.
            db.execSQL(" CREATE TABLE actorAlbums_copy (idAlbum text, idActor text, position int, PRIMARY KEY (idAlbum, idActor)  ON CONFLICT IGNORE)");
            db.execSQL(" INSERT INTO actorAlbums_copy (idAlbum, idActor, position) SELECT idAlbum, idActor, position FROM actorAlbums");
            db.execSQL(" DROP TABLE actorAlbums");
            db.execSQL(" ALTER TABLE actorAlbums_copy RENAME TO actorAlbums");
        }
        if (oldVersion < 76) {
            // The old series table already holds release links, so it becomes serieReleases, and a
            // new series table holds series metadata.
            db.execSQL(" ALTER TABLE series RENAME TO serieReleases");
            db.execSQL(" CREATE TABLE series (id text PRIMARY KEY, name text, description text, coverUrl text)");
        }
        if (oldVersion < 77) {
            // Rebuilds actors so the key includes role, letting one person hold several roles on
            // the same album.
            db.execSQL(" CREATE TABLE actors_copy (id text, albumId text, name text, sort_name text, coverUrl text, role text, PRIMARY KEY (id, albumId, role)  ON CONFLICT IGNORE)");
            db.execSQL(" INSERT INTO actors_copy (id, albumId, name, sort_name, coverUrl, role) SELECT id, albumId, name, sort_name, coverUrl, role FROM actors");
            db.execSQL(" DROP TABLE actors");
            db.execSQL(" ALTER TABLE actors_copy RENAME TO actors");
        }
        if (oldVersion < 78) {
            db.execSQL("ALTER TABLE serieReleases ADD releaseNumber int");
        }

        if (oldVersion < 79) {
            // Rebuilds tracksInAlbums with a (album, track) key, dropping duplicate links from the
            // old table.
            db.execSQL("CREATE TABLE tracksInAlbums_copy (idAlbum text, idTrack text, position int, PRIMARY KEY (idAlbum, idTrack)  ON CONFLICT IGNORE)");
            db.execSQL(" INSERT INTO tracksInAlbums_copy (idAlbum, idTrack, position) SELECT idAlbum, idTrack, position FROM tracksInAlbums");
            db.execSQL(" DROP TABLE tracksInAlbums");
            db.execSQL(" ALTER TABLE tracksInAlbums_copy RENAME TO tracksInAlbums");
        }
        if (oldVersion < 80) {
            db.execSQL("ALTER TABLE banners ADD subtitle text");
        }
    }


    // Writes a copy of the database file and a list of offline track file paths into a BeatLogs
    // folder on external storage. The outer catch means the call never throws and failures only
    // print stack traces.
    public void copyDbToExternal(Context context, StorageManager storageManager){
        try {
            // The doubled slashes are collapsed by File into single separators.
            File exportDirectory = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "//BeatLogs//");
            File currentDB = Environment.getDataDirectory();

            if (!exportDirectory.exists()) {
                exportDirectory.mkdirs();
            } else {
                // File.delete succeeds on a directory only when it is empty, so an existing folder
                // with files stays and mkdirs then does nothing.
                exportDirectory.delete();
                exportDirectory.mkdirs();
            }
            // The database copy is skipped when the folder cannot be written, but the log step
            // below still runs.
            if (exportDirectory.canWrite()) {
                // Resolves to /data/data/<package>/databases/BeatDB, the file this helper opens
                // under the name BeatDB.
                String currentDBPath = "//data//" + context.getApplicationContext().getPackageName() + "//databases//BeatDB";
                File currentDBFile = new File(currentDB, currentDBPath);
                File exportFile = new File(exportDirectory, "BeatDB");
                FileChannel src = new FileInputStream(currentDBFile).getChannel();
                FileChannel dst = new FileOutputStream(exportFile).getChannel();
                // Copies src.size() bytes starting at offset 0 of the destination.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }


            // The log file is recreated on each export, so it holds only this run's list.
            File fileLogs = new File(exportDirectory, "log.txt");
            if(!fileLogs.exists()){
                fileLogs.createNewFile();
            } else {
                fileLogs.delete();
                fileLogs.createNewFile();
            }

            // Writes one path per line, taken from whatever storageManager.getOfflineTrackFiles
            // returns. getBytes uses the platform default charset.
            try (FileOutputStream fOut = new FileOutputStream(fileLogs)) {
                for (String track : storageManager.getOfflineTrackFiles()) {
                    fOut.write(track.getBytes());
                    fOut.write("\n".getBytes());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Persists each section of a home screen response. A null response does nothing, and each
    // absent section leaves its stored data untouched.
    public void updateHomescreen(HomeScreen homescreen) {
        if (homescreen == null) {
            return;
        }

        if (homescreen.getArtists() != null) {
            updateArtistsHomescreen(homescreen.getArtists());
        }

        // Top featured playlists come first, so they take the lower positions in playlist list 2.
        ArrayList<PlaylistType> playlists = new ArrayList<>();

        if(homescreen.getFeaturedPlaylistTop() != null) {
            playlists.addAll(homescreen.getFeaturedPlaylistTop());
        }

        if(homescreen.getFeaturedPlaylist() != null){
            playlists.addAll(homescreen.getFeaturedPlaylist());
        }

        // Runs even when both lists are empty. updatePlaylistsOrder then deletes all type 2 rows
        // and inserts none, so an empty response clears that list.
        updatePlaylistsWithTracks(playlists, 2);

        if (homescreen.getFeaturedReleases() != null) {
            // Featured releases become album list 2, and their order rows are replaced only when
            // the list is not empty.
            updateAlbums(homescreen.getFeaturedReleases(), 2);
        }

        if(homescreen.getGroupsOfPlaylists() != null){
            updateGroupsOfPlaylists(homescreen.getGroupsOfPlaylists());
        }

        if(homescreen.getGroupsOfAlbums() != null){
            // Home screen album groups are stored as group type 1. Groups of that type missing
            // from the response are deleted.
            updateGroupsOfAlbums(homescreen.getGroupsOfAlbums(), 1);
        }

        if(homescreen.getBannersTop() != null){
            // The four banner slots are stored as banner groups with the fixed ids -1, -2, -3 and
            // -4, and readers ask for them by those ids.
            updateSingleGroupOfBanners(homescreen.getBannersTop(), "-1");
        }

        if(homescreen.getBannersFirst() != null){
            updateSingleGroupOfBanners(homescreen.getBannersFirst(), "-2");
        }

        if(homescreen.getBannersSecond() != null){
            updateSingleGroupOfBanners(homescreen.getBannersSecond(), "-3");
        }

        if(homescreen.getBannersThird() != null){
            updateSingleGroupOfBanners(homescreen.getBannersThird(), "-4");
        }

        if(homescreen.getPodcasts() != null){
            updatePodcastsList(homescreen.getPodcasts());
        }

    }

    // Stores podcasts and the two episode lists of the DJ home screen. Each episode list is
    // written only when it has entries.
    public void updateDjFriendlyHomescreen(DjFriendlyHomescreen djFriendlyHomescreen) {
        if (djFriendlyHomescreen == null) {
            return;
        }

        if(djFriendlyHomescreen.getPodcasts() != null){
            updatePodcastsList(djFriendlyHomescreen.getPodcasts());
        }

        if(djFriendlyHomescreen.getEpisodesChill().size() > 0){
            updateEpisodes(djFriendlyHomescreen.getEpisodesChill());
        }
        if(djFriendlyHomescreen.getEpisodesClub().size() > 0){
            updateEpisodes(djFriendlyHomescreen.getEpisodesClub());
        }
    }

    // Maps each stored started report to a Report. The try-with-resources block closes the cursor
    // even if mapping throws.
    public ArrayList<Report> getAllReportsStarted() {
        SQLiteDatabase db = getReadableDatabase();

        ArrayList<Report> started_list = new ArrayList<>();
        String selectQuery = "SELECT * FROM reports WHERE reports.event LIKE 'play.started' ";
        try (Cursor c = db.rawQuery(selectQuery, null)) {
            if (c.moveToFirst()) {
                do {
                    Report i = reportStartedFromCursor(c);
                    started_list.add(i);
                } while (c.moveToNext());
            }
        }

        return started_list;
    }

    // Maps each stored ended report to a Report carrying its duration.
    public ArrayList<Report> getAllReportsEnded() {
        SQLiteDatabase db = getReadableDatabase();

        ArrayList<Report> ended_list = new ArrayList<>();
        String selectQuery = "SELECT * FROM reports WHERE reports.event LIKE 'play.ended' ";
        try (Cursor c = db.rawQuery(selectQuery, null)) {
            if (c.moveToFirst()) {
                do {
                    Report i = reportEndedFromCursor(c);
                    ended_list.add(i);
                } while (c.moveToNext());
            }
        }
        return ended_list;
    }



    // Loads all progress reports and folds those with the same track and online or offline state
    // into one report. The result has one entry per key, in HashMap iteration order.
    public ArrayList<Report> getAllReportsProgress() {
		ArrayList<Report> list = new ArrayList<Report>();

        final String rawQuery = "SELECT * FROM reports WHERE reports.event LIKE 'play.progress' ";
        final Cursor c = getReadableDatabase().rawQuery(rawQuery, null);

        try {
            if (c.moveToFirst()) {
                do {
                    Report r = reportProgressFromCursor(c);
                    list.add(r);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignore) {
                }
            }
        }

        // merge progress reports for easier handling
        HashMap<String, Report> mergedProgresses = new HashMap<String, Report>();

        for (int i = 0; i < list.size(); i++) {
            Report r = list.get(i);
            // The key separates online from offline play, so track 42 yields the keys 42 and
            // 42off, which never merge.
            String key = r.track_id + (r.offline ? "off" : "");

            if (mergedProgresses.containsKey(key)) {
                Report mergedReport = mergedProgresses.get(key);
                // A stored start below 0 is treated as 0 before taking the minimum. Stored -1 with
                // incoming 30 gives min(0, 30) = 0, and stored 10 with incoming 5 gives 5.
                mergedReport.start_position = Math.min(mergedReport.start_position >= 0 ? mergedReport.start_position : 0 , r.start_position);
                // The merged range ends at the furthest stop seen, and the merged time is the
                // latest report time.
                mergedReport.stop_position  = Math.max(mergedReport.stop_position, r.stop_position);
                mergedReport.time = Math.max(mergedReport.time, r.time);
            } else {
                // The first report for a key becomes the merged object, so its id is the one
                // returned. Ids of the reports folded into it are not kept.
                mergedProgresses.put(key, r);
            }
        }

        // cast back to array
        Iterator it = mergedProgresses.entrySet().iterator();
        // Copies the map values into a list. Their order is unrelated to row order.
        ArrayList<Report> progresses = new ArrayList<Report>();

        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            progresses.add((Report)pairs.getValue());
        }

		return progresses;
	}

    // insert returns the new row id, or -1 on failure, and it is stored into report.id so the same
    // report can later be passed to deleteSingleReport.
    public void saveSingleReportStarted(Report report) {
        ContentValues initialValues = new ContentValues(5);
        initialValues.put("event", report.event);
        initialValues.put("track_id", report.track_id);
        initialValues.put("time", report.time);
        initialValues.put("offline", report.offline);
        initialValues.put("stream_context", report.stream_context);
        report.id = getWritableDatabase().insert("reports", null, initialValues);
    }

    // Like the started report, plus duration.
    public void saveSingleReportEnded(Report report) {
        ContentValues initialValues = new ContentValues(6);
        initialValues.put("event", report.event);
        initialValues.put("track_id", report.track_id);
        initialValues.put("time", report.time);
        initialValues.put("offline", report.offline);
        initialValues.put("duration", report.duration);
        initialValues.put("stream_context", report.stream_context);
        report.id = getWritableDatabase().insert("reports", null, initialValues);
    }

    // Besides storing the report row, updates the track's resume position with the current time in
    // milliseconds, so the two stay in step.
    public void saveSingleReportProgress(Report report) {
        ContentValues initialValues = new ContentValues(5);
        initialValues.put("event", report.event);
        initialValues.put("track_id", report.track_id);
        initialValues.put("time", report.time);
        initialValues.put("offline", report.offline);
        initialValues.put("start_position", report.start_position);
        initialValues.put("stop_position", report.stop_position);
        report.id = getWritableDatabase().insert("reports", null, initialValues);

        updateTrackProgress(report.track_id, report.stop_position, new Date().getTime());
    }

    // Logs how many rows were removed, which is 0 when the id was already deleted.
    public void deleteSingleReport(long report_id) {
        int affectedRows = getWritableDatabase().delete("reports", "id=?", toArgs(report_id));
        Logger.i(".v2api         ", "BatchSendReportsJsonRequest - delete: " + report_id + " _ "  + affectedRows);
    }

    public void deleteProgressReports(String track_id, boolean offline) {
        // The offline flag is formatted into the SQL as 1 or 0, and the track id is bound as an
        // argument.
        getWritableDatabase().execSQL(String.format("DELETE FROM reports WHERE track_id = ? AND offline = %1$s AND event = 'play.progress'", (offline ? "1" : "0")), new Object[]{track_id});
        Logger.i(".v2api         ", "deleteProgressReports - delete: " + track_id + " _ offline: " + offline);
    }

    // Upserts one progress row per track. Update-first keeps a single row per track, since
    // track_id is not unique in the table.
    public void updateTrackProgress(String trackId, long progress, long changedAt) {
        ContentValues cv = new ContentValues(3);
        cv.put("track_id", trackId);
        cv.put("stop_position", progress);
        cv.put("changedInt", changedAt);
        int success = getWritableDatabase().update("trackProgress", cv, "track_id=?", toArgs(trackId));
        if (success == 0) {
            getWritableDatabase().insert("trackProgress", null, cv);
        }
    }

    // Returns progress keyed by track id. If a track somehow had several rows, the one read last
    // wins.
    public HashMap<String, Progress> getTrackProgresses() {
        HashMap<String, Progress> all = new HashMap<String, Progress>();

        String raw = "SELECT * FROM " + "trackProgress" + " ";

        Cursor c = getReadableDatabase().rawQuery(raw, null);

        try {
            if (c.moveToFirst()) {
                do {
                    Progress p = new Progress();
                    trackProgressFromCursor(p, c);
                    all.put(p.entity_id, p);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignore) {
                }
            }
        }

        return all;
    }

    // Returns the newest progress row, or an empty Progress rather than null when none is stored.
    public Progress getLastProgress() {
        Progress lastProgress = new Progress(); // lastProgress is empty if no progresses saved yet

        final String raw = "SELECT * FROM trackProgress ORDER BY changedInt DESC LIMIT 1 ";
        final Cursor c = getReadableDatabase().rawQuery(raw, null);

        try {
            if (c.moveToFirst()) {
                do {
                    lastProgress = new Progress(); // there is only one anyway
                    trackProgressFromCursor(lastProgress, c);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignore) {
                }
            }
        }

        return lastProgress;
    }

    // Returns the progress rows of one album's tracks, newest first.
    public ArrayList<Progress> getReleaseProgress(String id) {
        ArrayList<Progress> all = new ArrayList<Progress>();

        // String.valueOf turns a null id into the text null, so binding never receives a null.
        final String[] args = {String.valueOf(id)};

        String raw = "SELECT trackProgress.* FROM trackProgress" +
                " LEFT JOIN tracks on tracks.id = trackProgress.track_id" +
                " WHERE tracks.idAlbum = ? " +
                "ORDER BY changedInt DESC ";
        Cursor c = getReadableDatabase().rawQuery(raw, args);

        try {
            if (c.moveToFirst()) {
                do {
                    Progress p = new Progress();
                    trackProgressFromCursor(p, c);
                    all.add(p);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignore) {
                }
            }
        }

        return all;
    }


    // Stores or refreshes a track's recently played time, then trims the list to 20 entries and
    // drops entries stored as the text null.
    public void updateRecentlyPlayed(TrackInfo trackInfo, Date dateLastPlayed) {
		Logger.e("updateRecentlyPlayed: " + trackInfo.getId());

        ContentValues v = new ContentValues(2);
        v.put("id", trackInfo.getId());
        // Stored in whole seconds, so 123456789 milliseconds becomes 123456.
        v.put("lastPlayInt", dateLastPlayed.getTime() / 1000);

        // recentlyPlayed has no key, so the update comes first and an insert follows only when no
        // row for this id exists.
        int count = getWritableDatabase().update("recentlyPlayed", v, "id=?", toArgs(trackInfo.getId()));
        if (count == 0) {
            getWritableDatabase().insert("recentlyPlayed", null, v);
        }

        // delete the older
        getWritableDatabase().execSQL("DELETE FROM recentlyPlayed WHERE id NOT IN (SELECT id FROM recentlyPlayed ORDER BY lastPlayInt DESC LIMIT 20) ");
        // for cases like id 'null'
        getWritableDatabase().execSQL("DELETE FROM recentlyPlayed WHERE id = 'null' ");
	}

	// With loadAll true every recent track is returned. With false only recent tracks flagged
	// offline are returned.
	public ArrayList<Track> getRecentlyPlayedTracks(boolean loadAll) {
		ArrayList<Track> recentlyPlayed = new ArrayList<Track>();

        String raw = loadAll ?

                "SELECT tracks.*, artists.title AS artistTitle, albums.title AS albumTitle " +
                        "FROM recentlyPlayed " +
                        "LEFT JOIN tracks ON recentlyPlayed.id = tracks.id " +
                        "LEFT JOIN artists ON tracks.idArtist = artists.id " +
                        "LEFT JOIN albums ON tracks.idAlbum = albums.id " +
                        "ORDER BY lastPlayInt DESC"
                :
                // LOAD ALL DOWNLOADS MODE:
                "SELECT tracks.*, artists.title AS artistTitle, albums.title AS albumTitle " +
                        "FROM recentlyPlayed " +
                        "LEFT JOIN tracks ON recentlyPlayed.id = tracks.id " +
                        "LEFT JOIN artists ON tracks.idArtist = artists.id " +
                        "LEFT JOIN albums ON tracks.idAlbum = albums.id " +
                        "WHERE tracks.isOffline = 1 " +
                        "ORDER BY lastPlayInt DESC";
        Cursor c = getReadableDatabase().rawQuery(raw, null);

		try {
			if (c.moveToFirst()) {
                do {
					Track trackInfo = new Track();
					trackFromCursor(trackInfo, c);
					recentlyPlayed.add(trackInfo);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Throwable ignore) {
				}
			}
		}

        // Drops entries whose track is not cached, which the LEFT JOIN returns with a null id.
        // Walking backwards keeps the remaining indexes valid while removing.
        for (int i = recentlyPlayed.size() - 1; i >= 0; i--) {
            if (recentlyPlayed.get(i).id == null || recentlyPlayed.get(i).id.equals("null")) {
                recentlyPlayed.remove(i);
            }
        }

        return recentlyPlayed;
	}

    public void deleteRecentlyPlayedTrack(String trackId) {
        getWritableDatabase().delete("recentlyPlayed", "id = ?", toArgs(trackId));
    }

	// Builds up to 15 albums with recent progress, newest first, each with its tracks loaded in
	// album order.
	public ArrayList<AlbumType> getRecentlyPlayedAlbumsWithProgress() {
		ArrayList<AlbumType> recentlyPlayed = new ArrayList<AlbumType>();

        // albums of the 15 most recently progressed tracks
		String raw = "SELECT " +
                "albums.*, " +
                "artists.title as artistTitle, " +
                "sum(tracks.duration) as albumsDuration " +
                "FROM (" +
                "    SELECT albums.id as albumId, trackProgress.changedInt AS lastProgress " +
                "FROM  tracks " +
                "    LEFT JOIN tracksInAlbums ON tracksInAlbums.idTrack = tracks.id " +
                "    LEFT JOIN albums on albums.id = tracksInAlbums.idAlbum " +
                "    LEFT JOIN trackProgress ON trackProgress.track_id = tracks.id " +
                "    WHERE trackProgress.stop_position > 0" +
                "    GROUP BY albums.id" +
                "    ORDER BY trackProgress.changedInt DESC " +
                "    LIMIT 15 " +
                ") " +
                "LEFT JOIN albums ON albums.id = albumId " +
                " LEFT JOIN artists on albums.idArtist = artists.id " +
                " LEFT JOIN tracksInAlbums ON tracksInAlbums.idAlbum = albums.id " +
                " LEFT JOIN tracks ON tracksInAlbums.idTrack = tracks.id " +
                " LEFT JOIN trackProgress ON trackProgress.track_id = tracks.id " +
                " GROUP BY albums.id " +
                " ORDER BY lastProgress DESC"
                ;
		Cursor c = getReadableDatabase().rawQuery(raw, null);

        try {
			if (c.moveToFirst()) {
				do {
					AlbumType albumWithRecent = new AlbumType();

                    // album data
					albumFromCursor(albumWithRecent.getAlbumInfo(), c);

					// if album exists, add it to recently played.
                    if (albumWithRecent.getAlbumInfo() != null && albumWithRecent.getAlbumInfo().id != null) {
                        // Runs one extra query per album to attach its track list.
                        List<Track> tracks = getAlbumTracks(albumWithRecent.getAlbumInfo().id);
                        albumWithRecent.addTracks(tracks);

                        recentlyPlayed.add(albumWithRecent);
                    }
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Throwable ignore) {
				}
			}
		}

        // Removes album entries with a null or null-text id, walking backwards so indexes stay
        // valid.
        for (int i = recentlyPlayed.size() - 1; i >= 0; i--) {
            if (recentlyPlayed.get(i).getId() == null || recentlyPlayed.get(i).getId().equals("null")) {
                recentlyPlayed.remove(i);
            }
        }

        return recentlyPlayed;
	}

    // Upserts each bookmark in list order.
    public void updateBookmarks(List<Bookmark> bookmarkList) {
        for (int i = 0; i < bookmarkList.size(); i++) {
            updateBookmark(bookmarkList.get(i));
        }
    }

    // Upserts by bookmark id. Every matching row is updated, because the table has no key.
    public void updateBookmark(Bookmark bookmark) {
        final ContentValues values = new ContentValues(5);
        values.put("id", bookmark.id);
        values.put("track_id", bookmark.entity_id);
        values.put("position", bookmark.position);
        values.put("note", bookmark.note);

        // Stores epoch milliseconds, or 0 for a missing date. Reading 0 back yields Date(0) rather
        // than null.
        values.put("added", bookmark.added == null ? 0 : bookmark.added.getTime());

        final int count = getWritableDatabase().update("bookmarks", values, "id=?", toArgs(bookmark.id));
        if (count == 0) {
            getWritableDatabase().insert("bookmarks", null, values);
        }
    }

    // Groups all bookmarks by track id into sets, creating each set on first use.
    public HashMap<String, Set<Bookmark>> getAllBookmarks() {
        HashMap<String, Set<Bookmark>> all = new HashMap<String, Set<Bookmark>>();

        final String raw = "SELECT * FROM bookmarks ORDER BY track_id";
        final Cursor c = getReadableDatabase().rawQuery(raw, null);

        try {
            if (c.moveToFirst()) {
                do {
                    Bookmark bookmark = new Bookmark();
                    bookmarkFromCursor(bookmark, c);
                    if (all.get(bookmark.entity_id) == null) {
                        all.put(bookmark.entity_id, new HashSet<Bookmark>());
                    }
                    all.get(bookmark.entity_id).add(bookmark);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignore) {
                }
            }
        }

        return all;
    }

    // Returns the last matching row, or null when no row was found, which is detected by the id
    // still being absent.
    public Bookmark getBookmark(String bookmarkId) {
        Bookmark bm = new Bookmark();

        String raw = "SELECT * FROM bookmarks WHERE bookmarks.id = ? ORDER BY track_id";
        Cursor c = getReadableDatabase().rawQuery(raw, toArgs(bookmarkId));

        try {
            if (c.moveToFirst()) {
                do {
                    bookmarkFromCursor(bm, c);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignore) {
                }
            }
        }

        if (!ValidationUtils.present(bm.id)) {
            return null;
        }

        return bm;
    }

    // Returns every bookmark of one track as a list.
    public ArrayList<Bookmark> getBookmarkByTrackId(String trackId) {
        ArrayList<Bookmark> al = new ArrayList<Bookmark>();

        String raw = "SELECT * FROM bookmarks WHERE bookmarks.track_id = ? ORDER BY track_id";
        Cursor c = getReadableDatabase().rawQuery(raw, toArgs(trackId));

        try {
            if (c.moveToFirst()) {
                do {
                    Bookmark bm = new Bookmark();
                    bookmarkFromCursor(bm, c);
                    al.add(bm);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignore) {
                }
            }
        }

        return al;
    }

    // A null album id returns an empty list without running the query.
    public ArrayList<Bookmark> getBookmarkByAlbumId(String albumId) {
        if (albumId == null) {
            return new ArrayList<Bookmark>();
        }

        ArrayList<Bookmark> al = new ArrayList<Bookmark>();

        String raw = "SELECT * FROM bookmarks WHERE bookmarks.track_id IN ( " +
                "SELECT tracksInAlbums.idTrack FROM tracksInAlbums " +
                "WHERE tracksInAlbums.idAlbum = ? " +
                ") ORDER BY track_id";
        Cursor c = getReadableDatabase().rawQuery(raw, toArgs(albumId));

        try {
            if (c.moveToFirst()) {
                do {
                    Bookmark bm = new Bookmark();
                    bookmarkFromCursor(bm, c);
                    al.add(bm);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignore) {
                }
            }
        }

        return al;
    }

    // Removes every bookmark row carrying that id.
    public void deleteBookmark(String bookmark_id) {
        getWritableDatabase().delete("bookmarks", "id = ?", toArgs(bookmark_id));
    }

    // Returns all playlist groups in position order, each with its playlist ids from a separate
    // query per group.
    public ArrayList<GroupsOfPlaylists> getGroupsOfPlaylists() {
        ArrayList<GroupsOfPlaylists> list = new ArrayList<GroupsOfPlaylists>();

        String rawQuery = "SELECT * FROM groupsOfPlaylists ORDER BY position";
        Cursor cursor = getReadableDatabase().rawQuery(rawQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    GroupsOfPlaylists g = new GroupsOfPlaylists();
                    groupsOfPlaylistsFromCursor(g, cursor);

                    g.playlistsShort = getPlaylistsShortInfosForGroup(g.id);
                    list.add(g);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignore) {
                }
            }
        }
        return list;
    }

    // Returns the group with full playlist rows. The object is returned even when no group row
    // matched, with its playlists still read from the link table.
    public GroupsOfPlaylists getSingleGroupOfPlaylistsWithInfos(String groupId) {
        final String[] args = {String.valueOf(groupId)};

        GroupsOfPlaylists g = new GroupsOfPlaylists();
        g.playlists = new ArrayList<PlaylistInfo>();

        String rawGroup = "SELECT * FROM groupsOfPlaylists WHERE groupsOfPlaylists.id = ? ORDER BY position";
        Cursor c = getReadableDatabase().rawQuery(rawGroup, args);

        try {
            if (c.moveToFirst()) {
                do {
                    groupsOfPlaylistsFromCursor(g, c);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignore) {
                }
            }
        }

        // real playlists data
        String raw = "SELECT playlists.* FROM playlistInGroup" +
                " LEFT JOIN playlists on playlists.id = playlistInGroup.idPlaylist" +
                " WHERE playlistInGroup.idGroup = ? AND playlists.id IS NOT NULL" +
                " ORDER BY position";
        Cursor cPlaylists = getReadableDatabase().rawQuery(raw, args);
        try {
            if (cPlaylists.moveToFirst()) {
                do {
                    PlaylistInfo playlist = new PlaylistInfo();
                    playlistFromCursor(playlist, cPlaylists);

                    g.playlists.add(playlist);
                } while (cPlaylists.moveToNext());
            }
        } finally {
            if (cPlaylists != null) {
                try {
                    cPlaylists.close();
                } catch (Throwable ignore) {
                }
            }
        }

        return g;
    }

    // Returns only the playlist ids linked to a group, in link order.
    public ArrayList<PlaylistInfoShort> getPlaylistsShortInfosForGroup(String groupId) {
        final String[] args = {String.valueOf(groupId)};

        ArrayList<PlaylistInfoShort> playlists = new ArrayList<PlaylistInfoShort>();

        // short playlists
        String raw = "SELECT * FROM playlistInGroup WHERE playlistInGroup.idGroup = ? ORDER BY position";
        Cursor c = getReadableDatabase().rawQuery(raw, args);
        try {
            if (c.moveToFirst()) {
                do {
                    PlaylistInfoShort playlist = new PlaylistInfoShort();
                    playlistShortFromCursor(playlist,c);

                    playlists.add(playlist);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignore) {
                }
            }
        }
        return playlists;
    }

    // The index in the given list becomes each group's stored position.
    public void updateGroupsOfPlaylists(List<GroupsOfPlaylists> list) {
        for (int i = 0; i < list.size(); i++) {
            updateSingleGroupOfPlaylists(list.get(i), i);
        }
    }

    // A position of -1 leaves a stored position untouched on update. A newly inserted group then
    // has a null position.
    public void updateSingleGroupOfPlaylists(GroupsOfPlaylists group, int position) {
        ContentValues v = new ContentValues(3);
        if (position > -1) {
            v = new ContentValues(4);
        }
        v.put("id", group.id);
        v.put("name", group.name);
        v.put("image", group.image);
        if (position > -1) {
            v.put("position", position);
        }
        // Upserts the group row by id, inserting when nothing matched.
        int success = getWritableDatabase().update("groupsOfPlaylists", v, "id=?", toArgs(group.id));
        if (success == 0) {
            getWritableDatabase().insert("groupsOfPlaylists", null, v);
        }

        // if something was loaded short for cache, store only the links
        // if something got fully loaded for the group, also update the playlists themselves

        if (group.playlistsShort != null) {
            // Link rows are added without deleting the old ones. Because duplicate pairs are
            // ignored, an existing pair keeps its earlier position.
            for (int i = 0; i < group.playlistsShort.size(); i++) {
                v = new ContentValues(3);
                v.put("idGroup", group.id);
                v.put("idPlaylist", group.playlistsShort.get(i).id);
                v.put("position", i);

                getWritableDatabase().insert("playlistInGroup", null, v);
            }
        } else if (group.playlists != null) {
            // When full playlists are given, each playlist row is also upserted after its link.
            for (int i = 0; i < group.playlists.size(); i++) {
                v = new ContentValues(3);
                v.put("idGroup", group.id);
                v.put("idPlaylist", group.playlists.get(i).id);
                v.put("position", i);

                getWritableDatabase().insert("playlistInGroup", null, v);

                updateSinglePlaylistInfo(group.playlists.get(i));
            }
        }
    }



    // In-memory cache of banner groups, only used for group "6"
    private HashMap<String, GroupsOfBanners> map = new HashMap<>();

    /**
     * Returns groups of albums by type and fills them with their albums
     */
    public ArrayList<GroupsOfAlbums> getGroupsOfAlbums(int type) {

        // The group type is bound as text. SQLite applies the column's int affinity, so it matches
        // the integer values stored.
        String[] param = new String[]{
                String.valueOf(type)
        };

        ArrayList<GroupsOfAlbums> list = new ArrayList<GroupsOfAlbums>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT * FROM groupsOfAlbums WHERE groupsOfAlbums.type = ? ORDER BY position",
                param);

        try {
            if (cursor.moveToFirst()) {
                do {
                    GroupsOfAlbums groupsOfAlbums = new GroupsOfAlbums();
                    groupsOfAlbumsFromCursor(groupsOfAlbums, cursor);

                    // Each group gets its albums with reviews, notes, actors and series, costing
                    // several queries per album.
                    groupsOfAlbums.albums = getAlbumsShortInfosForGroup(groupsOfAlbums.id);

                    // Groups with a null id or the id -1 are left out. The id -1 is the not-found
                    // marker used by getSingleGroupOfAlbumsWithInfos.
                    if (groupsOfAlbums.id != null && !groupsOfAlbums.id.equals("-1"))
                        list.add(groupsOfAlbums);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Returns a single group of albums with its albums' infos, or null if it is not found
     */
    public GroupsOfAlbums getSingleGroupOfAlbumsWithInfos(String id) {
        String[] param = new String[]{
                String.valueOf(id)
        };

        // Starts with id -1. groupsOfAlbumsFromCursor overwrites it when the group row exists, so
        // an unchanged -1 at the end means no group was found.
        GroupsOfAlbums groupsOfAlbums = new GroupsOfAlbums("-1");
        groupsOfAlbums.albums = new ArrayList<AlbumInfo>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT * FROM groupsOfAlbums WHERE groupsOfAlbums.id = ? ORDER BY position",
                param);

        try {
            if (cursor.moveToFirst()) {
                do {
                    groupsOfAlbumsFromCursor(groupsOfAlbums, cursor);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // The album query runs even for a missing group, but its result is discarded when null is
        // returned.
        cursor = getReadableDatabase().rawQuery(
                "SELECT albums.*, artists.title as artistTitle FROM albumInGroup" +
                        " LEFT JOIN albums on albums.id = albumInGroup.idAlbum" +
                        " LEFT OUTER JOIN artists on albums.idArtist = artists.id" +
                        " WHERE albumInGroup.idGroup = ? AND albums.id IS NOT NULL" +
                        " ORDER BY position",
                param);

        try {
            if (cursor.moveToFirst()) {
                do {
                    AlbumInfo archiveAlbum = new AlbumInfo();
                    albumFromCursor(archiveAlbum, cursor);

                    archiveAlbum.reviews = getAlbumReviews(archiveAlbum.id);
                    archiveAlbum.notes = getAlbumNotes(archiveAlbum.id);
                    archiveAlbum.actors = getAlbumActors(archiveAlbum.id);
                    archiveAlbum.series = getSerieByReleaseId(archiveAlbum.id, false);

                    groupsOfAlbums.albums.add(archiveAlbum);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // null means no group row matched the id.
        if (groupsOfAlbums.id.equals("-1"))
            return null;
        else
            return groupsOfAlbums;
    }

    // Despite being the short form, each album is loaded with reviews, notes, actors and its
    // series without sub-releases.
    public ArrayList<AlbumInfo> getAlbumsShortInfosForGroup(String groupId) {
        String[] param = new String[]{
                String.valueOf(groupId)
        };

        ArrayList<AlbumInfo> list = new ArrayList<AlbumInfo>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT albums.*, artists.title as artistTitle FROM albums" +
                        " LEFT JOIN artists on albums.idArtist = artists.id" +
                        " LEFT JOIN albumInGroup on albumInGroup.idAlbum = albums.id" +
                        " WHERE albumInGroup.idGroup = ? ORDER BY albumInGroup.position",
                param);

        try {
            if (cursor.moveToFirst()) {
                do {
                    AlbumInfo archiveAlbum = new AlbumInfo();
                    albumFromCursor(archiveAlbum, cursor);

                    archiveAlbum.reviews = getAlbumReviews(archiveAlbum.id);
                    archiveAlbum.notes = getAlbumNotes(archiveAlbum.id);
                    archiveAlbum.actors = getAlbumActors(archiveAlbum.id);
                    archiveAlbum.series = getSerieByReleaseId(archiveAlbum.id, false);

                    list.add(archiveAlbum);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return list;
    }

    /**
     * Updates groups of albums of the given type, deleting the stored groups that are no longer present
     */
    public void updateGroupsOfAlbums(List<GroupsOfAlbums> groupsOfAlbums, int type) {
        ArrayList<GroupsOfAlbums> oldGroups;
        // Groups currently stored for this type. Their ids are non-null because getGroupsOfAlbums
        // skips null ids.
        oldGroups = getGroupsOfAlbums(type);

        for (int i = 0; i < oldGroups.size(); i++) {
            boolean badGroup = true;
            for (int j = 0; j < groupsOfAlbums.size(); j ++) {
                // Linear scan. A stored group is kept if any group in the new list has the same
                // id.
                if (oldGroups.get(i).id.equals(groupsOfAlbums.get(j).id)) {
                    badGroup = false;
                }
            }
            if (badGroup) {
                deleteGroupOfAlbums(oldGroups.get(i).id);
            }
        }

        ContentValues cv = new ContentValues(1);
        // Every group of the type is parked at position 999 before the listed groups get 0 to n-1,
        // so any group of this type that is not rewritten sorts after them.
        cv.put("position", 999);
        getWritableDatabase().update("groupsOfAlbums", cv, "type=?", toArgs(type));

        for (int i = 0; i < groupsOfAlbums.size(); i++) {
            // Each group is written with its list index and the type, with album rows not
            // rewritten and existing links not replaced by an empty list.
            updateSingleGroupOfAlbums(groupsOfAlbums.get(i), i, true, type, false);
        }
    }

    // Writes the group without position, type or album rows.
    public void updateSingleGroupOfAlbums(GroupsOfAlbums groupsOfAlbums, boolean replace) {
        updateSingleGroupOfAlbums(groupsOfAlbums, -1, false, -1, replace);
    }

    // The int given here reaches the type parameter, while position stays -1.
    public void updateSingleGroupOfAlbums(GroupsOfAlbums groupsOfAlbums, int position, boolean replace) {
        updateSingleGroupOfAlbums(groupsOfAlbums, -1, false, position, replace);
    }

    // Lets the caller choose whether the group's album rows are written too.
    public void updateSingleGroupOfAlbums(GroupsOfAlbums groupsOfAlbums, boolean updateAlbums, boolean replace) {
        updateSingleGroupOfAlbums(groupsOfAlbums, -1, updateAlbums, -1, replace);
    }

    // Like the variant above, plus the group type.
    public void updateSingleGroupOfAlbums(GroupsOfAlbums groupsOfAlbums, boolean updateAlbums, int type, boolean replace) {
        updateSingleGroupOfAlbums(groupsOfAlbums, -1, updateAlbums, type, replace);
    }

    // The full writer the other overloads delegate to. A null group does nothing.
    public void updateSingleGroupOfAlbums(GroupsOfAlbums groupsOfAlbums, int position, boolean updateAlbums, int type, boolean replace) {
        if (groupsOfAlbums == null) return;
        // Album rows, with their artists, are upserted before the group so that the links written
        // afterwards point at cached albums.
        if (updateAlbums) {
            for (int i = 0; i < groupsOfAlbums.albums.size(); i++) {
                updateAlbumInfo(groupsOfAlbums.albums.get(i), true);
            }
        }

        // Only sizes the ContentValues. ContentValues grows anyway, so the count has no effect on
        // what is stored.
        int size = 4;
        if (groupsOfAlbums.favourite != null) size =5;
        ContentValues cv = new ContentValues(size);
        // A type of 0 or below leaves the stored type untouched.
        if (type > 0) {
            size++;
            cv = new ContentValues(size);
        }
        if (position > -1) {
            if (type > 0) {
                cv = new ContentValues(size + 1 + 1);
            } else {
                cv = new ContentValues(size + 1);
            }
        }

        cv.put("id", groupsOfAlbums.id);
        cv.put("name", groupsOfAlbums.name);
        cv.put("image", groupsOfAlbums.image);
        cv.put("writePermission", groupsOfAlbums.writePermission ? 1 : 0);
        // Writes isFavourite only when the flag is known, so a null does not clear a stored
        // favourite.
        if (groupsOfAlbums.favourite != null)
            cv.put("isFavourite", groupsOfAlbums.favourite ? 1 : 0);
        if (type > 0) {
            cv.put("type", type);
        }
        if (position > -1) {
            cv.put("position", position);
        }
        // Upserts the group row, inserting when the id is new.
        int i = getWritableDatabase().update("groupsOfAlbums", cv, "id=?", toArgs(groupsOfAlbums.id));
        if (i == 0) {
            getWritableDatabase().insert("groupsOfAlbums", null, cv);
        }
        // Finally replaces or keeps the group's album links according to replace.
        setAlbumsToGroupOfAlbums(groupsOfAlbums.id, groupsOfAlbums.albums, replace);

    }

    // A null list changes nothing. With replace false, an empty list also changes nothing. With
    // replace true, an empty list deletes all of the group's links.
    public void setAlbumsToGroupOfAlbums(String idGroup, List<AlbumInfo> albums, boolean replace) {
        if (albums == null) return;
        if (!replace) {
            if (albums.size() == 0) return;
        }

        if (idGroup.equals("purchased")) { }
        // All existing links of the group are removed, so the positions written below are the only
        // ones stored.
        getWritableDatabase().delete("albumInGroup", "idGroup=?", new String[]{idGroup});
        if (albums.size() == 0) return;

        // values are written as SQL literals, so single quotes are doubled
        String group = idGroup.replace("'", "''");
        // inserts are batched into UNION SELECTs of up to 400 rows
        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO albumInGroup ");
        // The first SELECT names the columns. The following UNION SELECTs supply rows
        // positionally.
        query.append(" SELECT '" + group + "' as 'idGroup', " +
                "'" + String.valueOf(albums.get(0).id).replace("'", "''") + "' as 'idAlbum'," +
                "'0' as position");
        if (albums.size() == 1) {
            getWritableDatabase().execSQL(query.toString());
        } else {
            for (int j = 1; j < albums.size(); j++) {
                query.append(" UNION SELECT ");
                query.append("'" + group + "',");
                query.append("'" + String.valueOf(albums.get(j).id).replace("'", "''") + "',");
                query.append("'" + j + "'");
                // Flushes every 400 compound terms, under SQLite's default limit of 500. With 1000
                // albums, rows 0-400 are sent at j=400. Row 401 starts the next statement, which
                // is sent at j=800. Rows 801-999 are sent at j=999.
                if (j % 400 == 0 || j == albums.size() - 1) {
                    getWritableDatabase().execSQL(query.toString());
                    query.delete(0,query.length());
                    query = new StringBuilder();
                    // Consumes the next album as the header row of a new INSERT. If it is the last
                    // album, that single-row statement is sent right away because the loop then
                    // ends.
                    if (j < albums.size() -1) {
                        j++;
                        query.append("INSERT INTO albumInGroup ");
                        query.append(" SELECT '" + group + "' as 'idGroup', ");
                        query.append("'" + String.valueOf(albums.get(j).id).replace("'", "''") + "' as 'idAlbum',");
                        query.append("'" + j + "' as position");
                        if (j == albums.size() - 1) {
                            getWritableDatabase().execSQL(query.toString());
                        }
                    }
                }
            }
        }
    }

    // Inserting at position 0 first shifts every link of the group down by one. Because duplicate
    // pairs are ignored, adding an album that is already in the group leaves it at its old
    // position.
    public void addAlbumToGroupOfAlbums(String idGroup, String idAlbum, int position) {
        if (position == 0) {
            if (idGroup.equals("purchased")) { }

            getWritableDatabase().execSQL(
                    "UPDATE albumInGroup SET position = position + 1 where idGroup=?", new Object[]{idGroup});
        }
        ContentValues cv = new ContentValues(3);
        cv.put("idGroup", idGroup);
        cv.put("idAlbum", idAlbum);
        cv.put("position", position);
        getWritableDatabase().insert("albumInGroup", null, cv);
    }

    /**
     * Stores the given albums as purchased (type 1) in syntheticAlbums
     */
    public void updateGroupsOfAlbumsPurchased(List<AlbumInfo> albums) {
        // Upserts a type 1 marker per album. The update sets type 1 on every syntheticAlbums row
        // of that album.
        for (int i = 0; i < albums.size(); i++) {
            ContentValues cv = new ContentValues(2);
            cv.put("idAlbum", albums.get(i).id);
            cv.put("type", 1);
            int j = getWritableDatabase().update("syntheticAlbums", cv, "idAlbum=?", toArgs(albums.get(i).id));
            if (j == 0) {
                getWritableDatabase().insert("syntheticAlbums", null, cv);
            }
        }
    }


    // true only when the id is present and a type 1 marker exists for it.
    public boolean isBookPurchased(String id) {

        boolean res = false;
        if (ValidationUtils.present(id)) {
            Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT * FROM syntheticAlbums WHERE idAlbum = ? AND type = 1",
                    toArgs(id));

            try {
                res = cursor.moveToFirst();
            }finally {
                if(cursor != null)
                    cursor.close();
            }
        }
        return res;
    }

    // true when the track belongs, through tracks.idAlbum, to an album that has a syntheticAlbums
    // row of any type.
    public boolean isTrackPurchased(String id) {

        boolean res = false;
        if (ValidationUtils.present(id)) {
            Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT tracks.id FROM syntheticAlbums LEFT JOIN albums ON " +
                            "albums.id = syntheticAlbums.idAlbum " +
                            "LEFT JOIN tracks ON albums.id = tracks.idAlbum " +
                            "WHERE tracks.id = ? ",
                    toArgs(id));
            try {
                res = cursor.moveToFirst();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return res;
    }


    /**
     * Returns a group of banners; group "6" is cached in memory once it has banners
     * @param id group id
     * @return GroupsOfBanners
     */

    public GroupsOfBanners getSingleGroupOfBanners(String id) {

        // The banner list is filled below, and an unmatched id returns an empty group.
        GroupsOfBanners groupsOfBanners = new GroupsOfBanners(id);

        // Group 6 is served from memory once cached. Entries stay for the life of the instance,
        // since no method here removes them.
        if ("6".equalsIgnoreCase(id) && map.containsKey(id)) {
            return map.get(id);
        }

        String[] param = new String[]{
                String.valueOf(id)
        };

        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT banners.* FROM bannersInGroup" +
                        " LEFT JOIN banners on banners.id = bannersInGroup.idBanner" +
                        " WHERE bannersInGroup.idGroup = ? ORDER BY position",
                param);

        try {
            if (cursor.moveToFirst()) {
                do {
                    Banner banner = new Banner();
                    // Each banner's link target is loaded too, which can recurse into albums,
                    // playlists, series or other banner groups.
                    bannersFromGroupFromCursor(banner, cursor);

                    groupsOfBanners.banners.add(banner);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Only a non-empty group 6 is cached, so an empty read is retried on the next call.
        if ("6".equalsIgnoreCase(id) && groupsOfBanners.banners.size() != 0) {
            map.put(id, groupsOfBanners);
        }

        return groupsOfBanners;
    }

    // Returns an empty Banner rather than null when no row matches.
    public Banner getBanner(String id) {


        String[] param = new String[]{
                String.valueOf(id)
        };

        Banner banner = new Banner();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT banners.* FROM banners WHERE banners.id = ? ",
                param);

        try {
            if (cursor.moveToFirst()) {
                do {
                    bannersFromGroupFromCursor(banner, cursor);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return banner;
    }


    // An absent group id does nothing. Otherwise the group's links are replaced in list order and
    // every banner and its target are stored.
    public void updateSingleGroupOfBanners(List<Banner> banners, String id) {
        if(!ValidationUtils.present(id))
            return;

        getWritableDatabase().delete("bannersInGroup", "idGroup = ?", toArgs(id));

        for (int i = 0; i < banners.size(); i++) {
            ContentValues cv = new ContentValues(3);
            cv.put("idGroup", id);
            cv.put("idBanner", banners.get(i).id);
            cv.put("position", i);
            getWritableDatabase().insert("bannersInGroup", null, cv);
            updateSingleBanner(banners.get(i));
        }

    }

    // The type codes chosen here (0 album, 1 artist, 2 playlist info, 3 album group, 4 banner
    // group, 5 playlist with tracks, 6 series, 7 plain text) are the ones
    // bannersFromGroupFromCursor switches on. The linked entity is upserted too.
    public void updateSingleBanner(Banner banner) {
        if(!ValidationUtils.present(banner))
            return;

        int type = 0;
        // Link data matching none of the types is stored as code 0 with an empty value.
        String val = "";
        if (banner.link.data instanceof AlbumInfo) {
            val = ((AlbumInfo) banner.link.data).id;
            type = 0;
            updateAlbumInfo((AlbumInfo)banner.link.data, true);
        } else if(banner.link.data instanceof Artist) {
            val = ((Artist) banner.link.data).id;
            type = 1;
            updateArtist((Artist) banner.link.data);
        } else if(banner.link.data instanceof PlaylistInfo) {
            val = ((PlaylistInfo) banner.link.data).id;
            type = 2;
            updateSinglePlaylistInfo((PlaylistInfo) banner.link.data);
        } else if(banner.link.data instanceof GroupsOfAlbums) {
            val = ((GroupsOfAlbums) banner.link.data).id;
            type = 3;
            updateSingleGroupOfAlbums((GroupsOfAlbums)banner.link.data,false,false);
        } else if(banner.link.data instanceof GroupsOfBanners) {
            val = ((GroupsOfBanners) banner.link.data).id;
            type = 4;
            updateSingleGroupOfBanners(((GroupsOfBanners) banner.link.data).banners, ((GroupsOfBanners) banner.link.data).id);
        } else if(banner.link.data instanceof PlaylistType) {
            val = ((PlaylistType) banner.link.data).getId();
            type = 5;
            updatePlaylistWithTracks((((PlaylistType) banner.link.data)), false);
        } else if(banner.link.data instanceof Series) {
            val = ((Series)banner.link.data).id;
            type = 6;
            updateSeries((((Series) banner.link.data)), false);
        } else if(banner.link.data instanceof String) {
            val = ((String)banner.link.data);
            type = 7;
        }

        ContentValues cv = new ContentValues(5);
        cv.put("id", banner.id);
        cv.put("image", banner.coverUrl);
        cv.put("title", banner.title);
        cv.put("subtitle", banner.subTitle);
        cv.put("linkType", type);
        cv.put("linkValue", val);
        // Upserts the banner row by id.
        int j = getWritableDatabase().update("banners", cv, "id=?", toArgs(banner.id));
        if (j == 0)
            getWritableDatabase().insert("banners", null, cv);
    }

    // List type 1 means owned or favourited playlists, selected by flags and ordered by id. Any
    // other type reads playlistsOrder in position order.
    public ArrayList<PlaylistInfo> getPlaylistsInfo(int type) {

        String query = type == 1 ? "SELECT playlists.* FROM playlists WHERE isFavourite = 1 OR writePermission = 1 ORDER BY playlists.id "
                : "SELECT DISTINCT playlists.* FROM playlists LEFT JOIN playlistsOrder on playlists.id = playlistsOrder.idPlaylist " +
                "WHERE playlistsOrder.type = ? ORDER BY playlistsOrder.position";

        // The type 1 query has no placeholder, so it takes no arguments.
        String[] param = type == 1 ? null : new String[]{
                String.valueOf(type)
        };

        ArrayList<PlaylistInfo> list = new ArrayList<PlaylistInfo>();
        Cursor cursor = getReadableDatabase().rawQuery(query, param);

        try {
            if (cursor.moveToFirst()) {
                do {
                    PlaylistInfo playlist = new PlaylistInfo();
                    playlistFromCursor(playlist, cursor);

                    list.add(playlist);
                } while (cursor.moveToNext());
            }
        } finally {
            if(cursor != null)
                cursor.close();
        }

        return list;
    }

    // Ids only, for the same two kinds of list as getPlaylistsInfo.
    public ArrayList<String> getPlaylistsIds(int type) {

        String query = type == 1 ? "SELECT playlists.id FROM playlists WHERE isFavourite = 1 OR writePermission = 1"
                : "SELECT DISTINCT playlists.id , playlistsOrder.position FROM playlists LEFT JOIN playlistsOrder on playlists.id = playlistsOrder.idPlaylist " +
                "WHERE playlistsOrder.type = ? ORDER BY playlistsOrder.position";

        String[] param = type == 1 ? null : new String[]{
                String.valueOf(type)
        };

        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().rawQuery(query, param);

        try {
            if (cursor.moveToFirst()) {
                do {

                    list.add(cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } finally {
            if(cursor != null)
                cursor.close();
        }

        return list;
    }

    // Playlist tracks in link order. A linked track without a tracks row is not returned.
    public List<Track> getPlaylistTracks(String id) {
        String query = "SELECT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle " +
                "FROM tracks LEFT JOIN albums ON tracks.idAlbum = albums.id " +
                "LEFT JOIN artists ON tracks.idArtist = artists.id " +
                "LEFT JOIN tracksInPlaylists ON tracks.id = tracksInPlaylists.idTrack " +
                "WHERE tracksInPlaylists.idPlaylist = ? " +
                "ORDER BY tracksInPlaylists.position";

        List<Track> tracks = new ArrayList<Track>();

        Cursor cursor = getReadableDatabase().rawQuery(query, toArgs(id));
        try {

            if (cursor.moveToFirst()) {
                do {
                    Track track = new Track();
                    trackFromCursor(track, cursor);
                    tracks.add(track);
                } while (cursor.moveToNext());
            }
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return tracks;
    }

    // null when the playlist row is not cached. Otherwise the info plus its tracks.
    public PlaylistType getPlaylistWithTracks(String id) {
        PlaylistType playlistType = null;
        PlaylistInfo playlistInfo = getPlaylistInfo(id);
        if(playlistInfo == null)
            return null;
        playlistType = new PlaylistType(playlistInfo);
        playlistType.setTracks(getPlaylistTracks(id));
        return playlistType;
    }


    // Offline-flagged playlists sorted by title.
    public ArrayList<PlaylistInfo> getOfflinePlaylists() {
        String query = "SELECT playlists.* FROM playlists " +
                "WHERE playlists.isOffline = 1 " +
                "ORDER BY playlists.title";
        ArrayList<PlaylistInfo> list = new ArrayList<PlaylistInfo>();
        Cursor cursor = getReadableDatabase().rawQuery(query, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    PlaylistInfo playlist = new PlaylistInfo();
                    playlistFromCursor(playlist, cursor);

                    list.add(playlist);
                } while (cursor.moveToNext());
            }
        } finally {
            if(cursor != null)
                cursor.close();
        }

        return list;
    }


    /*
     * Helper methods for easier sql data creation and modification
     */
	
    private static final String ID = "id";
    // Table names used by the statement builders below. They do not affect the SQL strings written
    // inline elsewhere.
    private static final String TABLE_PLAYLISTS = "playlists";

    private static final String TABLE_PLAYLISTS_ORDER = "playlistsOrder";
    private static final String TABLE_PLAYLIST_TRACK = "tracksInPlaylists";
    private static final String TABLE_TRACK = "tracks";
    private static final String TABLE_ALBUM = "albums";
    private static final String TABLE_GROUPS_OF_ALBUMS = "groupsOfAlbums";

    private static final String TABLE_FEED_EVENTS = "feedEvents";

    // Returns the playlist or null. id is the primary key, so the loop runs at most once.
    public PlaylistInfo getPlaylistInfo(String idplaylist) {
        String selectQuery = "SELECT " + TABLE_PLAYLISTS + ".* FROM " + TABLE_PLAYLISTS + " WHERE " + TABLE_PLAYLISTS + ".id = ?";
        PlaylistInfo playlist = null;
        Cursor c = getReadableDatabase().rawQuery(selectQuery, toArgs(idplaylist));
        try {
            if (c.moveToFirst()) {
                do {
                    playlist = new PlaylistInfo();
                    playlistFromCursor(playlist, c);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return playlist;
    }

    // Offline playlists that contain the given track.
    public ArrayList<PlaylistInfo> getOfflinePlaylistsByTrackId(String idtrack) {
        ArrayList<PlaylistInfo> playlists = new ArrayList<>();
        String selectQuery = "SELECT " + TABLE_PLAYLISTS + ".* FROM " + TABLE_PLAYLISTS + " INNER JOIN " + TABLE_PLAYLIST_TRACK + " ON " + TABLE_PLAYLISTS + ".id = " + TABLE_PLAYLIST_TRACK + ".idPlaylist AND " + TABLE_PLAYLIST_TRACK + ".idTrack = ? WHERE " + TABLE_PLAYLISTS + ".isOffline = 1";
        Cursor c = getReadableDatabase().rawQuery(selectQuery, toArgs(idtrack));
        try {
            if (c.moveToFirst()) {
                do {
                    final PlaylistInfo playlist = new PlaylistInfo();
                    playlistFromCursor(playlist, c);
                    playlists.add(playlist);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return playlists;
    }

    // true only when the playlist row exists and isOffline is 1.
    public boolean hasPlaylistAutoload(String id) {
        boolean has = false;
        String selectQuery = "SELECT isOffline FROM " + TABLE_PLAYLISTS +" WHERE id = ?";

        Cursor c = getReadableDatabase().rawQuery(selectQuery, toArgs(id));

        try {
            if (c.moveToFirst()) {
                if (c.getInt(0) == 1) has = true;
                else has = false;
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return has;
    }

    // true only when the track row exists and isOffline is 1.
    public boolean hasTrackAutoload(String id) {
        boolean has = false;
        String selectQuery = "SELECT isOffline FROM " + TABLE_TRACK +" WHERE id = ?";

        Cursor c = getReadableDatabase().rawQuery(selectQuery, toArgs(id));

        try {
            if (c.moveToFirst()) {
                if (c.getInt(0) == 1) has = true;
                else has = false;
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return has;
    }

    // Copies the stored offline flag into the playlist's isAutoLoad and leaves it as it was when
    // no row exists. The same object is returned.
    public PlaylistType updateAutoloadIndicatorPlaylistWithTracks(PlaylistType p) {
        Log.e("ID playlist:", String.valueOf(p.getId()));
            String selectQuery = "SELECT isOffline FROM " + TABLE_PLAYLISTS +" WHERE id = ?";

            Cursor c = getWritableDatabase().rawQuery(selectQuery, toArgs(p.getId()));

            try {
                if (c.moveToFirst()) {
                    Log.e("Ind:", String.valueOf(c.getInt(0) == 1));
                    if(c.getInt(0) == 1) p.getPlaylistInfo().isAutoLoad = true;
                    else p.getPlaylistInfo().isAutoLoad = false;
                }
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        return p;
    }

    // Same as the playlist variant, for an album's isAutoLoad.
    public AlbumType updateAutoloadIndicatorAlbumWithTracks(AlbumType a) {
        Log.e("ID Album:", String.valueOf(a.getId()));
            String selectQuery = "SELECT isOffline FROM " + TABLE_ALBUM +" WHERE id = ?";

            Cursor c = getWritableDatabase().rawQuery(selectQuery, toArgs(a.getId()));

            try {
                if (c.moveToFirst()) {
                    Log.e("Ind:", String.valueOf(c.getInt(0) == 1));
                    if(c.getInt(0) == 1) a.getAlbumInfo().isAutoLoad = true;
                    else  a.getAlbumInfo().isAutoLoad = false;
                }
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }

        return a;
    }

    // Refreshes isAutoLoad on every playlist in the list with one query. Ids are first
    // de-duplicated, so [a, b, a] becomes the placeholders ?,? bound to a and b.
    public ArrayList<PlaylistInfo> updateAutoloadIndicatorPlaylistsInfo(ArrayList<PlaylistInfo> playlists) {
        if(playlists.size() == 0) {
            return playlists;
        }

        ArrayList<String> aIds = new ArrayList<>();
        aIds.add(playlists.get(0).id);

        for (int i = 1; i < playlists.size(); i++) {
            boolean unique = true;
            for (int j = 0; j < aIds.size(); j++) {
                if (playlists.get(i).id.equals(aIds.get(j))) unique = false;
            }
            if (unique) aIds.add(playlists.get(i).id);
        }

        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < aIds.size(); i++) {
            if (i > 0) placeholders.append(",");
            placeholders.append("?");
        }

            String selectQuery = String.format("SELECT id, isOffline FROM " + TABLE_PLAYLISTS + " WHERE id in (%s)", placeholders.toString());

            Cursor c = getReadableDatabase().rawQuery(selectQuery, aIds.toArray(new String[0]));
                try {
                        if (c.moveToFirst()) {
                            do {
                                // Every list entry with the row's id is updated, so repeated
                                // playlists all get the flag.
                                for(int i = 0; i < playlists.size(); i++){
                                    if(playlists.get(i).id.equals(c.getString(0))) playlists.get(i).isAutoLoad = c.getInt(1) == 1;
                                }
                            } while (c.moveToNext());
                        }
                    } finally {
                    if (c != null && !c.isClosed()) {
                        c.close();

                }
            }

        return playlists;
    }

    // Upserts each playlist. List type 1 gets no order rows because that list comes from flags.
    public void updatePlaylistsInfo(List<PlaylistInfo> modelPlaylistInfos, int order) {

        for (PlaylistInfo p : modelPlaylistInfos) {
            updateSinglePlaylistInfo(p);
        }
        if(order != 1){

            updatePlaylistsOrder(modelPlaylistInfos, order);
        }
    }


    // Writes each playlist with its tracks, then records the list order except for type 1.
    public void updatePlaylistsWithTracks(List<PlaylistType> playlists, int order) {
        for (PlaylistType playlist : playlists) {
            updatePlaylistWithTracks(playlist, false);
        }
        List<PlaylistInfo> playlistInfos = new ArrayList<>();
        for(int i = 0; i < playlists.size(); i++){
            playlistInfos.add(playlists.get(i).getPlaylistInfo());
        }
        if(order != 1) {
            updatePlaylistsOrder(playlistInfos, order);
        }
    }


    // With fromHomepage true, only the playlist's track links are rewritten, and neither the
    // playlist row nor the track rows are touched.
    public void updatePlaylistWithTracks(PlaylistType playlist, boolean fromHomepage) {
        if (playlist == null) return;
        if (playlist.getPlaylistInfo() != null && !fromHomepage) {
            updateSinglePlaylistInfo(playlist.getPlaylistInfo());
        }

        if (playlist.getTracks() != null) {
            if(!fromHomepage) {
                updateTracks(playlist.getTracks(), false, true);
            }
            updateTracksInPlaylists(playlist.getPlaylistInfo().id, playlist.getTracksInfo());
        }
    }

    public void updateSinglePlaylistInfo(PlaylistInfo p) {
        // Only sizes the map. isFavourite and uniqueAlbumCoverUrls are written only when known, so
        // nulls do not clear stored values.
        final ContentValues playValues = new ContentValues(p.uniqueAlbumCoverUrls != null ? (p.isFavourite != null ? 6 : 5) : (p.isFavourite != null ? 5 : 4));
        playValues.put("id", p.id);
        playValues.put("title", p.title);
        playValues.put("version", p.version);
        playValues.put("writePermission", p.writePermission ? 1 : 0);
        playValues.put("track_count", p.track_count);
        if (p.uniqueAlbumCoverUrls != null) {
            playValues.put("uniqueAlbumCoverUrls", p.uniqueAlbumCoverUrls);
        }
        if (p.isFavourite != null) {
            playValues.put("isFavourite", p.isFavourite ? 1 : 0);
        }
        // Upserts by id, inserting when nothing matched.
        int updated = getWritableDatabase().update(TABLE_PLAYLISTS, playValues, ID + "=?", toArgs(p.id));
        if (updated == 0) {
            getWritableDatabase().insert(TABLE_PLAYLISTS, null, playValues);
        }
    }

    // Creates a bare playlist row carrying only id and flag when the playlist is not cached yet.
    public void setPlaylistOffline(String id, boolean value) {
        final ContentValues playValues = new ContentValues(2);
        playValues.put("id", id);

        playValues.put("isOffline", value ? 1 : 0);
        int updated = getWritableDatabase().update(TABLE_PLAYLISTS, playValues, ID + "=?", toArgs(id));
        if (updated == 0) {
            getWritableDatabase().insert(TABLE_PLAYLISTS, null, playValues);
        }
    }

    // Same upsert for the favourite flag.
    public void setPlaylistFavourite(String id, boolean isFavourite) {
        final ContentValues playValues = new ContentValues(2);
        playValues.put("id", id);
        playValues.put("isFavourite", isFavourite ? 1 : 0);
        int updated = getWritableDatabase().update(TABLE_PLAYLISTS, playValues, ID + "=?", toArgs(id));
        if (updated == 0) {
            getWritableDatabase().insert(TABLE_PLAYLISTS, null, playValues);
        }
    }

    // Only updates, so renaming an uncached playlist stores nothing.
    public void renamePlaylist(String playlistid, String name) {
        final ContentValues playValues = new ContentValues(1);
        playValues.put("title", name);
        getWritableDatabase().update(TABLE_PLAYLISTS, playValues, ID + "=?", toArgs(playlistid));
    }

    // Only updates the group name, with no insert.
    public void renameGroupOfAlbums(String groupid, String name) {
        final ContentValues playValues = new ContentValues(1);
        playValues.put("name", name);
        getWritableDatabase().update(TABLE_GROUPS_OF_ALBUMS, playValues, ID + "=?", toArgs(groupid));
    }

    // Deletes group rows of a type but not their album links.
    public void deleteGroupOfAlbumsByType(int type) {
        getWritableDatabase().delete(TABLE_GROUPS_OF_ALBUMS, "type=?", toArgs(type));
    }

    // The new track's position is one below the current minimum, so it sorts first. Positions 0 to
    // 9 give -1 to the new track.
    public void addTrackToPlaylist(String playid, String trackid) {
        final ContentValues values = new ContentValues();
        values.put("idPlaylist", playid);
        values.put("idTrack", trackid);
        values.put("position", getMinTrackInPlaylistPosition(playid));
        getWritableDatabase().insert(TABLE_PLAYLIST_TRACK, null, values);
    }

    // Removes links and order rows before the playlist row itself.
    public void deletePlaylist(String playlistid) {
        getWritableDatabase().delete(TABLE_PLAYLIST_TRACK, "idPlaylist = ?", toArgs(playlistid));
        getWritableDatabase().delete(TABLE_PLAYLISTS_ORDER, "idPlaylist = ?", toArgs(playlistid));
        getWritableDatabase().delete(TABLE_PLAYLISTS, "id = ?", toArgs(playlistid));
    }

    // Removes the group's album links, then the group row.
    public void deleteGroupOfAlbums(String groupid) {
        getWritableDatabase().delete(TABLE_ALBUMS_IN_GROUPS, "idGroup = ?", toArgs(groupid));
        getWritableDatabase().delete(TABLE_GROUPS_OF_ALBUMS, "id = ?", toArgs(groupid));
    }
    
    // Returns the smallest stored position in the playlist minus one.
    private int getMinTrackInPlaylistPosition(String playlistId) {
        int position = 0;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT MIN (position) FROM " + TABLE_PLAYLIST_TRACK + " WHERE idPlaylist = ?", toArgs(playlistId));
        try {
            if (cursor.moveToFirst()) {
                position = cursor.getInt(0) - 1;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return position;
    }

    // Writes only id, title and write permission, leaving every other playlist column as stored.
    private void updatePlaylistFromHomepage(PlaylistInfo p) {
        final ContentValues playValues = new ContentValues(3);
        playValues.put("id", p.id);
        playValues.put("title", p.title);
        playValues.put("writePermission", p.writePermission ? 1 : 0);
        int updated = getWritableDatabase().update(TABLE_PLAYLISTS, playValues, ID + "=?", toArgs(p.id));
        if (updated == 0) {
            getWritableDatabase().insert(TABLE_PLAYLISTS, null, playValues);
        }
    }

    // Replaces the whole list of a type, so positions become 0 to n-1 in the given order.
    private void updatePlaylistsOrder(List<PlaylistInfo> playlists, int order) {
        getWritableDatabase().delete(TABLE_PLAYLISTS_ORDER, "type=?", toArgs(order));
        for (int i = 0; i < playlists.size(); i++) {
            final ContentValues values = new ContentValues();
            values.put("idPlaylist", playlists.get(i).id);
            values.put("type", order);
            values.put("position", i);
            getWritableDatabase().insert(TABLE_PLAYLISTS_ORDER, null, values);
        }
    }

    // Synchronized so that two writers cannot interleave the delete and the batched inserts. An
    // empty list returns early and keeps the existing links.
    public synchronized void updateTracksInPlaylists(String playlistId, List<TrackInfo> tracks) {
        if (tracks != null && tracks.size() == 0) {
            return;
        }
        getWritableDatabase().delete(TABLE_PLAYLIST_TRACK, "idPlaylist=?", toArgs(playlistId));
        // Values are quoted with sqlEscapeString, which wraps them in single quotes and doubles
        // any inner quotes.
        String quotedPlaylistId = DatabaseUtils.sqlEscapeString(String.valueOf(playlistId));
        // rows are inserted with UNION SELECT statements, executed in batches of 400
        StringBuilder query = new StringBuilder().append("INSERT INTO " + TABLE_PLAYLIST_TRACK + " ")
                .append(" SELECT " + quotedPlaylistId + " as 'idPlaylist', ")
                .append(DatabaseUtils.sqlEscapeString(String.valueOf(tracks.get(0).getId())) + " as 'idTrack',")
                .append("'0' as position");
        if (tracks.size() == 1) {
            getWritableDatabase().execSQL(query.toString());
        } else {
            for (int i = 1; i < tracks.size(); i++) {
                query.append(" UNION SELECT ");
                query.append(quotedPlaylistId + ",");
                query.append(DatabaseUtils.sqlEscapeString(String.valueOf(tracks.get(i).getId())) + ",");
                query.append("'" + i + "'");
                // Same 400-term batching as setAlbumsToGroupOfAlbums. The next track after a flush
                // becomes the new statement's header row.
                if (i % 400 == 0 || i == tracks.size() - 1) {
                    getWritableDatabase().execSQL(query.toString());
                    query.delete(0, query.length());
                    query = new StringBuilder();
                    if (i < tracks.size() - 1) {
                        i++;
                        query.append("INSERT INTO " + TABLE_PLAYLIST_TRACK + " ");
                        query.append(" SELECT " + quotedPlaylistId + " as 'idPlaylist', ");
                        query.append(DatabaseUtils.sqlEscapeString(String.valueOf(tracks.get(i).getId())) + " as 'idTrack',");
                        query.append("'" + i + "' as position");
                    }
                }
            }
            // Sends a header-only statement left over when a flush happened one before the last
            // track.
            if (query.length() > 0) {
                getWritableDatabase().execSQL(query.toString());
            }
        }
    }

    private static final String TABLE_ACTOR = "actors";
    private static final String TABLE_REVIEW = "reviews";
    private static final String TABLE_ALBUMS_IN_GROUPS = "albumInGroup";

    private static final String TABLE_REVIEW_SCORE = "reviewScore";
    private static final String TABLE_REVIEW_SCORE_SCALE = "reviewScoreScale";

    private static final String TABLE_FEED_NOTES = "albumnotes";

    // Events come newest id first, and each one loads its source and target entities from the
    // other tables.
    public ArrayList<UserEvent> getFeedEvents() {
        String selectQuery = "SELECT * FROM " + TABLE_FEED_EVENTS + " ORDER BY " + TABLE_FEED_EVENTS + ".id DESC";
        ArrayList<UserEvent> events = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(selectQuery, null);

        try {
            if (c.moveToFirst()) {
                do {
                    final UserEvent event = new UserEvent();
                    userEventFromCursor(event, c);
                    events.add(event);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return events;
    }

    // A null list keeps the stored events. Otherwise all are deleted and the list is written, so
    // an empty list clears them.
    public void updateFeedEvents(ArrayList<UserEvent> events) {
        if (events == null) {
            return;
        }
        getWritableDatabase().delete(TABLE_FEED_EVENTS, null, null);
        for(UserEvent e: events)
            updateUserEvent(e);
    }

    // Stores the event and its linked source and target entities. A conflicting id replaces the
    // stored row.
    public void updateUserEvent(UserEvent event) {
        final ContentValues values = new ContentValues();
        values.put("id", event.id);
        values.put("title", event.title);
        values.put("created", event.created);

        values.put("sourceType", event.source_type);
        putType(event.source_type, event.source, values, "sourceId");

        values.put("targetType", event.target_type);
        putType(event.target_type, event.target, values, "targetId");

        values.put("actionId", event.id);
        getWritableDatabase().insertWithOnConflict(TABLE_FEED_EVENTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }


    // Stores the linked entity and writes its id under the given column. The object must be of the
    // class that matches the type text, or the cast throws. Unknown or null types write nothing.
    private void putType(String type, Object obj, ContentValues values, String targetId) {
                if(type == null) return;

            switch (type) {
                case "playlist":
                    PlaylistType playlist = (PlaylistType) obj;
                    updatePlaylistWithTracks(playlist, false);
                    values.put(targetId, playlist.getId());
                    break;
                case "release-group":
                    GroupsOfAlbums group = (GroupsOfAlbums) obj;
                    // Album groups linked from the feed are stored as group type 2.
                    updateSingleGroupOfAlbums(group, -1, false, 2, false);
                    values.put(targetId, group.id);
                    break;
                case "artist":
                    Artist artist = (Artist) obj;
                    updateArtist(artist);
                    values.put(targetId, artist.id);
                    break;
                case "release":
                    AlbumType album = (AlbumType) obj;
                    updateAlbumWithTracks(album);
                    values.put(targetId, album.getId());
                    break;
                default:
                    break;
            }

    }

    // Deletes every row tied to a release id across the tables listed in the string, logging the
    // count per table.
    public void deleteReleaseMetaData(String releaseId) {
        Logger.i(".404          ", "Deleting metadata for release " + releaseId);
        // table|column pairs that reference the release
        String[] dataGraph = "actors|albumId\nalbums|id\nsimilarAlbums|albumID1\nsimilarAlbums|albumID2\nserieReleases|albumId\nalbumInGroup|idAlbum\nalbumnotes|albumId\nalbumInArtist|idAlbum\nfinishedAlbums|idAlbum\nsyntheticAlbums|idAlbum\nalbumsUserRating|idAlbum\nalbumRatings|idAlbum\nreviews|albumId\ntracks|idAlbum\ntracksInAlbums|idAlbum\nalbumsInHomepageSections|idAlbum\nalbumsOrder|idAlbum\nalbumsInArtists|idAlbum\nactorAlbums|idAlbum".split("\n");

        for (int i = 0; i < dataGraph.length; i++) {
            // split takes a regular expression in which the bare pipe means alternation, so it is
            // escaped to match the literal separator.
            String table = dataGraph[i].split("\\|")[0];
            String field = dataGraph[i].split("\\|")[1];
            int deletedRows = getWritableDatabase().delete(table, field + "=?", toArgs(releaseId));
            Logger.i(".404          ", "Delete metadata from table = " + table + ", deleted rows = " + deletedRows);
        }

    }

    // Actors of one album. String.valueOf turns a null id into the text null.
    public ArrayList<Actor> getAlbumActors(String albumId) {
        ArrayList<Actor> actors = new ArrayList<>();
        String selectQuery;
        String[] selectionArgs;
            selectQuery = "SELECT " + TABLE_ACTOR + ".* " + " FROM " + TABLE_ACTOR + " WHERE " + TABLE_ACTOR + ".albumId = ?";
            selectionArgs = new String[]{String.valueOf(albumId)};


        final Cursor c = getReadableDatabase().rawQuery(selectQuery, selectionArgs);

        try {
            if (c.moveToFirst()) {
                do {
                    final Actor actor = new Actor();
                    actorFromCursor(actor, c);
                    actors.add(actor);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return actors;
    }

    // Notes of one album.
    public ArrayList<Note> getAlbumNotes(String releaseId) {
        ArrayList<Note> notes = new ArrayList<>();
        String selectQuery;

        selectQuery = "SELECT " + TABLE_FEED_NOTES + ".* " + " FROM " + TABLE_FEED_NOTES + " WHERE " + TABLE_FEED_NOTES + ".albumId = ?";


        final Cursor c = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(releaseId)});

        try {
            if (c.moveToFirst()) {
                do {
                    final Note note = new Note();
                    noteFromCursor(note, c);
                    notes.add(note);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return notes;
    }

    // Reviews of one album with score and scale. Rows are repeated if a review has several scores.
    public ArrayList<Review> getAlbumReviews(String releaseId) {
        ArrayList<Review> reviews = new ArrayList<>();
        String selectQuery;
        String[] args = new String[]{String.valueOf(releaseId)};

        selectQuery = "SELECT " + TABLE_REVIEW + ".*, "+ TABLE_REVIEW_SCORE + ".id as reviewScoreId, " + TABLE_REVIEW_SCORE + ".value as value, "+TABLE_REVIEW_SCORE + ".formatted as formatted, "+ TABLE_REVIEW_SCORE_SCALE + ".id as reviewScoreScaleId, " + TABLE_REVIEW_SCORE_SCALE + ".min as min, " + TABLE_REVIEW_SCORE_SCALE + ".max as max" + " FROM " + TABLE_REVIEW + " LEFT OUTER JOIN "+ TABLE_REVIEW_SCORE + " on " + TABLE_REVIEW_SCORE + ".reviewId = " + TABLE_REVIEW + ".id LEFT OUTER JOIN " + TABLE_REVIEW_SCORE_SCALE + " on "+ TABLE_REVIEW_SCORE_SCALE + ".reviewScoreId = "+ TABLE_REVIEW_SCORE+".id WHERE " + TABLE_REVIEW + ".albumId = ?";

        final Cursor c = getReadableDatabase().rawQuery(selectQuery, args);

        try {
            if (c.moveToFirst()) {
                do {
                    final Review review = new Review();
                    reviewFromCursor(review, c);
                    reviews.add(review);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return reviews;
    }


	// A max of 0 or less becomes 999. List type 1 means favourite albums filtered by media type,
	// where audio selects album and otherwise video-single. Each album is loaded with reviews,
	// notes, actors and series with sub-releases.
	public ArrayList<AlbumInfo> getAlbumsInfo(int listType, boolean audio, int max) {
		if (max <= 0)
			max = 999;
		String query = listType == 1 ? "SELECT albums.*, artists.title as artistTitle FROM albums LEFT JOIN albumsOrder on albums.id = albumsOrder.idAlbum and albumsOrder.type = ? LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albums.isFavourite = 1 AND albumsOrder.position IS NOT NULL AND albums.type = ? ORDER BY albumsOrder.position LIMIT ? "
				: "SELECT albums.*, artists.title as artistTitle FROM albums LEFT JOIN albumsOrder on albums.id = albumsOrder.idAlbum and albumsOrder.type = ? LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albumsOrder.position IS NOT NULL ORDER BY albumsOrder.position LIMIT ? ";
		// Arguments bind in placeholder order: albumsOrder.type, then albums.type (favourites
		// list only), then LIMIT. listType is bound as text to albumsOrder.type.
		String[] params = listType == 1 ?
				new String[]{String.valueOf(listType), audio ? "album" : "video-single", String.valueOf(max)} :
				new String[]{String.valueOf(listType), String.valueOf(max)};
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

	// Like the audio variant, but list type 1 returns favourites of every media type. Both
	// branches bind the list type and the limit.
	public ArrayList<AlbumInfo> getAlbumsInfo(int listType, int max) {
		if (max <= 0)
			max = 999;
		String query = listType == 1 ? "SELECT albums.*, artists.title as artistTitle FROM albums LEFT JOIN albumsOrder on albums.id = albumsOrder.idAlbum and albumsOrder.type = ? LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albums.isFavourite = 1 AND albumsOrder.position IS NOT NULL ORDER BY albumsOrder.position LIMIT ? "
				: "SELECT albums.*, artists.title as artistTitle FROM albums LEFT JOIN albumsOrder on albums.id = albumsOrder.idAlbum and albumsOrder.type = ? LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albumsOrder.position IS NOT NULL ORDER BY albumsOrder.position LIMIT ? ";
		String[] params = listType == 1 ?
				new String[]{String.valueOf(listType), String.valueOf(max)} :
				new String[]{String.valueOf(listType), String.valueOf(max)};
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

	// null for an absent artist id, otherwise the artist's albums in link order, fully loaded.
	public ArrayList<AlbumInfo> getAlbumsInfo(String idArtist) {
		if (!ValidationUtils.present(idArtist))
			return null;
		ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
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

	// Albums linked to an actor, each with actors and series but without reviews or notes. Link
	// rows whose album is missing are skipped.
	public ArrayList<AlbumInfo> getActorsAlbumsInfo(String actorId) {
		ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
		Cursor c = getReadableDatabase().rawQuery("SELECT artists.title as artistTitle, albums.* FROM actorAlbums LEFT JOIN albums ON albums.id = actorAlbums.idAlbum LEFT JOIN artists ON actorAlbums.idActor = artists.id WHERE actorAlbums.idActor = ? ORDER BY actorAlbums.position", toArgs(actorId));
		try {
			if (c.moveToFirst()) {
				do {
					AlbumInfo al = new AlbumInfo();
					albumFromCursor(al, c);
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

	// null when the album is not cached. An album with no track links is returned without tracks.
	public AlbumType getAlbumWithTracks(String idAlbum) {
		AlbumInfo album = getAlbumInfo(idAlbum);
		if (album == null)
			return null;

		List<Track> tracks = getAlbumTracks(idAlbum);
		AlbumType at = new AlbumType(album);
		if (!tracks.isEmpty())
			at.addTracks(tracks);
		return at;
	}

	// null when the track, its album, or the album's track list is missing.
	public AlbumType getAlbumWithTracksByTrackId(String idTrack) {
		Track track = getTrack(idTrack);
		if (track == null)
			return null;

		AlbumInfo album = getAlbumInfo(track.albumId);
		if (album == null)
			return null;

		List<Track> tracks = getAlbumTracks(track.albumId);
		if (tracks.isEmpty())
			return null;

		AlbumType at = new AlbumType(album);
		at.addTracks(tracks);
		return at;
	}

	// null for an absent id or a missing row. Otherwise the album with reviews, notes, actors and
	// series including sub-releases.
	public AlbumInfo getAlbumInfo(String idAlbum) {
		if (ValidationUtils.present(idAlbum)) {
			AlbumInfo album = null;
			Cursor c = getReadableDatabase().rawQuery("SELECT albums.*, artists.title as artistTitle FROM albums LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albums.id = ?", toArgs(idAlbum));
			try {
				if (c.moveToFirst()) {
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

	// Offline albums that contain the track, each loaded with reviews, notes, actors and series.
	public ArrayList<AlbumInfo> getOfflineAlbumsInfoByTrackId(String idTrack) {
		ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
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

	// Tracks of one album in album order.
	private List<Track> getAlbumTracks(String idAlbum) {
		ArrayList<Track> result = new ArrayList<Track>();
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

	// Tracks for the given ids, one ? per id, in whatever order SQLite returns them.
	public List<Track> getTrackByIDs(ArrayList<String> idsTracks) {
		final ArrayList<Track> res = new ArrayList<Track>();
		String ids = inPlaceholders(idsTracks.size());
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

	// Tracks keyed by id. Ids are first de-duplicated with a linear scan, so [a, a, b] binds a and
	// b.
	public HashMap<String, Track> getMapTrackByIDs(ArrayList<String> idsTracks) {
		if (idsTracks.size() == 0)
			return new HashMap<String, Track>();
		final HashMap<String, Track> res = new HashMap<String, Track>();
		ArrayList<String> strarr;
		strarr = new ArrayList<String>();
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
		// Uses one ? per id in the IN list.
		HashSet<String> result = new HashSet<String>();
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
		// Same lookup for artist ids.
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


	// Builds count placeholders separated by commas: 3 gives ?,?,? and 0 gives an empty string.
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
		// Each offline album is loaded with reviews, notes, actors and series.
		ArrayList<AlbumInfo> offlineAlbums = new ArrayList<AlbumInfo>();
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
		// Like getOfflineAlbums but wraps each album with its tracks.
		ArrayList<AlbumType> offlineAlbums = new ArrayList<AlbumType>();
		Cursor c = getReadableDatabase().rawQuery("SELECT albums.*, artists.title as artistTitle FROM albums LEFT JOIN artists ON albums.idArtist = artists.id WHERE albums.isOffline = 1 ORDER BY artistTitle, albums.title", null);
		try {
			if (c.moveToFirst()) {
				do {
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

	// Similar albums without reviews, notes or actors.
	public ArrayList<AlbumInfo> getSimilarAlbums(String albumId) {
		ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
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

	// false for an absent id or a missing row.
	public boolean hasAlbumAutoload(String albumId) {
		if (!ValidationUtils.present(albumId))
			return false;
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

	// true only when the stored haveExtendData flag is 1.
	public boolean hasAlbumHaveExtendData(String albumId) {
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

	public void updateAlbums(List<AlbumInfo> list, int listType) {
		// Only listType == 3 sets the flag passed to updateAlbumList. The albums are written
		// before their order rows.
		updateAlbumList(list, listType == 3);
		// The order rows for the list type are replaced only when the list is not empty.
		updateAlbumsOrder(list, listType);
	}

	// Album rows are stored without touching their artists, then the actor's album links are
	// replaced.
	public void updateActorAlbums(List<AlbumInfo> list, String actorId) {
		updateAlbumList(list, true);
		updateActorAlbumsOrder(list, actorId);
	}

	// Upserts the flag. Favouriting puts the album on top of list type 1. Unfavouriting removes
	// the album from the order rows of every list type, not only type 1.
	public void setAlbumFavourite(String idAlbum, boolean favourite) {
		ContentValues map = new ContentValues(2);
		map.put("id", idAlbum);
		map.put("isFavourite", favourite ? 1 : 0);
		if (getWritableDatabase().update("albums", map, "id=?", toArgs(idAlbum)) == 0) {
			getWritableDatabase().insert("albums", null, map);
		}
		if (favourite)
			addAlbumToAlbumsOrder(idAlbum, 1);
		else
			removeAlbumFromAlbumsOrder(idAlbum);
	}

	// Upserts the offline flag, creating a bare album row when needed.
	public void setAlbumOffline(String idAlbum, boolean offline) {
		ContentValues map = new ContentValues(2);
		map.put("id", idAlbum);
		map.put("isOffline", offline ? 1 : 0);
		if (getWritableDatabase().update("albums", map, "id=?", toArgs(idAlbum)) == 0) {
			getWritableDatabase().insert("albums", null, map);
		}
	}

	// Upserts haveExtendData the same way.
	public void setAlbumHaveExtendData(String idAlbum, boolean haveExtendData) {
		ContentValues map = new ContentValues(2);
		map.put("id", idAlbum);
		map.put("haveExtendData", haveExtendData ? 1 : 0);
		if (getWritableDatabase().update("albums", map, "id=?", toArgs(idAlbum)) == 0) {
			getWritableDatabase().insert("albums", null, map);
		}
	}


    /**
     * stores an album together with its tracks and their order in the album
     *
     * @param updateMe album with tracks
     */
    public void updateAlbumWithTracks(AlbumType updateMe) {
        // Each missing part is logged and aborts the whole write.
        if (updateMe == null) {
            Logger.e(".unexpected    ", "UpdateAlbumWithTracks: AlbumWithTracks=null");
            return;
        }
        if (updateMe.getAlbumInfo() == null) {
            Logger.e(".unexpected    ", "UpdateAlbumWithTracks: AlbumWithTracks.getPodcastInfo()=null");
            return;
        }
        if (updateMe.getTracks() == null) {
            Logger.e(".unexpected    ", "UpdateAlbumWithTracks: AlbumWithTracks.getTracks()=null");
            return;
        }

        // The album row is stored without its artist, and the tracks are stored with their artists
        // but without album rows derived from the tracks.
        updateAlbumInfo(updateMe.getAlbumInfo(), false);
        updateTracks(updateMe.getTracks(), false, false);
        updateTracksInAlbums(updateMe.getAlbumInfo().id, updateMe.getTracks());
    }

    // albums order is stored per list type
    private void updateAlbumsOrder(List<AlbumInfo> updateMeList, int listType) {
        // An empty or null list keeps the stored order of that type.
        if (updateMeList == null || updateMeList.size() == 0) {
            return;
        }

        // delete old order by type
        getWritableDatabase().delete("albumsOrder", "type=?", toArgs(listType));

        // insert albums with new order
        StringBuilder sql = new StringBuilder();
        sql.append(" INSERT INTO albumsOrder ");
        sql.append(" SELECT ");
        // The first SELECT names the columns. Position and type are quoted, and the int column
        // affinity turns them into numbers.
        sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(updateMeList.get(0).id)) + " as 'idAlbum', ");
        sql.append("'0' as position,");
        sql.append("'" + listType + "' as 'type' ");

        if (updateMeList.size() == 1) {
            getWritableDatabase().execSQL(sql.toString());
        } else {
            for (int i = 1; i < updateMeList.size(); i++) {
                sql.append(" UNION SELECT ");
                sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(updateMeList.get(i).id)) + ",");
                sql.append("'" + i + "',");
                sql.append("'" + listType + "'");

                // execute in batches of up to 400 compound select elements
                if (i % 400 == 0 || i == updateMeList.size() - 1) {
                    getWritableDatabase().execSQL(sql.toString());
                    sql.delete(0, sql.length());
                    sql = new StringBuilder();

                    // make next insert query
                    if (i < updateMeList.size() - 1) {
                        i++;
                        sql.append(" INSERT INTO albumsOrder ");
                        sql.append(" SELECT ");
                        sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(updateMeList.get(i).id)) + " as 'idAlbum', ");
                        sql.append("'" + i + "' as position,");
                        sql.append("'" + listType + "' as 'type' ");
                    }
                }
            }
            // Sends a trailing one-row statement when the flush happened one before the last
            // album.
            if (sql.length() > 0) {
                getWritableDatabase().execSQL(sql.toString());
            }
        }


    }

    /**
     * adds album on top / first position in the sequential list by its type
     *
     * @param albumID album id
     * @param type    list type
     */
    public void addAlbumToAlbumsOrder(String albumID, int type) {
        // An absent id does nothing. Otherwise every album already in the list moves down one
        // place.
        if (!ValidationUtils.present(albumID)) {
            return;
        }

        getWritableDatabase()
                .execSQL("UPDATE albumsOrder SET position = position + 1 WHERE type = ? ",
                        toArgs(type));

        ContentValues values = new ContentValues();
        values.put("idAlbum", albumID);
        values.put("type", type);
        values.put("position", 0);

        // Inserted at position 0. If the album was already in this list, the insert is ignored and
        // it keeps its shifted position.
        getWritableDatabase().insert("albumsOrder", null, values);
    }

    /**
     * removes album from albumsOrder table
     *
     * @param albumID album id
     */
    private void removeAlbumFromAlbumsOrder(String albumID) {
        if (!ValidationUtils.present(albumID)) {
            return;
        }

        // Deletes the album's order rows of every list type.
        getWritableDatabase().delete("albumsOrder", "idAlbum=?", toArgs(albumID));
    }

    /**
     * updates albums from an artist
     *
     * @param updateMeList - list of albums from an artist
     * @param artistID     - artistID whom the albums belong to
     */
    private void updateActorAlbumsOrder(List<AlbumInfo> updateMeList, String artistID) {
        // Null or empty lists keep the stored links.
        if (updateMeList == null || updateMeList.size() == 0) {
            return;
        }

        // delete old order by artist
        getWritableDatabase().delete("actorAlbums", "idActor=?", toArgs(artistID));

        // insert albums with new order
        for (int i = 0; i < updateMeList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("idAlbum", updateMeList.get(i).id);
            values.put("idActor", artistID);
            values.put("position", i);
            getWritableDatabase().insert("actorAlbums", null, values);
        }
    }

    /**
     * updates all albums in an artist page
     * the albums are from the same artist id
     *
     * @param artistID     - artist id
     * @param updateMeList - list of albums relating to the artist
     */
    private void updateAlbumsInArtists(String artistID, List<AlbumInfo> updateMeList) {
        // All of the artist's links are deleted first, so positions follow the new list. There is
        // no check for a null list.
        getWritableDatabase().delete("albumsInArtists", "idArtist=?", toArgs(artistID));

        // insert albums with new order
        for (int i = 0; i < updateMeList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("idAlbum", updateMeList.get(i).id);
            values.put("idArtist", artistID);
            values.put("position", i);
            getWritableDatabase().insert("albumsInArtists", null, values);
        }
    }

    /**
     * stores every album of the list and keeps already stored albums marked as favourite
     *
     * @param list       albums to store
     * @param skipArtist true to leave the albums' artists untouched
     */
    public synchronized void updateAlbumList(List<AlbumInfo> list, boolean skipArtist) {
        // Null or empty lists do nothing.
        if (list == null || list.size() == 0) {
            return;
        }

        // Works on a copy of the list, so the loops below iterate a fixed list.
        List<AlbumInfo> albumInfoList = new ArrayList<>(list);

        String[] albumIdArray = new String[albumInfoList.size()];

        for (int i = 0; i < albumInfoList.size(); i++) {
            albumIdArray[i] = albumInfoList.get(i).id;
        }

        // ids of albums already stored
        HashSet<String> existingAlbumIds = getExistingAlbums(albumIdArray);

        // update albums
        for (AlbumInfo albumInfo : albumInfoList) {
            // skipArtist true stores the albums without upserting their artists.
            updateAlbumInfo(albumInfo, !skipArtist);
        }

        // make albums favourite again
        for (AlbumInfo albumInfo : albumInfoList) {
            // Only albums stored before this call are favourited again, which also moves them to
            // the top of list type 1. Newly inserted albums get only the flag column.
            if (existingAlbumIds.contains(albumInfo.id)) {
                if (albumInfo.isFavourite != null && albumInfo.isFavourite) {
                    setAlbumFavourite(albumInfo.id, true);
                }
            }
        }
    }

    /**
     * updates tracks in albums, tracks are part of an album, containing the albumID
     *
     * @param albumId      - album id that the track belongs
     * @param updateMeList - list of tracks in a particular album
     */
    private void updateTracksInAlbums(String albumId, List<Track> updateMeList) {
        // delete all tracks in an album
        getWritableDatabase().delete("tracksInAlbums", "idAlbum=?", toArgs(albumId));

        // insert tracks into album
        for (int i = 0; i < updateMeList.size(); i++) {
            // Position is the index in the given track list.
            ContentValues values = new ContentValues(3);
            values.put("idTrack", updateMeList.get(i).getId());
            values.put("idAlbum", albumId);
            values.put("position", i);

            getWritableDatabase().insert("tracksInAlbums", null, values);
        }
    }

    /**
     * update album details
     *
     * @param updateMe   album to store
     * @param withArtist true to also update the album's artist
     */
    private synchronized void updateAlbumInfo(AlbumInfo updateMe, boolean withArtist) {
        // The album row and its reviews, notes, actors and series are written in one transaction.
        // If any step throws, endTransaction rolls all of them back because
        // setTransactionSuccessful was not reached.
        try {
            // Synchronous mode is switched off for the burst of writes and switched back to NORMAL
            // in the finally block.
            getWritableDatabase().execSQL("PRAGMA synchronous=OFF");
            getWritableDatabase().beginTransaction();

            ContentValues values = new ContentValues(13);
            values.put("id", updateMe.id);
            values.put("idArtist", updateMe.artistId);
            values.put("type", updateMe.type);
            values.put("title", updateMe.title);
            // Optional fields are written only when present, so a partial album does not clear
            // stored values. id, artist id, type and title are always written.
            if (updateMe.coverUrl != null)
                values.put("coverUrl", updateMe.coverUrl);
            if (updateMe.isFavourite != null)
                values.put("isFavourite", updateMe.isFavourite ? 1 : 0);
            if (updateMe.copyright != null)
                values.put("copyright", updateMe.copyright);
            if (updateMe.description != null)
                values.put("description", updateMe.description);
            if (updateMe.language != null) {
                values.put("language", updateMe.language);
            }
            if (updateMe.rating != null)
                values.put("rating", updateMe.rating.value);
            if (updateMe.rating != null)
                values.put("ratingTotal", updateMe.rating.total);
            if (updateMe.release_date != null)
                values.put("release_dateInt", updateMe.release_date.getTime());
            if (updateMe.media_available_from != null)
                values.put("media_available_from", updateMe.media_available_from.getTime());

            // Upserts by album id, inserting when nothing matched.
            long rows = getWritableDatabase().update("albums", values, "id=?", toArgs(updateMe.id));
            // in case a row does not match then insert it instead
            if (rows == 0) {
                getWritableDatabase().insert("albums", null, values);
            }

            // Writes just the artist id and name, and skips that when the name is absent.
            if (withArtist) {
                // update album by artist
                this.updateArtist(updateMe.artistId, updateMe.artist);
            }

            // Each child list replaces the stored one only when it is not empty.
            updateReview(updateMe.id, updateMe.reviews);
            updateNote(updateMe.id, updateMe.notes);
            updateActors(updateMe.id, updateMe.actors);
            updateSeries(updateMe.series, updateMe.id);

            getWritableDatabase().setTransactionSuccessful();
        } finally {
            getWritableDatabase().endTransaction();
            getWritableDatabase().execSQL("PRAGMA synchronous=NORMAL");
        }
    }

    /**
     * queries albumInfo with the albumId then increases the aggregate rating
     *
     * @param outerAlbumId - album Id to be updated
     * @param userRating   - user rating of the album
     */
    public void updateAggregateRatingForRelease(String outerAlbumId, Rating userRating) {
        // An absent id does nothing.
        if (!ValidationUtils.present(outerAlbumId)) {
            return;
        }

        // Albums with stored per-release ratings are left as they are.
        if (!getReleaseRatings(outerAlbumId).isEmpty())
            return;


        AlbumInfo albumInfo = null;
        Cursor cursor = getReadableDatabase()
                .rawQuery("SELECT albums.*, artists.title as artistTitle FROM albums LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albums.id = ?",
                        toArgs(outerAlbumId));

        try {
            if (cursor.moveToFirst()) {
                do {
                    albumInfo = new AlbumInfo();
                    albumFromCursor(albumInfo, cursor);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
        }

        if (albumInfo == null)
            return;

        ContentValues values;
        // The first vote sets the value directly with total 1.
        if (albumInfo.rating.total == 0) {
            values = new ContentValues(2);
            values.put("rating", userRating.value);
            values.put("ratingTotal", 1);
        } else {
            values = new ContentValues(2);
            // Running mean: value 4.0 over 3 votes plus a vote of 5 gives (12 + 5) / 4 = 4.25,
            // stored with total 4.
            values.put("rating", (albumInfo.rating.value * albumInfo.rating.total + userRating.value) / (albumInfo.rating.total + 1));
            values.put("ratingTotal", albumInfo.rating.total + 1);
        }

        getWritableDatabase().update("albums", values, "id=?", toArgs(outerAlbumId));
    }

    /**
     * updates albumInfo data with the album data carried by a track
     * most of the albumInfo data is empty beside of the ids, coverurl, title
     *
     * @param updateMeTrack - contains album and track data
     */
    private void updateAlbumInfoFromTrack(Track updateMeTrack) {
        // insert albums
        ContentValues values = new ContentValues(5);
        // Writes the album fields a track carries. The album's cover is overwritten with the
        // track's cover URL.
        values.put("id", updateMeTrack.albumId);
        values.put("idArtist", updateMeTrack.artistId);
        values.put("type", updateMeTrack.albumType);
        values.put("title", updateMeTrack.albumTitle);
        values.put("coverUrl", updateMeTrack.coverUrl);

        long rows = getWritableDatabase().update("albums", values, "id=?", toArgs(updateMeTrack.albumId));
        // in case a row does not match then insert it instead
        if (rows == 0) {
            getWritableDatabase().insert("albums", null, values);
        }
    }

    /**
     * replaces the similar albums of an album
     *
     * @param albumID       album id
     * @param relatedAlbums albums similar to the album
     */
    public void insertSimilarAlbums(String albumID, List<AlbumInfo> relatedAlbums) {
        // Replaces the album's similar list. Duplicate pairs are ignored by the key.
        getWritableDatabase().delete("similarAlbums", "albumID1=?", toArgs(albumID));

        // insert new similar albums
        for (int i = 0; i < relatedAlbums.size(); i++) {
            ContentValues values = new ContentValues(2);
            values.put("albumID1", albumID);
            values.put("albumID2", relatedAlbums.get(i).id);
            getWritableDatabase().insert("similarAlbums", null, values);
        }
    }

    /**
     * get finished and not yet shown album
     *
     * @return finished albums not shown yet, newest first
     */
    public ArrayList<AlbumInfo> getFinishedAndNotShownAlbums() {
        // Returns an empty list when BeatApp.solver().finishedBookEnabled() is false.
        ArrayList<AlbumInfo> albumInfoList = new ArrayList<>();

        if(!BeatApp.solver().finishedBookEnabled()){
            return albumInfoList;
        }

        String sql = "SELECT albums.*, artists.title as artistTitle FROM finishedAlbums "
                + " LEFT JOIN albums ON finishedAlbums.idAlbum = albums.id "
                + " LEFT JOIN artists on albums.idArtist = artists.id "
                + " WHERE finishedAlbums.time IS NOT NULL AND finishedAlbums.isShown = 0 "
                + "ORDER BY finishedAlbums.time DESC ";
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    AlbumInfo albumInfo = new AlbumInfo();
                    albumFromCursor(albumInfo, cursor);

                    // get reviews, notes, actors and series
                    albumInfo.reviews = getAlbumReviews(albumInfo.id);
                    albumInfo.notes = getAlbumNotes(albumInfo.id);
                    albumInfo.actors = getAlbumActors(albumInfo.id);
                    albumInfo.series = getSerieByReleaseId(albumInfo.id, false);

                    albumInfoList.add(albumInfo);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
        }

        // Drops entries whose album is not cached, seen as a null or null-text id, walking
        // backwards.
        for (int i = albumInfoList.size() - 1; i >= 0; i--) {
            if (albumInfoList.get(i).id == null || albumInfoList.get(i).id.equals("null"))
                albumInfoList.remove(i);
        }

        return albumInfoList;
    }

    /**
     * removes from finished
     *
     * @param albumID album id
     */
    public void removeAlbumFromFinished(String albumID) {
        // Deleting the row also removes the shown flag for that album.
        getWritableDatabase().delete("finishedAlbums", "idAlbum=?", toArgs(albumID));
    }

    /**
     * mark an album as finished
     *
     * @param albumID album id
     */
    public void markAlbumAsFinished(String albumID) {
        // Stores the time in seconds and marks the album as not shown. Marking it again resets a
        // shown album to not shown.
        ContentValues values = new ContentValues(3);
        values.put("idAlbum", albumID);
        values.put("time", new Date().getTime() / 1000);
        values.put("isShown", 0);//1 true
        long rows = getWritableDatabase().update("finishedAlbums", values, "idAlbum=?", toArgs(albumID));
        // in case a row does not match then insert it instead
        if (rows == 0) {
            getWritableDatabase().insert("finishedAlbums", null, values);
        }
    }

    /**
     * mark album as finished and shown
     *
     * @param albumID - corresponding album
     */
    public void markAlbumAsFinishedAndShown(String albumID) {
        // Same upsert with the shown flag set.
        ContentValues values = new ContentValues(3);
        values.put("idAlbum", albumID);
        values.put("time", new Date().getTime() / 1000);
        values.put("isShown", 1); //1 true
        long rows = getWritableDatabase().update("finishedAlbums", values, "idAlbum=?", toArgs(albumID));
        // in case a row does not match then insert it instead
        if (rows == 0) {
            getWritableDatabase().insert("finishedAlbums", null, values);
        }
    }

    /**
     * check if shown
     *
     * @param albumID album id
     * @return true if the finished album has been shown
     */
    public boolean hasFinishedAlbumShown(String albumID) {

        // false for an absent id or a missing row.
        if (!ValidationUtils.present(albumID))
            return false;

        boolean isFinishedAndShown = false;
        String sql = "SELECT isShown FROM finishedAlbums WHERE idAlbum = ?";
        Cursor cursor = getReadableDatabase().rawQuery(sql, toArgs(albumID));

        try {
            if (cursor.moveToFirst()) {
                int isShown = cursor.getInt(0);
                if (isShown == 1)
                    isFinishedAndShown = true;
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
        }

        return isFinishedAndShown;
    }

    /**
     * sets false on isFavourite column in albums table
     */
    public void deleteAlbumsFavourite() {
        // Clears the favourite flag on every album row. Order rows are not touched.
        ContentValues values = new ContentValues(1);
        values.put("isFavourite", 0);
        getWritableDatabase().update("albums", values, null, null);
    }

    /**
     * get userRating of an album
     *
     * @param albumID album id
     * @return the stored user rating, or an empty rating
     */
    public Rating getUserRating(String albumID) {
        // Returns an empty Rating rather than null when nothing is stored.
        Rating rating = new Rating();

        if (!ValidationUtils.present(albumID)) {
            return rating;
        }


        Cursor cursor = getReadableDatabase()
                .rawQuery("SELECT albumsUserRating.* FROM albumsUserRating WHERE idAlbum = ?", toArgs(albumID));

        try {
            if (cursor.moveToFirst()) {
                do {
                    rating = new Rating();
                    ratingFromCursor(rating, cursor);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
        }

        return rating;
    }

    // A null rating deletes the user rating. Otherwise it is upserted and also mirrored into
    // albumRatings under its rating id.
    public void updateUserRating(String albumID, Rating updateMe) {
        if (!ValidationUtils.present(albumID)) {
            return;
        }

        if (updateMe == null) {
            deleteUserRating(albumID);
        } else {
            ContentValues values = new ContentValues(6);
            values.put("idAlbum", albumID);
            values.put("id", updateMe.id);
            values.put("value", updateMe.value);
            values.put("total", updateMe.total);
            values.put("note", updateMe.note);
            values.put("type", updateMe.type);

            long rows = getWritableDatabase().update("albumsUserRating", values, "idAlbum=?", toArgs(albumID));
            // in case a row does not match then insert it instead
            if (rows == 0) {
                getWritableDatabase().insert("albumsUserRating", null, values);
            }

            // update single release rating
            updateSingleReleaseRatings(albumID, updateMe);
        }
    }

    // Removes only the user's own rating row.
    public void deleteUserRating(String albumId) {
        getWritableDatabase().delete("albumsUserRating", "idAlbum=?", toArgs(albumId));

    }

    /**
     * get ratings of an album ordered by position
     *
     * @return ratings of the album
     */
    public ArrayList<Rating> getReleaseRatings(String albumID) {
        // Ratings of an album in stored position order. An absent id returns an empty list.
        ArrayList<Rating> ratings = new ArrayList<>();

        if (!ValidationUtils.present(albumID)) {
            return ratings;
        }
        Cursor cursor = getReadableDatabase()
                .rawQuery("SELECT albumRatings.* FROM albumRatings WHERE idAlbum = ? ORDER BY position",
                        toArgs(albumID));

        try {
            if (cursor.moveToFirst()) {
                do {
                    Rating rating = new Rating();
                    ratingFromCursor(rating, cursor);
                    ratings.add(rating);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
        }

        return ratings;
    }

    /**
     * update album ratings display in album page
     *
     * @param albumId    albumId
     * @param userRating userRating
     */
    public void updateReleaseRatings(String albumId,
                                     List<Rating> userRating) {
        // An empty list keeps the stored ratings. Otherwise they are deleted and replaced, in list
        // order.
        if (!ValidationUtils.present(albumId)) {
            return;
        }

        List<Rating> rateList = new ArrayList<>(userRating);

        if (rateList.isEmpty())
            return;

        deleteReleaseRating(albumId);

        // insert ratings
        StringBuilder sql = new StringBuilder();
        // REPLACE resolves clashes on the rating id key by keeping the later row. Ids and types
        // pass through String.valueOf, so null becomes the text null.
        sql.append(" REPLACE INTO albumRatings ");
        sql.append(" SELECT ");
        sql.append(DatabaseUtils.sqlEscapeString(albumId) + " as 'idAlbum', ");
        sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(rateList.get(0).id)) + " as id,");
        sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(rateList.get(0).type)) + " as type,");
        sql.append("'" + rateList.get(0).value + "' as value,");
        sql.append(DatabaseUtils.sqlEscapeString(rateList.get(0).note) + " as note,");
        sql.append("'" + rateList.get(0).total + "' as total,");
        sql.append("'0' as 'position' ");

        if (rateList.size() == 1) {
            getWritableDatabase().execSQL(sql.toString());
        } else {
            for (int i = 1; i < rateList.size(); i++) {
                sql.append(" UNION SELECT ");
                sql.append(DatabaseUtils.sqlEscapeString(albumId) + ",");
                sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(rateList.get(i).id)) + ",");
                sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(rateList.get(i).type)) + ",");
                sql.append("'" + rateList.get(i).value + "',");
                sql.append(DatabaseUtils.sqlEscapeString(rateList.get(i).note) + ",");
                sql.append("'" + rateList.get(i).total + "',");
                sql.append("'" + i + "'");

                // execute in batches of up to 400 compound select elements
                if (i % 400 == 0 || i == rateList.size() - 1) {
                    getWritableDatabase().execSQL(sql.toString());
                    sql = new StringBuilder();

                    // make next insert query
                    if (i < rateList.size() - 1) {
                        i++;
                        sql.append(" REPLACE INTO albumRatings ");
                        sql.append(" SELECT ");
                        sql.append(DatabaseUtils.sqlEscapeString(albumId) + " as 'idAlbum', ");
                        sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(rateList.get(i).id)) + " as id,");
                        sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(rateList.get(i).type)) + " as type,");
                        sql.append("'" + rateList.get(i).value + "' as value,");
                        sql.append(DatabaseUtils.sqlEscapeString(rateList.get(i).note) + " as note,");
                        sql.append("'" + rateList.get(i).total + "' as total,");
                        sql.append("'" + i + "' as 'position' ");
                    }
                }
            }
            // Sends a trailing one-row statement when needed.
            if (sql.length() > 0) {
                getWritableDatabase().execSQL(sql.toString());
            }
        }
    }

    /**
     * updates single rating
     *
     * @param albumId album id
     * @param rate    rating class
     */
    public void updateSingleReleaseRatings(String albumId, Rating rate) {
        // Upserts one rating keyed on its rating id, not on the album.
        if (!ValidationUtils.present(albumId)) {
            return;
        }

        if (rate == null) {
            return;
        }

        ContentValues values = new ContentValues(6);
        values.put("idAlbum", albumId);
        values.put("id", rate.id);
        values.put("value", rate.value);
        values.put("total", rate.total);
        values.put("note", rate.note);
        values.put("type", rate.type);

        long rows = getWritableDatabase().update("albumRatings", values, "id=?", toArgs(rate.id));
        // in case a row does not match then insert it instead
        if (rows == 0) {
            getWritableDatabase().insert("albumRatings", null, values);
        }
    }

    /**
     * deletes ratings by albumId
     *
     * @param albumId album id
     */
    public void deleteReleaseRating(String albumId) {
        // Removes every rating of the album.
        getWritableDatabase().delete("albumRatings", "idAlbum=?", toArgs(albumId));
    }

    /**
     * delete single rating by rating id
     *
     * @param ratingId rating id
     */
    public void deleteSingleReleaseRating(String ratingId) {
        // Removes one rating by its id.
        getWritableDatabase().delete("albumRatings", "id=?", toArgs(ratingId));
    }


    /**
     * add review
     *
     * @param reviews list of reviews
     * @param albumId given album id
     */
    private void updateReview(String albumId, ArrayList<Review> reviews) {
        // Null or empty lists keep the stored reviews. Otherwise they are replaced.
        if (reviews != null && reviews.size() > 0) {
            deleteReview(albumId);

            for (int i = 0; i < reviews.size(); i++) {
                ContentValues values = new ContentValues(5);
                values.put("publication", reviews.get(i).publication);
                values.put("title", reviews.get(i).title);
                values.put("url", reviews.get(i).url);
                values.put("albumId", albumId);
                values.put("publication_dateInt", reviews.get(i).publication_date.getTime());
                // insert returns the generated id, or -1 on failure, and that id links the score
                // row.
                long reviewId = getWritableDatabase().insert("reviews", null, values);

                // The score and scale are skipped when the review insert failed.
                if (reviewId > 0) {
                    ContentValues score = new ContentValues(3);
                    score.put("value", reviews.get(i).score.value);
                    score.put("formatted", reviews.get(i).score.formatted);
                    score.put("reviewId", reviewId);
                    long reviewScoreId = getWritableDatabase().insert("reviewScore", null, score);

                    if (reviewScoreId > 0) {
                        ContentValues scale = new ContentValues(3);
                        scale.put("min", reviews.get(i).score.scale.min);
                        scale.put("max", reviews.get(i).score.scale.max);
                        scale.put("reviewScoreId", reviewScoreId);
                        getWritableDatabase().insert("reviewScoreScale", null, scale);
                    }
                }
            }
        }
    }

    /**
     * deletes album's reviews
     *
     * @param outerAlbumID albumId
     */
    private void deleteReview(String outerAlbumID) {
        // Reads the existing reviews to learn their score and scale ids, then deletes each of the
        // three rows.
        ArrayList<Review> existingReviews = getAlbumReviews(outerAlbumID);

        for (int i = 0; i < existingReviews.size(); i++) {
            getWritableDatabase().delete("reviews", "id=?", toArgs(existingReviews.get(i).id));
            getWritableDatabase().delete("reviewScore", "id=?", toArgs(existingReviews.get(i).score.id));
            getWritableDatabase().delete("reviewScoreScale", "id=?", toArgs(existingReviews.get(i).score.scale.id));
        }
    }


    // Null or empty lists keep the stored notes. Otherwise they are replaced.
    private void updateNote(String albumId, ArrayList<Note> notes) {
        if (notes != null) {
            if (notes.size() > 0) {
                deleteNotes(albumId);
                for (int i = 0; i < notes.size(); i++) {
                    ContentValues values = new ContentValues(4);
                    values.put("id", notes.get(i).id);
                    values.put("text", notes.get(i).text);
                    values.put("summary", notes.get(i).summary);
                    values.put("albumId", albumId);
                    getWritableDatabase().insert("albumnotes", null, values);
                }
            }
        }
    }

    private void deleteNotes(String albumId) {
        getWritableDatabase().delete("albumnotes", "albumId=?", toArgs(albumId));
    }

    // Upserts the series fields that are present, then links the album. An existing link keeps its
    // old release number.
    public void updateSeries(Series serie, String albumId) {
        if (serie != null && ValidationUtils.present(albumId)) {
            ContentValues values = new ContentValues(4);
            values.put("id", serie.id);
            if (ValidationUtils.present(serie.name))
                values.put("name", serie.name);
            if (ValidationUtils.present(serie.description))
                values.put("description", serie.description);
            if (ValidationUtils.present(serie.image))
                values.put("coverUrl", serie.image);
            if (getWritableDatabase().update("series", values, "id=?", toArgs(serie.id)) == 0) {
                getWritableDatabase().insert("series", null, values);
            }

            ContentValues valuesRelese = new ContentValues(3);
            valuesRelese.put("albumId", albumId);
            valuesRelese.put("seriesId", serie.id);
            valuesRelese.put("releaseNumber", serie.release_number);
            getWritableDatabase().insert("serieReleases", null, valuesRelese);
        }
    }

    // recursive=true -> also store the album info of every release
    public void updateSeries(Series serie, boolean recursive) {
        // Series without a name are not stored.
        if (serie != null && ValidationUtils.present(serie.name)) {
            ContentValues values = new ContentValues(4);
            values.put("id", serie.id);
            if (ValidationUtils.present(serie.name))
                values.put("name", serie.name);
            if (ValidationUtils.present(serie.description))
                values.put("description", serie.description);
            if (ValidationUtils.present(serie.image))
                values.put("coverUrl", serie.image);
            if (getWritableDatabase().update("series", values, "id=?", toArgs(serie.id)) == 0) {
                getWritableDatabase().insert("series", null, values);
            }
            // Release links are replaced only when the series carries releases.
            if (serie.releases.size() > 0) {
                deleteSeriesReleases(serie.id);
                for (int i = 0; i < serie.releases.size(); i++) {
                    ContentValues valuesRelease = new ContentValues(3);
                    valuesRelease.put("albumId", serie.releases.get(i).id);
                    valuesRelease.put("seriesId", serie.id);
                    if (ValidationUtils.present(serie.releases.get(i).series))
                        valuesRelease.put("releaseNumber", serie.releases.get(i).series.release_number);
                    getWritableDatabase().insert("serieReleases", null, valuesRelease);
                    // recursive true also upserts each release album and its artist.
                    if (recursive)
                        updateAlbumInfo(serie.releases.get(i), true);
                }
            }
        }
    }

    private void deleteSeriesReleases(String serieId) {
        getWritableDatabase().delete("serieReleases", "seriesId=?", toArgs(serieId));
    }

    // Returns an empty Series rather than null when the album is not in any series. subreleases
    // true also loads every release of the series.
    public Series getSerieByReleaseId(String albumId, boolean subreleases) {
        String release[] = {String.valueOf(albumId)};
        Cursor cursor = null;
        Series result = new Series();
        try {
            String query = "SELECT series.*, serieReleases.releaseNumber "
                    + " FROM series"
                    + " LEFT JOIN serieReleases ON series.id = serieReleases.seriesId"
                    + " WHERE serieReleases.albumId = ?"
                    + " LIMIT 1 ";
            cursor = getReadableDatabase().rawQuery(query, release);
            if (cursor.moveToFirst()) {
                do {
                    seriesFromCursor(result, cursor);
                }
                while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return subreleases ? getSeriesReleases(result) : result;
    }

    // Loads the series row and then its releases. An unknown id gives an empty Series.
    public Series getSerieById(String serieId) {
        String[] selectionArgs = {String.valueOf(serieId)};
        Series result = new Series();
        Cursor cursor = null;
        try {
            String queryString =
                    "SELECT series.* FROM series"
                            + " WHERE series.id = ? LIMIT 1 ";
            cursor = getReadableDatabase().rawQuery(queryString, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    seriesFromCursor(result, cursor);
                }
                while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return getSeriesReleases(result);
    }

    // A series without an id is returned unchanged. Otherwise each release is read with its
    // number, and albums without a cached artist are excluded by the inner join.
    private Series getSeriesReleases(Series result) {
        if (!ValidationUtils.present(result.id))
            return result;
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT serieReleases.albumId, serieReleases.releaseNumber, artists.title as artistTitle, albums.*" +
                        " FROM artists " +
                        " INNER JOIN albums ON albums.idArtist = artists.id " +
                        " INNER JOIN serieReleases ON albums.id = serieReleases.albumId" +
                        " WHERE serieReleases.seriesId = ?" +
                        " ORDER BY serieReleases.albumId" +
                        " ASC ", toArgs(result.id));
        try {
            if (cursor.moveToFirst()) {
                do {
                    AlbumInfo releaseAlbum = new AlbumInfo();
                    albumFromCursor(releaseAlbum, cursor);
                    // Each release gets its own copy of the series, holding its own release
                    // number.
                    releaseAlbum.series = new Series(result);
                    releaseAlbum.series.release_number = cursor.getInt(cursor.getColumnIndex("releaseNumber"));
                    result.releases.add(releaseAlbum);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Re-sorts the releases with AlbumInfo.ComparatorAlbumId after loading.
        Collections.sort(result.releases, new AlbumInfo.ComparatorAlbumId());
        return result;
    }

    // Null or empty lists keep the stored actors. Otherwise they are replaced.
    private void updateActors(String albumId, ArrayList<Actor> actors) {
        if (actors != null) {
            if (actors.size() > 0) {
                deleteActors(albumId);
                for (int i = 0; i < actors.size(); i++) {
                    ContentValues values = new ContentValues(6);
                    values.put("id", actors.get(i).id);
                    values.put("name", actors.get(i).name);
                    values.put("sort_name", actors.get(i).sort_name);
                    values.put("role", actors.get(i).role);
                    values.put("coverUrl", actors.get(i).coverUrl);
                    values.put("albumId", albumId);
                    getWritableDatabase().insert("actors", null, values);
                }
            }
        }
    }

    private void deleteActors(String albumId) {
        getWritableDatabase().delete("actors", "albumId=?", toArgs(albumId));
    }

    // null when the track is missing or its artist is not cached, because of the inner join.
    public Track getTrack(String id) {
        String queryString = "SELECT tracks.*,"
                + " artists.title AS artistTitle,"
                + " albums.title AS albumTitle"
                + " FROM tracks"
                + " INNER JOIN artists ON tracks.idArtist = artists.id"
                + " LEFT OUTER JOIN albums ON tracks.idAlbum = albums.id"
                + " WHERE tracks.id = ?"
                + " ";
        Cursor cursor = getReadableDatabase().rawQuery(queryString, toArgs(id));
        try {
            if (cursor.moveToFirst()) {
                Track track = new Track();
                trackFromCursor(track, cursor);
                return track;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    // false when the track is missing.
    public boolean isTrackFavourite(String trackId){
        Cursor cursor = getReadableDatabase().rawQuery("SELECT isFavourite FROM tracks WHERE id = ?", toArgs(trackId));
        try {
            if(cursor.moveToFirst()){
                return cursor.getInt(0) == 1 ? true : false;
            }
        }finally {
            if(cursor != null)
                cursor.close();
        }
        return false;
    }

    // Offline-flagged tracks, in no particular order.
    public ArrayList<Track> getOfflineTracks() {
        ArrayList<Track> result = new ArrayList<Track>();
        String queryString = "SELECT"
                + " tracks.*,"
                + " albums.title AS albumTitle,"
                + " artists.title AS artistTitle"
                + " FROM tracks"
                + " LEFT OUTER JOIN albums ON tracks.idAlbum = albums.id"
                + " LEFT OUTER JOIN artists ON tracks.idArtist = artists.id"
                + " WHERE tracks.isOffline = 1 "
                + " ";
        Cursor cursor = getReadableDatabase().rawQuery(queryString, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Track track = new Track();
                    trackFromCursor(track, cursor);
                    result.add(track);
                }
                while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    // Tracks flagged favourite directly, sorted by title.
    public ArrayList<Track> getFavouriteTracks() {
        ArrayList<Track> result = new ArrayList<Track>();
        String queryString = "SELECT"
                + " tracks.*,"
                + " albums.title AS albumTitle,"
                + " artists.title AS artistTitle"
                + " FROM tracks"
                + " LEFT OUTER JOIN albums ON tracks.idAlbum = albums.id"
                + " LEFT OUTER JOIN artists ON tracks.idArtist = artists.id"
                + " WHERE tracks.isFavourite = 1 "
                + " ORDER BY tracks.title";
        Cursor cursor = getReadableDatabase().rawQuery(queryString, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Track track = new Track();
                    trackFromCursor(track, cursor);
                    result.add(track);
                }
                while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    // Liked tracks through any of the three routes, each once, sorted by title.
    public ArrayList<Track> getAllLikedTracks() {
        ArrayList<Track> result = new ArrayList<>();

        String queryString =
                "SELECT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM tracks" +
                        " LEFT OUTER JOIN albums ON tracks.idAlbum = albums.id" +
                        " LEFT OUTER JOIN artists ON tracks.idArtist = artists.id" +
                        " WHERE tracks.id IN (" +
                        " SELECT tracks.id FROM tracks" +
                        " WHERE tracks.isFavourite != 0" +
                        " UNION " +
                        " SELECT tracksInPlaylists.idTrack FROM tracksInPlaylists" +
                        " LEFT JOIN playlists ON playlists.id = tracksInPlaylists.idPlaylist" +
                        " WHERE playlists.isFavourite != 0" +
                        " UNION " +
                        " SELECT tracksInAlbums.idTrack FROM tracksInAlbums" +
                        " LEFT JOIN albums ON albums.id = tracksInAlbums.idAlbum" +
                        " WHERE albums.isFavourite != 0" +
                        ")" +
                        " ORDER BY tracks.title";
        Cursor cursor = getReadableDatabase().rawQuery(queryString, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Track track = new Track();
                    trackFromCursor(track, cursor);
                    result.add(track);
                }
                while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    // Download state of each track marked for download.
    public ArrayList<TrackOfflineStatus> getTracksOfflineStatuses() {
        ArrayList<TrackOfflineStatus> result = new ArrayList<>();
        String queryString = "SELECT id, isOffline, downloadPriority" +
                " FROM tracks WHERE downloadPriority > 0";
        Cursor cursor = getReadableDatabase().rawQuery(queryString, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    TrackOfflineStatus status = new TrackOfflineStatus();
                    status.trackId = cursor.getString(0);
                    status.downloaded = cursor.getInt(1) == 1;
                    status.markedForDownload = cursor.getInt(2) > 0;
                    result.add(status);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    // Ids of tracks marked for download, earliest marked first.
    public List<String> getDistinctOfflineTrackIds() {
        ArrayList<String> result = new ArrayList<>();
        String queryString =
                "SELECT tracks.id, tracks.downloadPriority , tracks.title " +
                        " FROM tracks" +
                        " WHERE downloadPriority > 0" +
                        " ORDER BY downloadPriority"
                ;
        Cursor cursor = getReadableDatabase().rawQuery(queryString, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    result.add(cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    // Returns -1 when the track is null or has no title. Otherwise it returns the number of rows
    // updated, where 0 means a new row was inserted. Download columns are never written here.
    public synchronized int updateTrack(Track track) {
        if (track != null && ValidationUtils.present(track.title)) {
            ContentValues values = new ContentValues(10);
            values.put("id", track.id);
            values.put("typeAlbum", track.albumType);
            values.put("idAlbum", track.albumId);
            values.put("idArtist", track.artistId);
            values.put("title", track.title);
            values.put("subtitle", track.subtitle);
            values.put("version", track.version);
            values.put("isFavourite", track.isFavourite);
            values.put("duration", track.duration);
            values.put("coverUrl", track.coverUrl);

            int result = getWritableDatabase().update("tracks", values, "id=?", toArgs(track.id));
            if (result == 0) {
                getWritableDatabase().insert("tracks", null, values);
            }
            return result;
        } else {
            Logger.e("cacheTrack: NULL");
            return -1;
        }
    }

    // Only updates, so an uncached track stays uncached.
    public void setTrackFavourite(String trackId, boolean state) {
        ContentValues values = new ContentValues(1);
        values.put("isFavourite", state ? 1 : 0);
        getWritableDatabase().update("tracks", values, "id=?", toArgs(trackId));
    }

    // Removes the track first so that adding it twice does not duplicate it, then appends it after
    // the highest position.
    public synchronized void setTrackInFavouritePlaylist(String trackId, boolean add) {
        final String playlistId = "1";//favourite playlist
        // first delete the track from favourites, just to make sure this call is idempotent
        getWritableDatabase().delete("tracksInPlaylists", "idPlaylist=? AND idTrack=?", new String[]{"1", String.valueOf(trackId)});
        if (add) {
            int position = 0;
            Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX (position) FROM tracksInPlaylists WHERE idPlaylist = ?", toArgs("1"));
            try {
                if (cursor.moveToFirst()) {
                    position = cursor.getInt(0);
                    position++;
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put("idPlaylist", playlistId);
            values.put("idTrack", trackId);
            values.put("position", position);

            getWritableDatabase().insert("tracksInPlaylists", null, values);
        }
    }

    // When marking, tracks in status 3 or 2 keep their status unless forced. Status 3 is what
    // setTrackDownloaded sets. Unmarking always sets status 0.
    public synchronized void setTrackForDownload(String trackId, boolean state, boolean force) {
        if (state) {
            int status = TrackStatusInformer.getStatus(trackId);
            // statuses 3 and 2 are only overwritten when forced
            if (force || (status != 3 && status != 2)) {
                TrackStatusInformer.setStatus(trackId, 1);
            }
        } else {
            TrackStatusInformer.setStatus(trackId, 0);
        }
        ContentValues values = new ContentValues(2);
        values.put("id", trackId);
        // Priority comes from a counter shared with episodes, so later marks download later.
        // Unmarking stores 0.
        values.put("downloadPriority", state ? offlinePriorityCounter.incrementAndGet() : 0);
        getWritableDatabase().update("tracks", values, "id=?", toArgs(trackId));
        // Inserts a bare row holding only id and priority when the track is not cached.
        if (getWritableDatabase().update("tracks", values, "id=?", toArgs(trackId)) == 0) {
            getWritableDatabase().insert("tracks", null, values);
        }
    }

    // Marks or unmarks every track of the playlist. Uncached tracks get no row.
    public synchronized void setTrackForDownload(PlaylistType pl, boolean state, boolean force) {
        for (Track track : pl.getTracks()) {
            if (state) {
                int status = TrackStatusInformer.getStatus(track.id);
                if (force || (status != 3 && status != 2)) {
                    TrackStatusInformer.setStatus(track.id, 1);
                }
            } else {
                TrackStatusInformer.setStatus(track.id, 0);
            }
            ContentValues values = new ContentValues(1);
            values.put("downloadPriority", state ? offlinePriorityCounter.incrementAndGet() : 0);
            getWritableDatabase().update("tracks", values, "id=?", toArgs(track.id));
        }
    }

    // Sets status 3 or 0 and the offline flag. The download priority is left as it was.
    public synchronized void setTrackDownloaded(String trackId, boolean downloaded) {
        if (downloaded) {
            TrackStatusInformer.setStatus(trackId, 3);
        } else {
            TrackStatusInformer.setStatus(trackId, 0);
        }
        ContentValues values = new ContentValues(1);
        values.put("isOffline", downloaded ? 1 : 0);
        getWritableDatabase().update("tracks", values, "id=?", toArgs(trackId));

    }

    // Albums and playlists lose only their offline flag. For tracks, downloadPriority is added to
    // the same values first, so it is cleared together with isOffline.
    public void deleteOfflineTracks() {
        ContentValues values = new ContentValues(1);
        values.put("isOffline", "0");
        getWritableDatabase().update("albums", values, null, null);
        getWritableDatabase().update("playlists", values, null, null);
        values.put("downloadPriority", "0");
        getWritableDatabase().update("tracks", values, null, null);
    }

    // An empty list does nothing. The artist is written only for tracks that updateTrack inserted
    // as new.
    public void updateTracks(List<Track> tracks, boolean skipArtist, boolean checkLocalAlbum) {
        if (tracks.isEmpty()) {
            return;
        }
        ArrayList<Track> normalizedTracks = new ArrayList<>(tracks);
        for (Track track : normalizedTracks) {
            if (updateTrack(track) == 0) {
                if (!skipArtist) {
                    updateArtist(track.artistId, track.artistTitle);
                }
            }
            // Also upserts each track's album from the track's own album fields.
            if (checkLocalAlbum) {
                updateAlbumInfoFromTrack(track);
            }
        }
    }

    // All podcasts ordered by id.
    public ArrayList<PodcastInfo> getPodcastsInfo() {
        ArrayList<PodcastInfo> result = new ArrayList<PodcastInfo>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT podcasts.*"
                        + " FROM podcasts"
                        + " ORDER BY podcasts.id "
                ,
                null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    PodcastInfo podcastInfo = new PodcastInfo();
                    podcastFromCursor(podcastInfo, cursor);
                    result.add(podcastInfo);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    // null when the podcast is missing.
    public PodcastInfo getPodcastInfo(String podcastId) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT podcasts.*"
                        + " FROM podcasts"
                        + " WHERE podcasts.id = ?"
                        + " ORDER BY podcasts.id DESC",
                toArgs(podcastId));
        try {
            if (cursor.moveToFirst()) {
                PodcastInfo result = new PodcastInfo();
                podcastFromCursor(result, cursor);
                return result;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    // Synchronized bulk upsert in list order.
    public synchronized void updatePodcastsList(List<PodcastInfo> podcastInfos) {
        for (PodcastInfo podcastInfo : podcastInfos) {
            updatePodcast(podcastInfo);
        }
    }

    // Upserts name, description and cover, leaving the flags untouched.
    public void updatePodcast(PodcastInfo podcastInfo) {
        ContentValues values = new ContentValues(4);
        values.put("id", podcastInfo.id);
        values.put("name", podcastInfo.name);
        values.put("description", podcastInfo.description);
        values.put("coverUrl", podcastInfo.logo);
        if (getWritableDatabase().update("podcasts", values, "id=?", toArgs(podcastInfo.id)) == 0) {
            getWritableDatabase().insert("podcasts", null, values);
        }
    }

    // null when the episode is missing.
    public Episode getEpisode(String episodeId) {
        String queryString = "SELECT episodes.*"
                + " FROM episodes"
                + " WHERE episodes.id = ?"
                + " "
                ;
        Cursor cursor = getReadableDatabase().rawQuery(queryString, toArgs(episodeId));
        try {
            if (cursor.moveToFirst()) {
                Episode episode = new Episode();
                episodeFromCursor(episode, cursor);
                return episode;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    // Static, so the counter is shared by tracks and episodes across the process. It starts at 1,
    // so the first mark gets priority 2.
    private static AtomicInteger offlinePriorityCounter = new AtomicInteger(1);

    // Episodes of a podcast by episode number.
    public List<Episode> getEpisodesInPodcast(final String podcastId) {
        final List<Episode> retList = new ArrayList<>();

        final SQLiteDatabase db = getReadableDatabase();

        final Cursor c = db.rawQuery(
                "SELECT episodes.* " +
                        "FROM episodes " +
                        "WHERE episodes.idPodcast = ? " +
                        "ORDER BY episodes.episode_number",
                toArgs(podcastId));

        try {
            if (c.moveToFirst()) {
                do {
                    final Episode episode = new Episode();
                    episodeFromCursor(episode, c);

                    retList.add(episode);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return retList;
    }

    // false when the episode is missing.
    public boolean isEpisodeFavourite(final String episodeID) {
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor c = db.rawQuery(
                "SELECT isFavourite FROM episodes " +
                        "WHERE id = ?",
                toArgs(episodeID));
        try {
            if (c.moveToFirst()) {
                final int result = c.getInt(0);
                return result == 1;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    // Offline episodes sorted by title.
    public ArrayList<Episode> getOfflineEpisodes() {
        final ArrayList<Episode> list = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor c = db.rawQuery(
                "SELECT episodes.* FROM episodes " +
                        "WHERE episodes.isOffline = 1 " +
                        "ORDER BY episodes.title",
                null);
        try {
            if (c.moveToFirst()) {
                do {
                    final Episode episode = new Episode();
                    episodeFromCursor(episode, c);

                    list.add(episode);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    // Download state of each episode marked for download.
    public ArrayList<EpisodeOfflineStatus> getEpisodesOfflineStatuses() {
        final ArrayList<EpisodeOfflineStatus> list = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor c = db.rawQuery(
                "SELECT id, isOffline, downloadPriority " +
                        "FROM episodes " +
                        "WHERE downloadPriority > 0", null);
        try {
            if (c.moveToFirst()) {
                do {
                    final EpisodeOfflineStatus episodeOfflineStatus = new EpisodeOfflineStatus();
                    episodeOfflineStatus.episodeId = c.getString(0);
                    episodeOfflineStatus.downloaded = c.getInt(1) == 1;
                    episodeOfflineStatus.markedForDownload = c.getInt(2) > 0;

                    list.add(episodeOfflineStatus);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    // Ids of episodes marked for download, earliest marked first.
    public List<String> getDistinctOfflineEpisodeIds() {

        final List<String> list = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor c = db.rawQuery(
                "SELECT episodes.id, episodes.downloadPriority , episodes.title " +
                        "FROM episodes " +
                        "WHERE downloadPriority > 0 " +
                        "ORDER BY downloadPriority", null);
        try {
            if (c.moveToFirst()) {
                do {
                    final String episodeId = c.getString(c.getColumnIndex("id"));

                    list.add(episodeId);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    // Returns -1 for null, otherwise the number of rows updated, where 0 means the episode was
    // inserted. Flag and download columns are not written.
    public synchronized int updateEpisode(final Episode episode) {
        int updated = 0;

        if (episode == null) {
            Logger.e("cacheEpisode: NULL");
            return -1;
        }

        ContentValues episodeValues;
         // idPodcast is written only when present, so an episode received without its podcast
         // keeps the stored link.
         if (ValidationUtils.present(episode.idPodcast)) {
             episodeValues = new ContentValues(9);
             episodeValues.put("idPodcast", episode.idPodcast);

         } else {
             episodeValues = new ContentValues(8);
         }

        episodeValues.put("id", episode.id);
        episodeValues.put("title", episode.title);
        episodeValues.put("description", episode.description);
        episodeValues.put("coverUrl", episode.coverUrl);
        episodeValues.put("duration", episode.duration);
        episodeValues.put("isAccessible", episode.accessible);
        episodeValues.put("episode_number", episode.episode_number);
        episodeValues.put("published", episode.published);

        updated += getWritableDatabase().update("episodes", episodeValues,
                "id=?", toArgs(episode.id));

        // The insert uses a second map built the same way.
        if (updated == 0) {
            ContentValues episodeValues2;

            if (ValidationUtils.present(episode.idPodcast)) {
                episodeValues2 = new ContentValues(9);
                episodeValues2.put("idPodcast", episode.idPodcast);

            } else {
                episodeValues2 = new ContentValues(8);
            }
            episodeValues2.put("id", episode.id);
            episodeValues2.put("title", episode.title);
            episodeValues2.put("description", episode.description);
            episodeValues2.put("coverUrl", episode.coverUrl);
            episodeValues2.put("duration", episode.duration);
            episodeValues2.put("isAccessible", episode.accessible);
            episodeValues2.put("episode_number", episode.episode_number);
            episodeValues2.put("published", episode.published);

            getWritableDatabase().insert("episodes",
                    null, episodeValues2);
        }

        return updated;
    }

    // Only updates the flag.
    public void setEpisodeFavourite(final String episodeID, final boolean isVisible) {
        final ContentValues values = new ContentValues(1);
        values.put("isFavourite", isVisible ? 1 : 0);
        getWritableDatabase().update("episodes", values, "id=?", toArgs(episodeID));
    }

    // Same status rules as setTrackForDownload, using EpisodeStatusInformer.
    public synchronized void setEpisodeForDownload(final String episodeId,
                                                   final boolean isDownloadSet,
                                                   final boolean forceDownload) {
        if (isDownloadSet) {
            final int currentStatus = EpisodeStatusInformer.getStatus(episodeId);
            if (forceDownload || (currentStatus != 3
                    && currentStatus != 2)) {
                EpisodeStatusInformer.setStatus(episodeId, 1);
            }
        } else {
            EpisodeStatusInformer.setStatus(episodeId, 0);
        }

        final ContentValues values = new ContentValues(2);
        values.put("id", episodeId);
        values.put("downloadPriority",
                isDownloadSet ? offlinePriorityCounter.incrementAndGet() : 0);

        int updatedNum = getWritableDatabase().update("episodes", values, "id=?", toArgs(episodeId));
        updatedNum = getWritableDatabase().update("episodes", values, "id=?", toArgs(episodeId));
        // Inserts a bare episode row with only id and priority when none exists.
        if (updatedNum == 0) {
            getWritableDatabase().insert("episodes", null, values);
        }
    }

    // Marks or unmarks every episode of the podcast. Missing rows are not created.
    public synchronized void setEpisodeForDownload(final PodcastWithEpisodes episodesWithPodcast, final boolean isDownloadSet, final boolean forceDownload) {
        for (final Episode episode : episodesWithPodcast.getEpisodes()) {
            if (isDownloadSet) {
                final int currentStatus = EpisodeStatusInformer.getStatus(episode.id);
                if (forceDownload || (currentStatus != 3
                        && currentStatus != 2)) {
                    EpisodeStatusInformer.setStatus(episode.id, 1);
                }
            } else {
                EpisodeStatusInformer.setStatus(episode.id, 0);
            }

            final ContentValues values = new ContentValues(1);
            values.put("downloadPriority",
                    isDownloadSet ? offlinePriorityCounter.incrementAndGet() : 0);

            getWritableDatabase().update(
                    "episodes", values, "id=?", toArgs(episode.id));
        }
    }

    // Sets status 3 with isOffline 1, or status 0 with isOffline 0.
    public synchronized void setEpisodeDownloaded(final String episodeId, final boolean isSet) {
        final ContentValues values;
        if (isSet) {
            EpisodeStatusInformer.setStatus(episodeId, 3);
            values = new ContentValues(1);
            values.put("isOffline", isSet ? 1 : 0);
            getWritableDatabase().update("episodes", values, "id=?", toArgs(episodeId));

        } else {
            EpisodeStatusInformer.setStatus(episodeId, 0);
            values = new ContentValues(1);
            values.put("isOffline", isSet ? 1 : 0);
            getWritableDatabase().update("episodes", values, "id=?", toArgs(episodeId));
        }

    }

    // Clears both download columns on every episode.
    public void deleteOfflineEpisodes() {
        final ContentValues values = new ContentValues(2);
        values.put("isOffline", "0");
        values.put("downloadPriority", "0");
        getWritableDatabase().update("episodes", values, null, null);
    }

    // An empty list does nothing. Otherwise each episode in a copy of the list is upserted.
    public void updateEpisodes(final List<Episode> allEpisodes) {
        if(allEpisodes.isEmpty()) {
            return;
        }

        final List<Episode> episodesClone = new ArrayList<>(allEpisodes);
        final Date now = new Date();

        for (final Episode episode : episodesClone) {
            updateEpisode(episode);
        }

    }

    // null for an absent id or a missing artist. Otherwise the artist with albums and popular
    // tracks.
    public Artist getArtist(final String artistID) {
        if (!ValidationUtils.present(artistID)) {
            return null;
        }

        final Artist retVal = new Artist();

        final SQLiteDatabase db = getReadableDatabase();
        final Cursor c = db.rawQuery(
                "SELECT artists.* " +
                        "FROM artists " +
                        "WHERE id = ?",
                toArgs(artistID));
        try {
            if (c.moveToFirst()) {
                artistFromCursor(retVal, c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (!ValidationUtils.present(retVal.id)) {
            return null;
        }

        retVal.setPopularAlbums(getAlbumsInfo(artistID));
        retVal.setPopularTracks(getArtistTracks(retVal.id));

        return retVal;
    }

    // Popular tracks from tracksInArtists in link order.
    private List<Track> getArtistTracks(final String artistID) {
        final List<Track> retVal = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor c = db.rawQuery(
                "SELECT tracks.*, " +
                        "albums.title AS albumTitle, " +
                        "artists.title AS artistTitle " +
                        "FROM tracksInArtists " +
                        "INNER JOIN tracks ON " +
                        "tracksInArtists.idTrack = tracks.id " +
                        "AND tracksInArtists.idArtist = ?" +
                        "INNER JOIN albums ON " +
                        "tracks.idAlbum = albums.id " +
                        "LEFT OUTER JOIN artists ON " +
                        "tracks.idArtist = artists.id " +
                        "ORDER BY tracksInArtists.position",

                toArgs(artistID));

        try {
            if (c.moveToFirst()) {
                do {
                    final Track track = new Track();
                    trackFromCursor(track, c);
                    retVal.add(track);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retVal;
    }

    // Returns early when ValidationUtils.present rejects the list. Otherwise all homepage links
    // are replaced and each artist is stored fully.
    public void updateArtistsHomescreen(final List<Artist> artist) {
        if (!ValidationUtils.present(artist)) {
            return;
        }

        getWritableDatabase().delete("artistsInHomepage", null, null);

        for (final Artist it : artist) {
            updateArtist(it);
            final ContentValues values = new ContentValues(1);
            values.put("idArtist", it.id);
            getWritableDatabase().insert("artistsInHomepage", null, values);
        }
    }

    // Homepage artists in the order SQLite returns them.
    public ArrayList<Artist> getArtistsHomescreen() {
        final ArrayList<Artist> list = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor c = db.rawQuery(
                "SELECT artists.* " +
                        "FROM artistsInHomepage" +
                        " LEFT JOIN artists ON " +
                        "artistsInHomepage.idArtist" +
                        " = " +
                        "artists.id ",
                null);
        try {
            if (c.moveToFirst()) {
                do {
                    final Artist artist = new Artist();
                    artistFromCursor(artist, c);
                    list.add(artist);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    // Favourite artists in the order SQLite returns them.
    public ArrayList<Artist> getArtistsFavourite() {
        final ArrayList<Artist> list = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor c = db.rawQuery(
                "SELECT artists.* FROM " +
                        "artists" +
                        " WHERE artists.isFavourite = 1 ",
                null);
        try {
            if (c.moveToFirst()) {
                do {
                    final Artist artist = new Artist();
                    artistFromCursor(artist, c);
                    list.add(artist);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    // Names that are absent are ignored. Only id and title are upserted.
    public void updateArtist(final String id, final String name) {
        if (!ValidationUtils.present(name)) {
            return;
        }

        final ContentValues values = new ContentValues(2);

        values.put("id", id);
        values.put("title", name);
        final String idS = id;
        int updatedNum = getWritableDatabase().update("artists",
                values, "id=?",
                toArgs(idS));
        if (updatedNum == 0) {
            getWritableDatabase().insert("artists", null, values);
        }
    }

    // Artists already stored are not rewritten, only marked favourite when their flag is true.
    // Missing artists are stored fully.
    public synchronized void updateArtistList(final List<Artist> allArtist) {
        if ((allArtist == null) || (allArtist.size() == 0)) {
            return;
        }
        final List<Artist> artistClone = new ArrayList<>(allArtist);

        final String[] ids = new String[artistClone.size()];
        for (int ii = 0; ii < artistClone.size(); ii++) {
            ids[ii] = artistClone.get(ii).id;
        }

        final HashSet<String> exist = getExistingArtists(ids);
        final List<Artist> missingList = new ArrayList<>();
        for (final Artist it : artistClone) {
            if (!exist.contains(it.id)) {
                missingList.add(it);
            } else if (it.isFavourite != null && it.isFavourite) {
                setArtistFavourite(it.id, true);
            }
        }

        for (final Artist it : missingList) {
            updateArtist(it);
        }
    }

    // A null artist only logs. Otherwise the row, popular tracks and albums with their links, and
    // the biography are all stored.
    public void updateArtist(final Artist artist) {
        if (artist == null) {
            Logger.e(".db            ", "UpdateArtist: NULL");
            return;
        }

        final ContentValues values = new ContentValues(5);
        values.put("id", artist.id);
        values.put("title", artist.title);
        values.put("coverUrl", artist.coverUrl);
        // a missing favourite flag counts as not favourite
        values.put("isFavourite", Boolean.TRUE.equals(artist.isFavourite) ? 1 : 0);
        values.put("favouritees_count", artist.favouritees_count);
        int updatedNum = getWritableDatabase().update(
                "artists",
                values, "id=?",
                toArgs(artist.id));

        if (updatedNum == 0) {
            getWritableDatabase().insert("artists", null, values);
        }

        // Popular tracks are stored without their artists, and their links use list order.
        updateTracks(artist.getPopularTracks(), true, false);
        updateTracksInArtists(artist.id, artist.getPopularTracks());
        updateAlbumList(artist.getPopularAlbums(), true);
        updateAlbumsInArtists(artist.id, artist.getPopularAlbums());
        // Writes the biography fields after the row exists.
        updateArtist(artist.id, artist.bio);
    }

    // A null biography only logs. The biography is update-only, so an uncached artist gets
    // nothing.
    public void updateArtist(final String artistID, final ArtistBio artistBio) {
        if (artistBio == null) {
            Logger.e(".db            ", "UpdateArtist: NULL");
            return;
        }

        final ContentValues values = new ContentValues(4);
        values.put("content", artistBio.content);
        values.put("source", artistBio.source);
        values.put("summary", artistBio.summary);
        values.put("url", artistBio.url);
        getWritableDatabase().update(
                "artists",
                values, "id=?",
                toArgs(artistID));
    }

    // Upserts the flag, creating a bare row when needed.
    public void setArtistFavourite(final String artistID, final boolean isVisible) {
        final ContentValues values = new ContentValues(2);
        values.put("id", artistID);
        values.put("isFavourite", isVisible ? 1 : 0);

        int updatedNum = getWritableDatabase().update(
                "artists",
                values, "id=?",
                toArgs(artistID));

        if (updatedNum == 0) {
            getWritableDatabase().insert("artists", null, values);
        }

    }

    // Replaces the artist's track links in list order.
    private void updateTracksInArtists(final String artistID, final List<Track> tracks) {
        getWritableDatabase().delete("tracksInArtists",
                "idArtist=?", toArgs(artistID));
        for (int ii = 0; ii < tracks.size(); ii++) {
            final ContentValues values = new ContentValues(3);
            values.put("idTrack", tracks.get(ii).getId());
            values.put("idArtist", artistID);
            values.put("position", ii);
            getWritableDatabase().insert("tracksInArtists", null, values);
        }
    }

    // Albums and videos both go to list type 4. The second updateAlbums call replaces the order
    // rows of the first.
    public void updateArtistAdapterModel(final ArtistTop artistTopList) {
        updateArtist(artistTopList.getArtist());
        updateAlbums(artistTopList.getAlbums(), 4);
        updateAlbums(artistTopList.getVideos(), 4);
        updateTracks(artistTopList.getTracks(), true, false);

        // Album links start at 0 and video links also start at 0. Existing pairs keep their old
        // positions because the key ignores duplicates.
        for (int ii = 0; ii < artistTopList.getAlbums().size(); ii++) {
            final ContentValues values = new ContentValues(3);
            values.put("idArtist", artistTopList.getArtist().id);
            values.put("idAlbum", artistTopList.getAlbums().get(ii).id);
            values.put("position", ii);
            getWritableDatabase().insert("albumInArtist", null, values);
        }

        for (int ii = 0; ii < artistTopList.getVideos().size(); ii++) {
            final ContentValues values = new ContentValues(3);
            values.put("idArtist", artistTopList.getArtist().id);
            values.put("idAlbum", artistTopList.getVideos().get(ii).id);
            values.put("position", ii);
            getWritableDatabase().insert("albumInArtist", null, values);
        }

        // Track links go to trackInArtist, which the third query below reads.
        for (int ii = 0; ii < artistTopList.getTracks().size(); ii++) {
            final ContentValues values = new ContentValues(3);
            values.put("idArtist", artistTopList.getArtist().id);
            values.put("idTrack", artistTopList.getTracks().get(ii).id);
            values.put("position", ii);
            getWritableDatabase().insert("trackInArtist", null, values);
        }
    }

    // Rebuilds an artist page from three link queries: albums, videos and tracks.
    public ArtistTop getArtistAdapterModel(final String artistId) {
        final ArtistTop artistTopList = new ArtistTop();
        artistTopList.setArtist(getArtist(artistId));

        // Albums are selected with the type album and videos below with video-single.
        final String[] typesQuery = new String[]{String.valueOf(artistId), "album"};
        final ArrayList<AlbumInfo> authors = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();

        final Cursor c = db.rawQuery(
                "SELECT albums.*, artists.title as artistTitle " +
                        "FROM albums" +
                        " LEFT OUTER JOIN artists on albums.idArtist = artists.id" +
                        " LEFT OUTER JOIN albumInArtist on albumInArtist.idAlbum = albums.id" +
                        " WHERE albumInArtist.idArtist = ?" +
                        " AND albums.type = ?" +
                        " ORDER BY albumInArtist.position",
                typesQuery
        );

        try {
            if (c.moveToFirst()) {
                do {
                    final AlbumInfo ai = new AlbumInfo();
                    albumFromCursor(ai, c);
                    authors.add(ai);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        artistTopList.setAlbums(authors);

        final String[] typesQueryV = new String[]{String.valueOf(artistId), "video-single"};
        final ArrayList<AlbumInfo> videos = new ArrayList<>();

        final Cursor c2 = db.rawQuery(
                "SELECT albums.*, artists.title as artistTitle " +
                        "FROM albums" +
                        " LEFT OUTER JOIN artists on albums.idArtist = artists.id" +
                        " LEFT OUTER JOIN albumInArtist on albumInArtist.idAlbum = albums.id" +
                        " WHERE albumInArtist.idArtist = ?" +
                        " AND albums.type = ?" +
                        " ORDER BY albumInArtist.position",
                typesQueryV
        );

        try {
            if (c2.moveToFirst()) {
                do {
                    final AlbumInfo video = new AlbumInfo();
                    albumFromCursor(video, c2);
                    videos.add(video);
                } while (c2.moveToNext());
            }
        } finally {
            if (c2 != null) {
                c2.close();
            }
        }

        artistTopList.setVideos(videos);

        final String[] typesQueryT = new String[]{String.valueOf(artistId)};
        final ArrayList<Track> tracks = new ArrayList<>();

        final Cursor c3 = db.rawQuery(
                "SELECT tracks.*, " +
                        "albums.title AS albumTitle, " +
                        "artists.title AS artistTitle " +
                        "FROM trackInArtist " +
                        "INNER JOIN tracks ON " +
                        "trackInArtist.idTrack = tracks.id " +
                        "AND trackInArtist.idArtist = ?" +
                        "INNER JOIN albums ON " +
                        "tracks.idAlbum = albums.id " +
                        "LEFT OUTER JOIN artists ON " +
                        "tracks.idArtist = artists.id " +
                        "ORDER BY trackInArtist.position",
                typesQueryT
        );

        try {
            if (c3.moveToFirst()) {
                do {
                    final Track track = new Track();
                    trackFromCursor(track, c3);
                    tracks.add(track);
                } while (c3.moveToNext());
            }
        } finally {
            if (c3 != null) {
                c3.close();
            }
        }

        artistTopList.setTracks(tracks);

        return artistTopList;
    }


	/**
	 * Get user by UserID
	 */

	public User getUser(String userId) {
		// null for an absent id. An empty User comes back when no profile row exists, because the
		// query starts from usersProfile.
		if(!ValidationUtils.present(userId)) return null;
		User user = new User();
		Cursor cursor = getReadableDatabase().
				rawQuery("SELECT usersProfile.*, users.*" +
						" FROM " +
						"usersProfile LEFT JOIN users ON " +
						"users.id = usersProfile.userId WHERE " +
						"id = ?", toArgs(userId));
		try {
			if(cursor.moveToFirst()) {
				userFromCursor(user, cursor);//only one
			}
		} finally {
			if(cursor != null)
				try {
					cursor.close();
				} catch(Throwable ignored) {
				}
		}
		return user;
	}

	/**
	 * Replaces all stored user profiles with the given list, keeping its order
	 */
	public void updateUsersProfiles(List<User> users) {
		// Null or empty lists only log. Otherwise all profiles are replaced and list index becomes
		// position.
		if(users == null || users.size() == 0) {
			Logger.e(".db            ", "UpdateUser: NULL");
			return;
		}
		deleteAllUsersProfiles();
		for(int i = 0; i < users.size(); i++) {
			updateUserProfile(users.get(i), i);
		}
	}

	/**
	 * Updates or inserts the profile of a user; a position of -1 leaves the stored position untouched
	 */
	public void updateUserProfile(User user, int position) {
		// A null user only logs. Both the profile row and the user row are upserted.
		if(user == null) {
			Logger.e(".db            ", "UpdateUser: NULL");
			return;
		}
		ContentValues values;
		if(position == -1) {
			values = new ContentValues(2);
			values.put("userId", user.id);
			values.put("background", user.background);
		} else {
			values = new ContentValues(3);
			values.put("userId", user.id);
			values.put("background", user.background);
			values.put("position", position);
		}
		if(getWritableDatabase()
				.update("usersProfile", values, "userId=?",
						toArgs(user.id)) == 0) {
			getWritableDatabase().insert("usersProfile", null, values);
		}
		updateUser(user);
	}

	/**
	 * Get all user profiles ordered by position
	 */

	public ArrayList<User> getUsersProfiles() {
		// Profiles in position order, or null rather than an empty list when there are none.
		ArrayList<User> users = new ArrayList<>();
		Cursor cursor = getReadableDatabase().
				rawQuery("SELECT usersProfile.*, users.*" +
						" FROM " +
						"usersProfile LEFT JOIN users ON " +
						"users.id = usersProfile.userId ORDER BY usersProfile.position", null);
		try {
			if(cursor.moveToFirst()) {
				do {
					User user = new User();
					userFromCursor(user, cursor);
					users.add(user);
				} while(cursor.moveToNext());
			}
		} finally {
			if(cursor != null)
				try {
					cursor.close();
				} catch(Throwable ignored) {
				}
		}
		return users.size() == 0 ? null : users;
	}

	/**
	 * Get user background
	 */
	public int getUserProfileBackground(String userId) {
		// 0 when no profile row exists.
		int background = 0;
		Cursor cursor = getReadableDatabase().
				rawQuery("SELECT usersProfile.background FROM " +
						"usersProfile WHERE usersProfile.userId = ? ", toArgs(userId));
		try {
			if(cursor.moveToFirst()) {
				do {
					if(cursor.getColumnIndex("background") != -1) {
						background = cursor.getInt(cursor.getColumnIndex("background"));
					}
				} while(cursor.moveToNext());
			}
		} finally {
			if(cursor != null)
				try {
					cursor.close();
				} catch(Throwable ignored) {
				}
		}
		return background;
	}

	// Upserts everything except the favourite flag, which only setUserFavourite writes.
	public void updateUser(User user) {
		if(user == null) {
			Logger.e(".db            ", "UpdateUser: NULL");
			return;
		}
		ContentValues values = new ContentValues(9);
		values.put("id", user.id);
		values.put("firstname", user.firstname);
		values.put("lastname", user.lastname);
		values.put("username", user.username);
		values.put("facebook_id", user.facebook_id);
		values.put("favourite_users_count", user.favourite_users_count);
		values.put("favouritees_count", user.favouritees_count);
		values.put("email", user.email);
		values.put("msisdn", user.msisdn);
		if(getWritableDatabase()
				.update("users", values, "id=?", toArgs(user.id)) == 0L) {
			getWritableDatabase().insert("users", null, values);
		}
	}

	// Only updates, so no row is created for an unknown id.
	public void updateUserUsername(String id, String username) {
		if(id == null) {
			Logger.e(".db            ", "UpdateUser: NULL");
			return;
		}
		ContentValues values = new ContentValues(2);
		values.put("id", id);
		values.put("username", username);
		getWritableDatabase().update("users", values, "id=?", toArgs(id));
	}

	// Upserts name and email, inserting a partial row for an unknown id.
	public void updateUser(String id, String firstName, String lastName, String email) {
		if(!ValidationUtils.present(id)) {
			Logger.e(".db            ", "UpdateUser: NULL");
			return;
		}
		ContentValues values = new ContentValues(4);
		values.put("id", id);
		values.put("firstname", firstName);
		values.put("lastname", lastName);
		values.put("email", email);
		if(getWritableDatabase()
				.update("users", values, "id=?", toArgs(id)) == 0L) {
			getWritableDatabase().insert("users", null, values);
		}
	}

	// Upserts the flag, creating a bare row when needed.
	public void setUserFavourite(String userID, boolean favourite) {
		ContentValues values = new ContentValues(2);
		values.put("id", userID);
		values.put("isFavourite", (favourite) ? 1 : 0);
		if(getWritableDatabase()
				.update("users", values, "id=?", toArgs(userID)) == 0) {
			getWritableDatabase().insert("users", null, values);
		}
	}

	// Removes both the user and the profile.
	public void deleteUserProfile(String userId) {
		getWritableDatabase().delete("users", "id = ?", toArgs(userId));
		getWritableDatabase().delete("usersProfile", "userId = ?", toArgs(userId));
	}

	// Removes profile rows but keeps user rows.
	public void deleteAllUsersProfiles() {
		getWritableDatabase().delete("usersProfile", null, null);
	}

	//-----------------------------------------//
	//--------- PENDING ACTIONS ---------------//
	//-----------------------------------------//

	public List<BasePendingAction> getPendingActions() {
		// Reads actions that are not completed, oldest first, then runs the cleaner. Reading
		// therefore also deletes redundant actions from the table.
		ArrayList<BasePendingAction> pendingActionList = new ArrayList<>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT pendingActions.*" +
						" FROM " +
						"pendingActions WHERE " +
						"pendingActions.isCompleted = ? ORDER BY pendingActions.id", toArgs(0L));
		try {
			if(cursor.moveToFirst()) {
				do {
					// BasePendingAction.construct builds the object from the type code. The casts
					// in cleanPendingActions rely on it returning the matching subclass.
					pendingActionList.add(BasePendingAction.construct(cursor.getInt(cursor.getColumnIndex("id")),
							cursor.getInt(cursor.getColumnIndex("type")),
							cursor.getString(cursor.getColumnIndex("param1")),
							cursor.getString(cursor.getColumnIndex("param2")),
							cursor.getLong(cursor.getColumnIndex("time"))));
				} while(cursor.moveToNext());
			}
		} finally {
			if(cursor != null)
				try {
					cursor.close();
				} catch(Throwable ignored) {
				}
		}
		return cleanPendingActions(pendingActionList);
	}

	public List<BasePendingAction> getPendingActionsByTypes(int... types) {
		ArrayList<BasePendingAction> pendingActionList = new ArrayList<>();
		// Codes are joined into the IN list, so {3, 4} gives 3,4. Completed actions are included.
		String where = join(types, ",");
		Cursor cursor = getReadableDatabase().rawQuery(
				String.format("SELECT pendingActions.*" +
						" FROM " +
						"pendingActions WHERE " +
						"pendingActions.type IN ( %1$s ) ORDER BY pendingActions.id", where), null);
		try {
			if(cursor.moveToFirst()) {
				do {
					pendingActionList.add(BasePendingAction.construct(cursor.getInt(cursor.getColumnIndex("id")),
							cursor.getInt(cursor.getColumnIndex("type")),
							cursor.getString(cursor.getColumnIndex("param1")),
							cursor.getString(cursor.getColumnIndex("param2")),
							cursor.getLong(cursor.getColumnIndex("time"))));
				} while(cursor.moveToNext());
			}
		} finally {
			if(cursor != null)
				try {
					cursor.close();
				} catch(Throwable ignored) {
				}
		}
		return cleanPendingActions(pendingActionList);
	}

	// LIKE with a bound id matches it as text ignoring ASCII case, and any % or _ in it act as
	// wildcards.
	public List<BasePendingAction> getPendingActionsByTypesAndEntityId(String albumId, int... types) {
		ArrayList<BasePendingAction> pendingActionList = new ArrayList<>();
		String where = join(types, ",");
		// the entity id is bound as an argument instead of being pasted into the query
		Cursor cursor = getReadableDatabase().rawQuery(
				String.format("SELECT pendingActions.*" +
						" FROM " +
						"pendingActions WHERE " +
						"pendingActions.type IN ( %1$s ) AND " +
						"pendingActions.param1 LIKE ? ORDER BY "
						+ "pendingActions.id", where), new String[] {String.valueOf(albumId)});
		try {
			if(cursor.moveToFirst()) {
				do {
					pendingActionList.add(BasePendingAction.construct(cursor.getInt(cursor.getColumnIndex("id")),
							cursor.getInt(cursor.getColumnIndex("type")),
							cursor.getString(cursor.getColumnIndex("param1")),
							cursor.getString(cursor.getColumnIndex("param2")),
							cursor.getLong(cursor.getColumnIndex("time"))));
				} while(cursor.moveToNext());
			}
		} finally {
			if(cursor != null)
				try {
					cursor.close();
				} catch(Throwable ignored) {
				}
		}
		return cleanPendingActions(pendingActionList);
	}

	//we get from last and we check if the actions which are before can be deleted
	public List<BasePendingAction> cleanPendingActions(List<BasePendingAction> pendingActionList) {
		// Walks from the newest action backwards and compares it with each earlier one. Earlier
		// actions that repeat or undo it on the same entity are deleted from both the table and
		// the list. For [add A, remove A, add A] it ends as [add A].
		if(pendingActionList.size() > 0) {
			Logger.i(".db            ", "execute cleaner. Current size: " + pendingActionList.size());
			for(int i = pendingActionList.size() - 1; i >= 0; i--) {
				BasePendingAction actualAction = pendingActionList.get(i);
				for(int j = i - 1; j >= 0; j--) {
					BasePendingAction prevAction = pendingActionList.get(j);
					// after a removal before i, the current action moves one index down
					switch(actualAction.getType()) {
						// A newer add-favourite playlist removes earlier adds or removes of the
						// same playlist.
						case 5: // add favourite playlist
							if(prevAction.getType() == 5) {
								if(((AddFavouritePlaylistAction) prevAction).getPlaylistId().equals(
										((AddFavouritePlaylistAction) actualAction).getPlaylistId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " similar to action "
											+ actualAction.getId() + " with playlistId " + ((AddFavouritePlaylistAction) actualAction).getPlaylistId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									// A removal before index i shifts the current action down, so
									// i follows it.
									i--;
								}
							} else if(prevAction.getType() == 6) {
								if(((RemoveFavouritePlaylistAction) prevAction).getPlaylistId().equals(((AddFavouritePlaylistAction) actualAction).getPlaylistId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " reverse of an action "
											+ actualAction.getId() + " with playlistId " + ((AddFavouritePlaylistAction) actualAction).getPlaylistId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
						// A newer remove-favourite playlist removes earlier adds or removes of the
						// same playlist.
						case 6: // remove favourite playlist
							if(prevAction.getType() == 5) {
								if(((AddFavouritePlaylistAction) prevAction).getPlaylistId().equals(((RemoveFavouritePlaylistAction) actualAction).getPlaylistId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " reverse of an action "
											+ actualAction.getId() + " with playlistId " + ((RemoveFavouritePlaylistAction) actualAction).getPlaylistId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							} else if(prevAction.getType() == 6) {
								if(((RemoveFavouritePlaylistAction) prevAction).getPlaylistId().equals(((RemoveFavouritePlaylistAction) actualAction).getPlaylistId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " similar to action "
											+ actualAction.getId() + " with playlistId " + ((RemoveFavouritePlaylistAction) actualAction).getPlaylistId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
						// A newer remove-favourite album removes earlier removes or adds of the
						// same album.
						case 4: // remove favourite album
							if(prevAction.getType() == 4) {
								if(((RemoveFavouriteAlbumAction) prevAction).getAlbumId().equals(((RemoveFavouriteAlbumAction) actualAction).getAlbumId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " similar to action "
											+ actualAction.getId() + " with releaseId " + ((RemoveFavouriteAlbumAction) actualAction).getAlbumId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							} else if(prevAction.getType() == 3) {
								if(((AddFavouriteAlbumAction) prevAction).getAlbumId().equals(((RemoveFavouriteAlbumAction) actualAction).getAlbumId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " reverse of an action "
											+ actualAction.getId() + " with releaseId " + ((RemoveFavouriteAlbumAction) actualAction).getAlbumId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
						// A newer add-favourite album removes earlier adds or removes of the same
						// album.
						case 3: // add favourite album
							if(prevAction.getType() == 3) {
								if(((AddFavouriteAlbumAction) prevAction).getAlbumId().equals(((AddFavouriteAlbumAction) actualAction).getAlbumId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " similar to action "
											+ actualAction.getId() + " with releaseId " + ((AddFavouriteAlbumAction) actualAction).getAlbumId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							} else if(prevAction.getType() == 4) {
								if(((RemoveFavouriteAlbumAction) prevAction).getAlbumId().equals(((AddFavouriteAlbumAction) actualAction).getAlbumId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " reverse of an action "
											+ actualAction.getId() + " with releaseId " + ((AddFavouriteAlbumAction) actualAction).getAlbumId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
						//at the moment we don't handle delete group of albums
						case 13: // patch group of albums
							if(prevAction.getType() == 13) {
								if(((PatchGroupOfAlbumsAction) prevAction).getGroupOfAlbumsId().equals(((PatchGroupOfAlbumsAction) actualAction).getGroupOfAlbumsId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " same as an action "
											+ actualAction.getId() + " with group of album Id " + ((PatchGroupOfAlbumsAction) actualAction).getGroupOfAlbumsId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
						// Creating a group removes earlier patches carrying the same group id.
						case 15: // create group of albums
							if(prevAction.getType() == 13) {
								if(((PatchGroupOfAlbumsAction) prevAction).getGroupOfAlbumsId().equals(((CreateGroupOfAlbumsAction) actualAction).getGroupOfAlbumsId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " reverse of an action "
											+ actualAction.getId() + " with group of album Id " + ((CreateGroupOfAlbumsAction) actualAction).getGroupOfAlbumsId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
						// A newer playlist patch removes earlier patches of the same playlist.
						case 18: // patch playlist
							if(prevAction.getType() == 18) {
								if(((PatchPlaylistAction) prevAction).getPlaylistId().equals(((PatchPlaylistAction) actualAction).getPlaylistId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " same as an action "
											+ actualAction.getId() + " with playlist Id " + ((PatchPlaylistAction) actualAction).getPlaylistId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
						// Creating a playlist removes earlier patches carrying the same playlist
						// id.
						case 20: // create playlist
							if(prevAction.getType() == 18) {
								if(((PatchPlaylistAction) prevAction).getPlaylistId().equals(((CreatePlaylistsAction) actualAction).getPlaylistId())) {
									Logger.i(".changes       ", "deleting redundant action " + prevAction.getId() + " reverse of an action "
											+ actualAction.getId() + " with group of album Id " + ((CreatePlaylistsAction) actualAction).getPlaylistId());
									deletePendingAction(prevAction.getId());
									pendingActionList.remove(j);
									i--;
								}
							}
							break;
					}
				}
			}
		}
		return pendingActionList;
	}


	/**
	 * Adds a pending action without a second parameter
	 */
	public void addPendingAction(int type, String param1) {
		// param2 is stored as null.
		addPendingAction(type, param1, null);
	}

	/**
	 * Stores a new, not yet completed pending action stamped with the current time
	 */
	public void addPendingAction(int type, String param1, String param2) {
		// Each new action is stored as not completed, with the current time in milliseconds.
		ContentValues values = new ContentValues(5);
		values.put("type", type);
		values.put("param1", param1);
		values.put("param2", param2);
		values.put("isCompleted", 0);
		values.put("time", new Date().getTime());
		getWritableDatabase().insert("pendingActions", null, values);
	}

	// Completed actions stay in the table until purgeCompletedPendingActions runs.
	public void setActionCompleted(int id) {
		ContentValues values = new ContentValues(1);
		values.put("isCompleted", 1);
		getWritableDatabase().update("pendingActions", values, "id=?", toArgs(id));
	}

	// Deletes every row whose isCompleted is 1.
	public void purgeCompletedPendingActions() {
		getWritableDatabase().delete("pendingActions", "isCompleted = ?", toArgs(1L));
	}

	// Used by the cleaner to remove redundant actions.
	public void deletePendingAction(int id) {
		getWritableDatabase().delete("pendingActions", "id = ?", toArgs(id));
	}

	//-----------------------------------------//
	//---------       HELPER        -----------//
	//-----------------------------------------//


	public void clearAllData() {
		// Clears catalogue tables and profiles, but keeps bookmarks, progress, pending actions and
		// the in-memory banner cache.
		getWritableDatabase().delete("artists", null, null);
		getWritableDatabase().delete("albums", null, null);
		getWritableDatabase().delete("playlists", null, null);
		getWritableDatabase().delete("groupsOfAlbums", null, null);
		getWritableDatabase().delete("tracks", null, null);
		getWritableDatabase().delete("tracksInAlbums", null, null);
		getWritableDatabase().delete("tracksInPlaylists", null, null);
		getWritableDatabase().delete("homepageSections", null, null);
		getWritableDatabase().delete("albumsInHomepageSections", null, null);
		getWritableDatabase().delete("albumsOrder", null, null);
		getWritableDatabase().delete("playlistsOrder", null, null);
		getWritableDatabase().delete("similarAlbums", null, null);
		getWritableDatabase().delete("reviews", null, null);
		getWritableDatabase().delete("reviewScore", null, null);
		getWritableDatabase().delete("reviewScoreScale", null, null);
		getWritableDatabase().delete("usersProfile", null, null);
	}

	// Clears user state: album group types 3 and 6, album order types 6, 2 and 5, and the
	// favourite flag on every album. Order type 1 rows are kept.
	public void clearUserData() {
		getWritableDatabase().delete("pendingActions", null, null);
		getWritableDatabase().delete("playedOffline", null, null);
		getWritableDatabase().delete("friends", null, null);
		getWritableDatabase().delete("bookmarks", null, null);
		getWritableDatabase().delete("trackProgress", null, null);
		getWritableDatabase().delete("finishedAlbums", null, null);
		getWritableDatabase().delete("groupsOfAlbums", "type = ?", toArgs(3L));
		getWritableDatabase().delete("groupsOfAlbums", "type = ?", toArgs(6L));
		getWritableDatabase().delete("albumsOrder", "type = ?", toArgs(6L));
		getWritableDatabase().delete("albumsOrder", "type = ?", toArgs(2L));
		getWritableDatabase().delete("albumsOrder", "type = ?", toArgs(5L));
		deleteAlbumsFavourite();
	}

	// ----------------------------------------
	// 		HELPER_HELPER
	// ----------------------------------------

	private static String[] toArgs(long value) {
		// Builds the single text argument, so 5 becomes 5 as text.
		return new String[] {"" + value};
	}


  // Relies on the column aliases from getAlbumReviews for the score and scale fields.
  private static void reviewFromCursor(Review review, Cursor cursor) {
    review.publication = cursor.getString(cursor.getColumnIndex("publication"));
    review.id = cursor.getString(cursor.getColumnIndex("id"));
    review.title = cursor.getString(cursor.getColumnIndex("title"));
    review.url = cursor.getString(cursor.getColumnIndex("url"));
    review.publication_date = new Date(cursor.getLong(cursor.getColumnIndex("publication_dateInt")));
    review.score.id = cursor.getString(cursor.getColumnIndex("reviewScoreId"));
    review.score.value = cursor.getString(cursor.getColumnIndex("value"));
    review.score.formatted = cursor.getString(cursor.getColumnIndex("formatted"));
    review.score.scale.id = cursor.getString(cursor.getColumnIndex("reviewScoreScaleId"));
    review.score.scale.min = cursor.getString(cursor.getColumnIndex("min"));
    review.score.scale.max = cursor.getString(cursor.getColumnIndex("max"));
  }

  private static void noteFromCursor(Note note, Cursor cursor){
    note.id = cursor.getString(cursor.getColumnIndex("id"));
    note.text = cursor.getString(cursor.getColumnIndex("text"));
    note.summary = cursor.getString(cursor.getColumnIndex("summary"));
  }

  // releaseNumber is read only when the query selected it.
  private static void seriesFromCursor(Series series, Cursor cursor) {
    series.id = cursor.getString(cursor.getColumnIndex("id"));
    series.name = cursor.getString(cursor.getColumnIndex("name"));
    series.description = cursor.getString(cursor.getColumnIndex("description"));
    series.image = cursor.getString(cursor.getColumnIndex("coverUrl"));
    if(cursor.getColumnIndex("releaseNumber") != -1){
      series.release_number = cursor.getInt(cursor.getColumnIndex("releaseNumber"));
    }
  }

  private static void actorFromCursor(Actor author, Cursor cursor) {
    author.id = cursor.getString(cursor.getColumnIndex("id"));
    author.name = cursor.getString(cursor.getColumnIndex("name"));
    author.sort_name = cursor.getString(cursor.getColumnIndex("sort_name"));
    author.role = cursor.getString(cursor.getColumnIndex("role"));
    author.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
    // role priority: author 1, narrator 2, translator 4, anything else 8
    if (ValidationUtils.present(author.role)) {
      // Role names are compared case-insensitively against string resources read on each call.
      if (author.role.toLowerCase().equals(BeatApp.getAppContext().getResources().getString(R.string.code_author).toLowerCase())) {
        author.rolePrior = 1;
      } else if (author.role.toLowerCase().equals(BeatApp.getAppContext().getResources().getString(R.string.code_narrator).toLowerCase())) {
        author.rolePrior = 2;
      } else if (author.role.toLowerCase().equals(BeatApp.getAppContext().getResources().getString(R.string.code_translator).toLowerCase())) {
        author.rolePrior = 4;
      } else {
        author.rolePrior = 8;
      }
    }
  }

  // entity_type is always release, and entity_id is the album id.
  static void ratingFromCursor(Rating rating, Cursor cursor) {
    rating.id = cursor.getString(cursor.getColumnIndex("id"));
    rating.note = cursor.getString(cursor.getColumnIndex("note"));
    rating.type = cursor.getString(cursor.getColumnIndex("type"));
    rating.total = cursor.getInt(cursor.getColumnIndex("total"));
    rating.value = cursor.getDouble(cursor.getColumnIndex("value"));
    rating.entity_type = "release";
    rating.entity_id = cursor.getString(cursor.getColumnIndex("idAlbum"));
  }

  // Optional columns are read only when present. A media date of 0 leaves the field unset, while a
  // release date of 0 becomes Date(0).
  private static void albumFromCursor(AlbumInfo info, Cursor cursor) {
    info.id = cursor.getString(cursor.getColumnIndex("id"));
    info.title = cursor.getString(cursor.getColumnIndex("title"));
    info.artistId = cursor.getString(cursor.getColumnIndex("idArtist"));
    info.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
    info.language = cursor.getString(cursor.getColumnIndex("language"));
    info.favouritees_count = cursor.getInt(cursor.getColumnIndex("favouritees_count"));
    info.description = cursor.getString(cursor.getColumnIndex("description"));
    info.isFavourite = cursor.getInt(cursor.getColumnIndex("isFavourite")) == 1;
    info.isAutoLoad = cursor.getInt(cursor.getColumnIndex("isOffline")) == 1;
    info.artist = cursor.getString(cursor.getColumnIndex("artistTitle"));
    info.copyright = cursor.getString(cursor.getColumnIndex("copyright"));
    info.release_date = new Date(cursor.getLong(cursor.getColumnIndex("release_dateInt")));
    long mediaAvailableFrom = cursor.getLong(cursor.getColumnIndex("media_available_from"));
    if(mediaAvailableFrom > 0L){
      info.media_available_from = new Date(mediaAvailableFrom);
    }
    info.rating = new Rating();
    info.rating.value = cursor.getDouble(cursor.getColumnIndex("rating"));
    info.rating.total = cursor.getInt(cursor.getColumnIndex("ratingTotal"));
    if(cursor.getColumnIndex("albumsDuration") != -1){
      info.albumsDuration = cursor.getInt(cursor.getColumnIndex("albumsDuration"));
    }
    if(cursor.getColumnIndex("type") != -1){
      info.type = cursor.getString(cursor.getColumnIndex("type"));
    }
  }

  // Not static, because it loads the source and target entities through other queries. Ids are
  // stored as integers and converted back to text.
  private void userEventFromCursor(UserEvent event, Cursor cursor) {
    event.id = cursor.getString(cursor.getColumnIndex("id"));
    event.title = cursor.getString(cursor.getColumnIndex("title"));
    event.created = cursor.getString(cursor.getColumnIndex("created"));
    event.source_type = cursor.getString(cursor.getColumnIndex("sourceType"));
    event.target_type = cursor.getString(cursor.getColumnIndex("targetType"));
    event.action_id = cursor.getString(cursor.getColumnIndex("actionId"));
    Integer sourceId = cursor.getInt(cursor.getColumnIndex("sourceId"));
    Integer targetId = cursor.getInt(cursor.getColumnIndex("targetId"));
    if(event.source_type != null){
      switch (event.source_type) {
        case "artist":
          event.source = getArtist(String.valueOf(sourceId));
          break;
        case "release":
          event.source = getAlbumWithTracks(String.valueOf(sourceId));
          break;
        case "playlist":
          event.source = getPlaylistWithTracks(String.valueOf(sourceId));
          break;
        case "release-group":
          event.source = getSingleGroupOfAlbumsWithInfos(String.valueOf(sourceId));
          break;
        default:
          break;
      }
    }
    if(event.target_type != null){
      switch (event.target_type) {
        case "artist":
          event.target = getArtist(String.valueOf(targetId));
          break;
        case "release":
          event.target = getAlbumWithTracks(String.valueOf(targetId));
          break;
        case "playlist":
          event.target = getPlaylistWithTracks(String.valueOf(targetId));
          break;
        case "release-group":
          event.target = getSingleGroupOfAlbumsWithInfos(String.valueOf(targetId));
          break;
        default:
          break;
      }
    }
  }

  // The logo is stored in the coverUrl column.
  private static void podcastFromCursor(PodcastInfo info, Cursor cursor) {
    info.id = cursor.getString(cursor.getColumnIndex("id"));
    info.description = cursor.getString(cursor.getColumnIndex("description"));
    info.name = cursor.getString(cursor.getColumnIndex("name"));
    info.logo = cursor.getString(cursor.getColumnIndex("coverUrl"));
  }

  // typeAlbum is read only when the query selected it.
  private static void trackFromCursor(Track track, Cursor cursor) {
    track.id = cursor.getString(cursor.getColumnIndex("id"));
    track.title = cursor.getString(cursor.getColumnIndex("title"));
    track.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
    track.version = cursor.getString(cursor.getColumnIndex("version"));
    track.isFavourite = cursor.getInt(cursor.getColumnIndex("isFavourite")) == 1;
    track.duration = cursor.getInt(cursor.getColumnIndex("duration"));
    track.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
    track.albumId = cursor.getString(cursor.getColumnIndex("idAlbum"));
    if(cursor.getColumnIndex("typeAlbum") != -1){
      track.albumType = cursor.getString(cursor.getColumnIndex("typeAlbum"));
    }
    track.albumTitle = cursor.getString(cursor.getColumnIndex("albumTitle"));
    track.artistId = cursor.getString(cursor.getColumnIndex("idArtist"));
    track.artistTitle = cursor.getString(cursor.getColumnIndex("artistTitle"));
  }

  // Biography fields are written into the Artist's existing bio object.
  private static void artistFromCursor(Artist artist, Cursor cursor) {
    artist.id = cursor.getString(cursor.getColumnIndex("id"));
    artist.title = cursor.getString(cursor.getColumnIndex("title"));
    artist.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
    artist.favouritees_count = cursor.getInt(cursor.getColumnIndex("favouritees_count"));
    artist.isFavourite = cursor.getInt(cursor.getColumnIndex("isFavourite")) == 1;
    artist.bio.source = cursor.getString(cursor.getColumnIndex("source"));
    artist.bio.summary = cursor.getString(cursor.getColumnIndex("summary"));
    artist.bio.content = cursor.getString(cursor.getColumnIndex("content"));
    artist.bio.url = cursor.getString(cursor.getColumnIndex("url"));
  }

  // background is read only when the profile table is joined in.
  private static void userFromCursor(User user, Cursor cursor) {
    user.id = cursor.getString(cursor.getColumnIndex("id"));
    user.firstname = cursor.getString(cursor.getColumnIndex("firstname"));
    user.lastname = cursor.getString(cursor.getColumnIndex("lastname"));
    user.username = cursor.getString(cursor.getColumnIndex("username"));
    user.facebook_id = cursor.getString(cursor.getColumnIndex("facebook_id"));
    user.email = cursor.getString(cursor.getColumnIndex("email"));
    user.msisdn = cursor.getString(cursor.getColumnIndex("msisdn"));
    user.favourite_users_count = cursor.getInt(cursor.getColumnIndex("favourite_users_count"));
    user.favouritees_count = cursor.getInt(cursor.getColumnIndex("favouritees_count"));
    user.favourite = cursor.getInt(cursor.getColumnIndex("isFavourite")) == 1;
    if(cursor.getColumnIndex("background") != -1){
      user.background = cursor.getInt(cursor.getColumnIndex("background"));
    }
  }

  // A stored isAccessible of 1 means accessible.
  private static void episodeFromCursor(Episode episode, Cursor cursor) {
    episode.id = cursor.getString(cursor.getColumnIndex("id"));
    episode.title = cursor.getString(cursor.getColumnIndex("title"));
    episode.description = cursor.getString(cursor.getColumnIndex("description"));
    episode.accessible = cursor.getInt(cursor.getColumnIndex("isAccessible")) == 1;
    episode.episode_number = cursor.getInt(cursor.getColumnIndex("episode_number"));
    episode.duration = cursor.getInt(cursor.getColumnIndex("duration"));
    episode.idPodcast = cursor.getString(cursor.getColumnIndex("idPodcast"));
    episode.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
    episode.published = cursor.getString(cursor.getColumnIndex("published"));
  }

  // isOffline is exposed as isAutoLoad.
  private static void playlistFromCursor(PlaylistInfo info, Cursor cursor) {
    info.id = cursor.getString(cursor.getColumnIndex("id"));
    info.title = cursor.getString(cursor.getColumnIndex("title"));
    info.version = cursor.getString(cursor.getColumnIndex("version"));
    info.uniqueAlbumCoverUrls = cursor.getString(cursor.getColumnIndex("uniqueAlbumCoverUrls"));
    info.favouritees_count = cursor.getInt(cursor.getColumnIndex("favouritees_count"));
    info.writePermission = cursor.getInt(cursor.getColumnIndex("writePermission")) == 1;
    info.isFavourite = cursor.getInt(cursor.getColumnIndex("isFavourite")) == 1;
    info.isAutoLoad = cursor.getInt(cursor.getColumnIndex("isOffline")) == 1;
    info.track_count = cursor.getInt(cursor.getColumnIndex("track_count"));
  }

  // Reads only the playlist id from a link row.
  private static void playlistShortFromCursor(PlaylistInfoShort pis, Cursor cursor) {
    pis.id = cursor.getString(cursor.getColumnIndex("idPlaylist"));
  }

  // changedInt is read as epoch milliseconds.
  private static void trackProgressFromCursor(Progress progress, Cursor cursor) {
    progress.entity_type = "track";
    progress.entity_id = cursor.getString(cursor.getColumnIndex("track_id"));
    progress.stop_position = cursor.getInt(cursor.getColumnIndex("stop_position"));
    progress.changed = new Date(cursor.getLong(cursor.getColumnIndex("changedInt")));
  }

  // A stored added value of 0 becomes Date(0).
  private static void bookmarkFromCursor(Bookmark bookmark, Cursor cursor) {
    bookmark.entity_type = "track";
    bookmark.entity_id = cursor.getString(cursor.getColumnIndex("track_id"));
    bookmark.position = cursor.getInt(cursor.getColumnIndex("position"));
    bookmark.id = cursor.getString(cursor.getColumnIndex("id"));
    bookmark.note = cursor.getString(cursor.getColumnIndex("note"));
    bookmark.added = new Date(cursor.getLong(cursor.getColumnIndex("added")));
  }

  // Reads only id, name and image.
  private static void groupsOfPlaylistsFromCursor(GroupsOfPlaylists playlists, Cursor cursor) {
    playlists.id = cursor.getString(cursor.getColumnIndex("id"));
    playlists.name = cursor.getString(cursor.getColumnIndex("name"));
    playlists.image = cursor.getString(cursor.getColumnIndex("image"));
  }

  // The stored position becomes the home screen order position.
  private static void groupsOfAlbumsFromCursor(GroupsOfAlbums albums, Cursor cursor) {
    albums.id = cursor.getString(cursor.getColumnIndex("id"));
    albums.name = cursor.getString(cursor.getColumnIndex("name"));
    albums.image = cursor.getString(cursor.getColumnIndex("image"));
    albums.writePermission = cursor.getInt(cursor.getColumnIndex("writePermission"))==1;
    albums.favourite = cursor.getInt(cursor.getColumnIndex("isFavourite"))==1;
    albums.setOnHomeScreenOrderPosition(cursor.getInt(cursor.getColumnIndex("position")));
  }

  // Maps the columns of a started report.
  private static Report reportStartedFromCursor(Cursor cursor) {
    long id = cursor.getLong(cursor.getColumnIndex("id"));
    String event = cursor.getString(cursor.getColumnIndex("event"));
    String track_id = cursor.getString(cursor.getColumnIndex("track_id"));
    String stream_context = cursor.getString(cursor.getColumnIndex("stream_context"));
    long time = cursor.getLong(cursor.getColumnIndex("time"));
    boolean offline = cursor.getInt(cursor.getColumnIndex("offline")) == 1;


    return new Report(id, event, track_id, time, offline, stream_context);
  }

  // Maps the columns of an ended report, including duration.
  private static Report reportEndedFromCursor(Cursor cursor) {
    long id = cursor.getLong(cursor.getColumnIndex("id"));
    String event = cursor.getString(cursor.getColumnIndex("event"));
    String track_id = cursor.getString(cursor.getColumnIndex("track_id"));
    String stream_context = cursor.getString(cursor.getColumnIndex("stream_context"));
    long time = cursor.getLong(cursor.getColumnIndex("time"));
    boolean offline = cursor.getInt(cursor.getColumnIndex("offline")) == 1;
    long duration = cursor.getLong(cursor.getColumnIndex("duration"));

    return new Report(id, event, track_id, time, offline, duration, stream_context);
  }

  // Maps the columns of a progress report, including start and stop positions.
  private static Report reportProgressFromCursor(Cursor cursor) {
    long id = cursor.getLong(cursor.getColumnIndex("id"));
    String event = cursor.getString(cursor.getColumnIndex("event"));
    String track_id = cursor.getString(cursor.getColumnIndex("track_id"));
    long time = cursor.getLong(cursor.getColumnIndex("time"));
    boolean offline = cursor.getInt(cursor.getColumnIndex("offline")) == 1;
    long start_position = cursor.getLong(cursor.getColumnIndex("start_position"));
    long stop_position = cursor.getLong(cursor.getColumnIndex("stop_position"));


    return new Report(id, event, track_id, time, offline, start_position, stop_position);
  }

  // Not static, because the link code decides which entity is loaded by a further query. Unknown
  // codes give an AlbumInfo holding only the id.
  private void bannersFromGroupFromCursor(Banner banner, Cursor cursor) {
    banner.id = cursor.getString(cursor.getColumnIndex("id"));
    banner.title = cursor.getString(cursor.getColumnIndex("title"));
    banner.subTitle = cursor.getString(cursor.getColumnIndex("subtitle"));
    banner.coverUrl = cursor.getString(cursor.getColumnIndex("image"));
    // the stored link type decides which entity the link value refers to
    switch (cursor.getInt(cursor.getColumnIndex("linkType"))) {
      case 0:
        banner.link.setName("release");
        banner.link.data = getAlbumInfo(cursor.getString(cursor.getColumnIndex("linkValue")));
        break;
      case 1:
        banner.link.setName("artist");
        banner.link.data = getArtist(cursor.getString(cursor.getColumnIndex("linkValue")));
        break;
      case 2:
        banner.link.setName("playlist_info");
        banner.link.data = getPlaylistInfo(cursor.getString(cursor.getColumnIndex("linkValue")));
        break;
      case 3:
        banner.link.setName("release-group");
        banner.link.data = getSingleGroupOfAlbumsWithInfos(cursor.getString(cursor.getColumnIndex("linkValue")));
        break;
      case 4:
        banner.link.setName("banner-group");
        banner.link.data = getSingleGroupOfBanners(cursor.getString(cursor.getColumnIndex("linkValue")));
        break;
      case 5:
        banner.link.setName("playlist_type");
        banner.link.data = getPlaylistWithTracks(cursor.getString(cursor.getColumnIndex("linkValue")));
        break;
      case 6:
        banner.link.setName("series");
        banner.link.data = getSerieById(cursor.getString(cursor.getColumnIndex("linkValue")));
        break;
      case 7:
        banner.link.setName("url");
        banner.link.data = cursor.getString(cursor.getColumnIndex("linkValue"));
        break;
      default:
        banner.link.data = new AlbumInfo();
        ((AlbumInfo)banner.link.data).id = cursor.getString(cursor.getColumnIndex("linkValue"));
        break;
    }
  }


  // Wraps one text argument. A null id is passed through as null.
  private static String[] toArgs(String id) {
    return new String[]{id};
  }

  // Joins text values with the separator, so [a, b] with a comma gives a,b.
  private static String join(String[] ids, String separator){
    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < ids.length; i++){
      if(i > 0){
        sb.append(separator);
      }
      sb.append(ids[i]);
    }
    return sb.toString();
  }

  // Joins int codes with the separator, so {3, 4} gives 3,4.
  private static String join(int[] ids, String separator){
    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < ids.length; i++){
      if(i > 0){
        sb.append(separator);
      }
      sb.append(ids[i]);
    }
    return sb.toString();
  }

  // joins the values, each wrapped in single quotes
  private static String joinNormal(ArrayList<String> ids , String separator){
    // Wraps each value in single quotes without escaping, so [a, b] with a comma gives 'a','b'.
    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < ids.size(); i++){
      sb .append("'");
      sb .append(ids.get(i));
      sb .append("'");
      if(i < ids.size() - 1){
        sb.append(separator);
      }
    }
    return sb.toString();
  }
}
