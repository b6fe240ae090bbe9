/*
 * Fetches a preview stream for an id through getStreamPreview and parses the "stream" object into
 * a Stream. There is no offline mode and nothing is cached. The headers carry only the current
 * audio format, plus a radio-program context when one is playing. TYPE has the same string value
 * as RequestV2Stream.TYPE.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.data.StreamingQualityManager;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Stream;
import no.rensavo.lib.playback.PlaybackController;

import org.json.JSONObject;

import retrofit2.Call;

public class RequestV2StreamPreview extends DataFlowV2Request<Stream> {

    public static final String TYPE = "RequestV2Stream";
    private final String id;
    private StreamingQualityManager streamingQualityManager;
    private PlaybackController playbackController;

    public RequestV2StreamPreview(String id) {
        super(TYPE);
        this.id = id;
        streamingQualityManager = StreamingQualityManager.get();
        playbackController = PlaybackController.get();

    }

    @Override
    void fromWeb() {
        Call<JSONObject> call = restAPI.api().getStreamPreview(id, getHeaders());

        call.enqueue(this);
    }

    @Override
    Stream fromDb() {
        return null;
    }

    @Override
    Stream parseData(JSONObject response) {
        Stream stream = new Stream();
        // A reply without "stream" passes null to Stream.fromJsonV2.
        stream.fromJsonV2(response.optJSONObject("stream"));
        return stream;

    }


    @Override
    void updateDb() {


    }

    private Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        // The format is read from the quality manager each time headers are built, so a quality
        // change before fromWeb runs is picked up.
        headers.put("X-Audio-Formats", streamingQualityManager.getCurrentAudioFormat().getAudioFormat());

        // The context is added only while the playback controller has a program. A program with id
        // 42 gives "radio-program/42".
        if (playbackController.getProgram() != null) {
            headers.put("X-Stream-Context", "radio-program/" + playbackController.getProgram().id);
        }
        return headers;
    }

    @Override
    protected SelfParcel<Stream> getSelfParcel() {
        return incoming -> incoming.readParcelable(Stream.class.getClassLoader());
    }

}
