/*
 * Holds one playlist's metadata and orders, compares and diffs playlists for list display. It is
 * filled either from a v2 JSON object or from a Parcel. fromJsonV2 overwrites only the fields
 * whose keys are present, so repeated calls merge partial objects into one instance. equals,
 * hashCode and list diffing rest on id and title alone, so counts, dates and covers never affect
 * them. The parcel writer and the parcel constructor must handle fields in the same order, since
 * the stream carries no field names.
 */
package no.rensavo.lib.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistInfo extends DataType implements Comparable<PlaylistInfo>, ListDiffCallback.DiffComparable<PlaylistInfo> {
    public String id;
    /**
     * Boxed so that an unset flag (null) stays distinct from false; isOfflinePlaylist maps null to
     * false, and the parcel code keeps the null.
     */
    public Boolean isFavourite, isAutoLoad;
    public Date modified;
    public String title;
    public String url;
    public int favouritees_count;
    public int track_count;
    public int duration;
    public String version;
    /**
     * Comma-joined cover URLs, one per entry of the JSON covers array; PlaylistType also edits
     * this string as tracks are added or removed.
     */
    public String uniqueAlbumCoverUrls;
    public static final String PLAYLIST_ID_FAVORITE = "1";
    public static final int PLAYLIST_TYPE_OWN_OR_FAVOURITE = 1;
    public static final int PLAYLIST_TYPE_RECOMMENDED = 2;
    public static final int PLAYLIST_TYPE_FRIEND = 3;
    public boolean writePermission;
    /**
     * Only the parcel constructor fills this list in this class; getTrackInfos returns the list
     * itself, so callers' changes show up here.
     */
    private ArrayList<TrackInfo> tracks = new ArrayList<>();

    public PlaylistInfo() {
    }

    public PlaylistInfo(String id) {
        this.id = id;
    }

    public List<TrackInfo> getTrackInfos() {
        return tracks;
    }

    public boolean isOfflinePlaylist() {
        if (isAutoLoad == null) {
            return false;
        }

        return isAutoLoad;
    }

    /**
     * Gives an empty string when no modification date is known; otherwise the platform formats the
     * time with a day as the smallest unit and switches to an absolute date past a year.
     */
    public String getRelativeDate(final Context context) {
        if (modified == null) {
            return "";
        }
        return (String) DateUtils.getRelativeDateTimeString(context, modified.getTime(), DateUtils.DAY_IN_MILLIS, DateUtils.YEAR_IN_MILLIS, 0);
    }

    /**
     * A JSONException, such as a key holding the wrong type, stops parsing at that key and is
     * logged; fields set before it keep their new values.
     */
    public void fromJsonV2(final JSONObject playlistJson, final String pictureProperty) {
        try {
            if (playlistJson.has("id")) {
                this.id = playlistJson.getString("id");
            }
            if (playlistJson.has("permission")) {
                // Any permission value other than the exact string WRITE, including lowercase
                // write, sets false.
                writePermission = playlistJson.getString("permission").equals("WRITE");
            }

            if (playlistJson.has("modified")) {
                String dateString = playlistJson.getString("modified");
                // Expects second-precision UTC text with a literal Z suffix; the locale is pinned
                // so digits parse the same on every device. Text that does not match leaves
                // modified unchanged and only prints the stack trace.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    this.modified = df.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (playlistJson.has("title")) {
                this.title = playlistJson.getString("title");
            }

            if (playlistJson.has("url")) {
                this.url = playlistJson.getString("url");
            }

            if (playlistJson.has("favourite")) {
                this.isFavourite = playlistJson.getBoolean("favourite");
            }

            if (playlistJson.has("favouritees_count")) {
                this.favouritees_count = playlistJson.getInt("favouritees_count");
            }

            if (playlistJson.has("track_count")) {
                this.track_count = playlistJson.getInt("track_count");
            }

            if (playlistJson.has("duration")) {
                this.duration = playlistJson.getInt("duration");
            }

            if (playlistJson.has("version")) {
                this.version = playlistJson.getString("version");
            }

            if (playlistJson.has("covers")) {
                JSONArray coversList = playlistJson.getJSONArray("covers");
                // Joins the chosen picture property of each cover, so cover objects holding u1 and
                // u2 become "u1,u2"; an empty array gives an empty string rather than null, and a
                // cover lacking pictureProperty aborts parsing.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < coversList.length(); i++) {
                    JSONObject coverObject = coversList.getJSONObject(i);
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(coverObject.getString(pictureProperty));
                }
                this.uniqueAlbumCoverUrls = builder.toString();
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
        }
    }

    @Override
    public String toString() {
        return this.title;
    }

    @Override
    public int compareTo(PlaylistInfo other) {
        if (this.title == null) {
            return (other != null && other.title == null) ? 0 : 1;
        }

        if (other == null || other.title == null) {
            return -1;
        }
        // toLowerCase uses the default locale, so the order can differ between device locales.
        return this.title.toLowerCase().compareTo(other.title.toLowerCase());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PlaylistInfo that = (PlaylistInfo) o;

        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }

        return title != null ? title.equals(that.title) : that.title == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }


    @Override
    public boolean areItemsTheSame(PlaylistInfo newItem) {
        // Compares ids ignoring case; this item's id must be non-null or the call throws.
        return id.equalsIgnoreCase(newItem.id);
    }

    @Override
    public boolean areContentsTheSame(PlaylistInfo newItem) {
        // Uses equals, so a playlist whose track count or covers changed but whose id and title
        // did not counts as unchanged.
        return equals(newItem);
    }


    @Override
    public int getType() {
        // Fixed type code for this class; the other DataType subclasses here return 4, 5 and 6.
        return 3;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.version);
        // writeValue tags each Boolean, so a null flag reads back as null rather than false.
        dest.writeValue(this.isFavourite);
        dest.writeValue(this.isAutoLoad);
        dest.writeInt(this.favouritees_count);
        dest.writeInt(this.track_count);
        dest.writeInt(this.duration);
        dest.writeByte(this.writePermission ? (byte) 1 : (byte) 0);
        // A missing date is written as -1, which the parcel constructor turns back into null.
        dest.writeLong(this.modified != null ? this.modified.getTime() : -1);
        dest.writeString(this.uniqueAlbumCoverUrls);
        dest.writeString(this.url);
        dest.writeTypedList(this.tracks);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; reordering either side shifts
     * every later read.
     */
    protected PlaylistInfo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.version = in.readString();
        this.isFavourite = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isAutoLoad = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.favouritees_count = in.readInt();
        this.track_count = in.readInt();
        this.duration = in.readInt();
        this.writePermission = in.readByte() != 0;
        long tmpModified = in.readLong();
        this.modified = tmpModified == -1 ? null : new Date(tmpModified);
        this.uniqueAlbumCoverUrls = in.readString();
        this.url = in.readString();
        this.tracks = in.createTypedArrayList(TrackInfo.CREATOR);
    }

    public static final Parcelable.Creator<PlaylistInfo> CREATOR = new Parcelable.Creator<PlaylistInfo>() {
        @Override
        public PlaylistInfo createFromParcel(Parcel source) {
            return new PlaylistInfo(source);
        }

        @Override
        public PlaylistInfo[] newArray(int size) {
            return new PlaylistInfo[size];
        }
    };
}
