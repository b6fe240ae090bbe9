/*
 * Fetches playback stream details for one item through the DataFlowV2Request cycle, with no local
 * caching. fromDb always yields null and updateDb stores nothing, so every result comes from the
 * "online" web call. parseData reads the "stream" object. getHeaders tells the server which
 * formats are wanted and, when known, the release context.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Stream;

import org.json.JSONObject;

import retrofit2.Call;

public class RequestV2VideoStream extends DataFlowV2Request<Stream> {
    public static final String TYPE = "RequestV2VideoStream";
    private final String id;
    private final String type;
    private final String releaseId;

    public RequestV2VideoStream(String id, String type, String releaseId) {
        super(TYPE);
        this.id = id;
        this.type = type;
        this.releaseId = releaseId;
    }

    @Override
    Stream fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        Call<JSONObject> call = restAPI.api().getStream(id, "online", getHeaders());
        call.enqueue(this);
    }

    @Override
    void updateDb() {
    }

    @Override
    Stream parseData(JSONObject jsonObject) {
        Stream entity = new Stream();
        // optJSONObject returns null instead of throwing when "stream" is absent, and that null is
        // passed on to fromJsonV2.
        entity.fromJsonV2(jsonObject.optJSONObject("stream"));

        return entity;
    }

    @Override
    protected SelfParcel<Stream> getSelfParcel() {
        return parcel -> (Stream) parcel.readParcelable(Stream.class.getClassLoader());
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("X-Stream-Formats", type);
        // The context header is sent only when a release id is given; for example, "42" gives
        // "release/42".
        if (releaseId != null) {
            headers.put("X-Stream-Context", "release/" + releaseId);
        }

        return headers;
    }
}
