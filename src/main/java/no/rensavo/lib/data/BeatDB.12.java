package no.rensavo.lib.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.Date;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.Actor;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.Bookmark;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.GroupsOfPlaylists;
import no.rensavo.lib.model.Note;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistInfoShort;
import no.rensavo.lib.model.PodcastInfo;
import no.rensavo.lib.model.Progress;
import no.rensavo.lib.model.Rating;
import no.rensavo.lib.model.Report;
import no.rensavo.lib.model.Review;
import no.rensavo.lib.model.Series;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.User;
import no.rensavo.lib.model.UserEvent;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * Each fromCursor helper reads the row the cursor currently points at, by column name, so the
 * query must alias its columns to exactly these names.
 */
public class BeatDB extends SQLiteOpenHelper {

  /**
   * The review's score and score.scale objects must already exist, since this writes into them.
   * Joined ids need their own aliases (reviewScoreId, reviewScoreScaleId) because "id" is taken as
   * the review's own id.
   */
  private static void reviewFromCursor(Review review, Cursor cursor) {
    review.publication = cursor.getString(cursor.getColumnIndex("publication"));
    review.id = cursor.getString(cursor.getColumnIndex("id"));
    review.title = cursor.getString(cursor.getColumnIndex("title"));
    review.url = cursor.getString(cursor.getColumnIndex("url"));
    // Dates are stored as epoch milliseconds, so a missing value becomes a Date at epoch zero
    // rather than null.
    review.publication_date = new Date(cursor.getLong(cursor.getColumnIndex("publication_dateInt")));
    review.score.id = cursor.getString(cursor.getColumnIndex("reviewScoreId"));
    review.score.value = cursor.getString(cursor.getColumnIndex("value"));
    review.score.formatted = cursor.getString(cursor.getColumnIndex("formatted"));
    review.score.scale.id = cursor.getString(cursor.getColumnIndex("reviewScoreScaleId"));
    review.score.scale.min = cursor.getString(cursor.getColumnIndex("min"));
    review.score.scale.max = cursor.getString(cursor.getColumnIndex("max"));
  }

  private static void noteFromCursor(Note note, Cursor cursor){
    note.id = cursor.getString(cursor.getColumnIndex("id"));
    note.text = cursor.getString(cursor.getColumnIndex("text"));
    note.summary = cursor.getString(cursor.getColumnIndex("summary"));
  }

  private static void seriesFromCursor(Series series, Cursor cursor) {
    series.id = cursor.getString(cursor.getColumnIndex("id"));
    series.name = cursor.getString(cursor.getColumnIndex("name"));
    series.description = cursor.getString(cursor.getColumnIndex("description"));
    series.image = cursor.getString(cursor.getColumnIndex("coverUrl"));
    if(cursor.getColumnIndex("releaseNumber") != -1){
      series.release_number = cursor.getInt(cursor.getColumnIndex("releaseNumber"));
    }
  }

  private static void actorFromCursor(Actor author, Cursor cursor) {
    author.id = cursor.getString(cursor.getColumnIndex("id"));
    author.name = cursor.getString(cursor.getColumnIndex("name"));
    author.sort_name = cursor.getString(cursor.getColumnIndex("sort_name"));
    author.role = cursor.getString(cursor.getColumnIndex("role"));
    author.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
    // role priority: author 1, narrator 2, translator 4, anything else 8
    if (ValidationUtils.present(author.role)) {
      // Role codes are compared case-insensitively against the app's string resources. When the
      // role is absent, rolePrior is left unchanged.
      if (author.role.toLowerCase().equals(BeatApp.getAppContext().getResources().getString(R.string.code_author).toLowerCase())) {
        author.rolePrior = 1;
      } else if (author.role.toLowerCase().equals(BeatApp.getAppContext().getResources().getString(R.string.code_narrator).toLowerCase())) {
        author.rolePrior = 2;
      } else if (author.role.toLowerCase().equals(BeatApp.getAppContext().getResources().getString(R.string.code_translator).toLowerCase())) {
        author.rolePrior = 4;
      } else {
        author.rolePrior = 8;
      }
    }
  }

