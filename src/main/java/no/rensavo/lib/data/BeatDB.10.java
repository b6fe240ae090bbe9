package no.rensavo.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.ArtistBio;
import no.rensavo.lib.model.ArtistTop;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.EpisodeOfflineStatus;
import no.rensavo.lib.model.PodcastWithEpisodes;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

public class BeatDB extends SQLiteOpenHelper {

    /**
     * Shared by every instance and held only in memory. It restarts at 1 in each process, so the
     * first value handed out is 2. Values already stored in downloadPriority are never read back
     * into it.
     */
    private static AtomicInteger offlinePriorityCounter = new AtomicInteger(1);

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

    /**
     * Only a stored value of exactly 1 counts as favourite. A missing row gives false.
     */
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

    public ArrayList<EpisodeOfflineStatus> getEpisodesOfflineStatuses() {
        final ArrayList<EpisodeOfflineStatus> list = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        // Only rows with downloadPriority > 0 are read, so markedForDownload is always true here.
        // An episode with isOffline = 1 but priority 0 is not reported.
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

    /**
     * Ids come back in marking order, earliest first. Title and priority are selected but only id
     * is read.
     */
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

    /**
     * Update-then-insert upsert keyed on id. Returns -1 for a null episode, and 0 both when
     * nothing matched and a row was inserted. Any positive value is the number of rows updated.
     * isFavourite, isOffline and downloadPriority are never written here, so refreshing metadata
     * keeps local state.
     */
    public synchronized int updateEpisode(final Episode episode) {
        int updated = 0;

        if (episode == null) {
            Logger.e("cacheEpisode: NULL");
            return -1;
        }

        ContentValues episodeValues;
         // idPodcast is written only when present, so an episode without one does not erase an
         // existing podcast link. The 9 or 8 is only an initial capacity.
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

        // The insert result is not added to updated.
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

    public void setEpisodeFavourite(final String episodeID, final boolean isVisible) {
        final ContentValues values = new ContentValues(1);
        values.put("isFavourite", isVisible ? 1 : 0);
        getWritableDatabase().update("episodes", values, "id=?", toArgs(episodeID));
    }

    /**
     * Marking assigns the next counter value, so downloadPriority records marking order. Unmarking
     * writes 0, which every download query excludes with "downloadPriority > 0". Statuses 2 and 3
     * are kept unless forceDownload is set; 3 is the status that setEpisodeDownloaded(id, true)
     * writes.
     */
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
        if (updatedNum == 0) {
            // With no row for this id, a row holding only id and downloadPriority is inserted, so
            // an episode can be queued before its details are stored.
            getWritableDatabase().insert("episodes", null, values);
        }
    }

    /**
     * Unlike the single-id overload this only updates. Episodes with no stored row get their
     * status changed but nothing in the table. Each episode takes its own counter value, so list
     * order becomes download order.
     */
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

    /**
     * Only isOffline changes; downloadPriority is kept. An episode set back to not downloaded
     * still appears in the download queue queries until its priority is cleared.
     */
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

    public void deleteOfflineEpisodes() {
        final ContentValues values = new ContentValues(2);
        values.put("isOffline", "0");
        values.put("downloadPriority", "0");
        // A null where clause resets every episode row. EpisodeStatusInformer is not touched here.
        getWritableDatabase().update("episodes", values, null, null);
    }

    public void updateEpisodes(final List<Episode> allEpisodes) {
        if(allEpisodes.isEmpty()) {
            return;
        }

        // Iterates a copy, so later changes to the caller's list do not affect the loop. A null
        // list throws at isEmpty().
        final List<Episode> episodesClone = new ArrayList<>(allEpisodes);
        final Date now = new Date();

        for (final Episode episode : episodesClone) {
            updateEpisode(episode);
        }

    }

    /**
     * Returns null for an id that fails present() or when no row is found. retVal.id serves as the
     * found check.
     */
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

    private List<Track> getArtistTracks(final String artistID) {
        final List<Track> retVal = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        // INNER JOIN on albums drops tracks whose album is not stored. The LEFT JOIN keeps tracks
        // with no artist row, leaving artistTitle null.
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

    public void updateArtistsHomescreen(final List<Artist> artist) {
        if (!ValidationUtils.present(artist)) {
            return;
        }

        // The homepage list is replaced as a whole. When present() rejects the input, the previous
        // entries stay.
        getWritableDatabase().delete("artistsInHomepage", null, null);

        for (final Artist it : artist) {
            updateArtist(it);
            final ContentValues values = new ContentValues(1);
            values.put("idArtist", it.id);
            getWritableDatabase().insert("artistsInHomepage", null, values);
        }
    }

    /**
     * No ORDER BY, so SQL does not guarantee insertion order. With the LEFT JOIN, a homepage id
     * that has no artist row still yields an Artist built from null columns.
     */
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

    /**
     * A name that fails present() writes nothing. Otherwise this is an upsert that may create a
     * row with only id and title.
     */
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

    /**
     * Artists not yet stored get a full updateArtist. Stored ones only have favourite set when the
     * flag is true; it is never cleared here and their other columns are not refreshed.
     */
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
        int updatedNum = (int) getWritableDatabase().update(
                "artists",
                values, "id=?",
                toArgs(artist.id));

        if (updatedNum == 0) {
            getWritableDatabase().insert("artists", null, values);
        }

        // The cascade runs with this artist's lists. updateTracksInArtists calls size() on the
        // track list, so getPopularTracks() must not return null.
        updateTracks(artist.getPopularTracks(), true, false);
        updateTracksInArtists(artist.id, artist.getPopularTracks());
        updateAlbumList(artist.getPopularAlbums(), true);
        updateAlbumsInArtists(artist.id, artist.getPopularAlbums());
        updateArtist(artist.id, artist.bio);
    }

    /**
     * Update only; with no artist row for this id the bio is not stored.
     */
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

    /**
     * Upsert; it may insert a row holding only id and the flag.
     */
    public void setArtistFavourite(final String artistID, final boolean isVisible) {
        final ContentValues values = new ContentValues(2);
        values.put("id", artistID);
        values.put("isFavourite", isVisible ? 1 : 0);

        int updatedNum = (int) getWritableDatabase().update(
                "artists",
                values, "id=?",
                toArgs(artistID));

        if (updatedNum == 0) {
            getWritableDatabase().insert("artists", null, values);
        }

    }

    private void updateTracksInArtists(final String artistID, final List<Track> tracks) {
        // Existing links for this artist are deleted first, so the new list replaces the old.
        // Position is the 0-based list index that getArtistTracks sorts by.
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

    /**
     * Links are appended and nothing for this artist is deleted first, so rows from earlier calls
     * remain alongside these. Albums and videos both take positions from 0 in albumInArtist;
     * readers tell them apart by albums.type. This writes trackInArtist, not the tracksInArtists
     * table that getArtist reads.
     */
    public void updateArtistAdapterModel(final ArtistTop artistTopList) {
        updateArtist(artistTopList.getArtist());
        updateAlbums(artistTopList.getAlbums(), 4);
        updateAlbums(artistTopList.getVideos(), 4);
        updateTracks(artistTopList.getTracks(), true, false);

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

        for (int ii = 0; ii < artistTopList.getTracks().size(); ii++) {
            final ContentValues values = new ContentValues(3);
            values.put("idArtist", artistTopList.getArtist().id);
            values.put("idTrack", artistTopList.getTracks().get(ii).id);
            values.put("position", ii);
            getWritableDatabase().insert("trackInArtist", null, values);
        }
    }

    public ArtistTop getArtistAdapterModel(final String artistId) {
        final ArtistTop artistTopList = new ArtistTop();
        artistTopList.setArtist(getArtist(artistId));

        // String.valueOf turns a null artistId into the text "null", which is then matched as an
        // id.
        final String[] typesQuery = new String[]{String.valueOf(artistId), "album"};
        final ArrayList<AlbumInfo> authors = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();

        // The WHERE condition on albumInArtist drops albums with no link row, so that join acts as
        // an inner join. Only type "album" is selected here and "video-single" below.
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

        // Reads trackInArtist, which updateArtistAdapterModel fills, in stored position order.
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

}
