/*
 * Gives extended album data: the artist's other releases, releases related to the album, and the
 * artist bio. It reads these from the local database, or fetches them in one batch request to the
 * API. The web request bundles up to three sub-requests; the bio sub-request is left out in the gp
 * flavor. A parsed response is stored back in the database and marks the album as having extended
 * data. The get-from-database, fetch, parse and update hooks are overrides that DataFlowV2Request
 * calls.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.AlbumExtendInfo;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestAlbumExtendInfo extends DataFlowV2Request<AlbumExtendInfo> {
    public static final String TYPE = "albumFullInfo";
    private String albumID, artistID;
    /**
     * The same cover size is sent in the batch header and used to parse covers, so parsed images
     * match what was asked for.
     */
    private String coverSize = ImageLoadHelper.albumListCoverSize();


    public BatchRequestAlbumExtendInfo(String albumId, String artistId) {
        super(TYPE);
        this.artistID = artistId;
        this.albumID = albumId;
    }

    @Override
    AlbumExtendInfo fromDb() {
        AlbumExtendInfo albumExtendInfo = new AlbumExtendInfo();
        albumExtendInfo.setRequestAlbumId(albumID);
        albumExtendInfo.setRequestArtistId(artistID);
        // The artist is read twice; the bio is set only when the artist exists locally, otherwise
        // it stays unset.
        if(beatDB.getArtist(artistID) != null){
            albumExtendInfo.setArtistBio(beatDB.getArtist(artistID).bio);
        }
        // Only the first entry whose id equals the requested album is removed, so the album itself
        // isn't listed among its own other releases. The break also avoids the index shift a
        // removal would cause if the loop went on.
        albumExtendInfo.setSimilarAlbums(beatDB.getSimilarAlbums(albumID));
        ArrayList<AlbumInfo> localList = beatDB.getAlbumsInfo(artistID);
        if (localList != null) {
            for (int i = 0; i < localList.size(); i++) {
                if (localList.get(i).id.equals(albumID)) {
                    localList.remove(i);
                    break;
                }
            }
            albumExtendInfo.setOtherReleases(localList);
        }
        return albumExtendInfo;
    }

    @Override
    void fromWeb() {
        // this is the callback, so the network result goes to this object's Retrofit callback
        // methods, and onFailure in BaseV2Request handles failures.
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody(albumID, artistID)).build(), getHeaders()).enqueue(this);
    }

    @Override
    void updateDb() {
        //add to database
        beatDB.updateAlbums(result.data.getOtherReleases(), 4);
        // Both the other releases and the similar albums are upserted before the similar-album
        // link rows are written for albumID.
        beatDB.updateAlbums(result.data.getSimilarAlbums(), 4);
        beatDB.updateArtist(artistID, result.data.getArtistBio());
        beatDB.insertSimilarAlbums(albumID, result.data.getSimilarAlbums());
    }

    @Override
    AlbumExtendInfo parseData(JSONObject response) {
        AlbumExtendInfo currentExtendAlbumInfo = new AlbumExtendInfo();
        try {
            // Without a "responses" array this returns an empty AlbumExtendInfo without request
            // ids, and the album isn't marked as cached.
            if (response.has("responses")) {
                currentExtendAlbumInfo.fromJsonV2(response.getJSONArray("responses"), coverSize);
                // The album is flagged as having extended data at parse time, before updateDb
                // stores the lists.
                currentExtendAlbumInfo.setRequestAlbumId(albumID);
                currentExtendAlbumInfo.setRequestArtistId(artistID);
                //set that album is cached
                beatDB.setAlbumHaveExtendData(albumID, true);
            }

        } catch (JSONException e) {
            Logger.e(".v2api         ", e.getMessage());
        }
        return currentExtendAlbumInfo;
    }

    private JSONObject getRequestBody(String albumId, String artistId){
        JSONObject body = new JSONObject();
        try {
            JSONArray requests = new JSONArray();


            JSONObject albumId_m = new JSONObject();
            JSONObject headers_r = new JSONObject();
            // Range limits each sub-request: 0-49 asks for up to 50 top releases here, 0-19 for up
            // to 20 related releases below.
            headers_r.put("Range", "0-49");
            albumId_m.put("method","GET");
            albumId_m.put("url","/v2/artists/"+artistId+"/releases/top");
            albumId_m.put("headers",headers_r);
            requests.put(albumId_m);

            JSONObject albumId_m2 = new JSONObject();
            JSONObject headers_r2 = new JSONObject();
            headers_r2.put("Range", "0-19");
            albumId_m2.put("method","GET");
            albumId_m2.put("url","/v2/releases/"+albumId+"/related/releases");
            albumId_m2.put("headers",headers_r2);
            requests.put(albumId_m2);

            if(!config.checkFlavor("gp")) //artist bio is not requested for the gp flavor
            {
                JSONObject artistId_m = new JSONObject();
                artistId_m.put("method", "GET");
                artistId_m.put("url", "/v2/artists/" + artistId + "/bio");
                requests.put(artistId_m);
            }

            // A JSONException drops any sub-requests not yet added and returns the body as built
            // so far, possibly with no "requests" key.
            body.put("requests", requests);
        } catch (JSONException e) {
            Logger.e(".v2api         ",e);
        }
        return body;
    }


    public Map<String, String> getHeaders(){
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        return headers;
    }

    @Override
    protected SelfParcel<AlbumExtendInfo> getSelfParcel() {
        // Restores the data as a single Parcelable through AlbumExtendInfo's class loader.
        return in ->  in.readParcelable(AlbumExtendInfo.class.getClassLoader());
    }


}
