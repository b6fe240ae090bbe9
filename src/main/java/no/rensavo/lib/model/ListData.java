/*
 * Pairs two lists of the same Parcelable type with an int type code so they can travel through a
 * Parcel. The code is written first because, on reading, it chooses through IntToCreatorConverter
 * the creator that rebuilds both lists. The int constructor leaves both lists null until the
 * setters fill them.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import no.rensavo.lib.utils.IntToCreatorConverter;

public class ListData<T extends Parcelable> implements Parcelable {
    public static final Parcelable.Creator<ListData> CREATOR = new Parcelable.Creator<ListData>() {
        @Override
        public ListData createFromParcel(Parcel source) {
            return new ListData(source);
        }

        @Override
        public ListData[] newArray(int size) {
            return new ListData[size];
        }
    };
    private int type;
    private ArrayList<T> firstList;
    private ArrayList<T> secondList;

    public ListData(int type) {
        this.type = type;
    }

    public ArrayList<T> getFirstList() {
        return firstList;
    }

    public ArrayList<T> getSecondList() {
        return secondList;
    }

    public void setFirstList(ArrayList<T> firstList) {
        this.firstList = firstList;
    }

    public void setSecondList(ArrayList<T> secondList) {
        this.secondList = secondList;
    }

    public  void writeToParcel(Parcel dest, int flags) {
        // Order is type, first list, second list, and the Parcel constructor reads in that same
        // order; a null list written here comes back as null.
        dest.writeInt(this.type);
        dest.writeTypedList(this.firstList);
        dest.writeTypedList(this.secondList);
    }

    protected ListData(Parcel in) {
        this.type = in.readInt();
        // the stored type selects the creator for both lists
        Parcelable.Creator creator = new IntToCreatorConverter(type).getCreator();
        this.firstList = in.createTypedArrayList(creator);
        this.secondList = in.createTypedArrayList(creator);
    }

    public int describeContents() {
        return 0;
    }
}
