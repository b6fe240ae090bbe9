/*
 * Creates the shared library objects at startup and connects them in three phases. init() first
 * calls get() on each object, fetching TapadAnalytics only when the solver enables it. Each
 * private init method then hands one object the others it needs through setters. Last, RestAPI and
 * PlaybackController receive their init calls. Wiring by setters after every object has been
 * fetched allows two-way references, such as LoginManager and PlaybackController holding each
 * other, and it only holds together if each get() returns the same object on every call.
 */
package no.rensavo.lib;

import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.DownloadProgressManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.api.SyncManager;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.api.retrofit.tapad.TapadAnalytics;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.data.StreamingQualityManager;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.playback.ProgressesManager;
import no.rensavo.lib.playback.ReportsManager;
import no.rensavo.lib.playback.RewardsManager;
import no.rensavo.lib.playback.SleepManager;
import no.rensavo.lib.playback.VibePlaybackHelper;
import no.rensavo.lib.playback.notification.NotificationRequestHelperManager;
import no.rensavo.lib.utils.AmplitudeEventHelper;
import no.rensavo.lib.utils.FBEventManager;

/**
 * Package-private with a private constructor, so it cannot be instantiated and is used only
 * through the static init() from inside this package.
 */
class DependencyInitializer {

    private DependencyInitializer() {
    }

    /**
     * Nothing guards against a second call, which would repeat every setter and both init calls.
     */
    static void init() {

        // These five have no wiring method here. BeatDB, RewardsManager, VibePlaybackHelper and
        // DownloadProgressManager are later passed to other objects as collaborators.
        RewardsManager.get();
        BeatDB.get();
        VibePlaybackHelper.get();
        FBEventManager.get();
        DownloadProgressManager.get();

        // The base Solver returns false, so TapadAnalytics is fetched only when the solver in use
        // overrides tapadAnalyticsEnabled to return true. No setter below passes it anywhere.
        if (BeatApp.solver().tapadAnalyticsEnabled())
            TapadAnalytics.get();

        // This block fetches every object the wiring methods use, so by the time any setter runs,
        // each collaborator it passes has already been fetched once.
        RestAPI.get();
        NotificationRequestHelperManager.get();
        SleepManager.get();
        PlaybackController.get();
        ProgressesManager.get();
        ReportsManager.get();
        DataProvider.get();
        AmplitudeEventHelper.get();
        NetworkManager.get();
        OfflineManager.get();
        ChangesManager.get();
        SyncManager.get();
        LoginManager.get();
        StorageManager.get();
        StreamingQualityManager.get();

        initNotificationRequestHelperManager();
        initSleepManager();
        initPlaybackController();
        initProgressesManager();
        initReportsManager();
        initDataProvider();
        initAmplitudeEventHelper();
        initNetworkManager();
        initOfflineManager();
        initChangesManager();
        initSyncManager();
        initLoginManager();
        initStorageManager();
        initStreamingQualityManager();
        // RestAPI.init and PlaybackController.init come after every setter, so both run with
        // LoginManager, PlaybackController and everything those two were given already wired.
        // Moving either call earlier would run it before some setters have run.
        initRestAPI();

        //init playback controller
        PlaybackController.get().init();
    }

    private static void initRestAPI() {
        // Unlike the other objects, RestAPI gets its collaborators as init arguments rather than
        // through setters.
        RestAPI.get().init(LoginManager.get(), PlaybackController.get());
    }

    private static void initStreamingQualityManager() {
        // StreamingQualityManager and StorageManager are each given only LoginManager.
        StreamingQualityManager.get().setLoginManager(LoginManager.get());
    }

    private static void initStorageManager() {
        StorageManager.get().setLoginManager(LoginManager.get());
    }

    /**
     * LoginManager receives eight collaborators. PlaybackController, ProgressesManager,
     * DataProvider and OfflineManager are in turn given LoginManager, and these two-way links work
     * only because both sides already exist before either setter runs.
     */
    private static void initLoginManager() {
        LoginManager.get().setBeatDB(BeatDB.get());
        LoginManager.get().setDataProvider(DataProvider.get());
        LoginManager.get().setRestAPI(RestAPI.get());
        LoginManager.get().setProgressesManager(ProgressesManager.get());
        LoginManager.get().setRewardsManager(RewardsManager.get());
        LoginManager.get().setPlaybackController(PlaybackController.get());
        LoginManager.get().setOfflineManager(OfflineManager.get());
        LoginManager.get().setNetworkManager(NetworkManager.get());
    }

    /**
     * SyncManager and OfflineManager hold each other, since OfflineManager is given SyncManager
     * below. NetworkManager likewise holds SyncManager.
     */
    private static void initSyncManager() {
        SyncManager.get().setDataProvider(DataProvider.get());
        SyncManager.get().setOfflineManager(OfflineManager.get());

    }

