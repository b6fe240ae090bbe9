/*
 * Common base for queued server changes. Each action keeps a row id, a type code and the time the
 * change was made, and each subclass turns these into a request descriptor through getRequestJSON.
 * construct maps a stored type code, value and name back to the matching subclass, and
 * getTypeString maps a code to its constant's name. Every subclass adds the same headers through
 * getHeaders, which pairs a caller-supplied base change number with the change time in UTC.
 */
package no.rensavo.lib.api.pending;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import no.rensavo.lib.api.retrofit.RequestBodyBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePendingAction {

    /**
     * Type codes stored with each action. 7 and 8 are not assigned, and both construct and
     * getTypeString handle every code declared here.
     */
    public static final int ADD_FAVOURITE_TRACK = 1;
    public static final int REMOVE_FAVOURITE_TRACK = 2;
    public static final int ADD_FAVOURITE_ALBUM = 3;
    public static final int REMOVE_FAVOURITE_ALBUM = 4;
    public static final int ADD_FAVOURITE_PLAYLIST = 5;
    public static final int REMOVE_FAVOURITE_PLAYLIST = 6;

    public static final int ADD_FAVOURITE_ARTIST = 9;
    public static final int REMOVE_FAVOURITE_ARTIST = 10;
    public static final int ADD_FAVOURITE_USER = 11;
    public static final int REMOVE_FAVOURITE_USER = 12;
    public static final int PATCH_GROUP_OF_ALBUMS = 13;
    public static final int DELETE_GROUP_OF_ALBUMS = 14;
    public static final int CREATE_GROUP_OF_ALBUMS = 15;

    public static final int DELETE_BOOKMARK = 16;
    public static final int CREATE_BOOKMARK = 17;

    public static final int PATCH_PLAYLISTS = 18;
    public static final int DELETE_PLAYLISTS = 19;
    public static final int CREATE_PLAYLISTS = 20;

    public static final int PATCH_USER_RATING = 21;
    public static final int CREATE_USER_RATING = 22;

    /**
     * Row id of the queued action, returned by getId. The base class does not use it when it
     * builds headers.
     */
    private int id;
    private int type;
    /**
     * Milliseconds since the epoch at which the change was made, sent as X-Change-Timestamp.
     */
    private long timestamp;

    /**
     * One builder per action, created in the constructor and filled in by subclasses when they
     * build the body. It is shared by every getRequestJSON call on the same instance.
     */
    protected RequestBodyBuilder requestBodyBuilder;

    /**
     * Package-private, so actions are created by construct or by other code in this package.
     */
    BasePendingAction(int id, int type, long timestamp) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;

        this.requestBodyBuilder = new RequestBodyBuilder();
    }

    public int getType() {
        return this.type;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Returns the headers that every subclass request carries. A JSONException from put goes to
     * the caller, and each getRequestJSON catches it there.
     */
    protected JSONObject getHeaders(int baseChange) throws JSONException {
        JSONObject headers = new JSONObject();

        headers.put("X-Base-Change", baseChange);

        // A new formatter is made on each call. The pattern has no zone marker, so the UTC zone
        // set below fixes what the text means. For example, a timestamp of 0 gives 1970-01-01
        // 00:00:00.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // format receives the long boxed as a Long, which DateFormat reads as milliseconds since
        // the epoch.
        headers.put("X-Change-Timestamp", simpleDateFormat.format(timestamp));

        return headers;
    }

    /**
     * Rebuilds an action from its stored fields. The meaning of value depends on type: an entity
     * id for most types, a release id for ratings. The name is used only by CREATE_PLAYLISTS,
     * PATCH_PLAYLISTS, PATCH_GROUP_OF_ALBUMS and CREATE_GROUP_OF_ALBUMS. Returns null for any type
     * not listed, so callers must check for null.
     */
    public static BasePendingAction construct(int id, int type, String value, String name, long timestamp) {
        // id, type and timestamp are passed through unchanged, so getType on the result returns
        // the same code that picked the class.
        switch (type) {
            case ADD_FAVOURITE_TRACK:
                return new AddFavouriteTrackAction(id, type, timestamp, value);
            case REMOVE_FAVOURITE_TRACK:
                return new RemoveFavouriteTrackAction(id, type, timestamp, value);
            case CREATE_USER_RATING:
                return new CreateUserRatingAction(id, type, timestamp, value);
            case PATCH_USER_RATING:
                return new PatchUserRatingAction(id, type, timestamp, value);
            case CREATE_PLAYLISTS:
                return new CreatePlaylistsAction(id, type, timestamp, value, name);
            case DELETE_PLAYLISTS:
                return new DeletePlaylistsAction(id, type, timestamp, value);
            case PATCH_PLAYLISTS:
                return new PatchPlaylistAction(id, type, timestamp, value, name);
            case ADD_FAVOURITE_ALBUM:
                return new AddFavouriteAlbumAction(id, type, timestamp, value);
            case REMOVE_FAVOURITE_ALBUM:
                return new RemoveFavouriteAlbumAction(id, type, timestamp, value);
            case ADD_FAVOURITE_PLAYLIST:
                return new AddFavouritePlaylistAction(id, type, timestamp, value);
            case REMOVE_FAVOURITE_PLAYLIST:
                return new RemoveFavouritePlaylistAction(id, type, timestamp, value);
            case ADD_FAVOURITE_ARTIST:
                return new AddFavouriteArtistAction(id, type, timestamp, value);
            case REMOVE_FAVOURITE_ARTIST:
                return new RemoveFavouriteArtistAction(id, type, timestamp, value);
            case ADD_FAVOURITE_USER:
                return new AddFavouriteUserAction(id, type, timestamp, value);
            case REMOVE_FAVOURITE_USER:
                return new RemoveFavouriteUserAction(id, type, timestamp, value);
            case PATCH_GROUP_OF_ALBUMS:
                return new PatchGroupOfAlbumsAction(id, type, timestamp, value, name);
            case DELETE_GROUP_OF_ALBUMS:
                return new DeleteGroupOfAlbumsAction(id, type, timestamp, value);
            case CREATE_GROUP_OF_ALBUMS:
                return new CreateGroupOfAlbumsAction(id, type, timestamp, value, name);
            case CREATE_BOOKMARK:
                return new CreateBookmarkAction(id, type, timestamp, value);
            case DELETE_BOOKMARK:
                return new DeleteBookmarkAction(id, type, timestamp, value);
            default:
                return null;
        }
    }

    /**
     * Gives the constant name for the stored code. For example, 13 gives PATCH_GROUP_OF_ALBUMS,
     * and a code outside the declared set, such as 7, gives null.
     */
    public String getTypeString() {
        switch (this.type) {
            case ADD_FAVOURITE_TRACK:
                return "ADD_FAVOURITE_TRACK";
            case REMOVE_FAVOURITE_TRACK:
                return "REMOVE_FAVOURITE_TRACK";
            case ADD_FAVOURITE_ALBUM:
                return "ADD_FAVOURITE_ALBUM";
            case REMOVE_FAVOURITE_ALBUM:
                return "REMOVE_FAVOURITE_ALBUM";
            case ADD_FAVOURITE_PLAYLIST:
                return "ADD_FAVOURITE_PLAYLIST";
            case REMOVE_FAVOURITE_PLAYLIST:
                return "REMOVE_FAVOURITE_PLAYLIST";
            case PATCH_USER_RATING:
                return "PATCH_USER_RATING";
            case CREATE_USER_RATING:
                return "CREATE_USER_RATING";
            case PATCH_PLAYLISTS:
                return "PATCH_PLAYLISTS";
            case CREATE_PLAYLISTS:
                return "CREATE_PLAYLISTS";
            case DELETE_PLAYLISTS:
                return "DELETE_PLAYLISTS";
            case ADD_FAVOURITE_ARTIST:
                return "ADD_FAVOURITE_ARTIST";
            case REMOVE_FAVOURITE_ARTIST:
                return "REMOVE_FAVOURITE_ARTIST";
            case ADD_FAVOURITE_USER:
                return "ADD_FAVOURITE_USER";
            case REMOVE_FAVOURITE_USER:
                return "REMOVE_FAVOURITE_USER";
            case PATCH_GROUP_OF_ALBUMS:
                return "PATCH_GROUP_OF_ALBUMS";
            case DELETE_GROUP_OF_ALBUMS:
                return "DELETE_GROUP_OF_ALBUMS";
            case CREATE_GROUP_OF_ALBUMS:
                return "CREATE_GROUP_OF_ALBUMS";
            case CREATE_BOOKMARK:
                return "CREATE_BOOKMARK";
            case DELETE_BOOKMARK:
                return "DELETE_BOOKMARK";
            default:
                return null;
        }
    }

    /**
     * Returns a descriptor with method, url, an optional body and headers for the given base
     * change number. Subclasses that read the entity from the local database return null when it
     * is no longer stored, so callers must handle null.
     */
    public abstract JSONObject getRequestJSON(int baseChange);

}
