/*
 * Fetches one podcast and its episodes, keyed by the id given to the constructor, from the local
 * database or in one batched web call, and stores a web result back. fromWeb enqueues the two-part
 * body from getRequestBody with the header from getHeaders, with no login check. parseData hands
 * the response array and coverSize to fromJsonV2, and updateDb writes the podcast and then each
 * episode.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.PodcastWithEpisodes;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestPodcastWithEpisodes extends DataFlowV2Request<PodcastWithEpisodes> {

    public static final String TYPE = "BatchRequestPodcastWithEpisodes";

    private String      coverSize = ImageLoadHelper.albumListCoverSize();
    private String podcastId;

    public BatchRequestPodcastWithEpisodes(String podcastId){
        super(TYPE);
        this.podcastId = podcastId;
    }

    @Override
    PodcastWithEpisodes fromDb() {
        PodcastWithEpisodes pwe = new PodcastWithEpisodes(beatDB.getPodcastInfo(podcastId));
        // The episode list is added as a whole to the object built from the podcast info.
        pwe.addEpisode(beatDB.getEpisodesInPodcast(podcastId));
        return pwe;
    }

    @Override
    void fromWeb() {
        restAPI.api().sendBatch(requestBodyBuilder
                .setBody(getRequestBody(podcastId))
                .build(), getHeaders())
                .enqueue(this);
    }

    @Override
    void updateDb() {
        beatDB.updatePodcast(result.data.getPodcastInfo());
        // Episodes are written one call at a time, after the podcast itself.
        for (int i=0; i<result.data.getEpisodes().size();i++){
            beatDB.updateEpisode(result.data.getEpisodes().get(i));
        }
    }

    @Override
    protected SelfParcel<PodcastWithEpisodes> getSelfParcel() {
        return in -> in.readParcelable(PodcastWithEpisodes.class.getClassLoader());
    }

    @Override
    PodcastWithEpisodes parseData(JSONObject jsonObject) {
        PodcastWithEpisodes data = new PodcastWithEpisodes();
        try {
            // Without a responses key an empty PodcastWithEpisodes is returned. On a JSONException
            // the error is logged and the object is returned as far as fromJsonV2 filled it.
            if (jsonObject.has("responses")) {
                data.fromJsonV2(jsonObject.getJSONArray("responses"), coverSize);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return data;
    }

    /**
     * Two sub-requests, the podcast and then its episodes, each with its own Range 0-999 header
     * object. An exception before the final put leaves the body without a requests key.
     */
    private JSONObject getRequestBody(String podcastId){
        JSONObject requestBody = new JSONObject();
        try {
            JSONArray requestsArray = new JSONArray();
            JSONObject getPodcastRequest = new JSONObject();
            JSONObject headers = new JSONObject();
            headers.put("Range", "0-999");
            getPodcastRequest.put("method", "GET");
            getPodcastRequest.put("url", "/v2/podcasts/" + podcastId);
            getPodcastRequest.put("headers", headers);
            requestsArray.put(getPodcastRequest);
            JSONObject getEpisodesRequest = new JSONObject();
            JSONObject headers2 = new JSONObject();
            headers2.put("Range", "0-999");
            getEpisodesRequest.put("method", "GET");
            getEpisodesRequest.put("url", "/v2/podcasts/" + podcastId + "/episodes");
            getEpisodesRequest.put("headers", headers2);
            requestsArray.put(getEpisodesRequest);
            requestBody.put("requests", requestsArray);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return requestBody;
    }

    public Map<String, String> getHeaders(){
        Map<String, String> headers = new HashMap<>();
        // The album list cover size doubles as the podcast logo size, and the same string goes to
        // fromJsonV2.
        headers.put("X-Podcast-Logo-Sizes", coverSize);
        return headers;
    }

}
