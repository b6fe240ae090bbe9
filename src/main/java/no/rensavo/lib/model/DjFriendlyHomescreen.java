/*
 * Holds the data for a DJ-oriented home screen: podcasts, radio stations and two episode lists,
 * one tagged chill and one tagged club. fromJsonV2 fills them from a batch of responses, and each
 * response's position in the array decides which list it feeds. The episode setters keep those
 * lists in descending episode_number order through EpisodeComparator. Every list is a synchronized
 * wrapper that the setters clear and refill in place, so references handed out by the getters stay
 * current. The object moves between components as a Parcelable, writing and reading the four lists
 * in one fixed order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DjFriendlyHomescreen implements Parcelable {

    /**
     * fromJsonV2 appends to this list rather than replacing it, so each call adds up to two more
     * entries; only setPodcasts clears it.
     */
    private List<PodcastInfo> podcasts = Collections.synchronizedList(new ArrayList<>());

    private List<Radio> radioStations = Collections.synchronizedList(new ArrayList<>());

    /**
     * Chill episodes get idPodcast "1" and club episodes "2", both assigned in fromJsonV2, and
     * both lists are kept highest-number-first by their setters.
     */
    private List<Episode> episodesChill = Collections.synchronizedList(new ArrayList<Episode>());
    private List<Episode> episodesClub = Collections.synchronizedList(new ArrayList<Episode>());

    /* Minimum required public constructor */
    public DjFriendlyHomescreen() {}


    // Each array entry is the response of a separate call; its meaning is given by its index
    public void fromJsonV2(JSONArray djfriendlyJsonArray, String pictureSize) {
        try {
            for (int i = 0 ; i < djfriendlyJsonArray.length() ; i++) {
                JSONObject jsonObject = djfriendlyJsonArray.getJSONObject(i);
                // getInt throws if status is missing, which jumps to the catch below and stops
                // processing of every later entry as well.
                int status = jsonObject.getInt("status");
                if(status >= 400) continue; // ignore wrong data

                // Positions map to: 0 and 1 a single podcast each, 2 chill episodes, 3 club
                // episodes, 4 radio stations.
                if(i == 0) {
                    if(jsonObject.has("body")) {
                        JSONObject jsonObjectBody = jsonObject.getJSONObject("body");
                        if(jsonObjectBody.has("podcast")) {
                            JSONObject jsonObjectPodcast = jsonObjectBody.getJSONObject("podcast");
                            PodcastInfo p = new PodcastInfo();
                            p.fromJsonV2(jsonObjectPodcast, pictureSize);
                            podcasts.add(p);
                        }
                    } // have body
                } else if(i == 1) {
                    if(jsonObject.has("body")) {
                        JSONObject jsonObjectBody = jsonObject.getJSONObject("body");
                        if(jsonObjectBody.has("podcast")) {
                            JSONObject jsonObjectPodcast = jsonObjectBody.getJSONObject("podcast");
                            PodcastInfo p = new PodcastInfo();
                            p.fromJsonV2(jsonObjectPodcast, pictureSize);
                            podcasts.add(p);
                        }
                    } // have body
                } else if(i == 2) {
                    if(jsonObject.has("body")) {
                        JSONObject jsonObjectBody = jsonObject.getJSONObject("body");
                        if(jsonObjectBody.has("episodes")) {
                            ArrayList<Episode> chillEpisodes = new ArrayList<>();
                            JSONArray jsonObjectEpisodes = jsonObjectBody.getJSONArray("episodes");
                            for (int e = 0 ; e <  jsonObjectEpisodes.length(); e++) {
                                JSONObject episode = jsonObjectEpisodes.getJSONObject(e);
                                Episode episodeObject = new Episode();
                                // third parameter true means the json is already the episode object
                                episodeObject.fromJsonV2(episode, pictureSize, true);
                                // The fixed tag "1" takes part in Episode.equals and hashCode, so
                                // the same episode tagged "2" counts as a different item.
                                episodeObject.idPodcast = "1";
                                chillEpisodes.add(episodeObject);
                            }
                            // Goes through the setter so the list is sorted and replaces any
                            // earlier chill episodes instead of adding to them.
                            setEpisodesChill(chillEpisodes);
                        }
                    } // have body
                } else if(i == 3) {
                    if(jsonObject.has("body")) {
                        JSONObject jsonObjectBody = jsonObject.getJSONObject("body");
                        if(jsonObjectBody.has("episodes")) {
                            ArrayList<Episode> chillEpisodes = new ArrayList<>();
                            JSONArray jsonObjectEpisodes = jsonObjectBody.getJSONArray("episodes");
                            for (int e = 0 ; e <  jsonObjectEpisodes.length(); e++) {
                                JSONObject episode = jsonObjectEpisodes.getJSONObject(e);
                                Episode episodeObject = new Episode();
                                // third parameter true means the json is already the episode object
                                episodeObject.fromJsonV2(episode, pictureSize, true);
                                // Club episodes get the tag "2", which keeps them apart from chill
                                // episodes with the same id.
                                episodeObject.idPodcast = "2";
                                chillEpisodes.add(episodeObject);
                            }
                            setEpisodesClub(chillEpisodes);
                        }
                    } // have body
                } else if(i == 4) {
                    if(jsonObject.has("body")) {
                        JSONObject jsonObjectBody = jsonObject.getJSONObject("body");
                        if(jsonObjectBody.has("stations")) {
                            JSONArray jsonObjectStations = jsonObjectBody.getJSONArray("stations");
                            ArrayList<Radio> radios = new ArrayList<>();
                            for (int e = 0 ; e <  jsonObjectStations.length() ; e++) {
                                JSONObject station = jsonObjectStations.getJSONObject(e);
                                Radio radio = new Radio();
                                radio.fromJsonV2(station, pictureSize);
                                radios.add(radio);
                            }
                            // Replaces the station list as a whole; a body without stations leaves
                            // the previous list untouched.
                            setRadioStations(radios);
                        }
                    } // have body
                } // ignore other positions
            }
        } catch (JSONException e) {
            // Because the catch wraps the whole loop, one malformed entry abandons all later
            // positions, while lists already filled from earlier positions are kept.
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
        }
    }

    /**
     * Returns the live synchronized list, not a copy; iterating it from several threads needs a
     * synchronized block on the returned list.
     */
    public List<Episode> getEpisodesChill() {
        return episodesChill;
    }

    public void setEpisodesChill(List<Episode> episodesChill) {
        // keep episodes sorted by episode_number, descending
        Collections.sort(episodesChill, new EpisodeComparator());
        // The sort above reorders the caller's list itself; clearing and refilling, rather than
        // reassigning, keeps the same wrapper object that earlier getter calls returned.
        this.episodesChill.clear();
        this.episodesChill.addAll(episodesChill);
    }

    public List<Episode> getEpisodesClub() {
        return episodesClub;
    }

    public void setEpisodesClub(List<Episode> episodesClub) {
        // keep episodes sorted by episode_number, descending
        Collections.sort(episodesClub, new EpisodeComparator());
        // Same in-place refill as setEpisodesChill, so club episodes numbered 3, 9, 5 are stored
        // as 9, 5, 3.
        this.episodesClub.clear();
        this.episodesClub.addAll(episodesClub);
    }

    public List<Radio> getRadioStations() {
        return radioStations;
    }

    /**
     * Copies the given stations into the existing synchronized list in the order given, without
     * sorting.
     */
    public void setRadioStations(ArrayList<Radio> radioStations) {
        this.radioStations.clear();
        this.radioStations.addAll(radioStations);
    }

    public List<PodcastInfo> getPodcasts() {
        return podcasts;
    }

    public void setPodcasts(ArrayList<PodcastInfo> podcasts) {
        // Refills in place like the other setters, keeping the caller's order.
        this.podcasts.clear();
        this.podcasts.addAll(podcasts);
    }

    /* sorts episodes by episode_number, descending */
    public class EpisodeComparator implements Comparator<Episode> {
        @Override
        public int compare(Episode e1, Episode e2) {
            // Worked case: e1 numbered 4 and e2 numbered 9 give Integer.compare(9, 4) = 1, so e1
            // sorts after e2 and the higher number comes first.
            int ep1 = e1.episode_number;
            int ep2 = e2.episode_number;
            /*
            If you want to sort in ascending order,
            just swap the parameters order like Integer.compare(e2,e1) i.e. reverse the sign of the returned value
            */
            return Integer.compare(ep2, ep1);
        }
    }


    /* implementation of Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: podcasts, stations, chill, club.
        dest.writeTypedList(this.podcasts);
        dest.writeTypedList(this.radioStations);
        dest.writeTypedList(this.episodesChill);
        dest.writeTypedList(this.episodesClub);
    }

    protected DjFriendlyHomescreen(Parcel in) {
        // Each restored list is wrapped again as synchronized, so a restored object has the same
        // kind of list as one built by the default constructor.
        this.podcasts = Collections.synchronizedList(in.createTypedArrayList(PodcastInfo.CREATOR));
        this.radioStations = Collections.synchronizedList(in.createTypedArrayList(Radio.CREATOR));
        this.episodesChill = Collections.synchronizedList(in.createTypedArrayList(Episode.CREATOR));
        this.episodesClub = Collections.synchronizedList(in.createTypedArrayList(Episode.CREATOR));
    }

    public static final Creator<DjFriendlyHomescreen> CREATOR = new Creator<DjFriendlyHomescreen>() {
        @Override
        public DjFriendlyHomescreen createFromParcel(Parcel source) {
            return new DjFriendlyHomescreen(source);
        }

        @Override
        public DjFriendlyHomescreen[] newArray(int size) {
            return new DjFriendlyHomescreen[size];
        }
    };


}
