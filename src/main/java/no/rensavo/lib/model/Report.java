package no.rensavo.lib.model;

/**
 * A player report ("play.started", "play.ended" or "play.progress") queued in the reports table
 * until the server takes it. time is in Unix seconds, duration and positions in seconds. id is the
 * table row id.
 */
public class Report {
    public long id;
    public String event;
    public String track_id;
    public long time;
    public boolean offline;
    public long duration;
    public String stream_context;
    public long start_position;
    public long stop_position;

    /**
     * A started or ended report, not yet saved.
     */
    public Report(String event, String track_id, long time, boolean offline, long duration, String stream_context) {
        this.event = event;
        this.track_id = track_id;
        this.time = time;
        this.offline = offline;
        this.duration = duration;
        this.stream_context = stream_context;
    }

    /**
     * A progress report, not yet saved.
     */
    public Report(String event, String track_id, long time, boolean offline, long start_position, long stop_position) {
        this.event = event;
        this.track_id = track_id;
        this.time = time;
        this.offline = offline;
        this.start_position = start_position;
        this.stop_position = stop_position;
    }

    /**
     * A started report read back from the table.
     */
    public Report(long id, String event, String track_id, long time, boolean offline, String stream_context) {
        this.id = id;
        this.event = event;
        this.track_id = track_id;
        this.time = time;
        this.offline = offline;
        this.stream_context = stream_context;
    }

    /**
     * An ended report read back from the table.
     */
    public Report(long id, String event, String track_id, long time, boolean offline, long duration, String stream_context) {
        this(event, track_id, time, offline, duration, stream_context);
        this.id = id;
    }

    /**
     * A progress report read back from the table.
     */
    public Report(long id, String event, String track_id, long time, boolean offline, long start_position, long stop_position) {
        this(event, track_id, time, offline, start_position, stop_position);
        this.id = id;
    }
}
