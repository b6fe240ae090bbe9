/*
 * Identifies where playback started as an entity id plus an entity type, with value equality and a
 * "type/id" string form. The type is parcelled by enum ordinal, with -1 standing for null.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StreamContext implements Parcelable {
    private String entityId;

    private EntityType entityType;

    public StreamContext() {
    }

    /**
     * The no-arg constructor leaves both fields null, and toString then throws a
     * NullPointerException on entityType.
     */
    public StreamContext(String entityId, EntityType entityType) {
        this.entityId = entityId;
        this.entityType = entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    /**
     * Uses the enum's text, e.g. ALBUM with id "42" gives "release/42".
     */
    @Override
    public String toString() {
        return entityType.toString() + "/" + entityId;
    }

    /**
     * Equal when both ids are equal or both null, and the types are the same constant; hashCode
     * combines the same two fields so equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StreamContext that = (StreamContext) o;

        if (entityId != null ? !entityId.equals(that.entityId) : that.entityId != null)
            return false;
        return entityType == that.entityType;

    }

    @Override
    public int hashCode() {
        int result = entityId != null ? entityId.hashCode() : 0;
        result = 31 * result + (entityType != null ? entityType.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each constant carries the text returned by toString, which is not always its name: ALBUM
     * gives "release" and RADIO_PROGRAM gives "radio-program".
     */
    public enum EntityType {

        PLAYLIST("playlist"),
        ARTIST("artist"),
        USER("user"),
        ALBUM("release"),
        PODCAST("podcast"),
        BOOKMARK("bookmark"),
        RADIO_PROGRAM("radio-program"),
        SEARCH("search"),
        HOME("home"),
        FEED("feed");

        private final String text;

        EntityType(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * The ordinal is written, so reordering or inserting enum constants changes what previously
     * parcelled values decode to.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(entityId);
        dest.writeInt(entityType == null ? -1 : entityType.ordinal());
    }

    protected StreamContext(Parcel in) {
        entityId = in.readString();
        int tmpEntityType = in.readInt();
        // -1 maps back to null; any other value indexes values() directly and throws if it is out
        // of range.
        entityType = tmpEntityType == -1 ? null : EntityType.values()[tmpEntityType];
    }

    public static final Creator<StreamContext> CREATOR = new Creator<StreamContext>() {
        @Override
        public StreamContext createFromParcel(Parcel source) {
            return new StreamContext(source);
        }

        @Override
        public StreamContext[] newArray(int size) {
            return new StreamContext[size];
        }
    };
}
