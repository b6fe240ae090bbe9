/*
 * Builds the home screen data for three flavors (splash, gp and vibe), either from the local
 * database or as one batched web call of GET sub-requests. fromDb and getRequestBody both branch
 * on flavor in the same order, splash first, so the first flavor that matches decides what is read
 * and what is requested. Any other flavor gets an empty HomeScreen and an empty request list.
 * parseData hands the "responses" array and cover size to HomeScreen.fromJsonV2, and updateDb
 * stores the whole result.data in one call.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.HomeScreen;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestHomeScreen extends DataFlowV2Request<HomeScreen> {
    public static final String TYPE = "homeScreen";

    /**
     * Taken once per instance. This single album-list size is sent for banner, playlist-group,
     * release-group, release-cover and artist image headers alike.
     */
    private String coverSize = ImageLoadHelper.albumListCoverSize();

    public BatchRequestHomeScreen() {
        super(TYPE);
    }

    @Override
    HomeScreen fromDb() {
        HomeScreen result = new HomeScreen();

        // Splash reads featured releases with arguments 2, true, 100, then featured playlists,
        // both kinds of groups, and the four banner groups "-1" to "-4".
        if (config.checkFlavor("splash")) {
            result.setFeaturedReleases(beatDB.getAlbumsInfo(2, true, 100));

            ArrayList<PlaylistType> list = new ArrayList<>();
            // Featured playlists cost one database call per id, in the order getPlaylistsIds
            // returns them, and each is loaded with its tracks.
            ArrayList<String> playlistIds = beatDB.getPlaylistsIds(2);
            for (int i = 0; i < playlistIds.size(); i++) {
                list.add(beatDB.getPlaylistWithTracks(playlistIds.get(i)));
            }
            result.setFeaturedPlaylist(list);

            result.setGroupsOfPlaylists(beatDB.getGroupsOfPlaylists());
            result.setGroupsOfAlbums(beatDB.getGroupsOfAlbums(1));
            result.setBannersTop(beatDB.getSingleGroupOfBanners("-1").banners);
            result.setBannersFirst(beatDB.getSingleGroupOfBanners("-2").banners);
            result.setBannersSecond(beatDB.getSingleGroupOfBanners("-3").banners);
            result.setBannersThird(beatDB.getSingleGroupOfBanners("-4").banners);
        } else if (this.config.checkFlavor("gp")) {
            result.setFeaturedReleases(beatDB.getAlbumsInfo(6, true, 30));
            ArrayList<PlaylistType> list = new ArrayList<>();
            ArrayList<String> playlistIds = beatDB.getPlaylistsIds(2);
            for (int i = 0; i < playlistIds.size(); i++) {
                list.add(beatDB.getPlaylistWithTracks(playlistIds.get(i)));
            }
            result.setFeaturedPlaylist(list);
            result.setBannersTop(beatDB.getSingleGroupOfBanners("-1").banners);
            result.setBannersFirst(beatDB.getSingleGroupOfBanners("-2").banners);
            result.setBannersSecond(beatDB.getSingleGroupOfBanners("-3").banners);
            result.setBannersThird(beatDB.getSingleGroupOfBanners("-4").banners);
        } else if (this.config.checkFlavor("vibe")) {
            // vibe loads both kinds of groups but no featured releases, and only banner groups
            // "-1" to "-3", so bannersThird is never set here.
            result.setGroupsOfAlbums(beatDB.getGroupsOfAlbums(1));
            result.setGroupsOfPlaylists(beatDB.getGroupsOfPlaylists());
            result.setBannersTop(beatDB.getSingleGroupOfBanners("-1").banners);
            result.setBannersFirst(beatDB.getSingleGroupOfBanners("-2").banners);
            result.setBannersSecond(beatDB.getSingleGroupOfBanners("-3").banners);

            ArrayList<PlaylistType> list = new ArrayList<>();
            ArrayList<String> playlistIds = beatDB.getPlaylistsIds(2);
            for (int i = 0; i < playlistIds.size(); i++) {
                list.add(beatDB.getPlaylistWithTracks(playlistIds.get(i)));
            }
            result.setFeaturedPlaylist(list);
        }
        // With no matching flavor, the HomeScreen is returned as constructed.
        return result;
    }

    @Override
    void updateDb() {
        // Stores the whole HomeScreen in one call; result.data must already be set when this runs.
        beatDB.updateHomescreen(result.data);
    }

    @Override
    HomeScreen parseData(JSONObject response) {
        HomeScreen res = new HomeScreen();
        try {
            // A missing "responses" key or a JSONException yields an empty HomeScreen, not null.
            // Unlike the favourites batch, no database is passed to fromJsonV2.
            if (response.has("responses")) {
                JSONArray jres = response.getJSONArray("responses");
                res.fromJsonV2(jres, coverSize);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return res;
    }

    @Override
    void fromWeb() {
        // Sent without a login check, and the body is rebuilt on each call.
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody()).build(), getHeaders()).enqueue(this);
    }

    /**
     * Outer header for the batch call itself; each sub-request carries its own headers in the
     * body.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        return headers;
    }

    private JSONObject getRequestBody() {
        JSONObject jObjMain = new JSONObject();

        try {
            JSONArray requests = new JSONArray();
            // Splash sends 7 sub-requests in this order: banner group 2, featured playlist groups,
            // featured release groups, banner groups 4, 3 and 1, then featured playlists. Each one
            // gets its own header object.
            if (config.checkFlavor("splash")) {


                JSONObject banners = new JSONObject();
                JSONObject headersBanner = new JSONObject();
                headersBanner.put("X-Banner-Image-Sizes", coverSize);
                banners.put("method", "GET");
                banners.put("url", "/v2/banners/groups/2");
                banners.put("headers", headersBanner);
                requests.put(banners);


                JSONObject featuredPlaylists = new JSONObject();
                JSONObject headersPlaylists = new JSONObject();
                headersPlaylists.put("Range", "0-99");
                headersPlaylists.put("X-Playlist-Group-Image-Sizes", coverSize);
                featuredPlaylists.put("method", "GET");
                featuredPlaylists.put("url", "/v2/playlists/groups/featured");
                featuredPlaylists.put("headers", headersPlaylists);
                requests.put(featuredPlaylists);


                JSONObject featuredRelease = new JSONObject();
                JSONObject headersRelease = new JSONObject();
                headersRelease.put("X-Release-Group-Image-Sizes", coverSize);
                headersRelease.put("Range", "0-99");
                headersRelease.put("X-Include", "group-releases");
                featuredRelease.put("method", "GET");
                featuredRelease.put("url", "/v2/releases/groups/featured");
                featuredRelease.put("headers", headersRelease);
                requests.put(featuredRelease);


                JSONObject announcement = new JSONObject();
                JSONObject headers3 = new JSONObject();
                headers3.put("X-Banner-Image-Sizes", coverSize);
                headers3.put("X-Artist-Image-Sizes", coverSize);
                announcement.put("method", "GET");
                announcement.put("url", "/v2/banners/groups/4");
                announcement.put("headers", headers3);
                requests.put(announcement);


                JSONObject inChart = new JSONObject();
                JSONObject header4 = new JSONObject();
                header4.put("X-Banner-Image-Sizes", coverSize);
                inChart.put("method", "GET");
                inChart.put("url", "/v2/banners/groups/3");
                inChart.put("headers", header4);
                requests.put(inChart);


                JSONObject desktopFeatured = new JSONObject();
                JSONObject headersDesktopFeatured = new JSONObject();
                headersDesktopFeatured.put("X-Banner-Image-Sizes", coverSize);
                // Among splash's requests, only banner group 1 also asks for playlist tracks.
                headersDesktopFeatured.put("X-Include", "playlist-tracks");
                desktopFeatured.put("method", "GET");
                desktopFeatured.put("url", "/v2/banners/groups/1");
                desktopFeatured.put("headers", headersDesktopFeatured);
                requests.put(desktopFeatured);


                JSONObject featportedPlaylists3 = new JSONObject();
                JSONObject headers5 = new JSONObject();
                headers5.put("Range", "0-99");
                headers5.put("X-Release-Cover-Sizes", coverSize);
                featportedPlaylists3.put("method", "GET");
                featportedPlaylists3.put("url", "/v2/playlists/featured");
                featportedPlaylists3.put("headers", headers5);
                requests.put(featportedPlaylists3);


            } else if (config.checkFlavor("gp")) {


                // gp sends 6 sub-requests: banner groups 12, 6 and 3, featured playlists with
                // tracks, banner group 2, then featured releases. The group numbers differ from
                // splash even where the variable names match.
                JSONObject sponsored = new JSONObject();
                JSONObject headersSponsored = new JSONObject();
                headersSponsored.put("X-Banner-Image-Sizes", coverSize);
                sponsored.put("method", "GET");
                sponsored.put("url", "/v2/banners/groups/12");
                sponsored.put("headers", headersSponsored);
                requests.put(sponsored);

                JSONObject banners = new JSONObject();
                JSONObject headersBanner = new JSONObject();
                headersBanner.put("X-Banner-Image-Sizes", coverSize);
                banners.put("method", "GET");
                banners.put("url", "/v2/banners/groups/6");
                banners.put("headers", headersBanner);
                requests.put(banners);

                JSONObject announcement = new JSONObject();
                JSONObject headers3 = new JSONObject();
                headers3.put("X-Banner-Image-Sizes", coverSize);
                announcement.put("method", "GET");
                announcement.put("url", "/v2/banners/groups/3");
                announcement.put("headers", headers3);
                requests.put(announcement);


                JSONObject recommendedTracks = new JSONObject();
                JSONObject header4 = new JSONObject();
                //Group tracks playlist
                header4.put("Range", "0-19");
                header4.put("X-Include", "playlist-tracks");
                header4.put("X-Release-Cover-Sizes", coverSize);
                recommendedTracks.put("method", "GET");
                recommendedTracks.put("url", "/v2/playlists/featured");
                recommendedTracks.put("headers", header4);
                requests.put(recommendedTracks);


                JSONObject callOut = new JSONObject();
                JSONObject headers5 = new JSONObject();
                headers5.put("X-Banner-Image-Sizes", coverSize);
                callOut.put("method", "GET");
                callOut.put("url", "/v2/banners/groups/2");
                callOut.put("headers", headers5);
                requests.put(callOut);


                JSONObject editorsHighlights2 = new JSONObject();
                JSONObject header6 = new JSONObject();
                header6.put("Range", "0-4");
                // Both include values go in one header string, comma-separated with a space,
                // exactly as written.
                header6.put("X-Include", "release-reviews, release-notes");
                header6.put("X-Release-Cover-Sizes", coverSize);
                editorsHighlights2.put("method", "GET");
                editorsHighlights2.put("url", "/v2/releases/featured");
                editorsHighlights2.put("headers", header6);
                requests.put(editorsHighlights2);

            } else if (config.checkFlavor("vibe")) {


                // vibe sends 4 sub-requests: featured playlist groups with their playlists,
                // featured release groups, the banner groups list with its banners, then featured
                // playlists.
                JSONObject featuredPlaylistGroups = new JSONObject();
                JSONObject headerPlaylistGroups = new JSONObject();
                headerPlaylistGroups.put("X-Playlist-Group-Image-Sizes", coverSize);
                headerPlaylistGroups.put("X-Include", "group-playlists");
                featuredPlaylistGroups.put("method", "GET");
                featuredPlaylistGroups.put("url", "/v2/playlists/groups/featured");
                featuredPlaylistGroups.put("headers", headerPlaylistGroups);
                requests.put(featuredPlaylistGroups);

                JSONObject featuredReleases = new JSONObject();
                JSONObject headers = new JSONObject();
                headers.put("X-Release-Group-Image-Sizes", coverSize);
                headers.put("X-Banner-Image-Sizes", coverSize);
                headers.put("Range", "0-49");
                headers.put("X-Include", "group-releases");
                featuredReleases.put("method", "GET");
                featuredReleases.put("url", "/v2/releases/groups/featured");
                featuredReleases.put("headers", headers);

                requests.put(featuredReleases);


                //banner groups
                JSONObject bannersGroups = new JSONObject();
                JSONObject headers4 = new JSONObject();
                headers4.put("X-Banner-Image-Sizes", coverSize);
                headers4.put("X-Include", "group-banners");
                headers4.put("Range", "0-2");

                bannersGroups.put("method", "GET");
                // Only vibe requests the banner groups collection itself rather than single groups
                // by number.
                bannersGroups.put("url", "/v2/banners/groups");
                bannersGroups.put("headers", headers4);
                requests.put(bannersGroups);

                //Featured playlists
                JSONObject featportedPlaylists = new JSONObject();
                JSONObject headers5 = new JSONObject();
                headers5.put("Range", "0-99");
                headers5.put("X-Release-Cover-Sizes", coverSize);
                featportedPlaylists.put("method", "GET");
                featportedPlaylists.put("url", "/v2/playlists/featured");
                featportedPlaylists.put("headers", headers5);

                requests.put(featportedPlaylists);


            }

            jObjMain.put("requests", requests);


        } catch (JSONException e) {
            // A JSONException is only logged; the object built so far is returned and may lack
            // "requests".
            Logger.e(".v2api         ", e);
        }
        return jObjMain;
    }

    @Override
    protected SelfParcel<HomeScreen> getSelfParcel() {
        // Rebuilds a HomeScreen from a Parcel using that class's own loader; the cast expects a
        // HomeScreen in the parcel.
        return source -> (HomeScreen)source.readParcelable(HomeScreen.class.getClassLoader());
    }
}
