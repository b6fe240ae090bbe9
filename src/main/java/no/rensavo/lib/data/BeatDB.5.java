package no.rensavo.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.GroupsOfBanners;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Series;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * SQLite store for album groups, banners, playlists and purchases. Writes are upserts: an update
 * by id, then an insert when no row matched.
 */
public class BeatDB extends SQLiteOpenHelper {

    // In-memory cache of banner groups, only used for group "6"
    private HashMap<String, GroupsOfBanners> map = new HashMap<>();

    /**
     * Returns groups of albums by type and fills them with their albums
     */
    public ArrayList<GroupsOfAlbums> getGroupsOfAlbums(int type) {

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

                    // Each album here triggers four more queries (reviews, notes, actors, series),
                    // so a group of 10 albums runs 41 queries.
                    groupsOfAlbums.albums = getAlbumsShortInfosForGroup(groupsOfAlbums.id);

                    // Albums are loaded before this check, so groups with a null or "-1" id still
                    // cost their album queries before being dropped.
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

        // "-1" marks "not found". If no group row matches, the id stays "-1" and the method
        // returns null after the album query has already run. If several rows match, the last one
        // wins.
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
        if (groupsOfAlbums.id.equals("-1"))
            return null;
        else
            return groupsOfAlbums;
    }

    /**
     * Despite the "short" in the name, each album is filled with reviews, notes, actors and
     * series. The WHERE on albumInGroup.idGroup makes the LEFT JOIN behave as an inner join.
     */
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
        // Old ids are never null or "-1" here, because getGroupsOfAlbums filters those out.
        oldGroups = getGroupsOfAlbums(type);

        // Matching is by id only, in O(old × new) time. Stored groups missing from the new list
        // are deleted.
        for (int i = 0; i < oldGroups.size(); i++) {
            boolean badGroup = true;
            for (int j = 0; j < groupsOfAlbums.size(); j ++) {
                if (oldGroups.get(i).id.equals(groupsOfAlbums.get(j).id)) {
                    badGroup = false;
                }
            }
            if (badGroup) {
                deleteGroupOfAlbums(oldGroups.get(i).id);
            }
        }

        // Every group of this type is pushed to position 999 first. Anything not re-saved below
        // then sorts after the new order, which runs 0..n-1.
        ContentValues cv = new ContentValues(1);
        cv.put("position", 999);
        getWritableDatabase().update("groupsOfAlbums", cv, "type=?", toArgs(type));

