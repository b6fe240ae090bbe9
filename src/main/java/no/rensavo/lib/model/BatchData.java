/*
 * Turns one batched JSON response into three synchronized lists (playlists, albums and tracks) and
 * carries them through a Parcel. fromJsonV2 works on the sub-responses by their position in the
 * array. It gathers playlists into a local list, removes repeated ids and passes the list through
 * BeatDB. If the flag is set, it cuts the result to four, and only then replaces the playlists
 * field. Tracks and albums are written into their fields while the loop runs. getReleases and
 * getVideos split the one albums list by isVideoSingle. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchData implements Parcelable {

    /**
     * Each list is wrapped by Collections.synchronizedList, and the getters hand out that live
     * wrapper, so changes a caller makes show up here.
     */
    private List<PlaylistInfo> playlists;
    private List<AlbumInfo> albums;
    private List<Track> tracks;
    /**
     * Read by fromJsonV2 when it trims the playlists, so set it through setOnlyFirstFourPlaylists
     * before parsing; it also survives parceling.
     */
    private boolean onlyFirstFourPlaylists;


    public BatchData() {
        tracks = Collections.synchronizedList(new ArrayList<Track>());
        playlists = Collections.synchronizedList(new ArrayList<PlaylistInfo>());
        albums = Collections.synchronizedList(new ArrayList<AlbumInfo>());
    }



    /**
     * Reads in the order writeToParcel writes: playlists, albums, tracks, then the flag byte,
     * where any value other than 0 counts as true.
     */
    protected BatchData(Parcel in) {
        playlists = Collections.synchronizedList(in.createTypedArrayList(PlaylistInfo.CREATOR));
        albums = Collections.synchronizedList(in.createTypedArrayList(AlbumInfo.CREATOR));
        tracks = Collections.synchronizedList(in.createTypedArrayList(Track.CREATOR));
        onlyFirstFourPlaylists = in.readByte() != 0;
    }

    public static final Creator<BatchData> CREATOR = new Creator<BatchData>() {
        @Override
        public BatchData createFromParcel(Parcel in) {
            return new BatchData(in);
        }

        @Override
        public BatchData[] newArray(int size) {
            return new BatchData[size];
        }
    };




    /**
     * Any sub-response with status 400 or above stops the whole parse at once. Playlists are then
     * left as they were, but tracks and albums from earlier positions are already applied; for
     * example, if position 3 fails, tracks from position 2 have already replaced the old ones. A
     * JSONException has the same partial effect and is only logged. Positions past 4 are ignored.
     */
    public void fromJsonV2(JSONArray jsonObject, String errorPath, BeatDB beatDB) {
        try {
            ArrayList<PlaylistInfo> playlistInfos = new ArrayList<>();
            // responses 0 and 1 hold playlists, 2 holds tracks, 3 and 4 hold releases
            for (int i = 0; i < jsonObject.length(); i++) {
                JSONObject data = jsonObject.getJSONObject(i);
                int status = data.getInt("status");
                if (status >= 400) {
                    return;
                }
                if (i == 0 || i == 1) {
                    parseSubResponseBody(playlistInfos, data, errorPath);
                } else if (i == 2) {
                    if (data.has("body")) {
                        JSONObject body = data.getJSONObject("body");
                        if (body.has("tracks")) {
                            JSONArray oJRoot = body.getJSONArray("tracks");
                            // Tracks are cleared only when the response holds a "tracks" array, so
                            // a missing key keeps the previous tracks.
                            tracks.clear();
                            for (int k1 = 0; k1 < oJRoot.length(); k1++) {
                                JSONObject trackJson = oJRoot.getJSONObject(k1);
                                Track track = new Track();
                                track.fromJsonV2(trackJson, errorPath, true);
                                tracks.add(track);
                            }
                        }
                    }
                } else if (i == 3 || i == 4) {
                    if (data.has("body")) {
                        JSONObject body = data.getJSONObject("body");
                        if (body.has("releases")) {
                            JSONArray oJRoot = body.getJSONArray("releases");
                            for (int k1 = 0; k1 < oJRoot.length(); k1++) {
                                JSONObject albumJson = oJRoot.getJSONObject(k1);
                                AlbumInfo albumInfo = new AlbumInfo();
                                albumInfo.fromJsonV2(albumJson, errorPath);
                                // Albums are appended and never cleared here, so calling
                                // fromJsonV2 twice on one object doubles the releases.
                                albums.add(albumInfo);
                            }
                        }
                    }
                }
            }

            // check for duplicates; the duplicates are removed from parsed playlist list.
            ArrayList<String> duplicatePlaylistIds = new ArrayList<>(playlistInfos.size());
            // Each copy that has a later copy adds that id once. For example, an id seen twice adds
            // one entry, so the first copy is removed below and the later one is kept.
            for (int i1 = 0; i1 < playlistInfos.size(); i1++) {
                for (int j1 = i1 + 1; j1 < playlistInfos.size(); j1++) {
                    if (playlistInfos.get(i1).id.equals(playlistInfos.get(j1).id)) {
                        duplicatePlaylistIds.add(playlistInfos.get(i1).id);
                        break;
                    }
                }
            }

            // Each pass removes only the first remaining match. With ids A, B, A, A the loop above
            // collects A twice, and the two passes leave B, A, so only the last copy of each id
            // survives.
            for (String duplicateId: duplicatePlaylistIds) {
                for (int j = 0; j < playlistInfos.size(); j++) {
                    if (playlistInfos.get(j).id.equals(duplicateId)) {
                        playlistInfos.remove(j);
                        break;
                    }
                }
            }
            // From here on only the list returned by BeatDB is used, not playlistInfos.
            ArrayList<PlaylistInfo> filteredWithoutDuplicates = beatDB.updateAutoloadIndicatorPlaylistsInfo(playlistInfos);
            if (onlyFirstFourPlaylists && filteredWithoutDuplicates.size() > 4) {
                // subList(...).clear() cuts the returned list in place; with 6 playlists, entries
                // 4 and 5 are dropped and 0 to 3 stay.
                filteredWithoutDuplicates.subList(4, filteredWithoutDuplicates.size()).clear();
            }
            // Clear and addAll rather than a new list, so callers already holding the
            // getPlaylists() reference see the new content.
            playlists.clear();
            playlists.addAll(filteredWithoutDuplicates);
        } catch (JSONException e) {
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
        }
    }

    /**
     * Adds to the caller's list the entries of a "playlists" array and/or a single "playlist"
     * object from one sub-response body. Both may appear in one body. The single playlist gets its
     * uniqueAlbumCoverUrls from the track covers that PlaylistType parsed.
     */
    private void parseSubResponseBody(ArrayList<PlaylistInfo> playlistInfos, JSONObject data, String errorPath) throws JSONException {
        if (data.has("body")) {
            JSONObject body = data.getJSONObject("body");
            if (body.has("playlists")) {
                JSONArray oJRoot = body.getJSONArray("playlists");
                for (int k1 = 0; k1 < oJRoot.length(); k1++) {
                    JSONObject playlistInfoJson = oJRoot.getJSONObject(k1);
                    PlaylistInfo playlistInfo = new PlaylistInfo();
                    playlistInfo.fromJsonV2(playlistInfoJson, errorPath);
                    playlistInfos.add(playlistInfo);
                }
            }
            if (body.has("playlist")) {
                PlaylistType playlistType = new PlaylistType();
                playlistType.fromJsonV2(body, errorPath);
                PlaylistInfo playlistInfo = playlistType.getPlaylistInfo();
                playlistInfo.uniqueAlbumCoverUrls = playlistType.getTrackCoverUrls();
                playlistInfos.add(playlistInfo);
            }
        }
    }


    public List<Track> getTracks() {
        return tracks;
    }

    /**
     * Copies into the existing synchronized list instead of replacing it, so earlier getTracks()
     * references stay valid; the same holds for the other setters.
     */
    public void setTracks(ArrayList<Track> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
    }

    public List<PlaylistInfo> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<PlaylistInfo> playlists) {
        this.playlists.clear();
        this.playlists.addAll(playlists);
    }

    /**
     * Builds a new unsynchronized list on each call, holding albums that are not video singles;
     * getVideos is its complement, so together they cover albums exactly once.
     */
    public List<AlbumInfo> getReleases() {
        List<AlbumInfo> list = new ArrayList<>();
        for (AlbumInfo albumInfo : albums) {
            if (!albumInfo.isVideoSingle()) list.add(albumInfo);
        }
        return list;
    }

    public List<AlbumInfo> getVideos() {
        List<AlbumInfo> list = new ArrayList<>();
        for (AlbumInfo albumInfo : albums) {
            if (albumInfo.isVideoSingle()) list.add(albumInfo);
        }
        return list;
    }

    public void setReleases(ArrayList<AlbumInfo> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
    }

    public void setOnlyFirstFourPlaylists(boolean onlyFirstFourPlaylists) {
        this.onlyFirstFourPlaylists = onlyFirstFourPlaylists;
    }

    /**
     * True only when all three lists are empty; the flag does not count.
     */
    public boolean isEmpty() {
        return playlists.isEmpty() && tracks.isEmpty() && albums.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(playlists);
        dest.writeTypedList(albums);
        dest.writeTypedList(tracks);
        dest.writeByte(onlyFirstFourPlaylists ? (byte) 1 : (byte) 0);
    }
}
