/*
 * Pairs an action code, one of the DOWNLOAD_ constants, with an untyped payload for that action.
 * No code here checks that the payload fits the code.
 */
package no.rensavo.lib.model;

public class LastActionForOfflineManager {
    public static final int DOWNLOAD_TRACK = 0;
    public static final int DOWNLOAD_TRACK_ID = 1;
    public static final int DOWNLOAD_EPISODE = 2;
    public static final int DOWNLOAD_EPISODE_ID = 3;
    public static final int DOWNLOAD_ALBUM = 4;
    public static final int DOWNLOAD_PLAYLIST = 5;


    public int actionType;

    public Object data;

    public LastActionForOfflineManager(int actionType, Object data){
        this.actionType = actionType;
        this.data = data;
    }
}
