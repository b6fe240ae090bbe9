/*
 * Fetches podcast and radio data for the DJ-friendly home screen as one batch of five GET
 * sub-requests, and caches it through the DataFlowV2Request hooks. The batch body is the same for
 * every flavor, but fromDb only reads podcasts when the djf flavor is active. parseData passes the
 * "responses" array to DjFriendlyHomescreen.fromJsonV2, and updateDb stores result.data in one
 * call.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.DjFriendlyHomescreen;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestHomeScreenDjFrindly extends DataFlowV2Request<DjFriendlyHomescreen> {
    public static final String TYPE = "BatchRequestHomeScreenDjFrindly";

    /**
     * Uses the track cover size, not the album list size, and applies it to podcast logos, radio
     * logos and the outer release-cover header alike.
     */
    private String coverSize = ImageLoadHelper.trackCoverSize();

    public BatchRequestHomeScreenDjFrindly() {
        super(TYPE);
    }

    @Override
    DjFriendlyHomescreen fromDb() {

        DjFriendlyHomescreen res = new DjFriendlyHomescreen();
        // Any flavor other than djf returns an empty object.
        if (config.checkFlavor("djf")) {
            res.setPodcasts(beatDB.getPodcastsInfo());
            // Episodes load only when there are at least two podcasts, which keeps get(1) in
            // range; with exactly one podcast, no episodes are loaded. The first two podcasts by
            // list position feed the two episode lists.
            if (res.getPodcasts().size() > 1) {

                res.setEpisodesChill(beatDB.getEpisodesInPodcast(res.getPodcasts().get(0).id));
                res.setEpisodesClub(beatDB.getEpisodesInPodcast(res.getPodcasts().get(1).id));

            }

        }

        return res;

    }

    @Override
    void fromWeb() {
        // Sent without a login check, and the body is rebuilt on each call.
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody()).build(), getHeaders()).enqueue(this);
    }

    @Override
    void updateDb() {
        beatDB.updateDjFriendlyHomescreen(result.data);
    }

    @Override
    DjFriendlyHomescreen parseData(JSONObject response) {
        DjFriendlyHomescreen res = new DjFriendlyHomescreen();
        try {
            // A missing "responses" key or a JSONException yields an empty DjFriendlyHomescreen
            // rather than null.
            if (response.has("responses")) {
                JSONArray jres = response.getJSONArray("responses");
                res.fromJsonV2(jres, coverSize);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return res;
    }

    private JSONObject getRequestBody() {
        JSONObject jObjMain = new JSONObject();

        try {
            JSONArray requests = new JSONArray();


            // Sub-request order: podcast 1, podcast 2, episodes of 1, episodes of 2, then radio
            // stations, each with its own header object.
            JSONObject firstPodcast = new JSONObject();
            JSONObject header = new JSONObject();
            header.put("X-Podcast-Logo-Sizes", coverSize);
            firstPodcast.put("method", "GET");
            firstPodcast.put("url", "/v2/podcasts/1");
            firstPodcast.put("headers", header);
            requests.put(firstPodcast);


            JSONObject secondPodcast = new JSONObject();
            JSONObject header1 = new JSONObject();
            header1.put("X-Podcast-Logo-Sizes", coverSize);
            secondPodcast.put("method", "GET");
            secondPodcast.put("url", "/v2/podcasts/2");
            secondPodcast.put("headers", header1);
            requests.put(secondPodcast);


            JSONObject firstPodcastEpisodes = new JSONObject();
            JSONObject header2 = new JSONObject();
            header2.put("X-Podcast-Logo-Sizes", coverSize);
            // Both episode requests send the same "0-999" Range value.
            header2.put("Range", "0-999");
            firstPodcastEpisodes.put("method", "GET");
            firstPodcastEpisodes.put("url", "/v2/podcasts/1/episodes");
            firstPodcastEpisodes.put("headers", header2);
            requests.put(firstPodcastEpisodes);


            JSONObject secondPodcastEpisodes = new JSONObject();
            JSONObject header3 = new JSONObject();
            header3.put("X-Podcast-Logo-Sizes", coverSize);
            header3.put("Range", "0-999");
            secondPodcastEpisodes.put("method", "GET");
            secondPodcastEpisodes.put("url", "/v2/podcasts/2/episodes");
            secondPodcastEpisodes.put("headers", header3);
            requests.put(secondPodcastEpisodes);


            JSONObject radioStations = new JSONObject();
            JSONObject header5 = new JSONObject();
            // Radio uses its own logo-size header name but the same size value.
            header5.put("X-Radio-Logo-Sizes", coverSize);
            radioStations.put("method", "GET");
            radioStations.put("url", "/v2/radio/stations");
            radioStations.put("headers", header5);
            requests.put(radioStations);


            jObjMain.put("requests", requests);


        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return jObjMain;
    }

    /**
     * Outer header for the batch call itself, separate from the logo-size headers inside the body.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        return headers;
    }

    @Override
    protected SelfParcel<DjFriendlyHomescreen> getSelfParcel() {
        // Rebuilds a DjFriendlyHomescreen from a Parcel using that class's own loader; the cast
        // expects that type in the parcel.
        return source -> (DjFriendlyHomescreen)source.readParcelable(DjFriendlyHomescreen.class.getClassLoader());
    }
}
