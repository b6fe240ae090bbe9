/*
 * Turns one JSON link object into a typed payload and carries it across Android Parcels.
 * fromJsonV2 probes a fixed series of keys, builds the matching model object through that object's
 * own fromJsonV2 and records the kind in name. writeToParcel then writes name followed by the
 * payload, and the Parcel constructor reads name back first to choose how to read the payload.
 * name and data must therefore agree: every kind except URL stores a Parcelable, and URL stores a
 * plain String.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

//Wraps a link delivered by the v2api interface
//data holds the object of the last matching key, name tells its kind
public class Link implements Parcelable {
    public static final String ARTIST = "artist";
    public static final String RELEASE = "release";
    public static final String PLAYLIST_TYPE = "playlist_type";
    public static final String PLAYLIST_INFO = "playlist_info";
    public static final String GROUP_OF_ALBUMS = "release-group";
    public static final String GROUP_OF_BANNERS = "banner-group";
    public static final String RADIO = "radio-program";
    public static final String URL = "url";
    public static final String SERIES = "series";
    /**
     * Holds either a model object that implements Parcelable or, for URL, a String; it is null
     * until fromJsonV2 matches a key or a Parcel is read.
     */
    public Object data;
    private String name;

    /**
     * The checks run in a fixed order and never stop early, so a later key overwrites an earlier
     * one. An object holding both "release" and "artist" ends as an Artist with name ARTIST, and
     * one holding "url" always ends as a String. If no key matches, data and name keep their
     * previous values. Artist receives language twice plus true; what those arguments mean lies in
     * Artist.
     */
    public void fromJsonV2(JSONObject jsonObject, String language) {

        try {
            if (jsonObject.has(RELEASE)) {
                AlbumInfo albumInfo = new AlbumInfo();
                albumInfo.fromJsonV2(jsonObject.getJSONObject(RELEASE), language);
                data = albumInfo;
                name = RELEASE;
            }
            if (jsonObject.has(ARTIST)) {
                Artist artist = new Artist();
                artist.fromJsonV2(jsonObject.getJSONObject(ARTIST), language, language,true);
                data = artist;
                name = ARTIST;
            }
            if (jsonObject.has("playlist")) {
                // The "playlist" key has no constant; whether its object contains a "tracks" entry
                // decides between PlaylistType and PlaylistInfo.
                if(jsonObject.getJSONObject("playlist").has("tracks")) {
                    PlaylistType playlistType = new PlaylistType();
                    playlistType.fromJsonV2(jsonObject.getJSONObject("playlist"), language);
                    data = playlistType;
                    name = PLAYLIST_TYPE;
                } else {
                    PlaylistInfo playlistInfo = new PlaylistInfo();
                    playlistInfo.fromJsonV2(jsonObject.getJSONObject("playlist"), language);
                    data = playlistInfo;
                    name = PLAYLIST_INFO;
                }
            }
            if (jsonObject.has(GROUP_OF_ALBUMS)) {
                GroupsOfAlbums groupsOfAlbums = new GroupsOfAlbums();
                groupsOfAlbums.fromJsonV2(jsonObject.getJSONObject(GROUP_OF_ALBUMS), language);
                data = groupsOfAlbums;
                name = GROUP_OF_ALBUMS;
            }
            if (jsonObject.has(GROUP_OF_BANNERS)) {
                GroupsOfBanners groupsOfBanners = new GroupsOfBanners();
                groupsOfBanners.fromJsonV2(jsonObject.getJSONObject(GROUP_OF_BANNERS), language);
                data = groupsOfBanners;
                name = GROUP_OF_BANNERS;
            }
            if (jsonObject.has(RADIO)) {
                Program radioProgram = new Program();
                radioProgram.fromJsonV2(jsonObject.getJSONObject(RADIO), language);
                data = radioProgram;
                this.name = RADIO;
            }
            if (jsonObject.has(SERIES)) {
                Series series = new Series();
                series.fromJsonV2(jsonObject.getJSONObject(SERIES), language);
                data = series;
                this.name = SERIES;
            }
            if (jsonObject.has(URL)) {
                // This is the only kind whose payload is a plain String rather than a parsed
                // object, which is why both Parcel paths handle URL separately.
                data = jsonObject.getString(URL);
                name = URL;
            }

        } catch (JSONException e) {
            // The exception is logged and swallowed, so a failure part-way leaves whatever the
            // earlier checks had already assigned; a caller cannot tell a partial parse from a
            // full one.
            Logger.e(".v2api         ", "Link.fromJsonV2  - JSON error", e);
        }

    }


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // name goes first because the Parcel constructor needs it before it can decide how to read
        // the payload; the cases here must match the ones there.
        dest.writeString(this.name);
        switch (name) {
            case ARTIST:
                dest.writeParcelable((Parcelable) data, flags);
                break;
            case RELEASE:
                dest.writeParcelable((Parcelable) data, flags);
                break;
            case PLAYLIST_INFO:
                dest.writeParcelable((Parcelable) data, flags);
                break;
            case PLAYLIST_TYPE:
                dest.writeParcelable((Parcelable) data, flags);
                break;
            case URL:
                // The cast requires data to be a String whenever name is URL; every other case
                // casts to Parcelable.
                dest.writeString((String) data);
                break;
            case GROUP_OF_ALBUMS:
                dest.writeParcelable((Parcelable) data, flags);
                break;
            case GROUP_OF_BANNERS:
                dest.writeParcelable((Parcelable) data, flags);
                break;
            case RADIO:
                dest.writeParcelable((Parcelable) data, flags);
                break;
            case SERIES:
                dest.writeParcelable((Parcelable) data, flags);
                break;
            default:
                // Any name outside the nine constants, including one set through setName, fails
                // here instead of writing a payload that could not be read back.
                throw new IllegalArgumentException("No such name " + name);
        }
    }

    public Link() {
    }

    protected Link(Parcel in) {
        // Reads in the same order writeToParcel wrote: first the kind string, then the payload
        // that depends on it.
        this.name = in.readString();
        switch (name) {
            case ARTIST:
                setData(in, Artist.class);
                break;
            case RELEASE:
                setData(in, AlbumInfo.class);
                break;
            case PLAYLIST_INFO:
                setData(in, PlaylistInfo.class);
                break;
            case PLAYLIST_TYPE:
                setData(in, PlaylistType.class);
                break;
            case URL:
                data = in.readString();
                break;
            case GROUP_OF_ALBUMS:
                setData(in, GroupsOfAlbums.class);
                break;
            case GROUP_OF_BANNERS:
                setData(in, GroupsOfBanners.class);
                break;
            case RADIO:
                setData(in, Program.class);
                break;
            case SERIES:
                setData(in, Series.class);
                break;
            default:
                throw new IllegalArgumentException("No such name " + name);
        }
    }

    private void setData(Parcel parcel, Class myClass) {
        // Passing the expected class's loader lets readParcelable locate that class's creator;
        // data ends up null if null was written.
        data = parcel.readParcelable(myClass.getClassLoader());
    }

    public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
        public Link createFromParcel(Parcel source) {
            return new Link(source);
        }

        public Link[] newArray(int size) {
            return new Link[size];
        }
    };
}
