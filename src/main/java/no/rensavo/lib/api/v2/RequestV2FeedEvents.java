/*
 * Loads the activity feed through the DataFlowV2Request flow. fromWeb sends image-size headers
 * and, if a valid range was given, a Range header. parseData builds a UserEvent from each entry in
 * "events", and validateData keeps only some of them. updateDb stores the kept events, and fromDb
 * reads the stored feed back.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.UserEvent;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2FeedEvents extends DataFlowV2Request<ArrayList<UserEvent>> {

    public static final String TYPE = "RequestV2FeedEvents";
    /**
     * start and end are used only to build the Range header; the cached read ignores them.
     */
    private int start;
    private int end;
    private String coverSize = ImageLoadHelper.trackCoverSize();

    public RequestV2FeedEvents(int start, int end) {
        super(TYPE);
        this.start = start;
        this.end = end;
    }

    @Override
    ArrayList<UserEvent> fromDb() {
        return beatDB.getFeedEvents();
    }

    @Override
    void fromWeb() {
        restAPI.api().getFeedEvents(getHeaders()).enqueue(this);
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Actor-Image-Sizes", coverSize);
        headers.put("X-Artist-Image-Sizes", coverSize);
        headers.put("X-Release-Cover-Sizes", coverSize);
        // The Range header is added only when start is zero or more and end is above zero. For
        // example, (0, 20) sends "0-20", while (0, 0) or (-1, 20) sends no Range header.
        if (start >= 0 && end > 0) {
            headers.put("Range", String.format("%1$d-%2$d", start, end));
        }
        return headers;
    }

    @Override
    void updateDb() {
        beatDB.updateFeedEvents(result.data);
    }

    @Override
    ArrayList<UserEvent> parseData(JSONObject object) {
        ArrayList<UserEvent> myData = new ArrayList<>();
        try {
            // There is no has() check here, so a missing "events" key throws. The exception is
            // caught and an empty list is returned, and the events parsed before a failure are
            // kept.
            JSONArray data = object.getJSONArray("events");
            for (int i = 0; i < data.length(); ++i) {
                JSONObject obj = data.getJSONObject(i);
                UserEvent event = new UserEvent();
                // The database is handed to the event parser, so parsing can look up stored data.
                event.fromJsonV2(obj, coverSize, beatDB);
                // Events rejected here are neither returned nor stored by updateDb.
                if (validateData(event)) {
                    myData.add(event);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myData;
    }

    /**
     * Keeps an event only if its action_id is "3" and its target_type is "release-group",
     * "release", "artist" or "playlist". The constants call equals, so null fields simply fail the
     * check.
     */
    private boolean validateData(UserEvent event) {
        return "3".equals(event.action_id) && ("release-group".equals(event.target_type) ||
                "release".equals(event.target_type) ||
                "artist".equals(event.target_type) || "playlist".equals(event.target_type));
    }

    @Override
    protected SelfParcel<ArrayList<UserEvent>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(UserEvent.CREATOR);
    }
}
