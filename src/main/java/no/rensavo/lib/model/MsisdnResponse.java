/*
 * Carries an msisdn string and its msisdn_signature through Parcels, writing and reading the two
 * strings in a fixed order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MsisdnResponse implements Parcelable {
    public String msisdn;
    public String msisdn_signature;

    public MsisdnResponse(){}

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads msisdn first and msisdn_signature second, so both sides
        // must keep this order, and either value may be null.
        dest.writeString(this.msisdn);
        dest.writeString(this.msisdn_signature);
    }

    protected MsisdnResponse(Parcel in) {
        this.msisdn = in.readString();
        this.msisdn_signature = in.readString();
    }

    public static final Parcelable.Creator<MsisdnResponse> CREATOR = new Parcelable.Creator<MsisdnResponse>() {
        public MsisdnResponse createFromParcel(Parcel source) {
            return new MsisdnResponse(source);
        }

        public MsisdnResponse[] newArray(int size) {
            return new MsisdnResponse[size];
        }
    };
}
