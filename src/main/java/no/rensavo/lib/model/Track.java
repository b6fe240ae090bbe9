/*
 * A track model built on TrackInfo. fillFromJSON reads flat m-prefixed keys after the base id and
 * version; fromJsonV2 reads the nested artist, release, prices, actors and streams. It answers
 * display questions such as author, narrators, price and video stream, and gets offline status by
 * asking TrackStatusInformer with its id. equals and hashCode cover metadata only, areItemsTheSame
 * compares ids, and areContentsTheSame delegates to equals. Parceling writes the TrackInfo part
 * first, then its own fields, which the Parcel constructor reads back in the same order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Track extends TrackInfo implements Comparable<Track>, ListDiffCallback.DiffComparable<Track>, Parcelable, Serializable {

    /**
     * getAuthor and getNarrators match ROLE_AUTHOR and ROLE_NARRATOR case-sensitively, while
     * getMainArtistCover matches MAIN_ARTIST ignoring case.
     */
    final static public String ROLE_AUTHOR = "author";
    final static public String ROLE_NARRATOR = "narrator";
    final static public String MAIN_ARTIST = "main-artist";
    public String albumId;
    public String artistId;
    public String title;
    public String subtitle;
    /**
     * fromJsonV2 stores the JSON value times 1000 (215 becomes 215000); fillFromJSON stores
     * mDuration unchanged.
     */
    public int duration;
    public String coverUrl;
    public String albumTitle;
    public String artistTitle;
    public String url;
    public boolean isFavourite;
    public ArrayList<Price> prices = new ArrayList<>();
    public ArrayList<Actor> actors = new ArrayList<>();
    public long contentLength;

    public String albumType;
    /**
     * Stays null until fromJsonV2 sees a "streams" key or setStreams is called; getVideoStream
     * handles the null case.
     */
    private ArrayList<Stream> streams;

    public static final String VIDEO_TYPE = "h264/*";


    public Track() {
    }

    /**
     * artistId starts as an empty string rather than null; the other fields keep their defaults.
     */
    public Track(String trackId){
        id = trackId;
        artistId = "";
    }

    /**
     * Copies the scalar fields and shares the same streams list object. prices and actors stay as
     * fresh empty lists. albumType is not copied, and streamContext and version stay null because
     * the no-argument TrackInfo constructor runs.
     */
    public Track(Track track){
        id = track.id;
        albumId = track.albumId;
        artistId = track.artistId;
        title = track.title;
        subtitle = track.subtitle;
        duration = track.duration;
        coverUrl = track.coverUrl;
        albumTitle = track.albumTitle;
        artistTitle = track.artistTitle;
        url = track.url;
        isFavourite = track.isFavourite;
        contentLength = track.contentLength;
        streams = track.streams;
    }

    /**
     * A null albumType gives false; the match ignores case.
     */
    public boolean isVideoSingle(){ return  "video-single".equalsIgnoreCase(albumType);}

    /**
     * Returns the cover of the first actor whose role is main-artist in any case, or an empty
     * string when none matches.
     */
    public String getMainArtistCover(){
        if (actors.size()>0) {
            for (Actor actor : actors) {
                if (MAIN_ARTIST.equalsIgnoreCase(actor.role)) return actor.coverUrl;
            }
        }
        return "";
    }

    public Artist getArtist(){
        // Passes both the main artist's cover (possibly empty) and the track's own cover to
        // Artist.
        return new Artist(artistId, artistTitle, getMainArtistCover(), coverUrl);
    }

    /**
     * Base id and version are read first. After that only keys that are present overwrite fields.
     * A JSONException, such as a key of the wrong type, is logged and stops parsing at that field.
     */
    public void fillFromJSON(JSONObject json)  {
        super.fillFromJSON(json);
        try {
            if (json.has("mAlbumId")) albumId = json.getString("mAlbumId");
            if (json.has("mArtistId")) artistId = json.getString("mArtistId");
            if (json.has("mTitle")) title = json.getString("mTitle");
            if (json.has("mSubtitle")) subtitle = json.getString("mSubtitle");
            if (json.has("mDuration")) duration = json.getInt("mDuration");
            if (json.has("mCover48URL")) {
                coverUrl  =  json.getString("mCover48URL");
            } else {
                // Without mCover48URL the cover falls back to 128, then 256, then 512. If none
                // exists, coverUrl becomes null and an earlier value is lost.
                coverUrl = tryGetCoverUrl(json);
            }
            if (json.has("mAlbumTitle")) albumTitle = json.getString("mAlbumTitle");
            if (json.has("mArtist")) artistTitle = json.getString("mArtist");
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    private String tryGetCoverUrl(JSONObject json) throws JSONException{
        if (json.has("mCover128URL")) return json.getString("mCover128URL");
        else if (json.has("mCover256URL")) return json.getString("mCover256URL");
        else if (json.has("mCover512URL")) return json.getString("mCover512URL");
        return null;
    }

    /**
     * Produces the title followed by the base text, for example "Song - ID: 42"; a null title
     * prints as "null".
     */
    public String toString() {
        return title + " - " + super.toString();
    }

    public String toStringLog() {
        return "Track{" +
                "albumId='" + albumId + '\'' +
                ", artistId='" + artistId + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", duration=" + duration +
                ", coverUrl='" + coverUrl + '\'' +
                ", albumTitle='" + albumTitle + '\'' +
                ", artistTitle='" + artistTitle + '\'' +
                ", url='" + url + '\'' +
                ", isFavourite=" + isFavourite +
                ", prices=" + prices +
                ", contentLength=" + contentLength +
                '}';
    }

    /**
     * Copies only the identity part (id, stream context, version) into a plain TrackInfo, without
     * the metadata.
     */
    public TrackInfo getTrackInfo(){
        TrackInfo track = new TrackInfo(this.id, this.streamContext);
        track.setVersion(this.version);
        return track;
    }

    /**
     * withoutTrackKey decides whether the fields sit at the top level or under "track". The
     * prices, actors and streams lists are each replaced only when their key is present. The new
     * list is assigned before it is filled, so a JSONException partway through leaves it partial.
     * The cover is read from release.cover under the caller's imageKey, and actors are parsed with
     * the same key.
     */
    public void fromJsonV2(JSONObject jsonObject, String imageKey, boolean withoutTrackKey){
        try {
            JSONObject track;
            if (withoutTrackKey){
                track = jsonObject;
            }else {
                track = jsonObject.getJSONObject("track");
            }

            if (track.has("id")) id = track.getString("id");
            if (track.has("duration")) duration = track.getInt("duration")*1000;
            if (track.has("title")) title = track.getString("title");
            if (track.has("subtitle")) subtitle = track.getString("subtitle");
            if (track.has("url")) url = track.getString("url");
            if (track.has("favourite")) isFavourite = track.getBoolean("favourite");
            if (track.has("artist")) {
                JSONObject artist = track.getJSONObject("artist");
                if (artist.has("id")) artistId = artist.getString("id");
                if (artist.has("name")) artistTitle = artist.getString("name");
            }
            if (track.has("prices")){
                JSONArray pricesArray = track.getJSONArray("prices");
                prices = new ArrayList<>();
                for (int i = 0; i < pricesArray.length(); i++){
                    JSONObject elem = pricesArray.getJSONObject(i);
                    Price price = new Price();
                    price.fromJsonV2(elem);
                    prices.add(price);
                }
            }
            if (track.has("actors")){
                JSONArray actorsArray = track.getJSONArray("actors");
                actors = new ArrayList<>();
                for (int i = 0; i < actorsArray.length(); i++){
                    JSONObject elem = actorsArray.getJSONObject(i);
                    Actor actor = new Actor();
                    actor.fromJsonV2(elem, imageKey, true);
                    actors.add(actor);
                }
            }
            if (track.has("streams")){
                JSONArray streamsArray = track.getJSONArray("streams");
                streams = new ArrayList<>();
                for (int i = 0; i < streamsArray.length(); i++){
                    JSONObject streamObj = streamsArray.getJSONObject(i);
                    Stream stream = new Stream();
                    stream.fromJsonV2(streamObj);
                    streams.add(stream);
                }
            }
            if (track.has("release")){
                JSONObject release = track.getJSONObject("release");
                if (release.has("id")) albumId = release.getString("id");
                if (release.has("title")) albumTitle = release.getString("title");
                if (release.has("type")) albumType = release.getString("type");
                if (release.has("cover")){
                    JSONObject cover = release.getJSONObject("cover");
                    if (cover.has(imageKey)) coverUrl = cover.getString(imageKey);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
    }

    @Override
    public int compareTo(Track compare) {
        // Sorts by title ignoring case, with null titles after non-null ones. "apple" against
        // "Banana" is negative; two null titles give 0; a null title against a null argument gives
        // 1.
        if (title == null) return (compare != null && compare.title == null) ? 0 : 1;
        if (compare == null || compare.title == null) return -1;
        return title.toLowerCase().compareTo(compare.title.toLowerCase());
    }

    /**
     * Each status helper asks TrackStatusInformer on every call, so the result reflects the shared
     * status at that moment.
     */
    public boolean markedForDownload(){
        return TrackStatusInformer.getStatus(id) == TrackStatusInformer.MARKED_FOR_DOWNLOAD;
    }
    public boolean downloading(){
        return TrackStatusInformer.getStatus(id) == TrackStatusInformer.DOWNLOADING;
    }
    public boolean downloaded(){
        return TrackStatusInformer.getStatus(id) == TrackStatusInformer.DOWNLOADED;
    }
    public boolean hasOfflineStatus(){ return TrackStatusInformer.getStatus(id) != TrackStatusInformer.DEFAULT;}

    /**
     * Prefers the price in the configured currency, then the first price, and otherwise builds a
     * new Price of 5.0 in that currency. For [EUR, NOK] with NOK configured it returns the NOK
     * entry; with USD configured it returns the EUR entry.
     */
    public Price getPrice() {
        for(int i = 0; i<prices.size(); i++){
            if (prices.get(i).currency.equals(BeatApp.solver().config().getCurrency())) return prices.get(i);
        }
        if (prices.size() > 0) return prices.get(0);
        Price price = new Price();
        price.currency = BeatApp.solver().config().getCurrency();
        price.price = 5.0;
        return price;
    }

    /**
     * Returns the name of the first actor whose role is exactly "author", falling back to
     * artistTitle when there is none.
     */
    public String getAuthor(){
        for(int i = 0; i < actors.size(); i++){
            if (actors.get(i).role.equals(ROLE_AUTHOR)) return actors.get(i).name;
        }
        return artistTitle;
    }

    /**
     * Joins narrator names with ", " in actor order: narrators A and B give "A, B", and no
     * narrators give an empty string.
     */
    public String getNarrators(){
        StringBuilder narrators = new StringBuilder();
        for(int i = 0; i < actors.size(); i++){
            if (actors.get(i).role.equals(ROLE_NARRATOR)) {
                if (narrators.length() == 0) narrators.append(actors.get(i).name);
                else {
                    narrators.append(", ");
                    narrators.append(actors.get(i).name);
                }
            }
        }
        return narrators.toString();
    }

    public int getOfflineStatus() {
        return TrackStatusInformer.getStatus(id);
    }

    public ArrayList<Stream> getStreams() {
        return streams;
    }

    /**
     * Compares metadata only. id, version, streamContext, albumType and streams take no part, so
     * two ids with identical metadata are equal. hashCode mixes the same fields, which keeps it
     * consistent with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Track track = (Track) o;

        if (duration != track.duration) return false;
        if (isFavourite != track.isFavourite) return false;
        if (contentLength != track.contentLength) return false;
        if (albumId != null ? !albumId.equals(track.albumId) : track.albumId != null) return false;
        if (artistId != null ? !artistId.equals(track.artistId) : track.artistId != null)
            return false;
        if (title != null ? !title.equals(track.title) : track.title != null) return false;
        if (subtitle != null ? !subtitle.equals(track.subtitle) : track.subtitle != null)
            return false;
        if (coverUrl != null ? !coverUrl.equals(track.coverUrl) : track.coverUrl != null)
            return false;
        if (albumTitle != null ? !albumTitle.equals(track.albumTitle) : track.albumTitle != null)
            return false;
        if (artistTitle != null ? !artistTitle.equals(track.artistTitle) : track.artistTitle != null)
            return false;
        if (url != null ? !url.equals(track.url) : track.url != null) return false;
        if (prices != null ? !prices.equals(track.prices) : track.prices != null) return false;
        return actors != null ? actors.equals(track.actors) : track.actors == null;

    }

    @Override
    public int hashCode() {
        int result = albumId != null ? albumId.hashCode() : 0;
        result = 31 * result + (artistId != null ? artistId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + duration;
        result = 31 * result + (coverUrl != null ? coverUrl.hashCode() : 0);
        result = 31 * result + (albumTitle != null ? albumTitle.hashCode() : 0);
        result = 31 * result + (artistTitle != null ? artistTitle.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (isFavourite ? 1 : 0);
        result = 31 * result + (prices != null ? prices.hashCode() : 0);
        result = 31 * result + (actors != null ? actors.hashCode() : 0);
        result = 31 * result + (int) (contentLength ^ (contentLength >>> 32));
        return result;
    }

    /**
     * Diff identity rests on id alone, which must be non-null here; content changes are then found
     * through equals.
     */
    @Override
    public boolean areItemsTheSame(Track newItem) {
        return this.id.equals(newItem.id);
    }

    @Override
    public boolean areContentsTheSame(Track newItem) {
        return this.equals(newItem);
    }

    public void setStreams(ArrayList<Stream> streams) {
        this.streams = streams;
    }

    public Stream getVideoStream(){
        if (streams == null || streams.size() == 0) return null;
        for (int i = 0; i < streams.size(); i++){
            if (VIDEO_TYPE.equalsIgnoreCase(streams.get(i).type)) return streams.get(i);
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added here must be read at the same position in the Parcel constructor. albumType
     * and streams are parceled even though equals ignores them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.albumId);
        dest.writeString(this.artistId);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeInt(this.duration);
        dest.writeString(this.coverUrl);
        dest.writeString(this.albumTitle);
        dest.writeString(this.albumType);
        dest.writeString(this.artistTitle);
        dest.writeTypedList(this.streams);
        dest.writeString(this.url);
        dest.writeByte(this.isFavourite ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.prices);
        dest.writeTypedList(this.actors);
        dest.writeLong(this.contentLength);
    }

    /**
     * Reads in exactly the write order. A list written as null, such as an unset streams, comes
     * back as null from createTypedArrayList.
     */
    protected Track(Parcel in) {
        super(in);
        this.albumId = in.readString();
        this.artistId = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.duration = in.readInt();
        this.coverUrl = in.readString();
        this.albumTitle = in.readString();
        this.albumType = in.readString();
        this.artistTitle = in.readString();
        this.streams = in.createTypedArrayList(Stream.CREATOR);
        this.url = in.readString();
        this.isFavourite = in.readByte() != 0;
        this.prices = in.createTypedArrayList(Price.CREATOR);
        this.actors = in.createTypedArrayList(Actor.CREATOR);
        this.contentLength = in.readLong();
    }

    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel source) {
            return new Track(source);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
