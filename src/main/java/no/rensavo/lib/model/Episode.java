/*
 * Models one podcast episode on top of TrackInfo, adding its number, title, publishing date,
 * duration, description, cover and an owner tag. fromJsonV2 fills it from an API object. The
 * offline-status methods ask EpisodeStatusInformer by id on every call and store no state of their
 * own, and getTrackInfo reduces the episode back to a plain TrackInfo. Natural ordering is by
 * title ignoring case, while equals and hashCode, which also drive list diffing, use only id,
 * episode_number, published, title and idPodcast. Parcel support writes TrackInfo's part first and
 * then these fields in a fixed order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.data.EpisodeStatusInformer;
import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Episode extends TrackInfo implements Comparable<Episode>, ListDiffCallback.DiffComparable<Episode> {

    public int episode_number;
    public String published;
    public String title;
    /**
     * Milliseconds: fromJsonV2 multiplies the JSON value by 1000.
     */
    public int duration;
    public String description;
    public String coverUrl;
    public boolean accessible;
    /**
     * Set by the caller, never by fromJsonV2; DjFriendlyHomescreen assigns "1" or "2".
     */
    public String idPodcast;
    public long contentLength;

    /* Minimum required public constructor */
    public Episode() {
    }

    public Episode(String id) {
        this.id = id;
    }

    // Copies only the basic episode fields
    public Episode(Episode e) {
        this.id = e.id;
        this.episode_number = e.episode_number;
        this.published = e.published;
        this.title = e.title;
        this.description = e.description;
        this.duration = e.duration;
        this.accessible = e.accessible;
    }

    public void fromJsonV2(JSONObject json, String pictureSize, boolean isEpisodeObject) {
        try {
            // When false, fields are read from the nested episode object; if that key is missing,
            // the exception is logged and no field changes.
            if(!isEpisodeObject) json = json.getJSONObject("episode");

            if (json.has("id"))
                this.id = json.getString("id");

            if (json.has("title"))
                this.title = json.getString("title");

            if (json.has("episode_number"))
                this.episode_number = json.getInt("episode_number");

            if (json.has("published"))
                this.published = json.getString("published");

            // A JSON duration of 245 is stored as 245000.
            if (json.has("duration"))
                this.duration = json.getInt("duration") * 1000;

            if (json.has("description"))
                this.description = json.getString("description");

            if (json.has("accessible"))
                this.accessible = json.getBoolean("accessible");

            if(json.has("podcast")) {
                JSONObject jsonObjectPodcast = json.getJSONObject("podcast");
                if(jsonObjectPodcast.has("logo")) {
                    JSONObject jsonObjectPodcastLogo = jsonObjectPodcast.getJSONObject("logo");
                    // getString throws if the logo lacks the requested size; this is the last
                    // field read, so everything above is already set when that happens.
                    this.coverUrl = jsonObjectPodcastLogo.getString(pictureSize);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
    }

    public TrackInfo getTrackInfo() {
        // Only id, streamContext and version carry over; the episode-specific fields are dropped.
        TrackInfo ti = new TrackInfo(id, this.streamContext);
        ti.setVersion(this.version);
        return ti;
    }

    public boolean markedForDownload() {
        // Each status check reads EpisodeStatusInformer at call time, so the answer follows
        // download progress without any field on this object.
        return EpisodeStatusInformer.getStatus(id) == EpisodeStatusInformer.MARKED_FOR_DOWNLOAD;
    }

    public boolean downloading() {
        return EpisodeStatusInformer.getStatus(id) == EpisodeStatusInformer.DOWNLOADING;
    }

    public boolean downloaded() {
        return EpisodeStatusInformer.getStatus(id) == EpisodeStatusInformer.DOWNLOADED;
    }

    public boolean hasOfflineStatus() {
        return EpisodeStatusInformer.getStatus(id) != EpisodeStatusInformer.DEFAULT;
    }

    public int getOfflineStatus() {
        return EpisodeStatusInformer.getStatus(id);
    }

    @Override
    public int compareTo(Episode another) {
        // Null titles sort after any non-null title and equal each other; for example "beta"
        // against "Alpha" compares "beta" with "alpha" and returns a positive value.
        if (this.title == null) return another.title == null ? 0 : 1;
        if (another.title == null) return -1;
        return this.title.toLowerCase().compareTo(another.title.toLowerCase());
    }

    @Override
    public boolean areItemsTheSame(Episode newItem) {
        // Identity for diffing is the id alone, and this.id must not be null.
        return id.equals(newItem.id);
    }

    @Override
    public boolean areContentsTheSame(Episode newItem) {
        // Content equality reuses equals, so changes to duration, description, cover or
        // accessibility alone are not reported as content changes.
        return equals(newItem);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Episode episode = (Episode) o;
        if (episode_number != episode.episode_number) return false;
        if (id != null ? !id.equals(episode.id) : episode.id != null) return false;
        if (published != null ? !published.equals(episode.published) : episode.published != null)
            return false;
        if (title != null ? !title.equals(episode.title) : episode.title != null) return false;

        return idPodcast != null ? idPodcast.equals(episode.idPodcast) : episode.idPodcast == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + episode_number;
        result = 31 * result + (published != null ? published.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (idPodcast != null ? idPodcast.hashCode() : 0);
        return result;
    }

    /* implementation of Parcelable */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // TrackInfo's fields go first, so the Parcel constructor must call super(in) before
        // reading anything declared here.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.episode_number);
        dest.writeString(this.published);
        dest.writeString(this.title);
        dest.writeInt(this.duration);
        dest.writeString(this.description);
        dest.writeString(this.coverUrl);
        // Booleans travel as one byte, 1 for true, and any non-zero byte reads back as true.
        dest.writeByte(this.accessible ? (byte) 1 : (byte) 0);
        dest.writeString(this.idPodcast);
        dest.writeLong(this.contentLength);
    }

    protected Episode(Parcel in) {
        super(in);
        this.episode_number = in.readInt();
        this.published = in.readString();
        this.title = in.readString();
        this.duration = in.readInt();
        this.description = in.readString();
        this.coverUrl = in.readString();
        this.accessible = in.readByte() != 0;
        this.idPodcast = in.readString();
        this.contentLength = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel source) {
            return new Episode(source);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
