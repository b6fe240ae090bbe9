package no.rensavo.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Rating;
import no.rensavo.lib.model.Review;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * Reads and writes album data. Most single-row writes run an update by key first and insert only
 * when no row matched. A missing row is then created, and an existing row keeps every column not
 * put.
 */
public class BeatDB extends SQLiteOpenHelper {

    /**
     * stores an album together with its tracks and their order in the album
     *
     * @param updateMe album with tracks
     */
    public void updateAlbumWithTracks(AlbumType updateMe) {
        // Each null check returns before anything is written, so this method stores nothing when
        // any part is missing.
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

        // The album row is written first, then the tracks, then the link rows that give each track
        // its position in the album.
        updateAlbumInfo(updateMe.getAlbumInfo(), false);
        updateTracks(updateMe.getTracks(), false, false);
        updateTracksInAlbums(updateMe.getAlbumInfo().id, updateMe.getTracks());
    }

    // albums order is stored per list type
    private void updateAlbumsOrder(List<AlbumInfo> updateMeList, int listType) {
        // An empty or null list returns before the delete, so the stored order for this list type
        // stays as it was.
        if (updateMeList == null || updateMeList.size() == 0) {
            return;
        }

        // delete old order by type
        getWritableDatabase().delete("albumsOrder", "type=?", toArgs(listType));

        // insert albums with new order
        StringBuilder sql = new StringBuilder();
        // INSERT ... SELECT fills columns by position, not by the aliases. The selected values
        // must follow the column order of albumsOrder.
        sql.append(" INSERT INTO albumsOrder ");
        sql.append(" SELECT ");
        sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(updateMeList.get(0).id)) + " as 'idAlbum', ");
        sql.append("'0' as position,");
        sql.append("'" + listType + "' as 'type' ");

        if (updateMeList.size() == 1) {
            getWritableDatabase().execSQL(sql.toString());
        } else {
            // UNION drops duplicate rows. Each row carries its own position, so rows with a
            // repeated id still stay separate.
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
                        // The row at i becomes the first SELECT of the next statement, which
                        // carries the aliases. The loop's own increment then goes on at i+1.
                        i++;
                        sql.append(" INSERT INTO albumsOrder ");
                        sql.append(" SELECT ");
                        sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(updateMeList.get(i).id)) + " as 'idAlbum', ");
                        sql.append("'" + i + "' as position,");
                        sql.append("'" + listType + "' as 'type' ");
                    }
                }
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
        if (!ValidationUtils.present(albumID)) {
            return;
        }

        // Every entry of this type moves down one place to free position 0. For example, positions
        // 0, 1, 2 become 1, 2, 3, and the new album takes 0.
        getWritableDatabase()
                .execSQL("UPDATE albumsOrder SET position = position + 1 WHERE type = ? ",
                        toArgs(type));

        ContentValues values = new ContentValues();
        values.put("idAlbum", albumID);
        values.put("type", type);
        values.put("position", 0);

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

        // This removes the album from the order of every list type.
        getWritableDatabase().delete("albumsOrder", "idAlbum=?", toArgs(albumID));
    }

    /**
     * updates albums from an artist
     *
     * @param updateMeList - list of albums from an artist
     * @param artistID     - artistID whom the albums belong to
     */
    private void updateActorAlbumsOrder(List<AlbumInfo> updateMeList, String artistID) {
        // An empty or null list returns before the delete, so the artist keeps its stored order.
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
        // There is no empty check here, so an empty list clears the artist's albums. The list must
        // not be null, because it is read after the delete.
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
        if (list == null || list.size() == 0) {
            return;
        }

        // The loops below work on a copy, so changes the caller makes to its list do not affect
        // them.
        List<AlbumInfo> albumInfoList = new ArrayList<>(list);

        // Existing ids must be read before the update loop. updateAlbumInfo inserts missing rows,
        // and after it runs every id would count as already stored.
        String[] albumIdArray = new String[albumInfoList.size()];

        for (int i = 0; i < albumInfoList.size(); i++) {
            albumIdArray[i] = albumInfoList.get(i).id;
        }

        // ids of albums already stored
        HashSet<String> existingAlbumIds = getExistingAlbums(albumIdArray);

        // update albums
        for (AlbumInfo albumInfo : albumInfoList) {
            updateAlbumInfo(albumInfo, !skipArtist);
        }

        // make albums favourite again
        for (AlbumInfo albumInfo : albumInfoList) {
            // This applies only to albums stored before this call that are marked favourite in the
            // incoming data.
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
            // Position is the index in the list. An empty list leaves the album with no tracks.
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
        try {
            // synchronous is switched off before the transaction begins. The finally block sets it
            // to NORMAL after endTransaction, even when a write throws, and not to whatever value
            // it had before.
            getWritableDatabase().execSQL("PRAGMA synchronous=OFF");
            getWritableDatabase().beginTransaction();

            // Optional fields are put only when non-null. An update then keeps their stored
            // values, and an insert leaves the column defaults. id, idArtist, type and title are
            // always written, null included.
            ContentValues values = new ContentValues(13);
            values.put("id", updateMe.id);
            values.put("idArtist", updateMe.artistId);
            values.put("type", updateMe.type);
            values.put("title", updateMe.title);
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

            // The update returns the number of matched rows. 0 means the album is not stored yet.
            long rows = getWritableDatabase().update("albums", values, "id=?", toArgs(updateMe.id));
            // in case a row does not match then insert it instead
            if (rows == 0) {
                getWritableDatabase().insert("albums", null, values);
            }

            if (withArtist) {
                // update album by artist
                this.updateArtist(updateMe.artistId, updateMe.artist);
            }

            // Reviews, notes, actors and series are written inside the same transaction. If any of
            // them throws, setTransactionSuccessful is skipped and endTransaction rolls back the
            // album row as well.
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
        if (!ValidationUtils.present(outerAlbumId)) {
            return;
        }

        // Once the album has per-release ratings, the aggregate is left unchanged.
        if (!getReleaseRatings(outerAlbumId).isEmpty())
            return;


        AlbumInfo albumInfo = null;
        Cursor cursor = getReadableDatabase()
                .rawQuery("SELECT albums.*, artists.title as artistTitle FROM albums LEFT OUTER JOIN artists on albums.idArtist = artists.id WHERE albums.id = ?",
                        toArgs(outerAlbumId));

        try {
            if (cursor.moveToFirst()) {
                // Only the last row read is kept. Matching on albums.id normally yields one.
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
        // First rating: with a stored total of 0 and a user value of 4, the album gets rating 4
        // and ratingTotal 1. userRating must not be null in either branch.
        if (albumInfo.rating.total == 0) {
            values = new ContentValues(2);
            values.put("rating", userRating.value);
            values.put("ratingTotal", 1);
        } else {
            values = new ContentValues(1);
            values.put("ratingTotal", userRating.total + 1);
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
        // All five columns are always put, so a null here overwrites a stored value such as
        // coverUrl. Other columns stay untouched on update and get their defaults on insert.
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
        // Only rows with this album as albumID1 are replaced, so the relation is stored in one
        // direction. relatedAlbums must not be null.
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
        ArrayList<AlbumInfo> albumInfoList = new ArrayList<>();

        // With the feature off, an empty list is returned without querying.
        if(!BeatApp.solver().finishedBookEnabled()){
            return albumInfoList;
        }

        // The LEFT JOIN keeps finished rows that have no stored album. Their album columns come
        // back null and are dropped below. Rows are ordered newest first by the time in seconds.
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

        // The loop walks backwards so remove(i) does not skip the next element. An id stored as
        // the text "null" is dropped too.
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
        getWritableDatabase().delete("finishedAlbums", "idAlbum=?", toArgs(albumID));
    }

    /**
     * mark an album as finished
     *
     * @param albumID album id
     */
    public void markAlbumAsFinished(String albumID) {
        ContentValues values = new ContentValues(3);
        values.put("idAlbum", albumID);
        // The time is stored in seconds since the epoch, not milliseconds.
        values.put("time", new Date().getTime() / 1000);
        // Calling this again resets isShown to 0 and renews the time, even for an album already
        // shown.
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

        if (!ValidationUtils.present(albumID))
            return false;

        boolean isFinishedAndShown = false;
        String sql = "SELECT isShown FROM finishedAlbums WHERE idAlbum = ?";
        Cursor cursor = getReadableDatabase().rawQuery(sql, toArgs(albumID));

        try {
            // Only the first row is read. No row means false.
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
        ContentValues values = new ContentValues(1);
        values.put("isFavourite", 0);
        // A null where clause updates every album row.
        getWritableDatabase().update("albums", values, null, null);
    }

    /**
     * get userRating of an album
     *
     * @param albumID album id
     * @return the stored user rating, or an empty rating
     */
    public Rating getUserRating(String albumID) {
        Rating rating = new Rating();

        if (!ValidationUtils.present(albumID)) {
            return rating;
        }


        Cursor cursor = getReadableDatabase()
                .rawQuery("SELECT albumsUserRating.* FROM albumsUserRating WHERE idAlbum = ?", toArgs(albumID));

        try {
            if (cursor.moveToFirst()) {
                // The last row wins. With no row, the empty Rating created above is returned.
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

    public void updateUserRating(String albumID, Rating updateMe) {
        if (!ValidationUtils.present(albumID)) {
            return;
        }

        // A null rating deletes the stored user rating instead of writing one.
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

            // The row is keyed by idAlbum, so there is one user rating per album. The same rating
            // is also written to albumRatings by its rating id.
            long rows = getWritableDatabase().update("albumsUserRating", values, "idAlbum=?", toArgs(albumID));
            // in case a row does not match then insert it instead
            if (rows == 0) {
                getWritableDatabase().insert("albumsUserRating", null, values);
            }

            // update single release rating
            updateSingleReleaseRatings(albumID, updateMe);
        }
    }

    public void deleteUserRating(String albumId) {
        getWritableDatabase().delete("albumsUserRating", "idAlbum=?", toArgs(albumId));

    }

    /**
     * get ratings of an album ordered by position
     *
     * @return ratings of the album
     */
    public ArrayList<Rating> getReleaseRatings(String albumID) {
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
        if (!ValidationUtils.present(albumId)) {
            return;
        }

        List<Rating> rateList = new ArrayList<>(userRating);

        // An empty list returns before the delete, so the stored ratings stay in place. A null
        // list fails in the copy above.
        if (rateList.isEmpty())
            return;

        // Old ratings are deleted first. REPLACE alone would keep ratings that are missing from
        // the new list.
        deleteReleaseRating(albumId);

        // insert ratings
        StringBuilder sql = new StringBuilder();
        // Columns are filled by position, not by the aliases. value and total are put between
        // quotes as they are, while id, type and note go through sqlEscapeString.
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
        }
    }

    /**
     * updates single rating
     *
     * @param albumId album id
     * @param rate    rating class
     */
    public void updateSingleReleaseRatings(String albumId, Rating rate) {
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

        // The match is on the rating id, not the album. position is not put, so an update keeps
        // the stored one and an insert takes the column default.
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
        getWritableDatabase().delete("albumRatings", "idAlbum=?", toArgs(albumId));
    }

    /**
     * delete single rating by rating id
     *
     * @param ratingId rating id
     */
    public void deleteSingleReleaseRating(String ratingId) {
        getWritableDatabase().delete("albumRatings", "id=?", toArgs(ratingId));
    }


    /**
     * add review
     *
     * @param reviews list of reviews
     * @param albumId given album id
     */
    private void updateReview(String albumId, ArrayList<Review> reviews) {
        // A null or empty list keeps the reviews already stored for the album.
        if (reviews != null && reviews.size() > 0) {
            deleteReview(albumId);

            for (int i = 0; i < reviews.size(); i++) {
                ContentValues values = new ContentValues(5);
                values.put("publication", reviews.get(i).publication);
                values.put("title", reviews.get(i).title);
                values.put("url", reviews.get(i).url);
                values.put("albumId", albumId);
                // publication_date, score and score.scale must be non-null for every review.
                values.put("publication_dateInt", reviews.get(i).publication_date.getTime());
                long reviewId = getWritableDatabase().insert("reviews", null, values);

                // insert returns -1 on failure, and the score and scale rows are then skipped.
                // Each child row points to its parent through the id the parent insert returned.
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
        // The current reviews are read first to get their score and scale ids. Each of the three
        // rows is then deleted by its own id.
        ArrayList<Review> existingReviews = getAlbumReviews(outerAlbumID);

        for (int i = 0; i < existingReviews.size(); i++) {
            getWritableDatabase().delete("reviews", "id=?", toArgs(existingReviews.get(i).id));
            getWritableDatabase().delete("reviewScore", "id=?", toArgs(existingReviews.get(i).score.id));
            getWritableDatabase().delete("reviewScoreScale", "id=?", toArgs(existingReviews.get(i).score.scale.id));
        }
    }
}
