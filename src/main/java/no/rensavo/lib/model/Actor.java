/*
 * Models a person in a role on an album or track, parcelable so it can be passed between Android
 * components. fromJsonV2 copies only the keys that are present, so fields missing from the JSON
 * keep their earlier values. It then maps the role to a priority by comparing it,
 * case-insensitively, with codes from string resources, and picks a cover URL by quality key.
 * Equality and hashing use only id and name, and the parcel constructor reads fields in exactly
 * the order writeToParcel writes them.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Holder of a role (such as author, narrator or translator) in an album or track.
 */

public class Actor implements Parcelable {
    public String id;

    public String name;
    public String sort_name;

    public String role;
    /**
     * Stays 99 when no role passes ValidationUtils.present; a present role that matches none of
     * the three codes gets PRIOR_OTHER, which is 8.
     */
    public int rolePrior = 99; // sort priority derived from the role
    public String coverUrl;

    public Actor() {
    }

    /**
     * Reads in the same order writeToParcel writes; changing one side without the other shifts
     * every later field.
     */
    protected Actor(Parcel in) {
        id = in.readString();
        name = in.readString();
        sort_name = in.readString();
        role = in.readString();
        rolePrior = in.readInt();
        coverUrl = in.readString();
    }

    public void fromJsonV2(JSONObject o, String imageQuality, boolean fromSingleOrigin) {
        try {
            // With fromSingleOrigin true, o is itself the artist object; otherwise it must nest
            // one under "artist", and if that is missing getJSONObject throws and no field is
            // touched.
            JSONObject artist = fromSingleOrigin ? o : o.getJSONObject("artist");
            if (artist.has("id")) {
                id = artist.getString("id");
            }
            if (artist.has("name")) {
                name = artist.getString("name");
            }
            if (artist.has("sort_name")) {
                sort_name = artist.getString("sort_name");
            }
            if (artist.has("role")) {
                role = artist.getString("role");
            }
            if ( ValidationUtils.present(role) ) {
                // Both sides are lowercased, so a role "Narrator" matches a narrator code
                // "narrator" and gives PRIOR_NARRATOR, 2; the resources are looked up through the
                // application context.
                if( role.toLowerCase().equals(BeatApp.getAppContext().getResources().getString(R.string.code_author).toLowerCase())) {
                    rolePrior = PRIOR_AUTHOR;
                    } else {
                    if (role.toLowerCase().equals(BeatApp.getAppContext().getResources().getString(R.string.code_narrator).toLowerCase())) {
                        rolePrior = PRIOR_NARRATOR;
                    } else {
                        if (role.toLowerCase().equals(BeatApp.getAppContext().getResources().getString(R.string.code_translator).toLowerCase())) {
                            rolePrior = PRIOR_TRANSLATOR;
                        } else rolePrior = PRIOR_OTHER;
                    }
                }
            }
            if (artist.has("image")) {
                JSONObject cover = artist.getJSONObject("image");
                // coverUrl is set only when the image object has the requested quality key,
                // otherwise it keeps its earlier value.
                if (cover.has(imageQuality)) {
                    coverUrl = cover.getString(imageQuality);
                }
            }
        } catch (JSONException e1) {
            // A JSON error stops parsing at that point; fields set before it stay set.
            Logger.e(".v2api         ", "Actor.fromJsonV2  - JSON error", e1);
            Logger.i(".v2api         ", "Actor.fromJsonV2  - JSON error Actor json " + o);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only class, id and name are compared, so one person listed in two roles counts as equal;
        // this matches hashCode, which combines the same two fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Actor otherActor = (Actor) o;

        if (id != null ? !id.equals(otherActor.id) : otherActor.id != null) return false;

        return name != null ? name.equals(otherActor.name) : otherActor.name == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(sort_name);
        dest.writeString(role);
        dest.writeInt(rolePrior);
        dest.writeString(coverUrl);
    }

    public static final Parcelable.Creator<Actor> CREATOR = new Parcelable.Creator<Actor>() {
        @Override
        public Actor createFromParcel(Parcel in) {
            return new Actor(in);
        }

        @Override
        public Actor[] newArray(int size) {
            return new Actor[size];
        }
    };

    public static final int PRIOR_AUTHOR=1;
    public static final int PRIOR_NARRATOR=2;
    public static final int PRIOR_TRANSLATOR=4;
    public static final int PRIOR_OTHER=8;
}
