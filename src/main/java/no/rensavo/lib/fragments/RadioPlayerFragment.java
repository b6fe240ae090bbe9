/*
 * Runs the full-screen player inside the activity's sliding-up panel. It shows a cover flow of the
 * playback queue, track title and artist, a seek bar, a next-up preview, and a cover that moves
 * and grows between the mini player and the expanded view. onCreateView binds the views, measures
 * the screen, starts a 50 ms settle timer and wires the cover flow and buttons; the timer turns a
 * cover flow selection that has rested for a second into a PlaybackController queue position.
 * Receivers registered in onResume and removed in onPause refill the shared tracks list, and
 * endUpdateTrackInfo then refreshes text, progress and cover. The panel listener scales positions,
 * sizes and alphas by slide offset and switches status bar color and control visibility on each
 * panel state.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.gpmusic.R;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.adapters.CoverFlowAdapter;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.dialog.bottomsheet.StreamingQualityBottomSheet;
import no.rensavo.lib.dialog.bottomsheet.TrackBottomSheet;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.ListData;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.model.Radio;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FormatHelper;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

import us.feras.ecogallery.EcoGalleryAdapterView;

/**
 * Fields such as btnBw, btnFw, txtCurrentTime, txtEndTime, currentTrackId, lastTrackId and
 * isShowingErrorMessage come from BasePlayerFragment and are used here alongside the
 * ButterKnife-bound views below.
 */
public class RadioPlayerFragment extends BasePlayerFragment {

    @BindView(R.id.imgCover)
    ImageView imgCover;
    @BindView(R.id.rootView)
    RelativeLayout rootView;
    @BindView(R.id.ibStreamingQuality)
    ImageButton ibStreamingQuality;
    @BindView(R.id.ibShare)
    ImageButton ibShare;
    @BindView(R.id.chkPre)
    CheckBox chkPre;
    @BindView(R.id.chkTre)
    CheckBox chkTre;
    @BindView(R.id.ibBack)
    ImageButton ibBack;
    @BindView(R.id.ibContextMenu)
    ImageButton ibContextMenu;
    @BindView(R.id.llBack)
    RelativeLayout llBack;
    @BindView(R.id.llTitle)
    LinearLayout llTitle;
    @BindView(R.id.llPlayer)
    LinearLayout llPlayer;
    @BindView(R.id.imgCoverMini)
    ImageView imgCoverMini;
    @BindView(R.id.vDrag)
    View vDrag;

