/*
 * Holds a subscription record read from JSON: ids, three date strings kept unparsed, and an
 * integer state. It is passed between components as a Parcelable.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription implements Parcelable {

    public String id;
    public String productId;
    public String startDate;
    public String expiryDate;
    public String nextBillingDate;
    public int state;

    public Subscription() {
    }

    /**
     * All six keys are required. The first missing or mistyped key throws, the stack trace is
     * printed, and later fields keep their previous values. For example, with no expiry_date, id,
     * productId and startDate are set while expiryDate, nextBillingDate and state stay unchanged.
     */
    public void fromJsonV2(JSONObject json) {

        try {
            this.id = json.getString("id");
            this.productId = json.getString("product_id");
            this.startDate = json.getString("start_date");
            this.expiryDate = json.getString("expiry_date");
            this.nextBillingDate = json.getString("next_billing_date");
            this.state = json.getInt("state");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor, with state written last as an int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.productId);
        dest.writeString(this.startDate);
        dest.writeString(this.expiryDate);
        dest.writeString(this.nextBillingDate);
        dest.writeInt(this.state);
    }

    protected Subscription(Parcel in) {
        this.id = in.readString();
        this.productId = in.readString();
        this.startDate = in.readString();
        this.expiryDate = in.readString();
        this.nextBillingDate = in.readString();
        this.state = in.readInt();
    }

    public static final Parcelable.Creator<Subscription> CREATOR = new Parcelable.Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel source) {
            return new Subscription(source);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };
}