  static void ratingFromCursor(Rating rating, Cursor cursor) {
    rating.id = cursor.getString(cursor.getColumnIndex("id"));
    rating.note = cursor.getString(cursor.getColumnIndex("note"));
    rating.type = cursor.getString(cursor.getColumnIndex("type"));
    rating.total = cursor.getInt(cursor.getColumnIndex("total"));
    rating.value = cursor.getDouble(cursor.getColumnIndex("value"));
    // The entity type is always "release", and the id comes from the album column.
    rating.entity_type = "release";
    rating.entity_id = cursor.getString(cursor.getColumnIndex("idAlbum"));
  }

  private static void albumFromCursor(AlbumInfo info, Cursor cursor) {
    info.id = cursor.getString(cursor.getColumnIndex("id"));
    info.title = cursor.getString(cursor.getColumnIndex("title"));
    info.artistId = cursor.getString(cursor.getColumnIndex("idArtist"));
    info.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
    info.language = cursor.getString(cursor.getColumnIndex("language"));
    info.favouritees_count = cursor.getInt(cursor.getColumnIndex("favouritees_count"));
    info.description = cursor.getString(cursor.getColumnIndex("description"));
    // Flags are stored as integers, and only exactly 1 counts as true, so 2 or a missing value
    // reads as false.
    info.isFavourite = cursor.getInt(cursor.getColumnIndex("isFavourite")) == 1;
    info.isAutoLoad = cursor.getInt(cursor.getColumnIndex("isOffline")) == 1;
    info.artist = cursor.getString(cursor.getColumnIndex("artistTitle"));
    info.copyright = cursor.getString(cursor.getColumnIndex("copyright"));
    info.release_date = new Date(cursor.getLong(cursor.getColumnIndex("release_dateInt")));
    // Unlike release_date, this is only set when the stored value is positive, so zero or a
    // missing value leaves the field as it was.
    long mediaAvailableFrom = cursor.getLong(cursor.getColumnIndex("media_available_from"));
    if(mediaAvailableFrom > 0L){
      info.media_available_from = new Date(mediaAvailableFrom);
    }
    // A fresh Rating replaces any earlier one, filled only with its value and total.
    info.rating = new Rating();
    info.rating.value = cursor.getDouble(cursor.getColumnIndex("rating"));
    info.rating.total = cursor.getInt(cursor.getColumnIndex("ratingTotal"));
    // Optional columns are present only in some queries, and getColumnIndex returns -1 when a
    // column is absent. In that case the field keeps its previous value.
    if(cursor.getColumnIndex("albumsDuration") != -1){
      info.albumsDuration = cursor.getInt(cursor.getColumnIndex("albumsDuration"));
    }
    if(cursor.getColumnIndex("type") != -1){
      info.type = cursor.getString(cursor.getColumnIndex("type"));
    }
  }

  /**
   * Not static because it resolves the source and target through this helper's own lookups, so one
   * row can trigger several further queries. The ids are read as integers and turned back into
   * text, so a stored "007" is looked up as "7". An unknown or null type leaves that side of the
   * event untouched.
   */
  private void userEventFromCursor(UserEvent event, Cursor cursor) {
    event.id = cursor.getString(cursor.getColumnIndex("id"));
    event.title = cursor.getString(cursor.getColumnIndex("title"));
    event.created = cursor.getString(cursor.getColumnIndex("created"));
    event.source_type = cursor.getString(cursor.getColumnIndex("sourceType"));
    event.target_type = cursor.getString(cursor.getColumnIndex("targetType"));
    event.action_id = cursor.getString(cursor.getColumnIndex("actionId"));
    Integer sourceId = cursor.getInt(cursor.getColumnIndex("sourceId"));
    Integer targetId = cursor.getInt(cursor.getColumnIndex("targetId"));
    if(event.source_type != null){
      switch (event.source_type) {
        case "artist":
          event.source = getArtist(String.valueOf(sourceId));
          break;
        case "release":
          event.source = getAlbumWithTracks(String.valueOf(sourceId));
          break;
        case "playlist":
          event.source = getPlaylistWithTracks(String.valueOf(sourceId));
          break;
        case "release-group":
          event.source = getSingleGroupOfAlbumsWithInfos(String.valueOf(sourceId));
          break;
        default:
          break;
      }
    }
    if(event.target_type != null){
      switch (event.target_type) {
        case "artist":
          event.target = getArtist(String.valueOf(targetId));
          break;
        case "release":
          event.target = getAlbumWithTracks(String.valueOf(targetId));
          break;
        case "playlist":
          event.target = getPlaylistWithTracks(String.valueOf(targetId));
          break;
        case "release-group":
          event.target = getSingleGroupOfAlbumsWithInfos(String.valueOf(targetId));
          break;
        default:
          break;
      }
    }
  }

