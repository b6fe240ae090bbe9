/*
 * Gathers extended information about each actor of one album: the artist, that artist's other
 * releases, and their bio. The web path sends three sub-requests per actor in one batch, and
 * parseData passes the replies, the cover size and the actor list to
 * BookArtistsExtendInfo.fromJsonV2. The database path rebuilds the same structure from stored
 * artists and albums, leaving out the requested album itself. It returns null unless every actor
 * has a stored artist. updateDb writes back the releases and artist of each entry that has an
 * artist.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.model.Actor;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.ArtistExtendInfo;
import no.rensavo.lib.model.BookArtistsExtendInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestBookArtistExtendInfo extends DataFlowV2Request<BookArtistsExtendInfo> {
    public static final String TYPE = "BatchRequestBookArtistExtendInfo";
    public static final String TYPE_ARTIST = "BatchRequestBookArtistExtendInfoForArtist";
    private String coverSize = ImageLoadHelper.albumListCoverSize();
    private List<Actor> actors;
    private String albumID;

    public BatchRequestBookArtistExtendInfo(List<Actor> actors, String id) {
        super(TYPE);
        // Copied, so later changes to the caller's list do not alter what this request fetches or
        // parses.
        this.actors = new ArrayList<>(actors);
        this.albumID = id;
    }

    @Override
    BookArtistsExtendInfo fromDb() {
        BookArtistsExtendInfo bookArtistsExtendInfo = new BookArtistsExtendInfo(this.albumID);
        for (int i = 0; i < actors.size(); i++) {
            ArtistExtendInfo artistExtendInfo = new ArtistExtendInfo();
            artistExtendInfo.setActor(actors.get(i));
            artistExtendInfo.setArtist(beatDB.getArtist(actors.get(i).id));
            ArrayList<AlbumInfo> releases = beatDB.getActorsAlbumsInfo(actors.get(i).id);
            // Removes only the first release whose id matches the requested album; the break is
            // needed because remove shifts the later elements down. For releases [A, B, C] and
            // albumID B, the list becomes [A, C].
            for (int k = 0; k < releases.size(); k++) {
                if (releases.get(k).id.equals(albumID)) {
                    releases.remove(k);
                    break;
                }
            }
            artistExtendInfo.setOtherReleases(releases);
            bookArtistsExtendInfo.addArtistExtendInfos(artistExtendInfo);
        }
        bookArtistsExtendInfo.setRequestAlbumId(this.albumID);
        // If any actor lacks a stored artist, the whole cached result is discarded (null) instead
        // of showing partial data.
        for (int i = 0; i < bookArtistsExtendInfo.getArtistExtendInfos().size(); i++) {
            if (bookArtistsExtendInfo.getArtistExtendInfos().get(i).getArtist() == null)
                return null;
        }

        // An empty actor list also yields null, so the cache is never reported for an album with
        // no actors.
        if (bookArtistsExtendInfo.getArtistExtendInfos().size() == 0)
            return null;
        return bookArtistsExtendInfo;
    }

    @Override
    void fromWeb() {
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody(
                actors,
                coverSize)).build(), getHeaders()).enqueue(this);
    }

    private JSONObject getRequestBody(List<Actor> artists, String coverSize) {
        JSONObject o = new JSONObject();
        try {
            JSONArray requestsList = new JSONArray();
            // Adds three entries per actor, in the order top releases, profile, bio, so two actors
            // give six sub-requests.
            for (int i = 0; i < artists.size(); i++) {
                JSONObject topReleases = new JSONObject();
                JSONObject topReleaseHeaders = new JSONObject();
                // Asks for at most the first fifty top releases, positions 0 through 49.
                topReleaseHeaders.put("Range", "0-49");
                topReleases.put("method", "GET");
                topReleases.put("url", "/v2/artists/" + artists.get(i).id + "/releases/top");
                topReleases.put("headers", topReleaseHeaders);

                requestsList.put(topReleases);

                JSONObject headers = new JSONObject();
                // The artist image size sent here is the same album-list cover size used for
                // parsing.
                headers.put("X-Artist-Image-Sizes", coverSize);

                JSONObject itemObj = new JSONObject();
                itemObj.put("method", "GET");
                itemObj.put("url", "/v2/artists/" + artists.get(i).id);
                itemObj.put("headers", headers);

                requestsList.put(itemObj);

                JSONObject itemObjBio = new JSONObject();
                itemObjBio.put("method", "GET");
                itemObjBio.put("url", "/v2/artists/" + artists.get(i).id + "/bio");

                requestsList.put(itemObjBio);
            }

            o.put("requests", requestsList);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return o;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);

        return headers;
    }

    @Override
    void updateDb() {
        for (int i = 0; i < result.data.getArtistExtendInfos().size(); i++) {
            final ArtistExtendInfo artistExtendInfo = result.data.getArtistExtendInfos().get(i);
            // Entries whose artist was not parsed are skipped, so nothing is written for them.
            if (ValidationUtils.present(artistExtendInfo.getArtist())) {
                beatDB.updateActorAlbums(artistExtendInfo.getOtherReleases(), artistExtendInfo.getArtist().id);
                beatDB.updateArtist(artistExtendInfo.getArtist());
            }
        }
    }

    @Override
    BookArtistsExtendInfo parseData(JSONObject response) {
        BookArtistsExtendInfo bookArtistsExtendInfo = new BookArtistsExtendInfo(this.albumID);
        try {
            if (response.has("responses")) {
                bookArtistsExtendInfo.fromJsonV2(response.getJSONArray("responses"), coverSize, actors);
                // The requested album id is set only when a "responses" array was present; it is
                // already passed to the constructor above.
                bookArtistsExtendInfo.setRequestAlbumId(this.albumID);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

        return bookArtistsExtendInfo;
    }

    @Override
    protected SelfParcel<BookArtistsExtendInfo> getSelfParcel() {
        return p -> (BookArtistsExtendInfo) p.readParcelable(BookArtistsExtendInfo.class.getClassLoader());
    }
}
