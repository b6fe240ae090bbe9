/*
 * Tracks listening progress and turns it into play.progress reports. A Timer ticking every five
 * seconds, plus the pause, seek and stop calls, all go through updateReport, which runs on the
 * main thread. It saves each covered interval to BeatDB, updates an in-memory map of per-track
 * stop positions and sends pending reports to the server in batches. connectProgress seeds that
 * map from the database, sends pending reports, then loads the latest server progress and resumes
 * that track through PlaybackController. The same map feeds the per-track and per-album progress
 * figures; setters must supply every dependency first, since nearly every method consults solver.
 */
package no.rensavo.lib.playback;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.Solver;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.retrofit.RequestBodyBuilder;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.api.v2.IResultListener;
import no.rensavo.lib.api.v2.RequestV2Album;
import no.rensavo.lib.api.v2.RequestV2Progress;
import no.rensavo.lib.api.v2.RequestV2Track;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Progress;
import no.rensavo.lib.model.Report;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.Stopwatch;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProgressesManager {
    private static ProgressesManager instance;
    private PlaybackController playbackController;
    private NetworkManager networkManager;
    private LoginManager loginManager;
    private BeatDB beatDB;
    private RestAPI restAPI;
    private Solver solver;
    private ChangesManager changesManager;

    private ProgressesManager() {
    }

    /**
     * Creates the single instance on first call; the setters at the end must then be called before
     * the other public methods are used.
     */
    public static ProgressesManager get() {
        if(instance == null) {
            instance = new ProgressesManager();
        }
        return instance;
    }

    /**
     * Keyed by track id; each Progress holds the last stop position in seconds and when it
     * changed. connectProgress and addToMap fill it, and the getProgress methods read it.
     */
    private final HashMap<String, Progress> hpTrackProgress = new HashMap<>();
    private Stopwatch stopwatch;
    private TimerTask timerTask;
    private Timer timer;
    private boolean firstUpdate = false;
    private String curTrackId;
    private boolean curOffline;
    private AlbumType curRelease;
    /**
     * Number of batch requests still in flight; while it is above zero, sendReportOnServer refuses
     * to start another send.
     */
    private int countExecRequests = 0;
    /**
     * Tick period in milliseconds, used both as the first delay and as the repeat interval of
     * every scheduled TimerTask.
     */
    private int timerMillisLocal = 1000 * 5;
    /**
     * Wall-clock milliseconds of the last send attempt; 0 means none yet. It drives the two-minute
     * throttle in sendReportOnServer.
     */
    private long lastSendTimestamp = 0;
    private int logCountdown = 2;
    private long lastStartPosForLogs = 0;
    /**
     * Position in seconds where the next reported interval starts; updateReport advances it to
     * each stop position it handles.
     */
    private long start_position;
    private long seek_position;
    /**
     * Becomes true only once the album of the latest server progress has loaded; clearProgresses
     * resets it.
     */
    private boolean isConnected = false;

    // Restores stored progresses, then loads the latest one from the server and resumes its track
    public void connectProgress() {
        if (!solver.isProgressManagerActive()) {
            return;
        }

        if(loginManager.isVisitor()) {
            return;
        }

        if(isConnected) {
            return;
        }

        // Replaces the in-memory cache with the progresses stored in the database, dropping
        // anything held from an earlier session.
        hpTrackProgress.clear();
        hpTrackProgress.putAll(beatDB.getTrackProgresses());

        // Pending local reports go out first with hard=true, which skips the throttle, and loading
        // waits for the callback so the server's latest progress includes them.
        if(networkManager.canSync()) {
            sendReportOnServer(true, (code, message) -> {
                loadProgresses();
            });
        } else {
            loadProgresses();
        }
    }

    private void loadProgresses() {
        if (!solver.isProgressManagerActive()) {
            return;
        }

        RequestV2Progress requestV2Progress = new RequestV2Progress();
        requestV2Progress.setRequestType("db");
        requestV2Progress.exec(new IResultListener<ArrayList<Progress>>() {
            // Each listener carries a flag so that its body acts at most once, even if onResult is
            // delivered more than once.
            boolean isLoadedProgress = false;
            @Override
            public void onResult(V2Result<ArrayList<Progress>> result, String message) {

                // Only the first returned entry is used, and only when it describes a track; any
                // other entity type leaves playback untouched.
                if(result.data != null && result.data.size() > 0 && result.data.get(0).entity_type.equals("track") && !isLoadedProgress) {
                    isLoadedProgress = true;
                    String trackId = result.data.get(0).entity_id;
                    long stopPos = result.data.get(0).stop_position;
                    addToMap(trackId, stopPos, result.data.get(0).changed);
                    new RequestV2Track(trackId).exec(new IResultListener<Track>() {
                        boolean isLoadedTrack = false;
                        @Override
                        public void onResult(V2Result<Track> result, String message) {
                            if(result.data != null && !isLoadedTrack) {
                                isLoadedTrack = true;
                                String albumId = result.data.albumId;
                                new RequestV2Album(albumId).exec(new IResultListener<AlbumType>() {
                                    boolean isLoadedAlbum = false;
                                    @Override
                                    public void onResult(V2Result<AlbumType> result, String message) {
                                        if(result.data != null && !isLoadedAlbum) {
                                            isLoadedAlbum = true;
                                            // Set only after the third request succeeds, so if an
                                            // earlier step fails a later connectProgress call runs
                                            // the whole chain again.
                                            isConnected = true;
                                            // Keeps the last matching index and falls back to 0
                                            // when the track is not in the album's list, so
                                            // playback then seeks in the first track.
                                            int trackIndex = 0;
                                            for (int i = 0; i < result.data.getTracks().size(); i++){
                                                if(result.data.getTracks().get(i).id.equals(trackId)){
                                                    trackIndex = i;
                                                }
                                            }
                                            playbackController.playTrackConfig(result.data.getTracks(),
                                                    PlaybackController.HowPlay.PLAY_SEEK,
                                                    trackIndex, stopPos, new StreamContext(result.data.getId(), StreamContext.EntityType.ALBUM), false);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    public void startProgress(String trackId, boolean isOffline, DataProvider dataProvider) {
        if (!solver.isProgressManagerActive()) {
            return;
        }

        Logger.i(".beat.ProgMan  ","startProgress. trackId - " + trackId + " is offline: " + isOffline);

        // These are updated even while running, so switching tracks mid-playback keeps the same
        // stopwatch and timer, and later ticks report against the new track.
        curTrackId = trackId;
        curOffline = isOffline;

        // Fresh counters and a new timer are created only when the stopwatch is null, paused or
        // stopped.
        if (!isRunning()) {
            stopwatch = new Stopwatch();
            stopwatch.start();
            // Zero makes the first tick log, because updateReport logs whenever the counter is a
            // multiple of three.
            logCountdown = 0;
            lastStartPosForLogs = 0;
            start_position = 0;
            seek_position = 0;
            firstUpdate = false;

            try {
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        updateReport(false, false);
                    }
                };
                timer.schedule(timerTask, timerMillisLocal, timerMillisLocal);
            } catch (IllegalStateException e) {
                Log.i("Damn", "resume error");
            }
        }

        // The album is kept for the end-of-book check that updateReport makes on stop.
        curRelease = dataProvider.getAlbumWithTacksByTrackId(curTrackId);
    }

    // Stopwatch state 1 means started
    public boolean isRunning() {
        if (stopwatch == null) {
            return false;
        } else {
            return stopwatch.getCurState() == 1;
        }
    }

    // Stopwatch state 2 means paused
    public boolean isPaused() {
        if (stopwatch == null) {
            return false;
        } else {
            return stopwatch.getCurState() == 2;
        }
    }

    public void stopProgress() {
        Logger.e(".test          ", "stopProgress");
        if (!solver.isProgressManagerActive()) {
            return;
        }

        Logger.i(".beat.ProgMan  ","stop stopwatch for ProgressesManager");
        // hard=true bypasses the send throttle, and isStop=true enables the end-of-book check and
        // the teardown of the stopwatch, timer and current track.
        updateReport(true, true);
    }

    public void pauseProgress() {
        if (!solver.isProgressManagerActive()) {
            return;
        }

        Logger.i(".beat.ProgMan  ", "pause stopwatch for ProgressesManager");
        // The report is only posted here; it runs later on the main thread, finds the stopwatch
        // paused but not null, and still records the interval.
        updateReport(true, false);
        if (stopwatch != null) {
            stopwatch.pause();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

    }

    public void resumeProgress() {
        if (!solver.isProgressManagerActive()) {
            return;
        }

        Logger.i(".beat.ProgMan  ", "resume stopwatch for ProgressesManager");
        // Nothing restarts when there is no stopwatch, that is before startProgress or after a
        // stop has torn it down.
        if (stopwatch != null) {
            stopwatch.resume();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateReport(false, false);
                }
            };
            timer.schedule(timerTask, timerMillisLocal, timerMillisLocal);
        }
    }

    public void seekProgress(long seek_position){
        if (!solver.isProgressManagerActive()) {
            return;
        }

        // Needs a stopwatch, so startProgress must have run. A seek to the last seek position plus
        // elapsed seconds is ignored: after seeking to 100 and playing 30 s, a seek to 130 changes
        // nothing.
        if(seek_position == this.seek_position + stopwatch.getTimeSecs()){
            return;
        }

        Logger.i(".beat.ProgMan  ", "seek stopwatch to: " + seek_position);

        this.seek_position = seek_position;
        this.start_position = seek_position;

        // Allows one immediate report per tick cycle; each posted report resets firstUpdate to
        // false.
        if(!firstUpdate) {
            updateReport(false,false);
            firstUpdate = true;
        }

        // The replacement stopwatch keeps the paused state, so elapsed time counts from the seek
        // point.
        if(stopwatch.getCurState() == 2) {
            stopwatch = new Stopwatch();
            stopwatch.start();
            stopwatch.pause();
        } else {
            stopwatch = new Stopwatch();
            stopwatch.start();
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Restarting the timer puts the next periodic report five seconds after the seek.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                updateReport(false, false);
            }
        };
        timer.schedule(timerTask, timerMillisLocal, timerMillisLocal);
    }

    private void updateReport(boolean hard, boolean isStop) {
        if (!ValidationUtils.present(curTrackId)) {
            return;
        }
        if (!solver.isProgressManagerActive()) {
            return;
        }

        if(loginManager.isVisitor()) {
            return;
        }

        // Snapshot taken on the calling thread, often the Timer thread, so the posted work reports
        // the track that was current at call time even if startProgress changes the fields first.
        final String reportTrackId = curTrackId;
        final boolean reportOffline = curOffline;
        final AlbumType reportRelease = curRelease;

        // All bookkeeping runs on the main looper, which serialises timer ticks with calls made on
        // the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            firstUpdate = false;
            if (stopwatch != null) {
                if (stopwatch.getCurState() == 1) {
                    stopwatch.pause();
                    stopwatch.resume();
                }
                // Converts the player position from milliseconds to whole seconds; 95800 ms
                // becomes 95.
                long stop_position = playbackController.getCurrentPosition() / 1000;

                // Logs on every third call; with five-second ticks that is roughly every fifteen
                // seconds of playback.
                if(logCountdown % 3 == 0){
                    Logger.i(".beat.ProgMan  ","ProgressesManager - start: " + lastStartPosForLogs + " stop: " + stop_position);
                    lastStartPosForLogs = stop_position;
                    logCountdown = 0;
                }

                logCountdown++;

                // Only forward movement is recorded, except on stop, where the end-of-book check
                // still runs even if the position did not advance.
                if((stop_position > start_position || isStop) && !loginManager.isVisitor()){

                    // Zero-length intervals are not saved; the report timestamp is in epoch
                    // seconds.
                    if(start_position != stop_position) {
                        beatDB.saveSingleReportProgress(new Report("play.progress", reportTrackId, new Date().getTime() / 1000, reportOffline, start_position, stop_position));
                        addToMap(reportTrackId, stop_position, new Date());
                        // Without hard, this send is dropped if the last attempt was under two
                        // minutes ago, and the report stays in the database for a later send.
                        sendReportOnServer(hard, null);
                    }

                    if (reportRelease != null && reportRelease.getTracks().size() > 0 && isStop) {
                        Track lastTrack = reportRelease.getTracks().get(reportRelease.getTracks().size() - 1);
                        // Finishes the book only on the album's last track within five seconds of
                        // its end: a 300000 ms track gives 300 s, so a stop at 295 or later
                        // counts.
                        if (lastTrack.id.equals(reportTrackId) && stop_position >= (lastTrack.duration / 1000) - 5) {
                            Logger.i(".beat.ProgMan  ","Last 5 sec of play. Mark book " + reportRelease.getAlbumInfo().id + " as read. ");
                            changesManager.markReleaseAsFinished(reportRelease.getId(), true);
                            sendEndOfBook(reportRelease);
                        }
                    }
                }
                // The next report then starts exactly where this one ended, so intervals do not
                // overlap.
                start_position = stop_position;
            } else {
                // A null stopwatch means playback was stopped, so any leftover timer is cancelled.
                if(timer != null) {
                    timer.cancel();
                }
            }

            // Teardown is skipped when startProgress switched to another track after the stop was
            // requested, so the new track's state survives.
            if (isStop && reportTrackId.equals(curTrackId)) {
                curTrackId = null;
                curRelease = null;

                if (stopwatch != null) {
                    stopwatch.stop();
                    stopwatch = null;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        });
    }

    public void updateTrackProgress(String trackId, long stop_position) {
        addToMap(trackId, stop_position, new Date());
    }

    /**
     * Creates the entry or overwrites it in place; the long position is narrowed to int seconds.
     */
    private void addToMap(String trackId, long stop_position, Date changed) {
        if (hpTrackProgress.get(trackId) != null) {
            hpTrackProgress.get(trackId).stop_position = (int) stop_position;
            hpTrackProgress.get(trackId).changed = changed;
        } else {
            hpTrackProgress.put(trackId, new Progress("", "track", trackId, (int) stop_position, changed));
        }
    }

    public Progress getProgressByTrack(String trackId) {
        if (hpTrackProgress.get(trackId) == null) {
            return null;
        } else {
            return hpTrackProgress.get(trackId);
        }
    }

    /**
     * Returns epoch milliseconds, or null when the track has no entry or no change time.
     */
    public Long getChangedTimeByTrack(String trackId) {
        if (hpTrackProgress.get(trackId) == null || hpTrackProgress.get(trackId).changed == null) {
            return null;
        } else {
            return getProgressByTrack(trackId).changed.getTime();
        }
    }

    /**
     * Treats the album's most recently changed track as the listening point: earlier tracks count
     * as fully heard, that track returns its stop position and later ones return 0. With A, B, C
     * and B last changed at 120 s, A gives its full length in seconds, B gives 120 and C gives 0.
     */
    public int getProgressForTrack(AlbumType release, String trackId) {

        int result = 0;
        long lastTimeChanged = 0;
        int lastIndexChanged = 0;

        // Finds the index with the latest change time; equal times keep the earlier index, and
        // with no progress at all the index stays 0.
        for (int i = 0; i < release.getTracks().size(); i++) {
            if (getProgressByTrack(release.getTracks().get(i).id) != null && getProgressByTrack(release.getTracks().get(i).id).changed != null
                    && getProgressByTrack(release.getTracks().get(i).id).changed.getTime() > lastTimeChanged) {
                lastTimeChanged = getProgressByTrack(release.getTracks().get(i).id).changed.getTime();
                lastIndexChanged = i;
            }
        }

        for (int i = 0; i < release.getTracks().size(); i++) {
            if (release.getTracks().get(i).id.equals(trackId)) {
                if(i < lastIndexChanged) {
                    result = release.getTracks().get(i).duration / 1000;
                } else if(i == lastIndexChanged) {
                    Progress progress = getProgressByTrack(release.getTracks().get(i).id);
                    if(progress == null) {
                        result = 0;
                    } else {
                        result = getProgressByTrack(release.getTracks().get(i).id).stop_position;
                    }
                } else {
                    result = 0;
                }
                return result;
            }
        }

        // A track id missing from the album leaves result at 0.
        Logger.i(".beat.ProgMan  ","Progress not found for trackId - " + trackId + " in album - " + release.getId() + " " + release.getAlbumInfo().title);
        return result;
    }

    public int getProgressForAlbum(AlbumType release) {
        if (release == null || release.getTracks().size() == 0) {
            return 0;
        } else {
            return getProgressForTracks(release.getTracks());
        }
    }

    public int getProgressForAlbum(String albumId) {
        AlbumType album = beatDB.getAlbumWithTracks(albumId);
        if (album == null || album.getTracks().size() == 0) {
            return 0;
        } else {
            return getProgressForTracks(album.getTracks());
        }
    }

    /**
     * Returns a rounded percentage from 0 to 100 of the listened duration over the summed track
     * durations, using the same listening-point rule as getProgressForTrack.
     */
    public int getProgressForTracks(List<Track> tracks) {

        int result;
        long lastTimeChanged = 0;
        int lastIndexChanged = 0;

        for (int i = 0; i < tracks.size(); i++) {
            if (getProgressByTrack(tracks.get(i).id) != null && getProgressByTrack(tracks.get(i).id).changed != null
                    && getProgressByTrack(tracks.get(i).id).changed.getTime() > lastTimeChanged) {
                lastTimeChanged = getProgressByTrack(tracks.get(i).id).changed.getTime();
                lastIndexChanged = i;
            }
        }
        long albumDuration = 0;
        long fullDuration = 0;

        for (int i = 0; i < tracks.size(); i++) {
            // Durations are int milliseconds truncated to whole seconds, so a 2999 ms track adds 2
            // seconds.
            albumDuration += (long)(tracks.get(i).duration / 1000);

            if(i < lastIndexChanged) {
                fullDuration += (long)(tracks.get(i).duration / 1000);
            } else if(i == lastIndexChanged) {
                Progress progress = getProgressByTrack(tracks.get(i).id);
                if(progress == null) {
                    continue;
                }
                result = getProgressByTrack(tracks.get(i).id).stop_position;
                // Caps the stop position at the track length, so a stored position past the end
                // cannot push the total over 100.
                if(result > tracks.get(i).duration / 1000) {
                    result = tracks.get(i).duration / 1000;
                }
                fullDuration += result;
            } else {
                continue;
            }
        }

        // Three 600 s tracks with the middle one last changed at 300 s give 900 / 1800 = 50. An
        // empty list or all-zero durations gives 0/0 = NaN, which the int cast turns into 0.
        double curProgress = ((double)fullDuration / (double)albumDuration) * 100;
        result = (int) (curProgress + 0.5);

        return result;
    }

    /**
     * Resets the cache and connection flag so that the next connectProgress call reloads from the
     * database and the server.
     */
    public void clearProgresses() {
        hpTrackProgress.clear();
        isConnected = false;
    }

    private void sendReportOnServer(boolean hard, UpdateListener onSendProgress) {
        if (!solver.isProgressManagerActive()) {
            return;
        }

        // Only one send runs at a time; a call made while batches are in flight is dropped and
        // never invokes its callback.
        if (!loginManager.isAuthenticated() || countExecRequests > 0) {
            if(!loginManager.isAuthenticated()) {
                Logger.i(".beat.ProgMan  ","sendReportOnServer failed, Not Authenticated");
            } else {
                Logger.i(".beat.ProgMan  ","sendReportOnServer filed, Request is already running");
            }
            return;
        }

        if(!networkManager.canSync()) {
            Logger.i(".beat.ProgMan  ", "sendReportOnServer failed, cant sync");
            return;
        }

        // Without hard, sends are limited to one attempt per 120000 ms.
        if(!hard){
            if(lastSendTimestamp != 0) {
                if(new Date().getTime() - lastSendTimestamp < 1000 * 60 * 2){
                    return;
                }
            }
        }

        // Stamped before sending, so a failed attempt also starts the throttle window.
        lastSendTimestamp = new Date().getTime();
        List<Report> progressList = beatDB.getAllReportsProgress();
        List<List<Report>> allReportsList = new ArrayList<>();
        int j = 0;

        allReportsList.add(new ArrayList<Report>());

        // Reports are split into batches
        for (int i = 0; i < progressList.size(); i++) {
            // A new batch starts when (i + 1) is a multiple of 20, so the first batch holds 19
            // reports and the later ones 20: 45 reports split into 19, 20 and 6.
            if ((i + 1) % 20 == 0) {
                j++;
                allReportsList.add(new ArrayList<Report>());
            }
            Logger.i(".beat.ProgMan  ", "ProgressesManager: Report - track id: " + progressList.get(i).track_id
                    + ", event: " + progressList.get(i).event
                    + ", start: " + progressList.get(i).start_position
                    + ", stop: " + progressList.get(i).stop_position
                    + ", isOffline: " + progressList.get(i).offline
                    + ", report duration " + progressList.get(i).duration
            );
            allReportsList.get(j).add(progressList.get(i));
        }

        // An empty batch happens only when the database holds no reports; the callback then fires
        // at once, which lets connectProgress go on to loadProgresses.
        for (int i = 0; i < allReportsList.size(); i++) {

            if (allReportsList.get(i).size() > 0) {
                countExecRequests++;
                int finalI = i;
                restAPI.api().sendBatch(new RequestBodyBuilder()
                        .setReport(allReportsList.get(i), beatDB)
                        .build(), new HashMap<>()).enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {

                        if(response.isSuccessful()) {
                            try {
                                countExecRequests--;
                                JSONObject respObj = response.body();
                                Log.i(".beat.ProgMan  ", "ProgressesManager - response: " + response.toString());

                                if (respObj.has("responses")) {
                                    JSONArray responsesJSArr = respObj.getJSONArray("responses");

                                    // Each entry in the server's responses array is matched by
                                    // position to the report at the same index in this batch.
                                    for (int i = 0; i < responsesJSArr.length(); i++) {
                                        int respStatus = responsesJSArr.getJSONObject(i).getInt("status");
                                        // An error status deletes just that report so it is not
                                        // sent again.
                                        if (respStatus >= 400) {
                                            Logger.i(".beat.ProgMan  ","ProgressesManager - response errors status: " + respStatus + " id: " + allReportsList.get(finalI).get(i).track_id);
                                            beatDB.deleteSingleReport(allReportsList.get(finalI).get(i).id);
                                        } else if ((respStatus == 200) || (respStatus == 201)) {
                                            // A success deletes every stored progress report for
                                            // that track with the same offline flag; any other
                                            // status keeps the report for the next send.
                                            beatDB.deleteProgressReports(String.valueOf(allReportsList.get(finalI).get(i).track_id), allReportsList.get(finalI).get(i).offline);
                                        }
                                    }
                                    sendUpdateProgress();
                                    // The callback fires only when this was the last batch in
                                    // flight; a batch that ends in failure never calls it.
                                    if(onSendProgress != null && countExecRequests == 0) {
                                        onSendProgress.onUpdate(1, "");
                                    }
                                }
                            } catch (JSONException e) {
                                Logger.e(".beat.ProgMan  ", e);
                            }
                        } else {
                            countExecRequests--;
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        // The guard keeps the counter from going below zero.
                        if(countExecRequests > 0) {
                            countExecRequests--;
                        }
                    }
                });
            } else {
                if(onSendProgress != null) {
                    onSendProgress.onUpdate(1, "");
                }
            }
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app see that reports were
     * sent.
     */
    private void sendUpdateProgress() {
        Intent intent = new Intent("no.rensavo.UPDATE_PROGRESS_SENT");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    private void sendEndOfBook(AlbumType release) {
        // The end-of-book broadcast, carrying the album as an extra, is sent only when solver
        // enables it; marking the release finished happens before this call regardless.
        if(!solver.finishedBookEnabled()) {
            return;
        }

        Intent intent = new Intent("no.rensavo.END_OF_LAST_TRACK");
        intent.putExtra("V2ApiResult", release);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    public void setLoginManager(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public void setSolver(Solver solver) {
        this.solver = solver;
    }

    public void setBeatDB(BeatDB beatDB) {
        this.beatDB = beatDB;
    }

    public void setRestAPI(RestAPI restAPI) {
        this.restAPI = restAPI;
    }

    public void setPlaybackController(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }

    public void setChangesManager(ChangesManager changesManager) {
        this.changesManager = changesManager;
    }

    public void setNetworkManager(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }
}
