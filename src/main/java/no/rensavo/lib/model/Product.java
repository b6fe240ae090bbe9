/*
 * Holds a subscription product read from a v2 JSON object and passed between Android components as
 * a Parcelable. fromJsonV2 fills it in place, and writeToParcel and the Parcel constructor carry
 * all five fields in one fixed order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subscription product: it renews every recurring_interval days at recurring_price.
 */
public class Product implements Parcelable {
    public String id;
    public String name;
    public String description;
    public int recurring_interval;
    public double recurring_price;

    public Product() {
    }

    /**
     * Absent keys keep their current values.
     */
    public void fromJsonV2(JSONObject json) {
        // All keys sit in one try. A JSONException from any getter, such as a non-numeric
        // recurring_interval, stops the remaining keys and leaves the earlier ones already
        // assigned; the error goes to Logger.e and is not rethrown.
        try {
            if (json.has("id")) {
                id = json.getString("id");
            }
            if (json.has("name")) {
                name = json.getString("name");
            }
            if (json.has("description")) {
                description = json.getString("description");
            }
            if (json.has("recurring_interval")) {
                // getInt also accepts a numeric string or a fractional number, which it truncates
                // toward zero, so 30.9 becomes 30.
                recurring_interval = json.getInt("recurring_interval");
            }
            if (json.has("recurring_price")) {
                recurring_price = json.getDouble("recurring_price");
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Product.fromJsonV2  - JSON error", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeInt(this.recurring_interval);
        dest.writeDouble(this.recurring_price);
    }

    /**
     * Field order mirrors writeToParcel exactly: the strings id, name and description, then the
     * int, then the double.
     */
    protected Product(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.recurring_interval = in.readInt();
        this.recurring_price = in.readDouble();
    }

    /**
     * Lets Android rebuild a Product from a parcel, including inside typed lists and arrays of
     * Products.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
