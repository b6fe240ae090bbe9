/*
 * Records playback of a track as "play.started" and "play.ended" reports in the local store, then
 * uploads the stored reports in batches. startReport opens a session backed by a Stopwatch, whose
 * elapsed seconds become each report's duration. pauseReport and resumeReport move that stopwatch,
 * and stopReport closes it and can save an end report. sendReportOnServer reads both stored lists,
 * splits them into chunks and posts each chunk. It then deletes the reports the server accepted
 * and refreshes the reward balance. The collaborators come in through the setters, which must run
 * before any upload or end report.
 */
package no.rensavo.lib.playback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.retrofit.RequestBodyBuilder;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.Report;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.Stopwatch;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The type Reports manager.
 */
public class ReportsManager {

    /**
     * Created on the first get call, so all callers share one session and one upload counter.
     */
    private static ReportsManager instance;

    private NetworkManager networkManager;
    private BeatDB beatDB;
    private TrackInfo trackInfo;
    /**
     * Offline flag of the current track, copied into both its start and end reports.
     */
    private boolean curOffline;
    /**
     * Non-null only between startReport and stopReport; it is both the session marker and the
     * source of report durations.
     */
    private Stopwatch stopwatch;
    private RestAPI restAPI;
    private RewardsManager rewardsManager;

    /**
     * Number of batch requests still in flight; sendReportOnServer returns early while it is above
     * zero, so only one round of uploads runs at a time.
     */
    private int countExecRequests = 0;

    /**
     * Get reports manager.
     *
     * @return the reports manager
     */
    public static ReportsManager get() {
        if (instance == null) instance = new ReportsManager();
        return instance;
    }

    private ReportsManager() {
    }

    /**
     * Is running boolean.
     *
     * @return the boolean
     */
    public boolean isRunning() {
        if (stopwatch == null) return false;
        // 1 = running state of the stopwatch
        return stopwatch.getCurState() == 1;
    }

    /**
     * Is paused boolean.
     *
     * @return the boolean
     */
    public boolean isPaused() {
        if (stopwatch == null) return false;
        // 2 = paused state of the stopwatch
        return stopwatch.getCurState() == 2;
    }

    /**
     * Start report.
     *
     * @param trackInfo the track info
     * @param offline   the offline
     */
    public void startReport(TrackInfo trackInfo, boolean offline, boolean isAuthenticated,
                            boolean isVisitorMode) {
        // Nothing is reported while an episode is playing.
        if (ValidationUtils.present(PlaybackController.get().getEpisodeId())) return;
        // The same track reported twice in a row produces only one play.started. After stopReport
        // the same track can be reported again.
        if (stopwatch != null && trackInfo.equals(this.trackInfo)) return;
        this.trackInfo = trackInfo;
        this.curOffline = offline;

        // The stopwatch is only created when none exists, so a different track started without a
        // stopReport in between keeps using the stopwatch started for the earlier track.
        if (stopwatch == null) {
            stopwatch = new Stopwatch();
            stopwatch.start();
        }

        BeatDB.get().updateRecentlyPlayed(this.trackInfo, new Date());
        DataProvider.get().requestRecentlyPlayedTracks();

        // The time field is in Unix seconds, from integer division of milliseconds: a clock
        // reading of 5,999 ms gives 5.
        Report report = new Report("play.started", trackInfo.getId(),
                (new Date().getTime() / 1000),
                curOffline, stopwatch.getTimeSecs(),
                trackInfo.getStreamContext() != null ? trackInfo.getStreamContext().toString() : ""
        );
        BeatDB.get().saveSingleReportStarted(report);

        sendReportOnServer(isAuthenticated, isVisitorMode);
    }

    /**
     * Pause report.
     */
    public void pauseReport() {
        if (stopwatch != null) stopwatch.pause();
    }

    /**
     * Resume report.
     */
    public void resumeReport() {
        if (stopwatch != null) stopwatch.resume();
    }

    /**
     * Stop report.
     */
    public void stopReport(boolean shouldSaveEnded, boolean shouldSend, boolean isAuthenticated,
                           boolean isVisitorMode) {

        // With no open session nothing is saved or sent, but the stopwatch is still cleared, so
        // the next startReport begins a fresh session, even for the same track.
        if (stopwatch != null) {
            stopwatch.stop();
            if (shouldSaveEnded) {
                Report reportEnd = new Report("play.ended",
                        trackInfo.getId(),
                        (new Date().getTime() / 1000),
                        curOffline,
                        stopwatch.getTimeSecs(),
                        trackInfo.getStreamContext() != null ? trackInfo.getStreamContext().toString() : "");
                beatDB.saveSingleReportEnded(reportEnd);
            }
            if (shouldSend) {
                sendReportOnServer(isAuthenticated, isVisitorMode);
            }
        }
        stopwatch = null;
    }

