/*
 * Wraps a list of track ids as a temporary container. fillTrackIds turns each id into a TrackInfo,
 * and all of them share one StreamContext. The list is parceled with writeTypedList and rebuilt
 * with createTypedArrayList. items stays null until fillTrackIds or the Parcel constructor sets
 * it, so size() would throw before then.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TempTrackContainer implements ITrackContainer, Parcelable {

    /**
     * The decimal text of Long.MAX_VALUE, returned by getId for every instance, so all temporary
     * containers report the same id.
     */
    public static final String TEMP_ID = String.valueOf(Long.MAX_VALUE);
    private ArrayList<TrackInfo> items;

    @Override
    public String getId() {
        return TEMP_ID;
    }

    @Override
    public int type() {
        return 3;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public ArrayList<TrackInfo> getTracksInfo() {
        return items;
    }

    public void fillTrackIds(List<String> trackIds, StreamContext streamContext){
        // Replaces any earlier list instead of appending to it; duplicate ids give duplicate
        // entries in input order.
        items = new ArrayList<>();
        for (String track : trackIds){
            TrackInfo trackInfo = new TrackInfo(track, streamContext);
            items.add(trackInfo);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
    }

    public TempTrackContainer() {
    }

    protected TempTrackContainer(Parcel in) {
        this.items = in.createTypedArrayList(TrackInfo.CREATOR);
    }

    public static final Parcelable.Creator<TempTrackContainer> CREATOR = new Parcelable.Creator<TempTrackContainer>() {
        @Override
        public TempTrackContainer createFromParcel(Parcel source) {
            return new TempTrackContainer(source);
        }

        @Override
        public TempTrackContainer[] newArray(int size) {
            return new TempTrackContainer[size];
        }
    };
}
