/*
 * Parcelable value object describing another user: id, display name, image link, an invitation
 * state and a private-profile flag. equals and hashCode use all five fields, so two instances
 * match only when every field is identical, nulls included.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Friend implements Parcelable {

    public String id;
    public String name;
    public String imageUrl;
    /**
     * Boxed so it can be null as a third state besides true and false; writeValue and readValue
     * carry that null through a Parcel.
     */
    public Boolean invited;
    public boolean privateProfile = false;

    /* Minimum required public constructor */
    public Friend() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Friend friend = (Friend) o;

        // The primitive flag is checked first; each object field then compares with null equal
        // only to null.
        if (privateProfile != friend.privateProfile) return false;
        if (id != null ? !id.equals(friend.id) : friend.id != null) return false;
        if (name != null ? !name.equals(friend.name) : friend.name != null) return false;
        if (imageUrl != null ? !imageUrl.equals(friend.imageUrl) : friend.imageUrl != null)
            return false;
        return invited != null ? invited.equals(friend.invited) : friend.invited == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (invited != null ? invited.hashCode() : 0);
        // Adds 1 for a private profile and 0 otherwise, using the same five fields as equals so
        // equal friends hash alike.
        result = 31 * result + (privateProfile ? 1 : 0);
        return result;
    }

    /* implementation of Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them; changing one side
        // alone misaligns every later field.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.imageUrl);
        dest.writeValue(this.invited);
        dest.writeByte(this.privateProfile ? (byte) 1 : (byte) 0);
    }

    protected Friend(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.imageUrl = in.readString();
        this.invited = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.privateProfile = in.readByte() != 0;
    }

    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel source) {
            return new Friend(source);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
