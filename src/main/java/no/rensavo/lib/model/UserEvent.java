/*
 * Represents one activity event in which a source acts on a target. Each side can be a release,
 * release group, playlist, user or artist, chosen by a type string. fromJsonV2 reads each type
 * field before its object so parseObject knows which model class to build; an unknown or missing
 * type leaves that side null. Parceling writes the six strings first and then the two objects.
 * Reading uses the restored type strings to pick the class loaders, so both directions need the
 * type strings to be one of the five constants.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEvent implements Parcelable {

    public String id;

    public String title;

    public String created;

    public String source_type;

    /**
     * Its runtime class depends on source_type: AlbumType, GroupsOfAlbums, PlaylistType, User or
     * Artist. Callers must check the type before casting, and the same holds for target with
     * target_type.
     */
    public Object source;

    public String action_id;

    public String target_type;

    public Object target;

    /**
     * The five type values that parseObject and the parcel code accept. Any other value makes
     * parsing yield null and makes parceling throw.
     */
    public static final String ARTIST = "artist";

    public static final String USER = "user";

    public static final String PLAYLIST = "playlist";

    public static final String RELEASE = "release";

    public static final String RELEASE_GROUP = "release-group";

    public UserEvent() {
    }

    /**
     * Each key is read only when present. A JSONException from a value of the wrong shape stops
     * parsing and leaves later fields unset. The type key is read before its object because
     * parseObject switches on it. The user case needs beatDB; the others use countryCode.
     */
    public void fromJsonV2(JSONObject jsonObject, String countryCode, BeatDB beatDB) {
        try {
            if (jsonObject.has("id"))
                id = jsonObject.getString("id");

            if (jsonObject.has("title"))
                title = jsonObject.getString("title");

            if (jsonObject.has("created"))
                created = jsonObject.getString("created");

            if (jsonObject.has("action_id"))
                action_id = jsonObject.getString("action_id");

            if (jsonObject.has("source_type"))
                source_type = jsonObject.getString("source_type");

            if (jsonObject.has("source"))
                source = parseObject(jsonObject, "source", countryCode, source_type, beatDB);

            if (jsonObject.has("target_type"))
                target_type = jsonObject.getString("target_type");

            if (jsonObject.has("target"))
                target = parseObject(jsonObject, "target", countryCode, target_type, beatDB);
        } catch (JSONException e) {
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2 - JSON error", e);
        }
    }

    /**
     * Returns null when the key is absent, when type is null, or when type matches none of the
     * cases. The value is read with getString and parsed again, so it works whether the payload
     * holds a nested object or that object encoded as a JSON string.
     */
    private Object parseObject(JSONObject jsonObject, String key, String countryCode, String type, BeatDB beatDB) throws JSONException {
        Object object = null;

        if (jsonObject.has(key) && type != null) {
            JSONObject item = new JSONObject(jsonObject.getString(key));

            switch (type) {
                case RELEASE:
                    object = new AlbumType();
                    ((AlbumType) object).fromJsonV2(item, countryCode);
                    break;
                case RELEASE_GROUP:
                    object = new GroupsOfAlbums();
                    ((GroupsOfAlbums) object).fromJsonV2(item, countryCode);
                    break;
                case PLAYLIST:
                    object = new PlaylistType();
                    ((PlaylistType) object).fromJsonV2(item, countryCode);
                    break;
                case USER:
                    object = new User();
                    ((User) object).fromJsonV2(item, beatDB);
                    break;
                case ARTIST:
                    object = new Artist();
                    ((Artist) object).fromJsonV2(item, countryCode, countryCode, true);
                    break;
            }
        }

        return object;
    }

    /**
     * Compares source and target with their own equals, so event equality depends on those
     * classes; for instance, User.equals ignores background.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserEvent userEvent = (UserEvent) o;

        if (id != null ? !id.equals(userEvent.id) : userEvent.id != null) return false;
        if (title != null ? !title.equals(userEvent.title) : userEvent.title != null) return false;
        if (created != null ? !created.equals(userEvent.created) : userEvent.created != null)
            return false;
        if (source_type != null ? !source_type.equals(userEvent.source_type) : userEvent.source_type != null)
            return false;
        if (source != null ? !source.equals(userEvent.source) : userEvent.source != null)
            return false;
        if (action_id != null ? !action_id.equals(userEvent.action_id) : userEvent.action_id != null)
            return false;
        if (target_type != null ? !target_type.equals(userEvent.target_type) : userEvent.target_type != null)
            return false;
        return target != null ? target.equals(userEvent.target) : userEvent.target == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (created != null ? created.hashCode() : 0);
        result = 31 * result + (source_type != null ? source_type.hashCode() : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + (action_id != null ? action_id.hashCode() : 0);
        result = 31 * result + (target_type != null ? target_type.hashCode() : 0);
        result = 31 * result + (target != null ? target.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * source_type and target_type must each be one of the five constants. Any other value throws
     * IllegalArgumentException, and a null one throws from the string switch. The casts also
     * require each object to match its type string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.created);
        dest.writeString(this.source_type);
        dest.writeString(this.action_id);
        dest.writeString(this.target_type);

        switch (source_type) {
            case RELEASE:
                dest.writeParcelable((AlbumType) this.source, flags);
                break;
            case RELEASE_GROUP:
                dest.writeParcelable((GroupsOfAlbums) this.source, flags);
                break;
            case PLAYLIST:
                dest.writeParcelable((PlaylistType) this.source, flags);
                break;
            case USER:
                dest.writeParcelable((User) this.source, flags);
                break;
            case ARTIST:
                dest.writeParcelable((Artist) this.source, flags);
                break;
            default:
                throw new IllegalArgumentException("No such source_type : " + source_type);
        }

        switch (target_type) {
            case RELEASE:
                dest.writeParcelable((AlbumType) this.target, flags);
                break;
            case RELEASE_GROUP:
                dest.writeParcelable((GroupsOfAlbums) this.target, flags);
                break;
            case PLAYLIST:
                dest.writeParcelable((PlaylistType) this.target, flags);
                break;
            case USER:
                dest.writeParcelable((User) this.target, flags);
                break;
            case ARTIST:
                dest.writeParcelable((Artist) this.target, flags);
                break;
            default:
                throw new IllegalArgumentException("No such target_type : " + target_type);
        }
    }

    /**
     * Reads the six strings in write order, then uses the restored type strings to choose the
     * class loader for each nested object. A parcel written in any other field order would be
     * misread.
     */
    protected UserEvent(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.created = in.readString();
        this.source_type = in.readString();
        this.action_id = in.readString();
        this.target_type = in.readString();

        switch (source_type) {
            case RELEASE:
                this.source = in.readParcelable(AlbumType.class.getClassLoader());
                break;
            case RELEASE_GROUP:
                this.source = in.readParcelable(GroupsOfAlbums.class.getClassLoader());
                break;
            case PLAYLIST:
                this.source = in.readParcelable(PlaylistType.class.getClassLoader());
                break;
            case USER:
                this.source = in.readParcelable(User.class.getClassLoader());
                break;
            case ARTIST:
                this.source = in.readParcelable(Artist.class.getClassLoader());
                break;
            default:
                throw new IllegalArgumentException("No such source_type : " + source_type);
        }

        switch (target_type) {
            case RELEASE:
                this.target = in.readParcelable(AlbumType.class.getClassLoader());
                break;
            case RELEASE_GROUP:
                this.target = in.readParcelable(GroupsOfAlbums.class.getClassLoader());
                break;
            case PLAYLIST:
                this.target = in.readParcelable(PlaylistType.class.getClassLoader());
                break;
            case USER:
                this.target = in.readParcelable(User.class.getClassLoader());
                break;
            case ARTIST:
                this.target = in.readParcelable(Artist.class.getClassLoader());
                break;
            default:
                throw new IllegalArgumentException("No such target_type : " + target_type);
        }
    }

    public static final Parcelable.Creator<UserEvent> CREATOR = new Parcelable.Creator<UserEvent>() {
        @Override
        public UserEvent createFromParcel(Parcel source) {
            return new UserEvent(source);
        }

        @Override
        public UserEvent[] newArray(int size) {
            return new UserEvent[size];
        }
    };
}
