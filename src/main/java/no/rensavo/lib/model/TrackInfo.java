/*
 * Base identity for a track: an id, the StreamContext it plays in and an optional version. These
 * are set by the constructors, by the mId and version JSON keys, or by a Parcel. Track extends
 * both the JSON parsing and the parceling by calling these methods first.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackInfo implements Parcelable{

    public String id;
    public StreamContext streamContext;
    public String version;

    public TrackInfo(){
    }

    public TrackInfo(String id, StreamContext streamContext){
        this.id = id;
        this.streamContext = streamContext;
    }

    /**
     * The copy shares the same StreamContext object instead of creating a new one.
     */
    public TrackInfo(TrackInfo trackInfo){
        id = trackInfo.id;
        streamContext = trackInfo.streamContext;
        version = trackInfo.version;
    }

    public String getId() {
        return id;
    }

    public StreamContext getStreamContext() {
        return streamContext;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Only keys that are present overwrite fields; a value of the wrong type is logged and the
     * following key is skipped.
     */
    public void fillFromJSON(JSONObject json)  {
        try {
            if (json.has("mId")) id = json.getString("mId");
            if (json.has("version")) version = json.getString("version");
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    public String toString() {
        return "ID: " + id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // streamContext is written as a nested Parcelable, so the reader passes StreamContext's
        // class loader. Track's Parcel constructor depends on this id, streamContext, version
        // order.
        dest.writeParcelable(this.streamContext, flags);
        dest.writeString(this.version);
    }

    protected TrackInfo(Parcel in) {
        this.id = in.readString();
        this.streamContext = in.readParcelable(StreamContext.class.getClassLoader());
        this.version = in.readString();
    }

    public static final Parcelable.Creator<TrackInfo> CREATOR = new Parcelable.Creator<TrackInfo>() {
        @Override
        public TrackInfo createFromParcel(Parcel source) {
            return new TrackInfo(source);
        }

        @Override
        public TrackInfo[] newArray(int size) {
            return new TrackInfo[size];
        }
    };

}
