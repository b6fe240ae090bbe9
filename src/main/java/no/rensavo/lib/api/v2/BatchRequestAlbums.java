/*
 * Loads several albums with their tracks by id. From the database it is all or nothing: one
 * missing id gives null. From the network it sends one batch request with a GET per id and parses
 * each successful sub-response into an AlbumType. An error is reported only when no album could be
 * parsed and at least one sub-response failed. The albums that were fetched are saved back with
 * their tracks.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestAlbums extends DataFlowV2Request<ArrayList<AlbumType>> {
    public static final String TYPE = "BatchGetAlbums";


    private List<String> requestedAlbumIds;
    /**
     * The cover size is fixed, and the same value goes into each sub-request header, the batch
     * header and the parsing.
     */
    private String coverSize = "w350";

    public BatchRequestAlbums(List<String> requestedIds) {
        super(TYPE);
        this.requestedAlbumIds = requestedIds;
    }

    @Override
    ArrayList<AlbumType> fromDb() {
        return getLocalAlbumList();
    }

    @Override
    void fromWeb() {
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody(requestedAlbumIds, coverSize)).build(), getHeaders()).enqueue(this);
    }

    @Override
    void updateDb() {
        //add to database
        for(AlbumType album : result.data){
            beatDB.updateAlbumWithTracks(album);
        }
    }

    private JSONObject getRequestBody(List<String> ids, String imageSize){
        JSONObject body = new JSONObject();
        try {
            JSONArray requests = new JSONArray();
            for(int i = 0; i < ids.size(); i++) {
                JSONObject url_m = new JSONObject();
                JSONObject headers_r = new JSONObject();
                headers_r.put("X-Release-Cover-Sizes", imageSize);
                // Each sub-request carries its own country header from the app config, besides the
                // cover size.
                headers_r.put("X-Country", BeatApp.solver().config().getxCountry());
                url_m.put("method","GET");
                url_m.put("url","/v2/releases/"+ids.get(i));
                url_m.put("headers",headers_r);
                requests.put(url_m);
            }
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
    ArrayList<AlbumType> parseData(JSONObject response) {
        ArrayList<AlbumType> albumTypeList = new ArrayList<>();
        try {
            if (response.has("responses")) {
                JSONArray jList = response.getJSONArray("responses");
                // Holds the status of the last failed sub-response; -1 means none failed.
                int errorCode = -1;
                for (int i = 0; i < jList.length(); i++) {
                    JSONObject obj = jList.getJSONObject(i);
                    int status = obj.getInt("status");
                    // Sub-responses of 400 or more are skipped for parsing. For statuses 404, 200,
                    // 500 in that order, errorCode ends as 500.
                    if (status >= 400)
                        errorCode = status;
                    else
                        parseSubResponseBody(albumTypeList, obj);
                }
                //if all responses were not ok, result is an error
                //setting result.errorRetrofit
                if(albumTypeList.size() == 0 && errorCode > 0){
                    // Example: responses 404 and 500 with nothing parsed give errorRetrofit "500"
                    // and a null list. If all are 200 but none has a "release" body, errorCode
                    // stays -1 and an empty list is returned instead.
                    result.errorRetrofit = String.valueOf(errorCode);
                    return null;
                }
            }

        } catch (JSONException e) {
            // A malformed sub-response stops the loop; the albums parsed so far are still
            // returned.
            Logger.e(".v2api         ", e);
        }
        return albumTypeList;
    }


    /**
     * Parses a single item of the batch request responses
     * @param albumTypeList the resulting list of albums. It's the list to return
     * @param subResponse a JSONObject of the subResponse
     */
    private void parseSubResponseBody(ArrayList<AlbumType> albumTypeList, JSONObject subResponse) throws JSONException {
        // A successful sub-response without a "body" or without "release" inside it is skipped
        // silently and adds nothing.
        if(subResponse.has("body")){
            JSONObject subRespBodyJson = subResponse.getJSONObject("body");
            if(subRespBodyJson.has("release")){
                AlbumType subResultAlbum = new AlbumType();
                subResultAlbum.fromJsonV2(subRespBodyJson, coverSize);
                albumTypeList.add(subResultAlbum);
            }
        }
    }

    /**
     * Returns null as soon as one requested album isn't stored locally, so a partial local set is
     * never returned. An empty id list gives an empty list.
     */
    private ArrayList<AlbumType> getLocalAlbumList(){
        ArrayList<AlbumType> list = new ArrayList<>();
        for(String id : requestedAlbumIds){
            AlbumType a = beatDB.getAlbumWithTracks(id);
            if(a != null)
                list.add(a);
            else
                return null;
        }
        return list;
    }

    @Override
    protected SelfParcel<ArrayList<AlbumType>> getSelfParcel() {
        // Restores the list with AlbumType.CREATOR, matching a typed list written to the parcel.
        return in -> in.createTypedArrayList(AlbumType.CREATOR);
    }
}
