/*
 * Describes one bookmark on an entity, named by entity type and entity id. It is filled from JSON,
 * carried through a Parcel and compared by value. fromJsonV2 sets only the keys present and leaves
 * the other fields unchanged. durationFromStart is never read from JSON and is left out of equals
 * and hashCode, but it is parceled and is the only key BookmarksComparator sorts on. The Parcel
 * constructor reads fields in the order writeToParcel writes them.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark implements Parcelable {

    public static final String ENTITY_TRACK = "track";

    public String id;
    public String entity_type;
    public String entity_id;
    public int position;
    public int durationFromStart;
    public String note;
    public Date added;

    public Bookmark() {

    }

    public Bookmark(String id) {
        this.id = id;
    }


    /**
     * Keys are read in order, so a JSONException (for example, a "position" that is not a number)
     * leaves the earlier fields set and the later ones untouched.
     */
    public void fromJsonV2(JSONObject jsonObject) {
        try {
            if (jsonObject.has("id"))
                id = jsonObject.getString("id");
            if (jsonObject.has("entity_type"))
                entity_type = jsonObject.getString("entity_type");
            if (jsonObject.has("entity_id"))
                entity_id = jsonObject.getString("entity_id");
            if (jsonObject.has("position"))
                position = jsonObject.getInt("position");
            if (jsonObject.has("note"))
                note = jsonObject.getString("note");
            if (jsonObject.has("added")) {
                // 'Z' is matched as a literal and the time is read in UTC. A parse failure leaves
                // added unchanged.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    added = simpleDateFormat.parse(jsonObject.getString("added"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.entity_type);
        dest.writeString(this.entity_id);
        dest.writeInt(this.position);
        dest.writeString(this.note);
        // null is written as -1, and the Parcel constructor turns -1 back into null.
        dest.writeLong(this.added != null ? this.added.getTime() : -1);
        dest.writeInt(this.durationFromStart);
    }

    protected Bookmark(Parcel in) {
        this.id = in.readString();
        this.entity_type = in.readString();
        this.entity_id = in.readString();
        this.position = in.readInt();
        this.note = in.readString();
        long tmpAdded = in.readLong();
        this.added = tmpAdded == -1 ? null : new Date(tmpAdded);
        this.durationFromStart = in.readInt();
    }

    public static final Creator<Bookmark> CREATOR = new Creator<Bookmark>() {
        @Override
        public Bookmark createFromParcel(Parcel source) {
            return new Bookmark(source);
        }

        @Override
        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    };

    /**
     * Compares id, entity_type, entity_id, position and note only; two bookmarks that differ just
     * in added or durationFromStart are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Bookmark bookmark = (Bookmark) o;

        if (position != bookmark.position) return false;
        if (id != null ? !id.equals(bookmark.id) : bookmark.id != null) return false;
        if (entity_type != null ? !entity_type.equals(bookmark.entity_type) : bookmark.entity_type != null)
            return false;
        if (entity_id != null ? !entity_id.equals(bookmark.entity_id) : bookmark.entity_id != null)
            return false;
        return note != null ? note.equals(bookmark.note) : bookmark.note == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal bookmarks always share a hash code.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (entity_type != null ? entity_type.hashCode() : 0);
        result = 31 * result + (entity_id != null ? entity_id.hashCode() : 0);
        result = 31 * result + position;
        result = 31 * result + (note != null ? note.hashCode() : 0);
        return result;
    }

    public static class BookmarksComparator implements Comparator<Bookmark> {
        @Override
        public int compare(Bookmark b1, Bookmark b2) {
            // Sorts ascending by durationFromStart: 30 before 120. Integer.compare avoids the
            // overflow a plain subtraction could hit with far-apart values.
            return Integer.compare(b1.durationFromStart, b2.durationFromStart);
        }
    }
}
