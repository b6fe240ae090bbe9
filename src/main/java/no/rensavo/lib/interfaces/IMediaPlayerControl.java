package no.rensavo.lib.interfaces;

/**
 * interface for media player control buttons
 */
public interface IMediaPlayerControl {

    int getBufferPercentage();
    long getCurrentPosition();
    long getDuration();
    boolean isPlaying();

    void pause();
    /**
     * seekTo takes an int, while positions and durations are reported as long.
     */
    void seekTo(int pos);
    void start();

    /**
     * Picks the next item and starts/plays it
     */
    void next();

    /**
     * Picks the prev item and starts/plays it
     */
    void prev();
}
