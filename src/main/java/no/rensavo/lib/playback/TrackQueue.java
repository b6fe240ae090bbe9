/*
 * Holds an ordered list of tracks of one kind, queue or original, stored in UserPrefs under that
 * type. The list is filled from UserPrefs on the first getTracksIDs call. The add methods append
 * through getTracksIDs and write the whole list back, so storage follows each append. notifyQueue
 * asks the DataProvider to load the controller's queue.
 */
package no.rensavo.lib.playback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.utils.Logger;

/**
 * The type Track queue.
 */
public class TrackQueue {

    /**
     * The constant TYPE_QUEUE.
     */
    public static final int TYPE_QUEUE = 1;
    /**
     * The constant TYPE_ORIGINAL.
     */
    public static final int TYPE_ORIGINAL = 2;

    /**
     * Synchronized wrapper, so single add and clear calls from different threads do not corrupt
     * it; iterating over it still needs the caller to lock on the list.
     */
    private final List<TrackInfo> trackIds = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set on the first read and never reset, so UserPrefs is read at most once per instance.
     */
    private boolean loaded = false;
    private int type;

    public TrackQueue(int type) {
        this.type = type;
    }

    /**
     * Get tracks i ds list.
     *
     * @return the list
     */
    public List<TrackInfo> getTracksIDs() {
        if (!loaded) {
            loaded = true;
            trackIds.clear();
            trackIds.addAll(UserPrefs.getQueue(type));
        }
        // The live list is returned, so callers that change it change this queue without saving
        // it.
        return trackIds;
    }

    /**
     * Sets tracks i ds.
     *
     * @param trackIds the track ids
     */
    public void setTracksIDs(List<TrackInfo> trackIds) {
        // A null list leaves the queue unchanged.
        if (trackIds == null) return;
        StringBuilder listTrackIds = new StringBuilder();
        listTrackIds.append("[");
        for (TrackInfo id : trackIds) {
            listTrackIds.append(" ").append(id.id).append(", ");
        }

        listTrackIds.append("]");
        Logger.i(".track_queue   ", "clear and setTracksIDs ids : [" + listTrackIds + "]");

        // Replacement writes storage directly but does not set loaded, so a later first
        // getTracksIDs call reloads from what was just saved.
        this.trackIds.clear();
        this.trackIds.addAll(trackIds);
        UserPrefs.setQueue(this.trackIds, type);
    }

    /**
     * Add to queue.
     *
     * @param info the info
     */
    public void addToQueue(TrackInfo info) {
        Logger.i(".track_queue   ", "addToQueue id : [" + info.id + "]");

        getTracksIDs().add(info);
        UserPrefs.setQueue(getTracksIDs(), type);
    }

    public void notifyQueue(PlaybackController controller, DataProvider dataProvider) {
        // Without a stream the queue is always requested; with one, it is requested only in the gp
        // flavor. The list comes from the controller's track queue, not from this instance.
        if (controller.getStream() == null) {
            dataProvider.requestQueuePlaylistTI(controller.getTrackQueue().getTracksIDs());
        } else {
            if (BeatApp.config().checkFlavor("gp"))
                dataProvider.requestQueuePlaylistTI(controller.getTrackQueue().getTracksIDs());
        }
    }

    /**
     * Add to queue.
     *
     * @param infos the infos
     */
    public void addToQueue(List<TrackInfo> infos) {
        StringBuilder listTrackIds = new StringBuilder();
        listTrackIds.append("[");
        for (TrackInfo info : infos) {
            listTrackIds.append(" ").append(info.id).append(", ");
        }
        listTrackIds.append("]");
        Logger.i(".track_queue   ", "addToQueue ids : [" + listTrackIds + "]");

        getTracksIDs().addAll(infos);
        UserPrefs.setQueue(getTracksIDs(), type);
    }

    /**
     * Add original tracks to queue.
     *
     * @param index  the current index
     * @param tracks the original track list
     */
    public void addToQueue(int index, List<TrackInfo> tracks) {
        Logger.i(".track_queue   ", getTypeString() + ". add from index " + index);

        StringBuilder listTrackIds = new StringBuilder();
        listTrackIds.append("[");
        // Copies the tail from index on: with 5 tracks and index 2, tracks 2, 3 and 4 are appended
        // in order.
        for (int i = index; i < tracks.size(); i++) {
            getTracksIDs().add(tracks.get(i));
            listTrackIds.append(" ").append(tracks.get(i).id).append(", ");
        }
        listTrackIds.append("]");

        Logger.i(".track_queue   ", "addToQueue ids : [" + listTrackIds + "]");

        UserPrefs.setQueue(getTracksIDs(), type);
    }

    /**
     * Clear.
     */
    public void clear() {
        Logger.i(".track_queue   ", getTypeString() + ". clear track queue");
        // Only the in-memory list is emptied; storage keeps the old queue until the next save.
        getTracksIDs().clear();
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Gets type as string.
     *
     * @return the type as string
     */
    public String getTypeString() {
        // Gives names for log lines; any other type value gives an empty string.
        switch (type) {
            case TYPE_QUEUE:
                return "TYPE_QUEUE";
            case TYPE_ORIGINAL:
                return "TYPE_ORIGINAL";
            default:
                return "";
        }
    }
}