  private static void podcastFromCursor(PodcastInfo info, Cursor cursor) {
    info.id = cursor.getString(cursor.getColumnIndex("id"));
    info.description = cursor.getString(cursor.getColumnIndex("description"));
    info.name = cursor.getString(cursor.getColumnIndex("name"));
    info.logo = cursor.getString(cursor.getColumnIndex("coverUrl"));
  }

  private static void trackFromCursor(Track track, Cursor cursor) {
    track.id = cursor.getString(cursor.getColumnIndex("id"));
    track.title = cursor.getString(cursor.getColumnIndex("title"));
    track.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
    track.version = cursor.getString(cursor.getColumnIndex("version"));
    track.isFavourite = cursor.getInt(cursor.getColumnIndex("isFavourite")) == 1;
    track.duration = cursor.getInt(cursor.getColumnIndex("duration"));
    track.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
    track.albumId = cursor.getString(cursor.getColumnIndex("idAlbum"));
    if(cursor.getColumnIndex("typeAlbum") != -1){
      track.albumType = cursor.getString(cursor.getColumnIndex("typeAlbum"));
    }
    track.albumTitle = cursor.getString(cursor.getColumnIndex("albumTitle"));
    track.artistId = cursor.getString(cursor.getColumnIndex("idArtist"));
    track.artistTitle = cursor.getString(cursor.getColumnIndex("artistTitle"));
  }

  private static void artistFromCursor(Artist artist, Cursor cursor) {
    artist.id = cursor.getString(cursor.getColumnIndex("id"));
    artist.title = cursor.getString(cursor.getColumnIndex("title"));
    artist.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
    artist.favouritees_count = cursor.getInt(cursor.getColumnIndex("favouritees_count"));
    artist.isFavourite = cursor.getInt(cursor.getColumnIndex("isFavourite")) == 1;
    // The artist's bio object must already exist, since this writes into it.
    artist.bio.source = cursor.getString(cursor.getColumnIndex("source"));
    artist.bio.summary = cursor.getString(cursor.getColumnIndex("summary"));
    artist.bio.content = cursor.getString(cursor.getColumnIndex("content"));
    artist.bio.url = cursor.getString(cursor.getColumnIndex("url"));
  }

  private static void userFromCursor(User user, Cursor cursor) {
    user.id = cursor.getString(cursor.getColumnIndex("id"));
    user.firstname = cursor.getString(cursor.getColumnIndex("firstname"));
    user.lastname = cursor.getString(cursor.getColumnIndex("lastname"));
    user.username = cursor.getString(cursor.getColumnIndex("username"));
    user.facebook_id = cursor.getString(cursor.getColumnIndex("facebook_id"));
    user.email = cursor.getString(cursor.getColumnIndex("email"));
    user.msisdn = cursor.getString(cursor.getColumnIndex("msisdn"));
    user.favourite_users_count = cursor.getInt(cursor.getColumnIndex("favourite_users_count"));
    user.favouritees_count = cursor.getInt(cursor.getColumnIndex("favouritees_count"));
    user.favourite = cursor.getInt(cursor.getColumnIndex("isFavourite")) == 1;
    if(cursor.getColumnIndex("background") != -1){
      user.background = cursor.getInt(cursor.getColumnIndex("background"));
    }
  }

  private static void episodeFromCursor(Episode episode, Cursor cursor) {
    episode.id = cursor.getString(cursor.getColumnIndex("id"));
    episode.title = cursor.getString(cursor.getColumnIndex("title"));
    episode.description = cursor.getString(cursor.getColumnIndex("description"));
    episode.accessible = cursor.getInt(cursor.getColumnIndex("isAccessible")) == 1;
    episode.episode_number = cursor.getInt(cursor.getColumnIndex("episode_number"));
    episode.duration = cursor.getInt(cursor.getColumnIndex("duration"));
    episode.idPodcast = cursor.getString(cursor.getColumnIndex("idPodcast"));
    episode.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
    episode.published = cursor.getString(cursor.getColumnIndex("published"));
  }

