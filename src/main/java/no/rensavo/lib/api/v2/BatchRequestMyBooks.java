/*
 * Loads the signed-in user's library (rated albums, bookshelves, favourites, purchased and
 * finished groups) from the local database or from one batched web call, and writes a web result
 * back to the database. fromDb and parseData both pass their MyBooksData through optimizeChanges,
 * so unsynced bookshelf edits and the hiding of the finished group apply on both paths. fromWeb
 * sends the five-part body from getRequestBody with the headers from getHeaders, but only for an
 * authenticated user. updateDb stores each part of the inherited result under a numeric group or
 * album type.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.pending.BasePendingAction;
import no.rensavo.lib.api.pending.CreateGroupOfAlbumsAction;
import no.rensavo.lib.api.pending.DeleteGroupOfAlbumsAction;
import no.rensavo.lib.api.pending.PatchGroupOfAlbumsAction;
import no.rensavo.lib.data.FinishedReleasesInformer;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.MyBooksData;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestMyBooks extends DataFlowV2Request<MyBooksData> {

    public static final String TYPE = "BatchRequestMyBooks";

    /**
     * Computed once per object; the same string goes out in the X-Release-Cover-Sizes header and
     * into fromJsonV2.
     */
    private String      coverSize = ImageLoadHelper.albumListCoverSize();
    private LoginManager loginManager;

    public BatchRequestMyBooks(){
        super(TYPE);
        // fromWeb checks authentication through this, and getRequestBody reads the user id from it
        // when the body is built.
        loginManager = LoginManager.get();
    }

    @Override
    MyBooksData fromDb() {
        MyBooksData mbd = new MyBooksData();
        mbd.setAlbumRatedBy(beatDB.getAlbumsInfo(5, true, 999));
        mbd.setBookshelves(beatDB.getGroupsOfAlbums(3));
        mbd.setFavouriteAlbums(beatDB.getAlbumsInfo(1, -1));
        GroupsOfAlbums purchased = beatDB.getSingleGroupOfAlbumsWithInfos("purchased");
        // With no purchased group in the database, a placeholder with id "-1" keeps the field
        // non-null; updateDb reads that id as no purchased group.
        mbd.setPurchasedBooks(purchased == null ? new GroupsOfAlbums("-1"): purchased);
        ArrayList<GroupsOfAlbums> finishedBooksGroup = beatDB.getGroupsOfAlbums(6);
        // Only the first type-6 group is used. With none, the finished field stays unset and
        // optimizeChanges removes no bookshelf.
        if (finishedBooksGroup.size() > 0) {
            mbd.setFinishedBooks(finishedBooksGroup.get(0));
        }
        return optimizeChanges(mbd);
    }

    @Override
    void fromWeb() {
        // When not authenticated, nothing is enqueued and this object is not passed as a callback.
        if (loginManager.isAuthenticated()){
            restAPI.api().sendBatch(requestBodyBuilder
                    .setBody(getRequestBody())
                    .build(), getHeaders())
                    .enqueue(this);
        }
    }

    @Override
    void updateDb() {
        beatDB.updateAlbums(result.data.getAlbumRatedBy(), 5);
        beatDB.updateGroupsOfAlbums(result.data.getBookshelves(), 3);
        beatDB.updateAlbums(result.data.getFavouriteAlbums(), 1);
        beatDB.updateSingleGroupOfAlbums(result.data.getFinishedBooks(), true, 6, false);
        FinishedReleasesInformer.reset();
        // Null or the "-1" placeholder deletes the type-5 groups instead of updating them.
        // Otherwise the group is stored and its albums also go to updateGroupsOfAlbumsPurchased.
        if (result.data.getPurchasedBooks() == null || result.data.getPurchasedBooks().id.equals("-1")){
            beatDB.deleteGroupOfAlbumsByType(5);
        }else {
            beatDB.updateSingleGroupOfAlbums(result.data.getPurchasedBooks(), true, 5, false);
            beatDB.updateGroupsOfAlbumsPurchased(result.data.getPurchasedBooks().albums);
        }
    }

    @Override
    protected SelfParcel<MyBooksData> getSelfParcel() {
        // Android's readParcelable needs MyBooksData's class loader to rebuild the object.
        return in -> in.readParcelable(MyBooksData.class.getClassLoader());
    }

    @Override
    MyBooksData parseData(JSONObject jsonObject) {
        MyBooksData data = new MyBooksData();
        try {
            // A missing responses key gives an empty MyBooksData. A JSONException is logged and
            // the object is kept as it stands. Either way it still goes through optimizeChanges.
            if (jsonObject.has("responses")) {
                data.fromJsonV2(jsonObject.getJSONArray("responses"), coverSize);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return optimizeChanges(data);
    }

    // Applies not yet synced bookshelf changes and hides the finished group from the bookshelves
    private MyBooksData optimizeChanges(MyBooksData data){
        // Actions apply in list order. Type 15 is cast as a create and type 13 as a patch, and
        // both reload the group with its infos from the database. Type 14 is cast as a delete and
        // needs only the id.
        List<BasePendingAction> actions = beatDB.getPendingActionsByTypes(15, 13, 14);
        for (int i=0; i<actions.size();i++){
            BasePendingAction action = actions.get(i);
            switch (action.getType()){
                case 15:
                    data.addBookshelve(beatDB.getSingleGroupOfAlbumsWithInfos(((CreateGroupOfAlbumsAction)action).getGroupOfAlbumsId()));
                    break;
                case 13:
                    data.updateBookshelve(beatDB.getSingleGroupOfAlbumsWithInfos(((PatchGroupOfAlbumsAction)action).getGroupOfAlbumsId()));
                    break;
                case 14:
                    data.deleteBookshelve(((DeleteGroupOfAlbumsAction)action).getGroupOfAlbumsId());
                    break;
            }
        }
        // Runs after the pending actions, so a bookshelf they added with the finished group's id
        // is also dropped. Only the first match is removed before returning.
        GroupsOfAlbums finishedReleasesGroup = data.getFinishedBooks();
        if (finishedReleasesGroup != null) {
            for (int i = 0; i < data.getBookshelves().size(); i++) {
                if (data.getBookshelves().get(i).id.equals(finishedReleasesGroup.id)) {
                    data.getBookshelves().remove(i);
                    return data;
                }
            }
        }
        return data;
    }

    /**
     * Body shape is {"requests":[...]}: groups, rated, favourites, purchased, finished, in that
     * order. A JSONException leaves the body without the requests key.
     */
    private JSONObject getRequestBody(){
        JSONObject requestBody = new JSONObject();
        try {
            JSONArray requestsArray = new JSONArray();
            JSONObject albumsRequest = new JSONObject();
            JSONObject requestHeaders = new JSONObject();
            // X-Include and Range sit in this sub-request's own headers, so they apply to that
            // call, not to the batch.
            requestHeaders.put("X-Include", "group-releases");
            requestHeaders.put("Range", "0-999");
            albumsRequest.put("method", "GET");
            albumsRequest.put("url", "/v2/users/" + loginManager.getLoggedUserId() + "/releases/groups");
            albumsRequest.put("headers", requestHeaders);
            requestsArray.put(albumsRequest);
            JSONObject albumsRatedRequest = new JSONObject();
            JSONObject requestRatedByHeaders = new JSONObject();
            requestRatedByHeaders.put("X-Include", "release-rating");
            requestRatedByHeaders.put("Range", "0-999");
            albumsRatedRequest.put("method", "GET");
            albumsRatedRequest.put("url", "/v2/releases?rated_by=" + loginManager.getLoggedUserId());
            albumsRatedRequest.put("headers", requestRatedByHeaders);
            requestsArray.put(albumsRatedRequest);
            JSONObject favoritesRequest = new JSONObject();
            favoritesRequest.put("method", "GET");
            favoritesRequest.put("url", "/v2/users/" + loginManager.getLoggedUserId() + "/favourites/releases");
            requestsArray.put(favoritesRequest);
            JSONObject puchasedRequest = new JSONObject();
            puchasedRequest.put("method", "GET");
            puchasedRequest.put("url", "/v2/releases/groups/purchased");
            requestsArray.put(puchasedRequest);
            JSONObject finishedRequest = new JSONObject();
            finishedRequest.put("method", "GET");
            finishedRequest.put("url", "/v2/releases/groups/finished");
            requestsArray.put(finishedRequest);
            requestBody.put("requests", requestsArray);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return requestBody;
    }

    public Map<String, String> getHeaders(){
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("X-Shop", "all");
        return headers;
    }
}
