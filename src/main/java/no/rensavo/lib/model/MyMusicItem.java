/*
 * Pairs a text string with an int resId and moves both through Parcels.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyMusicItem implements Parcelable {
    public String text;
    public int resId;

    public MyMusicItem() {
    }

    public MyMusicItem(String text, int resId) {
        this.text = text;
        this.resId = resId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The string comes before the int here and in the Parcel constructor, and swapping either
        // side would misread the values; resId stays 0 when the no-argument constructor is used.
        dest.writeString(this.text);
        dest.writeInt(this.resId);
    }

    protected MyMusicItem(Parcel in) {
        this.text = in.readString();
        this.resId = in.readInt();
    }

    public static final Creator<MyMusicItem> CREATOR = new Creator<MyMusicItem>() {
        public MyMusicItem createFromParcel(Parcel source) {
            return new MyMusicItem(source);
        }

        public MyMusicItem[] newArray(int size) {
            return new MyMusicItem[size];
        }
    };
}
