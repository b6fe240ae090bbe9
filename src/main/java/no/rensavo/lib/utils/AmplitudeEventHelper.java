/*
 * Sends Amplitude analytics events for listening, library, search, banner, push and rating
 * actions, each built as a JSONObject of properties. Every public log method queues its work on
 * one shared single-thread executor, so events are built and sent one at a time in call order, off
 * the caller's thread. Most release events first look the release up in BeatDB through
 * addReleaseInfoAndLog. If the local record is missing and the network can sync, they fetch the
 * album from the REST API on the worker thread and log again from the fetched data. The
 * singleton's BeatDB, RestAPI and NetworkManager must be set through the setters before any event
 * that reads them runs.
 */
package no.rensavo.lib.utils;

import android.text.TextUtils;

import com.amplitude.api.Amplitude;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.GroupsOfBanners;
import no.rensavo.lib.model.Series;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.playback.ProgressesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeEventHelper {

    /**
     * Created eagerly when the class loads, so get() needs no locking, and every caller shares the
     * same injected dependencies.
     */
    private static AmplitudeEventHelper sInstance = new AmplitudeEventHelper();

    /**
     * These three dependencies start unset and are read only inside queued tasks, so each must be
     * set before a task that uses it runs.
     */
    private BeatDB beatDB;
    private RestAPI restAPI;
    private NetworkManager networkManager;
    /**
     * One worker thread for every instance and call: the blocking getAlbum().execute() in a
     * fallback delays all events queued after it, and tasks never run concurrently, so the shared
     * singleton fields are read from a single thread.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Event names passed straight to Amplitude.logEvent; changing a value changes the name under
     * which the event is recorded.
     */
    private static final String EVENT_PLAY = "play";
    private static final String EVENT_ADD_TO_BOOKSHELVE = "add_to_bookshelf";
    private static final String EVENT_ADD_TO_BOOKSHELVE_SERIES = "add_to_bookshelf_series";
    private static final String EVENT_FAVOURITE = "favourite";
    private static final String EVENT_FAVOURITE_SERIES = "favourite_series";
    private static final String EVENT_FINISH = "finish";
    private static final String EVENT_START_BOOK = "start_book ";
    private static final String EVENT_OPEN_FEATURED_RELEASE = "open_release_from_browse_screen";
    private static final String EVENT_OPEN_RECOMMENDED_RELEASE_FROM_HOMESCREEN = "open_recommended_release_from_browse_screen";
    private static final String EVENT_AUTHOR_FROM_HOMESCREEN = "open_author_from_browse_screen";
    private static final String EVENT_ADD_BOOKMARK = "add_bookmark";
    private static final String EVENT_DOWNLOAD = "download";
    private static final String EVENT_SEARCH = "search";
    private static final String EVENT_OPEN_BANNER = "open_banner";
    private static final String EVENT_BOOK_REVIEW = "leave_rating";
    private static final String EVENT_REPORT_PROBLEM = "report_problem";
    private static final String EVENT_SPEED_ADJUSTED = "adjust_speed";
    private static final String EVENT_SLEEP_MODE = "snooze_timer";
    private static final String EVENT_PUSH_OPEN = "open_push_notification";

    /**
     * Fixed trigger strings; logPlay copies whatever string it receives into playback_trigger
     * without checking it against these.
     */
    public static class PlayEventSource {
        public static final String MINI_PLAYER = "mini_player";
        public static final String REMOTE_CONTROL = "remote_control";
        public static final String CONTEXT_MENU = "context_menu";
        public static final String PLAYER_SCREEN = "player_screen";
        public static final String BOOK_SCREEN = "book_screen";
        public static final String MY_BOOKS_SCREEN = "my_books_screen";
    }

    /**
     * Source-retention marker only: the compiler drops it, so it has no effect at run time and
     * does not restrict the strings passed to logPlay.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlaySource{}

    /**
     * Source-retention marker for logClickBanner's source argument; like PlaySource it enforces
     * nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BannerSource{}


    private AmplitudeEventHelper() {
    }

    /**
     * Returns the single shared instance; the private constructor leaves no other way to get one.
     */
    public static AmplitudeEventHelper get() {
        return sInstance;
    }

    /**
     * Logs the open-recommended event for a release, taking its details from the local database
     * or, if it is missing there, from the API.
     */
    public void logOpenRecommended(final String albumId, int position) {
        executorService.execute(() ->
        {
            try {
                retrofit2.Response<JSONObject> albumResponse;
                JSONObject eventProperties = new JSONObject();
                AlbumInfo albumInfo = beatDB.getAlbumInfo(albumId);
                // Stored one-based: position 0 is sent as index_in_collection 1.
                eventProperties.put("index_in_collection", position + 1);
                // False only when BeatDB has no record and networkManager.canSync() is true. A
                // missing record while sync is impossible counts as handled and logs nothing.
                if (!addReleaseInfoAndLog(albumInfo, EVENT_OPEN_RECOMMENDED_RELEASE_FROM_HOMESCREEN, eventProperties)) {
                    // Synchronous request on the executor thread; an IOException here is caught
                    // below, and the event is dropped.
                    albumResponse = restAPI.api().getAlbum(albumId, new HashMap<>()).execute();
                    AlbumType type = new AlbumType();
                    type.fromJsonV2(albumResponse.body(), ImageLoadHelper.albumBigCoverSize());
                    addReleaseInfoAndLog(type.getAlbumInfo(), EVENT_OPEN_RECOMMENDED_RELEASE_FROM_HOMESCREEN, eventProperties);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Logs a play with the trigger as given and the playback speed, using the same
     * local-then-remote release lookup.
     */
    public void logPlay(String id, @PlaySource String playTrigger) {
        executorService.execute(() ->
        {
            try {
                retrofit2.Response<JSONObject> albumResponse;
                JSONObject eventProperties = new JSONObject();
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                eventProperties.put("playback_trigger", playTrigger);
                // Read when the task runs on the worker thread, not when logPlay is called, so a
                // backed-up queue can record a later speed.
                eventProperties.put("playback_rate", PlaybackController.get().getPlaybackSpeed());
                if (!addReleaseInfoAndLog(albumInfo, EVENT_PLAY, eventProperties)) {
                    albumResponse = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    AlbumType type = new AlbumType();
                    type.fromJsonV2(albumResponse.body(), ImageLoadHelper.albumBigCoverSize());
                    addReleaseInfoAndLog(type.getAlbumInfo(), EVENT_PLAY, eventProperties);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same flow as logPlay but without a trigger; playback_rate is still read at task run time.
     */
    public void logStartBook(String id) {
        executorService.execute(() ->
        {
            try {
                retrofit2.Response<JSONObject> albumResponse;
                JSONObject eventProperties = new JSONObject();
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                eventProperties.put("playback_rate", PlaybackController.get().getPlaybackSpeed());
                if (!addReleaseInfoAndLog(albumInfo, EVENT_START_BOOK, eventProperties)) {
                    albumResponse = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    AlbumType type = new AlbumType();
                    type.fromJsonV2(albumResponse.body(), ImageLoadHelper.albumBigCoverSize());
                    addReleaseInfoAndLog(type.getAlbumInfo(), EVENT_START_BOOK, eventProperties);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Favourite event carrying only the release fields that addReleaseInfoAndLog adds.
     */
    public void logFavouriteBook(String id) {
        executorService.execute(() ->
        {
            try {
                retrofit2.Response<JSONObject> albumResponse;
                JSONObject eventProperties = new JSONObject();
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                if (!addReleaseInfoAndLog(albumInfo, EVENT_FAVOURITE, eventProperties)) {
                    albumResponse = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    AlbumType type = new AlbumType();
                    type.fromJsonV2(albumResponse.body(), ImageLoadHelper.albumBigCoverSize());
                    addReleaseInfoAndLog(type.getAlbumInfo(), EVENT_FAVOURITE, eventProperties);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Finish event; addSpeedRate decides whether the current playback_rate is included.
     */
    public void logFinishBook(String id, boolean addSpeedRate) {
        executorService.execute(() ->
        {
            try {
                retrofit2.Response<JSONObject> albumResponse;
                JSONObject eventProperties = new JSONObject();
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                // Without braces, only the next put depends on the flag; the lookup and logging
                // below always run.
                if (addSpeedRate)
                eventProperties.put("playback_rate", PlaybackController.get().getPlaybackSpeed());
                if (!addReleaseInfoAndLog(albumInfo, EVENT_FINISH, eventProperties)) {
                    albumResponse = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    AlbumType type = new AlbumType();
                    type.fromJsonV2(albumResponse.body(), ImageLoadHelper.albumBigCoverSize());
                    addReleaseInfoAndLog(type.getAlbumInfo(), EVENT_FINISH, eventProperties);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Add-to-bookshelf event carrying only release fields, looked up locally first and then
     * remotely.
     */
    public void logAddBookToBookshelf(String id) {
        executorService.execute(() ->
        {
            try {
                retrofit2.Response<JSONObject> albumResponse;
                JSONObject eventProperties = new JSONObject();
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                if (!addReleaseInfoAndLog(albumInfo, EVENT_ADD_TO_BOOKSHELVE, eventProperties)) {
                    albumResponse = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    AlbumType type = new AlbumType();
                    type.fromJsonV2(albumResponse.body(), ImageLoadHelper.albumBigCoverSize());
                    addReleaseInfoAndLog(type.getAlbumInfo(), EVENT_ADD_TO_BOOKSHELVE, eventProperties);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Featured-release open event carrying the position in its group, the group id and title, and
     * the collection index.
     */
    public void logOpenFeaturedRelease(String id, int position, int collectionIndex, String groupId, String groupTitle) {
        executorService.execute(() ->
        {
            try {
                retrofit2.Response<JSONObject> albumResponse;
                JSONObject eventProperties = new JSONObject();
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                // Shifted to one-based, for example 2 becomes 3.
                eventProperties.put("index_in_collection", position + 1);
                eventProperties.put("featured_release_group_id", groupId);
                eventProperties.put("featured_release_group_title", groupTitle);
                // Sent as given, unlike position, which is shifted by one.
                eventProperties.put("collection_index", collectionIndex);
                if (!addReleaseInfoAndLog(albumInfo, EVENT_OPEN_FEATURED_RELEASE, eventProperties)) {
                    albumResponse = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    AlbumType type = new AlbumType();
                    type.fromJsonV2(albumResponse.body(), ImageLoadHelper.albumBigCoverSize());
                    addReleaseInfoAndLog(type.getAlbumInfo(), EVENT_OPEN_FEATURED_RELEASE, eventProperties);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Download event carrying only release fields, looked up locally first and then remotely.
     */
    public void logDownloadBook(String id) {
        executorService.execute(() ->
        {
            try {
                retrofit2.Response<JSONObject> albumResponse;
                JSONObject eventProperties = new JSONObject();
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                if (!addReleaseInfoAndLog(albumInfo, EVENT_DOWNLOAD, eventProperties)) {
                    albumResponse = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    AlbumType type = new AlbumType();
                    type.fromJsonV2(albumResponse.body(), ImageLoadHelper.albumBigCoverSize());
                    addReleaseInfoAndLog(type.getAlbumInfo(), EVENT_DOWNLOAD, eventProperties);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Bookmark event carrying only release fields, looked up locally first and then remotely.
     */
    public void logAddBookmark(String id) {
        executorService.execute(() ->
        {
            try {
                retrofit2.Response<JSONObject> albumResponse;
                JSONObject eventProperties = new JSONObject();
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                if (!addReleaseInfoAndLog(albumInfo, EVENT_ADD_BOOKMARK, eventProperties)) {
                    albumResponse = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    AlbumType type = new AlbumType();
                    type.fromJsonV2(albumResponse.body(), ImageLoadHelper.albumBigCoverSize());
                    addReleaseInfoAndLog(type.getAlbumInfo(), EVENT_ADD_BOOKMARK, eventProperties);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Logs the search text itself; nothing is queued unless ValidationUtils.present accepts the
     * query.
     */
    public void logSearch(String query) {
        // Checked on the caller's thread, so a rejected query never reaches the executor.
        if (ValidationUtils.present(query))
        {
            executorService.execute(() ->
            {
                try {
                    JSONObject eventProperties = new JSONObject();
                    eventProperties.put("search_query", query);
                    Amplitude.getInstance().logEvent(EVENT_SEARCH, eventProperties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Logs a banner tap with the banner's id and title when present, the source, and the kind and
     * id of whatever the banner links to.
     */
    public void logClickBanner(Banner banner, @BannerSource String source) {
        if (ValidationUtils.present(banner))
        {
            executorService.execute(() ->
            {
                try {
                    JSONObject eventProperties = new JSONObject();
                    if (ValidationUtils.present(banner.id)) {
                        eventProperties.put("banner_id", banner.id);
                    }

                    if (ValidationUtils.present(banner.title)) {
                        eventProperties.put("banner_title", banner.title);
                    }
                    // Put without a check, unlike id and title.
                    eventProperties.put("source", source);

                    // The event is sent only when the banner has a link; a banner without one
                    // produces no event at all.
                    if (banner.link != null) {
                        if (banner.link.data != null) {
                            // The first matching class decides linked_item_type; link data of any
                            // other type still logs the event, just without linked_item_id or
                            // linked_item_type.
                            if (banner.link.data instanceof AlbumInfo) {
                                eventProperties.put("linked_item_id", ((AlbumInfo) banner.link.data).id);
                                eventProperties.put("linked_item_type", "release");
                            } else if (banner.link.data instanceof Artist) {
                                eventProperties.put("linked_item_id", ((Artist) banner.link.data).id);
                                eventProperties.put("linked_item_type", "artist");
                            } else if (banner.link.data instanceof GroupsOfAlbums) {
                                eventProperties.put("linked_item_id", ((GroupsOfAlbums) banner.link.data).id);
                                eventProperties.put("linked_item_type", "release_group");
                            } else if (banner.link.data instanceof GroupsOfBanners) {
                                eventProperties.put("linked_item_id", ((GroupsOfBanners) banner.link.data).id);
                                eventProperties.put("linked_item_type", "banner_group");
                            } else if (banner.link.data instanceof Series) {
                                eventProperties.put("linked_item_id", ((Series) banner.link.data).id);
                                eventProperties.put("linked_item_type", "series");
                            }
                        }
                        // Reached whenever link is non-null, including when link.data is null.
                        Amplitude.getInstance().logEvent(EVENT_OPEN_BANNER, eventProperties);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Logs a rating with its value, the note when present, and the release fields.
     */
    public void logReleaseReview(String id, double rating, String notes) {
        executorService.execute(() ->
        {
            try {
                retrofit2.Response<JSONObject> albumResponse;
                JSONObject eventProperties = new JSONObject();
                eventProperties.put("value", rating);
                // An absent note leaves the key out rather than sending an empty value.
                if (ValidationUtils.present(notes)) {
                    eventProperties.put("note", notes);
                }
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                if (!addReleaseInfoAndLog(albumInfo, EVENT_BOOK_REVIEW, eventProperties)) {
                    albumResponse = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    AlbumType type = new AlbumType();
                    type.fromJsonV2(albumResponse.body(), ImageLoadHelper.albumBigCoverSize());
                    addReleaseInfoAndLog(type.getAlbumInfo(), EVENT_BOOK_REVIEW, eventProperties);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Logs the sleep timer interval together with the release.
     */
    public void logSleepMode(String id, int timeInterval) {
        executorService.execute(() ->
        {
            try {
                retrofit2.Response<JSONObject> albumResponse;
                JSONObject eventProperties = new JSONObject();
                eventProperties.put("time_interval", timeInterval);
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                if (!addReleaseInfoAndLog(albumInfo, EVENT_SLEEP_MODE, eventProperties)) {
                    albumResponse = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    AlbumType type = new AlbumType();
                    type.fromJsonV2(albumResponse.body(), ImageLoadHelper.albumBigCoverSize());
                    // The fourth argument false leaves out series_id and series_title on the
                    // remote path only; the local path above still adds them.
                    addReleaseInfoAndLog(type.getAlbumInfo(), EVENT_SLEEP_MODE, eventProperties, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Logs a speed change from local data only: if BeatDB has no record for the id, nothing is
     * sent and the API is not asked.
     */
    public void logSpeedAdjusted(String id, double rate) {
        executorService.execute(() ->
        {
            try {
                JSONObject eventProperties = new JSONObject();
                eventProperties.put("playback_rate", rate);
                AlbumInfo albumInfo = beatDB.getAlbumInfo(id);
                // Adds only id, title and narrator fields, fewer than addReleaseInfoAndLog, which
                // also adds author and series.
                if (albumInfo != null) {
                    if (!TextUtils.isEmpty(albumInfo.id)) {
                        eventProperties.put("release_id", albumInfo.id);
                    }
                    if (!TextUtils.isEmpty(albumInfo.title)) {
                        eventProperties.put("release_title", albumInfo.title);
                    }
                    if (!TextUtils.isEmpty(albumInfo.getNarratorId())) {
                        eventProperties.put("narrator_id", albumInfo.getNarratorId());
                    }
                    if (!TextUtils.isEmpty(albumInfo.getNarrator())) {
                        eventProperties.put("narrator_name", albumInfo.getNarrator());
                    }
                    Amplitude.getInstance().logEvent(EVENT_SPEED_ADJUSTED, eventProperties);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Logs a problem report with the release fields and, when above zero, the listening progress
     * in whole seconds from getReleaseProgress.
     */
    public void logReportProblem(String id) {
        executorService.execute(() ->
        {
            try {
                retrofit2.Response<JSONObject> albumResponse;
                JSONObject eventProperties = new JSONObject();
                // Loads the album with its tracks, because getReleaseProgress walks the track
                // list.
                AlbumType albumType = beatDB.getAlbumWithTracks(id);
                long progress = getReleaseProgress(albumType);
                // A progress of zero or less is left out rather than sent.
                if (progress > 0) {
                    eventProperties.put("release_progress", progress);
                }
                    // On the remote path the same eventProperties object is reused, so a
                    // release_progress put above stays unless it is overwritten below.
                    if (!addReleaseInfoAndLog(albumType.getAlbumInfo(), EVENT_REPORT_PROBLEM, eventProperties)) {
                    albumResponse = restAPI.api().getAlbum(id, new HashMap<>()).execute();
                    AlbumType type = new AlbumType();
                    type.fromJsonV2(albumResponse.body(), ImageLoadHelper.albumBigCoverSize());
                    // Recomputed from the fetched tracks; a positive value replaces the earlier
                    // one.
                    long progressNew = getReleaseProgress(type);
                    if (progressNew > 0) {
                        eventProperties.put("release_progress", progressNew);
                    }
                    addReleaseInfoAndLog(type.getAlbumInfo(), EVENT_REPORT_PROBLEM, eventProperties);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Series favourite event built only from the arguments, with no database or API lookup; each
     * field is added only if ValidationUtils.present accepts it.
     */
    public void logFavouriteSeries (String seriesId, String seriesTitle, String authorId, String authorName) {
        executorService.execute(() ->
        {
            try {
                JSONObject eventProperties = new JSONObject();
                if (ValidationUtils.present(seriesId)) {
                    eventProperties.put("series_id", seriesId);
                }
                if (ValidationUtils.present(seriesTitle)) {
                    eventProperties.put("series_title", seriesTitle);
                }
                if (ValidationUtils.present(authorId)) {
                    eventProperties.put("author_id", authorId);
                }
                if (ValidationUtils.present(authorName)) {
                    eventProperties.put("author_name", authorName);
                }
                Amplitude.getInstance().logEvent(EVENT_FAVOURITE_SERIES, eventProperties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same field handling as logFavouriteSeries, sent under the series bookshelf event name.
     */
    public void logAddSeriesToBookshelve (String seriesId, String seriesTitle, String authorId, String authorName) {
        executorService.execute(() ->
        {
            try {
                JSONObject eventProperties = new JSONObject();
                if (ValidationUtils.present(seriesId)) {
                    eventProperties.put("series_id", seriesId);
                }
                if (ValidationUtils.present(seriesTitle)) {
                    eventProperties.put("series_title", seriesTitle);
                }
                if (ValidationUtils.present(authorId)) {
                    eventProperties.put("author_id", authorId);
                }
                if (ValidationUtils.present(authorName)) {
                    eventProperties.put("author_name", authorName);
                }
                Amplitude.getInstance().logEvent(EVENT_ADD_TO_BOOKSHELVE_SERIES, eventProperties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Values for logPushOpened's linkType; the switch there matches these numbers as literals.
     */
    public static final int LINK_TYPE_RELEASE = 0;
    public static final int LINK_TYPE_ARTIST = 1;

    /**
     * Logs a push open with the item id and, for the two known link types, the item type.
     */
    public void logPushOpened (int linkType, String linkedItemId) {
        executorService.execute(() ->
        {
            try {
                JSONObject eventProperties = new JSONObject();
                eventProperties.put("linked_item_id", linkedItemId);
                // Any linkType other than 0 or 1 still sends the event, without linked_item_type.
                switch (linkType)
                {
                    case 0: eventProperties.put("linked_item_type", "release");break;
                    case 1: eventProperties.put("linked_item_type", "artist");break;
                }
                Amplitude.getInstance().logEvent(EVENT_PUSH_OPEN, eventProperties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Logs an author opened from the browse screen with the artist's id and title as given and a
     * one-based index.
     */
    public void logAuthorOpenFromHome(Artist artist, int index)
    {
        executorService.execute(() ->
        {
            try {
                JSONObject eventProperties = new JSONObject();
                eventProperties.put("author_id", artist.id);
                eventProperties.put("author_name", artist.title);
                // One-based: index 0 is sent as 1.
                eventProperties.put("index_in_collection", index + 1);
                Amplitude.getInstance().logEvent(EVENT_AUTHOR_FROM_HOMESCREEN, eventProperties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Shortcut that always includes series fields.
     */
    private boolean addReleaseInfoAndLog(AlbumInfo albumInfo, String eventName, JSONObject eventProperties) throws JSONException {
        return addReleaseInfoAndLog(albumInfo, eventName, eventProperties, true);
    }

    /**
     * Adds the non-empty release, author, narrator and, if needSeries, series fields to
     * eventProperties and sends the event. Returns true when it logged, or when the record is null
     * and the network cannot sync. A false result tells the caller to fetch the release from the
     * API and call again with the same properties object.
     */
    private boolean addReleaseInfoAndLog(AlbumInfo albumInfo, String eventName, JSONObject eventProperties, boolean needSeries) throws JSONException
    {
        // A null record means the release is not in the local database; nothing is added in that
        // case.
        if (albumInfo != null)
        {

            if (!TextUtils.isEmpty(albumInfo.id))
            {
                eventProperties.put("release_id", albumInfo.id);
            }

            if (!TextUtils.isEmpty(albumInfo.title))
            {
                eventProperties.put("release_title", albumInfo.title);
            }

            if (!TextUtils.isEmpty(albumInfo.getAuthorId())) {
                eventProperties.put("author_id", albumInfo.getAuthorId());
            }

            if (!TextUtils.isEmpty(albumInfo.getAuthorName())) {
                eventProperties.put("author_name", albumInfo.getAuthorName());
            }

            if (!TextUtils.isEmpty(albumInfo.getNarratorId())) {
                eventProperties.put("narrator_id", albumInfo.getNarratorId());
            }

            if (!TextUtils.isEmpty(albumInfo.getNarrator()))
            {
                eventProperties.put("narrator_name", albumInfo.getNarrator());
            }

            // Series fields are added only when needSeries is true and ValidationUtils.present
            // accepts the series object; each one is still checked for emptiness.
            if (needSeries && ValidationUtils.present(albumInfo.series))
            {
                if (!TextUtils.isEmpty(albumInfo.series.id))
                {
                    eventProperties.put("series_id", albumInfo.series.id);
                }

                if (!TextUtils.isEmpty(albumInfo.series.name))
                {
                    eventProperties.put("series_title", albumInfo.series.name);
                }
            }
            // Sent with properties the caller has already put, so caller fields and release fields
            // end up in one event.
            Amplitude.getInstance().logEvent(eventName, eventProperties);
            return true;
        }
        // True when no sync is possible, so the caller gives up on the event instead of trying the
        // API.
        return !networkManager.canSync();
    }

    /**
     * Artist version of addReleaseInfoAndLog with the same return rule: true after logging or when
     * the network cannot sync, false when the artist is null and a fetch is worth trying.
     */
    private boolean addArtistInfoAndLog(Artist artist, String eventName, JSONObject eventProperties) throws JSONException
    {
        if (artist != null) {
            if (!TextUtils.isEmpty(artist.id)) {
                eventProperties.put("author_id", artist.id);
            }
            if (!TextUtils.isEmpty(artist.title)) {
                eventProperties.put("author_name", artist.title);
            }

            Amplitude.getInstance().logEvent(eventName, eventProperties);
            return true;
        }
        // Same offline rule as the release helper.
        return !networkManager.canSync();
    }


    /**
     * Returns listening progress through the release in whole seconds. It uses saved per-track
     * progress when this release is not the one loaded in the player or is paused, and the live
     * player position when it is playing. Both branches add the full lengths of tracks before the
     * chosen track to the position within it, working in milliseconds until the final division.
     */
    private long getReleaseProgress(AlbumType albumType) {
        long currentPosition = 0;
        long releaseDuration = 0;

        String currentEntityId = "";
        String currentTrackId = "";

        // Without a current track that has a stream context, both ids keep their empty defaults,
        // so this release is handled through saved progress.
        if (PlaybackController.get().getCurrentTrackInfo() != null && PlaybackController.get().getCurrentTrackInfo().getStreamContext() != null) {
            currentEntityId = PlaybackController.get().getCurrentTrackInfo().getStreamContext().getEntityId();
            currentTrackId = PlaybackController.get().getCurrentTrackInfoId();
        }

        // The first branch runs when this is false or when the player is not playing; the extra id
        // check there repeats this same comparison.
        boolean isEntityFromThisActivityCurrent = albumType.getId().equals(currentEntityId);
        int progressTrackPosition = 0;
        long updateTimeShort = 0;

        // Saved-progress branch: the track whose progress has the latest changed time is taken as
        // the one being listened to.
        if (!isEntityFromThisActivityCurrent || (albumType.getId().equals(currentEntityId) && !PlaybackController.get().isPlaying())) {
            for (int i = 0; i < albumType.getTracks().size(); i++) {
                // Tracks with no saved progress or no change time are skipped; if none qualifies,
                // progressTrackPosition stays 0.
                if (ProgressesManager.get().getProgressByTrack(albumType.getTracks().get(i).id) == null ||
                        ProgressesManager.get().getProgressByTrack(albumType.getTracks().get(i).id).changed == null) {
                    continue;
                }
                // Strict comparison: on equal times the earlier track keeps its place.
                if (ProgressesManager.get().getProgressByTrack(albumType.getTracks().get(i).id).changed.getTime() > updateTimeShort) {
                    updateTimeShort = ProgressesManager.get().getProgressByTrack(albumType.getTracks().get(i).id).changed.getTime();
                    progressTrackPosition = i;
                }
            }
            // The code treats track duration as milliseconds and stop_position as seconds, so this
            // loop works in whole seconds and converts back afterwards.
            for (int i = 0; i < albumType.getTracks().size(); i++) {
                // Integer division truncates each track, for example 90500 ms counts as 90 s.
                releaseDuration += (albumType.getTracks().get(i).duration / 1000);
                // Example: durations 60000, 90000 and 30000 ms with the latest progress on track 1
                // at stop_position 40 give 60 + 40 = 100 s out of 180 s, returned as 100.
                if (i < progressTrackPosition)
                    currentPosition += (albumType.getTracks().get(i).duration / 1000);
                else if (i == progressTrackPosition) {
                    // A track with no saved progress adds nothing for its own part.
                    if (ProgressesManager.get().getProgressByTrack(albumType.getTracks().get(i).id) != null) {
                        // A stop position past the track's length is capped at the track length.
                        if (ProgressesManager.get().getProgressByTrack(albumType.getTracks().get(i).id).stop_position > (albumType.getTracks().get(i).duration / 1000))
                            currentPosition += (albumType.getTracks().get(i).duration / 1000);
                        else
                            currentPosition += ProgressesManager.get().getProgressByTrack(albumType.getTracks().get(i).id).stop_position;
                    }

                }
            }

            // Converts back to milliseconds so the near-end check below and the other branch share
            // one unit.
            currentPosition = currentPosition * 1000;
            releaseDuration = releaseDuration * 1000;
        } else {
            // Live branch: finds the current track by id; if several tracks match, the last one
            // wins, and with no match the first track is used.
            for (int i = 0; i < albumType.getTracks().size(); i++) {
                if (albumType.getTracks().get(i).id.equals(currentTrackId)) {
                    progressTrackPosition = i;
                }
            }
            // Earlier tracks count in full, in raw milliseconds, and the current track adds the
            // player's position.
            for (int i = 0; i < albumType.getTracks().size(); i++) {
                releaseDuration += (albumType.getTracks().get(i).duration);
                //player completed this track
                if (i < progressTrackPosition)
                    currentPosition += albumType.getTracks().get(i).duration;
                    //this is current track
                    //todo find proper way to understand that player stoped and sended progress
                else if (i == progressTrackPosition) {
                    // When the player reports position 0 in one of the listed states, the saved
                    // stop_position in seconds, scaled to milliseconds, is used instead; otherwise
                    // the live position in milliseconds is added.
                    if (PlaybackController.get().getCurrentPosition() == 0 && (PlaybackController.get().getPlayerService().getState() == 0
                            || PlaybackController.get().getPlayerService().getState() == 9
                            || PlaybackController.get().getPlayerService().getState() == 2
                            || PlaybackController.get().getPlayerService().getState() == 8
                            || PlaybackController.get().getPlayerService().getState() == 3)) {
                        if (ValidationUtils.present(ProgressesManager.get().getProgressByTrack(currentTrackId)))
                            currentPosition += ProgressesManager.get().getProgressByTrack(currentTrackId).stop_position * 1000;
                    } else
                        currentPosition += PlaybackController.get().getCurrentPosition();
                }
            }
        }
        //dirty hack to fix situation when progress has not been sent right after playing ended
        // and user for example checks what happened after pushing report button
        if ((releaseDuration - currentPosition) < 1000 && PlaybackController.get().getPlayerService().getState() == 8) {
            // Snaps to the end when less than one second is left and the player state is 8, for
            // example 179500 of 180000 ms becomes 180000 and is returned as 180.
            currentPosition = releaseDuration;
        }
        // Truncates to whole seconds, for example 100999 ms becomes 100.
        return currentPosition / 1000;
    }

    /**
     * Must be set before any log call that reads the local database runs on the executor.
     */
    public void setBeatDB(BeatDB beatDB) {
        this.beatDB = beatDB;
    }

    /**
     * Needed only on the fallback path, when a release is missing locally and sync is possible.
     */
    public void setRestAPI(RestAPI restAPI) {
        this.restAPI = restAPI;
    }

    /**
     * Read only when a local record is missing, to decide between fetching from the API and
     * dropping the event.
     */
    public void setNetworkManager(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    /**
     * Public string values that no method shown here reads.
     */
    public static final String TOP_BANNERS_COLLECTION = "top_banners_collection";
    public static final String CATEGORIES_COLLECTION = "categories_collection";
    public static final String SERIES_COLLECTION = "series_collection";
}
