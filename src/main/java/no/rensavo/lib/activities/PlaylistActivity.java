/*
 * Shows one playlist as a header row followed by its tracks in a RecyclerView, and lets the user
 * play, favourite, rename, reorder and delete tracks. onCreate gets the playlist id from a launch
 * URI or from intent extras and stores it in trackContainerId. It then builds the adapter model,
 * the adapter and a custom action bar. onResume registers four local broadcast receivers and asks
 * DataProvider for the playlist; results come back through dataReceiver, which keeps only those
 * for this id. Edit mode attaches an ItemTouchHelper for dragging, and leaving edit mode sends the
 * rename and the reordered or shortened track list through ChangesManager. Adapter position 0 is
 * the header, so a track's list index is its adapter position minus one.
 */
package no.rensavo.lib.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.Collections;
import java.util.Iterator;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.adapters.recycler.PlaylistAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.dialog.bottomsheet.TrackBottomSheet;
import no.rensavo.lib.interfaces.OnDragDeleteListener;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.PlaylistAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class PlaylistActivity extends BaseTracklistActivity {

    /**
     * Built in onCreate; the receivers null-check it before calling notifyDataSetChanged.
     */
    PlaylistAdapter aPlaylistAdapter;

    ImageButton ibContextMenu;
    TextView tvEditSave;
    TextView tvTitleAction;
    EditText edTitleAction;
    ImageButton ibBack;

    /**
     * Set when a track is dragged or deleted and cleared when edit mode ends, so patchPlaylist is
     * sent only if order or membership changed during that edit session.
     */
    private boolean isEdited = false;

    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rvPlaylist)
    RecyclerView rvPlaylist;
    private PlaylistAdapterModel mPlaylistAdapterModel;

    /**
     * Cleared once a result for this screen's playlist has been applied in dataReceiver.
     */
    public boolean acceptsRefresh = false;
    /**
     * False until the first onResume, which calls requestData; later resumes redraw and re-request
     * instead of starting from scratch.
     */
    public boolean contentLoaded = false;
    private boolean isFirstLaunch = true;

    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;
    @BindView(R.id.contentLayoutStub)
    LinearLayout contentLayoutStub;
    @BindView(R.id.rlRoot)
    RelativeLayout rlRoot;

    /**
     * The id and title extras are read back in onCreate when the launching intent carries no
     * action.
     */
    public static Intent getLaunchIntent(Context context, PlaylistInfo season) {
        Intent intent = new Intent(context, PlaylistActivity.class);
        intent.putExtra("PlaylistId", season.id);
        intent.putExtra("PlaylistTitle", season.title);
        return intent;
    }

    /**
     * Same as the two-argument form, plus the id of the playlist the user came from under
     * "FromPlaylistId".
     */
    public static Intent getLaunchIntent(Context context, PlaylistInfo season, String fromPlaylistId) {
        Intent intent = new Intent(context, PlaylistActivity.class);
        intent.putExtra("PlaylistId", season.id);
        intent.putExtra("PlaylistTitle", season.title);
        intent.putExtra("FromPlaylistId", fromPlaylistId);
        return intent;
    }

    /**
     * Handles "no.rensavo.DATA_ARRIVED" broadcasts: playlist results fill the screen or report a
     * failure, and track results redraw the rows and header.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String dataType = intent.getStringExtra("DataType");

            if (dataType.equals("GetPlaylistV2")) {
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                // The refresh spinner is stopped for every playlist result, successful or not.
                swipeRefreshLayout.setRefreshing(false);
                if (result.errorRetrofit == null && result.data != null) {
                    txtMessage.setVisibility(View.GONE);
                    PlaylistType playlist = (PlaylistType) result.data;
                    // Broadcasts reach every listener, so only a result for the playlist this
                    // screen shows updates the views.
                    if (trackContainerId.equals(playlist.getId())) {
                        // The edit/save control is offered only when the playlist grants write
                        // permission.
                        tvEditSave.setVisibility(playlist.getPlaylistInfo().writePermission ? View.VISIBLE : View.GONE);
                        tvTitleAction.setText(playlist.getPlaylistInfo().title);
                        edTitleAction.setText(playlist.getPlaylistInfo().title);
                        rvPlaylist.setVisibility(View.VISIBLE);
                        // Handing the full playlist to the model replaces the initial info built
                        // in onCreate, which held only the id and perhaps a title.
                        mPlaylistAdapterModel.setPlaylistType(playlist);
                        acceptsRefresh = false;
                    }
                } else {
                    // Failure path, where there is a Retrofit error or no data. With no connection
                    // the no-sync warning wins over the offline-mode message; when connected and
                    // not offline, txtMessage is left as it was.
                    if(result.webRequestNotExecuted) {
                        RuntimeLogger.add("result.webRequestNotExecuted", true);
                    }
                    if (!NetworkManager.get().connected()) {
                        txtMessage.setText(R.string.warning_no_sync_available);
                        txtMessage.setVisibility(View.VISIBLE);
                    } else if(NetworkManager.get().inOfflineMode()) {
                        txtMessage.setText(R.string.pref_offline_sync_toast);
                        txtMessage.setVisibility(View.VISIBLE);
                    }
                }
            } else if (dataType.equals("GetTrackV2")) {
                // A track result may change any row, so both the tracks and the header are
                // redrawn.
                mPlaylistAdapterModel.notifyTracks();
                mPlaylistAdapterModel.notifyHeader();
            }
        }
    };

    /**
     * A radio change in playback may change how any row looks, so every row is redrawn.
     */
    BroadcastReceiver radioChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (rvPlaylist != null && aPlaylistAdapter != null)
                aPlaylistAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Handles "no.rensavo.DATA_MODIFIED": a modified track triggers a redraw only if its id is in
     * this playlist, and "albumWithTracks" redraws the header.
     */
    BroadcastReceiver dataModifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataType = intent.getStringExtra("DataType");
            if (dataType.equals("track")) {
                String trackId = intent.getStringExtra("TrackId");
                if (mPlaylistAdapterModel.getTracks() != null) {
                    for (int i = 0; i < mPlaylistAdapterModel.getTracks().size(); i++) {
                        // Stops at the first match, so the tracks are redrawn at most once per
                        // broadcast.
                        if (mPlaylistAdapterModel.getTracks().get(i).getTrackInfo().id.equals(trackId)) {
                            mPlaylistAdapterModel.notifyTracks();
                            return;
                        }
                    }
                }
            } else if (dataType.equals("albumWithTracks")) {
                mPlaylistAdapterModel.notifyHeader();
            }
        }
    };

    /**
     * Redraws rows as offline downloads start, are removed or finish, for the per-track and
     * whole-sync events.
     */
    BroadcastReceiver offlineSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OfflineSyncEvent offlineSyncEvent = intent.getParcelableExtra("OfflineSyncEvent");
            // Per-track events go through updateView, which redraws only if the track is in this
            // playlist.
            if (offlineSyncEvent.type == OfflineSyncEvent.TYPE_TRACK_STARTED || offlineSyncEvent.type == OfflineSyncEvent.TYPE_TRACK_REMOVED) {
                updateView(offlineSyncEvent.trackId);
            } else if (offlineSyncEvent.type == OfflineSyncEvent.TYPE_ALL_FINISHED) {
                // Before the first playlist result the model has no tracks, so there is nothing to
                // redraw yet.
                if (rvPlaylist == null || rvPlaylist.getAdapter() == null || mPlaylistAdapterModel.getTracks() == null)
                    return;
                if (aPlaylistAdapter != null)
                    aPlaylistAdapter.notifyDataSetChanged();
            } else if (offlineSyncEvent.type == OfflineSyncEvent.TYPE_SERVICE_STARTED) {
                if (rvPlaylist == null || rvPlaylist.getAdapter() == null || mPlaylistAdapterModel.getTracks() == null)
                    return;
                // When the sync service starts but syncing is not allowed, rows are redrawn.
                if (!NetworkManager.get().canSync() && aPlaylistAdapter != null)
                    aPlaylistAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Receivers live only between onResume and onPause, so broadcasts sent while paused are
        // lost; the re-request below makes up for them on return.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataModifiedReceiver, new IntentFilter("no.rensavo.DATA_MODIFIED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(offlineSyncReceiver, new IntentFilter("no.rensavo.OFFLINE_SYNC"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(radioChange, new IntentFilter("no.rensavo.PLAY_BACK_CONTROLLER_RADIO_CHANGE"));

        // Asks for the current play queue state so rows and header can reflect what is playing.
        DataProvider.get().requestPlayQueueState(PlaybackController.get());

        // onCreate has already built mPlaylistAdapterModel, so its id is always available here.
        if (contentLoaded == false) {
            requestData();
            contentLoaded = true;
        } else {
            if (aPlaylistAdapter != null)
                aPlaylistAdapter.notifyDataSetChanged();
            // Unlike requestData, this path does not show the refresh spinner.
            DataProvider.get().requestPlaylist(mPlaylistAdapterModel.getPlaylistType().getId(), "db_and_network");
        }

        contentLayoutStub.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        // Unregisters the same four receivers that onResume registered, keeping each registration
        // paired with one unregistration.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataModifiedReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(offlineSyncReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(radioChange);

        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields; it must run before any of them is touched below.
        ButterKnife.bind(this);
        RuntimeLogger.add("PlaylistsActivity.onCreate", false);

        // Runs asynchronously and may finish this activity once the update info arrives.
        checkForUpdates();

        PlaylistInfo playlistInfo = new PlaylistInfo();

        Intent intent = getIntent();
        // An action means the screen was opened from a URI; the id is the last path segment, e.g.
        // path "/playlist/abc123" gives "abc123", and the title stays unset until data arrives.
        if (ValidationUtils.present(intent.getAction())) {
            Uri uri = intent.getData();
            String path = uri.getPath();
            playlistInfo.id = path.substring(path.lastIndexOf('/') + 1);
            // trackContainerId is what dataReceiver compares incoming playlists against.
            trackContainerId = playlistInfo.id;
        } else {
            playlistInfo.id = getIntent().getStringExtra("PlaylistId");
            playlistInfo.title = getIntent().getStringExtra("PlaylistTitle");
            trackContainerId = playlistInfo.id;
        }

        DefaultItemAnimator animator = (DefaultItemAnimator) rvPlaylist.getItemAnimator();
        // Turns off change animations so the frequent notify calls redraw rows without a
        // cross-fade.
        animator.setSupportsChangeAnimations(false);

        mPlaylistAdapterModel = new PlaylistAdapterModel(rvPlaylist, playlistInfo);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvPlaylist.setLayoutManager(mLayoutManager);
        // Drag handles start an ItemTouchHelper drag, and delete buttons go through a confirmation
        // dialog.
        aPlaylistAdapter = new PlaylistAdapter(this, mPlaylistAdapterModel,
                new OnDragDeleteListener() {
                    @Override
                    public void onStartDrag(@NonNull RecyclerView.ViewHolder viewHolder) {
                        mIth.startDrag(viewHolder);
                    }

                    @Override
                    public void onDelete(RecyclerView.ViewHolder viewHolder) {
                        onDeleteTrack(viewHolder);
                    }
                });

        rvPlaylist.setAdapter(aPlaylistAdapter);
        // Kept invisible until a result for this playlist arrives in dataReceiver.
        rvPlaylist.setVisibility(View.INVISIBLE);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Pull-to-refresh performs the same load as the first resume.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);


        aPlaylistAdapter.setOnItemClickListener(new PlaylistAdapter.OnItemClickListener() {
            @Override
            public void onPlayClicked(boolean play) {
                if (play) {
                    // Play starts the whole track list from index 0, tagged with a playlist stream
                    // context so playback knows its source.
                    PlaybackController.get().playTrackConfig(mPlaylistAdapterModel.getTracks(), PlaybackController.HowPlay.PLAY_NOW, 0, 0, new StreamContext(mPlaylistAdapterModel.getPlaylistType().getId(), StreamContext.EntityType.PLAYLIST));
                } else {
                    PlaybackController.get().pause();
                }
                mPlaylistAdapterModel.notifyHeader();
            }

            @Override
            public void onFavouriteClicked() {

                // Toggles the favourite flag locally at the same time as sending the change, so
                // the header shows the new state without waiting for the server.
                if (mPlaylistAdapterModel.getPlaylistType().getPlaylistInfo().isFavourite) {
                    ChangesManager.get().favouritePlaylist(mPlaylistAdapterModel.getPlaylistType().getPlaylistInfo().id, false);
                    mPlaylistAdapterModel.getPlaylistType().getPlaylistInfo().isFavourite = false;
                } else {
                    ChangesManager.get().favouritePlaylist(mPlaylistAdapterModel.getPlaylistType().getPlaylistInfo().id, true);
                    mPlaylistAdapterModel.getPlaylistType().getPlaylistInfo().isFavourite = true;
                }

                mPlaylistAdapterModel.notifyHeader();
            }

            @Override
            public void onTrackClicked(Track track, int pos, View view) {
                PlaybackController.get().playTrackConfig(mPlaylistAdapterModel.getTracks(), PlaybackController.HowPlay.PLAY_NOW, pos, 0, new StreamContext(mPlaylistAdapterModel.getPlaylistType().getId(), StreamContext.EntityType.PLAYLIST));
            }

            @Override
            public boolean onTrackLongClicked(Track track, View view) {

                // A long click opens the track bottom sheet and returns true so the click is
                // consumed.
                TrackBottomSheet bottomSheet = new TrackBottomSheet();
                bottomSheet.setTrack(track);
                bottomSheet.setUpdateListener((code, value) -> {
                    // Only the visitor code opens the blur dialog; any other code is ignored.
                    if (code == TrackBottomSheet.IS_VISITOR) {
                        AlertDialogContextMenu.createBlurDialog(PlaylistActivity.this);
                    }
                });
                bottomSheet.show(getSupportFragmentManager(), "BottomSheet Fragment");

                return true;
            }

            @Override
            public void notifyAdapter() {
                // The adapter's request for a refresh is served by a full reload.
                requestData();
            }
        });
        // Preset text; it stays hidden until a failed result makes txtMessage visible.
        txtMessage.setText(R.string.warning_no_sync_available);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        // Inflated with no parent, so the layout params are supplied explicitly in setCustomView
        // below.
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.action_bar_playlist_edit, null);
        tvTitleAction = mCustomView.findViewById(R.id.tvTitle);
        edTitleAction = mCustomView.findViewById(R.id.etTitle);
        tvEditSave = mCustomView.findViewById(R.id.editSave);
        tvEditSave.setOnClickListener((View v) -> onEditClick());
        // The keyboard action on the title field leaves edit mode, which saves the title, and then
        // hides the keyboard.
        edTitleAction.setOnEditorActionListener((textView, i, keyEvent) -> {
            onEditClick();
            hideKeyboard();
            return true;
        });
        ibBack = mCustomView.findViewById(R.id.ibBack);
        // The custom action bar replaces the default home button, so back is wired by hand.
        ibBack.setOnClickListener((View v) -> onBackPressed());

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        actionBar.setCustomView(mCustomView, layoutParams);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        ((Toolbar) mCustomView.getParent())
                .setContentInsetsAbsolute(0, 0);

        ((Toolbar) mCustomView.getParent())
                .setPadding(0, 0, 0, 0);
    }

    /**
     * Uses the Play Core in-app update API. If an update is available or a developer-triggered
     * update is in progress, it closes this screen and opens SplashActivity; on any other result
     * it does nothing.
     */
    private void checkForUpdates() {

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                finish();
                startActivity(new Intent(this, SplashActivity.class));
            }
        });
    }

    /**
     * Vertical dragging reorders tracks. Swiping is declared for LEFT but disabled below, and the
     * helper is attached only while edit mode is on.
     */
    ItemTouchHelper mIth = new ItemTouchHelper(
            new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT) {
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

                    // Swaps are made directly in the playlist's own track list, which is later
                    // sent by patchPlaylist.
                    PlaylistType mPlaylist = mPlaylistAdapterModel.getPlaylistType();
                    int fromPos = source.getAdapterPosition();
                    int toPos = target.getAdapterPosition();

                    // Position 0 is the header, which cannot be dragged.
                    if (fromPos < 1) {
                        return false;
                    }

                    if (toPos > mPlaylist.getTracks().size() + 1) {
                        return false;
                    }

                    // Moving down walks adjacent swaps through list indexes; e.g. fromPos 2 and
                    // toPos 4 swap (1,2) then (2,3), so the track at index 1 ends at index 3.
                    if (fromPos < toPos) {

                        for (int i = fromPos - 1; i < toPos - 1; i++) {
                            // header
                            if (i >= 0) {
                                Collections.swap(mPlaylist.getTracks(), i, i + 1);
                            }
                        }
                    } else {

                        // Moving up walks the other way; e.g. fromPos 4 and toPos 2 swap (3,2)
                        // then (2,1), so the track at index 3 ends at index 1.
                        for (int i = fromPos - 1; i > toPos - 1; i--) {
                            // header
                            if (i >= 0 && (i - 1) >= 0) {
                                Collections.swap(mPlaylist.getTracks(), i, i - 1);
                            }
                        }
                    }
                    // The adapter is told about the move in adapter positions, header included, to
                    // match what the user dragged.
                    aPlaylistAdapter.notifyItemMoved(fromPos, toPos);

                    isEdited = true;
                    return true;
                }

                @Override
                public boolean isItemViewSwipeEnabled() {
                    // Swipe gestures are off, so the LEFT direction and onSwiped never come into
                    // play.
                    return false;
                }
            });

    /**
     * Toggles edit mode: entering it enables dragging and the title field, and leaving it saves
     * what changed and restores the read-only views.
     */
    private void onEditClick() {
        aPlaylistAdapter.setEditMode(!aPlaylistAdapter.getEditMode());

        if (aPlaylistAdapter.getEditMode()) {
            // Attaching the helper here is what makes drag reordering possible only in edit mode.
            mIth.attachToRecyclerView(rvPlaylist);
            tvEditSave.setText(R.string.done);
        } else {
            String changedTitle = edTitleAction.getText().toString();
            PlaylistType playlist = mPlaylistAdapterModel.getPlaylistType();
            // The rename is sent only when the text actually differs from the current title.
            if (!playlist.getPlaylistInfo().title.equals(changedTitle)) {
                playlist.getPlaylistInfo().title = changedTitle;
                tvTitleAction.setText(changedTitle);
                ChangesManager.get().renamePlaylist(playlist.getId(), changedTitle);
            }

            // Detaching the helper stops further drags once editing is done.
            mIth.attachToRecyclerView(null);

            // One patch carries all reorders and deletions from this session.
            if (isEdited) {
                isEdited = false;
                ChangesManager.get().patchPlaylist(playlist);
            }

            tvEditSave.setText(R.string.edit);
        }

        // The title shows as text outside edit mode and as an editable field inside it.
        tvTitleAction.setVisibility(aPlaylistAdapter.getEditMode() ? View.GONE : View.VISIBLE);
        edTitleAction.setVisibility(aPlaylistAdapter.getEditMode() ? View.VISIBLE : View.GONE);

    }

    /**
     * Requests the playlist from both the database and the network, and shows the spinner that
     * dataReceiver stops when a result arrives.
     */
    public void requestData() {
        DataProvider.get().requestPlaylist(mPlaylistAdapterModel.getPlaylistType().getId(), "db_and_network");
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    boolean isTrackContainerAutoload() {
        // Autoload is looked up by trackContainerId, the id chosen in onCreate.
        return BeatDB.get().hasAlbumAutoload(trackContainerId);
    }

    @Override
    int getLayout() {
        return R.layout.activity_playlist;
    }

    /**
     * Identifies the chosen menu entry by comparing its text with string resources. Every entry
     * except share requires a non-visitor user with a subscription, and otherwise shows the blur
     * dialog; the method always returns true.
     */
    public boolean onContextItemSelected(Track track, int position, ArrayAdapter arrayAdapter) {

        if (!arrayAdapter.getItem(position).equals(getResources().getString(R.string.menu_share_facebook))) {
            if (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription()) {
                AlertDialogContextMenu.createBlurDialog(this);
                return true;
            }
        }

        if (arrayAdapter.getItem(position).equals(getResources().getString(R.string.trackmenu_add_to_favourites))) {
            ChangesManager.get().favouriteTrack(track.id, true);
        } else if (arrayAdapter.getItem(position).equals(getResources().getString(R.string.trackmenu_remove_from_favourites))) {
            ChangesManager.get().favouriteTrack(track.id, false);
        } else if (arrayAdapter.getItem(position).equals(getResources().getString(R.string.trackmenu_download))) {
            DataProvider.get().setTrackOffline(this, track, true, null);
        } else if (arrayAdapter.getItem(position).equals(getResources().getString(R.string.trackmenu_remove_download))) {
            DataProvider.get().setTrackOffline(this, track, false, null);
        } else if (arrayAdapter.getItem(position).equals(getResources().getString(R.string.trackmenu_add_to_playlist))) {
            Intent intent = new Intent(this, AddToPlaylistActivity.class);
            intent.putExtra("TrackId", track.id);
            intent.putExtra("FromPlaylistId", mPlaylistAdapterModel.getPlaylistType().getId());
            startActivity(intent);
        } else if (arrayAdapter.getItem(position).equals(getResources().getString(R.string.menu_share_facebook))) {
            // Share skips the gate above, so it checks the subscription itself: without one the
            // user is logged out, and with one the track is published.
            if (!LoginManager.get().hasSubscription()) {
                LoginManager.get().logout(0);
            }
            else {
                publishTrack(track.id);
            }
        }

        return true;
    }

    /**
     * Redraws the list if trackId is "-1" or matches a track in this playlist; it does nothing
     * before tracks are loaded or when trackId is null.
     */
    private void updateView(@Nullable String trackId) {
        if (rvPlaylist == null || rvPlaylist.getAdapter() == null || mPlaylistAdapterModel.getTracks() == null || trackId == null)
            return;

        // "-1" refers to all tracks
        if (trackId.equals("-1")) {
            if (aPlaylistAdapter != null)
                aPlaylistAdapter.notifyDataSetChanged();
            return;
        }

        // The whole list is redrawn on the first match rather than just that row.
        Iterator<Track> iter = mPlaylistAdapterModel.getTracks()
                .iterator();
        while (iter.hasNext()) {
            Track trk = iter.next();
            if (trk.id.equals(trackId) == true) {
                if (aPlaylistAdapter != null)
                    aPlaylistAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The adapter position is taken before the dialog opens. On confirm the track at list index
     * position minus one is removed, e.g. adapter position 3 removes index 2; the server sees the
     * change only when edit mode ends.
     */
    private void onDeleteTrack(RecyclerView.ViewHolder viewHolder) {
        int fromPos = viewHolder.getAdapterPosition();

        AlertDialog.Builder dialog = new AlertDialog.Builder(PlaylistActivity.this);
        dialog.setMessage(R.string.delete_track);
        dialog.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
            mPlaylistAdapterModel.getPlaylistType().getTracks().remove(fromPos - 1);
            aPlaylistAdapter.notifyItemRemoved(fromPos);

            isEdited = true;
            dialogInterface.dismiss();
        });
        dialog.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // If this screen was the root of its task, such as one opened straight from a link,
        // backing out opens SyncActivity instead of leaving the app.
        super.onBackPressed();

        if (isTaskRoot()) {
            startActivity(new Intent(this, SyncActivity.class));
            finish();
        }
    }
}