    @BindView(R.id.coverflow)
    FancyCoverFlow mCoverFlow;
    @BindView(R.id.rlSeek)
    RelativeLayout rlSeek;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.chkPlayPause)
    ImageView chkPlayPause;
    @BindView(R.id.imgForward)
    ImageView imgForward;
    @BindView(R.id.imgBackward)
    ImageView imgBackward;
    @BindView(R.id.txtTrackName)
    TextView txtTrackName;
    @BindView(R.id.txtArtistAndAlbum)
    TextView txtArtistAndAlbum;
    @BindView(R.id.txtPlayTime)
    TextView txtPlayTime;
    @BindView(R.id.progressBar)
    SeekBar progressBar;
    @BindView(R.id.txtDuration)
    TextView txtDuration;
    @BindView(R.id.txtTrackNameBottom)
    TextView txtTrackNameBottom;
    @BindView(R.id.txtArtistBottom)
    TextView txtArtistBottom;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; after unbinding,
     * the bound view fields are null, which is why listeners and posted work check them.
     */
    Unbinder unbinder;
    /**
     * Makes onPause apply its exit transition only once per fragment instance.
     */
    private boolean newAnimation = false;
    private CoverFlowAdapter mAdapter;
    /**
     * Playback queue shown by the cover flow: index i here is queue position i and cover flow slot
     * i + 1. dataReceiver clears and refills it in place, so the instance given to
     * CoverFlowAdapter stays the same.
     */
    final List<Track> tracks = Collections.synchronizedList(new ArrayList<>());
    /**
     * The first time startedTime reaches 1000, the timer only clears this flag, so the selection
     * present when the view starts is not acted on.
     */
    private boolean isFirstRun = true;
    boolean timerStated = true;
    /**
     * Milliseconds since the cover flow was last touched, advanced by the timer and reset to 0 by
     * the touch listener; capped at 1500 so it stays past the 1000 trigger until touched again.
     */
    private long startedTime = 0;
    /**
     * One Timer per fragment instance, cancelled in onDestroy; a cancelled Timer cannot schedule
     * again, so initTimer must not run after that.
     */
    final Timer timer = new Timer();
    private TimerTask settleTask;
    /**
     * Every timer tick is posted here, so startedTime and the views are changed only on the main
     * thread, like the touch and selection listeners that also write startedTime.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Mini-player geometry read in the llTitle pre-draw listener: the title's layout position and
     * the mini cover's position and size, used as the collapsed end of each interpolation in
     * onPanelSlide.
     */
    private float titleY = 0;
    private float titleX = 0;
    private float coverX = 0;
    private float coverY = 0;
    /**
     * Expanded end of the cover animation, set on the first draw of vDrag: horizontally centered
     * for a coverSize-wide cover and just below the drag area.
     */
    private float coverDestX = 0;
    private float coverDestY = 0;
    private float sizeX = 0;
    private float sizeY = 0;

    /**
     * Display size in pixels from calculateSizes; coverSize is 40 percent of the height.
     */
    int widgetWidth = 0;
    int widgetHeight = 0;
    int coverSize = 0;
    /**
     * Color passed back by the cover load in updateCover and used as the status bar color while
     * expanded; 0 until the first cover has loaded.
     */
    int backgroundColor = 0;

    /**
     * Ticks every 50 ms from the Timer and is handled on the main thread. startedTime counts milliseconds since the last
     * touch on the cover flow, and the queue is acted on only when it lands exactly on 1000 (the
     * 20th tick). Every change to startedTime must keep it a multiple of 50, or the equality check
     * is never hit.
     */
    public void initTimer() {
        // The task is kept so onDestroyView can cancel it, while the Timer itself lives until
        // onDestroy.
        timer.schedule(settleTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(() -> {
                startedTime += 50;
                if (startedTime == 1000) {
                    // A false timerStated consumes this settle by turning itself back on instead
                    // of changing playback.
                    if (!timerStated) {
                        timerStated = true;
                    } else if (isFirstRun) {
                        isFirstRun = false;
                    } else {
                        // A runnable posted before onDestroyView cancelled the task can still run
                        // after the views were unbound, leaving mCoverFlow null.
                        if (mCoverFlow == null) {
                            return;
                        }
                        // Slot 0 and slot tracks.size() + 1 are the two edges beyond the queue;
                        // with 5 tracks those are slots 0 and 6, while slots 1 to 5 map to
                        // positions 0 to 4.
                        if (mCoverFlow.getSelectedItemPosition() == 0 || mCoverFlow.getSelectedItemPosition() == tracks.size() + 1) {
                            if (mCoverFlow.getSelectedItemPosition() == 0) {
                                // Settling on the leading edge slot restarts from the first track.
                                PlaybackController.get().setPositionInOrder(0);
                                PlaybackController.get().doPlayTrackContainer(true);

                            } else {
                                // Settling on the trailing edge advances playback instead of
                                // selecting a queue entry.
                                PlaybackController.get().next();
                            }
                        } else {
                            // Playback restarts only when the settled slot differs from the
                            // current position: slot 3 with position 2 already playing does
                            // nothing, while slot 4 sets position 3 and plays it.
                            if (PlaybackController.get().getPositionInOrder() != mCoverFlow.getSelectedItemPosition() - 1) {
                                PlaybackController.get().setPositionInOrder(mCoverFlow.getSelectedItemPosition() - 1);
                                PlaybackController.get().doPlayTrackContainer(true);
                            }
                        }
                    }
                }
                // Capping keeps the counter bounded and above 1000, so no second action happens
                // before the next touch resets it; at 1500 each tick goes to 1550 and back to
                // 1500.
                if (startedTime > 1500) {
                    startedTime = 1500;
                }
                });
            }
        }, 0, 50);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fullscreen_player_radio, container, false);
        unbinder = ButterKnife.bind(this, view);
        // initViews runs before bindViews because its calculateSizes call sets coverSize, which
        // bindViews passes to CoverFlowAdapter.
        initViews(view);
        initTimer();
        bindViews();
        TypefaceUtils.overrideTextFonts(view, TextView.class, TypefaceUtils.FontType.TelenorLight);
        TypefaceUtils.overrideTextFonts(view, EditText.class, TypefaceUtils.FontType.TelenorLight);
        TypefaceUtils.overrideTextFonts(view, CheckBox.class, TypefaceUtils.FontType.TelenorLight);

        return view;
    }

    private void initViews(View view) {
        // Runs on the first frame, after calculateSizes has set widgetWidth and coverSize, and
        // computes the expanded cover target. Example: a 1080 x 1920 display gives coverSize 768
        // and coverDestX 540 - 384 = 156.
        vDrag.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // While the fragment has no view yet, the listener stays registered and tries
                // again on the next frame; once a view exists it removes itself, so the values are
                // read once.
                if (getView() != null) {
                    vDrag.getViewTreeObserver().removeOnPreDrawListener(this);
                    coverDestX = widgetWidth / 2 - coverSize / 2;
                    coverDestY = vDrag.getHeight();
                }
                return true;
            }
        });
        ((BaseActivity) getActivity()).setDragView(vDrag);
        // Share, context menu and title start hidden, matching the collapsed panel;
        // onPanelStateChanged and updateRadio show them again.
        ibShare.setVisibility(View.INVISIBLE);
        ibContextMenu.setVisibility(View.INVISIBLE);
        tvTitle.setVisibility(View.INVISIBLE);
        // Captures the mini-player layout on the first frame, before onPanelSlide has moved
        // anything.
        llTitle.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (getView() != null) {
                    llTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                    titleX = llTitle.getX();
                    titleY = llTitle.getY();
                    coverX = imgCoverMini.getX();
                    coverY = imgCoverMini.getY();
                    sizeX = imgCoverMini.getWidth();
                    sizeY = imgCoverMini.getHeight();
                    imgCoverMini.setPivotX(0.f);
                    imgCoverMini.setPivotY(0.f);
                    // Moves the title bar to the top for the collapsed state; onPanelSlide moves
                    // it back toward titleY as the panel opens.
                    llTitle.setY(0);
                }
                return true;
            }
        });
        initPlayerControls(view);
        ((BaseActivity) getActivity()).addPanelSlideListener(slidingListener);
        // Must run before the first draw so the pre-draw listener above finds widgetWidth and
        // coverSize set.
        calculateSizes();
    }

    /**
     * slideOffset is 0 when collapsed and 1 when expanded; every slide value below is a linear
     * blend between the captured mini geometry and the expanded targets.
     */
    SlidingUpPanelLayout.PanelSlideListener slidingListener = new SlidingUpPanelLayout.PanelSlideListener() {
        // True while a drag is in progress, so the status bar is recolored only on the first
        // DRAGGING report of each drag.
        boolean isDraggable = false;

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            // Slide callbacks can arrive after the views were unbound.
            if (llTitle == null) {
                return;
            }
            // At slideOffset 0.5 the title sits at titleY / 2 and the player controls, seek area
            // and buttons are half transparent.
            llTitle.setY(titleY * slideOffset);
            llPlayer.setAlpha(slideOffset);
            tvTitle.setAlpha(slideOffset);
            rlSeek.setAlpha(slideOffset);
            ibShare.setAlpha(slideOffset);
            ibContextMenu.setAlpha(slideOffset);
            // The back arrow turns from 90 degrees when collapsed to 270 degrees when expanded.
            ibBack.setRotation(90 + (180 * slideOffset));
            // The cover grows from the mini size to coverSize - 20 and sits 10 px right of
            // coverDestX, which keeps it centered in a coverSize slot. Example: with coverSize
            // 768, coverDestX 156, mini cover at x 16 and 48 px wide, offset 0.5 gives x 16 + (166
            // - 16) * 0.5 = 91 and width 48 + (748 - 48) * 0.5 = 398.
            imgCoverMini.setX(coverX + ((coverDestX + 10) - coverX) * slideOffset);
            imgCoverMini.setY(coverY + (coverDestY - coverY) * slideOffset);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgCoverMini.getLayoutParams();
            params.width = (int) (sizeX + ((coverSize - 20) - sizeX) * slideOffset);
            params.height = (int) (sizeY + ((coverSize - 20) - sizeY) * slideOffset);
            imgCoverMini.setLayoutParams(params);
            // The cover flow stays invisible for the whole slide and appears only at full
            // expansion, so the moving cover is the only cover seen until then.
            if (slideOffset > 0.9999) {
                mCoverFlow.setAlpha(slideOffset);
            } else {
                mCoverFlow.setAlpha(0);
            }
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState panelStateLast, SlidingUpPanelLayout.PanelState panelStateCurrent) {
            Logger.e("onPanelStateChanged", "panelStateLast: " + panelStateLast.toString() + " panelStateCurrent: " + panelStateCurrent.toString());
            // Each branch returns early, without changing visibility, when the activity is gone or
            // the views are unbound.
            switch (panelStateCurrent) {
                case DRAGGING:
                    // Applies the app's main color to the status bar on API 21 and above, once per
                    // drag.
                    if (!isDraggable) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            if (getActivity() == null) {
                                return;
                            }
                            Window window = getActivity().getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.setStatusBarColor(getResources().getColor(R.color.main_color));
                        }
                    }
                    if (imgCoverMini == null) {
                        return;
                    }
                    isDraggable = true;
                    imgCoverMini.setVisibility(View.VISIBLE);
                    mCoverFlow.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.VISIBLE);
                    ibShare.setVisibility(View.VISIBLE);
                    ibContextMenu.setVisibility(View.VISIBLE);
                    break;
                case EXPANDED:
                    isDraggable = false;
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (getActivity() == null) {
                            return;
                        }
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        // Uses the color from the current cover, which is 0 while no cover has
                        // loaded.
                        window.setStatusBarColor(backgroundColor);
                    }
                    if (imgCoverMini == null) {
                        return;
                    }
                    ibContextMenu.setVisibility(View.VISIBLE);
                    // The moving mini cover is hidden once expanded, while the cover flow is
                    // visible.
                    imgCoverMini.setVisibility(View.INVISIBLE);
                    tvTitle.setVisibility(View.VISIBLE);
                    ibShare.setVisibility(View.VISIBLE);
                    mCoverFlow.setVisibility(View.VISIBLE);
                    llTitle.setOnClickListener(null);
                    break;
                case COLLAPSED:
                    isDraggable = false;
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (getActivity() == null) {
                            return;
                        }
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getResources().getColor(R.color.main_color));
                    }
                    if (imgCoverMini == null) {
                        return;
                    }
                    imgCoverMini.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.INVISIBLE);
                    mCoverFlow.setVisibility(View.INVISIBLE);
                    ibShare.setVisibility(View.INVISIBLE);
                    ibContextMenu.setVisibility(View.INVISIBLE);
                    // When collapsed, a tap on the title bar runs clickBack; on expansion this
                    // listener is removed again.
                    llTitle.setOnClickListener(clickBack);
                    break;
            }
        }
    };

    private void bindViews() {
        // The adapter receives the shared tracks list and the coverSize computed earlier in
        // initViews.
        mAdapter = new CoverFlowAdapter(getActivity(), tracks, coverSize);
        mCoverFlow.setAdapter(mAdapter);
        ibShare.setOnClickListener(clickShare);
        ibStreamingQuality.setOnClickListener(clickQuality);
        ibBack.setOnClickListener(clickBack);
        ibContextMenu.setOnClickListener(clickContext);
        bindFancyCoverFlow();
    }

    private void bindFancyCoverFlow() {
        // Any touch restarts the settle delay; returning false leaves the event to the cover
        // flow's own handling.
        mCoverFlow.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startedTime = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    startedTime = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    startedTime = 0;
                    break;
            }
            return false;
        });

        mCoverFlow.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
                // Each selection change during the delay pulls startedTime back by 100, two ticks,
                // keeping it a multiple of 50; a value of 0, just set by a touch, is left
                // unchanged.
                if (startedTime != 0) {
                    startedTime -= 100;
                }
            }

            @Override
            public void onNothingSelected(EcoGalleryAdapterView<?> parent) {

            }
        });
        // Flat, non-rotating covers: unselected ones are drawn at 90 percent scale and alpha and
        // fully desaturated, with 10 px spacing and a 1000 ms animation.
        mCoverFlow.setMaxRotation(0);
        mCoverFlow.setUnselectedAlpha(0.9f);
        mCoverFlow.setUnselectedSaturation(0.f);
        mCoverFlow.setUnselectedScale(0.9f);
        mCoverFlow.setScaleDownGravity(0.5f);
        mCoverFlow.setAnimationDuration(1000);
        mCoverFlow.setSpacing(10);
        mCoverFlow.setScrollEnabled(false);
        // Consumes every touch on llBack, so none is passed on.
        llBack.setOnTouchListener((v, event) -> true);
    }

    /**
     * Shared by ibBack and, while the panel is collapsed, by llTitle.
     */
    private final View.OnClickListener clickBack = (View v) -> ((BaseActivity) getActivity()).performPanelClick();

    private final View.OnClickListener clickShare = view -> {
        // The playback position is checked against the queue before indexing tracks.
        int position = PlaybackController.get().getPositionInOrder();
        if (position < 0 || position >= tracks.size()) {
            return;
        }
        Track track = tracks.get(position);
        ((BaseActivity) getActivity()).publishTrack(track.id);
    };

    /**
     * Same bounds check as clickShare, so an empty queue or a position of -1 opens nothing.
     */
    private final View.OnClickListener clickContext = (View v) -> {
        int position = PlaybackController.get().getPositionInOrder();
        if (position < 0 || position >= tracks.size()) {
            return;
        }
        Track track = tracks.get(position);
        TrackBottomSheet bottomSheetDialogFragment = new TrackBottomSheet();
        bottomSheetDialogFragment.setTrack(track);
        // When the sheet reports IS_VISITOR, a blur dialog is created on the activity.
        bottomSheetDialogFragment.setUpdateListener((code, text) -> {
            if (code == TrackBottomSheet.IS_VISITOR) {
                AlertDialogContextMenu.createBlurDialog(getActivity());
            }
        });
        bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), "BottomSheet Fragment");
    };

    private final View.OnClickListener clickQuality = (View v) -> {
        StreamingQualityBottomSheet bottomSheetDialogFragment = new StreamingQualityBottomSheet();
        bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), "BottomSheet Fragment");
    };

    @Override
    public void onResume() {
        // Refreshes state that may have changed while paused, before the receivers start
        // delivering updates.
        super.onResume();
        updateRepeatShuffle();
        updateInfo(true);
        updatePausePlay();
        // These three registrations pair with the unregister calls in onPause; adding a receiver
        // in one needs the matching change in the other.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(updatePlayerUiReceiver, new IntentFilter("no.rensavo.UPDATE_PLAYER_UI"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(offlineSyncReceiver, new IntentFilter("no.rensavo.OFFLINE_SYNC"));
        renewData();
        // endUpdateTrackInfo returns early when the track id equals lastTrackId; resetting it
        // makes the next call redo duration, progress and cover.
        lastTrackId = "-1";
        // The player is shown only for a present track id other than "-1".
        if (ValidationUtils.present(currentTrackId) && !currentTrackId.equals("-1")) {
            ((BaseActivity) getActivity()).setVisibilityPlayer(true);
        } else {
            ((BaseActivity) getActivity()).setVisibilityPlayer(false);
        }
        // With a program active, rootView is hidden and the program name becomes the title;
        // otherwise the generic radio station title is used.
        if (PlaybackController.get().getProgram() != null) {
            tvTitle.setText(PlaybackController.get().getProgram().name);
            rootView.setVisibility(View.INVISIBLE);
        } else {
            tvTitle.setText(getResources().getString(R.string.radio_station));
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refills the queue from a trackQueue result and moves the cover flow to the playing slot.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other DataType values are ignored here.
            if (intent.getStringExtra("DataType").equals("trackQueue")) {
                // A broadcast that arrives after detachment must not touch the views.
                if (!isAdded()) {
                    return;
                }
                ListData listData = intent.getParcelableExtra("V2ApiResult");
                tracks.clear();
                tracks.addAll(listData.getFirstList());
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // Selection is position + 1 because slot 0 is the leading edge, so position 0
                // selects slot 1.
                mCoverFlow.setSelection(PlaybackController.get().getPositionInOrder() + 1);
                // Header text is refreshed only when the position indexes into the new list; an
                // empty list or position -1 leaves it as it was.
                if (tracks.size() > 0 && PlaybackController.get().getPositionInOrder() > -1 && PlaybackController.get().getPositionInOrder() < tracks.size()) {
                    endUpdateTrackInfo(tracks.get(PlaybackController.get().getPositionInOrder()));
                }
            }
        }
    };

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(updatePlayerUiReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(offlineSyncReceiver);
        super.onPause();
        // The exit transition override runs on the first pause only.
        if (!newAnimation) {
            getActivity().overridePendingTransition(R.anim.fade_in_50, R.anim.push_out_to_bottom);
            newAnimation = true;
        }
    }

    /**
     * Lets the user scrub the seek bar; while updateRadio has a radio loaded, this listener is
     * detached.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Progress observing is stopped during the drag so periodic updates do not move the
            // thumb under the finger.
            isDragging = true;
            endObserveProgress();
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user drags update the time label; programmatic progress changes are ignored.
            if (!fromUser) {
                return;
            }
            if (txtCurrentTime != null) {
                txtCurrentTime.setText(FormatHelper.formatDuration(progress, PlaybackController.get().getPlaybackSpeed()));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // isDragging is cleared before seeking; then progress and play state are redrawn and
            // observing resumes, in that order.
            isDragging = false;
            seekTo(bar.getProgress());
            updateProgress();
            updatePausePlay();
            startObserveProgress();
        }
    };

    @Override
    protected void onUiEnabled(boolean enabled) {
        super.onUiEnabled(enabled);
    }

    @Override
    public void initProgressBar(View root) {
        super.initProgressBar(root);
        progressBar.setOnSeekBarChangeListener(seekListener);
        // Tints the track and thumb with the app's main color.
        progressBar.getProgressDrawable().setColorFilter(getActivity().getResources().getColor(R.color.main_color), PorterDuff.Mode.MULTIPLY);
        progressBar.getThumb().setColorFilter(getActivity().getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    void hidePlayerEvent(int addValue) {
        // Stops playback; addValue is not read by this override.
        PlaybackController.get().stop();
    }

    /**
     * Replaces the track title with the playback error text.
     */
    @Override
    void updateError() {
        ((TextView) getView().findViewById(R.id.txtTrackName)).setText(R.string.playback_error);
    }

    @Override
    void handlePlaybackEvent(int state) {
    }

    public void updateRepeatShuffle() {
    }

    @Override
    void updateRadio(Radio radio) {
        // Does nothing once detached, since every branch touches activity views.
        if (getActivity() == null) {
            return;
        }
        // Without a radio, the seek bar and its listener are active and the previous button is
        // clickable; share, menu and title follow the panel state and are hidden while collapsed.
        if (radio == null) {
            ibStreamingQuality.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            btnBw.setVisibility(View.INVISIBLE);
            btnFw.setVisibility(View.INVISIBLE);
            txtCurrentTime.setVisibility(View.VISIBLE);
            txtEndTime.setVisibility(View.VISIBLE);
            mCoverFlow.setVisibility(View.VISIBLE);
            if (getActivity() != null && ((BaseActivity) getActivity()).getSlidingUpPanelLayout().getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                ibContextMenu.setVisibility(View.INVISIBLE);
                ibShare.setVisibility(View.INVISIBLE);
                tvTitle.setVisibility(View.INVISIBLE);
            } else {
                ibContextMenu.setVisibility(View.VISIBLE);
                ibShare.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
            }
            btnBw.setImageResource(R.drawable.ic_bw);
            btnBw.setClickable(true);
            progressBar.setOnSeekBarChangeListener(seekListener);
            getView().findViewById(R.id.txtTrackName).setVisibility(View.VISIBLE);
        } else {
            // With a radio, the seek bar is hidden, the previous button shows a disabled icon and
            // is not clickable, and seeking is cut off by removing the listener; share stays
            // visible in every panel state.
            ibStreamingQuality.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            btnBw.setVisibility(View.VISIBLE);
            btnFw.setVisibility(View.VISIBLE);
            ibContextMenu.setVisibility(View.VISIBLE);
            txtCurrentTime.setVisibility(View.VISIBLE);
            txtEndTime.setVisibility(View.VISIBLE);
            mCoverFlow.setVisibility(View.VISIBLE);
            if (getActivity() != null && ((BaseActivity) getActivity()).getSlidingUpPanelLayout().getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                tvTitle.setVisibility(View.INVISIBLE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
            }
            ibShare.setVisibility(View.VISIBLE);
            btnBw.setImageResource(R.drawable.ic_previous_dis);
            btnBw.setClickable(false);
            progressBar.setOnSeekBarChangeListener(null);
            getView().findViewById(R.id.txtTrackName).setVisibility(View.VISIBLE);
        }
        if (getActivity() instanceof BaseActivity) {
            getActivity().onContentChanged();
        }
        if (ValidationUtils.present(currentTrackId) && !currentTrackId.equals("-1")) {
            ((BaseActivity) getActivity()).setVisibilityPlayer(true);
        } else {
            ((BaseActivity) getActivity()).setVisibilityPlayer(false);
        }
    }

    @Override
    void updateLocalFile(LocalMedia localMedia) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof BaseActivity) {
            getActivity().onContentChanged();
        }
        if (ValidationUtils.present(currentTrackId) && !currentTrackId.equals("-1")) {
            ((BaseActivity) getActivity()).setVisibilityPlayer(true);
        } else {
            ((BaseActivity) getActivity()).setVisibilityPlayer(false);
        }
    }

    @Override
    void endUpdateEpisodeInfo(Episode episode) {
    }

    @Override
    void endUpdateTrackInfo(Track track) {
        // Each missing piece (track, title, view, title text view) is logged and stops the update
        // before any view changes.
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
        // A missing artist leaves the second line blank instead of keeping the previous track's
        // text.
        String line3 = "";
        if (ValidationUtils.present(track.artistTitle)) {
            line3 = track.artistTitle;
        }
        txtTrackName.setText(track.title);
        txtArtistAndAlbum.setText(line3);
        // The bottom preview shows the next queued track, or the current one when it is last.
        // Example: with 3 tracks, position 1 shows track 2, position 2 shows track 2 itself, and
        // position -1 shows track 0.
        if (tracks.size() > 0 && PlaybackController.get().getPositionInOrder() < tracks.size()) {
            if (PlaybackController.get().getPositionInOrder() + 1 < tracks.size()) {
                txtTrackNameBottom.setText(tracks.get(PlaybackController.get().getPositionInOrder() + 1).title);
                txtArtistBottom.setText(tracks.get(PlaybackController.get().getPositionInOrder() + 1).artistTitle);
                GlideUtils.load(getActivity(), tracks.get(PlaybackController.get().getPositionInOrder() + 1).coverUrl, R.drawable.cover_stub_512, imgCover);
            } else {
                txtTrackNameBottom.setText(tracks.get(PlaybackController.get().getPositionInOrder()).title);
                txtArtistBottom.setText(tracks.get(PlaybackController.get().getPositionInOrder()).artistTitle);
                GlideUtils.load(getActivity(), tracks.get(PlaybackController.get().getPositionInOrder()).coverUrl, R.drawable.cover_stub_512, imgCover);
            }
        }
        // Keeps the cover flow on slot position + 1 on every call, even when the track has not
        // changed.
        if (tracks.size() > 0 && PlaybackController.get().getPositionInOrder() < tracks.size()) {
            mCoverFlow.setSelection(PlaybackController.get().getPositionInOrder() + 1);
        }
        // Everything below runs once per track change; repeated calls for the same id stop here.
        if (track.id.equals(lastTrackId)) {
            return;
        }
        // While a URL is being fetched, progress and time reset to zero unless an error message is
        // showing; once fetching is done, the error flag is cleared.
        if (PlaybackController.get().isFetchingUrl()) {
            if (!isShowingErrorMessage) {
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
                if (txtCurrentTime != null) {
                    txtCurrentTime.setText(FormatHelper.formatDuration(0L, PlaybackController.get().getPlaybackSpeed()));
                }
            }
        } else {
            isShowingErrorMessage = false;
        }
        // The duration label and the seek bar range both come from track.duration.
        txtDuration.setText(FormatHelper.formatDuration(track.duration, PlaybackController.get().getPlaybackSpeed()));
        progressBar.setMax(track.duration);
        updateProgress();
        updateCover(track.coverUrl);
        // Stored only after the full refresh, so any return before this point leaves the next call
        // free to redo it.
        lastTrackId = track.id;

        if (PlaybackController.get().getProgram() != null) {
            tvTitle.setText(PlaybackController.get().getProgram().name);
            rootView.setVisibility(View.INVISIBLE);
        } else {
            tvTitle.setText(getResources().getString(R.string.radio_station));
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void updateNextTrack(Track track) {
    }

    @Override
    void updatePreviousTrack(Track track) {
    }

    /**
     * loadAndBlur is given imgCoverMini and llBack as targets, and the color from its callback
     * becomes backgroundColor.
     */
    private void updateCover(String coverUrl) {
        GlideUtils.loadAndBlur(getActivity(), coverUrl, R.drawable.cover_stub_512, imgCoverMini, llBack, (color, text) -> {
            // Stored before the activity check, so the EXPANDED branch of the panel listener can
            // use it later.
            backgroundColor = color;
            if (getActivity() == null) {
                return;
            }
            // The status bar follows the panel: main color when collapsed, the cover color when
            // expanded; other states leave it unchanged.
            if (((BaseActivity) getActivity()).getSlidingUpPanelLayout().getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    Window window = getActivity().getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(getResources().getColor(R.color.main_color));
                }
            } else if (((BaseActivity) getActivity()).getSlidingUpPanelLayout().getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    Window window = getActivity().getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(backgroundColor);
                }
            }
        });
    }

    private void renewData() {
        // No stream, or a Radio without a name, counts as nothing loaded and triggers a request
        // for the queue's tracks by id.
        if (PlaybackController.get().getStream() == null || (PlaybackController.get().getStream() instanceof Radio && ((Radio) PlaybackController.get().getStream()).name == null)) {
            DataProvider.get().requestQueuePlaylistTI(PlaybackController.get().getTrackQueue().getTracksIDs());
        }
        // Under the same condition, and only when no current track id is known ("-1" or empty),
        // the controller's current id is adopted and that track is requested from the network.
        if ((PlaybackController.get().getStream() == null || (PlaybackController.get().getStream() instanceof Radio && ((Radio) PlaybackController.get().getStream()).name == null)) && (currentTrackId.equals("-1") || currentTrackId.equals(""))) {
            currentTrackId = PlaybackController.get().getCurrentTrackId();
            DataProvider.get().requestTrack(currentTrackId, "network", null);
        }
    }

    BroadcastReceiver updatePlayerUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateRepeatShuffle();
        }
    };

    private void calculateSizes() {
        WindowManager mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widgetWidth = size.x;
        widgetHeight = size.y;
        // Example: a 1920 px tall display gives coverSize 768.
        coverSize = (int) (widgetHeight * 0.4);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the task stops further ticks from posting work that reads views about to be
        // unbound; the Timer thread stays until onDestroy.
        if (settleTask != null) {
            settleTask.cancel();
        }
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the Timer thread; initTimer must not be called on this instance afterwards.
        timer.cancel();
    }

    BroadcastReceiver offlineSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OfflineSyncEvent offlineSyncEvent = intent.getParcelableExtra("OfflineSyncEvent");
            if (offlineSyncEvent.type != 1) {
                int type = offlineSyncEvent.type;
            }
        }
    };
}
