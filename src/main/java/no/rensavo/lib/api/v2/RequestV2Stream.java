/*
 * Fetches playback stream data for a track id. fromWeb calls getStream with the mode "offline" or
 * "online", taken from isOffline, and with headers from getHeaders. parseData reads the "stream"
 * object into a Stream. Nothing is cached, since fromDb returns null and updateDb is empty. The
 * quality manager and playback controller singletons are taken in the constructor and read again
 * each time headers are built, so the headers reflect the state at send time.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.data.StreamingQualityManager;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Stream;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.playback.PlaybackController;

import org.json.JSONObject;

import retrofit2.Call;

public class RequestV2Stream extends DataFlowV2Request<Stream> {

    public static final String TYPE = "RequestV2Stream";
    private boolean isPurchased = false;
    private final String id;
    private final boolean isOffline;
    private StreamingQualityManager streamingQualityManager;
    private PlaybackController playbackController;

    public RequestV2Stream(String id, boolean isOffline) {
        super(TYPE);
        this.id = id;
        this.isOffline = isOffline;
        streamingQualityManager = StreamingQualityManager.get();
        playbackController = PlaybackController.get();

    }

    @Override
    void fromWeb() {
        Call<JSONObject> call = restAPI.api().getStream(id, isOffline ? "offline" : "online", getHeaders());
        call.enqueue(this);
    }

    @Override
    Stream fromDb() {
        return null;
    }

    @Override
    Stream parseData(JSONObject response) {
        Stream stream = new Stream();
        // optJSONObject returns null when "stream" is missing, so such a reply passes null to
        // Stream.fromJsonV2.
        stream.fromJsonV2(response.optJSONObject("stream"));
        return stream;
    }

    @Override
    void updateDb() {


    }

    private Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        // The audio format is the current choice of the quality manager when fromWeb runs, not
        // when the request was built.
        headers.put("X-Audio-Formats", streamingQualityManager.getCurrentAudioFormat().getAudioFormat());

        // Every branch below writes the same X-Stream-Context key, so a later put overwrites an
        // earlier one. For example, a radio program that is set, under the "gp" flavor with a
        // PLAYLIST context of id 7, ends up as "playlist/7". If no branch applies, the header is
        // left out.
        if (playbackController.getProgram() != null) {
            headers.put("X-Stream-Context", "radio-program/" + playbackController.getProgram().id);
        }

        if(config.checkFlavor("gp")){
            StreamContext streamContext = PlaybackController.get().getCurrentStreamContext();
            if (streamContext != null && streamContext.getEntityType() == StreamContext.EntityType.PLAYLIST) {
                headers.put("X-Stream-Context", "playlist/" + streamContext.getEntityId());

            }
        }

        if(config.checkFlavor("vibe")){
            StreamContext streamContext = PlaybackController.get().getCurrentStreamContext();
            if (streamContext != null && streamContext.getEntityType() == StreamContext.EntityType.ALBUM) {
                headers.put("X-Stream-Context", "release/" + streamContext.getEntityId());

            }
        }


        if (config.checkFlavor("splash")) {
            StreamContext streamContext = PlaybackController.get().getCurrentStreamContext();
            if (streamContext != null && streamContext.getEntityType() == StreamContext.EntityType.PLAYLIST) {
                headers.put("X-Stream-Context", "playlist/" + streamContext.getEntityId());

            }
        }


        return headers;
    }


    @Override
    protected SelfParcel<Stream> getSelfParcel() {
        return incoming -> incoming.readParcelable(Stream.class.getClassLoader());
    }

}
