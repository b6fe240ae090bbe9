package no.rensavo.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import no.rensavo.lib.model.Actor;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.Note;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Review;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.model.UserEvent;
import no.rensavo.lib.utils.Logger;

/**
 * Helper methods for easier sql data creation and modification
 */
public class BeatDB extends SQLiteOpenHelper {
	
    private static final String ID = "id";
    private static final String TABLE_PLAYLISTS = "playlists";

    private static final String TABLE_PLAYLISTS_ORDER = "playlistsOrder";
    private static final String TABLE_PLAYLIST_TRACK = "tracksInPlaylists";
    private static final String TABLE_TRACK = "tracks";
    private static final String TABLE_ALBUM = "albums";
    private static final String TABLE_GROUPS_OF_ALBUMS = "groupsOfAlbums";

    private static final String TABLE_FEED_EVENTS = "feedEvents";

    public PlaylistInfo getPlaylistInfo(String idplaylist) {
        String selectQuery = "SELECT " + TABLE_PLAYLISTS + ".* FROM " + TABLE_PLAYLISTS + " WHERE " + TABLE_PLAYLISTS + ".id = ?";
        PlaylistInfo playlist = null;
        Cursor c = getReadableDatabase().rawQuery(selectQuery, toArgs(idplaylist));
        try {
            // Returns null when no row matches. If several rows matched, the last one read would
            // be returned.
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

    public ArrayList<PlaylistInfo> getOfflinePlaylistsByTrackId(String idtrack) {
        ArrayList<PlaylistInfo> playlists = new ArrayList<>();
        // The track filter sits in the ON clause; with an INNER JOIN this has the same effect as
        // filtering in WHERE. A playlist that holds the track more than once appears once per link
        // row.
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

    /**
     * Returns false both when the row is missing and when isOffline is not 1.
     */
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

    public PlaylistType updateAutoloadIndicatorPlaylistWithTracks(PlaylistType p) {
        Log.e("ID playlist:", String.valueOf(p.getId()));
            String selectQuery = "SELECT isOffline FROM " + TABLE_PLAYLISTS +" WHERE id = ?";

            Cursor c = getWritableDatabase().rawQuery(selectQuery, toArgs(p.getId()));

            try {
                // When no row exists the flag on the passed object is left unchanged.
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

    public AlbumType updateAutoloadIndicatorAlbumWithTracks(AlbumType a) {
        Log.e("ID Album:", String.valueOf(a.getId()));
            String selectQuery = "SELECT isOffline FROM " + TABLE_ALBUM +" WHERE id = ?";

            Cursor c = getWritableDatabase().rawQuery(selectQuery, toArgs(a.getId()));

            try {
                // When no row exists the flag on the passed object is left unchanged.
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

    public ArrayList<PlaylistInfo> updateAutoloadIndicatorPlaylistsInfo(ArrayList<PlaylistInfo> playlists) {
        // An empty list returns unchanged, which also avoids building an empty IN () clause.
        if(playlists.size() == 0) {
            return playlists;
        }

        // Ids are de-duplicated so each placeholder is bound once. For ids a, b, a the query binds
        // "a, b".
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
                                // Every playlist with a matching id gets the flag, including
                                // duplicates in the list. Playlists with no stored row keep their
                                // current isAutoLoad.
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

    public void updatePlaylistsInfo(List<PlaylistInfo> modelPlaylistInfos, int order) {

        for (PlaylistInfo p : modelPlaylistInfos) {
            updateSinglePlaylistInfo(p);
        }
        // An order value of 1 never rewrites the order table; any other value replaces the stored
        // order for that type.
        if(order != 1){

            updatePlaylistsOrder(modelPlaylistInfos, order);
        }
    }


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


    public void updatePlaylistWithTracks(PlaylistType playlist, boolean fromHomepage) {
        if (playlist == null) return;
        // fromHomepage skips the playlist and track rows and rewrites only the track links.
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
        // This is only an initial capacity hint; ContentValues grows as values are put.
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
        // Upsert: update the row by id, and insert only if no row matched. uniqueAlbumCoverUrls
        // and isFavourite are left out when null, so an update keeps their stored values.
        // isOffline is never written here, so the offline flag survives.
        int updated = getWritableDatabase().update(TABLE_PLAYLISTS, playValues, ID + "=?", toArgs(p.id));
        if (updated == 0) {
            getWritableDatabase().insert(TABLE_PLAYLISTS, null, playValues);
        }
    }

    public void setPlaylistOffline(String id, boolean value) {
        final ContentValues playValues = new ContentValues(2);
        playValues.put("id", id);

        playValues.put("isOffline", value ? 1 : 0);
        // If the playlist row is missing, the inserted row holds only id and isOffline.
        int updated = getWritableDatabase().update(TABLE_PLAYLISTS, playValues, ID + "=?", toArgs(id));
        if (updated == 0) {
            getWritableDatabase().insert(TABLE_PLAYLISTS, null, playValues);
        }
    }

    public void setPlaylistFavourite(String id, boolean isFavourite) {
        final ContentValues playValues = new ContentValues(2);
        playValues.put("id", id);
        playValues.put("isFavourite", isFavourite ? 1 : 0);
        int updated = getWritableDatabase().update(TABLE_PLAYLISTS, playValues, ID + "=?", toArgs(id));
        if (updated == 0) {
            getWritableDatabase().insert(TABLE_PLAYLISTS, null, playValues);
        }
    }

    public void renamePlaylist(String playlistid, String name) {
        final ContentValues playValues = new ContentValues(1);
        playValues.put("title", name);
        // Only renames an existing row; nothing is inserted when the id is unknown.
        getWritableDatabase().update(TABLE_PLAYLISTS, playValues, ID + "=?", toArgs(playlistid));
    }

    public void renameGroupOfAlbums(String groupid, String name) {
        final ContentValues playValues = new ContentValues(1);
        playValues.put("name", name);
        getWritableDatabase().update(TABLE_GROUPS_OF_ALBUMS, playValues, ID + "=?", toArgs(groupid));
    }

    public void deleteGroupOfAlbumsByType(int type) {
        getWritableDatabase().delete(TABLE_GROUPS_OF_ALBUMS, "type=?", toArgs(type));
    }

    public void addTrackToPlaylist(String playid, String trackid) {
        final ContentValues values = new ContentValues();
        values.put("idPlaylist", playid);
        values.put("idTrack", trackid);
        // Added tracks go to the top of the playlist, not the end.
        values.put("position", getMinTrackInPlaylistPosition(playid));
        getWritableDatabase().insert(TABLE_PLAYLIST_TRACK, null, values);
    }

    public void deletePlaylist(String playlistid) {
        // Link and order rows go first, then the playlist row itself.
        getWritableDatabase().delete(TABLE_PLAYLIST_TRACK, "idPlaylist = ?", toArgs(playlistid));
        getWritableDatabase().delete(TABLE_PLAYLISTS_ORDER, "idPlaylist = ?", toArgs(playlistid));
        getWritableDatabase().delete(TABLE_PLAYLISTS, "id = ?", toArgs(playlistid));
    }

    public void deleteGroupOfAlbums(String groupid) {
        // Group membership rows go first, then the group row.
        getWritableDatabase().delete(TABLE_ALBUMS_IN_GROUPS, "idGroup = ?", toArgs(groupid));
        getWritableDatabase().delete(TABLE_GROUPS_OF_ALBUMS, "id = ?", toArgs(groupid));
    }
    
    private int getMinTrackInPlaylistPosition(String playlistId) {
        int position = 0;
        // An aggregate always yields one row, so moveToFirst succeeds even for a playlist with no
        // tracks, where MIN is NULL.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT MIN (position) FROM " + TABLE_PLAYLIST_TRACK + " WHERE idPlaylist = ?", toArgs(playlistId));
        try {
            if (cursor.moveToFirst()) {
                // One below the smallest position puts the added track first. Positions 0..9 give
                // -1.
                position = cursor.getInt(0) - 1;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return position;
    }

    private void updatePlaylistFromHomepage(PlaylistInfo p) {
        final ContentValues playValues = new ContentValues(3);
        playValues.put("id", p.id);
        playValues.put("title", p.title);
        playValues.put("writePermission", p.writePermission ? 1 : 0);
        // Writes only id, title and writePermission; other columns of an existing row are left as
        // they are.
        int updated = getWritableDatabase().update(TABLE_PLAYLISTS, playValues, ID + "=?", toArgs(p.id));
        if (updated == 0) {
            getWritableDatabase().insert(TABLE_PLAYLISTS, null, playValues);
        }
    }

    private void updatePlaylistsOrder(List<PlaylistInfo> playlists, int order) {
        // All rows of this order type are dropped, then rewritten with positions 0..n-1 in list
        // order.
        getWritableDatabase().delete(TABLE_PLAYLISTS_ORDER, "type=?", toArgs(order));
        for (int i = 0; i < playlists.size(); i++) {
            final ContentValues values = new ContentValues();
            values.put("idPlaylist", playlists.get(i).id);
            values.put("type", order);
            values.put("position", i);
            getWritableDatabase().insert(TABLE_PLAYLISTS_ORDER, null, values);
        }
    }

    public synchronized void updateTracksInPlaylists(String playlistId, List<TrackInfo> tracks) {
        if (tracks != null && tracks.size() == 0) {
            return;
        }
        getWritableDatabase().delete(TABLE_PLAYLIST_TRACK, "idPlaylist=?", toArgs(playlistId));
        // Replaces every link row of this playlist; an empty list returns before this line, so
        // existing links are kept. Track ids are escaped and inlined because the rows are built as
        // one INSERT ... SELECT ... UNION SELECT statement rather than bound arguments.
        String quotedPlaylistId = DatabaseUtils.sqlEscapeString(String.valueOf(playlistId));
        // rows are inserted with UNION SELECT statements, executed in batches of 400
        StringBuilder query = new StringBuilder().append("INSERT INTO " + TABLE_PLAYLIST_TRACK + " ")
                .append(" SELECT " + quotedPlaylistId + " as 'idPlaylist', ")
                .append(DatabaseUtils.sqlEscapeString(String.valueOf(tracks.get(0).getId())) + " as 'idTrack',")
                .append("'0' as position");
        // A single track needs no UNION; the head SELECT alone inserts it at position 0.
        if (tracks.size() == 1) {
            getWritableDatabase().execSQL(query.toString());
        } else {
            for (int i = 1; i < tracks.size(); i++) {
                query.append(" UNION SELECT ");
                query.append(quotedPlaylistId + ",");
                query.append(DatabaseUtils.sqlEscapeString(String.valueOf(tracks.get(i).getId())) + ",");
                query.append("'" + i + "'");
                // Flushes at every multiple of 400 and at the last index, so one compound SELECT
                // holds at most 401 terms, under SQLite's default limit of 500. For 1000 tracks,
                // the statements cover indices 0..400, 401..800 and 801..999.
                if (i % 400 == 0 || i == tracks.size() - 1) {
                    getWritableDatabase().execSQL(query.toString());
                    query.delete(0, query.length());
                    query = new StringBuilder();
                    // The next track becomes the head of a new statement, carrying the column
                    // aliases; the loop's own increment then continues after it.
                    if (i < tracks.size() - 1) {
                        i++;
                        query.append("INSERT INTO " + TABLE_PLAYLIST_TRACK + " ");
                        query.append(" SELECT " + quotedPlaylistId + " as 'idPlaylist', ");
                        query.append(DatabaseUtils.sqlEscapeString(String.valueOf(tracks.get(i).getId())) + " as 'idTrack',");
                        query.append("'" + i + "' as position");
                    }
                }
            }
            // Needed when the new head is the last track. For 402 tracks, the flush happens at 400
            // and 401 starts a statement that the loop never reaches, so it runs here.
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

    public ArrayList<UserEvent> getFeedEvents() {
        // Rows are ordered by id, descending.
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

    public void updateFeedEvents(ArrayList<UserEvent> events) {
        // A null list leaves the stored events as they are; an empty list clears them.
        if (events == null) {
            return;
        }
        // Full replace: every event row is deleted before the new list is written.
        getWritableDatabase().delete(TABLE_FEED_EVENTS, null, null);
        for(UserEvent e: events)
            updateUserEvent(e);
    }

    public void updateUserEvent(UserEvent event) {
        final ContentValues values = new ContentValues();
        values.put("id", event.id);
        values.put("title", event.title);
        values.put("created", event.created);

        values.put("sourceType", event.source_type);
        // Besides setting the id column, this also stores the referenced source object in its own
        // table.
        putType(event.source_type, event.source, values, "sourceId");

        values.put("targetType", event.target_type);
        putType(event.target_type, event.target, values, "targetId");

        values.put("actionId", event.id);
        // A row with the same key is replaced rather than causing the insert to fail.
        getWritableDatabase().insertWithOnConflict(TABLE_FEED_EVENTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }


    /**
     * The type string decides the cast, so obj must match it, or a ClassCastException is thrown.
     * Null or unknown types write nothing, and the id column stays unset.
     */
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

    public void deleteReleaseMetaData(String releaseId) {
        Logger.i(".404          ", "Deleting metadata for release " + releaseId);
        // table|column pairs that reference the release
        String[] dataGraph = "actors|albumId\nalbums|id\nsimilarAlbums|albumID1\nsimilarAlbums|albumID2\nserieReleases|albumId\nalbumInGroup|idAlbum\nalbumnotes|albumId\nalbumInArtist|idAlbum\nfinishedAlbums|idAlbum\nsyntheticAlbums|idAlbum\nalbumsUserRating|idAlbum\nalbumRatings|idAlbum\nreviews|albumId\ntracks|idAlbum\ntracksInAlbums|idAlbum\nalbumsInHomepageSections|idAlbum\nalbumsOrder|idAlbum\nalbumsInArtists|idAlbum\nactorAlbums|idAlbum".split("\n");

        for (int i = 0; i < dataGraph.length; i++) {
            String table = dataGraph[i].split("\\|")[0];
            String field = dataGraph[i].split("\\|")[1];
            int deletedRows = getWritableDatabase().delete(table, field + "=?", toArgs(releaseId));
            Logger.i(".404          ", "Delete metadata from table = " + table + ", deleted rows = " + deletedRows);
        }

    }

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

    public ArrayList<Review> getAlbumReviews(String releaseId) {
        ArrayList<Review> reviews = new ArrayList<>();
        String selectQuery;
        String[] args = new String[]{String.valueOf(releaseId)};

        // The LEFT OUTER JOINs keep reviews that have no score or scale, with those columns read
        // as NULL. A review with several scores appears once per score row.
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

}
