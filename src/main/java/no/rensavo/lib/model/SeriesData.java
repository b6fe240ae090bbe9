/*
 * Holds the outcome of one series page request: the requested series and artist ids, the parsed
 * Series, and optional artist extra info. fromJsonV2 takes a JSON array of responses whose first
 * two elements go to Series.fromJsonV2Batch. When present, elements 2 and 3 go to ArtistExtendInfo
 * as artist data and artist bio, each only when its status is below 400.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesData implements Parcelable {

    private String requestSeriesId;
    private String requestArtistId;

    private Series series = null;
    private ArtistExtendInfo seriesArtistsExtendInfo = null;

    public SeriesData() {
    }

    public SeriesData(String seriesId, String artistId) {
        this.requestSeriesId = seriesId;
        this.requestArtistId = artistId;
    }

    /**
     * series is assigned before parsing, so it is non-null and holds the requested id even if
     * parsing fails partway.
     */
    public void fromJsonV2(JSONArray requests, String imageType) {
        try {
            series = new Series(this.requestSeriesId);
            series.fromJsonV2Batch(requests, imageType);

            // A length above 2 is taken to mean both elements 2 and 3 exist. With exactly 3
            // elements, getJSONObject(3) throws, the error is logged, and seriesArtistsExtendInfo
            // stays null.
            if (requests.length() > 2) {
                JSONObject artistArrayObject = requests.getJSONObject(2);
                JSONObject artistBioObject = requests.getJSONObject(3);

                // Created before the status checks, so it is non-null even when both responses
                // report 400 or higher and neither is parsed.
                seriesArtistsExtendInfo = new ArtistExtendInfo();
                if (artistArrayObject.getInt("status") < 400) {
                    seriesArtistsExtendInfo.fromJsonV2Artist(artistArrayObject, imageType);
                }
                if (artistBioObject.getInt("status") < 400) {
                    seriesArtistsExtendInfo.fromJsonV2ArtistBio(artistBioObject);
                }
            }
        } catch (JSONException je) {
            Logger.e(".v2api         ", "SeriesData.fromJsonV2  - JSON error", je);
        }
    }

    public Series getSeries() {
        return series;
    }

    public ArtistExtendInfo getArtistExtendInfo() {
        return seriesArtistsExtendInfo;
    }

    public void setSeries(Series series) {
        this.series = series;
    }

    public void setSeriesArtistsExtendInfo(ArtistExtendInfo seriesArtistsExtendInfo) {
        this.seriesArtistsExtendInfo = seriesArtistsExtendInfo;
    }

    public String getRequestSeriesId() {
        return requestSeriesId;
    }

    public String getRequestArtistId() {
        return requestArtistId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both nested objects may be null, and writeParcelable and readParcelable handle that; the
     * read side supplies each class's loader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.requestSeriesId);
        dest.writeString(this.requestArtistId);
        dest.writeParcelable(this.series, flags);
        dest.writeParcelable(this.seriesArtistsExtendInfo, flags);
    }

    protected SeriesData(Parcel in) {
        this.requestSeriesId = in.readString();
        this.requestArtistId = in.readString();
        this.series = in.readParcelable(Series.class.getClassLoader());
        this.seriesArtistsExtendInfo = in.readParcelable(ArtistExtendInfo.class.getClassLoader());
    }

    public static final Creator<SeriesData> CREATOR = new Creator<SeriesData>() {
        @Override
        public SeriesData createFromParcel(Parcel source) {
            return new SeriesData(source);
        }

        @Override
        public SeriesData[] newArray(int size) {
            return new SeriesData[size];
        }
    };
}
