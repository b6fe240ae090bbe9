/*
 * Drives a player screen that sits inside the activity's sliding panel and holds a second, inner
 * sliding panel with the play queue. Queue data arrives through dataReceiver and refills the
 * tracks list. That list feeds the cover flow, whose index is the queue position plus one, and the
 * queue list adapter; endUpdateTrackInfo then syncs selections, labels, icons and cover for the
 * current track. A 50 ms timer counts the time since the last cover flow touch and, on reaching
 * one second, plays the track under the settled cover. Two panel listeners move cover, titles and
 * controls from positions measured on first draw and in calculateSizes, and a local file switches
 * the screen into a reduced mode.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import co.gpmusic.R;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.AddToPlaylistActivity;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.adapters.CoverFlowAdapter;
import no.rensavo.lib.adapters.EditableTracksAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.dialog.bottomsheet.StreamingQualityBottomSheet;
import no.rensavo.lib.dialog.bottomsheet.TrackBottomSheet;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.ListData;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.model.Radio;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.DimenUtils;
import no.rensavo.lib.utils.FormatHelper;
import no.rensavo.lib.utils.GAHelper;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;
import no.rensavo.lib.views.ScrollDisabledListView;

import us.feras.ecogallery.EcoGalleryAdapterView;

/**
 * Concrete player for the expanded panel. progressBar, the seek and play buttons, currentTrackId,
 * lastTrackId and isShowingErrorMessage are used here without being declared, so they come from
 * BasePlayerFragment. This class fills the base hooks for tracks, radio and local files, while the
 * episode, neighbour-track and playback-event hooks stay empty.
 */
public class FullscreenPlayerFragment extends BasePlayerFragment {

    /**
     * Set on the first onPause, so the fade-in and push-out transition override runs only once per
     * fragment instance.
     */
    private boolean newAnimation = false;
    private ImageView chkShuffle;
    private ImageView chkRepeat;
    private ImageView imgCoverMini;
    private ImageView imgCover;
    private ImageButton ibShare;
    private ImageButton ibDownload;
    private ImageButton ibFav;
    private ImageButton ibStreamingQuality;
    private ImageButton ibContextMenu;
    private ImageButton ibBack;
    private ImageButton ibArrow;
    private LinearLayout llBottomRow;
    private TextView txtTrackNameBottom;
    private TextView txtArtistBottom;
    private TextView txtTrackNameTop;
    private TextView txtArtistAndAlbumTop;
    private TextView tvTitle;
    private RelativeLayout llBack;

    /**
     * Cover flow
     */
    final List<Track> tracks = Collections.synchronizedList(new ArrayList<Track>());
    /**
     * Built in bindViews with coverSize, so calculateSizes must have run first. The tracks list
     * above is wrapped as synchronized: the timer thread reads its size, and dataReceiver clears
     * and refills it on the main thread.
     */
    private CoverFlowAdapter mAdapter;
    private FancyCoverFlow mCoverFlow;

    /**
     * Edit player mode arguments
     */
    private LinearLayout llTitle;
    /**
     * Top bar title block. It fades out as the outer panel passes its midpoint, and it carries
     * clickBack only while that panel is collapsed.
     */
    private LinearLayout llTitleTop;
    private RelativeLayout rlSeek;
    private LinearLayout llPlayer;
    private RelativeLayout rootView;

    /**
     * Start positions captured once by the llTitle pre-draw listener, which each slide frame
     * interpolates from. They stay 0 until that listener has run.
     */
    private float titleY = 0;
    private float titleX = 0;
    private float coverX = 0;
    private float coverY = 0;
    /**
     * Target position of the mini cover when the outer panel is fully open, set by the vDrag
     * pre-draw listener: horizontally centred for coverSize, and vertically just below vDrag.
     */
    private float coverDestX = 0;
    private float coverDestY = 0;
    /**
     * Size of the mini cover at first draw, the starting point of its growth in the outer slide
     * animation.
     */
    private float sizeX = 0;
    private float sizeY = 0;
    private float playerX = 0;
    private float playerY = 0;

    /**
     * Timer arguments and functions
     */
    private boolean isFirstRun = true;
    /**
     * When false, the next one-second settle only sets it back to true and starts nothing.
     * isFirstRun similarly swallows the first settle after the fragment starts, so settling on the
     * initial selection plays no track.
     */
    boolean timerStated = true;
    /**
     * Milliseconds since the last cover flow touch, counted in 50 ms steps. Touches reset it to 0,
     * each selection change subtracts 100, and the timer caps it at 1500 so that it passes 1000
     * only once per pause in scrolling.
     */
    private long startedTime = 0;
    /**
     * One Timer per fragment instance, cancelled only in onDestroy. Each onCreateView schedules a
     * new settleTask on it, and onDestroyView cancels that task.
     */
    final Timer timer = new Timer();
    private TimerTask settleTask;


    /**
     * Slide arguments and listeners
     */
    int widgetWidth = 0;
    int widgetHeight = 0;
    int coverSize = 0;
    /**
     * Colour delivered by the last cover blur callback. It becomes the status bar colour whenever
     * the outer panel reaches EXPANDED.
     */
    int backgroundColor = 0;
    private LinearLayout llDrag;
    /**
     * Given to the activity as its drag view while the queue panel is collapsed. Its height is the
     * mini cover's vertical target, coverDestY.
     */
    private View vDrag;
    /**
     * Inner panel that opens the queue list over the player.
     */
    SlidingUpPanelLayout slidingUpPanelLayout;
    ScrollDisabledListView listView;
    /**
     * Queue list adapter. It is created on the first queue that arrives and is only notified on
     * later ones.
     */
    EditableTracksAdapter adapter;

