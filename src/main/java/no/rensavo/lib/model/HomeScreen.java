/*
 * Holds the content sections of a home screen, each as a list of model objects, plus titles for
 * two of the banner sections. fromJsonV2 fills the sections from an array of batched responses.
 * The position of each response and the configured flavor decide which section it feeds, and
 * responses with a status of 400 or more are skipped. A section that no response reaches keeps its
 * previous list, and present() reports whether any main section holds content. The object can also
 * pass between Android components as a Parcelable: writeToParcel and the parcel constructor must
 * use the same fixed field order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreen implements Parcelable {

    /**
     * Each section starts as an empty synchronized list, so a new instance gives empty lists
     * rather than null to the getters and present(). A setter or the parcel constructor replaces
     * the list object itself, not its contents.
     */
    private List<PlaylistType> featuredPlaylistTop = Collections.synchronizedList(new ArrayList<PlaylistType>());

    private List<AlbumInfo> featuredReleases = Collections.synchronizedList(new ArrayList<AlbumInfo>());

    private List<PlaylistType> featuredPlaylist = Collections.synchronizedList(new ArrayList<PlaylistType>());

    private List<Radio> radioStations = Collections.synchronizedList(new ArrayList<Radio>());

    private List<GroupsOfPlaylists> groupsOfPlaylists = Collections.synchronizedList(new ArrayList<GroupsOfPlaylists>());

    private List<GroupsOfAlbums> groupsOfAlbums = Collections.synchronizedList(new ArrayList<GroupsOfAlbums>());

    private List<Artist> artists = Collections.synchronizedList(new ArrayList<Artist>());

    /**
     * Filled by the first banner group in every flavor: element 0 for "splash" and "gp", and group
     * 0 of element 2 for "vibe".
     */
    private List<Banner> bannersTop = Collections.synchronizedList(new ArrayList<Banner>());

    private List<Banner> bannersFirst = Collections.synchronizedList(new ArrayList<Banner>());
    /**
     * Assigned only by the "vibe" branch of fromJsonV2, from the "name" of the second banner
     * group, or restored from a parcel; otherwise it stays null.
     */
    private String bannersFirstTitle;
    /**
     * Assigned only by the "vibe" branch, from the "name" of the third banner group, or restored
     * from a parcel; otherwise it stays null.
     */
    private String bannersSecondTitle;

    private List<Banner> bannersSecond = Collections.synchronizedList(new ArrayList<Banner>());

    private List<Banner> bannersThird = Collections.synchronizedList(new ArrayList<Banner>());

    private List<PodcastInfo> podcasts = Collections.synchronizedList(new ArrayList<PodcastInfo>());

    /**
     * Filled only by the parcel constructor within this class, since no setter or JSON branch
     * touches it; getProgram exposes its first element.
     */
    private List<Program> programs = Collections.synchronizedList(new ArrayList<Program>());

    /**
     * Creates an instance with every section empty and both titles null, ready for fromJsonV2 or
     * the setters.
     */
    public HomeScreen() {
    }

    //implementation of Parcelable
    protected HomeScreen(Parcel in) {
        // Reads the sections in exactly the order writeToParcel writes them, then the two titles.
        // If a field is reordered, added or removed on only one side, every later read lands on
        // the wrong data. Each createTypedArrayList result replaces the synchronized list from the
        // field initializer.
        this.featuredPlaylistTop = in.createTypedArrayList(PlaylistType.CREATOR);

        this.featuredReleases = in.createTypedArrayList(AlbumInfo.CREATOR);

        this.featuredPlaylist = in.createTypedArrayList(PlaylistType.CREATOR);

        this.radioStations = in.createTypedArrayList(Radio.CREATOR);

        this.groupsOfPlaylists = in.createTypedArrayList(GroupsOfPlaylists.CREATOR);

        this.groupsOfAlbums = in.createTypedArrayList(GroupsOfAlbums.CREATOR);

        this.artists = in.createTypedArrayList(Artist.CREATOR);

        this.bannersTop = in.createTypedArrayList(Banner.CREATOR);

        this.bannersFirst = in.createTypedArrayList(Banner.CREATOR);

        this.bannersSecond = in.createTypedArrayList(Banner.CREATOR);

        this.bannersThird = in.createTypedArrayList(Banner.CREATOR);

        this.podcasts = in.createTypedArrayList(PodcastInfo.CREATOR);

        this.programs = in.createTypedArrayList(Program.CREATOR);

        this.bannersFirstTitle = in.readString();
        this.bannersSecondTitle = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a HomeScreen from data written by writeToParcel,
     * and calls newArray to allocate typed arrays of the given size.
     */
    public static final Creator<HomeScreen> CREATOR = new Creator<HomeScreen>() {
        @Override
        public HomeScreen createFromParcel(Parcel in) {
            return new HomeScreen(in);
        }

        @Override
        public HomeScreen[] newArray(int size) {
            return new HomeScreen[size];
        }
    };

    /**
     * Walks body, an array of response objects, in index order. Each element's position c and the
     * active flavor pick the target section, and each parsed list is stored with a setter,
     * replacing that section whole. Elements past the last handled index, elements with a status
     * of 400 or more, and elements missing the expected keys leave their sections unchanged.
     * serviceCall is passed unchanged to every nested fromJsonV2 call.
     */
    public void fromJsonV2(JSONArray body, String serviceCall) {
        try {
            for (int c = 0; c < body.length(); c++) {
                JSONObject json = body.getJSONObject(c);
                // The flavor is checked again for each element. If none of the three flavor
                // strings matches, the whole array is read but nothing is stored.
                if (BeatApp.config().checkFlavor("splash")) {
                    // getInt throws when "status" is absent or not numeric, and the catch below
                    // then ends parsing of all remaining elements.
                    int status = json.getInt("status");
                    // Only statuses below 400 are parsed, so a 200 or 304 entry is used, while a
                    // 404 or 500 entry leaves its section untouched.
                    if (status < 400) {
                        // In the "splash" layout, element 0 holds the top banners under
                        // body.group.banners. Elements 3, 4 and 5 reuse the same shape for the
                        // third, first and second banner sections, in that order.
                        if (c == 0) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("group")) {
                                    JSONObject groupObject = bodyObject.getJSONObject("group");
                                    if (groupObject.has("banners")) {
                                        JSONArray bannersTopArray = groupObject.getJSONArray("banners");
                                        // The banners go into a fresh local list, and the setter
                                        // runs only after every banner is parsed. If a
                                        // getJSONObject call throws partway through, the previous
                                        // bannersTop stays in place.
                                        List<Banner> bannersArrayList = new ArrayList<Banner>();
                                        for (int b = 0; b < bannersTopArray.length(); b++) {
                                            JSONObject bannerObject = bannersTopArray.getJSONObject(b);
                                            Banner banner = new Banner();
                                            banner.fromJsonV2(bannerObject, serviceCall);
                                            bannersArrayList.add(banner);
                                        }
                                        setBannersTop(bannersArrayList);
                                    }
                                }
                            }
                        }
                        // Element 1 carries body.groups, and each entry is parsed into a
                        // GroupsOfPlaylists. An empty groups array still replaces the section with
                        // an empty list.
                        if (c == 1) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("groups")) {
                                    JSONArray playlistsTopArray = bodyObject.getJSONArray("groups");
                                    List<GroupsOfPlaylists> groupsArray = new ArrayList<GroupsOfPlaylists>();
                                    for (int b = 0; b < playlistsTopArray.length(); b++) {
                                        JSONObject playlistObject = playlistsTopArray.getJSONObject(b);
                                        GroupsOfPlaylists groupsItem = new GroupsOfPlaylists();
                                        groupsItem.fromJsonV2(playlistObject, serviceCall);
                                        groupsArray.add(groupsItem);
                                    }
                                    setGroupsOfPlaylists(groupsArray);
                                }
                            }
                        }
                        // Element 2 uses the same "groups" key, but here each entry becomes a
                        // GroupsOfAlbums.
                        if (c == 2) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("groups")) {
                                    JSONArray releasesTopArray = bodyObject.getJSONArray("groups");
                                    List<GroupsOfAlbums> groupsArray = new ArrayList<GroupsOfAlbums>();
                                    for (int b = 0; b < releasesTopArray.length(); b++) {
                                        JSONObject releaseObject = releasesTopArray.getJSONObject(b);
                                        GroupsOfAlbums groupsItem = new GroupsOfAlbums();
                                        groupsItem.fromJsonV2(releaseObject, serviceCall);
                                        groupsArray.add(groupsItem);
                                    }
                                    setGroupsOfAlbums(groupsArray);
                                }
                            }
                        }
                        // Element 3 feeds bannersThird, so in this flavor the banner sections are
                        // not filled in the order their names suggest.
                        if (c == 3) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("group")) {
                                    JSONObject groupObject = bodyObject.getJSONObject("group");
                                    if (groupObject.has("banners")) {
                                        JSONArray bannersTopArray = groupObject.getJSONArray("banners");
                                        List<Banner> bannersArrayList = new ArrayList<Banner>();
                                        for (int b = 0; b < bannersTopArray.length(); b++) {
                                            JSONObject bannerObject = bannersTopArray.getJSONObject(b);
                                            Banner banner = new Banner();
                                            banner.fromJsonV2(bannerObject, serviceCall);
                                            bannersArrayList.add(banner);
                                        }
                                        setBannersThird(bannersArrayList);
                                    }
                                }
                            }
                        }
                        // Element 4 feeds bannersFirst, with the same group and banners shape as
                        // element 0.
                        if (c == 4) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("group")) {
                                    JSONObject groupObject = bodyObject.getJSONObject("group");
                                    if (groupObject.has("banners")) {
                                        JSONArray bannersTopArray = groupObject.getJSONArray("banners");
                                        List<Banner> bannersArrayList = new ArrayList<Banner>();
                                        for (int b = 0; b < bannersTopArray.length(); b++) {
                                            JSONObject bannerObject = bannersTopArray.getJSONObject(b);
                                            Banner banner = new Banner();
                                            banner.fromJsonV2(bannerObject, serviceCall);
                                            bannersArrayList.add(banner);
                                        }
                                        setBannersFirst(bannersArrayList);
                                    }
                                }
                            }
                        }
                        // Element 5 feeds bannersSecond; no title is read for it in this flavor.
                        if (c == 5) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("group")) {
                                    JSONObject groupObject = bodyObject.getJSONObject("group");
                                    if (groupObject.has("banners")) {
                                        JSONArray bannersTopArray = groupObject.getJSONArray("banners");
                                        List<Banner> bannersArrayList = new ArrayList<Banner>();
                                        for (int b = 0; b < bannersTopArray.length(); b++) {
                                            JSONObject bannerObject = bannersTopArray.getJSONObject(b);
                                            Banner banner = new Banner();
                                            banner.fromJsonV2(bannerObject, serviceCall);
                                            bannersArrayList.add(banner);
                                        }
                                        setBannersSecond(bannersArrayList);
                                    }
                                }
                            }
                        }
                        // Element 6 reads a flat body.playlists array rather than a group and
                        // replaces featuredPlaylist. Any element after index 6 is ignored.
                        if (c == 6) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("playlists")) {
                                    JSONArray playlistsTopArray = bodyObject.getJSONArray("playlists");
                                    List<PlaylistType> playlistsArray = new ArrayList<PlaylistType>();
                                    for (int b = 0; b < playlistsTopArray.length(); b++) {
                                        JSONObject playlistObject = playlistsTopArray.getJSONObject(b);
                                        PlaylistType playlist = new PlaylistType();
                                        playlist.fromJsonV2(playlistObject, serviceCall);
                                        playlistsArray.add(playlist);
                                    }
                                    setFeaturedPlaylist(playlistsArray);
                                }
                            }
                        }
                    }
                } else if (BeatApp.config().checkFlavor("gp")) {
                    // The "gp" layout handles six elements: 0 top banners, 1 first banners, 2
                    // second banners, 3 featured playlists, 4 third banners and 5 featured
                    // releases. Any element at index 6 or beyond is read for its status but
                    // otherwise ignored.
                    int status = json.getInt("status");
                    if (status < 400) {
                        if (c == 0) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("group")) {
                                    JSONObject groupObject = bodyObject.getJSONObject("group");
                                    if (groupObject.has("banners")) {
                                        JSONArray bannersTopArray = groupObject.getJSONArray("banners");
                                        List<Banner> bannersArrayList = new ArrayList<Banner>();
                                        for (int b = 0; b < bannersTopArray.length(); b++) {
                                            JSONObject bannerObject = bannersTopArray.getJSONObject(b);
                                            Banner banner = new Banner();
                                            banner.fromJsonV2(bannerObject, serviceCall);
                                            bannersArrayList.add(banner);
                                        }
                                        setBannersTop(bannersArrayList);
                                    }
                                }
                            }
                        }
                        if (c == 1) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("group")) {
                                    JSONObject groupObject = bodyObject.getJSONObject("group");
                                    if (groupObject.has("banners")) {
                                        JSONArray bannersTopArray = groupObject.getJSONArray("banners");
                                        List<Banner> bannersArrayList = new ArrayList<Banner>();
                                        for (int b = 0; b < bannersTopArray.length(); b++) {
                                            JSONObject bannerObject = bannersTopArray.getJSONObject(b);
                                            Banner banner = new Banner();
                                            banner.fromJsonV2(bannerObject, serviceCall);
                                            bannersArrayList.add(banner);
                                        }
                                        setBannersFirst(bannersArrayList);
                                    }
                                }
                            }
                        }
                        if (c == 2) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("group")) {
                                    JSONObject groupObject = bodyObject.getJSONObject("group");
                                    if (groupObject.has("banners")) {
                                        JSONArray bannersTopArray = groupObject.getJSONArray("banners");
                                        List<Banner> bannersArrayList = new ArrayList<Banner>();
                                        for (int b = 0; b < bannersTopArray.length(); b++) {
                                            JSONObject bannerObject = bannersTopArray.getJSONObject(b);
                                            Banner banner = new Banner();
                                            banner.fromJsonV2(bannerObject, serviceCall);
                                            bannersArrayList.add(banner);
                                        }
                                        setBannersSecond(bannersArrayList);
                                    }
                                }
                            }
                        }
                        if (c == 3) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("playlists")) {
                                    JSONArray playlistsTopArray = bodyObject.getJSONArray("playlists");
                                    List<PlaylistType> playlistsArray = new ArrayList<PlaylistType>();
                                    for (int b = 0; b < playlistsTopArray.length(); b++) {
                                        JSONObject playlistObject = playlistsTopArray.getJSONObject(b);
                                        PlaylistType playlist = new PlaylistType();
                                        playlist.fromJsonV2(playlistObject, serviceCall);
                                        playlistsArray.add(playlist);
                                    }
                                    // Replaces featuredPlaylist with the parsed list, which may be
                                    // empty if body.playlists was an empty array.
                                    setFeaturedPlaylist(playlistsArray);
                                }
                            }
                        }
                        if (c == 4) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("group")) {
                                    JSONObject groupObject = bodyObject.getJSONObject("group");
                                    if (groupObject.has("banners")) {
                                        JSONArray bannersTopArray = groupObject.getJSONArray("banners");
                                        List<Banner> bannersArrayList = new ArrayList<Banner>();
                                        for (int b = 0; b < bannersTopArray.length(); b++) {
                                            JSONObject bannerObject = bannersTopArray.getJSONObject(b);
                                            Banner banner = new Banner();
                                            banner.fromJsonV2(bannerObject, serviceCall);
                                            bannersArrayList.add(banner);
                                        }
                                        setBannersThird(bannersArrayList);
                                    }
                                }
                            }
                        }
                        // Of the three branches, only the "gp" layout fills featuredReleases, from
                        // a flat body.releases array of AlbumInfo objects.
                        if (c == 5) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("releases")) {
                                    JSONArray releasesTopArray = bodyObject.getJSONArray("releases");
                                    List<AlbumInfo> releasesArray = new ArrayList<AlbumInfo>();
                                    for (int b = 0; b < releasesTopArray.length(); b++) {
                                        JSONObject releaseObject = releasesTopArray.getJSONObject(b);
                                        AlbumInfo album = new AlbumInfo();
                                        album.fromJsonV2(releaseObject, serviceCall);
                                        releasesArray.add(album);
                                    }
                                    setFeaturedReleases(releasesArray);
                                }
                            }
                        }
                    }
                } else if (BeatApp.config().checkFlavor("vibe")) {
                    // The "vibe" layout uses element 0 for playlist groups and element 1 for album
                    // groups. It packs all three titled and untitled banner sections into element
                    // 2 and uses element 3 for featured playlists.
                    int status = json.getInt("status");
                    if (status < 400) {
                        if (c == 0) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("groups")) {
                                    JSONArray playlistsTopArray = bodyObject.getJSONArray("groups");
                                    List<GroupsOfPlaylists> groupsArray = new ArrayList<GroupsOfPlaylists>();
                                    for (int b = 0; b < playlistsTopArray.length(); b++) {
                                        JSONObject playlistObject = playlistsTopArray.getJSONObject(b);
                                        GroupsOfPlaylists groupsItem = new GroupsOfPlaylists();
                                        groupsItem.fromJsonV2(playlistObject, serviceCall);
                                        groupsArray.add(groupsItem);
                                    }
                                    setGroupsOfPlaylists(groupsArray);
                                }
                            }
                        }
                        if (c == 1) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("groups")) {
                                    JSONArray releasesTopArray = bodyObject.getJSONArray("groups");
                                    List<GroupsOfAlbums> groupsArray = new ArrayList<GroupsOfAlbums>();
                                    for (int b = 0; b < releasesTopArray.length(); b++) {
                                        JSONObject releaseObject = releasesTopArray.getJSONObject(b);
                                        GroupsOfAlbums groupsItem = new GroupsOfAlbums();
                                        groupsItem.fromJsonV2(releaseObject, serviceCall);
                                        groupsArray.add(groupsItem);
                                    }
                                    setGroupsOfAlbums(groupsArray);
                                }
                            }
                        }
                        if (c == 2) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("groups")) {
                                    // Each group in this array is one banner section, chosen by
                                    // its position b. For example, with four groups, groups 0 to 2
                                    // fill the top, first and second sections, while the banners
                                    // of group 3 are parsed but never stored. bannersThird is not
                                    // filled in this flavor.
                                    JSONArray groupsArray = bodyObject.getJSONArray("groups");
                                    for (int b = 0; b < groupsArray.length(); b++) {
                                        JSONObject groupObject = groupsArray.getJSONObject(b);
                                        if (groupObject.has("banners")) {
                                            JSONArray bannersTopArray = groupObject.getJSONArray("banners");
                                            List<Banner> bannersArrayList = new ArrayList<Banner>();
                                            for (int r = 0; r < bannersTopArray.length(); r++) {
                                                JSONObject bannerObject = bannersTopArray.getJSONObject(r);
                                                Banner banner = new Banner();
                                                banner.fromJsonV2(bannerObject, serviceCall);
                                                bannersArrayList.add(banner);
                                            }
                                            // Position alone decides the target. A group without a
                                            // "banners" key is skipped but still holds its
                                            // position, so the next group does not move up into
                                            // its slot.
                                            if (b == 0) {
                                                setBannersTop(bannersArrayList);
                                            } else if (b == 1) {
                                                // The title is read before the list is stored. If
                                                // "name" is missing, getString throws, so
                                                // bannersFirst is not replaced and the catch stops
                                                // all further parsing. The top section (b == 0) gets
                                                // no title.
                                                bannersFirstTitle = groupObject.getString("name");
                                                setBannersFirst(bannersArrayList);
                                            } else if (b == 2) {
                                                // Same order as above: the second title must parse
                                                // before bannersSecond is replaced.
                                                bannersSecondTitle = groupObject.getString("name");
                                                setBannersSecond(bannersArrayList);
                                            }

                                        }
                                    }
                                }
                            }
                        }
                        // Same flat playlists shape as the featured playlist element of the other
                        // flavors.
                        if (c == 3) {
                            if (json.has("body")) {
                                JSONObject bodyObject = json.getJSONObject("body");
                                if (bodyObject.has("playlists")) {
                                    JSONArray playlistsTopArray = bodyObject.getJSONArray("playlists");
                                    List<PlaylistType> playlistsArray = new ArrayList<PlaylistType>();
                                    for (int b = 0; b < playlistsTopArray.length(); b++) {
                                        JSONObject playlistObject = playlistsTopArray.getJSONObject(b);
                                        PlaylistType playlist = new PlaylistType();
                                        playlist.fromJsonV2(playlistObject, serviceCall);
                                        playlistsArray.add(playlist);
                                    }
                                    setFeaturedPlaylist(playlistsArray);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException je) {
            // Logs the error and returns normally. Sections stored before the failing element keep
            // their new values, so a caller can still use present() to see whether any content
            // arrived.
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", je);
        }
    }

    /**
     * Each getter returns the stored list itself, not a copy, so a caller's changes to it show up
     * in this object and in a later writeToParcel.
     */
    public List<PlaylistType> getFeaturedPlaylist() {
        return featuredPlaylist;
    }

    /**
     * Returns the first program, or null when the list is empty, as on any instance not built from
     * a parcel carrying programs.
     */
    public Program getProgram() {
        if (this.programs.isEmpty()) {
            return null;
        }
        return this.programs.get(0);
    }

    /**
     * Each setter stores the given reference as is: no copy is made and no synchronized wrapper is
     * added.
     */
    public void setFeaturedPlaylist(List<PlaylistType> featuredPlaylist) {
        this.featuredPlaylist = featuredPlaylist;
    }

    /**
     * fromJsonV2 never fills this list; it changes only through setArtists or a parcel.
     */
    public List<Artist> getArtists() {
        return artists;
    }

    public void setArtists(List<Artist> artists) {
        this.artists = artists;
    }

    /**
     * fromJsonV2 never fills this list either, though present() counts it.
     */
    public List<PlaylistType> getFeaturedPlaylistTop() {
        return featuredPlaylistTop;
    }

    public void setFeaturedPlaylistTop(List<PlaylistType> featuredPlaylistTop) {
        this.featuredPlaylistTop = featuredPlaylistTop;
    }

    public List<AlbumInfo> getFeaturedReleases() {
        return featuredReleases;
    }

    public void setFeaturedReleases(List<AlbumInfo> featuredReleases) {
        this.featuredReleases = featuredReleases;
    }

    /**
     * Radio stations are carried through parcels, but present() does not count them.
     */
    public List<Radio> getRadioStations() {
        return radioStations;
    }

    public void setRadioStations(List<Radio> radioStations) {
        this.radioStations = radioStations;
    }

    public List<GroupsOfAlbums> getGroupsOfAlbums() {
        return groupsOfAlbums;
    }

    public void setGroupsOfAlbums(List<GroupsOfAlbums> groupsOfAlbums) {
        this.groupsOfAlbums = groupsOfAlbums;
    }

    public List<GroupsOfPlaylists> getGroupsOfPlaylists() {
        return groupsOfPlaylists;
    }

    public void setGroupsOfPlaylists(List<GroupsOfPlaylists> groupsOfPlaylists) {
        this.groupsOfPlaylists = groupsOfPlaylists;
    }

    public List<Banner> getBannersTop() {
        return bannersTop;
    }

    public void setBannersTop(List<Banner> bannersTop) {
        this.bannersTop = bannersTop;
    }

    public List<Banner> getBannersFirst() {
        return bannersFirst;
    }

    public void setBannersFirst(List<Banner> bannersFirst) {
        this.bannersFirst = bannersFirst;
    }

    public List<Banner> getBannersSecond() {
        return bannersSecond;
    }

    public void setBannersSecond(List<Banner> bannersSecond) {
        this.bannersSecond = bannersSecond;
    }

    public List<Banner> getBannersThird() {
        return bannersThird;
    }

    public void setBannersThird(List<Banner> bannersThird) {
        this.bannersThird = bannersThird;
    }

    /**
     * present() does not count podcasts, so an instance holding only podcasts reports no content.
     */
    public List<PodcastInfo> getPodcasts() {
        return podcasts;
    }

    public void setPodcasts(List<PodcastInfo> podcasts) {
        this.podcasts = podcasts;
    }

    /**
     * Returns true when at least one of ten sections is non-empty: the four banner lists, artists,
     * both featured playlist lists, featured releases and both group lists. Radio stations,
     * podcasts, programs and the two titles are not checked. For example, a "gp" response where
     * only element 5 succeeds fills featuredReleases, so present() returns true.
     */
    public boolean present() {
        return getBannersTop().size() > 0 || getArtists().size() > 0 || getFeaturedPlaylist().size() > 0 ||
                getFeaturedReleases().size() > 0 || getBannersFirst().size() > 0 || getBannersSecond().size() > 0 ||
                getBannersThird().size() > 0 || getFeaturedPlaylistTop().size() > 0 || getGroupsOfAlbums().size() > 0 ||
                getGroupsOfPlaylists().size() > 0;
    }


    /**
     * Null unless the "vibe" branch read a second banner group or a parcel carried a title.
     */
    public String getBannersFirstTitle() {
        return bannersFirstTitle;
    }

    public String getBannersSecondTitle() {
        return bannersSecondTitle;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the thirteen lists and then the two titles, in the same order the parcel constructor
     * reads them, so the two must change together. flags is not used here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.featuredPlaylistTop);

        dest.writeTypedList(this.featuredReleases);

        dest.writeTypedList(this.featuredPlaylist);

        dest.writeTypedList(this.radioStations);

        dest.writeTypedList(this.groupsOfPlaylists);

        dest.writeTypedList(this.groupsOfAlbums);

        dest.writeTypedList(this.artists);

        dest.writeTypedList(this.bannersTop);

        dest.writeTypedList(this.bannersFirst);

        dest.writeTypedList(this.bannersSecond);

        dest.writeTypedList(this.bannersThird);

        dest.writeTypedList(this.podcasts);

        dest.writeTypedList(this.programs);

        dest.writeString(this.bannersFirstTitle);
        dest.writeString(this.bannersSecondTitle);
    }
}
