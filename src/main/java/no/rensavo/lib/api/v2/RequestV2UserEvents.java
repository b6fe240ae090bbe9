/*
 * Fetches activity events for the logged-in user and keeps only the kinds that validateData
 * accepts. fromWeb asks the server only when LoginManager reports an authenticated user. parseData
 * turns each element of "events" into a UserEvent and applies the filter. Events are never read
 * from or written to the database.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.UserEvent;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RequestV2UserEvents extends DataFlowV2Request<ArrayList<UserEvent>> {

    public static final String TYPE = "RequestV2UserEvents";

    /**
     * The track cover size is sent as X-Artist-Image-Sizes and is also passed to each UserEvent
     * while parsing.
     */
    private String coverSize = ImageLoadHelper.trackCoverSize();
    private int start;
    private int end;
    private LoginManager loginManager;


    public RequestV2UserEvents(int start, int end) {
        super(TYPE);
        this.start = start;
        this.end = end;
        this.loginManager = LoginManager.get();
    }

    @Override
    void fromWeb() {

        // When no user is logged in, nothing is enqueued, so no response or result comes from this
        // call.
        if (loginManager.isAuthenticated()) {
            Call<JSONObject> call = restAPI.api().getUserEvents(loginManager.getLoggedUserId(), getHeaders());
            call.enqueue(this);
        }

    }

    @Override
    ArrayList<UserEvent> fromDb() {
        return null;
    }

    @Override
    void updateDb() {

    }

    @Override
    ArrayList<UserEvent> parseData(JSONObject response) {
        ArrayList<UserEvent> responseList = new ArrayList<>();

        try {
            // A reply without "events" throws here and yields an empty list. An error part way
            // through keeps the events already added.
            JSONArray dataArray = response.getJSONArray("events");

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject element = dataArray.getJSONObject(i);
                UserEvent userEvent = new UserEvent();
                userEvent.fromJsonV2(element, coverSize, beatDB);

                if (validateData(userEvent)) {
                    responseList.add(userEvent);
                }

            }


        } catch (JSONException e) {

            e.printStackTrace();
        }

        return responseList;
    }

    private boolean validateData(UserEvent userEvent) {
        // An event is kept only when action_id is "1" or "2", source_type is "user", and
        // target_type is "artist" or "user". For example, action "2" from a user to a user is
        // kept, while action "3" is dropped. A null in any of these fields throws
        // NullPointerException.
        if (userEvent.action_id.equals("1") || userEvent.action_id.equals("2")) {

            if (userEvent.source_type.equals("user") && userEvent.target_type.equals("artist")) {
                return true;
            }

            if (userEvent.source_type.equals("user") && userEvent.target_type.equals("user")) {
                return true;
            }

        }

        return false;

    }

    private Map<String, String> getHeaders() {

        Map<String, String> headers = new HashMap<>();

        headers.put("X-Artist-Image-Sizes", coverSize);
        if (start >= 0 && end > 0) {
            // This Range has no unit prefix. Start 0 and end 19 give "0-19", whereas the user
            // search sends "users=0-19". A negative start or a zero end sends no Range.
            String range = String.format("%1$d-%2$d", start, end);
            headers.put("Range", range);
        }

        return headers;
    }


    @Override
    protected SelfParcel<ArrayList<UserEvent>> getSelfParcel() {
        // The list is rebuilt from the parcel with UserEvent.CREATOR.
        return incoming -> incoming.createTypedArrayList(UserEvent.CREATOR);
    }

}
