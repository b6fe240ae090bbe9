/*
 * Carries the name, email and phone number of a person being invited. Helpers split a full name
 * into first and last name and strip a phone number down to digits. The fields are public and can
 * be set directly, and the object passes between Android components as a Parcelable.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.ValidationUtils;

public class InvitationData implements Parcelable{
    public String firstName;
    public String lastName;
    public String email;
    public String msisdn;

    /**
     * Trims the name, then splits it at the first space. For example, "Kari Berg Lie" gives
     * firstName "Kari" and lastName "Berg Lie". A single word sets only firstName and leaves any
     * earlier lastName unchanged. A null name, or one that ValidationUtils.present rejects, sets
     * firstName to "-".
     */
    public void fillNames(String name) {
        if (name == null) {
            name = "";
        }
        name = name.trim();
        if (!ValidationUtils.present(name)) {
            firstName = "-";
            return;
        }
        int index = name.trim().indexOf(" ");
        if (index < 0) {
            firstName = name;
        } else {
            firstName = name.substring(0, index).trim();
            lastName = name.substring(index).trim();
            if (!ValidationUtils.present(firstName)) {
                firstName = "-";
            }

        }
    }

    public void prepareMsisdn(String phoneNumber) {
        // Removes every non-digit, so "+47 912-34 567" becomes "4791234567"; a null number throws
        // NullPointerException.
        msisdn = phoneNumber.replaceAll("[^\\d]", "");
    }

    @Override
    public String toString() {
        return "fName lName=" + firstName + " " + lastName + ", email=" + email + ", msisdn=" + msisdn;
    }


    //implementation of parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the fields in the same order the parcel constructor reads them.
        parcel.writeString(this.firstName);
        parcel.writeString(this.lastName);
        parcel.writeString(this.email);
        parcel.writeString(this.msisdn);
    }
    public InvitationData() {
    }

    protected InvitationData(Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.msisdn = in.readString();
    }

    public static final Creator<InvitationData> CREATOR = new Creator<InvitationData>() {
        @Override
        public InvitationData createFromParcel(Parcel source) {
            return new InvitationData(source);
        }

        @Override
        public InvitationData[] newArray(int size) {
            return new InvitationData[size];
        }
    };
}
