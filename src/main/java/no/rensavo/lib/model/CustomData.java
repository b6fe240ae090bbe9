/*
 * Holds a snapshot of the playback queue that can go through a Parcel: the queued track ids, the
 * unshuffled ids, the start position, and the shuffle and repeat settings. The main constructor
 * copies only the ids out of each TrackQueue into new TrackCast objects, so later changes to the
 * queues do not reach this object. A null queue gives an empty list there. The no-argument
 * constructor leaves both lists null. The Parcel constructor reads fields in the order
 * writeToParcel writes them.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import no.rensavo.lib.playback.TrackQueue;

public class CustomData implements Parcelable {


    public  String repeat;
    /**
     * Contains list of customData track ids to be played
     */
    public  ArrayList<TrackCast> tracks;
    /**
     * Contains list of customData track ids of original, not shuffled list.
     */
    public ArrayList<TrackCast> original_tracks;
    /**
     * The position in the track list from where to start playing
     */
    public int position;


    public boolean shuffle;

    public CustomData() {
    }

    public CustomData(int position, TrackQueue trackQueue, TrackQueue original_trackQueue, boolean shuffle, String repeat) {
        this.position = position;
        this.tracks = new ArrayList<>();
        this.original_tracks = new ArrayList<>();
        // getTracksIDs() is called again on each loop step, for both the size check and the
        // element.
        if (trackQueue != null)
            for (int i = 0; i < trackQueue.getTracksIDs().size(); i++)
                this.tracks.add(new TrackCast(trackQueue.getTracksIDs().get(i).getId()));
        if (original_trackQueue != null)
            for (int i = 0; i < original_trackQueue.getTracksIDs().size(); i++)
                this.original_tracks.add(new TrackCast(original_trackQueue.getTracksIDs().get(i).getId()));
        this.shuffle = shuffle;
        this.repeat = repeat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.repeat);
        dest.writeTypedList(this.tracks);
        dest.writeTypedList(this.original_tracks);
        dest.writeInt(this.position);
        // Shuffle goes out as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.shuffle ? (byte) 1 : (byte) 0);
    }


    protected CustomData(Parcel in) {
        this.repeat = in.readString();
        this.tracks = in.createTypedArrayList(TrackCast.CREATOR);
        this.original_tracks = in.createTypedArrayList(TrackCast.CREATOR);
        this.position = in.readInt();
        this.shuffle = in.readByte() != 0;
    }

    public static final Creator<CustomData> CREATOR = new Creator<CustomData>() {
        @Override
        public CustomData createFromParcel(Parcel source) {
            return new CustomData(source);
        }

        @Override
        public CustomData[] newArray(int size) {
            return new CustomData[size];
        }
    };
}
