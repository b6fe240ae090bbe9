/*
 * Deletes one bookmark on the server by its id and passes this request as the callback of the
 * queued call. No result is kept: parseData returns an empty string, fromDb returns null and
 * updateDb does nothing.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;

import no.rensavo.lib.model.SelfParcel;

import org.json.JSONObject;

/**
 * Account: Delete bookmark
 */
public class RequestV2DeleteBookmark extends DataFlowV2Request<String> {
    static public final String TYPE = "RequestV2DeleteBookmark";
    private String bookmarkId;

    public RequestV2DeleteBookmark(String bookmarkId) {
        super(TYPE);
        this.bookmarkId = bookmarkId;
    }

    /**
     * Delete bookmark from server
     */
    @Override void fromWeb() {
        // The id is passed to the API as given, with no check for null or empty.
        restAPI.api().deleteBookmark(bookmarkId).enqueue(this);
    }

    /* * * * *
    * PARCELABLE RELATED
    * * * * */
    @Override
    protected SelfParcel<String> getSelfParcel() {
        return new SelfParcel<String>() {
            @Override
            public String readFromParcel(final Parcel in) {
                return in.readString();
            }
        };
    }

    /* * * * *
    * NOT IMPLEMENTED
    * * * * */
    @Override void updateDb() {
    }

    @Override boolean updatesDB(){
        return false;
    }

    @Override String fromDb() {
        return null;
    }

    /**
     * The body of the answer is ignored. Only the callback outcome matters to callers.
     */
    @Override String parseData(JSONObject json) {
        return "";
    }
}