        for (int i = 0; i < groupsOfAlbums.size(); i++) {
            updateSingleGroupOfAlbums(groupsOfAlbums.get(i), i, true, type, false);
        }
    }

    /**
     * Neither position nor type is written, and the albums themselves are not saved; only the
     * group row and its album links are.
     */
    public void updateSingleGroupOfAlbums(GroupsOfAlbums groupsOfAlbums, boolean replace) {
        updateSingleGroupOfAlbums(groupsOfAlbums, -1, false, -1, replace);
    }

    public void updateSingleGroupOfAlbums(GroupsOfAlbums groupsOfAlbums, int position, boolean replace) {
        updateSingleGroupOfAlbums(groupsOfAlbums, -1, false, position, replace);
    }

    public void updateSingleGroupOfAlbums(GroupsOfAlbums groupsOfAlbums, boolean updateAlbums, boolean replace) {
        updateSingleGroupOfAlbums(groupsOfAlbums, -1, updateAlbums, -1, replace);
    }

    public void updateSingleGroupOfAlbums(GroupsOfAlbums groupsOfAlbums, boolean updateAlbums, int type, boolean replace) {
        updateSingleGroupOfAlbums(groupsOfAlbums, -1, updateAlbums, type, replace);
    }

    /**
     * A type of 0 or less, or a position of -1, leaves that column unchanged on update. The
     * ContentValues sizes are only capacity hints.
     */
    public void updateSingleGroupOfAlbums(GroupsOfAlbums groupsOfAlbums, int position, boolean updateAlbums, int type, boolean replace) {
        if (groupsOfAlbums == null) return;
        if (updateAlbums) {
            for (int i = 0; i < groupsOfAlbums.albums.size(); i++) {
                updateAlbumInfo(groupsOfAlbums.albums.get(i), true);
            }
        }

        int size = 4;
        if (groupsOfAlbums.favourite != null) size =5;
        ContentValues cv = new ContentValues(size);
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
        if (groupsOfAlbums.favourite != null)
            cv.put("isFavourite", groupsOfAlbums.favourite ? 1 : 0);
        if (type > 0) {
            cv.put("type", type);
        }
        if (position > -1) {
            cv.put("position", position);
        }
        int i = getWritableDatabase().update("groupsOfAlbums", cv, "id=?", toArgs(groupsOfAlbums.id));
        if (i == 0) {
            // No row matched the id, so the same values are inserted. When position or type was
            // not given, the new row lacks them.
            getWritableDatabase().insert("groupsOfAlbums", null, cv);
        }
        // Album links are rewritten even when updateAlbums is false. Only the album rows
        // themselves depend on that flag.
        setAlbumsToGroupOfAlbums(groupsOfAlbums.id, groupsOfAlbums.albums, replace);

    }

    public void setAlbumsToGroupOfAlbums(String idGroup, List<AlbumInfo> albums, boolean replace) {
        // A null list leaves existing links untouched. An empty list clears the group only when
        // replace is true.
        if (albums == null) return;
        if (!replace) {
            if (albums.size() == 0) return;
        }

        if (idGroup.equals("purchased")) { }
        // All links are removed before any insert, so positions always restart at 0 in list order.
        getWritableDatabase().delete("albumInGroup", "idGroup=?", new String[]{idGroup});
        if (albums.size() == 0) return;

        // values are written as SQL literals, so single quotes are doubled
        String group = idGroup.replace("'", "''");
        // inserts are batched into UNION SELECTs of up to 400 rows
        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO albumInGroup ");
        // Only the first SELECT names the columns; the UNION rows take their column names from it.
        // Positions are written as quoted text.
        query.append(" SELECT '" + group + "' as 'idGroup', " +
                "'" + String.valueOf(albums.get(0).id).replace("'", "''") + "' as 'idAlbum'," +
                "'0' as position");
        if (albums.size() == 1) {
            getWritableDatabase().execSQL(query.toString());
        } else {
            for (int j = 1; j < albums.size(); j++) {
                // Each row has a distinct position, so UNION never merges two rows even when the
                // same album id repeats.
                query.append(" UNION SELECT ");
                query.append("'" + group + "',");
                query.append("'" + String.valueOf(albums.get(j).id).replace("'", "''") + "',");
                query.append("'" + j + "'");
                // Example with 802 albums: the first statement holds rows 0..400 and runs at
                // j=400. Row 401 starts the next statement, which runs at j=800. Row 801 is then
                // the last row and runs on its own.
                if (j % 400 == 0 || j == albums.size() - 1) {
                    getWritableDatabase().execSQL(query.toString());
                    query.delete(0,query.length());
                    query = new StringBuilder();
                    // The next row is consumed here as the head of the new statement, so the
                    // loop's j++ continues after it.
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

    public void addAlbumToGroupOfAlbums(String idGroup, String idAlbum, int position) {
        // Position 0 shifts every existing link down by one so the new album comes first. Other
        // positions are inserted as given, without shifting, and can collide.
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


    public boolean isBookPurchased(String id) {

        boolean res = false;
        // An id that ValidationUtils.present rejects returns false without a query.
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

    public boolean isTrackPurchased(String id) {

        boolean res = false;
        if (ValidationUtils.present(id)) {
            // Any syntheticAlbums row counts here, whatever its type. The WHERE on tracks.id makes
            // both LEFT JOINs act as inner joins.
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

        GroupsOfBanners groupsOfBanners = new GroupsOfBanners(id);

        // A group "6" that was cached is returned as the same instance, and changes made through
        // updateSingleGroupOfBanners do not replace it.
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
                    bannersFromGroupFromCursor(banner, cursor);

                    groupsOfBanners.banners.add(banner);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Empty results are not cached, so group "6" is queried again until it has banners.
        if ("6".equalsIgnoreCase(id) && groupsOfBanners.banners.size() != 0) {
            map.put(id, groupsOfBanners);
        }

        return groupsOfBanners;
    }

    public Banner getBanner(String id) {


        String[] param = new String[]{
                String.valueOf(id)
        };

        // Never returns null. An unknown id gives an empty Banner.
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


    public void updateSingleGroupOfBanners(List<Banner> banners, String id) {
        if(!ValidationUtils.present(id))
            return;

        // Links are replaced wholesale, and position follows list order. Nested banner groups
        // (linkType 4) are saved recursively, so linked groups must not form a cycle.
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

    public void updateSingleBanner(Banner banner) {
        // banner.link is dereferenced unchecked and must be non-null.
        if(!ValidationUtils.present(banner))
            return;

        // linkType codes are 0 album, 1 artist, 2 playlist, 3 album group, 4 banner group, 5
        // playlist with tracks, 6 series and 7 plain string. Any other data keeps type 0 with an
        // empty value.
        int type = 0;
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
        int j = getWritableDatabase().update("banners", cv, "id=?", toArgs(banner.id));
        if (j == 0)
            getWritableDatabase().insert("banners", null, cv);
    }

    public ArrayList<PlaylistInfo> getPlaylistsInfo(int type) {

        // Type 1 is favourite or writable playlists, ordered by id and ignoring playlistsOrder.
        // Other types come from playlistsOrder, ordered by position.
        String query = type == 1 ? "SELECT playlists.* FROM playlists WHERE isFavourite = 1 OR writePermission = 1 ORDER BY playlists.id "
                : "SELECT DISTINCT playlists.* FROM playlists LEFT JOIN playlistsOrder on playlists.id = playlistsOrder.idPlaylist " +
                "WHERE playlistsOrder.type = ? ORDER BY playlistsOrder.position";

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

    public ArrayList<String> getPlaylistsIds(int type) {

        // position is selected so DISTINCT and ORDER BY agree. A playlist listed at two positions
        // is returned twice.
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

    public PlaylistType getPlaylistWithTracks(String id) {
        PlaylistType playlistType = null;
        PlaylistInfo playlistInfo = getPlaylistInfo(id);
        // Returns null rather than an empty playlist when no playlist info is stored.
        if(playlistInfo == null)
            return null;
        playlistType = new PlaylistType(playlistInfo);
        playlistType.setTracks(getPlaylistTracks(id));
        return playlistType;
    }


    public ArrayList<PlaylistInfo> getOfflinePlaylists() {
        // Only playlists flagged offline, sorted by title, whatever their order type.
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

}