  private static void playlistFromCursor(PlaylistInfo info, Cursor cursor) {
    info.id = cursor.getString(cursor.getColumnIndex("id"));
    info.title = cursor.getString(cursor.getColumnIndex("title"));
    info.version = cursor.getString(cursor.getColumnIndex("version"));
    info.uniqueAlbumCoverUrls = cursor.getString(cursor.getColumnIndex("uniqueAlbumCoverUrls"));
    info.favouritees_count = cursor.getInt(cursor.getColumnIndex("favouritees_count"));
    info.writePermission = cursor.getInt(cursor.getColumnIndex("writePermission")) == 1;
    info.isFavourite = cursor.getInt(cursor.getColumnIndex("isFavourite")) == 1;
    info.isAutoLoad = cursor.getInt(cursor.getColumnIndex("isOffline")) == 1;
    info.track_count = cursor.getInt(cursor.getColumnIndex("track_count"));
  }

  private static void playlistShortFromCursor(PlaylistInfoShort pis, Cursor cursor) {
    // Reads idPlaylist rather than id, so this fits rows from a table that links playlists to
    // something else.
    pis.id = cursor.getString(cursor.getColumnIndex("idPlaylist"));
  }

  private static void trackProgressFromCursor(Progress progress, Cursor cursor) {
    // Progress rows always describe tracks.
    progress.entity_type = "track";
    progress.entity_id = cursor.getString(cursor.getColumnIndex("track_id"));
    progress.stop_position = cursor.getInt(cursor.getColumnIndex("stop_position"));
    progress.changed = new Date(cursor.getLong(cursor.getColumnIndex("changedInt")));
  }

  private static void bookmarkFromCursor(Bookmark bookmark, Cursor cursor) {
    // Bookmarks always point at tracks; the added value is epoch milliseconds like the other
    // dates.
    bookmark.entity_type = "track";
    bookmark.entity_id = cursor.getString(cursor.getColumnIndex("track_id"));
    bookmark.position = cursor.getInt(cursor.getColumnIndex("position"));
    bookmark.id = cursor.getString(cursor.getColumnIndex("id"));
    bookmark.note = cursor.getString(cursor.getColumnIndex("note"));
    bookmark.added = new Date(cursor.getLong(cursor.getColumnIndex("added")));
  }

  private static void groupsOfPlaylistsFromCursor(GroupsOfPlaylists playlists, Cursor cursor) {
    playlists.id = cursor.getString(cursor.getColumnIndex("id"));
    playlists.name = cursor.getString(cursor.getColumnIndex("name"));
    playlists.image = cursor.getString(cursor.getColumnIndex("image"));
  }

  private static void groupsOfAlbumsFromCursor(GroupsOfAlbums albums, Cursor cursor) {
    albums.id = cursor.getString(cursor.getColumnIndex("id"));
    albums.name = cursor.getString(cursor.getColumnIndex("name"));
    albums.image = cursor.getString(cursor.getColumnIndex("image"));
    albums.writePermission = cursor.getInt(cursor.getColumnIndex("writePermission"))==1;
    albums.favourite = cursor.getInt(cursor.getColumnIndex("isFavourite"))==1;
    // The position column becomes the group's order on the home screen.
    albums.setOnHomeScreenOrderPosition(cursor.getInt(cursor.getColumnIndex("position")));
  }

  /**
   * Started, ended and progress reports share id, event, track_id, time and offline, and differ
   * only in the extra columns each passes to its own Report constructor.
   */
  private static Report reportStartedFromCursor(Cursor cursor) {
    long id = cursor.getLong(cursor.getColumnIndex("id"));
    String event = cursor.getString(cursor.getColumnIndex("event"));
    String track_id = cursor.getString(cursor.getColumnIndex("track_id"));
    String stream_context = cursor.getString(cursor.getColumnIndex("stream_context"));
    long time = cursor.getLong(cursor.getColumnIndex("time"));
    boolean offline = cursor.getInt(cursor.getColumnIndex("offline")) == 1;


    return new Report(id, event, track_id, time, offline, stream_context);
  }

  /**
   * Ended reports add a duration to the started fields.
   */
  private static Report reportEndedFromCursor(Cursor cursor) {
    long id = cursor.getLong(cursor.getColumnIndex("id"));
    String event = cursor.getString(cursor.getColumnIndex("event"));
    String track_id = cursor.getString(cursor.getColumnIndex("track_id"));
    String stream_context = cursor.getString(cursor.getColumnIndex("stream_context"));
    long time = cursor.getLong(cursor.getColumnIndex("time"));
    boolean offline = cursor.getInt(cursor.getColumnIndex("offline")) == 1;
    long duration = cursor.getLong(cursor.getColumnIndex("duration"));

    return new Report(id, event, track_id, time, offline, duration, stream_context);
  }

