package no.rensavo.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Bookmark;
import no.rensavo.lib.model.GroupsOfBanners;
import no.rensavo.lib.model.GroupsOfPlaylists;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistInfoShort;
import no.rensavo.lib.model.Progress;
import no.rensavo.lib.model.Report;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

public class BeatDB extends SQLiteOpenHelper {

	private HashMap<String, GroupsOfBanners> map = new HashMap<String, GroupsOfBanners>();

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
            // The "off" suffix keeps online and offline progress for the same track in separate
            // merges. Track "123" online keys as "123" and offline as "123off".
            String key = r.track_id + (r.offline ? "off" : "");

            // The first report read for a key is mutated in place and kept, so the merged report
            // carries that row's id only. deleteProgressReports removes all rows for a track and
            // offline flag, so it also clears the rows that were folded in.
            if (mergedProgresses.containsKey(key)) {
                Report mergedReport = mergedProgresses.get(key);
                // The stored start is floored at 0 before taking the minimum, while the incoming
                // start is not. For example, a stored start of -1 with a new start of 30 gives 0,
                // and a stored 40 with a new 25 gives 25.
                mergedReport.start_position = Math.min(mergedReport.start_position >= 0 ? mergedReport.start_position : 0 , r.start_position);
                mergedReport.stop_position  = Math.max(mergedReport.stop_position, r.stop_position);
                mergedReport.time = Math.max(mergedReport.time, r.time);
            } else {
                mergedProgresses.put(key, r);
            }
        }

        // cast back to array
        Iterator it = mergedProgresses.entrySet().iterator();
        ArrayList<Report> progresses = new ArrayList<Report>();

        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            progresses.add((Report)pairs.getValue());
        }

		return progresses;
	}

    public void saveSingleReportStarted(Report report) {
        ContentValues initialValues = new ContentValues(5);
        initialValues.put("event", report.event);
        initialValues.put("track_id", report.track_id);
        initialValues.put("time", report.time);
        // The Boolean is stored as 1 or 0, which the offline key and deleteProgressReports depend
        // on.
        initialValues.put("offline", report.offline);
        initialValues.put("stream_context", report.stream_context);
        // SQLiteDatabase.insert returns -1 on failure, so report.id becomes -1 in that case.
        report.id = getWritableDatabase().insert("reports", null, initialValues);
    }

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

    /**
     * Unlike the other save methods, this one also updates the track's stored progress.
     */
    public void saveSingleReportProgress(Report report) {
        ContentValues initialValues = new ContentValues(5);
        initialValues.put("event", report.event);
        initialValues.put("track_id", report.track_id);
        initialValues.put("time", report.time);
        initialValues.put("offline", report.offline);
        initialValues.put("start_position", report.start_position);
        initialValues.put("stop_position", report.stop_position);
        report.id = getWritableDatabase().insert("reports", null, initialValues);

        // The track's progress is stamped with the current wall-clock time in milliseconds, not
        // with report.time.
        updateTrackProgress(report.track_id, report.stop_position, new Date().getTime());
    }

    public void deleteSingleReport(long report_id) {
        int affectedRows = getWritableDatabase().delete("reports", "id=?", toArgs(report_id));
        Logger.i(".v2api         ", "BatchSendReportsJsonRequest - delete: " + report_id + " _ "  + affectedRows);
    }

    public void deleteProgressReports(String track_id, boolean offline) {
        // The offline flag is written into the SQL as 1 or 0. This matches how ContentValues
        // stores a Boolean in SQLite, so it finds rows written by the saveSingleReport methods.
        getWritableDatabase().execSQL(String.format("DELETE FROM reports WHERE track_id = ? AND offline = %1$s AND event = 'play.progress'", (offline ? "1" : "0")), new Object[]{track_id});
        Logger.i(".v2api         ", "deleteProgressReports - delete: " + track_id + " _ offline: " + offline);
    }

    /**
     * This updates first and inserts only when no row matched, so each track keeps a single
     * trackProgress row. The two steps are separate statements and do not run in a transaction.
     */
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

    /**
     * The map is keyed by entity_id, so if two rows share an id, the later row overwrites the
     * earlier one.
     */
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

    /**
     * This never returns null. With no saved progress, it returns an empty Progress.
     */
    public Progress getLastProgress() {
        Progress lastProgress = new Progress(); // lastProgress is empty if no progresses saved yet

        final String raw = "SELECT * FROM trackProgress ORDER BY changedInt DESC LIMIT 1 ";
        final Cursor c = getReadableDatabase().rawQuery(raw, null);

        try {
            if (c.moveToFirst()) {
                do {
                    // LIMIT 1 means this loop runs at most once.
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

    public ArrayList<Progress> getReleaseProgress(String id) {
        ArrayList<Progress> all = new ArrayList<Progress>();

        final String[] args = {String.valueOf(id)};

        // The WHERE on tracks.idAlbum discards progress rows that have no matching track, despite
        // the LEFT JOIN.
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


    /**
     * This upserts the play time, then keeps only the 20 rows with the highest lastPlayInt and
     * drops rows whose id is the text 'null'. Inserting a 21st track evicts the oldest one.
     */
    public void updateRecentlyPlayed(TrackInfo trackInfo, Date dateLastPlayed) {
		Logger.e("updateRecentlyPlayed: " + trackInfo.getId());

        ContentValues v = new ContentValues(2);
        v.put("id", trackInfo.getId());
        // lastPlayInt is stored in seconds, while trackProgress.changedInt and bookmarks.added are
        // in milliseconds. For example, 1,700,000,000,123 ms is stored as 1,700,000,000.
        v.put("lastPlayInt", dateLastPlayed.getTime() / 1000);

        int count = getWritableDatabase().update("recentlyPlayed", v, "id=?", toArgs(trackInfo.getId()));
        if (count == 0) {
            getWritableDatabase().insert("recentlyPlayed", null, v);
        }

        // delete the older
        getWritableDatabase().execSQL("DELETE FROM recentlyPlayed WHERE id NOT IN (SELECT id FROM recentlyPlayed ORDER BY lastPlayInt DESC LIMIT 20) ");
        // for cases like id 'null'
        getWritableDatabase().execSQL("DELETE FROM recentlyPlayed WHERE id = 'null' ");
	}

	public ArrayList<Track> getRecentlyPlayedTracks(boolean loadAll) {
		ArrayList<Track> recentlyPlayed = new ArrayList<Track>();

        // With loadAll false, only tracks with isOffline = 1 are returned. With true, every
        // recently played entry is returned, including ones with no matching track row.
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

        // This walks backwards so that remove(i) does not shift entries that have not been checked
        // yet. It drops rows where the LEFT JOIN found no track (id null) or where the id is the
        // text "null".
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
		// The inner query picks at most 15 albums that have a track with stop_position > 0. The
		// outer query then sums the duration of every track in each album and orders the albums by
		// the progress time carried up from the inner query.
		Cursor c = getReadableDatabase().rawQuery(raw, null);

        try {
			if (c.moveToFirst()) {
				do {
					AlbumType albumWithRecent = new AlbumType();

                    // album data
					albumFromCursor(albumWithRecent.getAlbumInfo(), c);

					// if album exists, add it to recently played.
                    if (albumWithRecent.getAlbumInfo() != null && albumWithRecent.getAlbumInfo().id != null) {
                        // Each album that is found issues one more query for its tracks, so up to
                        // 15 extra queries run per call.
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

        // Albums whose id is null or the text "null" are dropped after loading. Their tracks have
        // already been fetched by then.
        for (int i = recentlyPlayed.size() - 1; i >= 0; i--) {
            if (recentlyPlayed.get(i).getId() == null || recentlyPlayed.get(i).getId().equals("null")) {
                recentlyPlayed.remove(i);
            }
        }

        return recentlyPlayed;
	}

    public void updateBookmarks(List<Bookmark> bookmarkList) {
        for (int i = 0; i < bookmarkList.size(); i++) {
            updateBookmark(bookmarkList.get(i));
        }
    }

    public void updateBookmark(Bookmark bookmark) {
        final ContentValues values = new ContentValues(5);
        values.put("id", bookmark.id);
        values.put("track_id", bookmark.entity_id);
        values.put("position", bookmark.position);
        values.put("note", bookmark.note);

        // A missing added date is stored as 0 milliseconds.
        values.put("added", bookmark.added == null ? 0 : bookmark.added.getTime());

        // Bookmarks are upserted by id and never duplicated by this method.
        final int count = getWritableDatabase().update("bookmarks", values, "id=?", toArgs(bookmark.id));
        if (count == 0) {
            getWritableDatabase().insert("bookmarks", null, values);
        }
    }

    /**
     * Bookmarks are grouped by track id. A bookmark with a null entity_id is grouped under the
     * null key.
     */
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

    public Bookmark getBookmark(String bookmarkId) {
        Bookmark bm = new Bookmark();

        String raw = "SELECT * FROM bookmarks WHERE bookmarks.id = ? ORDER BY track_id";
        Cursor c = getReadableDatabase().rawQuery(raw, toArgs(bookmarkId));

        try {
            // If several rows share the id, the last row read wins.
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

        // This returns null rather than an empty Bookmark when no row supplied an id.
        if (!ValidationUtils.present(bm.id)) {
            return null;
        }

        return bm;
    }

    public ArrayList<Bookmark> getBookmarkByTrackId(String trackId) {
        ArrayList<Bookmark> al = new ArrayList<Bookmark>();

        // Ordering by track_id has no effect here, since every row shares the same track_id.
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

    public ArrayList<Bookmark> getBookmarkByAlbumId(String albumId) {
        // A null album id returns an empty list without querying.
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

    public void deleteBookmark(String bookmark_id) {
        getWritableDatabase().delete("bookmarks", "id = ?", toArgs(bookmark_id));
    }

    public ArrayList<GroupsOfPlaylists> getGroupsOfPlaylists() {
        ArrayList<GroupsOfPlaylists> list = new ArrayList<GroupsOfPlaylists>();

        String rawQuery = "SELECT * FROM groupsOfPlaylists ORDER BY position";
        Cursor cursor = getReadableDatabase().rawQuery(rawQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    GroupsOfPlaylists g = new GroupsOfPlaylists();
                    groupsOfPlaylistsFromCursor(g, cursor);

                    // Each group costs one more query to load its playlist links.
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

    /**
     * If no group row matches, the returned group keeps its default fields but may still hold
     * playlists linked to that id.
     */
    public GroupsOfPlaylists getSingleGroupOfPlaylistsWithInfos(String groupId) {
        // String.valueOf(null) gives the text "null", so a null groupId looks up a group with that
        // literal id.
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

    public ArrayList<PlaylistInfoShort> getPlaylistsShortInfosForGroup(String groupId) {
        // A null groupId becomes the text "null" here as well.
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

    public void updateGroupsOfPlaylists(List<GroupsOfPlaylists> list) {
        for (int i = 0; i < list.size(); i++) {
            // Each group's position is its index in the list, so the stored order is 0 to n-1.
            updateSingleGroupOfPlaylists(list.get(i), i);
        }
    }

    public void updateSingleGroupOfPlaylists(GroupsOfPlaylists group, int position) {
        ContentValues v = new ContentValues(3);
        // A negative position leaves any stored position untouched on update and omits the column
        // on insert.
        if (position > -1) {
            v = new ContentValues(4);
        }
        v.put("id", group.id);
        v.put("name", group.name);
        v.put("image", group.image);
        if (position > -1) {
            v.put("position", position);
        }
        int success = getWritableDatabase().update("groupsOfPlaylists", v, "id=?", toArgs(group.id));
        if (success == 0) {
            getWritableDatabase().insert("groupsOfPlaylists", null, v);
        }

        // if something was loaded short for cache, store only the links
        // if something got fully loaded for the group, also update the playlists themselves

        if (group.playlistsShort != null) {
            // When both lists are set, playlistsShort wins and only the links are written.
            // playlistInGroup rows are only ever inserted here, never updated or deleted.
            for (int i = 0; i < group.playlistsShort.size(); i++) {
                v = new ContentValues(3);
                v.put("idGroup", group.id);
                v.put("idPlaylist", group.playlistsShort.get(i).id);
                v.put("position", i);

                getWritableDatabase().insert("playlistInGroup", null, v);
            }
        } else if (group.playlists != null) {
            for (int i = 0; i < group.playlists.size(); i++) {
                v = new ContentValues(3);
                v.put("idGroup", group.id);
                v.put("idPlaylist", group.playlists.get(i).id);
                v.put("position", i);

                getWritableDatabase().insert("playlistInGroup", null, v);

                // A fully loaded group also refreshes each playlist's own row, not just the link
                // to it.
                updateSinglePlaylistInfo(group.playlists.get(i));
            }
        }
    }

}
