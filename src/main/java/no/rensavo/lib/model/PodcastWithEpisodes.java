/*
 * Combines a PodcastInfo with its episodes and exposes them as track info through ITrackContainer.
 * The episode list is created lazily, so size, getTracksInfo and the getters treat a missing list
 * as empty. fromJsonV2 reads a JSON array of request results in which the first holds the podcast
 * and the second its episodes. Each parsed episode is stamped with the podcast's id when the
 * podcast was parsed first.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastWithEpisodes extends DataType implements ITrackContainer {
    private PodcastInfo podcastInfo;
    private List<Episode> episodes;

    /**
     * Episodes start unset and are created on the first add or get.
     */
    public PodcastWithEpisodes(PodcastInfo podcastInfo) {
        this.podcastInfo = podcastInfo;
    }

    public PodcastWithEpisodes() {
    }

    @Override
    public String getId() {
        // Throws when podcastInfo is null, as after the no-argument constructor until fromJsonV2
        // parses a podcast.
        return podcastInfo.id;
    }

    @Override
    public int size() {
        if (episodes == null) {
            return 0;
        }
        return episodes.size();
    }

    @Override
    public List<TrackInfo> getTracksInfo() {
        ArrayList<TrackInfo> tracks = new ArrayList<>();
        if (episodes == null) {
            return tracks;
        }
        for (Episode episode : episodes) {
            tracks.add(episode.getTrackInfo());
        }
        return tracks;
    }

    @Override
    public int type() {
        return 4;
    }

    public PodcastInfo getPodcastInfo() {
        return podcastInfo;
    }

    public void addEpisode(final Episode episode) {
        if (this.episodes == null) {
            this.episodes = new ArrayList<>();
        }
        // Appends; duplicates are kept.
        this.episodes.add(episode);
    }

    /**
     * The argument must be non-null, since addAll throws on null.
     */
    public void addEpisode(final List<Episode> episodes) {
        if (this.episodes == null) {
            this.episodes = new ArrayList<>();
        }
        this.episodes.addAll(episodes);
    }

    public List<Episode> getEpisodes() {
        if (this.episodes == null) {
            this.episodes = new ArrayList<>();
        }
        return this.episodes;
    }

    /**
     * Only positions 0 and 1 are used; later results are still checked for status but otherwise
     * ignored. Episodes are appended to any already held rather than replacing them.
     */
    public void fromJsonV2(final JSONArray podcastWithEpisodesJson, final String pictureParameter) {
        try {
            for (int i = 0; i < podcastWithEpisodesJson.length(); i++) {
                JSONObject requestResultJson = podcastWithEpisodesJson.getJSONObject(i);

                // Results with status 400 or higher are skipped; a result without a status throws
                // and ends parsing.
                if (requestResultJson.getInt("status") >= 400) {
                    continue;
                }

                if (i == 0) { // Podcast object
                    if (requestResultJson.has("body")) {
                        JSONObject bodyJson = requestResultJson.getJSONObject("body");
                        if (bodyJson.has("podcast")) {
                            JSONObject podcastJson = bodyJson.getJSONObject("podcast");
                            this.podcastInfo = new PodcastInfo();
                            this.podcastInfo.fromJsonV2(podcastJson, pictureParameter);
                        }
                    }
                } else if (i == 1) { // episodes array
                    if (requestResultJson.has("body")) {
                        JSONObject bodyJson = requestResultJson.getJSONObject("body");
                        if (bodyJson.has("episodes")) {
                            JSONArray episodesJson = bodyJson.getJSONArray("episodes");

                            for (int j = 0; j < episodesJson.length(); j++) {
                                JSONObject episodeJson = episodesJson.getJSONObject(j);

                                Episode episode = new Episode();
                                episode.fromJsonV2(episodeJson, pictureParameter, true);
                                // When the podcast result was skipped or absent and no podcastInfo
                                // came from the constructor, episodes keep whatever idPodcast
                                // their own parsing gave.
                                if (this.podcastInfo != null) {
                                    episode.idPodcast = getId();
                                }
                                addEpisode(episode);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
    }

    @Override
    public int getType() {
        return 6;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.podcastInfo, flags);
        // A null episodes list round-trips as null through writeTypedList and
        // createTypedArrayList, and the lazy getters then treat it as empty.
        dest.writeTypedList(this.episodes);
    }

    protected PodcastWithEpisodes(Parcel in) {
        this.podcastInfo = in.readParcelable(PodcastInfo.class.getClassLoader());
        // Reads in the same order writeToParcel wrote: podcast info first, then episodes with
        // Episode's CREATOR.
        this.episodes = in.createTypedArrayList(Episode.CREATOR);
    }

    public static final Parcelable.Creator<PodcastWithEpisodes> CREATOR = new Parcelable.Creator<PodcastWithEpisodes>() {
        @Override
        public PodcastWithEpisodes createFromParcel(Parcel source) {
            return new PodcastWithEpisodes(source);
        }

        @Override
        public PodcastWithEpisodes[] newArray(int size) {
            return new PodcastWithEpisodes[size];
        }
    };
}
