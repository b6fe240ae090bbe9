/*
 * Loads one track by id. fromDb reads it from the local database, and fromWeb fetches it with
 * getTrack. parseData builds a Track from the whole response, and updateDb writes result.data back
 * to the database. The extra TYPE_ constants are public for use elsewhere; this constructor always
 * passes TYPE.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

import retrofit2.Call;

public class RequestV2Track extends DataFlowV2Request<Track> {

    public static final String TYPE = "GetTrackV2";
    public static final String TYPE_PLAYER = "GetTrackV2Player";
    public static final String TYPE_PLAYER_NOTIFICATION = "GetTrackV2PlayerNotification";
    public static final String TYPE_NEXT = "nextTrack";
    public static final String TYPE_PREV = "prevTrack";
    public static final String TYPE_SHARE = "GetTrackV2Share";

    private String trackId;
    /**
     * Chosen once at construction and used both for the X-Release-Cover-Sizes header and for
     * parsing the reply.
     */
    private String coverSize = ImageLoadHelper.trackCoverSize();



    public RequestV2Track(String trackId) {
        super(TYPE);
        this.trackId = trackId;
    }


    @Override
    Track fromDb() {
        return beatDB.getTrack(trackId);
    }

    @Override
    void fromWeb() {

        // The id "-1" returns before any call is enqueued. No callback then runs, so nothing is
        // parsed or stored from the web for it.
        if(trackId.equals("-1"))return;

        Call<JSONObject> call = restAPI.api().getTrack(trackId, getHeaders());

        call.enqueue(this);
    }

    @Override
    void updateDb() {
        beatDB.updateTrack(result.data);
    }

    @Override
    Track parseData(JSONObject response) {

        Track track = new Track();
        track.fromJsonV2(response, coverSize, false);
        return track;

    }


    public Map<String, String> getHeaders() {

        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", this.coverSize);

        // There are four cases. With billing on and the "splash" flavor, the header is
        // "track-prices,track-streams". Billing alone gives "track-prices", and splash alone gives
        // "track-streams". With neither, no X-Include is sent.
        if (BeatApp.solver().config().isBillingActivate()) {
            headers.put("X-Include", "track-prices" + (config.checkFlavor("splash") ? ",track-streams" : ""));
        } else if (config.checkFlavor("splash")) {
            headers.put("X-Include", "track-streams");
        }
        return headers;
    }

    @Override
    protected SelfParcel<Track> getSelfParcel() {
        return incoming -> incoming.readParcelable(Track.class.getClassLoader());
    }





}
