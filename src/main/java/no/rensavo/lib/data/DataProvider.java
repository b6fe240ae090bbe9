/*
 * Connects screens to the V2 request classes, the local database and the offline download
 * machinery. Most request methods build one request object, pass on a request type and, in its
 * callback, hand the result to sendV2ApiData. sendV2ApiData broadcasts the result in-process on
 * the DATA_ARRIVED action, tagged with a DataType string that receivers match on. Offline reads go
 * straight to BeatDB and are broadcast the same way, while download toggles write BeatDB flags,
 * send an analytics event and start a background task. The shared instance needs its BeatDB and
 * manager setters called before these methods are used.
 */
package no.rensavo.lib.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.MultiBatchHandler;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.api.SyncManager;
import no.rensavo.lib.api.v2.BatchRequestAlbumExtendInfo;
import no.rensavo.lib.api.v2.BatchRequestArtistTop;
import no.rensavo.lib.api.v2.BatchRequestBannerGroups;
import no.rensavo.lib.api.v2.BatchRequestBookArtistExtendInfo;
import no.rensavo.lib.api.v2.BatchRequestBookPage;
import no.rensavo.lib.api.v2.BatchRequestCompleteReleaseGroups;
import no.rensavo.lib.api.v2.BatchRequestFavourite;
import no.rensavo.lib.api.v2.BatchRequestHomeScreen;
import no.rensavo.lib.api.v2.BatchRequestHomeScreenDjFrindly;
import no.rensavo.lib.api.v2.BatchRequestMyBooks;
import no.rensavo.lib.api.v2.BatchRequestPodcastWithEpisodes;
import no.rensavo.lib.api.v2.BatchRequestSearch;
import no.rensavo.lib.api.v2.BatchRequestSeriesScreen;
import no.rensavo.lib.api.v2.BatchRequestTracksQueue;
import no.rensavo.lib.api.v2.BatchRequestUserData;
import no.rensavo.lib.api.v2.RequestV2Actors;
import no.rensavo.lib.api.v2.RequestV2Album;
import no.rensavo.lib.api.v2.RequestV2AlbumsRatedBy;
import no.rensavo.lib.api.v2.RequestV2Artist;
import no.rensavo.lib.api.v2.RequestV2ArtistAlbumTop;
import no.rensavo.lib.api.v2.RequestV2Banner;
import no.rensavo.lib.api.v2.RequestV2BookmarksRelease;
import no.rensavo.lib.api.v2.RequestV2BookmarksTrack;
import no.rensavo.lib.api.v2.RequestV2Charge;
import no.rensavo.lib.api.v2.RequestV2CreateUser;
import no.rensavo.lib.api.v2.RequestV2DeleteUser;
import no.rensavo.lib.api.v2.RequestV2Episode;
import no.rensavo.lib.api.v2.RequestV2FavoritePlaylists;
import no.rensavo.lib.api.v2.RequestV2FavouriteAlbums;
import no.rensavo.lib.api.v2.RequestV2FavouriteArtists;
import no.rensavo.lib.api.v2.RequestV2FavouriteTracks;
import no.rensavo.lib.api.v2.RequestV2FeaturedAlbums;
import no.rensavo.lib.api.v2.RequestV2FeaturedArtists;
import no.rensavo.lib.api.v2.RequestV2FeedEvents;
import no.rensavo.lib.api.v2.RequestV2FinishedAndNotShownReleases;
import no.rensavo.lib.api.v2.RequestV2FinishedReleases;
import no.rensavo.lib.api.v2.RequestV2Followers;
import no.rensavo.lib.api.v2.RequestV2GroupOfAlbums;
import no.rensavo.lib.api.v2.RequestV2GroupOfAlbumsSynthetic;
import no.rensavo.lib.api.v2.RequestV2GroupOfBanners;
import no.rensavo.lib.api.v2.RequestV2GroupOfPlaylist;
import no.rensavo.lib.api.v2.RequestV2GroupsOfFeaturedPlaylists;
import no.rensavo.lib.api.v2.RequestV2Invite;
import no.rensavo.lib.api.v2.RequestV2LastPlayedReleases;
import no.rensavo.lib.api.v2.RequestV2MyPlaylists;
import no.rensavo.lib.api.v2.RequestV2NewPassword;
import no.rensavo.lib.api.v2.RequestV2OwnAndFavouritePlaylists;
import no.rensavo.lib.api.v2.RequestV2Playlist;
import no.rensavo.lib.api.v2.RequestV2PlaylistDelete;
import no.rensavo.lib.api.v2.RequestV2Products;
import no.rensavo.lib.api.v2.RequestV2Ratings;
import no.rensavo.lib.api.v2.RequestV2RecentlyPlayedTracks;
import no.rensavo.lib.api.v2.RequestV2RecommendedAlbums;
import no.rensavo.lib.api.v2.RequestV2RecommendedPlaylists;
import no.rensavo.lib.api.v2.RequestV2RelatedAlbums;
import no.rensavo.lib.api.v2.RequestV2SearchArtists;
import no.rensavo.lib.api.v2.RequestV2SearchReleases;
import no.rensavo.lib.api.v2.RequestV2SecurityCode;
import no.rensavo.lib.api.v2.RequestV2Series;
import no.rensavo.lib.api.v2.RequestV2Track;
import no.rensavo.lib.api.v2.RequestV2User;
import no.rensavo.lib.api.v2.RequestV2UserEvents;
import no.rensavo.lib.api.v2.RequestV2UserGroupOfAlbums;
import no.rensavo.lib.api.v2.RequestV2UserRatings;
import no.rensavo.lib.api.v2.RequestV2UserSecurityCode;
import no.rensavo.lib.api.v2.RequestV2UsersList;
import no.rensavo.lib.api.v2.RequestV2VideoStream;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.tasks.DeleteReleaseMetaDataTask;
import no.rensavo.lib.data.tasks.RemoveOfflineEpisodesTask;
import no.rensavo.lib.data.tasks.RemoveOfflineTracksTask;
import no.rensavo.lib.data.tasks.TurnOffAlbumAutoloadTask;
import no.rensavo.lib.data.tasks.TurnOffAlbumIdAutoloadTask;
import no.rensavo.lib.data.tasks.TurnOffPlaylistAutoloadTask;
import no.rensavo.lib.data.tasks.TurnOnAlbumAutoloadTask;
import no.rensavo.lib.data.tasks.TurnOnAlbumIdAutoloadTask;
import no.rensavo.lib.data.tasks.TurnOnPlaylistAutoloadTask;
import no.rensavo.lib.events.ChargeEvent;
import no.rensavo.lib.interfaces.DeleteListener;
import no.rensavo.lib.model.Actor;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.BatchData;
import no.rensavo.lib.model.DataType;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.InvitationData;
import no.rensavo.lib.model.ListData;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Radio;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GAHelper;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ToastHelper;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataProvider {

    /**
     * Created eagerly when the class loads, so get() always returns this one object, and the
     * private constructor prevents a second instance. The collaborator fields stay null until
     * their setters run, so any method touching one earlier throws NullPointerException.
     */
    private static DataProvider instance = new DataProvider();
    private LoginManager loginManager;
    private OfflineManager offlineManager;
    private SyncManager syncManager;
    private NetworkManager networkManager;
    private DataProvider() {
    }

    /**
     * Local store behind every offline read, favourite check and download flag in this class. It
     * is set through setBeatDB and is read on the caller's thread by the synchronous getters
     * below.
     */
    private BeatDB beatDB;

    /**
     * Returns the shared instance, so countRequests and the registered receivers are shared by
     * every caller in the process.
     */
    public static DataProvider get() {
        return instance;
    }
    /*
     * V2 API
     */

    //region String constants
    public static final String UNDEFINED_ID = "-1";

    /**
     * Public values for the DataType extra. In this class TYPE_TRACKS_QUEUE, TYPE_ALL_LIKED_TRACKS
     * and TYPE_TRACK tag DATA_ARRIVED broadcasts, while TYPE_ALBUM_WITH_TRACKS and
     * TYPE_PLAYLIST_WITH_TRACKS tag DATA_MODIFIED broadcasts.
     */
    public static final String TYPE_HOMEPAGE = "homepage";

    public static final String TYPE_ALBUM_WITH_TRACKS = "albumWithTracks";

    public static final String TYPE_PLAYLIST_WITH_TRACKS = "playlistWithTracks";

    public static final String TYPE_GROUPS_OF_PLAYLISTS = "groupsPlaylist";
    public static final String TYPE_WRITABLE_GROUP_OF_ALBUMS = "writableGroupOfAlbums";
    public static final String TYPE_WRITABLE_PLAYLISTS = "writablePlaylists";
    /**
     * Tag of the queue broadcast that requestQueuePlaylist sends, whether the tracks came from the
     * database alone or also from network batches.
     */
    public static final String TYPE_TRACKS_QUEUE = "trackQueue";
    public static final String TYPE_USER = "user";
    public static final String TYPE_ALL_LIKED_TRACKS = "allLikedTracks";
    public static final String TYPE_ARTIST = "artist";
    public static final String TYPE_RELEASE = "release";
    /**
     * Same string as the "track" data type that setTrackOffline passes to requestTrack, which is
     * how dataReceiverTrack recognises that result among all DATA_ARRIVED broadcasts.
     */
    public static final String TYPE_TRACK = "track";
    public static final String TYPE_USER_RATING = "userRating";
    public static final String TYPE_USE_UPLOAD_DELETE = "useUploadDelete";
    //endregion

    public void requestPlayQueueState(PlaybackController tmp) {
        // Reports the queue state first. The flag is true when the queue holds tracks or an
        // episode id is present, and false otherwise, so listeners hear both outcomes.
        if (tmp.getQueueSize() > 0 || ValidationUtils.present(tmp.getEpisodeId()))
            sendTrackQueueChanged(true);
        else
            sendTrackQueueChanged(false);

        // Because && binds tighter than ||, this reads as "no stream at all, or a Radio stream
        // whose name is null". Only in those cases are the queue's track ids resolved into full
        // tracks and broadcast under TYPE_TRACKS_QUEUE. A named radio or any other stream type
        // skips the request.
        if (tmp.getStream() == null || tmp.getStream() instanceof Radio && ((Radio) tmp.getStream()).name == null)
            requestQueuePlaylistTI(tmp.getTrackQueue().getTracksIDs());
    }

    /**
     * Every request method below has this shape: build the request, pass the caller's request type
     * through, and rebroadcast the callback's result under a fixed DataType. The callback's second
     * argument travels as the V2DataSourceType extra. A receiver must compare against exactly the
     * same DataType string to pick the result up.
     */
    public void requestGroupOfPlaylists(String albumId, String reqType) {
        RequestV2GroupOfPlaylist req = new RequestV2GroupOfPlaylist(albumId);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetGroupOfPlaylistV2", array, dataType);
        });
    }

    public void requestGroupsOfFeaturedPlaylists(String reqType) {
        RequestV2GroupsOfFeaturedPlaylists req = new RequestV2GroupsOfFeaturedPlaylists();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetGroupsOfFeaturedPlaylistV2", array, dataType);
        });
    }

    /**
     * Every type and id share the one BatchRequestSeriesScreen tag, so two series screens loading
     * at once cannot tell their results apart by DataType alone.
     */
    public void requestSeriesScreen(String type, String id,  String reqType) {
        BatchRequestSeriesScreen req = new BatchRequestSeriesScreen(type, id);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("BatchRequestSeriesScreen", array, dataType);
        });
    }

    public void requestSeries(String id, String reqType) {
        RequestV2Series req = new RequestV2Series(id);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2ReleaseSeries", array, dataType);
        });
    }

    public void requestGroupOfAlbums(String id, String reqType) {
        RequestV2GroupOfAlbums req = new RequestV2GroupOfAlbums(id);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetGroupOfAlbumsV2", array, dataType);
        });
    }

    /**
     * Sets no request type, so whatever default the request class holds applies. The overload
     * below differs only by passing one in, and both broadcast under the same tag.
     */
    public void requestGroupOfAlbumsSynthetic() {
        RequestV2GroupOfAlbumsSynthetic req = new RequestV2GroupOfAlbumsSynthetic();
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2GroupOfAlbumsSynthetic", array, dataType);
        });
    }

    public void requestGroupOfAlbumsSynthetic(String reqType) {
        RequestV2GroupOfAlbumsSynthetic req = new RequestV2GroupOfAlbumsSynthetic();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2GroupOfAlbumsSynthetic", array, dataType);
        });
    }

    public void requestUserGroupOfAlbums(String reqType) {
        RequestV2UserGroupOfAlbums req = new RequestV2UserGroupOfAlbums();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2UserGroupOfAlbums", array, dataType);
        });
    }

    public void requestGroupOfBanners(String id, String reqType) {
        RequestV2GroupOfBanners req = new RequestV2GroupOfBanners(id);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2GroupOfBanners", array, dataType);
        });
    }

    /**
     * Sends the same request as requestGroupOfBanners and only changes the broadcast tag, so
     * see-all receivers and group receivers each get their own result.
     */
    public void requestGroupOfBannersSeeAll(String id, String reqType) {
        RequestV2GroupOfBanners req = new RequestV2GroupOfBanners(id);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2GroupOfBannersSeeAll", array, dataType);
        });
    }

    public void requestBanner(String id, String reqType) {
        RequestV2Banner req = new RequestV2Banner(id);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2Banner", array, dataType);
        });
    }

    /**
     * Same request as requestBanner with a separate see-all tag, for the same reason as the
     * banner-group pair above.
     */
    public void requestBannerSeeAll(String id, String reqType) {
        RequestV2Banner req = new RequestV2Banner(id);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2BannerSeeAll", array, dataType);
        });
    }

    /**
     * This overload takes banner objects rather than an id. It sends one BatchRequestBannerGroups
     * built from the whole list and broadcasts under that class's name.
     */
    public void requestGroupOfBanners(List<Banner> banners, String reqType) {
        BatchRequestBannerGroups req = new BatchRequestBannerGroups(banners);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("BatchRequestBannerGroups", array, dataType);
        });
    }

    /**
     * The home screen result is tagged "homeScreen". The DJ-friendly variant below uses its own
     * tag, so the two never reach each other's receivers.
     */
    public void requestHomescreen(String reqType) {
        BatchRequestHomeScreen req = new BatchRequestHomeScreen();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("homeScreen", array, dataType);
        });
    }

    public void requestHomescreenDjFriendly(String reqType) {
        BatchRequestHomeScreenDjFrindly req = new BatchRequestHomeScreenDjFrindly();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("BatchRequestHomeScreenDjFrindly", array, dataType);
        });
    }

    public void requestFeaturedAlbums(String reqType) {
        RequestV2FeaturedAlbums req = new RequestV2FeaturedAlbums();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2FeaturedAlbums", array, dataType);
        });
    }

    public void requestRecommendedPlaylists(String reqType) {
        RequestV2RecommendedPlaylists req = new RequestV2RecommendedPlaylists();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetRecommendedPlaylists", array, dataType);
        });
    }

    public void requestRecommendedAlbums(String reqType) {
        RequestV2RecommendedAlbums req = new RequestV2RecommendedAlbums();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2RecommendedAlbums", array, dataType);
        });
    }

    /**
     * Sends RequestV2FeaturedArtists and tags the result GetFeaturedArtists. Receivers must listen
     * for that tag, not for anything matching the method's name.
     */
    public void requestRecommendedArtists(String reqType) {
        RequestV2FeaturedArtists req = new RequestV2FeaturedArtists();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetFeaturedArtists", array, dataType);
        });
    }

    public void requestOwnAndFavouritePlaylists(String reqType) {
        RequestV2OwnAndFavouritePlaylists req = new RequestV2OwnAndFavouritePlaylists();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetOwnAndFavouritePlaylists", array, dataType);
        });
    }

    public void requestFavouritePlaylists(String reqType) {
        RequestV2FavoritePlaylists req = new RequestV2FavoritePlaylists();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetFavoritePlaylists", array, dataType);
        });
    }

    public void requestMyPlaylists(String reqType) {
        RequestV2MyPlaylists req = new RequestV2MyPlaylists();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetMyPlaylists", array, dataType);
        });
    }

    /**
     * Sets no request type, unlike most neighbours, so the request class's own default source is
     * used.
     */
    public void requestLastPlayedReleases() {
        RequestV2LastPlayedReleases req = new RequestV2LastPlayedReleases();
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2LastPlayedReleases", array, dataType);
        });
    }

    public void requestFinishedReleases(String reqType) {
        RequestV2FinishedReleases req = new RequestV2FinishedReleases();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2FinishedReleases", array, dataType);
        });
    }

    public void requestFinishedAndNotShownReleases() {
        RequestV2FinishedAndNotShownReleases req = new RequestV2FinishedAndNotShownReleases();
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2FinishedAndNotShownReleases", array, dataType);
        });
    }

    /**
     * The tag includes the album type. A call with "audio" broadcasts as
     * "GetFavouriteAlbumsaudio", while the one-argument overload below also requests "audio" but
     * broadcasts as plain "GetFavouriteAlbums". A receiver of one tag never sees results sent
     * under the other.
     */
    public void requestFavouriteAlbums(String albumType, String reqType) {
        RequestV2FavouriteAlbums req = new RequestV2FavouriteAlbums(albumType);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetFavouriteAlbums" + albumType, array, dataType);
        });
    }

    public void requestFavouriteAlbums(String reqType) {
        RequestV2FavouriteAlbums req = new RequestV2FavouriteAlbums("audio");
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetFavouriteAlbums", array, dataType);
        });
    }

    public void requestMyBooks(String reqType) {
        BatchRequestMyBooks req = new BatchRequestMyBooks();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("BatchRequestMyBooks", array, dataType);
        });
    }

    /**
     * Loads a book page by id as one batch request, and every book shares the BatchRequestBookPage
     * tag.
     */
    public void requestBook(String id, String reqType) {
        BatchRequestBookPage req = new BatchRequestBookPage(id);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("BatchRequestBookPage", array, dataType);
        });
    }

    public void requestFavouriteTracks(String reqType) {
        RequestV2FavouriteTracks req = new RequestV2FavouriteTracks();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2FavouriteTracks", array, dataType);
        });
    }

    public void requestFavouriteArtists(String reqType) {
        RequestV2FavouriteArtists req = new RequestV2FavouriteArtists();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetFavouriteArtists", array, dataType);
        });
    }

    public void requestProducts(String reqType) {
        RequestV2Products req = new RequestV2Products();
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2Products", array, dataType);
        });
    }

    /**
     * Page and limit go to the request unchanged. Every page arrives under the same
     * RequestV2Actors tag, so the tag carries no page number.
     */
    public void requestAuthors(String reqType, int page, int limit) {
        RequestV2Actors req = new RequestV2Actors(page, limit);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2Actors", array, dataType);
        });
    }

    /**
     * The whole id list goes into one BatchRequestCompleteReleaseGroups, so a single broadcast
     * answers all the groups requested.
     */
    public void requestGroupsOfReleases(String reqType, List<String> ids) {
        BatchRequestCompleteReleaseGroups req = new BatchRequestCompleteReleaseGroups(ids);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("BatchRequestCompleteReleaseGroups", array, dataType);
        });
    }

    /**
     * The flag is handed to the batch request's constructor, and the result comes back under one
     * tag whichever value was given.
     */
    public void requestFavourite(String reqType, boolean isFavourite) {
        BatchRequestFavourite req = new BatchRequestFavourite(isFavourite);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("BatchRequestFavourite", array, dataType);
        });
    }

    /**
     * The search methods set no request type and pass query, page and limit straight through.
     */
    public void requestSearchArtists(String query, int page, int lim) {
        RequestV2SearchArtists req = new RequestV2SearchArtists(query, page, lim);
        req.exec((array, dataType) -> {
            sendV2ApiData("SearchArtists", array, dataType);
        });
    }

    public void requestSearchReleases(String query, int page, int lim) {
        RequestV2SearchReleases req = new RequestV2SearchReleases(query, page, lim);
        req.exec((array, dataType) -> {
            sendV2ApiData("SearchReleases", array, dataType);
        });
    }

    /**
     * Shorthand for page 0 and limit 1. Its results share the "search_new" tag with the paged
     * overload below.
     */
    public void requestSearch(String query) {
        BatchRequestSearch req = new BatchRequestSearch(query, 0, 1);
        req.exec((array, dataType) -> {
            sendV2ApiData("search_new", array, dataType);
        });
    }

    public void requestSearch(String query, int page, int limit) {
        BatchRequestSearch req = new BatchRequestSearch(query, page, limit);
        req.exec((array, dataType) -> {
            sendV2ApiData("search_new", array, dataType);
        });
    }

    /**
     * The constructor takes the flag first and the type second, the reverse of this method's
     * parameters.
     */
    public void requestCharge(String type, boolean isCharge) {
        RequestV2Charge req = new RequestV2Charge(isCharge, type);
        req.exec((array, dataType) -> {

        });
    }

    /**
     * Tag for the combined offline snapshot built by requestDownloaded.
     */
    public static final String TYPE_OFFLINE = "offline";

    public void requestDownloaded() {
        // Builds the result locally, without a request. The lambda reads a BatchData back from a
        // Parcel with BatchData's class loader and is given to V2Result, whose data is then filled
        // from BeatDB.
        V2Result<BatchData> ret = new V2Result<>(parcel -> parcel.readParcelable(BatchData.class.getClassLoader()));
        ret.data = new BatchData();
        ret.data.setTracks(beatDB.getOfflineTracks());
        ret.data.setReleases(beatDB.getOfflineAlbums());
        ret.data.setPlaylists(beatDB.getOfflinePlaylists());
        // Uses the two-argument sender, so this broadcast carries no V2DataSourceType extra,
        // unlike request results.
        sendV2ApiData(TYPE_OFFLINE, ret);
    }

    public static final String TYPE_OFFLINE_TRACKS = "offlineTracks";
    /**
     * Holds the same string as TYPE_OFFLINE_TRACKS, so the two constants cannot be told apart by
     * value.
     */
    public static final String TYPE_OFFLINE_RECENT_TRACKS = "offlineTracks";
    public static final String TYPE_ONLINE_RECENT_TRACKS = "onlineTracks";

    /**
     * The first list holds the offline tracks. The second holds recently played tracks read with
     * false, the same flag that requestOnlineRecentTracks sets to true.
     */
    public void requestDownloadedTracks() {
        ListData<Track> ret = new ListData<>(1);
        ret.setFirstList(beatDB.getOfflineTracks());
        ret.setSecondList(beatDB.getRecentlyPlayedTracks(false));
        sendV2ApiData(TYPE_OFFLINE_TRACKS, ret);
    }

    /**
     * Sends only the recently played list read with false. It uses the TYPE_OFFLINE_TRACKS tag, so
     * it reaches the same receivers as requestDownloadedTracks.
     */
    public void requestDownloadedRecentTracks() {
        ListData<Track> ret = new ListData<>(1);
        ret.setFirstList(beatDB.getRecentlyPlayedTracks(false));
        sendV2ApiData(TYPE_OFFLINE_TRACKS, ret);
    }

    public void requestOnlineRecentTracks() {
        ListData<Track> ret = new ListData<>(1);
        ret.setFirstList(beatDB.getRecentlyPlayedTracks(true));
        sendV2ApiData(TYPE_ONLINE_RECENT_TRACKS, ret);
    }

    /**
     * The liked tracks come first and recently played tracks read with true come second, all under
     * TYPE_ALL_LIKED_TRACKS.
     */
    public void requestAllLikedTracks() {
        ListData<Track> ret = new ListData<>(1);
        ret.setFirstList(beatDB.getAllLikedTracks());
        ret.setSecondList(beatDB.getRecentlyPlayedTracks(true));
        sendV2ApiData(DataProvider.TYPE_ALL_LIKED_TRACKS, ret);
    }

    public static final String TYPE_OFFLINE_PLAYLISTS = "offlinePlaylists";

    public void requestDownloadedPlaylists() {
        ListData<PlaylistInfo> ret = new ListData<>(0);
        ret.setFirstList(beatDB.getOfflinePlaylists());
        sendV2ApiData(TYPE_OFFLINE_PLAYLISTS, ret);
    }

    public static final String TYPE_OFFLINE_ALBUMS = "offlineAlbums";

    public void requestDownloadedAlbums() {
        ListData<AlbumInfo> ret = new ListData<>(2);
        ret.setFirstList(beatDB.getOfflineAlbums());
        sendV2ApiData(TYPE_OFFLINE_ALBUMS, ret);
    }

    /**
     * Uses the same TYPE_OFFLINE_ALBUMS tag as requestDownloadedAlbums but carries AlbumType items
     * instead of AlbumInfo, so a receiver of that tag may get either element type.
     */
    public void requestDownloadedAlbumsTypes() {
        ListData<AlbumType> ret = new ListData<>(6);
        ret.setFirstList(beatDB.getOfflineAlbumsTypes());
        sendV2ApiData(TYPE_OFFLINE_ALBUMS, ret);
    }

    public static final String TYPE_OFFLINE_EPISODES = "offlineEpisodes";

    /**
     * Offline episodes come from BeatDB and go out as a single list under TYPE_OFFLINE_EPISODES.
     */
    public void requestDownloadedEpisodes() {
        ListData<Episode> ret = new ListData<>(5);
        ret.setFirstList(beatDB.getOfflineEpisodes());
        sendV2ApiData(TYPE_OFFLINE_EPISODES, ret);
    }

    public void requestTrack(String albumId, String reqType, String dataType) {
        // A missing id returns before any request, so a receiver waiting for this result gets no
        // broadcast at all.
        if (!ValidationUtils.present(albumId))
            return;

        // A missing data type falls back to GetTrackV2. setTrackOffline passes "track" instead, so
        // its one-shot receiver can pick this result out.
        if (!ValidationUtils.present(dataType))
            dataType = "GetTrackV2";

        RequestV2Track req = new RequestV2Track(albumId);
        req.setRequestType(reqType);
        // Copied into a final local because a lambda can only capture effectively final variables,
        // and dataType may have been reassigned above.
        String finalDataType = dataType;
        // The callback's second argument is named sourceType so it does not clash with the
        // dataType parameter. It becomes the V2DataSourceType extra.
        req.exec((array, sourceType) -> {
            sendV2ApiData(finalDataType, array, sourceType);
        });
    }

    public void requestEpisode(String albumId, String reqType, String dataType) {
        if (!ValidationUtils.present(albumId))
            return;

        // Mirrors requestTrack: a missing data type falls back to GetEpisodeV2, and a missing id
        // sends nothing.
        if (!ValidationUtils.present(dataType))
            dataType = "GetEpisodeV2";

        RequestV2Episode req = new RequestV2Episode(albumId);
        req.setRequestType(reqType);
        String finalDataType = dataType;
        req.exec((array, sourceType) -> {
            sendV2ApiData(finalDataType, array, sourceType);
        });
    }

    public void requestPlaylist(String albumId, String reqType) {
        if (!ValidationUtils.present(albumId))
            return;

        RequestV2Playlist req = new RequestV2Playlist(albumId);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetPlaylistV2", array, dataType);
        });
    }

    /**
     * Attaches the caller's CustomAction to the broadcast as its CustomAction extra. The tag stays
     * GetPlaylistV2.
     */
    public void requestPlaylist(String albumId, String reqType, BroadcastAction.CustomAction customAction) {
        if (!ValidationUtils.present(albumId))
            return;

        RequestV2Playlist req = new RequestV2Playlist(albumId);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetPlaylistV2", array, customAction, dataType);
        });
    }

    public void requestPlaylist(String playlistId, String reqType, String dataType) {
        if (!ValidationUtils.present(playlistId))
            return;

        // usePlaylistAutoload calls this overload with "playlistAutoload", the tag that
        // dataReceiverPlaylist filters on. Without a data type the result goes out as
        // GetPlaylistV2.
        if (!ValidationUtils.present(dataType))
            dataType = "GetPlaylistV2";

        RequestV2Playlist req = new RequestV2Playlist(playlistId);
        req.setRequestType(reqType);
        String finalDataType = dataType;
        req.exec((array, datatype) -> {
            sendV2ApiData(finalDataType, array, datatype);
        });
    }

    /**
     * Page and limit are passed through, and every page shares the RequestV2UserEvents tag.
     */
    public void requestUserEvents(int page, int limit) {
        RequestV2UserEvents req = new RequestV2UserEvents(page, limit);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2UserEvents", array, dataType);
        });
    }

    public void requestUsersList(String reqType) {
        // There are two guards: the profiles feature must be enabled and the user must be
        // authenticated. If either fails, no request is sent and nothing is broadcast.
        if (!BeatApp.solver().profilesEnabled())
            return;
        if (loginManager.isAuthenticated()) {
            RequestV2UsersList req = new RequestV2UsersList();
            req.setRequestType(reqType);
            req.exec((array, dataType) -> {
                sendV2ApiData("RequestV2UsersList", array, dataType);
            });
        }
    }

    public void requestFeedEvents(int page, int limit, String reqType) {
        RequestV2FeedEvents req = new RequestV2FeedEvents(page, limit);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2FeedEvents", array, dataType);
        });
    }

    /**
     * This overload sets no request type. Both overloads broadcast under RequestV2User.
     */
    public void requestUser(String userId) {
        RequestV2User req = new RequestV2User(userId);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2User", array, dataType);
        });
    }

    public void requestUser(String userId, String reqType) {
        RequestV2User req = new RequestV2User(userId);
        req.setRequestType(reqType);
        req.exec((array, datatype) -> {
            sendV2ApiData("RequestV2User", array, datatype);
        });
    }

    public void requestCreateUser(String about) {
        RequestV2CreateUser req = new RequestV2CreateUser(about);
        req.exec((array, datatype) -> {
            sendV2ApiData("RequestV2CreateUser", array, datatype);
        });
    }

    public void requestDeleteUser(String confirm) {
        RequestV2DeleteUser req = new RequestV2DeleteUser(confirm);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2DeleteUser", array, dataType);
        });
    }

    /**
     * Takes a user id and broadcasts that user's batch data under BatchRequestUserData.
     */
    public void requestUserFavorites(String userId) {
        BatchRequestUserData req = new BatchRequestUserData(userId);
        req.exec((array, dataType) -> {
            sendV2ApiData("BatchRequestUserData", array, dataType);
        });
    }

    /**
     * Do request and publish result to anybody
     *
     * @param albumId - target of request
     */
    public void requestAlbum(String albumId, String reqType) {
        if (!ValidationUtils.present(albumId))
            return;

        RequestV2Album req = new RequestV2Album(albumId);
        req.setRequestType(reqType);
        // The requested id rides along as the V2RequestPayload bundle under "AlbumId". Every album
        // result shares the GetAlbumV2 tag, so a receiver can match a result to its own album
        // through this payload.
        Bundle parcelData = new Bundle();
        parcelData.putString("AlbumId", albumId);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetAlbumV2", array, dataType, parcelData);
        });
    }

    /**
     * The CustomAction variant sends no payload bundle. Receivers told apart only by the album id
     * cannot use it.
     */
    public void requestAlbum(String albumId, String reqType, BroadcastAction.CustomAction customAction) {
        if (!ValidationUtils.present(albumId))
            return;

        RequestV2Album req = new RequestV2Album(albumId);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetAlbumV2", array, customAction, dataType);
        });
    }

    /**
     * Do request and publish result to anybody
     *
     * @param albumId - target of request
     */
    public void requestAlbum(String albumId, String reqType, String dataType) {
        if (!ValidationUtils.present(albumId))
            return;

        // A missing data type falls back to GetAlbumV2, and then only the missing payload bundle
        // distinguishes this overload from the first one.
        if (!ValidationUtils.present(dataType))
            dataType = "GetAlbumV2";

        RequestV2Album req = new RequestV2Album(albumId);
        req.setRequestType(reqType);

        String finalDataType = dataType;
        req.exec((array, datatype) -> {
            sendV2ApiData(finalDataType, array, datatype);
        });
    }

    public void requestFollowers(String userId, String type) {
        if (!ValidationUtils.present(userId))
            return;

        RequestV2Followers req = new RequestV2Followers(userId, type);
        // The request type is always network. The caller's type argument goes into the request
        // itself, not into the source selection.
        req.setRequestType("network");
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2Followers", array, dataType);
        });
    }

    public void requestAlbumRatings(String albumId) {
        RequestV2Ratings req = new RequestV2Ratings(albumId);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2Ratings", array, dataType);
        });
    }

    @Deprecated
    public void requestAlbumRatings(String albumId, int annonymous) {
        // The deprecated overload adds the extra int to the request but broadcasts under the same
        // RequestV2Ratings tag.
        RequestV2Ratings req = new RequestV2Ratings(albumId, annonymous);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2Ratings", array, dataType);
        });
    }

    /**
     * Requests the rating for one release and broadcasts it as RequestV2UserRatings.
     */
    public void requestUserRatingForRelease(String albumId) {
        RequestV2UserRatings req = new RequestV2UserRatings(albumId);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2UserRatings", array, dataType);
        });
    }

    public void inviteUser(InvitationData invitationData) {
        RequestV2Invite req = new RequestV2Invite(invitationData);
        req.exec((array, dataType) -> {
            sendV2ApiData("PostInvite", array, dataType);
        });
    }

    public void requestSecurityCode(String code) {
        RequestV2SecurityCode req = new RequestV2SecurityCode(code);
        req.exec((array, dataType) -> {
            sendV2ApiData("SecurityCode", array, dataType);
        });
    }

    public void requestUserSecurityCode() {
        RequestV2UserSecurityCode req = new RequestV2UserSecurityCode();
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2UserSecurityCode", array, dataType);
        });
    }

    /**
     * The three values go to the request as given, and nothing here compares password with
     * confirmPassword.
     */
    public void setNewPassword(String code, String password, String confirmPassword) {
        RequestV2NewPassword req = new RequestV2NewPassword(code, password, confirmPassword);
        req.exec((array, dataType) -> {
            sendV2ApiData("SetNewPassword", array, dataType);
        });
    }

    /**
     * Do request and publish result to anybody
     *
     * @param playlistId - target of request
     */
    public void deletePlaylist(String playlistId) {
        // Only sends the delete request and does not touch BeatDB. The outcome arrives under the
        // DeletePlaylist tag.
        RequestV2PlaylistDelete req = new RequestV2PlaylistDelete(playlistId);
        req.exec((array, dataType) -> {
            sendV2ApiData("DeletePlaylist", array, dataType);
        });
    }

    public void requestAlbumFullInfo(String albumId, String reqType) {
        if (!ValidationUtils.present(albumId))
            return;

        // The request type goes into the batch constructor, not through setRequestType.
        BatchRequestAlbumExtendInfo req = new BatchRequestAlbumExtendInfo(albumId, reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("albumFullInfo", array, dataType);
        });
    }

    /**
     * Splits actors into batches of at most six and sends one request per batch, each broadcast
     * under the same type. For 14 actors, batches close at i = 5, 11 and 13, carrying 6, 6 and 2
     * actors. An empty list sends nothing.
     */
    public void requestActorsFullInfo(List<Actor> actors, String type, String reqType) {
        // A missing type falls back to the batch class name as the broadcast tag.
        if (!ValidationUtils.present(type))
            type = "BatchRequestBookArtistExtendInfo";
        List<Actor> batch = new ArrayList<>();
        for (int i = 0; i < actors.size(); i++) {
            batch.add(actors.get(i));
            if (batch.size() == 6 || i == actors.size() - 1) {
                BatchRequestBookArtistExtendInfo info = new BatchRequestBookArtistExtendInfo(batch, reqType);
                // Only the first batch can close at i <= 5, so every later batch is sent to the
                // network whatever reqType says. With 14 actors, the batches closing at i = 11 and
                // i = 13 go to the network.
                if (i > 5) info.setRequestType("network");
                String finalType = type;
                info.exec((array, dataType) -> {
                    sendV2ApiData(finalType, array, dataType);
                });
                // The list is cleared after the batch's request has been built and started, and
                // then refilled for the next batch.
                batch.clear();
            }
        }
    }

    public void requestBookmarksByTrackId(String id) {
        RequestV2BookmarksTrack req = new RequestV2BookmarksTrack(id);
        // Track bookmarks always come from the network. Release bookmarks below take the caller's
        // request type.
        req.setRequestType("network");
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2BookmarksTrack", array, dataType);
        });
    }

    public void requestBookmarksByAlbumId(String id, String reqType) {
        RequestV2BookmarksRelease req = new RequestV2BookmarksRelease(id);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2BookmarksRelease", array, dataType);
        });
    }

    public void requestRecentlyPlayedTracks() {
        RequestV2RecentlyPlayedTracks req = new RequestV2RecentlyPlayedTracks();
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2RecentlyPlayedTracks", array, dataType);
        });
    }

    /**
     * These getters read BeatDB directly on the calling thread and return the value, unlike the
     * request methods, which answer through broadcasts.
     */
    public ArrayList<AlbumInfo> getOfflineAlbumByTrackId(String trackId) {
        return beatDB.getOfflineAlbumsInfoByTrackId(trackId);
    }

    public ArrayList<PlaylistInfo> getOfflinePlaylistByTrackId(String trackId) {
        return beatDB.getOfflinePlaylistsByTrackId(trackId);
    }

    /**
     * Get information about playlist if it exist
     */
    public PlaylistInfo getPlaylistInfoById(String dataId) {
        return beatDB.getPlaylistInfo(dataId);
    }

    public AlbumType getAlbumWithTracksById(String id) {
        return beatDB.getAlbumWithTracks(id);
    }

    public AlbumType getAlbumWithTacksByTrackId(String id) {
        return beatDB.getAlbumWithTracksByTrackId(id);
    }

    public AlbumInfo getAlbumInfoById(String albumId) {
        return beatDB.getAlbumInfo(albumId);
    }

    public Artist getArtistById(String artistId) {
        return beatDB.getArtist(artistId);
    }

    public List<String> getOfflineTrackIds() {
        return beatDB.getDistinctOfflineTrackIds();
    }

    public List<String> getOfflineEpisodeIds() {
        return beatDB.getDistinctOfflineEpisodeIds();
    }

    /**
     * @param trackId - target of request
     * @return true if track is favourite, otherwise false
     */
    public boolean isTrackFavourite(String trackId) {
        return beatDB.isTrackFavourite(trackId);
    }

    public void deleteAlbumMetadata(String albumId) {
        // Logs the id, then hands the deletion to a background task that gets BeatDB and
        // OfflineManager.
        Logger.d(".404          ", "Deleting metadata for " + albumId);
        new DeleteReleaseMetaDataTask(beatDB, offlineManager).execute(albumId);
    }

    public void turnOnAlbumAutoload(String albumId) {
        // The order is: offline flag written first, analytics second, autoload task last.
        // sendDownload gets false in the turn-on methods and true in the turn-off methods.
        beatDB.setAlbumOffline(albumId, true);
        GAHelper.sendDownload("Download album", false, albumId);
        new TurnOnAlbumIdAutoloadTask(beatDB, offlineManager).execute(albumId);
    }

    public void turnOffAlbumAutoload(String albumId, boolean removeTracks) {
        beatDB.setAlbumOffline(albumId, false);
        GAHelper.sendDownload("Download album", true, albumId);
        // removeTracks is passed unchanged to the task together with the album id.
        new TurnOffAlbumIdAutoloadTask(removeTracks, beatDB, offlineManager).execute(albumId);
    }

    /**
     * Same steps as the id overload, but the task receives the whole AlbumType, and the id is read
     * from its album info.
     */
    public void turnOnAlbumAutoload(AlbumType album) {
        beatDB.setAlbumOffline(album.getAlbumInfo().id, true);
        GAHelper.sendDownload("Download album", false, album.getAlbumInfo().id);
        new TurnOnAlbumAutoloadTask(beatDB, offlineManager).execute(album);
    }

    public void turnOffAlbumAutoload(AlbumType album, boolean removeTracks) {
        // Returns before any flag changes when the album is not present.
        if (!ValidationUtils.present(album))
            return;
        beatDB.setAlbumOffline(album.getAlbumInfo().id, false);
        GAHelper.sendDownload("Download album", true, album.getAlbumInfo().id);
        new TurnOffAlbumAutoloadTask(removeTracks, beatDB, offlineManager).execute(album);
    }

    /**
     * Playlist version of the album toggle: flag, analytics, then the task with the full
     * PlaylistType.
     */
    public void turnOnPlaylistAutoload(PlaylistType playlist) {
        beatDB.setPlaylistOffline(playlist.getPlaylistInfo().id, true);
        GAHelper.sendDownload("Download playlist", false, playlist.getPlaylistInfo().id);
        new TurnOnPlaylistAutoloadTask(beatDB, offlineManager).execute(playlist);
    }

    public void turnOffPlaylistAutoload(PlaylistType playlist, boolean removeTracks) {
        beatDB.setPlaylistOffline(playlist.getPlaylistInfo().id, false);
        GAHelper.sendDownload("Download playlist", true, playlist.getPlaylistInfo().id);
        new TurnOffPlaylistAutoloadTask(removeTracks, beatDB, offlineManager).execute(playlist);
    }

    /**
     * Delegates by id, so albumInfo itself must be non-null.
     */
    public void useAlbumAutoload(AlbumInfo albumInfo) {
        useAlbumAutoload(albumInfo.id);
    }

    public void useAlbumAutoload(String albumId) {
        if (!ValidationUtils.present(albumId))
            return;
        // Picks the source. When sync is possible the album is fetched from the network.
        // Otherwise, with billing active, the user only sees a toast and no request is made.
        // Without billing the album is read from the database.
        if (networkManager.canSync()) {
            RequestV2Album req = new RequestV2Album(albumId);
            req.setRequestType("network");
            req.exec((array, dataType) -> {
                proceedAlbumAutoload(array, albumId);
            });
        } else if (BeatApp.solver().config().isBillingActivate()) {
            Logger.i("billing", "Can't download while offline");
            ToastHelper.showToast(R.string.pref_offline_sync_toast);
        } else {
            RequestV2Album req = new RequestV2Album(albumId);
            req.setRequestType("db");
            req.exec((array, dataType) -> {
                proceedAlbumAutoload(array, albumId);
            });
        }
        // Logged in every branch, including the toast branch where no request was sent.
        Logger.i(".offline_sync  ", "useReleaseAutoload - sendRequest");
    }

    /**
     * Same branching as useAlbumAutoload, but the callback goes to proceedAlbumDownload, which
     * skips the offline check and never offers deletion.
     */
    public void downloadAlbumForce(String albumId) {
        if (!ValidationUtils.present(albumId))
            return;
        if (networkManager.canSync()) {
            RequestV2Album req = new RequestV2Album(albumId);
            req.setRequestType("network");
            req.exec((array, dataType) -> {
                proceedAlbumDownload(array, albumId);
            });
        } else if (BeatApp.solver().config().isBillingActivate()) {
            Logger.i("billing", "Can't download while offline");
            ToastHelper.showToast(R.string.pref_offline_sync_toast);
        } else {
            RequestV2Album req = new RequestV2Album(albumId);
            req.setRequestType("db");
            req.exec((array, dataType) -> {
                proceedAlbumDownload(array, albumId);
            });
        }
        Logger.i(".offline_sync  ", "useReleaseAutoload - sendRequest");
    }

    /**
     * Works as a toggle on the loaded album. An album not yet offline is downloaded, or shown in
     * the billing dialog when billing is active. An album already offline opens the delete dialog
     * instead.
     */
    private void proceedAlbumAutoload(V2Result<AlbumType> array, String albumId) {
        Logger.i(".offline_sync  ", "useReleaseAutoload - getResponse");
        // A 404 error is handled like a success, as is any result with no error and non-null data.
        // Other errors, or a result with neither error nor data, do nothing.
        boolean needDelete = array.errorRetrofit != null && (array.status == 404);
        if (needDelete || (array.errorRetrofit == null && array.data != null)) {
            AlbumType albumType = array.data;
            // The autoload indicators in BeatDB are refreshed from the fetched album before
            // isOfflineAlbum picks the branch.
            beatDB.updateAutoloadIndicatorAlbumWithTracks(albumType);
            AlbumInfo info = albumType.getAlbumInfo();
            Logger.i(".offline_sync  ", "download info " + info.isAutoLoad);
            Logger.i(".offline_sync  ", "download info" + info.isOfflineAlbum());
            boolean isOffline = info.isOfflineAlbum();
            Logger.i(".offline_sync  ", "isOffline " + isOffline);
            if (!isOffline) {
                Logger.i(".offline_sync  ", "useReleaseAutoload download");
                if (BeatApp.solver().config().isBillingActivate()) {
                    displayBillingAlbum(albumType);
                } else {
                    Logger.i(".offline_sync  ", "Try to download offline album " + array.data.getId());
                    turnOnAlbumAutoload(albumType);
                }
            } else {
                Logger.i("useReleaseAutoload", "dialog");
                Logger.i(".offline_sync  ", "Try to delete offline album " + array.data.getId());
                displayAlbumDelete(albumType);
            }
        }
    }

    private void proceedAlbumDownload(V2Result<AlbumType> array, String albumId) {
        Logger.i(".offline_sync  ", "proceedAlbumDownload - getResponse");
        boolean needDelete = array.errorRetrofit != null && (array.status == 404);
        if (needDelete || (array.errorRetrofit == null && array.data != null)) {
            AlbumType albumType = array.data;
            beatDB.updateAutoloadIndicatorAlbumWithTracks(albumType);
            Logger.i(".offline_sync  ", "proceedAlbumDownload download");
            // With billing active, the dialog is shown instead of starting the download, and no
            // BeatDB offline flag is set here.
            if (BeatApp.solver().config().isBillingActivate()) {
                displayBillingAlbum(albumType);
            } else {
                Logger.i(".offline_sync  ", "Try to download offline album " + array.data.getId());
                turnOnAlbumAutoload(albumType);
            }
        }
    }

    public void usePlaylistAutoload(PlaylistInfo playlistInfo, DeleteListener listener) {
        // Delegates by id, so playlistInfo must be non-null.
        usePlaylistAutoload(playlistInfo.id, listener);
    }

    public void usePlaylistAutoload(String playlistId, DeleteListener listener) {
        // With billing active, playlist download is refused before the id is checked or any
        // receiver is registered.
        if (BeatApp.solver().config().isBillingActivate()) {
            Logger.i("billing", "Playlist download disable");
            return;
        }
        if (!ValidationUtils.present(playlistId))
            return;
        LocalBroadcastManager localBroadcastManagerPlaylist = LocalBroadcastManager.getInstance(BeatApp.getAppContext());
        // Must be registered before the request is sent, because the request's result arrives on
        // this same "no.rensavo.DATA_ARRIVED" action.
        localBroadcastManagerPlaylist.registerReceiver(dataReceiverPlaylist, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        Logger.i("usePlaylistAutoload", "sendRequest");
        // The request source follows canSync. Both paths use the "playlistAutoload" tag that
        // dataReceiverPlaylist waits for.
        if (networkManager.canSync())
            requestPlaylist(playlistId, "network", "playlistAutoload");
        else
            requestPlaylist(playlistId, "db", "playlistAutoload");
    }

    /**
     * One-shot listener for usePlaylistAutoload. It reacts to the first "playlistAutoload"
     * broadcast, which only usePlaylistAutoload requests, and then unregisters itself.
     */
    private final BroadcastReceiver dataReceiverPlaylist = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other DATA_ARRIVED broadcasts are ignored and leave the receiver registered.
            if ("playlistAutoload".equals(intent.getStringExtra("DataType"))) {
                Logger.i("usePlaylistAutoload", "getResponse");
                // Unregisters before reading the result, so an error or empty result also ends the
                // listening. The next usePlaylistAutoload call registers it again.
                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiverPlaylist);
                V2Result<PlaylistType> array = (V2Result<PlaylistType>) intent.getParcelableExtra("V2ApiResult");
                // Only a result with no error and non-null data goes on to the toggle.
                if (array.errorRetrofit == null && array.data != null) {
                    PlaylistType playlistType = array.data;
                    beatDB.updateAutoloadIndicatorPlaylistWithTracks(playlistType);
                    PlaylistInfo info = playlistType.getPlaylistInfo();
                    Logger.i("data info", String.valueOf(info.isAutoLoad));
                    Logger.i("data info", String.valueOf(info.isOfflinePlaylist()));
                    boolean isOffline = info.isOfflinePlaylist();
                    Logger.i("isOffline", String.valueOf(isOffline));
                    if (!isOffline) {
                        Logger.i("usePlaylistAutoload", "download");
                        // Starts autoload, then marks the in-memory playlist info as autoloaded
                        // after the task has been created.
                        turnOnPlaylistAutoload(playlistType);
                        playlistType.getPlaylistInfo().isAutoLoad = true;
                    } else {
                        Logger.i("usePlaylistAutoload", "dialog");
                        // An already offline playlist is not removed here. The delete dialog is
                        // requested instead.
                        displayPlaylistDelete(playlistType);
                    }
                }
            }
        }
    };

    public void deleteOfflineTracks() {
        // These removal tasks also receive SyncManager, so setSyncManager must have run before
        // calling either method.
        new RemoveOfflineTracksTask(beatDB, offlineManager, syncManager).execute();
    }

    public void deleteOfflineEpisodes() {
        new RemoveOfflineEpisodesTask(beatDB, offlineManager, syncManager).execute();
    }

    public void setTrackOffline(Activity activity, Track track, boolean offline, DeleteListener refreshListener) {
        // A null track returns without effect. Otherwise the call delegates by id.
        if (track == null)
            return;
        setTrackOffline(activity, track.id, offline, refreshListener);
    }

    /**
     * One-shot listener that setTrackOffline registers under billing. It waits for the TYPE_TRACK
     * result, unregisters, and opens the billing dialog for the fetched track.
     */
    private final BroadcastReceiver dataReceiverTrack = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TYPE_TRACK.equals(intent.getStringExtra("DataType"))) {
                Logger.i("usePlaylistAutoload", "getResponse");
                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiverTrack);
                V2Result<Track> array = (V2Result<Track>) intent.getParcelableExtra("V2ApiResult");
                if (array.errorRetrofit == null && array.data != null) {
                    Track track = array.data;
                    displayBillingTrack(track);
                }
            }
        }
    };
    /**
     * Handles a ChargeEvent broadcast. It does no DataType check and unregisters itself on the
     * first broadcast it receives, whatever that broadcast holds.
     */
    public final BroadcastReceiver dataReceiverBilling = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i("dataReceiverBilling", "getResponse");
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiverBilling);
            ChargeEvent result = (ChargeEvent) intent.getParcelableExtra("ChargeEvent");

            // The inner if chain ends with its own else, so the following else if on type 1
            // belongs to this outer check. Events of any other type do nothing.
            if (result.getType() == 0)
                if (result.getExtra() == 0) {
                    // The download starts before the id is checked. Only a present id is then
                    // marked for download in BeatDB and reported to analytics.
                    offlineManager.downloadTrack(result.getDataId());
                    if (ValidationUtils.present(result.getDataId())) {
                        beatDB.setTrackForDownload(result.getDataId(), true, false);
                        GAHelper.sendDownload("Download track", false, result.getDataId());
                    }
                } else if (result.getExtra() == 1) {
                    // Extra 1 carries a JSON error whose error_description is shown as a toast.
                    // Text that fails to parse, or lacks that key, makes org.json throw
                    // JSONException, and the error is only printed.
                    String json = result.getError();
                    JSONObject error = null;
                    try {
                        error = new JSONObject(json);
                        ToastHelper.showToast(error.getString("error_description"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else
                    Logger.i(".v2api         ", "Fail retrieving auth token basing on v1 api token");
            else if (result.getType() == 1) {
                // For type 1, extra 0 turns on album autoload by id, which also sets the album
                // offline and sends analytics.
                if (result.getExtra() == 0) {
                    if (ValidationUtils.present(result.getDataId()))
                        turnOnAlbumAutoload(result.getDataId());
                } else if (result.getExtra() == 1) {
                    String json = result.getError();
                    JSONObject error = null;
                    try {
                        error = new JSONObject(json);
                        ToastHelper.showToast(error.getString("error_description"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    Logger.i(".v2api         ", "Fail retrieving auth token basing on v1 api token");
            }
        }
    };


    public void setTrackOffline(Activity activity, String id, boolean offline, DeleteListener refreshListener) {
        if (!offline) {
            // Removal goes through RemoveTrackHelper with the activity and listener, and the
            // listener is used only on this path.
            RemoveTrackHelper.removeTrackWithWarning(id, activity, refreshListener);
        } else {
            // Under billing, the receiver is registered and the track is fetched from the network
            // so the billing dialog can be shown. Without sync, only a log line results.
            if (BeatApp.solver().config().isBillingActivate()) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BeatApp.getAppContext());
                // The receiver is registered only when a request follows, which needs sync to be
                // possible.
                if (networkManager.canSync()) {
                    localBroadcastManager.registerReceiver(dataReceiverTrack, new IntentFilter("no.rensavo.DATA_ARRIVED"));
                    requestTrack(id, "network", "track");
                } else
                    Logger.i("billing", "Can't download while offline");
            } else {
                // Without billing, the track is flagged for download before the download starts,
                // and analytics follows.
                beatDB.setTrackForDownload(id, true, false);
                offlineManager.downloadTrack(id);
                GAHelper.sendDownload("Download track", false, id);
            }
        }
    }

    public void setTrackDownloaded(String id, boolean isDownloaded) {
        beatDB.setTrackDownloaded(id, isDownloaded);
    }

    /**
     * Clears both track flags, then marks every album and playlist that contained the track as not
     * offline. Both lists must be non-null, and an empty list just skips its loop and its
     * broadcast.
     */
    public void removeTrackDownload(String id, List<AlbumInfo> albumInfos, List<PlaylistInfo> playlistInfos) {
        beatDB.setTrackForDownload(id, false, false);
        beatDB.setTrackDownloaded(id, false);
        for (AlbumInfo info : albumInfos) {
            beatDB.setAlbumOffline(info.id, false);
        }
        for (PlaylistInfo info : playlistInfos) {
            beatDB.setPlaylistOffline(info.id, false);
        }
        // Sends one DATA_MODIFIED broadcast per kind, not per item, so three albums still produce
        // a single TYPE_ALBUM_WITH_TRACKS notice.
        if (!albumInfos.isEmpty()) {
            Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
            intent.putExtra("DataType", TYPE_ALBUM_WITH_TRACKS);
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
        }
        if (!playlistInfos.isEmpty()) {
            Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
            intent.putExtra("DataType", TYPE_PLAYLIST_WITH_TRACKS);
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
        }
        GAHelper.sendDownload("Download track", true, id);
    }

    /**
     * Number of queue batches still outstanding. It is public and counts the batches of every
     * pending requestQueuePlaylist call.
     */
    public int countRequests = 0;

    /**
     * Converts TrackInfo entries to plain ids in queue order, keeping duplicates, then resolves
     * them through requestQueuePlaylist.
     */
    public void requestQueuePlaylistTI(List<TrackInfo> tracksIDs) {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < tracksIDs.size(); i++)
            ids.add(tracksIDs.get(i).getId());
        requestQueuePlaylist(ids);
    }

    public void setEpisodeOffline(Activity activity, Episode episode, boolean offline) {
        // Removal asks through RemoveEpisodeHelper. With billing active, asking to make the
        // episode offline does nothing at all. Otherwise the download starts before the episode is
        // flagged in BeatDB.
        if (!offline) {
            RemoveEpisodeHelper.removeEpisodeWithWarning(episode, activity);
        } else {
            if (!BeatApp.solver().config().isBillingActivate()) {
                offlineManager.downloadEpisode(episode);
                beatDB.setEpisodeForDownload(episode.id, true, false);
                GAHelper.sendDownload("Download episode", false, episode.id);
            }
        }
    }

    /**
     * Same as the Episode overload, but by id, and OfflineManager receives the id rather than the
     * object.
     */
    public void setEpisodeOffline(Activity activity, String id, boolean offline) {
        if (!offline) {
            RemoveEpisodeHelper.removeEpisodeWithWarning(id, activity);
        } else {
            if (!BeatApp.solver().config().isBillingActivate()) {
                offlineManager.downloadEpisode(id);
                beatDB.setEpisodeForDownload(id, true, false);
                GAHelper.sendDownload("Download episode", false, id);
            }
        }
    }

    public void setEpisodeDownloaded(String id, boolean isDownloaded) {
        beatDB.setEpisodeDownloaded(id, isDownloaded);
    }

    /**
     * Rebuilds the queue as full tracks in the order of ids. Ids found in BeatDB are copied from
     * there, and the rest become Track objects built from the id and collected in noTracks. If
     * every id was found, the list is broadcast at once. Otherwise the missing ids are fetched in
     * batches and one broadcast follows the last batch.
     */
    public void requestQueuePlaylist(ArrayList<String> ids) {
        ArrayList<Track> tracks = new ArrayList<>();
        ArrayList<String> noTracks = new ArrayList<>();
        // One database lookup covers all ids. The loop then walks ids in order, so duplicates get
        // one entry each.
        HashMap<String, Track> map = beatDB.getMapTrackByIDs(ids);
        for (int i = 0; i < ids.size(); i++)
            if (map.containsKey(ids.get(i)))
                tracks.add(new Track(map.get(ids.get(i))));
            else {
                tracks.add(new Track(ids.get(i)));
                noTracks.add(ids.get(i));
            }

        if (noTracks.size() > 0) {
            // Called once, with the accumulated tracks in queue order, when the last outstanding
            // batch reports back, so a batch whose callback never fires holds back the broadcast.
            MultiBatchHandler batchHandler = new MultiBatchHandler() {
                @Override
                public void onDone(ArrayList<Track> data) {
                    for (int j = 0; j < data.size(); j++) {
                        // contentLength is overwritten with the track's position in the final
                        // list, counted after empty slots were dropped. Slots [A, empty, C] give A
                        // 0 and C 1.
                        data.get(j).contentLength = j;
                    }
                    ListData<Track> ret = new ListData<>(1);
                    ret.setFirstList(data);
                    sendV2ApiData(TYPE_TRACKS_QUEUE, ret);
                }
            };
            // Each request counts its own outstanding batches. The batch callbacks below count
            // down from the number of batches sent.
            final int[] pending = new int[1];
            // One slot per queue position, filled by the batch responses of this request only.
            Track[] slots = new Track[tracks.size()];
            // unknown tracks are requested from the network in batches
            ArrayList<ArrayList<String>> groups = new ArrayList<>();
            // A new group starts whenever j + 1 is a multiple of 20, before j is added, so the
            // first group holds 19 ids and later ones 20. For 45 missing ids, j = 19 and j = 39
            // open new groups, giving 19, 20 and 6 ids and three requests.
            groups.add(new ArrayList<>());
            int countRequest = 0;
            for (int j = 0; j < noTracks.size(); j++) {
                if ((j + 1) % 20 == 0) {
                    groups.add(new ArrayList<>());
                    countRequest++;
                }
                groups.get(countRequest).add(noTracks.get(j));
            }
            // pending counts only this call's batches. countRequests adds them to the shared total
            // that other callers can read.
            pending[0] = groups.size();
            countRequests += groups.size();
            for (int j = 0; j < groups.size(); j++) {
                BatchRequestTracksQueue req = new BatchRequestTracksQueue(groups.get(j));
                // Batches always go to the network, whatever source gave the database tracks.
                req.setRequestType("network");
                // Every batch response is matched against the whole queue. Tracks that already
                // have an albumId are taken as they are. The rest are replaced by the fetched
                // track when this batch returned it. Each goes into the slot of its position, and
                // tracks found in neither way leave their slot empty and are left out. Each slot gets
                // its own copy, as from the database, so a track queued twice keeps two positions.
                req.exec((array, dataType) -> {
                    for (int k = 0; k < tracks.size(); k++)
                        if (tracks.get(k).albumId != null && !tracks.get(k).albumId.equals(""))
                            slots[k] = tracks.get(k);
                        else if (array.data != null && array.data.containsKey(tracks.get(k).id))
                            slots[k] = new Track(array.data.get(tracks.get(k).id));

                    // Both counters drop once per batch callback, whether or not that batch
                    // returned data, so an empty response still counts toward completion.
                    countRequests--;
                    pending[0]--;
                    if (pending[0] == 0) {
                        // Slots are read in queue order, so each track appears once at its place.
                        ArrayList<Track> resultList = new ArrayList<>();
                        for (Track slot : slots)
                            if (slot != null)
                                resultList.add(slot);
                        batchHandler.onDone(resultList);
                    }
                });
            }
        } else {
            // Every id was in BeatDB. Positions are set to the list index and the queue is
            // broadcast on the calling thread, with no network call.
            for (int j = 0; j < tracks.size(); j++)
                tracks.get(j).contentLength = j;
            ListData<Track> ret = new ListData<>(1);
            ret.setFirstList(tracks);
            sendV2ApiData(TYPE_TRACKS_QUEUE, ret);
        }
    }

    public void requestVideoStreams(String id, String mediaType, String reqType) {
        // The request type goes into the constructor, together with the id and media type.
        RequestV2VideoStream req = new RequestV2VideoStream(id, mediaType, reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2VideoStream", array, dataType);
        });
    }

    public void requestRelatedAlbums(String albumId) {
        RequestV2RelatedAlbums req = new RequestV2RelatedAlbums(albumId);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetRelatedAlbums", array, dataType);
        });
    }

    public void requestAlbumsRatedBy(String userId) {
        RequestV2AlbumsRatedBy req = new RequestV2AlbumsRatedBy(userId);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2AlbumsRatedBy", array, dataType);
        });
    }

    /**
     * Both overloads broadcast under RequestV2AlbumsRatedBy and differ only in whether a request
     * type is set.
     */
    public void requestAlbumsRatedBy(String userId, String reqType) {
        RequestV2AlbumsRatedBy req = new RequestV2AlbumsRatedBy(userId);
        req.setRequestType(reqType);
        req.exec((array, dataType) -> {
            sendV2ApiData("RequestV2AlbumsRatedBy", array, dataType);
        });
    }

    public void requestArtist(String artistId) {
        RequestV2Artist req = new RequestV2Artist(artistId);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetArtist", array, dataType);
        });
    }

    public void requestArtistTop(String artistId, int page, int lim) {
        BatchRequestArtistTop req = new BatchRequestArtistTop(artistId, page, lim);
        req.exec((array, dataType) -> {
            sendV2ApiData("BatchRequestArtistTop", array, dataType);
        });
    }

    /**
     * Same request as requestArtistTop. Only the tag differs, so see-all screens get their own
     * copy.
     */
    public void requestSeeAllArtistTop(String artistId, int page, int lim) {
        BatchRequestArtistTop req = new BatchRequestArtistTop(artistId, page, lim);
        req.exec((array, dataType) -> {
            sendV2ApiData("BatchRequestArtistTopSeeAll", array, dataType);
        });
    }

    /**
     * The tag includes albumType, so a type of "audio" would broadcast as
     * "GetArtistAlbumsTopaudio".
     */
    public void requestArtistAlbumTop(String artistId, String albumType, int page, int lim) {
        RequestV2ArtistAlbumTop req = new RequestV2ArtistAlbumTop(artistId, albumType, page, lim);
        req.exec((array, dataType) -> {
            sendV2ApiData("GetArtistAlbumsTop" + albumType, array, dataType);
        });
    }

    public void requestPodcastWithEpisodes(String seriesId) {
        BatchRequestPodcastWithEpisodes req = new BatchRequestPodcastWithEpisodes(seriesId);
        req.exec((array, dataType) -> {
            sendV2ApiData("BatchRequestPodcastWithEpisodes", array, dataType);
        });
    }

    /**
     * All results go out on the single local action "no.rensavo.DATA_ARRIVED". Receivers tell them
     * apart only by the "DataType" extra, so two requests with the same DataType cannot be told
     * apart. Delivery stays within this process.
     */
    void sendV2ApiData(String target, Parcelable array) {
        // Minimal form with only DataType and V2ApiResult, used for results built locally from
        // BeatDB.
        Intent intent = new Intent("no.rensavo.DATA_ARRIVED");
        intent.putExtra("DataType", target);
        intent.putExtra("V2ApiResult", array);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Adds the data source type and a request payload bundle. In this class only the two-argument
     * requestAlbum uses it.
     */
    void sendV2ApiData(String target, Parcelable arrayData, String typeData, Bundle bundle) {
        Intent intent = new Intent("no.rensavo.DATA_ARRIVED");
        intent.putExtra("DataType", target);
        intent.putExtra("V2ApiResult", arrayData);
        intent.putExtra("V2DataSourceType", typeData);
        intent.putExtra("V2RequestPayload", bundle);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);

    }

    /**
     * The form most request callbacks use: DataType, result and V2DataSourceType.
     */
    void sendV2ApiData(String target, Parcelable arrayData, String typeData) {
        Intent intent = new Intent("no.rensavo.DATA_ARRIVED");
        intent.putExtra("DataType", target);
        intent.putExtra("V2ApiResult", arrayData);
        intent.putExtra("V2DataSourceType", typeData);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);

    }

    /**
     * Adds a CustomAction extra. The requestAlbum and requestPlaylist overloads that accept one
     * use this form.
     */
    void sendV2ApiData(String target, Parcelable array, BroadcastAction.CustomAction customAction, String typeData) {
        Intent intent = new Intent("no.rensavo.DATA_ARRIVED");
        intent.putExtra("DataType", target);
        intent.putExtra("V2ApiResult", array);
        intent.putExtra("CustomAction", customAction);
        intent.putExtra("V2DataSourceType", typeData);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    void sendTrackQueueChanged(boolean add) {
        // Uses a separate action for queue presence. ActivePlayNow is true when
        // requestPlayQueueState found tracks or an episode.
        Intent intent = new Intent("no.rensavo.TRACK_QUEUE_CHANGED");
        intent.putExtra("ActivePlayNow", add);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    public void sendPlaybackControllerRadioChanged(DataType object) {
        // Radio and local changes each get their own action and extra name, so listeners subscribe
        // to exactly one of them.
        Intent intent = new Intent("no.rensavo.PLAY_BACK_CONTROLLER_RADIO_CHANGE");
        intent.putExtra("RadioObject", object);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    public void sendPlaybackControllerLocalChanged(DataType object) {
        Intent intent = new Intent("no.rensavo.PLAY_BACK_CONTROLLER_LOCAL_CHANGE");
        intent.putExtra("LocalObject", object);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    public void displayBillingAlbum(AlbumType album) {
        // Dialog requests all go out on SHOW_DIALOG, and the dialog type extra picks the dialog.
        // Here the extra named AlbumId holds the whole AlbumType, not just its id.
        Intent intentSender = new Intent("no.rensavo.SHOW_DIALOG");
        intentSender.putExtra("no.rensavo.DIALOG_TYPE", "no.rensavo.DIALOG_BILLING_ALBUM");
        intentSender.putExtra("AlbumId", album);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intentSender);
    }

    public void displayBillingTrack(Track track) {
        Intent intentSender = new Intent("no.rensavo.SHOW_DIALOG");
        intentSender.putExtra("no.rensavo.DIALOG_TYPE", "no.rensavo.DIALOG_BILLING_TRACK");
        // The cast selects the Parcelable overload of putExtra. The TrackId extra holds the whole
        // Track.
        intentSender.putExtra("TrackId", (Parcelable) track);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intentSender);
    }

    public void displayAlbumDelete(AlbumType album) {
        // proceedAlbumAutoload requests this dialog for an album that is already offline, passing
        // the full AlbumType under AlbumId.
        Intent intent = new Intent("no.rensavo.SHOW_DIALOG");
        intent.putExtra("no.rensavo.DIALOG_TYPE", "no.rensavo.DIALOG_DELETE_ALBUM");
        intent.putExtra("AlbumId", album);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    public void displayPlaylistDelete(PlaylistType playlist) {
        // dataReceiverPlaylist requests this dialog for a playlist already offline, passing the
        // full PlaylistType under PlaylistId.
        Intent intent = new Intent("no.rensavo.SHOW_DIALOG");
        intent.putExtra("no.rensavo.DIALOG_TYPE", "no.rensavo.DIALOG_DELETE_PLAYLIST");
        intent.putExtra("PlaylistId", playlist);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    public void displayOptions() {
        // These dialog requests carry no payload, and the dialog type extra alone identifies them.
        Intent intent = new Intent("no.rensavo.SHOW_DIALOG");
        intent.putExtra("no.rensavo.DIALOG_TYPE", "no.rensavo.DIALOG_OPTIONS");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    public void displayNoSubscriptionDialog() {
        Intent intent = new Intent("no.rensavo.SHOW_DIALOG");
        intent.putExtra("no.rensavo.DIALOG_TYPE", "no.rensavo.DIALOG_NO_SUBSCRIPTION");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    public void displayVisitorSignInDialog() {
        Intent intent = new Intent("no.rensavo.SHOW_DIALOG");
        intent.putExtra("no.rensavo.DIALOG_TYPE", "no.rensavo.DIALOG_VISITOR_SIGN_IN");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    public void setBeatDB(BeatDB beatDB) {
        // Each setter replaces any earlier value on the shared instance and must run before the
        // methods that read that collaborator.
        this.beatDB = beatDB;
    }

    public void setLoginManager(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public void setOfflineManager(OfflineManager offlineManager) {
        this.offlineManager = offlineManager;
    }

    public void setSyncManager(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    public void setNetworkManager(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }
}
