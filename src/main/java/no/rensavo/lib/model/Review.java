/*
 * Holds a press review with its nested Score and that Score's ScoreScale. fromJsonV2 fills the
 * review and hands the score object to Score.fromJsonV2, which in turn hands scale to
 * ScoreScale.fromJsonV2. Nested objects are updated in place, not replaced. The parcel form nests
 * them the same way through writeParcelable and readParcelable.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A press review of a release with its score. score and score.scale always exist, since BeatDB
 * and the adapters write and read through them.
 */
public class Review implements Parcelable {
    public String id;
    public String title;
    public String publication;
    public String url;
    /**
     * Holds only the date part, and stays null until a parsable publication_date arrives.
     */
    public Date publication_date;
    public Score score = new Score();

    public Review() {
    }

    /**
     * Absent keys keep their current values. publication_date is read as yyyy-MM-dd; a longer
     * timestamp parses by its date part. A parse failure leaves it unchanged.
     */
    public void fromJsonV2(JSONObject json) {
        try {
            if (json.has("id")) {
                id = json.getString("id");
            }
            if (json.has("title")) {
                title = json.getString("title");
            }
            if (json.has("publication")) {
                publication = json.getString("publication");
            }
            if (json.has("url")) {
                url = json.getString("url");
            }
            if (json.has("publication_date")) {
                // No time zone is set, so the date is taken as midnight in the device's default
                // zone. The same text can therefore give different epoch milliseconds on devices
                // in different zones.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    publication_date = format.parse(json.getString("publication_date"));
                } catch (ParseException e) {
                    // A bad date is printed and skipped instead of reaching the JSON catch, so
                    // score below is still read.
                    e.printStackTrace();
                }
            }
            if (json.has("score")) {
                // Updates the existing score in place, so score keys absent from this JSON keep
                // their earlier values.
                score.fromJsonV2(json.getJSONObject("score"));
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Review.fromJsonV2  - JSON error", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.publication);
        dest.writeString(this.url);
        // -1 marks a null date.
        dest.writeLong(this.publication_date != null ? this.publication_date.getTime() : -1);
        // The nested score is written with the same flags. readParcelable below uses Score's class
        // loader to find Score.CREATOR.
        dest.writeParcelable(this.score, flags);
    }

    protected Review(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.publication = in.readString();
        this.url = in.readString();
        long tmpDate = in.readLong();
        this.publication_date = tmpDate == -1 ? null : new Date(tmpDate);
        // Read last, to match the write order; a parcel written with a null score restores null
        // here.
        this.score = in.readParcelable(Score.class.getClassLoader());
    }

    public static final Parcelable.Creator<Review> CREATOR = new Parcelable.Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel source) {
            return new Review(source);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };

    /**
     * The review's score: value and formatted stay strings as the JSON gives them, and scale holds
     * the range.
     */
    public static class Score implements Parcelable {
        public String id;
        /**
         * Kept as text as given; getString also turns a JSON number into its string, so 8 becomes
         * "8".
         */
        public String value;
        public String formatted;
        public ScoreScale scale = new ScoreScale();

        public Score() {
        }

        /**
         * Follows the same pattern as Review.fromJsonV2: absent keys keep their values, and a
         * JSONException stops at the failing key and is logged. scale is updated in place, not
         * replaced.
         */
        public void fromJsonV2(JSONObject json) {
            try {
                if (json.has("id")) {
                    id = json.getString("id");
                }
                if (json.has("value")) {
                    value = json.getString("value");
                }
                if (json.has("formatted")) {
                    formatted = json.getString("formatted");
                }
                if (json.has("scale")) {
                    scale.fromJsonV2(json.getJSONObject("scale"));
                }
            } catch (JSONException e) {
                Logger.e(".v2api         ", "Review.Score.fromJsonV2  - JSON error", e);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.value);
            dest.writeString(this.formatted);
            dest.writeParcelable(this.scale, flags);
        }

        protected Score(Parcel in) {
            this.id = in.readString();
            this.value = in.readString();
            this.formatted = in.readString();
            // The nested ScoreScale is read last, after the three strings, which is where
            // writeToParcel put it.
            this.scale = in.readParcelable(ScoreScale.class.getClassLoader());
        }

        public static final Parcelable.Creator<Score> CREATOR = new Parcelable.Creator<Score>() {
            @Override
            public Score createFromParcel(Parcel source) {
                return new Score(source);
            }

            @Override
            public Score[] newArray(int size) {
                return new Score[size];
            }
        };
    }
}
