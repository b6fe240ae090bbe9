/*
 * Holds one artist with its albums and tracks for a sectioned grid, and never touches a view
 * itself. Data comes from three places: a ready ArtistTop, the separate setters, or fromJsonV2,
 * where an entry's position in the response array decides what it holds. The count methods add one
 * heading row for each non-empty section, so the adapter can map its positions onto artist, album
 * and track rows.
 */
package no.rensavo.lib.model.recycler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.ArtistTop;
import no.rensavo.lib.model.Track;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistAdapterModel {

    Artist artist;
    List<AlbumInfo> albums = Collections.synchronizedList(new ArrayList<>());
    List<Track> tracks = Collections.synchronizedList(new ArrayList<>());

    public ArtistAdapterModel setArtist(Artist artist) {
        this.artist = artist;
        return this;
    }

    /**
     * Copies the given items into the existing list, so later changes to the caller's list are not
     * seen here.
     */
    public void setAlbums(List<AlbumInfo> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
    }

    public void setTracks(List<Track> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
    }

    public ArtistAdapterModel setBatchData(ArtistTop batchData) {
        this.artist = batchData.getArtist();
        this.albums.clear();
        this.albums.addAll(batchData.getAlbums());
        this.tracks.clear();
        this.tracks.addAll(batchData.getTracks());
        return this;
    }

    /**
     * Counts items plus fixed rows: one artist row always, plus one heading per non-empty section;
     * for example, 5 albums and no tracks give 5 + 0 + 2 = 7.
     */
    public int getCount() {
        int asize = albums.size();
        int tsize = tracks.size();
        int fr = 1;
        if (albums.size() > 0) fr++;
        if (tracks.size() > 0) fr++;
        return asize + tsize + fr;
    }

    public Artist getArtist() {
        return artist;
    }

    public int getAlbumsCount() {
        // A heading row is counted only when albums exist, so 0 albums gives 0 and 3 albums give
        // 4.
        int h = (albums.size() > 0) ? 1 : 0;
        return h + albums.size();
    }

    /**
     * Indexes the raw album list, so the caller must first subtract the heading row from an
     * adapter position.
     */
    public AlbumInfo getAlbumByPosition(int position) {
        return albums.get(position);
    }

    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    public int getTracksCount() {
        int h = (tracks.size() > 0) ? 1 : 0;
        return h + tracks.size();
    }

    public Track getTrackByPosition(int position) {
        return tracks.get(position);
    }

    public List<Track> getTracks() {
        return tracks;
    }

    /**
     * Adapter type 2 spans a single column and every other type spans 3.
     */
    public int getSpanSizeByType(int adapterType){
        if(adapterType==2) return 1; else return 3;
    }

    /**
     * Expects the responses in a fixed order: index 0 holds the artist, 1 the releases and 2 the
     * tracks, and any later entries are ignored. Parsed albums and tracks are appended to what the
     * lists already hold rather than replacing it. genderImage is passed through to every item
     * parser.
     */
    public void fromJsonV2(JSONArray jsonArray, String genderImage){
        // Any JSONException, such as a missing "status" key, ends parsing silently, and everything
        // added before it stays in place.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonResource = jsonArray.getJSONObject(i);
                // Stop parsing at the first failed response
                if (jsonResource.getInt("status") >= 400) return;
                // An artist is only created when body.artist is present, so otherwise the previous
                // artist, or null, remains.
                if(i==0) {
                    if (jsonResource.has("body")) {
                        JSONObject body = jsonResource.getJSONObject("body");
                        if (body.has("artist")) {
                            JSONObject artistJson = body.getJSONObject("artist");
                            artist=new Artist();
                            artist.fromJsonV2(artistJson, genderImage, genderImage,true);
                        }
                    }
                } else if(i==1) {
                    if (jsonResource.has("body")) {
                        JSONObject body = jsonResource.getJSONObject("body");
                        if (body.has("releases")) {
                            JSONArray releasesList = body.getJSONArray("releases");
                            for (int rl = 0; rl < releasesList.length(); rl++) {
                                JSONObject release = releasesList.getJSONObject(rl);
                                AlbumInfo albumInfo = new AlbumInfo();
                                albumInfo.fromJsonV2(release, genderImage);
                                albums.add(albumInfo);
                            }
                        }
                    }
                } else if(i==2){
                    if (jsonResource.has("body")) {
                        JSONObject body = jsonResource.getJSONObject("body");
                        if (body.has("tracks")) {
                            JSONArray list = body.getJSONArray("tracks");
                            for (int rl = 0; rl < list.length(); rl++) {
                                JSONObject json = list.getJSONObject(rl);
                                Track track = new Track();
                                track.fromJsonV2(json, genderImage,true);
                                tracks.add(track);
                            }
                        }
                    }
                }
            }
        }catch (JSONException ignored){}
    }

}
