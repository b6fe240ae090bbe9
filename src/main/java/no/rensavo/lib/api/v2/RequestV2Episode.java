/*
 * Fetches one podcast episode by id, from the local database or from the server, and stores the
 * server's version in the database. fromWeb skips the call for id "-1". When it does call, it asks
 * for podcast logos and release covers in one size, and parseData reuses that size when it reads
 * the answer. The constructor always passes TYPE to the base class.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONObject;

/**
 * Account: Fetch a podcast episode
 */
public class RequestV2Episode extends DataFlowV2Request<Episode> {
    static public final String TYPE = "GetEpisodeV2";
    static public final String TYPE_PLAYER_NOTIFICATION = "GetEpisodeV2PlayerNotification";
    private String episodeId;
    /**
     * Computed once, when the request is built, and used both in the headers and in parsing, so
     * the images requested and the images read share one size.
     */
    private String coverSize = ImageLoadHelper.albumListCoverSize();

    public RequestV2Episode(String episodeId) {
        super(TYPE);
        this.episodeId = episodeId;
    }

    /**
     * Get from database
     */
    @Override Episode fromDb() {
        return beatDB.getEpisode(episodeId);
    }

    /**
     * Get from web
     */
    @Override void fromWeb() {
        // To avoid useless call to the server
        if(episodeId.equals("-1"))
            return;

        // For id "-1" the method has already returned, so no callback follows.
        restAPI.api().getEpisode(episodeId, getHeaders())
                .enqueue(this);
    }

    /**
     * Get required headers
     * @return Map
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The same size value is sent for podcast logos and for release covers.
        headers.put("X-Podcast-Logo-Sizes", coverSize);
        headers.put("X-Release-Cover-Sizes", coverSize);

        return headers;
    }

    /**
     * Update database
     */
    @Override void updateDb() {
        // result.data is written as it stands, with no null check, unlike the bookmark requests.
        beatDB.updateEpisode(result.data);
    }

    /**
     * Parse episode
     * @param json raw data to parse
     * @return Episode
     */
    @Override Episode parseData(JSONObject json) {
        Episode episode = new Episode();
        // coverSize tells the parser which image size to take from the answer.
        episode.fromJsonV2(json, coverSize, false);

        return episode;
    }

    /* * * * *
    * PARCELABLE RELATED
    * * * * */
    @Override
    protected SelfParcel<Episode> getSelfParcel() {
        return new SelfParcel<Episode>() {
            @Override
            public Episode readFromParcel(final Parcel in) {
                return in.readParcelable(Episode.class.getClassLoader());
            }
        };
    }
}
