/*
 * Holds extra artist details fetched for one album, keyed by requestAlbumId. fromJsonV2 reads the
 * response array in groups of three sub-responses per artist: other data, artist and bio. It
 * parses each part only if its status is below 400 and pairs the group with the matching Actor
 * from the request. merge folds another instance for the same album into this one, matching
 * entries by actor id. The Parcel constructor reads in the order writeToParcel writes.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookArtistsExtendInfo implements Parcelable {
    private String requestAlbumId;
    /**
     * Set at declaration, so both public constructors start with an empty synchronized list.
     */
    private List<ArtistExtendInfo> artistExtendInfos = Collections.synchronizedList(new ArrayList<ArtistExtendInfo>());
    public BookArtistsExtendInfo() {
    }

    protected BookArtistsExtendInfo(Parcel in) {
        requestAlbumId = in.readString();
        artistExtendInfos = Collections.synchronizedList(in.createTypedArrayList(ArtistExtendInfo.CREATOR));
    }

    public BookArtistsExtendInfo(String requestAlbumId) {
        this.requestAlbumId = requestAlbumId;
    }

    public void fromJsonV2(JSONArray jsonArray, String errorPath, List<Actor> artistsInAlbumRequestBody) {
        try {
            // The array is expected to hold a multiple of three items. For 6 items, artists come
            // from 0–2 and 3–5. A short last group makes getJSONObject throw, and that is caught
            // below, so the groups already added stay.
            for (int i = 0; i < jsonArray.length(); i+=3) {
                JSONObject dataOther = jsonArray.getJSONObject(i);
                JSONObject dataArtist = jsonArray.getJSONObject(i + 1);
                JSONObject dataArtistBio = jsonArray.getJSONObject(i + 2);
                ArtistExtendInfo artistExtendInfo = new ArtistExtendInfo();
                int status = dataOther.getInt("status");
                // A failed part is just not parsed; the entry is still added with whatever the
                // other parts filled in.
                if (status < 400) {
                    artistExtendInfo.fromJsonV2Other(dataOther, errorPath);
                }
                status = dataArtist.getInt("status");
                if (status < 400) {
                    artistExtendInfo.fromJsonV2Artist(dataArtist, errorPath);
                }
                status = dataArtistBio.getInt("status");
                if (status < 400) {
                    artistExtendInfo.fromJsonV2ArtistBio(dataArtistBio);
                }
                if (artistsInAlbumRequestBody != null && artistsInAlbumRequestBody.size() > 0) {
                    // i/3 is the group number (0, 1, …), so the actor list must hold one actor per
                    // group, in the same order as the groups.
                    Actor actor = artistsInAlbumRequestBody.get(i/3);
                    artistExtendInfo.setActor(actor);
                }
                artistExtendInfos.add(artistExtendInfo);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
        }
    }

    public List<ArtistExtendInfo> getArtistExtendInfos() {
        return artistExtendInfos;
    }

    public void addArtistExtendInfos(ArtistExtendInfo artistExtendInfo) {
        artistExtendInfos.add(artistExtendInfo);
    }

    public String getRequestAlbumId() {
        return requestAlbumId;
    }

    public void setRequestAlbumId(String requestAlbumId) {
        this.requestAlbumId = requestAlbumId;
    }

    /**
     * Does nothing when the album ids differ. Incoming entries whose actor id matches an existing
     * one replace it only when equals says they differ; others are appended. Each appended entry
     * is then compared against later incoming ones too, since the inner loop reads the growing
     * list. Every entry in both lists needs a non-null actor.
     */
    public void merge(BookArtistsExtendInfo bookArtistsExtendInfo) {
        boolean isUnique;
        if (this.requestAlbumId.equals(bookArtistsExtendInfo.requestAlbumId)) {
            if (this.artistExtendInfos.size() == 0)
                this.artistExtendInfos.addAll(bookArtistsExtendInfo.artistExtendInfos);
            else {
                for (int i = 0; i < bookArtistsExtendInfo.artistExtendInfos.size(); i++) {
                    isUnique = true;
                    // No break after a match, so every existing entry with that actor id is
                    // checked and may be replaced.
                    for (int j = 0; j < this.artistExtendInfos.size(); j++) {
                        if (bookArtistsExtendInfo.artistExtendInfos.get(i).getActor().id.equals(this.artistExtendInfos.get(j).getActor().id)) {
                            isUnique = false;
                            if (!bookArtistsExtendInfo.artistExtendInfos.get(i).equals(this.artistExtendInfos.get(j)))
                                this.artistExtendInfos.set(j, bookArtistsExtendInfo.artistExtendInfos.get(i));
                        }
                    }
                    if (isUnique)
                        this.artistExtendInfos.add(bookArtistsExtendInfo.artistExtendInfos.get(i));
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestAlbumId);
        dest.writeTypedList(artistExtendInfos);
    }

    public static final Creator<BookArtistsExtendInfo> CREATOR = new Creator<BookArtistsExtendInfo>() {
        @Override
        public BookArtistsExtendInfo createFromParcel(Parcel in) {
            return new BookArtistsExtendInfo(in);
        }

        @Override
        public BookArtistsExtendInfo[] newArray(int size) {
            return new BookArtistsExtendInfo[size];
        }
    };
}
