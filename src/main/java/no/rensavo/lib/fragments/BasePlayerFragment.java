/*
 * Keeps a media player screen in step with the shared PlaybackController and leaves the
 * layout-specific drawing to subclasses through abstract hooks. Four local broadcast receivers are
 * registered in onResume and unregistered in onPause: headset, local-file change, playback events,
 * and data or command messages. Each route ends in updateInfo, updatePausePlay, setProgress or one
 * of the abstract hooks. A one-second Runnable refreshes the progress bar and time labels while
 * the fragment is resumed. initPlayerControls must run before onUiEnabled or the progress helpers,
 * because they use the views it looks up.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.events.HeadsetEvent;
import no.rensavo.lib.interfaces.IMediaPlayerControl;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.model.Radio;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FormatHelper;
import no.rensavo.lib.utils.GAHelper;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

public abstract class BasePlayerFragment extends BaseFragment implements IMediaPlayerControl {
    ImageView chkPlayPause;
    ImageView btnFw, btnBw;
    ProgressBar progressBar;
    SmoothProgressBar indeterminateProgressBar;
    TextView txtEndTime, txtCurrentTime;
    /**
     * While true, updateProgress returns early, so the one-second ticker leaves the bar alone.
     */
    boolean isDragging;
    static final int SHOW_PROGRESS = 2;
    final Handler progressHandler = new Handler() { };
    /**
     * currentTrackId is the track last requested or shown; updateInfo compares it against the
     * controller to skip repeat requests, and the analytics calls send it.
     */
    String lastTrackId ="", currentTrackId="";
    boolean isShowingErrorMessage;
    /**
     * Cleared by the first updateInfo call that reaches the request step, so non-compact players
     * request track data only once.
     */
    private boolean firstTime = true;

    /**
     * Opaque grey multiplied onto button drawables to shade them while the UI is disabled.
     */
    protected static final int SHADE_COLOR_FILTER = 0xFF7B7B7B;

    /**
     * Re-posts itself after 1000 ms, so one run starts a chain that lasts until endObserveProgress
     * removes it from progressHandler.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            progressHandler.postDelayed(progressUpdater, 1000);
        }
    };


    BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Type 1 shows the pause icon and type 2 the play icon; any other type leaves the
            // button unchanged.
            HeadsetEvent headsetEvent = intent.getParcelableExtra("HeadsetEvent");
            Logger.d("HeadsetEvent, type: " + headsetEvent.getType());
            // Looks the button up again from the root view rather than using the chkPlayPause
            // field.
            ImageView checkBox = (ImageView) getView().findViewById(R.id.chkPlayPause);
            switch (headsetEvent.getType()) {
                case 1:
                    checkBox.setImageResource(R.drawable.ic_pause);
                    break;
                case 2:
                    checkBox.setImageResource(R.drawable.ic_play);
                    break;
            }
        }
    };

    /**
     * Any local-file change in the controller triggers a non-forced refresh, which takes the local
     * file branch if one is set.
     */
    BroadcastReceiver localChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateInfo(false);
        }
    };

    BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is missing. That value falls into the generic branch
            // and refreshes without forcing.
            int playbackEvent = intent.getIntExtra("PlaybackEvent", -1);
            // Event 5 marks an error, event 8 only refreshes the progress and time labels, and
            // event 0 skips the UI refresh. Every event, 0 included, is still passed to
            // handlePlaybackEvent.
            if (playbackEvent == 5) {
                isShowingErrorMessage = true;
                updateError();
            } else if (playbackEvent == 8) {
                setProgress();
                if (txtEndTime != null) txtEndTime.setText(FormatHelper.formatDuration(PlaybackController.get().getDuration(), PlaybackController.get().getPlaybackSpeed()));
                if (txtCurrentTime != null) txtCurrentTime.setText(FormatHelper.formatDuration(getCurrentPosition(), PlaybackController.get().getPlaybackSpeed()));
                updatePausePlay();
            } else if (playbackEvent != 0) {
                // Events 1 and 3 force a track re-request even if the id has not changed.
                if (playbackEvent == 1 || playbackEvent == 3)
                    updateInfo(true);
                else
                    updateInfo(false);
                updatePausePlay();
            }

            handlePlaybackEvent(playbackEvent);
        }
    };


    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The three command actions are matched first. Anything else must be a DATA_ARRIVED
            // broadcast, which is told apart by its DataType extra.
            if (intent.getAction().equals("no.rensavo.SET_PLAYER_UI_ENABLED")) {
                boolean enabled = intent.getBooleanExtra("BooleanFlag", true);
                onUiEnabled(enabled);
            } else
            if (intent.getAction().equals("no.rensavo.FORCE_UPDATE_PLAYER")) {
                updateInfo(true);
            } else
            if (intent.getAction().equals("no.rensavo.HIDE_PLAYER")) {
                hidePlayerEvent(intent.getIntExtra("HidePlayerReason", -1));
            } else
            if (intent.getStringExtra("DataType").equals("GetTrackV2PlayerNotification")) {
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                // Replies with a Retrofit error or no payload are dropped silently.
                if (result.errorRetrofit != null || result.data == null) return;
                final Track track = (Track) result.data;
                Logger.e("basePlayer: ", track.id);

                // Check if there is a file supposed to be playing.
                Object localRef = PlaybackController.get().getLocalFile();
                // A playing local file takes priority, so a late network track reply must not
                // overwrite it.
                if (ValidationUtils.present(localRef)) {
                    return;
                }

                currentTrackId = track.id;
                // Clears any local-file display before the subclass draws the streamed track.
                updateLocalFile(null);
                endUpdateTrackInfo(track);
            } else
            if (intent.getStringExtra("DataType").equals("nextTrack")) {
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                if (result.errorRetrofit != null || result.data == null) return;
                final Track track = (Track) result.data;
                Logger.e ("basePlayer(next): ", track.id);
                updateNextTrack(track);
            } else
            if (intent.getStringExtra("DataType").equals("prevTrack")) {
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                if (result.errorRetrofit != null || result.data == null) return;
                final Track track = (Track) result.data;
                Logger.e("basePlayer(prev): ", track.id);
                updatePreviousTrack(track);
            }
        }
    };


    abstract void hidePlayerEvent(int reason);
    abstract void handlePlaybackEvent(int event);
    abstract void endUpdateEpisodeInfo(Episode episode);
    abstract void endUpdateTrackInfo(Track track);
    abstract void updateLocalFile(LocalMedia media);
    abstract void updateRadio(Radio radio);
    abstract void updateNextTrack(Track track);
    abstract void updatePreviousTrack(Track track);
    abstract void updateError();

    @Override
    public void onResume() {
        super.onResume();

        // The first action carries DataProvider replies; the other three are commands sent to the
        // player UI.
        IntentFilter filter = new IntentFilter();
        filter.addAction("no.rensavo.DATA_ARRIVED");
        filter.addAction("no.rensavo.FORCE_UPDATE_PLAYER");
        filter.addAction("no.rensavo.SET_PLAYER_UI_ENABLED");

        filter.addAction("no.rensavo.HIDE_PLAYER");

        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, filter);

        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(
                localChange,
                new IntentFilter("no.rensavo.PLAY_BACK_CONTROLLER_LOCAL_CHANGE"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(
                playerReceiver,
                new IntentFilter("no.rensavo.PLAYBACK"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(
                headsetReceiver,
                new IntentFilter("no.rensavo.HEADSET"));

        // A new resume starts without the error state and fills in progress and position at once,
        // before the first broadcast arrives.
        isShowingErrorMessage = false;
        startObserveProgress();
        setProgress();
        if (txtCurrentTime != null) txtCurrentTime.setText(FormatHelper.formatDuration(getCurrentPosition(), PlaybackController.get().getPlaybackSpeed()));
    }

    @Override
    public void onPause() {
        // These unregister the same four receiver instances registered in onResume. Receivers are
        // active only between resume and pause.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(localChange);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(playerReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(headsetReceiver);
        endObserveProgress();
        super.onPause();
    }

    /**
     * The source is picked in priority order: local file, then radio stream, then catalogue track.
     * Only the track case reaches the id check and network request. With no stream,
     * updateRadio(null) is still called, which lets the subclass clear any radio display before
     * the track path runs.
     */
    public void updateInfo(boolean force) {
        LocalMedia localMedia = (LocalMedia)PlaybackController.get().getLocalFile();
        if (localMedia != null) {
            updateLocalFile(localMedia);
            return;
        } else {
            Radio radio = (Radio)PlaybackController.get().getStream();
            if (radio != null) {
                updateRadio(radio);
                return;
            } else {
                updateRadio(null);
            }
        }

        String id = PlaybackController.get().getCurrentTrackId();
        // The controller reports "-1" when there is no current track; nothing is requested then.
        if (id.equals("-1")) {
            Logger.e(getClass().getSimpleName(),"unexpected situation, TrackID = -1");
            return;
        }

        // Only the compact player keeps requesting; others request just the first time.
        if (this instanceof CompactPlayerFragment || firstTime) {
            firstTime = false;
            // A request goes out when the id changed or force is set. For example, if the
            // controller reports "42" while currentTrackId is "42", only a forced call asks
            // DataProvider again. The track result is handled by dataReceiver under the
            // GetTrackV2PlayerNotification type.
            if ((!id.equals(currentTrackId) || force) && !id.equals("-1") ) {
                currentTrackId = id;
                DataProvider.get().requestTrack(currentTrackId, "db", "GetTrackV2Player");
            }
        }
    }


    public void initPlayerControls(View view) {
        chkPlayPause= view.findViewById(R.id.chkPlayPause);
        // The play/pause button may be absent from a layout, but the forward and backward buttons
        // are expected to exist.
        if (chkPlayPause!=null) {
            chkPlayPause.requestFocus();
            chkPlayPause.setOnClickListener(
                v -> doPauseOrResume()
             );
        }

        btnFw= view.findViewById(R.id.imgForward);
        btnFw.setOnClickListener(v -> next());

        btnBw = view.findViewById(R.id.imgBackward);
        btnBw.setOnClickListener(v -> prev());

        txtEndTime = view.findViewById(R.id.txtDuration);
        txtCurrentTime = view.findViewById(R.id.txtPlayTime);

        initProgressBar(view);
    }

    /**
     * When disabled, the three buttons are shaded and stop taking clicks, and the determinate bar
     * is swapped for the indeterminate one. When enabled, both changes are reversed.
     */
    protected void onUiEnabled(boolean enabled) {
        if(enabled){
            btnFw.getDrawable().clearColorFilter();
            btnBw.getDrawable().clearColorFilter();
            chkPlayPause.getDrawable().clearColorFilter();
        }else{
            btnFw.getDrawable().setColorFilter(SHADE_COLOR_FILTER, PorterDuff.Mode.MULTIPLY);
            btnBw.getDrawable().setColorFilter(SHADE_COLOR_FILTER, PorterDuff.Mode.MULTIPLY);
            chkPlayPause.getDrawable().setColorFilter(SHADE_COLOR_FILTER, PorterDuff.Mode.MULTIPLY);
        }
        btnFw.setEnabled(enabled);
        btnBw.setEnabled(enabled);
        chkPlayPause.setEnabled(enabled);
        if (enabled) {
            progressBar.setVisibility(View.VISIBLE);
            if (indeterminateProgressBar != null) indeterminateProgressBar.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            if (indeterminateProgressBar != null) indeterminateProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void initProgressBar(View container) {
        progressBar = container.findViewById(R.id.progressBar);
        // The initial maximum comes from getDuration, which is 0 while the controller has no
        // duration; setProgress raises it later.
        progressBar.setMax((int)getDuration());
        indeterminateProgressBar = container.findViewById(R.id.indeterminateProgressBar);
    }

    /**
     * When a program is loaded, the button acts as close: it releases the controller and hides the
     * player. Otherwise it toggles play and pause.
     */
    private void doPauseOrResume() {
        if (PlaybackController.get().getProgram() != null) {
            PlaybackController.get().release();
            ((BaseActivity)getActivity()).setVisibilityPlayer(false);
        } else
        if (isPlaying())
            pause();
        else
            start();
        updatePausePlay();
    }

    public void updatePausePlay() {
        if (chkPlayPause != null) {
            if (PlaybackController.get().getProgram() != null) {
                // Shows the remove icon while a program is loaded, matching what doPauseOrResume
                // does on click.
                chkPlayPause.setImageResource(R.drawable.ic_remove_gray);
            } else
            if (isPlaying())
                chkPlayPause.setImageResource(R.drawable.ic_pause);
            else
                chkPlayPause.setImageResource(R.drawable.ic_play);
        }
        progressHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public void updateProgress() {
        if (!isPlaying()) return;
        if (isDragging) return;
        setProgress();
        if (txtEndTime != null)
            txtEndTime.setText(FormatHelper.formatDuration(PlaybackController.get().getDuration(), PlaybackController.get().getPlaybackSpeed()));
        if (txtCurrentTime != null)
            txtCurrentTime.setText(FormatHelper.formatDuration(getCurrentPosition(), PlaybackController.get().getPlaybackSpeed()));
    }

    public void startObserveProgress() {
        progressUpdater.run();
    }

    public void endObserveProgress() {
        progressHandler.removeCallbacks(progressUpdater);
    }

    void setProgress() {
        long position = getCurrentPosition();
        long duration = getDuration();
        if (progressBar != null) {
            // The maximum and position are updated only for a known positive duration; position is
            // then in the same units as the maximum.
            if (duration > 0) {
                progressBar.setMax((int)duration);
                progressBar.setProgress((int)position);
            }
            int percent = getBufferPercentage();
            // The buffered share is scaled to the duration, so 40 percent of a 200000 duration
            // gives a secondary progress of 80000. With duration 0 it stays 0.
            progressBar.setSecondaryProgress((int)(percent * getDuration() / 100));
        }
    }

    @Override
    public void next() {
        GAHelper.sendPlayer("Nex", currentTrackId);
        PlaybackController.get().next();
    }

    @Override
    public void prev() {
        GAHelper.sendPlayer("Prev", currentTrackId);
        PlaybackController.get().prev();
    }

    @Override
    public void start() {
        GAHelper.sendPlayer("Play", currentTrackId);
        PlaybackController.get().resume();
    }

    @Override
    public void pause() {
        GAHelper.sendPlayer("Pause", currentTrackId);
        PlaybackController.get().pause();
    }

    @Override
    public long getDuration() {
        long val = PlaybackController.get().getDuration();
        // Negative or zero controller durations are clamped to 0, so callers can test for a known
        // duration with "> 0".
        return val > 0 ? (int)val : 0;
    }

    @Override
    public long getCurrentPosition() {
        return PlaybackController.get().getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        GAHelper.sendPlayer("Seek to position", currentTrackId);
        PlaybackController.get().seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return PlaybackController.get().isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return PlaybackController.get().getBufferPercentage();
    }

    /**
     * Any resumed player fragment gets this through dataReceiver and runs updateInfo(true), which
     * re-requests the current track.
     */
    public static void forceUpdatePlayer(){
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(new Intent("no.rensavo.FORCE_UPDATE_PLAYER"));
    }
}
