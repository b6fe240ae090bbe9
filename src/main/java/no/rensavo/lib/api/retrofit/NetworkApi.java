/*
 * Declares the v2 REST endpoints as a Retrofit interface. RestAPI.init turns it into a working
 * implementation bound to the configured base URL, the shared OkHttp client and a converter
 * factory that yields JSONObject responses. Each method only builds a Call; nothing is sent until
 * the caller runs execute or enqueue on it. Relative paths are resolved against the base URL, and
 * each {name} segment is filled from the @Path argument with that name. @Query arguments become
 * query parameters, @Body takes a RequestBody such as the JSON one RequestBodyBuilder.build
 * produces, and @HeaderMap adds headers to that one call on top of the interceptors RestAPI
 * installs on the client.
 */
package no.rensavo.lib.api.retrofit;

import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HeaderMap;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface NetworkApi {
    /**
     * The map's entries are sent as url-encoded form fields in the POST body, not as HTTP headers:
     * an entry with key a and value b adds a=b to the form, and several entries are joined with &.
     */
    @POST("oauth2/token")
    @FormUrlEncoded
    Call<JSONObject> requestToken(
            @FieldMap Map<String, String> headers);

    @GET("tracks/{trackId}")
    Call<JSONObject> getTrack(
            @Path("trackId") String trackId,
            @HeaderMap Map<String, String> headers);

    @GET("tracks/{trackId}/progress")
    Call<JSONObject> getTrackProgress(@Path("trackId") String trackId);

    @GET("progresses")
    Call<JSONObject> getProgresses();

    @PATCH("tracks/{trackId}")
    Call<JSONObject> patchTrack(@Path("trackId") String trackId, @Body RequestBody body);

    @POST("bookmarks")
    Call<JSONObject> createBookmark(@Body RequestBody body);

    @DELETE("bookmarks/{bookmarkId}")
    Call<JSONObject> deleteBookmark(@Path("bookmarkId") String bookmarkId);

    @GET("tracks/{trackId}/bookmarks")
    Call<JSONObject> getBookmarksTrack(@Path("trackId") String trackId,
                                       @HeaderMap Map<String, String> headers);

    @GET("releases/{albumId}")
    Call<JSONObject> getAlbum(
            @Path("albumId") String albumId,
            @HeaderMap Map<String, String> headers);

    @GET("releases")
    Call<JSONObject> getAlbumRatedBy(
            @Query("rated_by") String ratedBy,
            @HeaderMap Map<String, String> headers);

    @GET("releases/{albumId}/tracks/bookmarks")
    Call<JSONObject> getBookmarksRelease(
            @Path("albumId") String albumId,
            @HeaderMap Map<String, String> headers);

    @GET("releases/{releaseId}/tracks/progresses")
    Call<JSONObject> getReleaseProgresses(@Path("releaseId") String releaseId);

    @GET("releases/{albumId}/ratings")
    Call<JSONObject> getReleaseRatings(
            @Path("albumId") String albumId,
            @HeaderMap Map<String, String> headers);

    /**
     * The argument named trackId fills the {ratingId} segment, because Retrofit binds path values
     * by the annotation's name and not the Java parameter's name. The same holds for patchArtist
     * and patchPlaylist.
     */
    @PATCH("ratings/{ratingId}")
    Call<JSONObject> patchRating(@Path("ratingId") String trackId, @Body RequestBody body);

    @POST("ratings")
    Call<JSONObject> createRating(@Body RequestBody body);

    /**
     * Each argument adds its query parameter only when it is non-null, so
     * getUserRatings("release", null) sends ratings?entity_type=release.
     */
    @GET("ratings")
    Call<JSONObject> getUserRatings(@Query("entity_type") String entityType,
                                    @Query("entity_id") String entityId);

    /**
     * Removes the calling user's rating of the release: the rating getUserRatings("release", id)
     * returns.
     */
    @DELETE("ratings?entity_type=release")
    Call<JSONObject> deleteUserRating(@Query("entity_id") String releaseId);

    @PATCH("releases/{releaseId}")
    Call<JSONObject> patchRelease(@Path("releaseId") String releaseId, @Body RequestBody body);

    @GET("releases/{releaseId}/related/releases")
    Call<JSONObject> getRelatedReleases(@Path("releaseId") String releaseId,
                                        @HeaderMap Map<String, String> headers);

    @GET("podcasts/episodes/{episodeId}")
    Call<JSONObject> getEpisode(
            @Path("episodeId") String episodeId,
            @HeaderMap Map<String, String> headers);

    @GET("radio/programs/{programId}")
    Call<JSONObject> getRadioProgram(
            @Path("programId") String programId,
            @HeaderMap Map<String, String> headers);

    @GET("actors")
    Call<JSONObject> getActors(
            @Query("role") String role,
            @HeaderMap Map<String, String> headers);

    /**
     * The trackId argument becomes the {artistId} segment, so patchArtist("7", body) sends PATCH
     * artists/7.
     */
    @PATCH("artists/{artistId}")
    Call<JSONObject> patchArtist(@Path("artistId") String trackId, @Body RequestBody body);

    @GET("artists/{artistId}")
    Call<JSONObject> getArtist(
            @Path("artistId") String artistId,
            @HeaderMap Map<String, String> headers);

    @GET("artists/{artistId}/tracks/top")
    Call<JSONObject> getArtistTrackTop(
            @Path("artistId") String artistId,
            @HeaderMap Map<String, String> headers);

    @GET("artists/{artistId}/releases/top")
    Call<JSONObject> getArtistAlbumTop(
            @Path("artistId") String artistId,
            @Query("types") String types,
            @HeaderMap Map<String, String> headers);

    @GET("series/{seriesId}")
    Call<JSONObject> getSeries(
            @Path("seriesId") String seriesId,
            @HeaderMap Map<String, String> headers);

    @GET("events")
    Call<JSONObject> getFeedEvents(
            @HeaderMap Map<String, String> headers);

    @GET("users/{userId}/events")
    Call<JSONObject> getUserEvents(
            @Path("userId") String userId,
            @HeaderMap Map<String, String> headers);

    @GET("users/{userId}/favouritees")
    Call<JSONObject> getUserFollowers(
            @Path("userId") String userId,
            @HeaderMap Map<String, String> headers);

    @GET("users/{userId}/releases/groups")
    Call<JSONObject> getUserGroupOfAlbums(
            @Path("userId") String userId,
            @HeaderMap Map<String, String> headers);

    @GET("users/{userId}/playlists")
    Call<JSONObject> getUserPlaylists(
            @Path("userId") String userId,
            @HeaderMap Map<String, String> headers);

    @GET("releases/groups/{groupId}")
    Call<JSONObject> getGroupsOfAlbums(
            @Path("groupId") String groupId,
            @HeaderMap Map<String, String> headers);

    @POST("releases/groups")
    Call<JSONObject> createGroupOfAlbums(
            @Body RequestBody body,
            @HeaderMap Map<String, String> headers);

    @PATCH("releases/groups/{groupId}")
    Call<JSONObject> patchGroupOfReleases(
            @Path("groupId") String groupId,
            @Body RequestBody body);

    @DELETE("releases/groups/{groupId}")
    Call<JSONObject> deleteGroupsOfAlums(@Path("groupId") String groupId);


    @GET("playlists/{playlistId}")
    Call<JSONObject> getPlaylist(
            @Path("playlistId") String playlistId,
            @HeaderMap Map<String, String> headers);

    @PATCH("playlists/{playlistId}")
    Call<JSONObject> patchPlaylist(@Path("playlistId") String trackId, @Body RequestBody body);

    @POST("playlists")
    Call<JSONObject> createPlaylist(
            @Body RequestBody body,
            @HeaderMap Map<String, String> headers);

    @DELETE("playlists/{playlistId}")
    Call<JSONObject> deletePlaylist(@Path("playlistId") String playlistId);

    @GET("playlists/groups/{groupId}")
    Call<JSONObject> getGroupOfPlaylists(
            @Path("groupId") String groupId,
            @HeaderMap Map<String, String> headers);

    // Search endpoints
    @GET("artists")
    Call<JSONObject> searchArtist(
            @Query("query") String query,
            @HeaderMap Map<String, String> headers);

    @GET("tracks")
    Call<JSONObject> searchTrack(
            @Query("query") String query,
            @HeaderMap Map<String, String> headers);

    @GET("playlists")
    Call<JSONObject> searchPlaylist(
            @Query("query") String query,
            @HeaderMap Map<String, String> headers);

    @GET("releases")
    Call<JSONObject> searchRelease(
            @Query("query") String query,
            @HeaderMap Map<String, String> headers);

    @GET("users/{userId}")
    Call<JSONObject> getUser(
            @Path("userId") String userId);

    @PATCH("users/{userId}")
    Call<JSONObject> patchUser(
            @Path("userId") String userId,
            @Body RequestBody body);

    @DELETE("users/{userId}")
    Call<JSONObject> deleteUser(@Path("userId") String userId);

    /**
     * RequestBodyBuilder.setReport builds a body of this batch form: a requests array whose
     * entries each carry their own method, url, headers and body.
     */
    @POST("batch")
    Call<JSONObject> sendBatch(
            @Body RequestBody body,
            @HeaderMap Map<String, String> headers);

    @POST("codes")
    Call<JSONObject> codeFromMsisdn(
            @Body RequestBody body,
            @HeaderMap Map<String, String> headers);

    /**
     * The msisdn goes into the query exactly as passed. The '+' stripping in RequestBodyBuilder
     * applies only to JSON bodies, not to this parameter.
     */
    @GET("users")
    Call<JSONObject> getUserByMsisdn(@Query("msisdn") String msisdn);

    @POST("users")
    Call<JSONObject> createAccount(
            @Body RequestBody body,
            @HeaderMap Map<String, String> headers);

    @GET("users?account_users=true")
    Call<JSONObject> getUsersList(@HeaderMap Map<String, String> headers);

    @GET("users/{userId}/subscriptions")
    Call<JSONObject> getSubscriptionsList(@Path("userId") String userId,
                                          @HeaderMap Map<String, String> headers);

    @DELETE("users/{userId}/subscriptions/{subId}")
    Call<JSONObject> deleteSubscription(@Path("userId") String userId,
                                        @Path("subId") String subId);

    @GET("users/{userId}/favourites/artists")
    Call<JSONObject> getFavoriteArtists(
            @Path("userId") String userId,
            @HeaderMap Map<String, String> headers);

    @GET("users/{userId}/favourites/releases")
    Call<JSONObject> getFavoriteAlbums(
            @Path("userId") String userId,
            @HeaderMap Map<String, String> headers);

    /**
     * This overload of getFavoriteAlbums adds a types query to the same path. Calling it with a
     * null types value gives the same URL as the two-argument form.
     */
    @GET("users/{userId}/favourites/releases")
    Call<JSONObject> getFavoriteAlbums(
            @Path("userId") String userId,
            @Query("types") String types,
            @HeaderMap Map<String, String> headers);

    @GET("users/{friendId}/releases/favourites")
    Call<JSONObject> getFriendAlbums(
            @Path("friendId") String userId,
            @HeaderMap Map<String, String> headers);

    @GET("users/{userId}/favourites/users")
    Call<JSONObject> getUserFollowing(
            @Path("userId") String userId,
            @HeaderMap Map<String, String> headers);

    @GET("users/{userId}/favourites/playlists")
    Call<JSONObject> getFavoritePlaylists(
            @Path("userId") String userId,
            @HeaderMap Map<String, String> headers);

    @GET("users/{friendId}/playlists")
    Call<JSONObject> getFriendPlaylists(
            @Path("friendId") String userId,
            @HeaderMap Map<String, String> headers);

    @GET("users/{userId}/favourites/tracks")
    Call<JSONObject> getFavoriteTracks(
            @Path("userId") String userId,
            @HeaderMap Map<String, String> headers);

    @GET("rewards/balances")
    Call<JSONObject> getRewards();

    @POST("users/{userId}/charges")
    Call<JSONObject> charge(@Path("userId") String userId, @Body RequestBody body);

    @POST("users")
    Call<JSONObject> createUser(@Body RequestBody body, @HeaderMap Map<String, String> headers);


    /**
     * This deprecated overload sends no base_change_id, while the overload below always sends one.
     */
    @Deprecated
    @GET("users/{userId}/changes")
    Call<JSONObject> getChanges(@Path("userId") String userId);

    /**
     * The int is primitive and can't be null, so the parameter is never dropped: a baseId of 0
     * gives users/{userId}/changes?base_change_id=0.
     */
    @GET("users/{userId}/changes")
    Call<JSONObject> getChanges(@Path("userId") String userId, @Query("base_change_id") int baseId);

    @GET("users")
    Call<JSONObject> searchUser(
            @Query("query") String query,
            @HeaderMap Map<String, String> headers);

    @GET("banners/groups/{bannerId}")
    Call<JSONObject> getGroupsOfBanners(
            @Path("bannerId") String bannerId,
            @HeaderMap Map<String, String> headers);

    @GET("playlists/groups/featured")
    Call<JSONObject> getGroupsOfFeaturedPlaylists(@HeaderMap Map<String, String> headers);

    @GET("playlists/featured")
    Call<JSONObject> getFeaturedPlaylists(@HeaderMap Map<String, String> headers);

    @GET("releases/featured")
    Call<JSONObject> getFeaturedReleases(@HeaderMap Map<String, String> headers);

    @GET("releases/recommended")
    Call<JSONObject> getRecommendedReleases(@HeaderMap Map<String, String> headers);

    @GET("artists/featured")
    Call<JSONObject> getFeaturedArtists(@HeaderMap Map<String, String> headers);

    @GET("banners/{bannerId}")
    Call<JSONObject> getBanners(
            @Path("bannerId") String id,
            @HeaderMap Map<String, String> headers);

    /**
     * Path values bind by name, not by argument order. getStream(a, b, h) requests streams/b/a,
     * with the second argument first in the URL.
     */
    @GET("streams/{isOffline}/{dataId}")
    Call<JSONObject> getStream(
            @Path("dataId") String albumId,
            @Path("isOffline") String isOffline,
            @HeaderMap Map<String, String> headers);

    @GET("streams/previews/{dataId}")
    Call<JSONObject> getStreamPreview(
            @Path("dataId") String albumId,
            @HeaderMap Map<String, String> headers);

    @GET("podcasts/episodes/{episodeId}/audio")
    Call<JSONObject> getStreamPodcasts(@Path("episodeId") String episodeId);

    @GET("coupons")
    Call<JSONObject> couponValidation(@Query("code") String code);

    @POST("users/{userId}/coupons/redemptions")
    Call<JSONObject> redeemCoupon(
            @Path("userId") String userId,
            @Body RequestBody body,
            @HeaderMap Map<String, String> headers);

    @POST("users/{userId}/credentials")
    Call<JSONObject> verifyCredentials(
            @Path("userId") String userId,
            @Body RequestBody body);

    /**
     * HEAD responses have no body, so Retrofit requires Call<Void> here. Callers can read only the
     * status code and headers of the changes resource.
     */
    @HEAD("users/{userId}/changes")
    Call<Void> headChanges(@Path("userId") String userId);

    @POST("users/{userId}/passwords/requests")
    Call<JSONObject> userSecurityCode(@Path("userId") String userId);

    @GET
    Call<JSONObject> requestCookieForLogin(@Url String url, @HeaderMap Map<String, String> headers);

    @POST("invitations")
    Call<JSONObject> invite(@Body RequestBody body);

    @GET("products")
    Call<JSONObject> getProducts();

    @POST("passwords/requests")
    Call<JSONObject> securityCode(@Body RequestBody body);

    @POST("passwords")
    Call<JSONObject> newPassword(@Body RequestBody body);

    /**
     * The body comes first in the signature, but userId still fills the {userId} segment by name.
     */
    @POST("users/{userId}/migrations")
    Call<JSONObject> activateSubscription(@Body RequestBody body, @Path("userId") String userId);
}
