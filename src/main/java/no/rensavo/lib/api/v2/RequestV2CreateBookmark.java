/*
 * Creates a bookmark on the server for an entity at a playback position, with an optional note,
 * and parses the bookmark the server sends back. fromWeb builds the JSON body from the fields set
 * in the constructor and passes this request as the callback. parseData reads the "bookmark"
 * object into a Bookmark. Nothing is read from or written to the local database.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;

import no.rensavo.lib.model.Bookmark;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account: Create user bookmark
 */
public class RequestV2CreateBookmark extends DataFlowV2Request<Bookmark> {
    static public final String TYPE = "CreateBookmark";
    private String entity_type;
    private String entity_id;
    private int position;
    private String note;

    public RequestV2CreateBookmark(String entityType, String trackId,
                                   int position, String note) {
        super(TYPE);
        this.entity_type = entityType;
        // The trackId parameter is stored as the entity id and sent with whatever entity type the
        // caller gives.
        this.entity_id = trackId;
        this.position = position;
        this.note = note;
    }

    /**
     * Create bookmark from server
     */
    @Override void fromWeb() {
        restAPI.api().createBookmark(
                requestBodyBuilder.setBody(
                        getRequestBody(entity_type, entity_id, position, note)
                    ).build())
                .enqueue(this);
    }

    /**
     * Get JSON Object of the request body
     * @return JSONObject
     */
    public JSONObject getRequestBody(String entityType, String entityId,
                                     int position, String note) {
        JSONObject body = new JSONObject();
        try {
            // Each field is added only when it has a value, so a missing type, id or note leaves
            // its key out of the body rather than sending null.
            if(ValidationUtils.present(entityType))
                body.put("entity_type", entityType);

            if(ValidationUtils.present(entityId))
                body.put("entity_id", entityId);

            // Position 0 is sent. A negative value such as -1 leaves the "position" key out.
            if(position >= 0)
                body.put("position", position);

            if(ValidationUtils.present(note))
                body.put("note", note);

        } catch (JSONException e) {
            // On JSONException the body keeps the fields put before the failure.
            Logger.e(".v2api         ", e);
        }

        return body;
    }

    @Override Bookmark parseData(JSONObject json) {
        Bookmark result = new Bookmark();
        try {
            // If the answer has no "bookmark" object, the exception is printed and a
            // default-constructed Bookmark is returned, never null.
            result.fromJsonV2(json.getJSONObject("bookmark"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /* * * * *
    * PARCELABLE RELATED
    * * * * */
    @Override
    protected SelfParcel<Bookmark> getSelfParcel() {
        return new SelfParcel<Bookmark>() {
            @Override
            public Bookmark readFromParcel(final Parcel in) {
                // Reads a single Bookmark with its class loader, matching how the result was
                // written as a Parcelable.
                return in.readParcelable(Bookmark.class.getClassLoader());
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

    /**
     * The database is not used: fromDb returns null and updateDb is empty.
     */
    @Override Bookmark fromDb() {
        return null;
    }
}
