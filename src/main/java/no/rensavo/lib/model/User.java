/*
 * Holds one user's profile fields and fills them from JSON, using the database only to pick a
 * profile background. Instances are compared in three ways. equals and hashCode cover identity and
 * profile fields but not background. compareTo sorts by username. areItemsTheSame and
 * areContentsTheSame serve list diffing, first by id and then by full equality. writeToParcel and
 * the Parcel constructor must keep the same field order, since the parcel carries no field names.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Random;

import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Comparable<User>, ListDiffCallback.DiffComparable<User>, Parcelable {

    /**
     * Key for list diffing and for the database background lookup; fromJson fills it from user_id
     * and fromJsonV2 from id.
     */
    public String id;
    public String firstname;
    public String lastname;
    public String username;
    public String email;
    public String facebook_id;
    public String msisdn;

    /**
     * Set by fromJsonV2 and by parcels; when the JSON omits a key or gives null, the field keeps
     * its default.
     */
    public boolean favourite;
    public boolean privacy_profile_private = false;
    public int favouritees_count = 0;
    public int favourite_users_count = 0;
    public int background = 0;

    /**
     * Inclusive bounds for the random background chosen when the database reports 0; they are not
     * parceled.
     */
    final int min = 1;
    final int max = 5;

    public User() {
    }

    public User(String id) {
        this.id = id;
    }

    /**
     * Older payload format: reads user_id, firstname and lastname with getString, which throws on
     * a missing key. The exception is logged, and fields set before it stay set, so a failed parse
     * can leave id filled and the names null.
     */
    public void fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            id = object.getString("user_id");
            firstname = object.getString("firstname");
            lastname = object.getString("lastname");
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
    }

    /**
     * Each optional key is read only when isNull is false, which holds when the key exists with a
     * non-null value; otherwise the field keeps its current value. Only id is required: if it is
     * missing, the JSONException skips every later field and the background lookup.
     */
    public void fromJsonV2(JSONObject object, BeatDB db) {
        try {
            id = object.getString("id");

            if (!object.isNull("firstname"))
                firstname = object.getString("firstname");

            if (!object.isNull("lastname"))
                lastname = object.getString("lastname");

            if (!object.isNull("username"))
                username = object.getString("username");

            if (!object.isNull("favourite"))
                favourite = object.getBoolean("favourite");

            if (!object.isNull("privacy_profile_private"))
                privacy_profile_private = object.getBoolean("privacy_profile_private");

            if (!object.isNull("favouritees_count"))
                favouritees_count = object.getInt("favouritees_count");

            if (!object.isNull("favourite_users_count"))
                favourite_users_count = object.getInt("favourite_users_count");

            if (!object.isNull("facebook_id"))
                facebook_id = object.getString("facebook_id");

            if (!object.isNull("email"))
                email = object.getString("email");

            if (!object.isNull("msisdn"))
                msisdn = object.getString("msisdn");

            // Looked up after id is set, because the lookup is keyed by it. A stored value of 0
            // counts as none, and each such parse draws anew, so two parses of the same user may
            // get different backgrounds. Example: nextInt(5 - 1 + 1) gives 0..4, plus 1 gives
            // 1..5.
            background = db.getUserProfileBackground(id);

            // No stored background yet: pick a random one in [min, max]
            if (background == 0)
                background = new Random().nextInt(max - min + 1) + min;

        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
    }


    /**
     * Compares every parsed field but leaves out background, so two copies of a user that differ
     * only in background count as equal; hashCode uses the same set of fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (favourite != user.favourite) return false;
        if (privacy_profile_private != user.privacy_profile_private) return false;
        if (favouritees_count != user.favouritees_count) return false;
        if (favourite_users_count != user.favourite_users_count) return false;
        if (id != null ? !id.equals(user.id) : user.id != null) return false;
        if (firstname != null ? !firstname.equals(user.firstname) : user.firstname != null)
            return false;
        if (lastname != null ? !lastname.equals(user.lastname) : user.lastname != null)
            return false;
        if (username != null ? !username.equals(user.username) : user.username != null)
            return false;
        if (email != null ? !email.equals(user.email) : user.email != null) return false;
        if (facebook_id != null ? !facebook_id.equals(user.facebook_id) : user.facebook_id != null)
            return false;
        return msisdn != null ? msisdn.equals(user.msisdn) : user.msisdn == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (firstname != null ? firstname.hashCode() : 0);
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (lastname != null ? lastname.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (facebook_id != null ? facebook_id.hashCode() : 0);
        result = 31 * result + (msisdn != null ? msisdn.hashCode() : 0);
        result = 31 * result + (favourite ? 1 : 0);
        result = 31 * result + (privacy_profile_private ? 1 : 0);
        result = 31 * result + favouritees_count;
        result = 31 * result + favourite_users_count;
        return result;
    }

    /**
     * Sorts by username ignoring case via toLowerCase, with null usernames placed after all others
     * and equal to each other. Example: "bob", null, "Alice" sorts as "Alice", "bob", null.
     */
    @Override
    public int compareTo(User other) {
        if (this.username == null)
            return other.username == null ? 0 : 1;
        else if (other.username == null)
            return -1;

        String name1 = this.username.toLowerCase();
        String name2 = other.username.toLowerCase();
        return name1.compareTo(name2);
    }

    /**
     * For list diffing, identity is the id alone. A null id never matches, even another null id,
     * so such rows are treated as new each time.
     */
    @Override
    public boolean areItemsTheSame(User other) {
        if (this.id == null)
            return false;

        return id.equals(other.id);
    }

    /**
     * Contents match only when every field compared by equals matches, so a changed count or name
     * makes the diff rebind the row.
     */
    @Override
    public boolean areContentsTheSame(User other) {
        return this.equals(other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean goes as one byte, 1 or 0. The constructor below reads in exactly this order, so
     * any field added here must be added there at the same spot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.firstname);
        dest.writeString(this.lastname);
        dest.writeString(this.username);
        dest.writeString(this.email);
        dest.writeString(this.facebook_id);
        dest.writeString(this.msisdn);
        dest.writeByte(this.favourite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.privacy_profile_private ? (byte) 1 : (byte) 0);
        dest.writeInt(this.favouritees_count);
        dest.writeInt(this.favourite_users_count);
        dest.writeInt(this.background);
    }

    protected User(Parcel in) {
        this.id = in.readString();
        this.firstname = in.readString();
        this.lastname = in.readString();
        this.username = in.readString();
        this.email = in.readString();
        this.facebook_id = in.readString();
        this.msisdn = in.readString();
        this.favourite = in.readByte() != 0;
        this.privacy_profile_private = in.readByte() != 0;
        this.favouritees_count = in.readInt();
        this.favourite_users_count = in.readInt();
        this.background = in.readInt();
    }

    /**
     * Rebuilds users from parcels, including when UserData and UserEvent read a nested User.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
