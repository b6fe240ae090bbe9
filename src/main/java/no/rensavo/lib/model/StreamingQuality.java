/*
 * Describes one streaming quality option as a position number, display name, audio format and
 * bitrate string, read through getters and passed as a Parcelable.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StreamingQuality implements Parcelable {

    private int pos;
    private String name;
    private String audioFormat;
    private String kbps;

    public StreamingQuality() {

    }

    /**
     * The argument order puts audioFormat before name, unlike the field and Parcel order, so
     * callers must not swap them.
     */
    public StreamingQuality(int pos, String audioFormat, String name, String kbps) {
        this.pos = pos;
        this.audioFormat = audioFormat;
        this.name = name;
        this.kbps = kbps;
    }

    public String getName() {
        return name;
    }

    public String getAudioFormat() {
return audioFormat;
    }

    public String getKbps() {
        return kbps;
    }

    public int getPos() {
        return pos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order pos, name, audioFormat, kbps must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pos);
        dest.writeString(this.name);
        dest.writeString(this.audioFormat);
        dest.writeString(this.kbps);
    }

    protected StreamingQuality(Parcel in) {
        this.pos = in.readInt();
        this.name = in.readString();
        this.audioFormat = in.readString();
        this.kbps = in.readString();
    }

    public static final Parcelable.Creator<StreamingQuality> CREATOR = new Parcelable.Creator<StreamingQuality>() {
        @Override
        public StreamingQuality createFromParcel(Parcel source) {
            return new StreamingQuality(source);
        }

        @Override
        public StreamingQuality[] newArray(int size) {
            return new StreamingQuality[size];
        }
    };


}
