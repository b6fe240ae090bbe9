/*
 * Holds one amount with its currency code, filled in place from a v2 JSON object or carried
 * between Android components as a Parcelable. equals and hashCode define value equality over both
 * fields and agree with each other.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A price in one currency. Track.equals compares price lists, so prices are equal by value.
 */
public class Price implements Parcelable {
    /**
     * Null until set from JSON or a parcel; equals and hashCode both accept a null currency.
     */
    public String currency;
    public double price;

    public Price() {
    }

    /**
     * Absent keys keep their current values.
     */
    public void fromJsonV2(JSONObject json) {
        try {
            if (json.has("currency")) {
                currency = json.getString("currency");
            }
            if (json.has("price")) {
                price = json.getDouble("price");
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Price.fromJsonV2  - JSON error", e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Price other = (Price) o;
        // Double.compare is used instead of ==, so NaN equals NaN while 0.0 and -0.0 differ.
        // hashCode uses doubleToLongBits, which draws the same lines, so prices that are equal
        // always hash alike.
        if (Double.compare(other.price, price) != 0) return false;
        return currency != null ? currency.equals(other.currency) : other.currency == null;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(price);
        int result = currency != null ? currency.hashCode() : 0;
        // Folds the 64-bit pattern into 32 bits by XOR of its two halves, as Double.hashCode does,
        // then mixes in the currency hash with the usual factor 31.
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.currency);
        dest.writeDouble(this.price);
    }

    /**
     * Reads currency and then price, in the order writeToParcel writes them; swapping either side
     * would break the round trip.
     */
    protected Price(Parcel in) {
        this.currency = in.readString();
        this.price = in.readDouble();
    }

    public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel source) {
            return new Price(source);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
}
