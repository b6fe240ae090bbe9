package no.rensavo.lib.data;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for the local music library database.
 */
public class BeatDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "BeatDB";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs. Lowering it calls
     * onDowngrade, and SQLiteOpenHelper's default onDowngrade throws.
     */
    private static final int DB_VERSION = 80;
    public static final String FAVOURITE_TRACKS_PLAYLIST_ID = "1";
    /**
     * The album id is tested inside the join condition, which for an inner join filters the same
     * way a WHERE would. The second INNER JOIN drops tracks whose idAlbum has no albums row.
     */
    private static final String TRACKS_IN_ALBUM_QUERY = "SELECT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM tracksInAlbums " +
            "INNER JOIN tracks ON tracksInAlbums.idTrack = tracks.id AND tracksInAlbums.idAlbum = ?" +
            "INNER JOIN albums ON tracks.idAlbum = albums.id " +
            "LEFT OUTER JOIN artists ON tracks.idArtist = artists.id " +
            "ORDER BY tracksInAlbums.position";

    /**
     * Outer joins keep favourite tracks that have no album or artist row; their titles come back
     * NULL.
     */
    private static final String FAVOURITES_TRACKS_QUERY = "SELECT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM tracks " +
            "LEFT OUTER JOIN albums ON tracks.idAlbum = albums.id " +
            "LEFT OUTER JOIN artists ON tracks.idArtist = artists.id " +
            "WHERE tracks.isFavourite = 1 ORDER BY tracks.title";

    private static final String ALBUM_NOTES = "SELECT albumnotes.*  FROM albumnotes WHERE albumId = ?";
    private static final String ALBUM_ACTORS = "SELECT actors.*  FROM actors WHERE albumId = ?";
    /**
     * The LEFT joins keep reviews that have no score or scale, with NULL in those columns. A
     * review with several score rows appears once per score.
     */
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

    private static final String ARTIST_FAVOURITE = "SELECT artists.* " +
            "FROM artists " +
            "WHERE artists.isFavourite = 1 ";

    private static final String EPISODES_QUERY = "SELECT episodes.* " +
            "FROM episodes " +
            "WHERE episodes.id = ? ";

    private static final String EPISODES_BY_PODCAST_ID_QUERY = "SELECT episodes.* " +
            "FROM episodes " +
            "WHERE episodes.idPodcast = ? " +
            "ORDER BY episodes.episode_number";

    private static final String PODCAST_QUERY = "SELECT podcasts.* " +
            "FROM podcasts " +
            "WHERE podcasts.id = ? " +
            "ORDER BY podcasts.id DESC";

    private static final String PODCASTS_HOMEPAGE = "SELECT podcasts.* FROM podcasts " +
            "ORDER BY podcasts.id ";

    private static final String ARTIST_HOME_SCREEN = "SELECT artists.* FROM artistsInHomepage " +
            "LEFT JOIN artists ON artistsInHomepage.idArtist = artists.id ";

    /**
     * Reads trackInArtist, a different table from the tracksInArtists used by
     * TRACKS_IN_ARTIST_QUERY.
     */
    private static final String TRACKS_BY_ARTIST_ID = "SELECT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM trackInArtist " +
            "INNER JOIN tracks ON trackInArtist.idTrack = tracks.id AND trackInArtist.idArtist = ?" +
            "INNER JOIN albums ON tracks.idAlbum = albums.id " +
            "LEFT OUTER JOIN artists ON tracks.idArtist = artists.id " +
            "ORDER BY trackInArtist.position";

    /**
     * Takes one argument. An album is returned only when its own idArtist is this artist and it
     * also has an albumsInArtists entry for that artist.
     */
    private static final String ARTIST_ALBUMS_QUERY = "SELECT artists.title as artistTitle, albums.* FROM artists " +
                    "INNER JOIN albums ON albums.idArtist = artists.id " +
                    "AND artists.id = ? " +
                    "INNER JOIN albumsInArtists ON albums.id = albumsInArtists.idAlbum " +
                    "AND albumsInArtists.idArtist = artists.id " +
                    "ORDER BY albumsInArtists.position";

    /**
     * The actor id is looked up in artists, so artistTitle is the title of the artists row for the
     * actor, not for the album's idArtist.
     */
    private static final String ACTORS_ALBUMS_QUERY = "SELECT artists.title as artistTitle, albums.* " +
                    "FROM actorAlbums " +
                    "LEFT JOIN albums ON albums.id = actorAlbums.idAlbum " +
                    "LEFT JOIN artists ON actorAlbums.idActor = artists.id " +
                    "WHERE actorAlbums.idActor = ? " +
                    "ORDER BY actorAlbums.position";

    private static final String SERIES_ALBUMS_QUERY = "SELECT serieReleases.albumId, serieReleases.releaseNumber, artists.title as artistTitle, albums.* FROM artists " +
                    "INNER JOIN albums ON albums.idArtist = artists.id " +
                    "INNER JOIN serieReleases ON albums.id = serieReleases.albumId " +
                    "WHERE serieReleases.seriesId = ? " +
                    "ORDER BY serieReleases.albumId ASC ";

    /**
     * The WHERE on playlistsOrder.type drops playlists that have no order row, so the LEFT JOIN
     * behaves as an inner join.
     */
    private static final String PLAYLISTS_BY_TYPE_QUERY = "SELECT DISTINCT playlists.* FROM playlists " +
                    "LEFT JOIN playlistsOrder on playlists.id = playlistsOrder.idPlaylist " +
                    "WHERE playlistsOrder.type = ? " +
                    "ORDER BY playlistsOrder.position";

    /**
     * Because position is selected, DISTINCT keeps one row per id and position pair. A playlist
     * listed at two positions under the same type appears twice.
     */
    private static final String PLAYLISTS_IDS_BY_TYPE_QUERY = "SELECT DISTINCT playlists.id , playlistsOrder.position FROM playlists " +
                    "LEFT JOIN playlistsOrder on playlists.id = playlistsOrder.idPlaylist " +
                    "WHERE playlistsOrder.type = ? " +
                    "ORDER BY playlistsOrder.position";

    private static final String MY_AND_FAVOURITE_PLAYLISTS_QUERY = "SELECT playlists.* FROM playlists " +
                    "WHERE isFavourite = 1 OR writePermission = 1 " +
                    "ORDER BY playlists.id ";

    private static final String PLAYLIST_INFO_QUERY =
            "SELECT playlists.* " +
                    "FROM playlists " +
                    "WHERE playlists.id = ?";

    /**
     * The IS NOT NULL test skips group entries whose playlist row is absent.
     */
    private static final String PLAYLIST_INFO_FOR_GROUPS_QUERY =
            "SELECT playlists.* " +
                    "FROM playlistInGroup " +
                    "LEFT JOIN playlists on playlists.id = playlistInGroup.idPlaylist " +
                    "WHERE playlistInGroup.idGroup = ? " +
                    "AND playlists.id IS NOT NULL " +
                    "ORDER BY position";


    /**
     * Keep this filter identical to MY_AND_FAVOURITE_PLAYLISTS_QUERY so the id list matches the
     * full rows.
     */
    private static final String MY_AND_FAVOURITE_PLAYLISTS_IDS_QUERY =
                    "SELECT playlists.id FROM playlists " +
                    "WHERE isFavourite = 1 OR writePermission = 1";

    /**
     * Bind three arguments in this order: the albumsOrder type, the albums.type, then the row
     * limit. The position IS NOT NULL test drops albums with no order row of that type, so the
     * LEFT JOIN acts as an inner join. SQLite treats a negative LIMIT as no limit.
     */
    private static final String FAVOURITE_ALBUMS_QUERY = "SELECT albums.*, artists.title as artistTitle FROM albums " +
                    "LEFT JOIN albumsOrder on albums.id = albumsOrder.idAlbum and albumsOrder.type = ? " +
                    "LEFT OUTER JOIN artists on albums.idArtist = artists.id " +
                    "WHERE albums.isFavourite = 1 AND albumsOrder.position IS NOT NULL AND albums.type = ? " +
                    "ORDER BY albumsOrder.position LIMIT ? ";

    /**
     * Same as FAVOURITE_ALBUMS_QUERY but without the albums.type filter, so it takes two
     * arguments: the order type, then the limit.
     */
    private static final String FAVOURITE_ALBUMS_QUERY_FABEL = "SELECT albums.*, artists.title as artistTitle FROM albums " +
            "LEFT JOIN albumsOrder on albums.id = albumsOrder.idAlbum and albumsOrder.type = ? " +
            "LEFT OUTER JOIN artists on albums.idArtist = artists.id " +
            "WHERE albums.isFavourite = 1 AND albumsOrder.position IS NOT NULL " +
            "ORDER BY albumsOrder.position LIMIT ? ";

    /**
     * Takes two arguments: the order type, then the limit. Only albums with a position for that
     * type are returned.
     */
    private static final String ALBUMS_BY_TYPE_QUERY = "SELECT albums.*, artists.title as artistTitle FROM albums " +
                    "LEFT JOIN albumsOrder on albums.id = albumsOrder.idAlbum and albumsOrder.type = ? " +
                    "LEFT OUTER JOIN artists on albums.idArtist = artists.id " +
                    "WHERE albumsOrder.position IS NOT NULL " +
                    "ORDER BY albumsOrder.position LIMIT ? ";


    private static final String ALBUM_INFO_QUERY =
            "SELECT albums.*, artists.title as artistTitle " +
                    "FROM albums " +
                    "LEFT OUTER JOIN artists on albums.idArtist = artists.id " +
                    "WHERE albums.id = ?";

    private static final String OFFLINE_ALBUMS_BY_TRACK_ID = "SELECT albums.*, artists.title as artistTitle " +
            "FROM albums " +
            "INNER JOIN tracksInAlbums " +
            "ON albums.id = tracksInAlbums.idAlbum " +
            "AND tracksInAlbums.idTrack = ? " +
            "LEFT OUTER JOIN artists on albums.idArtist = artists.id " +
            "WHERE albums.isOffline = 1" ;

    /**
     * The IS NOT NULL test skips group entries whose album row is absent.
     */
    private static final String ALBUM_INFO_FOR_GROUPS_QUERY =
            "SELECT albums.*, artists.title as artistTitle " +
                    "FROM albumInGroup " +
                    "LEFT JOIN albums on albums.id = albumInGroup.idAlbum " +
                    "LEFT OUTER JOIN artists on albums.idArtist = artists.id " +
                    "WHERE albumInGroup.idGroup = ? " +
                    "AND albums.id IS NOT NULL " +
                    "ORDER BY position";

    /**
     * With no % or _, LIKE works as a case-insensitive equality test; the dot is an ordinary
     * character.
     */
    private static final String REPORTS_STARTED = "SELECT * FROM reports WHERE reports.event LIKE 'play.started' ";

    private static final String REPORTS_PROGRESS = "SELECT * FROM reports WHERE reports.event LIKE 'play.progress' ";

    private static final String REPORTS_ENDED = "SELECT * FROM reports WHERE reports.event LIKE 'play.ended' ";

    private static final String BANNER = "SELECT banners.* FROM banners WHERE banners.id = ? ";

    private static final String BANNERS_FROM_GROUP = "SELECT banners.* FROM bannersInGroup " +
            "LEFT JOIN banners on banners.id = bannersInGroup.idBanner " +
            "WHERE bannersInGroup.idGroup = ? ORDER BY position";

    private static final String PENDING_ACTIONS_QUERY = "SELECT pendingActions.* FROM pendingActions " +
            "WHERE pendingActions.isCompleted = ? ORDER BY pendingActions.id";

    /**
     * The %1$s placeholder is filled in with String.format before the query runs. The caller must
     * pass the type list as text that is already quoted and comma-separated, because it is not a
     * bound argument. SQLite accepts an empty list and then matches no rows.
     */
    private static final String PENDING_ACTIONS_QUERY_BY_TYPES = "SELECT pendingActions.* FROM pendingActions " +
            "WHERE pendingActions.type IN ( %1$s ) ORDER BY pendingActions.id";

    /**
     * Both placeholders are filled in with String.format. Any literal percent sign added to this
     * string must be written as %%. A % or _ inside the substituted entity id acts as a LIKE
     * wildcard. With no wildcards, LIKE compares ASCII letters case-insensitively.
     */
    private static final String PENDING_ACTIONS_QUERY_BY_TYPES_AND_ENTITY_ID =
            "SELECT pendingActions.* FROM pendingActions " +
            "WHERE pendingActions.type IN ( %1$s ) AND pendingActions.param1 LIKE '%2$s' ORDER BY pendingActions.id";

    private static final String RATING_FOR_RELEASE = "SELECT albumRatings.* FROM albumRatings WHERE idAlbum = ? ORDER BY position";


    /**
     * Collects tracks liked directly, through a favourite playlist, or through a favourite album.
     * UNION and IN both remove duplicates, so a track liked in all three ways appears once. Any
     * non-zero flag counts; a NULL flag does not.
     */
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

    /**
     * The LEFT JOIN keeps recentlyPlayed ids that have no tracks row; those come back with all
     * track columns NULL.
     */
    private static final String GET_RECENTLY_PLAYED_ONLINE = "SELECT tracks.*, artists.title AS artistTitle, albums.title AS albumTitle FROM recentlyPlayed " +
            "LEFT JOIN tracks ON recentlyPlayed.id = tracks.id " +
            "LEFT JOIN artists ON tracks.idArtist = artists.id " +
            "LEFT JOIN albums ON tracks.idAlbum = albums.id " +
            "ORDER BY lastPlayInt DESC";

    /**
     * The isOffline test also drops recently played ids that have no tracks row.
     */
    private static final String GET_RECENTLY_PLAYED_OFFLINE = "SELECT tracks.*, artists.title AS artistTitle, albums.title AS albumTitle FROM recentlyPlayed " +
            "LEFT JOIN tracks ON recentlyPlayed.id = tracks.id " +
            "LEFT JOIN artists ON tracks.idArtist = artists.id " +
            "LEFT JOIN albums ON tracks.idAlbum = albums.id " +
            "WHERE tracks.isOffline = 1 " +
            "ORDER BY lastPlayInt DESC";


    /**
     * Keeps only the 20 rows with the largest lastPlayInt and deletes the rest. Rows tied with the
     * twentieth value may be kept or removed in any order.
     */
    private static final String DELETE_LAST_RECENTLY_PLAYED = "DELETE FROM recentlyPlayed " +
            "WHERE id NOT IN (SELECT id FROM recentlyPlayed ORDER BY lastPlayInt DESC LIMIT 20) ";

    /**
     * Matches the four-character text 'null' stored as an id, not SQL NULL. Rows whose id is NULL
     * are left untouched.
     */
    private static final String DELETE_LAST_RECENTLY_PLAYED_NULL = "DELETE FROM recentlyPlayed WHERE id = 'null' ";


    private static final String GET_TRACK_PROGRESSES = "SELECT * FROM trackProgress ";

    /**
     * Returns only the single most recently changed progress row, or nothing when the table is
     * empty.
     */
    private static final String GET_LAST_PROGRESSES = "SELECT * FROM trackProgress ORDER BY changedInt DESC LIMIT 1 ";

    private static final String GET_BOOKMARK_BY_TRACK_ID = "SELECT * FROM bookmarks " +
            "WHERE bookmarks.track_id = ? " +
            "ORDER BY track_id";

    private static final String GET_BOOKMARK_BY_ID = "SELECT * FROM bookmarks " +
            "WHERE bookmarks.id = ? " +
            "ORDER BY track_id";

    private static final String GET_BOOKMARK_BY_RELEASE_ID = "SELECT * FROM bookmarks " +
            "WHERE bookmarks.track_id IN " +
            "( " +
            "SELECT tracksInAlbums.idTrack FROM tracksInAlbums " +
            "WHERE tracksInAlbums.idAlbum = ? " +
            ") " +
            "ORDER BY track_id";

    private static final String GET_BOOKMARKS = "SELECT * FROM bookmarks ORDER BY track_id";

    private static final String GET_RELEASE_PROGRESSES = "SELECT trackProgress.* FROM trackProgress " +
            "LEFT JOIN tracks on tracks.id = trackProgress.track_id " +
            "WHERE tracks.idAlbum = ? ORDER BY changedInt DESC ";

    /**
     * The subquery picks at most 15 albums that have a track with stop_position above zero. The
     * outer query then joins every track of each album, so albumsDuration sums the whole album.
     * lastProgress from the subquery sets the final order.
     */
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

    private static final String GET_FINISHED_ALBUMS = "SELECT albums.*, artists.title as artistTitle FROM finishedAlbums " +
            " LEFT JOIN albums ON finishedAlbums.idAlbum = albums.id " +
            " LEFT JOIN artists on albums.idArtist = artists.id " +
            " WHERE finishedAlbums.time IS NOT NULL " +
            " ORDER BY finishedAlbums.time DESC ";

    /**
     * isShown must be exactly 0; a NULL value does not match.
     */
    private static final String GET_FINISHED_AND_NOT_SHOWN_ALBUMS = "SELECT albums.*, artists.title as artistTitle FROM finishedAlbums " +
            " LEFT JOIN albums ON finishedAlbums.idAlbum = albums.id " +
            " LEFT JOIN artists on albums.idArtist = artists.id " +
            " WHERE finishedAlbums.time IS NOT NULL AND finishedAlbums.isShown = 0" +
            " ORDER BY finishedAlbums.time DESC ";

    private static final String SINGLE_GROUP_OF_ALBUMS = "SELECT * FROM groupsOfAlbums WHERE groupsOfAlbums.id = ? ORDER BY position";

    private static final String GROUPS_OF_ALBUMS = "SELECT * FROM groupsOfAlbums WHERE groupsOfAlbums.type = ? ORDER BY position";

    private static final String GROUPS_OF_PLAYLISTS = "SELECT * FROM groupsOfPlaylists ORDER BY position";

    private static final String SINGLE_GROUP_OF_PLAYLISTS = "SELECT * FROM groupsOfPlaylists WHERE groupsOfPlaylists.id = ? ORDER BY position";
    private static final String SINGLE_GROUP_OF_ALBUMS_SHORT = "SELECT * FROM albumInGroup WHERE albumInGroup.idGroup = ? ORDER BY position";
    private static final String SINGLE_GROUP_OF_PLAYLISTS_SHORT = "SELECT * FROM playlistInGroup WHERE playlistInGroup.idGroup = ? ORDER BY position";
    private static final String SINGLE_GROUP_OF_BANNERS = "SELECT * FROM bannersGroup WHERE bannersGroup.id = ? ORDER BY position";


    private static final String SIMILAR_ALBUMS = "SELECT albums.*, artists.title as artistTitle FROM albums LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albums.id in (SELECT albumID2 FROM similarAlbums WHERE albumID1 = ?) ";

    /**
     * LIMIT 1 comes without ORDER BY, so for an album in several series, which series is returned
     * is not fixed.
     */
    private static final String SERIES_BY_ALBUM_ID = "SELECT series.*, serieReleases.releaseNumber  FROM series " +
            "LEFT JOIN serieReleases ON series.id = serieReleases.seriesId " +
            "WHERE serieReleases.albumId = ? LIMIT 1 ";

    private static final String SERIES_BY_ID = "SELECT series.* FROM series " +
            "WHERE series.id = ? LIMIT 1 ";

    private static final String GET_FEED_EVENTS = "SELECT * FROM feedEvents ORDER BY feedEvents.id DESC";

    /**
     * Reads albumInArtist, not the albumsInArtists used by ARTIST_ALBUMS_QUERY. Takes the artist
     * id first, then the album type.
     */
    private static final String ALBUMS_BY_ARTIST_ID = "SELECT albums.*, artists.title as artistTitle FROM albums " +
            "LEFT OUTER JOIN artists on albums.idArtist = artists.id " +
            "LEFT OUTER JOIN albumInArtist on albumInArtist.idAlbum = albums.id " +
            "WHERE albumInArtist.idArtist = ? " +
            "AND albums.type = ? " +
            "ORDER BY albumInArtist.position";

    private static final String ALBUMS_BY_GROUP_ID = "SELECT albums.*, artists.title as artistTitle FROM albums " +
            "LEFT JOIN artists on albums.idArtist = artists.id " +
            "LEFT JOIN albumInGroup on albumInGroup.idAlbum = albums.id " +
            "WHERE albumInGroup.idGroup = ? " +
            "ORDER BY albumInGroup.position";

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

    private static final String OFFLINE_TRACKS_QUERY = "SELECT tracks.*, albums.title AS albumTitle, artists.title AS artistTitle FROM tracks " +
                    "LEFT OUTER JOIN albums ON tracks.idAlbum = albums.id " +
                    "LEFT OUTER JOIN artists ON tracks.idArtist = artists.id " +
                    "WHERE tracks.isOffline = 1 ";

    private static final String OFFLINE_PLAYLISTS_BY_TRACK_ID = "SELECT playlists.* FROM playlists " +
                    "INNER JOIN tracksInPlaylists " +
                    "ON playlists.id = tracksInPlaylists.idPlaylist " +
                    "AND tracksInPlaylists.idTrack = ? " +
                    "WHERE playlists.isOffline = 1" ;

    /**
     * Albums with no artist row have a NULL artistTitle, which SQLite sorts before any text.
     */
    private static final String OFFLINE_ALBUMS_QUERY = "SELECT albums.*, artists.title as artistTitle FROM albums " +
            "LEFT JOIN artists ON albums.idArtist = artists.id " +
                    "WHERE albums.isOffline = 1 ORDER BY artistTitle, albums.title";

    private static final String OFFLINE_PLAYLISTS_QUERY =
                "SELECT playlists.* FROM playlists " +
                "WHERE playlists.isOffline = 1 ORDER BY playlists.title";
    /**
     * Only tracks with a positive downloadPriority are listed; zero, negative or NULL values are
     * skipped. Lower positive values come first.
     */
    private static final String OFFLINE_TRACK_IDS_QUERY =
            "SELECT tracks.id, tracks.downloadPriority , tracks.title FROM tracks WHERE downloadPriority > 0 ORDER BY downloadPriority";

    private static final String OFFLINE_TRACK_IDS_STATUSES_QUERY =
            "SELECT id, isOffline, downloadPriority FROM tracks WHERE downloadPriority > 0";

    private static final String OFFLINE_EPISODE_IDS_QUERY =
            "SELECT episodes.id, episodes.downloadPriority , episodes.title FROM episodes WHERE downloadPriority > 0 ORDER BY downloadPriority";

    private static final String OFFLINE_EPISODE_IDS_STATUSES_QUERY =
            "SELECT id, isOffline, downloadPriority FROM episodes WHERE downloadPriority > 0";

    private static final String OFFLINE_EPISODES_QUERY =
            "SELECT episodes.* FROM episodes " +
                    "WHERE episodes.isOffline = 1 ORDER BY episodes.title";
}
