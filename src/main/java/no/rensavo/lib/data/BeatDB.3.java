package no.rensavo.lib.data;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.DjFriendlyHomescreen;
import no.rensavo.lib.model.HomeScreen;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Report;

public class BeatDB extends SQLiteOpenHelper {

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
            db.execSQL("DELETE FROM albumsOrder WHERE type=1");
            db.execSQL("DELETE FROM playlistsOrder WHERE type=1");
        }

        if (oldVersion < 25) {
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
            db.execSQL("CREATE TABLE reviews (id text PRIMARY KEY, albumId text, title text, publication text, url text, publication_dateInt int)");
            db.execSQL("CREATE TABLE reviewScore (id text PRIMARY KEY, reviewId text, value text, formatted text)");
            db.execSQL("CREATE TABLE reviewScoreScale (id text PRIMARY KEY, reviewScoreId text, min text, max text)");
        }

        if (oldVersion < 29) {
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
            db.execSQL("DELETE FROM groupsOfPlaylists");
            db.execSQL("DELETE FROM playlistInGroup");
        }

        if (oldVersion < 32) {
            db.execSQL("CREATE TABLE bannersGroup (id text PRIMARY KEY, name text)");
            db.execSQL("CREATE TABLE banners (id text PRIMARY KEY, image text, linkType int, linkValue text)");
            db.execSQL("CREATE TABLE bannersInGroup (idGroup text, idBanner text, position int, PRIMARY KEY (idGroup, idBanner)  ON CONFLICT IGNORE)");
        }

        if (oldVersion < 33) {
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
            if (!BeatApp.config().checkFlavor("splash")) {
                db.execSQL("ALTER TABLE albums ADD type text DEFAULT 'album'");
                db.execSQL("ALTER TABLE tracks ADD typeAlbum text DEFAULT 'album'");
            }
        }

        if (oldVersion < 63) {
            // Ensure that all tables, needed by the app, have the columns.
            Cursor cursor = db.rawQuery("SELECT * FROM albums", null);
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
            db.execSQL(" CREATE TABLE actorAlbums_copy (idAlbum text, idActor text, position int, PRIMARY KEY (idAlbum, idActor)  ON CONFLICT IGNORE)");
            db.execSQL(" INSERT INTO actorAlbums_copy (idAlbum, idActor, position) SELECT idAlbum, idActor, position FROM actorAlbums");
            db.execSQL(" DROP TABLE actorAlbums");
            db.execSQL(" ALTER TABLE actorAlbums_copy RENAME TO actorAlbums");
        }
        if (oldVersion < 76) {
            db.execSQL(" ALTER TABLE series RENAME TO serieReleases");
            db.execSQL(" CREATE TABLE series (id text PRIMARY KEY, name text, description text, coverUrl text)");
        }
        if (oldVersion < 77) {
            db.execSQL(" CREATE TABLE actors_copy (id text, albumId text, name text, sort_name text, coverUrl text, role text, PRIMARY KEY (id, albumId, role)  ON CONFLICT IGNORE)");
            db.execSQL(" INSERT INTO actors_copy (id, albumId, name, sort_name, coverUrl, role) SELECT id, albumId, name, sort_name, coverUrl, role FROM actors");
            db.execSQL(" DROP TABLE actors");
            db.execSQL(" ALTER TABLE actors_copy RENAME TO actors");
        }
        if (oldVersion < 78) {
            db.execSQL("ALTER TABLE serieReleases ADD releaseNumber int");
        }

        if (oldVersion < 79) {
            db.execSQL("CREATE TABLE tracksInAlbums_copy (idAlbum text, idTrack text, position int, PRIMARY KEY (idAlbum, idTrack)  ON CONFLICT IGNORE)");
            db.execSQL(" INSERT INTO tracksInAlbums_copy (idAlbum, idTrack, position) SELECT idAlbum, idTrack, position FROM tracksInAlbums");
            db.execSQL(" DROP TABLE tracksInAlbums");
            db.execSQL(" ALTER TABLE tracksInAlbums_copy RENAME TO tracksInAlbums");
        }
        if (oldVersion < 80) {
            db.execSQL("ALTER TABLE banners ADD subtitle text");
        }
    }


    public void copyDbToExternal(Context context, StorageManager storageManager){
        try {
            File exportDirectory = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "//BeatLogs//");
            File currentDB = Environment.getDataDirectory();

            if (!exportDirectory.exists()) {
                exportDirectory.mkdirs();
            } else {
                exportDirectory.delete();
                exportDirectory.mkdirs();
            }
            if (exportDirectory.canWrite()) {
                String currentDBPath = "//data//" + context.getApplicationContext().getPackageName() + "//databases//BeatDB";
                File currentDBFile = new File(currentDB, currentDBPath);
                File exportFile = new File(exportDirectory, "BeatDB");
                FileChannel src = new FileInputStream(currentDBFile).getChannel();
                FileChannel dst = new FileOutputStream(exportFile).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }


            File fileLogs = new File(exportDirectory, "log.txt");
            if(!fileLogs.exists()){
                fileLogs.createNewFile();
            } else {
                fileLogs.delete();
                fileLogs.createNewFile();
            }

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

    public void updateHomescreen(HomeScreen homescreen) {
        if (homescreen == null) {
            return;
        }

        if (homescreen.getArtists() != null) {
            updateArtistsHomescreen(homescreen.getArtists());
        }

        ArrayList<PlaylistType> playlists = new ArrayList<>();

        if(homescreen.getFeaturedPlaylistTop() != null) {
            playlists.addAll(homescreen.getFeaturedPlaylistTop());
        }

        if(homescreen.getFeaturedPlaylist() != null){
            playlists.addAll(homescreen.getFeaturedPlaylist());
        }

        updatePlaylistsWithTracks(playlists, 2);

        if (homescreen.getFeaturedReleases() != null) {
            updateAlbums(homescreen.getFeaturedReleases(), 2);
        }

        if(homescreen.getGroupsOfPlaylists() != null){
            updateGroupsOfPlaylists(homescreen.getGroupsOfPlaylists());
        }

        if(homescreen.getGroupsOfAlbums() != null){
            updateGroupsOfAlbums(homescreen.getGroupsOfAlbums(), 1);
        }

        if(homescreen.getBannersTop() != null){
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

}
