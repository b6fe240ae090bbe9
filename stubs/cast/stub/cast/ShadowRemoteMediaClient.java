// Stands in for com.google.android.gms.cast.framework.media.RemoteMediaClient (play-services-cast-framework 18.1.0)
// and the Cast device behind it. Installed as a Robolectric shadow. It takes the loads, play, pause, stop and seek the
// app sends, keeps the loaded item, its position (running on the clock while it plays) and whether it plays, and
// answers from that state. The app reads none of the requests' results, so none are made.
package stub.cast;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RemoteMediaClient.class)
public class ShadowRemoteMediaClient {
    private MediaInfo item;
    private boolean playing;
    /** The position in ms at the time "since" (the clock's ms). */
    private long position;
    private long since;

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaInfo info, boolean autoplay, long playPosition) {
        item = info;
        playing = autoplay;
        moveTo(playPosition);
        return null;
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> play() {
        moveTo(getApproximateStreamPosition());
        playing = item != null;
        return null;
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> pause() {
        moveTo(getApproximateStreamPosition());
        playing = false;
        return null;
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> stop() {
        item = null;
        playing = false;
        moveTo(0);
        return null;
    }

    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> seek(long ms) {
        moveTo(ms);
        return null;
    }

    @Implementation
    protected long getApproximateStreamPosition() {
        return playing ? position + SystemClock.elapsedRealtime() - since : position;
    }

    @Implementation
    protected MediaInfo getMediaInfo() {
        return item;
    }

    @Implementation
    protected boolean isPlaying() {
        return playing;
    }

    private void moveTo(long ms) {
        position = ms;
        since = SystemClock.elapsedRealtime();
    }
}
