/*
 * Pairs a PlaylistInfo with its Track list and keeps the info's comma-joined cover string in step
 * as tracks change. The insert methods prepend a new cover when the string does not yet contain
 * it, and removeTrack cuts the removed track's cover out. getPlaylistInfo rebuilds the string from
 * the tracks whenever it is empty. fromJsonV2 builds both parts from a v2 JSON object, bare or
 * wrapped under a playlist key, and the Parcel code carries the same two parts. Several methods
 * read playlistInfo without a null check, so it must be set before they run.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistType extends DataType implements ITrackContainer, ListDiffCallback.DiffComparable<PlaylistType> {

    private PlaylistInfo playlistInfo;

    /**
     * Wrapped so that individual list calls are synchronized on the wrapper.
     */
    private List<Track> tracks = Collections.synchronizedList(new ArrayList<Track>());

    public PlaylistType() {
    }

    public PlaylistType(PlaylistInfo playlistInfo) {
        this.playlistInfo = playlistInfo;
    }

    @Override
    public String getId() {
        return playlistInfo.id;
    }

    public int size() {
        return tracks.size();
    }

    @Override
    public ArrayList<TrackInfo> getTracksInfo() {
        ArrayList<TrackInfo> tracksList = new ArrayList<>();
        for (Track t : tracks) {
            tracksList.add(t.getTrackInfo());
        }
        return tracksList;
    }

    public String getCovers() {
        // A stored non-empty cover string is returned as is, whatever number of covers it lists.
        if (playlistInfo.uniqueAlbumCoverUrls != null && !"".equalsIgnoreCase(playlistInfo.uniqueAlbumCoverUrls)) {
            return playlistInfo.uniqueAlbumCoverUrls;
        }

        if (tracks.size() == 0) {
            return "";
        }
        // Otherwise the distinct covers are taken in track order, and the result always has four
        // entries, padded with the last distinct one: covers a, b, a give "a,b,b,b", and five
        // distinct covers keep only the first four.
        LinkedHashSet<String> coversList = new LinkedHashSet<>();
        for (Track t : tracks) {
            coversList.add(t.coverUrl);
        }
        StringBuilder builder = new StringBuilder();
        Object[] coverUrls = coversList.toArray();
        for (int i = 0; i < 4; i++) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            if (i >= coverUrls.length) {
                builder.append(coverUrls[coverUrls.length - 1]);
            } else {
                builder.append(coverUrls[i]);
            }
        }

        return builder.toString();
    }


    public void insertTrack(int position, Track track) {
        if (track == null) {
            Logger.e(".unexpected    ", "PlaylistWithTracks.insertTrack, track=null");
            RuntimeLogger.add("Unexpected: PlaylistWithTracks.insertTrack, track=null", true);
            return;
        }
        // position follows List.add, so it must range from 0 to size(); anything else throws
        // before the cover string is touched.
        tracks.add(position, track);

        if (ValidationUtils.present(track.coverUrl)) {
            if (ValidationUtils.present(playlistInfo.uniqueAlbumCoverUrls)) {
                // The check is a substring test on the joined string; a new cover goes in front,
                // so stored "b" plus cover "a" becomes "a,b".
                if (!playlistInfo.uniqueAlbumCoverUrls.contains(track.coverUrl)) {
                    playlistInfo.uniqueAlbumCoverUrls = track.coverUrl + "," + playlistInfo.uniqueAlbumCoverUrls;
                }
            } else {
                playlistInfo.uniqueAlbumCoverUrls = track.coverUrl;
            }
        }
    }

    public void insertTracks(List<Track> tracks) {
        if (tracks == null) {
            Logger.e(".unexpected    ", "PlaylistWithTracks.insertTracks, playlistType=null");
            RuntimeLogger.add("Unexpected: PlaylistWithTracks.insertTracks, playlistType=null", true);
            return;
        }

        // Each incoming track goes to index i, so the list lands at the front in its own order
        // ahead of existing tracks, while new covers are prepended one by one and appear reversed:
        // stored "x" plus covers a then b gives "b,a,x".
        for (int i = 0; i < tracks.size(); i++) {
            this.tracks.add(i, tracks.get(i));

            if (ValidationUtils.present(tracks.get(i).coverUrl)) {
                if (ValidationUtils.present(playlistInfo.uniqueAlbumCoverUrls)) {
                    if (!playlistInfo.uniqueAlbumCoverUrls.contains(tracks.get(i).coverUrl)) {
                        playlistInfo.uniqueAlbumCoverUrls = tracks.get(i).coverUrl + "," + playlistInfo.uniqueAlbumCoverUrls;
                    }
                } else {
                    playlistInfo.uniqueAlbumCoverUrls = tracks.get(i).coverUrl;
                }
            }
        }
    }

    public List<Artist> getRelatedArtists() {
        // Duplicates collapse through Artist's equals and hashCode, and the result follows the
        // set's iteration order, not track order.
        Set<Artist> artists = new HashSet<>();
        for (Track track : tracks) {
            artists.add(track.getArtist());
        }
        return new ArrayList<>(artists);
    }

    /**
     * Removes at most one track: the first whose id matches at or after the given index, counted
     * from 0, so 0 considers every track. Track ids must be non-null for the comparison.
     */
    public void removeTrack(final String trackId, final int indexPositionStartWithFirst) {
        int i = 0;
        Iterator<Track> iterator = tracks.iterator();
        while (iterator.hasNext()) {
            Track track = iterator.next();
            if (i >= indexPositionStartWithFirst && track.id.equals(trackId)) {
                if (playlistInfo.uniqueAlbumCoverUrls != null && playlistInfo.uniqueAlbumCoverUrls.contains(track.coverUrl)) {
                    // The cover is matched literally and removed with one following comma, or the
                    // preceding one when it is last, even when other tracks still use it.
                    String quotedCover = Pattern.quote(track.coverUrl);
                    playlistInfo.uniqueAlbumCoverUrls = playlistInfo.uniqueAlbumCoverUrls.replaceFirst(quotedCover + ",|,?" + quotedCover + "$", "");
                }
                // Removing through the iterator avoids a ConcurrentModificationException, and the
                // break stops after the first match.
                iterator.remove();
                break;
            }
            i++;
        }
    }

    public List<Track> getTracks() {
        return tracks;
    }

    /**
     * Replaces the contents in place, so lists obtained from getTracks see the new tracks; the
     * cover string is not rebuilt here.
     */
    public void setTracks(List<Track> newList) {
        tracks.clear();
        tracks.addAll(newList);
    }

    public void setPlaylistInfo(PlaylistInfo playlistInfo) {
        this.playlistInfo = playlistInfo;
    }

    public PlaylistInfo getPlaylistInfo() {
        // Refreshes the stored cover string, which changes it only when it was null or empty, then
        // returns the same PlaylistInfo object.
        playlistInfo.uniqueAlbumCoverUrls = getCovers();
        return playlistInfo;
    }

    public int getTracksQuantity() {
        return tracks.size();
    }

    public int getTracksSumLength() {
        // Summed in a long so large totals do not overflow before the division; durations 1500 and
        // 2700 give 4, the fraction dropped.
        long trackLength = 0L;
        for (Track t : tracks) {
            trackLength += t.duration;
        }

        return (int) (trackLength / 1000L);
    }

    public List<String> getTrackIds() {
        if (tracks == null) {
            return null;
        }

        List<String> ids = new ArrayList<>();
        for (Track track : tracks) {
            ids.add(track.id);
        }

        return ids;
    }

    @Override
    public int type() {
        return 1;
    }

    public void fromJsonV2(final JSONObject playlistJson, final String pictureProperty) {
        // With a playlist key the fields sit one level down; otherwise the object itself is the
        // playlist. Either way a fresh PlaylistInfo replaces the old one.
        if (playlistJson.has("playlist")) {
            try {
                JSONObject playlist = playlistJson.getJSONObject("playlist");
                this.playlistInfo = new PlaylistInfo();
                this.playlistInfo.fromJsonV2(playlist, pictureProperty);
                if (playlist.has("tracks")) {
                    JSONArray tracksArray = playlist.getJSONArray("tracks");
                    // The track list is replaced only when tracks is present, so without it the
                    // existing tracks stay; a JSON error part-way leaves the tracks parsed so far.
                    this.tracks = new ArrayList<>();
                    for (int i = 0; i < tracksArray.length(); i++) {
                        JSONObject trackObj = tracksArray.getJSONObject(i);
                        Track track = new Track();
                        track.fromJsonV2(trackObj, pictureProperty, true);
                        this.tracks.add(track);
                    }
                }
            } catch (JSONException e) {
                Logger.e(".v2api         ", e);
            }
        } else {
            try {
                this.playlistInfo = new PlaylistInfo();
                this.playlistInfo.fromJsonV2(playlistJson, pictureProperty);
                if (playlistJson.has("tracks")) {
                    JSONArray tracksArray = playlistJson.getJSONArray("tracks");
                    this.tracks = new ArrayList<>();
                    for (int i = 0; i < tracksArray.length(); i++) {
                        JSONObject trackObj = tracksArray.getJSONObject(i);
                        Track track = new Track();
                        track.fromJsonV2(trackObj, pictureProperty, true);
                        this.tracks.add(track);
                    }
                }
            } catch (JSONException e) {
                Logger.e(".v2api         ", e);
            }
        }
    }


    public String getFirstTrackCoverUrl() {
        if (tracks == null || tracks.isEmpty()) {
            return null;
        }
        return tracks.get(0).coverUrl;
    }

    /**
     * Unlike getCovers, this lists every track's cover in order, duplicates included and unpadded;
     * no tracks give an empty string.
     */
    public String getTrackCoverUrls() {
        StringBuilder builder = new StringBuilder();
        for (Track t : tracks) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(t.coverUrl);
        }
        return builder.toString();
    }

    public String getDescriptionToShare() {
        StringBuilder builder = new StringBuilder();
        if (tracks == null || tracks.isEmpty()) {
            return builder.toString();
        }

        // Takes at most three tracks, each followed by ", ", and adds " ..." when more exist: four
        // tracks give "A - x, B - y, C - z,  ...".
        for (int i = 0; i < tracks.size() && i < 3; i++) {
            builder.append(tracks.get(i).artistTitle)
                    .append(" - ")
                    .append(tracks.get(i).title)
                    .append(", ");
        }
        if (tracks.size() > 3) {
            builder.append(" ...");
        }
        return builder.toString();
    }

    @Override
    public int getType() {
        return 4;
    }


    @Override
    public boolean areItemsTheSame(PlaylistType newItem) {
        // Both ids must be non-null; the comparison ignores case.
        return getId().equalsIgnoreCase(newItem.getId());
    }

    @Override
    public boolean areContentsTheSame(PlaylistType newItem) {
        // getPlaylistInfo on newItem also refreshes its cover string before PlaylistInfo.equals
        // compares id and title; tracks match only when List.equals finds each Track equal in
        // order.
        return this.playlistInfo.equals(newItem.getPlaylistInfo()) && this.tracks.equals(newItem.tracks);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Info goes first and tracks second, the order the parcel constructor reads them with
        // Track's CREATOR.
        dest.writeParcelable(this.playlistInfo, flags);
        dest.writeTypedList(this.tracks);
    }

    protected PlaylistType(Parcel in) {
        this.playlistInfo = in.readParcelable(PlaylistInfo.class.getClassLoader());
        this.tracks = in.createTypedArrayList(Track.CREATOR);
    }

    public static final Parcelable.Creator<PlaylistType> CREATOR = new Parcelable.Creator<PlaylistType>() {
        @Override
        public PlaylistType createFromParcel(Parcel source) {
            return new PlaylistType(source);
        }

        @Override
        public PlaylistType[] newArray(int size) {
            return new PlaylistType[size];
        }
    };
}
