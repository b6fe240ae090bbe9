/*
 * Fetches the stream for a podcast item by id. fromWeb calls getStreamPodcasts without extra
 * headers, and parseData reads the "audio" object, not "stream", into a Stream. No database read
 * or write takes place.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Stream;

import org.json.JSONObject;

import retrofit2.Call;

public class RequestV2StreamPodcast extends DataFlowV2Request<Stream> {

    public static final String TYPE = "RequestV2StreamPodcast";
    private final String id;

    public RequestV2StreamPodcast(String id, boolean isOffline) {
        super(TYPE);
        this.id = id;
    }

    @Override
    void fromWeb() {
        Call<JSONObject> call = restAPI.api().getStreamPodcasts(id);
        call.enqueue(this);
    }

    @Override
    Stream fromDb() {
        return null;
    }

    @Override
    Stream parseData(JSONObject response) {
        Stream stream = new Stream();
        // A reply without "audio" makes optJSONObject return null, which is then passed to
        // Stream.fromJsonV2.
        stream.fromJsonV2(response.optJSONObject("audio"));
        return stream;
    }

    @Override
    void updateDb() {


    }

    @Override
    protected SelfParcel<Stream> getSelfParcel() {
        return incoming -> incoming.readParcelable(Stream.class.getClassLoader());
    }
}