    /**
     * Listeners
     */
    SlidingUpPanelLayout.PanelSlideListener slidingListener = new SlidingUpPanelLayout.PanelSlideListener() {

        // Set on the first DRAGGING event and cleared on COLLAPSED or EXPANDED. The status bar is
        // therefore reset to main_color once per drag, not on every DRAGGING callback.
        boolean isDraggable = false;

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            Logger.e("onPanelSlide", "float: " + slideOffset);

            if (slideOffset > 0.5) {
                tvTitle.setAlpha((slideOffset - 0.5f) * 2f);
                llTitleTop.setAlpha(0f);
            } else {
                llTitleTop.setAlpha(1 - slideOffset * 2f);
                tvTitle.setAlpha(0f);
            }

            // Player controls, the seek row and the top buttons fade in linearly with the offset.
            llPlayer.setAlpha(slideOffset);
            rlSeek.setAlpha(slideOffset);
            ibShare.setAlpha(slideOffset);
            ibContextMenu.setAlpha(slideOffset);

            // The back arrow turns from 90 to 270 degrees, so it stands at 180 when the panel is
            // half open.
            ibBack.setRotation(90 + (180 * slideOffset));
            // The mini cover travels linearly from its measured start to (coverDestX + 10,
            // coverDestY) and grows toward coverSize - 20. That is the size the inner panel
            // animation starts from.
            imgCoverMini.setX(coverX + (coverDestX + 10 - coverX) * slideOffset);
            imgCoverMini.setY(coverY + (coverDestY - coverY) * slideOffset);

            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) imgCoverMini.getLayoutParams();
            rl.width =  (int) (sizeX + ((coverSize - 20) - sizeY) * slideOffset);
            rl.height = (int) (sizeY + ((coverSize - 20) - sizeY) * slideOffset);
            imgCoverMini.setLayoutParams(rl);

