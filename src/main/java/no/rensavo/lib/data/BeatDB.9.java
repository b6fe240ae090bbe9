package no.rensavo.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import no.rensavo.lib.model.Actor;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.Note;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.PodcastInfo;
import no.rensavo.lib.model.Series;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackOfflineStatus;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

public class BeatDB extends SQLiteOpenHelper {

    private static AtomicInteger offlinePriorityCounter = new AtomicInteger(1);

    private void updateNote(String albumId, ArrayList<Note> notes) {
        if (notes != null) {
            // A null or empty list leaves the stored notes untouched. A non-empty list replaces
            // every note of the album.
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

    public void updateSeries(Series serie, String albumId) {
        if (serie != null && ValidationUtils.present(albumId)) {
            ContentValues values = new ContentValues(4);
            values.put("id", serie.id);
            // Absent fields are not put, so an update keeps the column's stored value instead of
            // clearing it.
            if (ValidationUtils.present(serie.name))
                values.put("name", serie.name);
            if (ValidationUtils.present(serie.description))
                values.put("description", serie.description);
            if (ValidationUtils.present(serie.image))
                values.put("coverUrl", serie.image);
            // Update first and insert only when no row matched, so repeated calls keep one row per
            // series id.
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
        // Unlike the overload taking an albumId, this one requires a name before anything is
        // stored.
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
            // An empty release list keeps the stored release rows. A non-empty list replaces them
            // all.
            if (serie.releases.size() > 0) {
                deleteSeriesReleases(serie.id);
                for (int i = 0; i < serie.releases.size(); i++) {
                    ContentValues valuesRelease = new ContentValues(3);
                    valuesRelease.put("albumId", serie.releases.get(i).id);
                    valuesRelease.put("seriesId", serie.id);
                    // Without a series on the release, releaseNumber is left out of the row.
                    if (ValidationUtils.present(serie.releases.get(i).series))
                        valuesRelease.put("releaseNumber", serie.releases.get(i).series.release_number);
                    getWritableDatabase().insert("serieReleases", null, valuesRelease);
                    if (recursive)
                        updateAlbumInfo(serie.releases.get(i), true);
                }
            }
        }
    }

    private void deleteSeriesReleases(String serieId) {
        getWritableDatabase().delete("serieReleases", "seriesId=?", toArgs(serieId));
    }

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
        // When nothing matches, an empty Series is returned rather than null.
        return subreleases ? getSeriesReleases(result) : result;
    }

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

    private Series getSeriesReleases(Series result) {
        // Without an id there is nothing to join on, so the series is returned with no releases
        // added.
        if (!ValidationUtils.present(result.id))
            return result;
        // The inner joins drop any release whose album or artist row is missing.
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
                    // Each release gets its own new Series object, so setting its release_number
                    // does not change the number of the other releases or of result.
                    releaseAlbum.series = new Series(result);
                    releaseAlbum.series.release_number = cursor.getInt(cursor.getColumnIndex("releaseNumber"));
                    result.releases.add(releaseAlbum);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Collections.sort(result.releases, new AlbumInfo.ComparatorAlbumId());
        return result;
    }

    private void updateActors(String albumId, ArrayList<Actor> actors) {
        if (actors != null) {
            // A null or empty list leaves the stored actors untouched. A non-empty list replaces
            // every actor of the album.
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
        // An unknown track id reads as not favourite.
        return false;
    }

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

    public ArrayList<Track> getAllLikedTracks() {
        ArrayList<Track> result = new ArrayList<>();

        // The three sources are tracks favourited directly, tracks in a favourited playlist and
        // tracks in a favourited album. UNION drops duplicates, so a track found by more than one
        // source is listed once.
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

    /**
     * Returns -1 for a null track or one without a title, 0 when the row was inserted, and
     * otherwise the number of rows updated. synchronized keeps the update-then-insert pair from
     * interleaving with the other synchronized writers on this instance.
     */
    public synchronized int updateTrack(Track track) {
        if (track != null && ValidationUtils.present(track.title)) {
            // downloadPriority and isOffline are not put, so an update keeps the track's download
            // state. isFavourite is overwritten with the value in track.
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

    public void setTrackFavourite(String trackId, boolean state) {
        ContentValues values = new ContentValues(1);
        values.put("isFavourite", state ? 1 : 0);
        getWritableDatabase().update("tracks", values, "id=?", toArgs(trackId));
    }

    public synchronized void setTrackInFavouritePlaylist(String trackId, boolean add) {
        // The delete and the MAX query use the literal "1", which must stay equal to this id.
        final String playlistId = "1";//favourite playlist
        // first delete the track from favourites, just to make sure this call is idempotent
        getWritableDatabase().delete("tracksInPlaylists", "idPlaylist=? AND idTrack=?", new String[]{"1", String.valueOf(trackId)});
        if (add) {
            int position = 0;
            // MAX always yields one row, so moveToFirst succeeds even for an empty playlist. With
            // positions 0 to 4 present, MAX is 4 and the new track goes to 5.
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
        // id is included so that, when no row matches, the insert creates a row holding only the
        // id and the priority.
        values.put("id", trackId);
        // Each marked track takes the next counter value, so ordering by downloadPriority gives
        // the order tracks were marked. The first value handed out is 2. Zero means not marked.
        values.put("downloadPriority", state ? offlinePriorityCounter.incrementAndGet() : 0);
        getWritableDatabase().update("tracks", values, "id=?", toArgs(trackId));
        if (getWritableDatabase().update("tracks", values, "id=?", toArgs(trackId)) == 0) {
            getWritableDatabase().insert("tracks", null, values);
        }
    }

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
            // Tracks get increasing priorities in list order, so the playlist order is kept in the
            // download queue. With no insert here, tracks that have no row are not marked in the
            // table.
            values.put("downloadPriority", state ? offlinePriorityCounter.incrementAndGet() : 0);
            getWritableDatabase().update("tracks", values, "id=?", toArgs(track.id));
        }
    }

    public synchronized void setTrackDownloaded(String trackId, boolean downloaded) {
        // downloadPriority is left as it is, so the track stays in the offline status lists.
        if (downloaded) {
            TrackStatusInformer.setStatus(trackId, 3);
        } else {
            TrackStatusInformer.setStatus(trackId, 0);
        }
        ContentValues values = new ContentValues(1);
        values.put("isOffline", downloaded ? 1 : 0);
        getWritableDatabase().update("tracks", values, "id=?", toArgs(trackId));

    }

    public void deleteOfflineTracks() {
        ContentValues values = new ContentValues(1);
        values.put("isOffline", "0");
        getWritableDatabase().update("albums", values, null, null);
        getWritableDatabase().update("playlists", values, null, null);
        // Put only after albums and playlists are updated, so those tables get only isOffline and
        // the downloadPriority column is written to tracks alone.
        values.put("downloadPriority", "0");
        getWritableDatabase().update("tracks", values, null, null);
    }

    public void updateTracks(List<Track> tracks, boolean skipArtist, boolean checkLocalAlbum) {
        // An empty list writes nothing.
        if (tracks.isEmpty()) {
            return;
        }
        // The loop walks over a copy of the list.
        ArrayList<Track> normalizedTracks = new ArrayList<>(tracks);
        for (Track track : normalizedTracks) {
            // updateTrack returns 0 only when no row matched and one was inserted, so the artist
            // is written only for tracks new to the table. A return of -1 (no title) also skips
            // it.
            if (updateTrack(track) == 0) {
                if (!skipArtist) {
                    updateArtist(track.artistId, track.artistTitle);
                }
            }
            if (checkLocalAlbum) {
                updateAlbumInfoFromTrack(track);
            }
        }
    }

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

    /**
     * The whole list is written under the lock, so other synchronized writers cannot run between
     * two podcasts.
     */
    public synchronized void updatePodcastsList(List<PodcastInfo> podcastInfos) {
        for (PodcastInfo podcastInfo : podcastInfos) {
            updatePodcast(podcastInfo);
        }
    }

    public void updatePodcast(PodcastInfo podcastInfo) {
        ContentValues values = new ContentValues(4);
        values.put("id", podcastInfo.id);
        values.put("name", podcastInfo.name);
        values.put("description", podcastInfo.description);
        // The podcast's logo is stored in the coverUrl column.
        values.put("coverUrl", podcastInfo.logo);
        // Insert only when no row with this id was updated, so repeated calls keep one row per id.
        if (getWritableDatabase().update("podcasts", values, "id=?", toArgs(podcastInfo.id)) == 0) {
            getWritableDatabase().insert("podcasts", null, values);
        }
    }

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
        // Returns null when no episode has this id.
        return null;
    }

}