  /**
   * Progress reports carry start and stop positions and no stream_context.
   */
  private static Report reportProgressFromCursor(Cursor cursor) {
    long id = cursor.getLong(cursor.getColumnIndex("id"));
    String event = cursor.getString(cursor.getColumnIndex("event"));
    String track_id = cursor.getString(cursor.getColumnIndex("track_id"));
    long time = cursor.getLong(cursor.getColumnIndex("time"));
    boolean offline = cursor.getInt(cursor.getColumnIndex("offline")) == 1;
    long start_position = cursor.getLong(cursor.getColumnIndex("start_position"));
    long stop_position = cursor.getLong(cursor.getColumnIndex("stop_position"));


    return new Report(id, event, track_id, time, offline, start_position, stop_position);
  }

  /**
   * Not static because each link is resolved into a full object through this helper's lookups,
   * which costs one extra query per banner.
   */
  private void bannersFromGroupFromCursor(Banner banner, Cursor cursor) {
    banner.id = cursor.getString(cursor.getColumnIndex("id"));
    banner.title = cursor.getString(cursor.getColumnIndex("title"));
    banner.subTitle = cursor.getString(cursor.getColumnIndex("subtitle"));
    banner.coverUrl = cursor.getString(cursor.getColumnIndex("image"));
    // the stored link type decides which entity the link value refers to
    switch (cursor.getInt(cursor.getColumnIndex("linkType"))) {
      case 0:
        banner.link.setName("release");
        banner.link.data = getAlbumInfo(cursor.getString(cursor.getColumnIndex("linkValue")));
        break;
      case 1:
        banner.link.setName("artist");
        banner.link.data = getArtist(cursor.getString(cursor.getColumnIndex("linkValue")));
        break;
      case 2:
        banner.link.setName("playlist_info");
        banner.link.data = getPlaylistInfo(cursor.getString(cursor.getColumnIndex("linkValue")));
        break;
      case 3:
        banner.link.setName("release-group");
        banner.link.data = getSingleGroupOfAlbumsWithInfos(cursor.getString(cursor.getColumnIndex("linkValue")));
        break;
      case 4:
        banner.link.setName("banner-group");
        banner.link.data = getSingleGroupOfBanners(cursor.getString(cursor.getColumnIndex("linkValue")));
        break;
      case 5:
        banner.link.setName("playlist_type");
        banner.link.data = getPlaylistWithTracks(cursor.getString(cursor.getColumnIndex("linkValue")));
        break;
      case 6:
        banner.link.setName("series");
        banner.link.data = getSerieById(cursor.getString(cursor.getColumnIndex("linkValue")));
        break;
      // Type 7 keeps the raw string, so link.data is a String here rather than a model object.
      case 7:
        banner.link.setName("url");
        banner.link.data = cursor.getString(cursor.getColumnIndex("linkValue"));
        break;
      // Any link type outside 0 to 7 becomes a bare AlbumInfo carrying only the id, and no link
      // name is set.
      default:
        banner.link.data = new AlbumInfo();
        ((AlbumInfo)banner.link.data).id = cursor.getString(cursor.getColumnIndex("linkValue"));
        break;
    }
  }


  /**
   * Wraps one id as the selection arguments for a query with a single placeholder.
   */
  private static String[] toArgs(String id) {
    return new String[]{id};
  }

  /**
   * The separator goes only between items, so {"3","5","9"} with "," gives "3,5,9", and an empty
   * array gives "".
   */
  private static String join(String[] ids, String separator){
    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < ids.length; i++){
      if(i > 0){
        sb.append(separator);
      }
      sb.append(ids[i]);
    }
    return sb.toString();
  }

  /**
   * Same as the String version: {3,5,9} with ", " gives "3, 5, 9".
   */
  private static String join(int[] ids, String separator){
    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < ids.length; i++){
      if(i > 0){
        sb.append(separator);
      }
      sb.append(ids[i]);
    }
    return sb.toString();
  }

  // joins the values, each wrapped in single quotes
  private static String joinNormal(ArrayList<String> ids , String separator){
    // ["a","b"] with "," gives "'a','b'", and an empty list gives "".
    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < ids.size(); i++){
      sb .append("'");
      sb .append(ids.get(i));
      sb .append("'");
      if(i < ids.size() - 1){
        sb.append(separator);
      }
    }
    return sb.toString();
  }
}