            // The cover flow stays transparent for the whole slide and appears only at the fully
            // open offset, while the moving mini cover stands in for it.
            if (slideOffset > 0.9999)
                mCoverFlow.setAlpha(slideOffset);
            else
                mCoverFlow.setAlpha(0f);
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState panelStateLast, SlidingUpPanelLayout.PanelState panelStateCurrent) {
            Logger.e("onPanelStateChanged", "panelStateLast: " + panelStateLast.toString() + " panelStateCurrent: " + panelStateCurrent.toString());

            switch (panelStateCurrent) {
                case COLLAPSED:
                    isDraggable = false;
                    if (Build.VERSION.SDK_INT >= 21 && getActivity() != null) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getResources().getColor(R.color.main_color));
                    }

                    tvTitle.setVisibility(View.INVISIBLE);
                    imgCoverMini.setVisibility(View.VISIBLE);
                    mCoverFlow.setVisibility(View.INVISIBLE);
                    ibShare.setVisibility(View.INVISIBLE);
                    ibContextMenu.setVisibility(View.INVISIBLE);
                    // While collapsed, a tap on the top bar goes through clickBack, which hands it
                    // to the activity's performPanelClick. Expanded clears this listener.
                    llTitleTop.setOnClickListener(clickBack);
                    break;
                case EXPANDED:
                    isDraggable = false;
                    if (Build.VERSION.SDK_INT >= 21 && getActivity() != null) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(backgroundColor);
                    }

                    if (modeLocal) {
                        imgCoverMini.setVisibility(View.VISIBLE);
                        ibContextMenu.setVisibility(View.INVISIBLE);
                        ibShare.setVisibility(View.INVISIBLE);
                    } else {
                        ibContextMenu.setVisibility(View.VISIBLE);
                        imgCoverMini.setVisibility(View.INVISIBLE);
                        ibShare.setVisibility(View.VISIBLE);
                    }

                    tvTitle.setVisibility(View.VISIBLE);
                    mCoverFlow.setVisibility(View.VISIBLE);
                    llTitleTop.setOnClickListener(null);

                    // Asks the activity to hide the keyboard once the player is open.
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).hideKeyboard();
                    break;
                // Anchored and hidden states change nothing on this screen.
                case ANCHORED:
                    break;
                case HIDDEN:
                    break;
                case DRAGGING:
                    // Only the first DRAGGING event of a drag resets the status bar colour; later
                    // events in the same drag skip it because isDraggable is already true.
                    if (getActivity() != null && !isDraggable)
                        if (Build.VERSION.SDK_INT >= 21) {
                            Window window = getActivity().getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.setStatusBarColor(getResources().getColor(R.color.main_color));
                        }
                    isDraggable = true;
                    // During a drag the pieces of both the collapsed and the open layout are
                    // visible, so the slide frames can crossfade them. Local mode still keeps
                    // share and context menu hidden.
                    tvTitle.setVisibility(View.VISIBLE);
                    imgCoverMini.setVisibility(View.VISIBLE);
                    mCoverFlow.setVisibility(View.VISIBLE);
                    if (modeLocal) {
                        ibShare.setVisibility(View.INVISIBLE);
                        ibContextMenu.setVisibility(View.INVISIBLE);
                    } else {
                        ibShare.setVisibility(View.VISIBLE);
                        ibContextMenu.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }
    };

    /**
     * Mutators
     */
    private boolean modeLocal = false;

    /**
     * Receivers
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        /**
         * Called when data arrived. Handles only the track queue type.
         *
         * @param context - {@link Context}
         * @param intent  - {@link Intent}
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String lastDataType = intent.getStringExtra("DataType");

            // Only trackQueue payloads are handled. Other data types, and a fragment that is no
            // longer added, return before any view is touched.
            if (!lastDataType.equals("trackQueue")) return;

            if (!isAdded()) return;

            ListData trackQueue = intent.getParcelableExtra("V2ApiResult");

            // The list is cleared and refilled in place, so the final tracks object passed to the
            // adapters stays the same one.
            tracks.clear();
            tracks.addAll(trackQueue.getFirstList());

            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();

            // The cover flow index is the queue position plus one, so position 3 selects index 4.
            // Track info is refreshed only when the position lies inside the new queue.
            mCoverFlow.setSelection(PlaybackController.get().getPositionInOrder() + 1);
            if (tracks.size() > 0 && PlaybackController.get().getPositionInOrder() > -1 && PlaybackController.get().getPositionInOrder() < tracks.size()) {
                endUpdateTrackInfo(tracks.get(PlaybackController.get().getPositionInOrder()));
            }

            if (adapter == null) {
                // The queue list adapter is built on the first queue only; the else branch below
                // just notifies it for later queues.
                adapter = new EditableTracksAdapter(getActivity(), true, false, tracks, position -> {});

                adapter.setOnItemClickListener(new EditableTracksAdapter.OnItemClickListener() {
                @Override
                public void onTrackClicked(Track track, final int position, View v) {
                    // Taps do nothing in edit mode. On a collapsed queue a tap only opens the
                    // queue; on an open queue it moves playback to the tapped position and starts
                    // it.
                    if (!adapter.editableMode) {
                        if (slidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED))
                            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        else {
                            PlaybackController.get().setPositionInOrder(position);
                            PlaybackController.get().doPlayTrackContainer(true);
                        }
                    }
                }

                @Override
                public boolean onTrackLongClicked(final Track track, View v) {
                    // A long press opens the track sheet on an open queue, or opens a collapsed
                    // queue instead. A visitor result from the sheet shows the blur dialog.
                    if (!slidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                        TrackBottomSheet trackBottomSheet = new TrackBottomSheet();
                        trackBottomSheet.setTrack(track);
                        trackBottomSheet.setUpdateListener((action, result) -> {
                            if (action == TrackBottomSheet.IS_VISITOR)
                                AlertDialogContextMenu.createBlurDialog(getActivity());
                        });
                        trackBottomSheet.show(getActivity().getSupportFragmentManager(), "BottomSheet Fragment");
                    } else
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    return false;
                }
                });
                adapter.setShowDownloadIndicator(true);
                listView.setAdapter(adapter);

                // Posted so that it runs after the list has taken the new adapter. The selected
                // row is the one after the current track, clamped to the last row: with 10 tracks
                // and position 9, position + 1 = 10 is out of range, so row 9 is selected.
                listView.post(() -> {
                    if (PlaybackController.get().getPositionInOrder() + 1 >= tracks.size())
                        listView.setSelection(tracks.size() - 1);
                    else listView.setSelection(PlaybackController.get().getPositionInOrder() + 1);
                });
            } else
                adapter.notifyDataSetChanged();
        }
    };

    /**
     * Redraws the repeat and shuffle icons when the UPDATE_PLAYER_UI broadcast arrives.
     */
    BroadcastReceiver updatePlayerUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateRepeatShuffle();
        }
    };

    /**
     * Listeners
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Marks a drag and stops progress observation, so periodic updates do not move the
            // thumb under the finger.
            isDragging = true;
            endObserveProgress();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Only the time label follows the finger; the actual seek waits for release.
            if (txtCurrentTime != null)
                txtCurrentTime.setText(FormatHelper.formatDuration(progress, PlaybackController.get().getPlaybackSpeed()));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the seek is applied first, then progress and the play state are redrawn,
            // and finally observation resumes. Redrawing progress after the seek shows the new
            // position.
            isDragging = false;
            seekTo(seekBar.getProgress());
            updateProgress();
            updatePausePlay();
            startObserveProgress();
        }
    };

    /**
     * Clicks
     */
    private final View.OnClickListener clickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An expanded panel collapses; in any other state the tap goes to the activity's
            // performPanelClick.
            if (slidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED))
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            else
                ((BaseActivity) getActivity()).performPanelClick();
        }
    };
    private final View.OnClickListener clickShuffle = v -> {
        // Flips the controller's shuffle flag, then redraws both the shuffle and repeat icons.
        PlaybackController.get().doShuffle(!PlaybackController.get().getShuffle());
        updateRepeatShuffle();
    };
    private final View.OnClickListener clickShare = v -> {
        // The current index may lie outside tracks until the new queue arrives.
        if (PlaybackController.get().getPositionInOrder() < 0 || PlaybackController.get().getPositionInOrder() >= tracks.size()) return;
        Track track = tracks.get(PlaybackController.get().getPositionInOrder());
        ((BaseActivity) getActivity()).publishTrack(track.id);
    };
    private final View.OnClickListener clickContext = v -> {
        // The current index may lie outside tracks until the new queue arrives.
        if (PlaybackController.get().getPositionInOrder() < 0 || PlaybackController.get().getPositionInOrder() >= tracks.size()) return;

        Track track = tracks.get(PlaybackController.get().getPositionInOrder());
        TrackBottomSheet trackBottomSheet = new TrackBottomSheet();
        trackBottomSheet.setTrack(track);
        trackBottomSheet.setUpdateListener((action, result) -> {
            if (action == TrackBottomSheet.IS_VISITOR) {
                AlertDialogContextMenu.createBlurDialog(getActivity());
            }
        });
        trackBottomSheet.show(getActivity().getSupportFragmentManager(), "BottomSheet Fragment");
    };
    private final View.OnClickListener clickDownload = v -> {
        // Visitors and users without a subscription get the blur dialog. Everyone else toggles
        // offline storage: any status other than DEFAULT removes the track, and DEFAULT adds it.
        if (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription())
        AlertDialogContextMenu.createBlurDialog(getActivity());
        else {
            if (TrackStatusInformer.getStatus(currentTrackId) != TrackStatusInformer.DEFAULT)
                DataProvider.get().setTrackOffline(getActivity(), currentTrackId, false, null);
            else
                DataProvider.get().setTrackOffline(getActivity(), currentTrackId, true, null);
        }
    };
    private final View.OnClickListener clickQuality = v -> {
        // Opens the streaming quality sheet in the activity's fragment manager.
        StreamingQualityBottomSheet streamingQualityBottomSheet = new StreamingQualityBottomSheet();
        streamingQualityBottomSheet.show(getActivity().getSupportFragmentManager(), "BottomSheet Fragment");
    };
    private final View.OnClickListener clickFav = v -> {
        // Builds a two-entry menu whose second entry depends on the current favourite state. The
        // chosen entry is matched back by its label text in onContextItemSelected.
        if (isAdded() && !getActivity().isFinishing()) {
            final CharSequence[] items = new CharSequence[2];
            items[0] = getResources().getString(R.string.trackmenu_add_to_playlist);

            if (DataProvider.get().isTrackFavourite(currentTrackId))
                items[1] = getResources().getString(R.string.trackmenu_remove_from_favourites);
            else
                items[1] = getResources().getString(R.string.trackmenu_add_to_favourites);

            final CharSequence[] finalItems = items;
            AlertDialogContextMenu.newInstance(items, (dialog, item) -> onContextItemSelected(item, finalItems))
                    .show(getChildFragmentManager(), "ContextMenu");
        }
    };
    private final View.OnClickListener clickRepeat = v -> {
        // Cycles none (or unset), then single, then all, then back to none. Any other value leaves
        // the mode unchanged.
        if (PlaybackController.get().getRepeat() == null || PlaybackController.get().getRepeat().equals("none"))
            PlaybackController.get().setRepeat("single");
        else if (PlaybackController.get().getRepeat().equals("single"))
            PlaybackController.get().setRepeat("all");
        else if (PlaybackController.get().getRepeat().equals("all"))
            PlaybackController.get().setRepeat("none");

        // After the cycle the icon is redrawn, and analytics receive "Repeat ON" for single or all
        // and "Repeat OFF" otherwise.
        updateRepeat();

        if (PlaybackController.get().getRepeat() != null && (PlaybackController.get().getRepeat().equals("single") || PlaybackController.get().getRepeat().equals("all")))
            GAHelper.sendPlayer("Repeat ON", currentTrackId);
        else
            GAHelper.sendPlayer("Repeat OFF", currentTrackId);
    };

    /**
     * Schedules a task every 50 ms on the Timer's background thread, starting at once. Each run
     * adds 50 to startedTime. The run that makes it exactly 1000, one second after the last touch,
     * is the settle. Every change to playback is posted to the main looper.
     */
    public void initTimer() {
        timer.schedule(settleTask = new TimerTask() {
            @Override
            public void run() {
                startedTime += 50;
                // Exact equality works because startedTime moves in steps of 50 and selection
                // subtracts 100. Example: a selection at 950 drops it to 850, and three runs later
                // it reaches 1000 and settles.
                if (startedTime == 1000) {
                    if (!timerStated) timerStated = true;
                    else if (isFirstRun) isFirstRun = false;
                    else {
                        // Indices 0 and tracks.size() + 1 lie past either end of the queue. With 5
                        // tracks, indices 1 to 5 map to positions 0 to 4, and 0 and 6 are the
                        // ends.
                        if (!(mCoverFlow.getSelectedItemPosition() == 0 || mCoverFlow.getSelectedItemPosition() == tracks.size() + 1)) {
                            // Posted to the main looper like the end cases, because this task runs
                            // on the timer thread. Nothing is started when the settled cover is
                            // already the current track.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (PlaybackController.get().getPositionInOrder() != mCoverFlow.getSelectedItemPosition() - 1) {
                                    PlaybackController.get().setPositionInOrder(mCoverFlow.getSelectedItemPosition() - 1);
                                    PlaybackController.get().doPlayTrackContainer(true);
                                }
                            });
                        } else if (mCoverFlow.getSelectedItemPosition() == 0) {
                                // Settling on the leading end index plays the first track.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    PlaybackController.get().setPositionInOrder(0);
                                    PlaybackController.get().doPlayTrackContainer(true);
                                });
                        } else {
                            // Settling on the trailing end index plays the last track,
                            // tracks.size() - 1.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                PlaybackController.get().setPositionInOrder(tracks.size() - 1);
                                PlaybackController.get().doPlayTrackContainer(true);
                            });
                        }
                    }
                }
                // The cap blocks repeat settles. A single later selection lowers 1500 to 1400,
                // which climbs back to 1500 without ever equalling 1000.
                if (startedTime > 1500)
                    startedTime = 1500;
            }
        }, 0, 50);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_fullscreen_player, container, false);
        initViews(rootView);
        initTimer();
        bindViews();

        // Sets the light typeface from TypefaceUtils on the text views, edit texts and check boxes
        // of the inflated layout.
        TypefaceUtils.overrideTextFonts(rootView, TextView.class, TypefaceUtils.FontType.TelenorLight);
        TypefaceUtils.overrideTextFonts(rootView, EditText.class, TypefaceUtils.FontType.TelenorLight);
        TypefaceUtils.overrideTextFonts(rootView, CheckBox.class, TypefaceUtils.FontType.TelenorLight);

        return rootView;
    }

    /**
     * Looks up all views and wires the layout-dependent parts: two pre-draw listeners, the list
     * snap, and both panel listeners. It finishes with calculateSizes, before any pre-draw
     * listener can run.
     */
    private void initViews(View view) {
        /**
         *  Players
         */
        chkShuffle = view.findViewById(R.id.chkShuffle);
        mCoverFlow = view.findViewById(R.id.coverflow);
        chkRepeat = view.findViewById(R.id.chkRepeat);
        imgCoverMini = view.findViewById(R.id.imgCoverMini);
        imgCover = view.findViewById(R.id.imgCover);
        ibDownload = view.findViewById(R.id.ibDownload);
        ibBack = view.findViewById(R.id.ibBack);
        ibFav = view.findViewById(R.id.ibFav);
        ibStreamingQuality = view.findViewById(R.id.ibStreamingQuality);
        ibContextMenu = view.findViewById(R.id.ibContextMenu);
        ibShare = view.findViewById(R.id.ibShare);
        ibArrow = view.findViewById(R.id.ibArrow);
        llPlayer = view.findViewById(R.id.llPlayer);
        llTitle = view.findViewById(R.id.llTitle);
        llTitleTop = view.findViewById(R.id.llTitleTop);
        rlSeek = view.findViewById(R.id.rlSeek);
        rootView = view.findViewById(R.id.rootView);

        txtTrackNameBottom = view.findViewById(R.id.txtTrackNameBottom);
        txtArtistBottom = view.findViewById(R.id.txtArtistBottom);
        txtTrackNameTop = view.findViewById(R.id.txtTrackNameTop);
        txtArtistAndAlbumTop = view.findViewById(R.id.txtArtistAndAlbumTop);
        tvTitle = view.findViewById(R.id.tvTitle);

        llBack = view.findViewById(R.id.llBack);
        llDrag = view.findViewById(R.id.llDrag);
        llBottomRow = view.findViewById(R.id.llBottomRow);
        vDrag = view.findViewById(R.id.vDrag);
        // Runs once on first draw, when vDrag has a height; removing itself first stops it running
        // on later frames. With a 1080-pixel-wide display and coverSize 768, coverDestX = 540 -
        // 384 = 156.
        vDrag.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                vDrag.getViewTreeObserver().removeOnPreDrawListener(this);

                coverDestX = widgetWidth / 2 - (coverSize / 2);
                coverDestY = vDrag.getHeight();

                return true;
            }
        });

        ((BaseActivity) getActivity()).setDragView(vDrag);

        listView = view.findViewById(R.id.lvQueue);
        listView.setFastScrollEnabled(false);

        // The screen starts in the collapsed look, with share, context menu and the open-panel
        // title hidden.
        ibShare.setVisibility(View.INVISIBLE);
        ibContextMenu.setVisibility(View.INVISIBLE);
        tvTitle.setVisibility(View.INVISIBLE);

        slidingUpPanelLayout = view.findViewById(R.id.sliding_layout);
        // Runs once on first draw. It captures the start positions and size, makes llDrag half the
        // screen height, pads the list bottom by half the height minus 101 dp, and disables the
        // list to match the closed queue.
        llTitle.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                llTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                titleX = llTitle.getX();
                titleY = llTitle.getY();
                coverX = imgCoverMini.getX();
                coverY = imgCoverMini.getY();

                sizeX = imgCoverMini.getWidth();
                sizeY = imgCoverMini.getHeight();

                imgCoverMini.setPivotX(0);
                imgCoverMini.setPivotY(0);

                playerX = llPlayer.getX();
                playerY = llPlayer.getY();

                ViewGroup.LayoutParams lp = llDrag.getLayoutParams();
                lp.height = widgetHeight / 2;
                llDrag.setLayoutParams(lp);

                listView.setPadding(0, 0, 0, (int) ((widgetHeight / 2) - DimenUtils.dpToPx(101f)));

                listView.setEnabled(false);
                return true;
            }
        });

        /**
         * Initialize player controls and seek bar
         */
        initPlayerControls(view);

        // When scrolling stops, the list smooth-scrolls to the first visible row last reported by
        // onScroll, so it rests on a row boundary.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            int firstVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE)
                    listView.post(() -> listView.smoothScrollToPosition(firstVisible));

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                firstVisible = firstVisibleItem;
            }
        });

        ((BaseActivity) getActivity()).addPanelSlideListener(slidingListener);
        // Animates while the queue panel slides, with an offset from 0 (closed) to 1 (open). Title
        // and player controls move to x = widgetWidth / 4.5 (240 on a 1080-wide display) under the
        // cover and shrink to 80 and 90 percent, while shuffle and repeat fade out.
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

                llTitle.setX(titleX + ((widgetWidth / 4.5F) - titleX) * slideOffset);
                llTitle.setY(titleY + ((coverDestY + 15) - titleY) * slideOffset);
                llTitle.setScaleX((float) (1f - 0.2 * slideOffset));
                llTitle.setScaleY((float) (1f - 0.2 * slideOffset));

                llPlayer.setX(playerX + ((widgetWidth / 4.5F) - playerX) * slideOffset);
                llPlayer.setY(playerY + ((coverDestY + llTitle.getHeight() + 15) - playerY) * slideOffset);
                llPlayer.setScaleX((float) (1f - 0.1 * slideOffset));
                llPlayer.setScaleY((float) (1f - 0.1 * slideOffset));

                chkShuffle.setAlpha(1 - slideOffset);
                chkRepeat.setAlpha(1 - slideOffset);

                ibArrow.setRotation(90 + (180 * slideOffset));

                imgCoverMini.setLeft(0);
                // The mini cover slides from coverDestX + 10 to coverDestX / 2 + 10, the same x
                // each state change below pins it to.
                imgCoverMini.setX(coverDestX + 10 + ((coverDestX / 2) - coverDestX) * slideOffset);

                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) imgCoverMini.getLayoutParams();
                // The size runs from coverSize - 20 at 0 to 0.55 * coverSize - 40 at 1. With
                // coverSize 768 that is 748 down to 382 pixels.
                rl.width =  (int) ((coverSize - 20) + ((coverSize * 0.55) - coverSize - 20) * slideOffset);
                rl.height = (int) ((coverSize - 20) + ((coverSize * 0.55) - coverSize - 20) * slideOffset);
                imgCoverMini.setLayoutParams(rl);

                // Any offset above 0.01 hides the cover flow. Below that its alpha equals the tiny
                // offset, and COLLAPSED later restores it to 1.
                if (slideOffset > 0.01)
                    mCoverFlow.setAlpha(0f);
                else
                    mCoverFlow.setAlpha(slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState panelStateLast, SlidingUpPanelLayout.PanelState panelStateCurrent) {
                // The layout params are edited per state and applied once at the end of the
                // switch.
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) imgCoverMini.getLayoutParams();
                switch (panelStateCurrent) {
                    case COLLAPSED:
                        // Posted like the other row selections: the row after the current track,
                        // clamped to the last row.
                        listView.post(() -> {
                            if (PlaybackController.get().getPositionInOrder() + 1 >= tracks.size())
                                listView.setSelection(tracks.size() - 1);
                            else listView.setSelection(PlaybackController.get().getPositionInOrder() + 1);
                        });

                        // Closed: the list ignores touches, the cover flow replaces the mini
                        // cover, vDrag becomes the activity's drag view, and the cover aligns to
                        // the right.
                        listView.setEnabled(false);
                        imgCoverMini.setVisibility(View.INVISIBLE);
                        mCoverFlow.setVisibility(View.VISIBLE);
                        ((BaseActivity) getActivity()).setDragView(vDrag);
                        mCoverFlow.setAlpha(1f);
                        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);

                        imgCoverMini.setX(coverDestX / 2 + 10);
                        break;
                    case EXPANDED:
                        // Open: the list takes touches, the mini cover replaces the cover flow,
                        // and the seek row becomes the activity's drag view. Passing 0 removes the
                        // right-alignment rule again.
                        listView.setEnabled(true);
                        imgCoverMini.setVisibility(View.VISIBLE);
                        mCoverFlow.setVisibility(View.INVISIBLE);
                        ((BaseActivity) getActivity()).setDragView(rlSeek);
                        imgCoverMini.setLayoutParams(rl);
                        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

                        imgCoverMini.setX(coverDestX / 2 + 10);
                        break;
                    case ANCHORED:
                        break;
                    case HIDDEN:
                        break;
                    case DRAGGING:
                        // Dragging: both covers are visible, the list is disabled until the panel
                        // stops, and the seek row stays the drag view.
                        listView.setEnabled(false);
                        imgCoverMini.setVisibility(View.VISIBLE);
                        mCoverFlow.setVisibility(View.VISIBLE);
                        ((BaseActivity) getActivity()).setDragView(rlSeek);
                        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

                        imgCoverMini.setX(coverDestX / 2 + 10);
                        break;
                }

                imgCoverMini.setLayoutParams(rl);
            }
        });

        // Runs synchronously, so display sizes are ready for bindViews and for both pre-draw
        // listeners.
        calculateSizes();
    }

    /**
     * Connects the cover flow adapter, sets the initial favourite and download icons for
     * currentTrackId, and attaches the click handlers. endUpdateTrackInfo refreshes the icons
     * again for each new track.
     */
    private void bindViews() {
        mAdapter = new CoverFlowAdapter(getActivity(), tracks, coverSize);
        mCoverFlow.setAdapter(mAdapter);

        if (DataProvider.get().isTrackFavourite(currentTrackId))
            ibFav.setImageResource(R.drawable.ic_player_favourite_active);
        else
            ibFav.setImageResource(R.drawable.ic_player_favourite);

        // Any status other than DEFAULT shows the active download icon.
        if (TrackStatusInformer.getStatus(currentTrackId) != TrackStatusInformer.DEFAULT)
            ibDownload.setImageResource(R.drawable.ic_player_download_active);
        else
            ibDownload.setImageResource(R.drawable.ic_player_download);

        ibShare.setOnClickListener(clickShare);
        ibDownload.setOnClickListener(clickDownload);
        ibFav.setOnClickListener(clickFav);
        ibStreamingQuality.setOnClickListener(clickQuality);
        chkShuffle.setOnClickListener(clickShuffle);
        chkRepeat.setOnClickListener(clickRepeat);
        ibBack.setOnClickListener(clickBack);
        ibContextMenu.setOnClickListener(clickContext);

        bindFancyCoverFlow();
    }

    private void bindFancyCoverFlow() {
        // Any touch on the cover flow restarts the selection delay of the timer
        mCoverFlow.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startedTime = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    startedTime = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    startedTime = 0;
                    break;
            }
            // Returning false lets the cover flow still handle the gesture itself.
            return false;
        });

        mCoverFlow.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
                // Each selection change pulls the counter back by 100 ms, lengthening the wait
                // while the flow keeps moving. A counter of 0 is left as it is.
                if (startedTime != 0)
                    startedTime -= 100;
            }
            @Override
            public void onNothingSelected(EcoGalleryAdapterView<?> parent) {

            }
        });

        // Flat cover flow: no rotation, unselected covers at 0.9 scale and alpha with no
        // saturation, one-second animations and a spacing of 10.
        mCoverFlow.setMaxRotation(0);

        mCoverFlow.setUnselectedAlpha(0.9f);
        mCoverFlow.setUnselectedSaturation(0f);
        mCoverFlow.setUnselectedScale(0.9f);

        mCoverFlow.setScaleDownGravity(0.5f);
        mCoverFlow.setAnimationDuration(1000);
        mCoverFlow.setSpacing(10);

    }

    @Override
    public void onResume() {
        super.onResume();

        updateRepeatShuffle();

        /**
         * Init info. Update or not update cover and progress
         */
        updateInfo(true);

        /**
         * Ui on playback in current state
         */
        updatePausePlay();

        /**
         * Register BroadcastReceiver
         */
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(updatePlayerUiReceiver, new IntentFilter("no.rensavo.UPDATE_PLAYER_UI"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(offlineSyncReceiver, new IntentFilter("no.rensavo.OFFLINE_SYNC"));

        // Requests run after registration, so dataReceiver is already listening when a queue
        // broadcast comes back.
        renewData();

        modeLocal = ValidationUtils.present(PlaybackController.get().getLocalFile());

        // Forces the next endUpdateTrackInfo past its same-track check, so duration, icons and
        // cover are redrawn.
        lastTrackId = "-1";

        checkPlayerVisibility();
    }

    @Override
    public void onPause() {
        // Unregisters the same three receivers registered in onResume.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(updatePlayerUiReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(offlineSyncReceiver);
        super.onPause();

        // Applies the activity transition override on the first pause only.
        if (!newAnimation) {
            getActivity().overridePendingTransition(R.anim.fade_in_50, R.anim.push_out_to_bottom);
            newAnimation = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView schedules a new task for the new views.
        settleTask.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Timer is cancelled only here. A cancelled Timer accepts no new tasks, and a
        // destroyed fragment does not run onCreateView again.
        timer.cancel();
    }

    @Override
    protected void onUiEnabled(boolean isEnabled) {
        super.onUiEnabled(isEnabled);
        chkShuffle.setEnabled(isEnabled);
        chkRepeat.setEnabled(isEnabled);
    }

    /**
     * Empty hooks: neighbour tracks, playback events and episodes draw nothing on this screen.
     */
    @Override
    void updatePreviousTrack(Track track) {

    }

    @Override
    void updateNextTrack(Track track) {

    }

    @Override
    void handlePlaybackEvent(int type) {

    }

    @Override
    void endUpdateTrackInfo(Track track) {
        /**
         * Check track and gui elements for null.
         */
        if (track == null) {
            Logger.e(".unexpected    ", "FullscreenPlayerFragment:endUpdateTrackInfo; track=null");
            RuntimeLogger.add("Unexpected: FullscreenPlayerFragment:endUpdateTrackInfo; track=null", true);
            return;
        }
        if (track.title == null) {
            Logger.e(".unexpected    ", "FullscreenPlayerFragment:endUpdateTrackInfo; track.title=null");
            RuntimeLogger.add("Unexpected: FullscreenPlayerFragment:endUpdateTrackInfo; track.title=null", true);
            return;
        }
        if (getView() == null) {
            Logger.e(".unexpected    ", "FullscreenPlayerFragment:endUpdateTrackInfo; getview()=null");
            RuntimeLogger.add("Unexpected: FullscreenPlayerFragment:endUpdateTrackInfo; getview()=null", true);
            return;
        }
        if (getView().findViewById(R.id.txtTrackName) == null) {
            Logger.e(".unexpected    ", "FullscreenPlayerFragment:endUpdateTrackInfo; findViewById(R.id.txtTrackName)=null");
            RuntimeLogger.add("Unexpected: FullscreenPlayerFragment:endUpdateTrackInfo; findViewById(R.id.txtTrackName)=null", true);
            return;
        }

        // Re-syncs the cover flow to position + 1 and the queue list to the row after the current
        // track, then redraws the list.
        if (tracks.size() > 0 && PlaybackController.get().getPositionInOrder() < tracks.size()) {
            mCoverFlow.setSelection(PlaybackController.get().getPositionInOrder() + 1);

            listView.post(() -> {
                if (PlaybackController.get().getPositionInOrder() + 1 >= tracks.size())
                    listView.setSelection(tracks.size() - 1);
                else listView.setSelection(PlaybackController.get().getPositionInOrder() + 1);
            });

            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        ((TextView) getView().findViewById(R.id.txtTrackName)).setText(track.title);
        String artistTitle = "";
        if (ValidationUtils.present(track.artistTitle)) {
            artistTitle = track.artistTitle;
        }
        ((TextView) getView().findViewById(R.id.txtArtistAndAlbum)).setText(artistTitle.equals("") ? "" : artistTitle);
        txtTrackNameTop.setText(track.title);
        txtArtistAndAlbumTop.setText(artistTitle.equals("") ? "" : artistTitle);

        txtTrackNameBottom.setTextColor(getActivity().getResources().getColor(R.color.selected_track));
        txtTrackNameBottom.setText(track.title);
        txtArtistBottom.setText(track.artistTitle);


        // Same track as last time: only the labels above are refreshed.
        if (track.id.equals(lastTrackId))
            return;

        // While the stream URL is still being fetched, progress and time start at zero unless an
        // error message is showing. Once fetching is done, the error flag is cleared.
        if (PlaybackController.get().isFetchingUrl()) {
            if (!isShowingErrorMessage) {
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
                if (txtCurrentTime != null)
                    txtCurrentTime.setText(FormatHelper.formatDuration(0L, PlaybackController.get().getPlaybackSpeed()));
            }
        } else {
            isShowingErrorMessage = false;
        }

        ((TextView) getView().findViewById(R.id.txtDuration)).setText(FormatHelper.formatDuration(track.duration, PlaybackController.get().getPlaybackSpeed()));
        // The seek range is the track duration, in the units the seek listener later passes to
        // seekTo.
        progressBar.setMax(track.duration);

        if (DataProvider.get().isTrackFavourite(currentTrackId))
            ibFav.setImageResource(R.drawable.ic_player_favourite_active);
        else
            ibFav.setImageResource(R.drawable.ic_player_favourite);

        if (TrackStatusInformer.getStatus(currentTrackId) != TrackStatusInformer.DEFAULT)
            ibDownload.setImageResource(R.drawable.ic_player_download_active);
        else
            ibDownload.setImageResource(R.drawable.ic_player_download);

        updateProgress();
        updateCover(track.coverUrl);

        lastTrackId = track.id;
    }

    @Override
    void updateError() {
        ((TextView) getView().findViewById(R.id.txtTrackName)).setText(R.string.playback_error);
    }

    /**
     * Method for updating player UI on track or other change.
     */
    @Override
    void updateRadio(Radio radio) {
        /**
         * Activity can be null when the fragment is detached
         */
        if (getActivity() == null)
            return;

        // Lets the activity react to the content change before player visibility is checked again.
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).onContentChanged();

        checkPlayerVisibility();
    }

    @Override
    void updateLocalFile(LocalMedia localFile) {
        /**
         * Activity can be null when the fragment is detached
         */
        if (getActivity() == null)
            return;

        /**
         * A stream takes precedence over a local file
         */
        if (PlaybackController.get().getStream() != null)
            return;

        // Without a local file every streaming control is visible again. Share, context menu and
        // tvTitle follow the activity panel and stay hidden while it is collapsed.
        if (localFile == null) {
            modeLocal = false;
            chkRepeat.setVisibility(View.VISIBLE);
            chkShuffle.setVisibility(View.VISIBLE);
            ibFav.setVisibility(View.VISIBLE);
            ibStreamingQuality.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            btnBw.setVisibility(View.VISIBLE);
            btnFw.setVisibility(View.VISIBLE);
            txtCurrentTime.setVisibility(View.VISIBLE);
            txtEndTime.setVisibility(View.VISIBLE);
            mCoverFlow.setVisibility(View.VISIBLE);
            ibDownload.setVisibility(View.VISIBLE);

            if (getActivity() != null && ((BaseActivity) getActivity()).getSlidingUpPanelLayout().getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                ibContextMenu.setVisibility(View.INVISIBLE);
                ibShare.setVisibility(View.INVISIBLE);
                tvTitle.setVisibility(View.INVISIBLE);
            } else {
                ibContextMenu.setVisibility(View.VISIBLE);
                ibShare.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
            }

            llBottomRow.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.txtTrackName).setVisibility(View.VISIBLE);
        } else {
            // Local mode hides repeat, shuffle, favourite, quality, the skip buttons, download,
            // share, the context menu, the cover flow and the bottom row. It resets lastTrackId so
            // the next track redraws fully.
            modeLocal = true;
            lastTrackId = "-1";

            chkRepeat.setVisibility(View.INVISIBLE);
            chkShuffle.setVisibility(View.INVISIBLE);
            ibFav.setVisibility(View.INVISIBLE);
            ibStreamingQuality.setVisibility(View.INVISIBLE);

            if (getActivity() != null && ((BaseActivity) getActivity()).getSlidingUpPanelLayout().getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                tvTitle.setVisibility(View.INVISIBLE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.VISIBLE);
            btnBw.setVisibility(View.INVISIBLE);
            btnFw.setVisibility(View.INVISIBLE);
            txtCurrentTime.setVisibility(View.VISIBLE);
            ibContextMenu.setVisibility(View.INVISIBLE);
            txtEndTime.setVisibility(View.VISIBLE);
            mCoverFlow.setVisibility(View.INVISIBLE);
            ibDownload.setVisibility(View.INVISIBLE);
            ibShare.setVisibility(View.INVISIBLE);

            llBottomRow.setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.txtTrackName).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.txtTrackName)).setText(localFile.displayName);
            ((TextView) getView().findViewById(R.id.txtArtistAndAlbum)).setText(localFile.artist);
            txtTrackNameTop.setText(localFile.displayName);
            txtArtistAndAlbumTop.setText(localFile.artist);
            // For local files the seek range comes from the controller's duration.
            progressBar.setMax((int) PlaybackController.get().getDuration());

            // Loads the file's cover into the mini cover and its blur into llBack. The callback
            // stores the colour and sets the status bar by panel state, in the same way as
            // updateCover.
            GlideUtils.getLocalFileCoverAndBlur(getActivity(),
                    localFile.path,
                    imgCoverMini,
                    R.drawable.cover_stub_128,
                    llBack,
                    (backgroundColor1, status) -> {
                        backgroundColor = backgroundColor1;

                        if (getActivity() == null) return;
                        if (((BaseActivity) getActivity()).getSlidingUpPanelLayout().getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                            if (Build.VERSION.SDK_INT >= 21) {
                                Window window = getActivity().getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.setStatusBarColor(getResources().getColor(R.color.main_color));
                            }
                        } else if (((BaseActivity) getActivity()).getSlidingUpPanelLayout().getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                            if (Build.VERSION.SDK_INT >= 21) {
                                Window window = getActivity().getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.setStatusBarColor(backgroundColor);
                            }
                        }
                    });
            // The full-size cover view gets the same local file cover.
            GlideUtils.getLocalFileCover(localFile.path, imgCover, R.drawable.cover_stub_128);
        }

        if (getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).onContentChanged();

        checkPlayerVisibility();
    }

    /**
     * Shows the player when a track id or a local file is present, hides it otherwise.
     */
    private void checkPlayerVisibility() {
        // Shows the player for a track id other than "-1", or for a present local file; a current
        // id of "-1" with no local file hides it.
        if ((ValidationUtils.present(currentTrackId) && !currentTrackId.equals("-1"))
                || ValidationUtils.present(PlaybackController.get().getLocalFile()))
            ((BaseActivity) getActivity()).setVisibilityPlayer(true);
        else
            ((BaseActivity) getActivity()).setVisibilityPlayer(false);
    }

    public void updateRepeatShuffle() {
        // Redraws the repeat icon, then picks the shuffle icon from the controller's shuffle flag.
        updateRepeat();
        if (!PlaybackController.get().getShuffle())
            chkShuffle.setImageResource(R.drawable.ic_player_shuffle);
        else
            chkShuffle.setImageResource(R.drawable.ic_player_shuffle_active);
    }

    private void updateRepeat() {
        // The button is disabled while its icon changes and enabled afterwards. A repeat value
        // other than none, single or all keeps the previous icon.
        chkRepeat.setEnabled(false);

        if (PlaybackController.get().getRepeat() == null || PlaybackController.get().getRepeat().equals("none")) {
            chkRepeat.setImageResource(R.drawable.ic_player_repeate);
        } else if (PlaybackController.get().getRepeat().equals("single")) {
            chkRepeat.setImageResource(R.drawable.ic_player_repeate_one);
        } else if (PlaybackController.get().getRepeat().equals("all")) {
            chkRepeat.setImageResource(R.drawable.ic_player_repeate_all);
        }

        chkRepeat.setEnabled(true);
    }

    private void updateCover(String coverUrl) {
        // Loads the sharp cover into imgCover and the blurred one into llBack with imgCoverMini.
        // The callback keeps backgroundColor for later EXPANDED events and sets the status bar
        // now: main_color when collapsed, the cover colour when expanded.
        GlideUtils.load(getActivity(),
                coverUrl,
                R.drawable.cover_stub_512,
                imgCover);

        GlideUtils.loadAndBlur(getActivity(),
                coverUrl,
                R.drawable.cover_stub_512,
                imgCoverMini,
                llBack,
                (backgroundColor1, status) -> {
                    backgroundColor = backgroundColor1;
                    if (getActivity() == null) return;
                    if (((BaseActivity) getActivity()).getSlidingUpPanelLayout().getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            Window window = getActivity().getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.setStatusBarColor(getResources().getColor(R.color.main_color));
                        }
                    } else if (((BaseActivity) getActivity()).getSlidingUpPanelLayout().getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            Window window = getActivity().getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.setStatusBarColor(backgroundColor);
                        }
                    }
                });
    }

    /**
     * Acts only for a plain queue or a Radio without a name. It requests the queue by its track
     * ids, and when currentTrackId is still "-1" or empty it first takes the id from the
     * controller and requests that track's info.
     */
    private void renewData() {

        /**
         * Request Player TrackQueue
         */
        if (PlaybackController.get().getStream() == null ||
                (PlaybackController.get().getStream() instanceof Radio && (((Radio) PlaybackController.get().getStream()).name == null)))
            DataProvider.get().requestQueuePlaylistTI(PlaybackController.get().getTrackQueue().getTracksIDs());

        /**
         * Request Current Track Info
         */
        if ((PlaybackController.get().getStream() == null ||
                (PlaybackController.get().getStream() instanceof Radio && (((Radio) PlaybackController.get().getStream()).name == null))) &&
                (currentTrackId.equals("-1") || currentTrackId.equals(""))) {
            currentTrackId = PlaybackController.get().getCurrentTrackId();
            DataProvider.get().requestTrack(currentTrackId, "network", "GetTrackV2Player");
        }
    }

    BroadcastReceiver offlineSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OfflineSyncEvent message = intent.getParcelableExtra("OfflineSyncEvent");

            // Only track-started and track-removed events refresh the download icon; other event
            // types are ignored.
            if (message.type == OfflineSyncEvent.TYPE_TRACK_STARTED || message.type == OfflineSyncEvent.TYPE_TRACK_REMOVED)
                if (TrackStatusInformer.getStatus(currentTrackId) != TrackStatusInformer.DEFAULT)
                    ibDownload.setImageResource(R.drawable.ic_player_download_active);
                else
                    ibDownload.setImageResource(R.drawable.ic_player_download);
        }
    };

    public boolean onContextItemSelected(int pos, CharSequence[] items) {
        // Items are matched by their label text, so they must equal the string resources exactly.
        // The action runs for the menu_share_facebook label, or for a user who is not a visitor
        // and has a subscription; anyone else gets the blur dialog. It always returns true.
        if (items[pos].equals(getResources().getString(R.string.menu_share_facebook))
                || (!LoginManager.get().isVisitor()
                && LoginManager.get().hasSubscription())) {
            if (items[pos].equals(getResources().getString(R.string.trackmenu_add_to_favourites))) {
                GAHelper.sendPlayer("Add to favorites", currentTrackId);
                ChangesManager.get().favouriteTrack(currentTrackId, true);
                ibFav.setImageResource(R.drawable.ic_player_favourite_active);
            } else if (items[pos].equals(getResources().getString(R.string.trackmenu_remove_from_favourites))) {
                GAHelper.sendPlayer("Unfavorite", currentTrackId);
                ChangesManager.get().favouriteTrack(currentTrackId, false);
                ibFav.setImageResource(R.drawable.ic_player_favourite);
            } else if (items[pos].equals(getResources().getString(R.string.trackmenu_add_to_playlist))) {
                Intent intent = new Intent(getActivity(), AddToPlaylistActivity.class);
                intent.putExtra("TrackId", currentTrackId);
                intent.putExtra("FromPlaylistId", "-1");
                startActivity(intent);
            }
        } else {
            AlertDialogContextMenu.createBlurDialog(getActivity());
        }
        return true;
    }

    private void calculateSizes() {
        // Reads the display size in pixels. For example, 1080 x 1920 gives coverSize = (int) (1920
        // * 0.4) = 768.
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widgetWidth = size.x;
        widgetHeight = size.y;
        coverSize = (int) (widgetHeight * 0.4);
    }

    @Override
    public void initProgressBar(View parent) {
        // After the base setup, attaches this screen's seek listener and tints bar and thumb with
        // main_color; the casts require progressBar to be a SeekBar.
        super.initProgressBar(parent);
        ((SeekBar) progressBar).setOnSeekBarChangeListener(seekListener);

        progressBar.getProgressDrawable().setColorFilter(getActivity().getResources().getColor(R.color.main_color), PorterDuff.Mode.MULTIPLY);
        ((SeekBar) progressBar).getThumb().setColorFilter(getActivity().getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    void hidePlayerEvent(int type) {
        // Hiding the player stops playback whatever the event type.
        PlaybackController.get().stop();
    }

    @Override
    void endUpdateEpisodeInfo(Episode episode) {

    }
}
