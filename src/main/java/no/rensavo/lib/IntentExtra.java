/*
 * Key string constants, gathered in one class with no methods. Several keys have the same text as
 * keys in BroadcastAction.Extra, so either class's constant reads the same entry. TITLE here is
 * lowercase and does not match Extra.TITLE.
 */
package no.rensavo.lib;

public class IntentExtra {

    /**
     * Casing varies: CURRENCY, PRICE, TITLE, POS and DESC are lowercase, while the rest are
     * capitalised. Some values differ from the constant's name, such as ID being "BeatId" and
     * RELEASE_ID being "AlbumId", and FROM_RELEASE_ID and FROM_RELEASE_IDS differ only by the
     * final s.
     */
    public static final String CURRENCY = "currency",

            PRICE = "price",

            ID = "BeatId",

            TITLE = "title",

            POS = "pos",

            DESC = "desc",

            REQUEST_MOVE = "RequestMove",

            REQUEST_SYNC = "RequestSync",

            SERIES_TITLE = "SeriesName",

            PLAYLIST_ID = "PlaylistId",

            RELEASE_ID = "AlbumId",

            TRACK_ID = "TrackId",

            GROUP_ID = "GroupId",

            GROUP_NAME = "GroupName",

            PODCAST_ID = "PodcastId",

            FROM_PLAYLIST_ID = "FromPlaylistId",

            FROM_RELEASE_ID = "FromAlbumId",

            FROM_RELEASE_IDS = "FromAlbumIds",

            PLAYLIST_TITLE = "PlaylistTitle",

            ALBUM_TITLE = "AlbumTitle",

            COVER_URL = "CoverUrl",

            ARTIST_NAME = "ArtistName",

            INT_VALUE = "IntValue",

            STRING_VALUE = "StringValue",

            BOOLEAN_VALUE = "BooleanValue",

            SERIES_ID = "SeriesId",

            ON_SD_CARD = "OnSDCard",

            SCREEN = "Screen",

            ARTIST_ID = "ArtistId",

            USER_ID = "UserId",

            EPISODE_ID = "EpisodeId",

            BANNER_ID = "BannerId",

            BANNER_GROUP_ID = "BannerGroupId",

            BANNER_NAME = "BannerName",

            EDIT = "Edit",

            CONTENT_TYPE = "ContentType",

            TRACK_POSITION = "TrackPosition",

            MODE = "Mode";
}
