/*
 * Wraps one page of typed search hits together with its range and total count, and parcels the
 * hits without knowing their concrete class. An int creator type is stored with the data and is
 * written before the items. On reading, it is turned into the matching Parcelable.Creator through
 * IntToCreatorConverter, which then rebuilds the item list.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import no.rensavo.lib.utils.IntToCreatorConverter;

public class SearchResult<T extends Parcelable> implements Parcelable {

    public ArrayList<T> items;
    public int startRange;
    public int endRange;
    public int count;
    /**
     * Set only by the constructor or from a Parcel; it selects the Creator used to rebuild items.
     */
    private int creatorType;

    public int getCreatorType() {
        return creatorType;
    }

    /**
     * Treats endRange as an inclusive index: endRange 19 with count 50 gives 20 < 50, so true,
     * while endRange 49 gives 50 < 50, so false.
     */
    public boolean moreAvailable() {
        return (endRange + 1 < count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.startRange);
        dest.writeInt(this.endRange);
        dest.writeInt(this.count);
        dest.writeInt(this.creatorType);
        dest.writeTypedList(this.items);
    }

    public SearchResult(int creatorType) {
        this.creatorType = creatorType;
    }

    /**
     * creatorType must be read before the items, since it picks the Creator passed to
     * createTypedArrayList.
     */
    protected SearchResult(Parcel in) {
        startRange = in.readInt();
        endRange = in.readInt();
        count = in.readInt();
        creatorType = in.readInt();
        items = in.createTypedArrayList(new IntToCreatorConverter(creatorType).getCreator());
    }

    public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel source) {
            return new SearchResult(source);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
