/*
 * Pairs an AlbumInfo with its tracks so that an album can serve as a track container. fromJsonV2
 * fills both at once and stamps each track with the album's id, title and cover. getTracksInfo
 * derives a TrackInfo list from the tracks and caches it. Sorting and list diffing work on the
 * wrapped AlbumInfo's title and id, and the parcel methods carry the info, the tracks and the
 * cached list in one fixed order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumType extends DataType
        implements ITrackContainer,
                Comparable<AlbumType>,
                ListDiffCallback.DiffComparable<AlbumType>
{

    /**
     * Set by both public constructors; getId, compareTo and the diff methods dereference it
     * without a null check.
     */
    private AlbumInfo albumInfo;
    /**
     * Null until a track is added, tracks are parsed or getTracks is called; size and the count
     * methods treat null as zero.
     */
    private ArrayList<Track> tracks;
    /**
     * Cached projection of tracks built by getTracksInfo; fromJsonV2 clears it whenever it
     * rebuilds the tracks.
     */
    private ArrayList<TrackInfo> trackInfo;


    public AlbumType(AlbumInfo albumInfo)
    {
        this.albumInfo = albumInfo;
    }

    /**
     * Starts with an empty AlbumInfo so that getId returns null instead of throwing.
     */
    public AlbumType()
    {
        albumInfo = new AlbumInfo();
    }


    /**
     * Type code 2, the same value that getType returns.
     */
    @Override
    public int type()
    {
        return 2;
    }

    @Override
    public String getId()
    {
        return albumInfo.id;
    }

    @Override
    public int size()
    {
        return tracks == null ? 0 : tracks.size();
    }

    /**
     * Returns null when no track list exists at all; otherwise it builds the list once and hands
     * back that same cached list on later calls.
     */
    @Override
    public ArrayList<TrackInfo> getTracksInfo()
    {
        if (tracks == null)
            return null;
        if (trackInfo != null)
            return trackInfo;
        trackInfo = new ArrayList<>();
        for (Track track : tracks)
            trackInfo.add(track.getTrackInfo());
        return trackInfo;
    }

    public boolean haveReviews()
    {
        return albumInfo.reviews != null && albumInfo.reviews.size() > 0;
    }

    public void setAlbumInfo(AlbumInfo albumInfo)
    {
        this.albumInfo = albumInfo;
    }

    public AlbumInfo getAlbumInfo()
    {
        return albumInfo;
    }

    public void addTrack(Track track)
    {
        if (tracks == null)
            tracks = new ArrayList<>();
        tracks.add(track);
    }


    public void addTracks(List<Track> trackList)
    {
        if (tracks == null)
            tracks = new ArrayList<>();
        tracks.addAll(trackList);
    }

    public List<Track> getTracks()
    {
        if (tracks == null)
            tracks = new ArrayList<>();
        return tracks;
    }

    public int getTracksQuantity()
    {
        if (tracks == null)
            return 0;
        return tracks.size();
    }

    /**
     * Sum of each track's duration field, or 0 with no tracks; for example, durations of 120, 95
     * and 300 total 515.
     */
    public int getTracksSumLength()
    {
        if (tracks == null)
            return 0;
        int total = 0;
        for (Track track : tracks)
        {
            total += track.duration;
        }
        return total;
    }

    /**
     * Accepts either the album object itself or a wrapper whose release key holds it. albumInfo is
     * always replaced by a freshly parsed one, while the tracks are replaced only when a tracks
     * key exists. A JSONException while reading the tracks is only logged, and by then albumInfo
     * has already been replaced and the track list may be partly filled.
     */
    public void fromJsonV2(JSONObject json, String coverWidth)
    {
        if (json == null)
            return;
        try
        {
            if (json.has("release"))
                json = json.getJSONObject("release");

            AlbumInfo ai = new AlbumInfo();
            ai.fromJsonV2(json, coverWidth);
            albumInfo = ai;

            if (json.has("tracks"))
            {
                JSONArray tracksJSONArray = json.getJSONArray("tracks");
                tracks = new ArrayList<>();
                trackInfo = null;
                for (int i = 0; i < tracksJSONArray.length(); i++)
                {
                    JSONObject trackJson = tracksJSONArray.getJSONObject(i);
                    Track track = new Track();
                    track.fromJsonV2(trackJson, coverWidth, true);
                    // Each track takes the album's id, title and cover, so it can be shown without
                    // the album at hand.
                    track.albumId = albumInfo.id;
                    track.albumTitle = albumInfo.title;
                    track.coverUrl = albumInfo.coverUrl;
                    tracks.add(track);
                }
            }
        } catch (JSONException e)
        {
            Logger.e(".v2api         ", e.getMessage());
        }

    }


    /**
     * Checks whether a track with the given id is in this album.
     */
    public boolean haveTrack(String _id) {
        // getTracks creates an empty list when there is none, so an album without tracks returns
        // false; ids are compared exactly.
        for (int n = 0; n < getTracks().size(); n++) {
            if (getTracks().get(n).id.equals(_id)) {
                return true;
            }

        }
        return false;
    }

    public boolean haveCurrentlyPlayingTrack(PlaybackController pc)
    {
        // With nothing playing the result is false; otherwise the id of the current track is
        // compared with the id of each track.
        if (pc.getCurrentTrackInfo() == null)
            return false;

        for (int n = 0; n < getTracks().size(); n++) {
            if (getTracks().get(n).id.equals(pc.getCurrentTrackInfoId()))
                return true;
        }
        return false;
    }

    @Override
    public int compareTo(AlbumType o)
    {

        if (getAlbumInfo().title == null)
            return o.getAlbumInfo().title == null ? 0 : 1;
        if (o.getAlbumInfo().title == null)
            return -1;
        return getAlbumInfo().title.toLowerCase().compareTo(o.getAlbumInfo().title.toLowerCase());
    }


    /**
     * Items match on album id; a null id on this side throws.
     */
    @Override
    public boolean areItemsTheSame(AlbumType w)
    {
        return getId().equals(w.getId());
    }

    /**
     * Delegates to AlbumInfo.equals, so only id and title matter.
     */
    @Override
    public boolean areContentsTheSame(AlbumType w)
    {
        return getAlbumInfo().equals(w.getAlbumInfo());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString()
    {
        return albumInfo == null ? "no info " : albumInfo.toString();
    }

    @Override
    public int getType()
    {
        return 2;
    }

    /**
     * The write order albumInfo, tracks, trackInfo has to match the read order in the Parcel
     * constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(albumInfo, flags);
        dest.writeTypedList(tracks);
        dest.writeTypedList(trackInfo);
    }

    protected AlbumType(Parcel in)
    {
        albumInfo = in.readParcelable(AlbumInfo.class.getClassLoader());
        tracks = in.createTypedArrayList(Track.CREATOR);
        trackInfo = in.createTypedArrayList(TrackInfo.CREATOR);
    }

    public static final Parcelable.Creator<AlbumType> CREATOR = new Parcelable.Creator<AlbumType>() {
        @Override
        public AlbumType createFromParcel(Parcel in) {
            return new AlbumType(in);
        }

        @Override
        public AlbumType[] newArray(int size) {
            return new AlbumType[size];
        }
    };


    // Comparators for albums

    /**
     * Sort albums by release date
     */
    public static class ComparatorAlbumYear implements Comparator<AlbumType>
    {
        @Override
        public int compare(AlbumType lhs, AlbumType rhs)
        {

            // Needs non-null release dates on both albums.
            return lhs.getAlbumInfo().release_date.compareTo(rhs.getAlbumInfo().release_date);
        }
    }

    /**
     * Sort albums by author name
     */
    public static class ComparatorAlbumAuthor implements Comparator<AlbumType>
    {
        @Override
        public int compare(AlbumType lhs, AlbumType rhs)
        {

            // Case-sensitive; both artist fields must be non-null.
            return lhs.getAlbumInfo().artist.compareTo(rhs.getAlbumInfo().artist);
        }
    }



    /**
     * Sort albums by album name
     */
    public static class ComparatorAlbumName implements Comparator<AlbumType>
    {
        @Override
        public int compare(AlbumType lhs, AlbumType rhs)
        {

            // Case-sensitive, unlike compareTo; both titles must be non-null.
            return lhs.getAlbumInfo().title.compareTo(rhs.getAlbumInfo().title);
        }
    }


}