    /**
     * Send report on server.
     */
    public void sendReportOnServer(boolean isAuthenticated, boolean isVisitorMode) {
        // Unauthenticated calls and calls made while earlier batches are pending are dropped, not
        // queued; the reports stay stored for a later call.
        if (!isAuthenticated || countExecRequests > 0) {
            if (!isAuthenticated) {
                Logger.i(".reports  ", "sendReportOnServer failed:  Not Authenticated");
            } else {
                Logger.i(".reports  ", "sendReportOnServer failed: Request is already running");
            }
            return;
        }

        if (!networkManager.canSync()) {
            Logger.i(".reports  ", "sendReportOnServer failed: can't sync");
            return;
        }

        // Start reports come first and end reports after them, in one list that the chunks split
        // in order.
        List<Report> list = beatDB.getAllReportsStarted();
        list.addAll(beatDB.getAllReportsEnded());

        List<List<Report>> multiList = new ArrayList<>();

        int index = 0;
        multiList.add(new ArrayList<Report>());
        // A new chunk is opened before element i whenever i + 1 is a multiple of 20. Indices 0 to
        // 18 fill the first chunk with 19 reports, index 19 opens the second chunk, which takes 19
        // to 38, and later chunks hold 20. With no reports, the single empty chunk is still sent.
        for (int i = 0; i < list.size(); i++) {
            if ((i + 1) % 20 == 0) {
                index++;
                multiList.add(new ArrayList<Report>());
            }
            Logger.i(".reports  ", "Report - trackId: " + list.get(i).track_id +
                    ", event: " + list.get(i).event + ", time: " + list.get(i).time +
                    ", isOffline: " + list.get(i).offline + ", duration: " + list.get(i).duration);

            multiList.get(index).add(list.get(i));
        }

        for (int i = 0; i < multiList.size(); i++) {
            // Incremented per chunk before enqueueing, so the counter covers every chunk of this
            // round until each one answers.
            countExecRequests++;
            Logger.i(".reports  ", "Try send " + multiList.get(i).size());
            // Copied into a final local so the callback can find the chunk it belongs to.
            final int reportIterator = i;
            restAPI.api()
                    .sendBatch(new RequestBodyBuilder().setReport(multiList.get(i), beatDB).build(), new HashMap<String, String>())
                    .enqueue(new Callback<JSONObject>() {
                        @Override
                        public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                            if (response.isSuccessful()) {
                                try {
                                    JSONObject jsonObject = response.body();
                                    if (jsonObject.has("responses")) {
                                        JSONArray responses = jsonObject.getJSONArray("responses");
                                        // Response entries are matched to the chunk by position:
                                        // entry i is taken to describe report i of the same chunk.
                                        for (int i = 0; i < responses.length(); i++) {
                                            JSONObject el = responses.getJSONObject(i);
                                            int status = el.getInt("status");
                                            // Entries with status 400 and above are logged and
                                            // kept for a later send. Only 200 and 201 delete the
                                            // stored report; any other status leaves it in place.
                                            if (status >= 400) {
                                                Logger.i(".reports  ", "Response errors status: " + status + " id: " + multiList.get(reportIterator).get(i).track_id);
                                            } else if (status == 200 || status == 201) {
                                                beatDB.deleteSingleReport(multiList.get(reportIterator).get(i).id);
                                            }
                                        }

                                    }
                                } catch (JSONException e) {
                                    Logger.e(".v2api         ", e);
                                } finally {
                                    // The count is released after every successful HTTP response,
                                    // whether or not the body could be handled.
                                    countExecRequests--;

                                    rewardsManager.loadRewardBalance(isVisitorMode);
                                }
                            } else {
                                // A non-successful HTTP response releases the counter without
                                // deleting anything or reloading rewards.
                                countExecRequests--;
                            }
                        }

                        @Override
                        public void onFailure(Call<JSONObject> call, Throwable t) {
                            // The guard keeps the counter from going below zero.
                            if (countExecRequests > 0) {
                                countExecRequests--;
                            }
                        }
                    });
        }
    }

    /**
     * These setters supply the collaborators that sendReportOnServer and stopReport dereference;
     * none of them is checked for null.
     */
    public void setBeatDB(BeatDB beatDB) {
        this.beatDB = beatDB;
    }

    public void setRestAPI(RestAPI restAPI) {
        this.restAPI = restAPI;
    }

    public void setRewardsManager(RewardsManager rewardsManager) {
        this.rewardsManager = rewardsManager;
    }

    public void setNetworkManager(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }
}