    /**
     * NetworkManager is handed ChangesManager in turn, which forms another two-way link.
     */
    private static void initChangesManager() {
        ChangesManager.get().setBeatDB(BeatDB.get());
        ChangesManager.get().setLoginManager(LoginManager.get());
        ChangesManager.get().setRestAPI(RestAPI.get());
        ChangesManager.get().setNetworkManager(NetworkManager.get());
        ChangesManager.get().setOfflineManager(OfflineManager.get());
        ChangesManager.get().setAmplitudeEventHelper(AmplitudeEventHelper.get());
    }

    /**
     * OfflineManager is the only object here that receives StorageManager and
     * DownloadProgressManager.
     */
    private static void initOfflineManager() {
        OfflineManager.get().setNetworkManager(NetworkManager.get());
        OfflineManager.get().setBeatDB(BeatDB.get());
        OfflineManager.get().setStorageManager(StorageManager.get());
        OfflineManager.get().setDownloadProgressManager(DownloadProgressManager.get());
        OfflineManager.get().setDataProvider(DataProvider.get());
        OfflineManager.get().setLoginManager(LoginManager.get());
        OfflineManager.get().setSyncManager(SyncManager.get());
        OfflineManager.get().setAmplitudeEventHelper(AmplitudeEventHelper.get());
    }

    /**
     * NetworkManager is given only these two, yet it is passed to eight other objects.
     */
    private static void initNetworkManager() {
        NetworkManager.get().setChangesManager(ChangesManager.get());
        NetworkManager.get().setSyncManager(SyncManager.get());
    }

    /**
     * This helper is handed in turn to ChangesManager, OfflineManager and SleepManager.
     */
    private static void initAmplitudeEventHelper() {
        AmplitudeEventHelper.get().setBeatDB(BeatDB.get());
        AmplitudeEventHelper.get().setRestAPI(RestAPI.get());
        AmplitudeEventHelper.get().setNetworkManager(NetworkManager.get());
    }

    private static void initDataProvider() {
        DataProvider.get().setBeatDB(BeatDB.get());
        DataProvider.get().setLoginManager(LoginManager.get());
        DataProvider.get().setOfflineManager(OfflineManager.get());
        DataProvider.get().setSyncManager(SyncManager.get());
        DataProvider.get().setNetworkManager(NetworkManager.get());
    }

    /**
     * ReportsManager and LoginManager are the only objects given RewardsManager.
     */
    private static void initReportsManager() {
        ReportsManager.get().setBeatDB(BeatDB.get());
        ReportsManager.get().setRestAPI(RestAPI.get());
        ReportsManager.get().setRewardsManager(RewardsManager.get());
        ReportsManager.get().setNetworkManager(NetworkManager.get());
    }

    private static void initProgressesManager() {
        ProgressesManager.get().setBeatDB(BeatDB.get());
        ProgressesManager.get().setChangesManager(ChangesManager.get());
        ProgressesManager.get().setNetworkManager(NetworkManager.get());
        ProgressesManager.get().setLoginManager(LoginManager.get());
        ProgressesManager.get().setPlaybackController(PlaybackController.get());
        ProgressesManager.get().setRestAPI(RestAPI.get());
        // ProgressesManager is the only object here that is given the Solver returned by
        // BeatApp.solver().
        ProgressesManager.get().setSolver(BeatApp.solver());

    }

    private static void initPlaybackController() {
        PlaybackController.get().setBeatDB(BeatDB.get());
        // PlaybackController and NotificationRequestHelperManager are the two objects given
        // BeatApp.config(), and they also hold each other.
        PlaybackController.get().setConfig(BeatApp.config());
        PlaybackController.get().setDataProvider(DataProvider.get());
        PlaybackController.get().setLoginManager(LoginManager.get());
        PlaybackController.get().setVibePlaybackHelper(VibePlaybackHelper.get());
        PlaybackController.get().setNetworkManager(NetworkManager.get());
        PlaybackController.get().setProgressesManager(ProgressesManager.get());
        PlaybackController.get().setNotificationRequestHelperManager(NotificationRequestHelperManager.get());
    }

    private static void initSleepManager() {
        // SleepManager receives PlaybackController and AmplitudeEventHelper but is not passed to
        // any other object.
        SleepManager.get().setPlaybackController(PlaybackController.get());
        SleepManager.get().setAmplitudeEventHelper(AmplitudeEventHelper.get());
    }

    private static void initNotificationRequestHelperManager() {
        NotificationRequestHelperManager.get().setDataProvider(DataProvider.get());
        NotificationRequestHelperManager.get().setConfig(BeatApp.config());
        NotificationRequestHelperManager.get().setPlaybackController(PlaybackController.get());
        NotificationRequestHelperManager.get().setVibePlaybackHelper(VibePlaybackHelper.get());
    }

}
