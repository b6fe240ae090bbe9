/*
 * Shows a single album as a header plus track list, and lets the user play, pause, favourite,
 * queue, share and toggle offline download for it. onCreate reads the album id from launch extras
 * or from the last path segment of a link. It then builds the adapter model and wires list, header
 * and toolbar-menu actions to PlaybackController, ChangesManager and DataProvider. Loading is
 * asynchronous: requestData asks DataProvider for the album and its extended info, and the results
 * return as local broadcasts handled by dataReceiver. The four receivers are registered in
 * onResume and unregistered in onPause, so results and sync or playback events only update the
 * screen while it is in the foreground.
 */
package no.rensavo.lib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.adapters.recycler.ArtistAlbumAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.dialog.bottomsheet.TrackBottomSheet;
import no.rensavo.lib.model.AlbumExtendInfo;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.ArtistAlbumAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class ArtistAlbumsActivity extends BaseTracklistActivity {

    /**
     * Builds the intent for an in-app launch from an AlbumInfo; onCreate reads these same three
     * extras back when the intent carries no action.
     */
    public static Intent getLaunchIntent(Context context, AlbumInfo albumInfo) {
        Intent intent = new Intent(context, ArtistAlbumsActivity.class);
        intent.putExtra("AlbumId", albumInfo.id);
        intent.putExtra("ArtistId", albumInfo.artistId);
        intent.putExtra("AlbumTitle", albumInfo.title);
        return intent;
    }

    /**
     * Same as the plain AlbumInfo overload, plus FromAlbumId, which onSectionItemClicked compares
     * against to go back instead of stacking another screen.
     */
    public static Intent getLaunchIntent(Context context, AlbumInfo albumInfo, String fromAlbumID) {
        Intent intent = new Intent(context, ArtistAlbumsActivity.class);
        intent.putExtra("AlbumId", albumInfo.id);
        intent.putExtra("ArtistId", albumInfo.artistId);
        intent.putExtra("AlbumTitle", albumInfo.title);
        intent.putExtra("FromAlbumId", fromAlbumID);
        return intent;
    }

    /**
     * Launch variant for a Track, taking the album id, artist id and album title from the track's
     * own fields.
     */
    public static Intent getLaunchIntent(Context context, Track track) {
        Intent intent = new Intent(context, ArtistAlbumsActivity.class);
        intent.putExtra("AlbumId", track.albumId);
        intent.putExtra("ArtistId", track.artistId);
        intent.putExtra("AlbumTitle", track.albumTitle);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers live only between onResume and onPause, so broadcasts sent while the screen is
        // paused are missed; that is why the else branch below re-requests the album on later
        // resumes.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataModifiedReceiver, new IntentFilter("no.rensavo.DATA_MODIFIED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(offlineSyncReceiver, new IntentFilter("no.rensavo.OFFLINE_SYNC"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(radioChange, new IntentFilter("no.rensavo.PLAY_BACK_CONTROLLER_RADIO_CHANGE"));
        DataProvider.get().requestPlayQueueState(PlaybackController.get());

        // The first resume runs the full requestData, with album, extended info and spinner. Later
        // resumes redraw the list and re-request only the album, not the extended info.
        if (!contentLoaded) {
            requestData();
            contentLoaded = true;
        } else {
            if (aArtistAlbumAdapter != null) {
                aArtistAlbumAdapter.notifyDataSetChanged();
            }
            DataProvider.get().requestAlbum(mArtistAlbumAdapterModel.getAlbumType().getId(), "db_and_network");
        }
        // The content container is made visible on every resume, whether or not data has arrived
        // yet.
        contentLayoutStub.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        // All four receivers are unregistered before super.onPause, mirroring their registration
        // in onResume.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataModifiedReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(offlineSyncReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(radioChange);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update check is asynchronous; if it reports an update, the activity finishes later
        // from the success callback even though loading below has already started.
        checkForUpdates();
        // Binding runs after super.onCreate so the views of the layout exist; every bound field
        // used below is null until this call.
        ButterKnife.bind(this);

        RuntimeLogger.add("ArtistAlbumsActivity.onCreate", false);
        AlbumInfo albumInfo = new AlbumInfo();

        Intent intent = getIntent();
        // An intent without an action is an in-app launch built by getLaunchIntent. None of those
        // overloads sets CoverUrl, so coverUrl stays null for them.
        if (!ValidationUtils.present(intent.getAction())) {
            albumInfo.id = getIntent().getStringExtra("AlbumId");
            albumInfo.artistId = getIntent().getStringExtra("ArtistId");
            albumInfo.title = getIntent().getStringExtra("AlbumTitle");
            albumInfo.coverUrl = getIntent().getStringExtra("CoverUrl");
            // Replaces the field's empty-string default with the extra, which is null when the
            // launch did not supply FromAlbumId.
            fromAlbumID = getIntent().getStringExtra("FromAlbumId");
            trackContainerId = albumInfo.id;
        } else {
            // Opened from a link: the album id is the last path segment
            Uri data = intent.getData();
            if (data != null) {
                String path = data.getPath();
                // Takes everything after the last slash, e.g. path "/album/123" gives lastIndexOf
                // 6 and substring(7) = "123". A path without a slash yields the whole path, since
                // lastIndexOf returns -1.
                albumInfo.id = path.substring(path.lastIndexOf('/') + 1);
                // trackContainerId is the id that dataReceiver matches incoming album results
                // against, and the id isTrackContainerAutoload checks.
                trackContainerId = albumInfo.id;
            }
        }

        RuntimeLogger.add("Requested album=" + albumInfo.id + ",requestedArtist=" + albumInfo.artistId, false);

        ((DefaultItemAnimator) rvAlbums.getItemAnimator()).setSupportsChangeAnimations(false);
        // The model starts with only the AlbumInfo built above; tracks and full album data arrive
        // later through setAlbumType.
        mArtistAlbumAdapterModel = new ArtistAlbumAdapterModel(rvAlbums, albumInfo);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rvAlbums.setLayoutManager(layoutManager);
        aArtistAlbumAdapter = new ArtistAlbumAdapter(this, mArtistAlbumAdapterModel);
        rvAlbums.setAdapter(aArtistAlbumAdapter);
        // The list stays invisible until a GetAlbumV2 result for this album arrives and
        // dataReceiver makes it visible.
        rvAlbums.setVisibility(View.INVISIBLE);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Pull-to-refresh reuses requestData, which also turns the spinner on; dataReceiver turns
        // it off when the album result arrives.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);

        aArtistAlbumAdapter.setOnItemClickListener(new ArtistAlbumAdapter.OnItemClickListener() {
            @Override
            public void onSectionItemClicked(AlbumInfo info) {
                // When the tapped album is the one this screen was opened from, finishing returns
                // to that existing screen. For example, album A opens B with FromAlbumId = A, and
                // tapping A inside B pops back to A.
                if (fromAlbumID != null && fromAlbumID.equals(info.id)) {
                    finish();
                } else {
                    // Passes the current album's id as FromAlbumId, so the next screen can return
                    // here rather than open a duplicate.
                    Intent intent = ArtistAlbumsActivity.getLaunchIntent(ArtistAlbumsActivity.this, info, mArtistAlbumAdapterModel.getAlbumType().getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onPlayClicked(boolean playing) {
                // A true flag starts the whole album from track index 0 at 0 ms, tagged with an
                // ALBUM stream context. A false flag pauses. The header is redrawn either way to
                // reflect the new state.
                if (playing) {
                    PlaybackController.get().playTrackConfig(mArtistAlbumAdapterModel.getTracks(), PlaybackController.HowPlay.PLAY_NOW,
                            0, 0L, new StreamContext(mArtistAlbumAdapterModel.getAlbumType().getId(), StreamContext.EntityType.ALBUM));
                } else {
                    PlaybackController.get().pause();
                }
                mArtistAlbumAdapterModel.notifyHeader();
            }

            @Override
            public void onFavouriteClicked() {
                // The favourite change is sent to ChangesManager and the local flag is flipped at
                // once, so notifyHeader can redraw without waiting for a server round trip.
                if (mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().isFavourite) {
                    ChangesManager.get().favouriteRelease(mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().id, false);
                    mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().isFavourite = false;
                } else {
                    ChangesManager.get().favouriteRelease(mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().id, true);
                    mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().isFavourite = true;
                }
                mArtistAlbumAdapterModel.notifyHeader();
            }

            @Override
            public void onTrackClicked(Track track, int position, View trackView) {
                // The whole track list is handed over with the tapped index as start position, so
                // the queue holds the full album starting at that track.
                PlaybackController.get().playTrackConfig(mArtistAlbumAdapterModel.getTracks(), PlaybackController.HowPlay.PLAY_NOW, position,
                        0L, new StreamContext(mArtistAlbumAdapterModel.getAlbumType().getId(), StreamContext.EntityType.ALBUM));
            }

            @Override
            public boolean onTrackLongClicked(Track track, View trackView) {
                TrackBottomSheet bottomSheet = new TrackBottomSheet();
                bottomSheet.setTrack(track);
                // Only the IS_VISITOR update code is handled, by showing the blur dialog; every
                // other code from the sheet is ignored.
                bottomSheet.setUpdateListener((code, value) -> {
                    if (code == TrackBottomSheet.IS_VISITOR) {
                        AlertDialogContextMenu.createBlurDialog(ArtistAlbumsActivity.this);
                    }
                });
                bottomSheet.show(getSupportFragmentManager(), "BottomSheet Fragment");
                // Returning true consumes the long click so no normal click follows.
                return true;
            }

            @Override
            public void onContextClick(AlbumInfo info, View clickedView) {
            }

            @Override
            public void notifyAdapter() {
                // An adapter request for a refresh triggers a full reload of album and extended
                // info.
                requestData();
            }
        });

        // This text is preset here; dataReceiver shows txtMessage only on failure paths and hides
        // it once a valid result arrives.
        txtMessage.setText(R.string.warning_no_sync_available);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);
        // The bar view is inflated without a parent; its layout params are applied when it is set
        // as the custom view below.
        View v = inflator.inflate(R.layout.action_bar_album, null);

        tvTitleAction = v.findViewById(R.id.tvTitle);

        ibBack = v.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(view -> onBackPressed());
        v.findViewById(R.id.ic_menu).setVisibility(View.VISIBLE);
        v.findViewById(R.id.ic_menu).setOnClickListener(view -> {
            PopupMenu popupMenu = new PopupMenu(ArtistAlbumsActivity.this, view);
            popupMenu.setOnMenuItemClickListener(item -> {
                int menuItemId = item.getItemId();
                // Every item except the share item first calls hasSubscription for non-visitor
                // users, before the item's own branch runs.
                if (menuItemId != R.id.albummenu_share_facebook && !LoginManager.get().isVisitor()) {
                    LoginManager.get().hasSubscription();
                }

                if (menuItemId == R.id.albummenu_add_to_queue) {
                    // Queues the album by id from the "network" source with the PLAY_LATER action.
                    PlaybackController.get().addAlbumToQueue(mArtistAlbumAdapterModel.getAlbumType().getId(),
                            "network", BroadcastAction.CustomAction.PLAY_LATER);
                    return true;
                }

                if (menuItemId == R.id.albummenu_share_facebook) {
                    publishAlbum(mArtistAlbumAdapterModel.getAlbumType().getId());
                    return true;
                }

                if (menuItemId == R.id.albummenu_unfavorite) {
                    mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().isFavourite = false;
                    ChangesManager.get().favouriteRelease(mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().id, false);
                    return true;
                }

                if (menuItemId == R.id.albummenu_favorite) {
                    mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().isFavourite = true;
                    ChangesManager.get().favouriteRelease(mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().id, true);
                    return true;
                }

                // Both download items make the same call. Only one of them is visible at a time,
                // chosen below by whether BeatDB already has autoload for this album.
                if (menuItemId == R.id.albummenu_download) {
                    DataProvider.get().useAlbumAutoload(mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo());
                    return true;
                }

                if (menuItemId == R.id.albummenu_remove_download) {
                    DataProvider.get().useAlbumAutoload(mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo());
                    return true;
                }

                return false;
            });
            popupMenu.inflate(R.menu.album_menu);

            // The favourite state hides one of the two favourite items, so the menu offers only
            // the action that changes the current state.
            if (mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().isFavourite) {
                popupMenu.getMenu().findItem(R.id.albummenu_favorite).setVisible(false);
            } else {
                popupMenu.getMenu().findItem(R.id.albummenu_unfavorite).setVisible(false);
            }

            // Visibility is recomputed from BeatDB each time the menu opens, so it follows changes
            // made since the last opening.
            if (BeatDB.get().hasAlbumAutoload(mArtistAlbumAdapterModel.getAlbumType().getId())) {
                popupMenu.getMenu().findItem(R.id.albummenu_download).setVisible(false);
            } else {
                popupMenu.getMenu().findItem(R.id.albummenu_remove_download).setVisible(false);
            }

            popupMenu.show();
        });

        ActionBar.LayoutParams lparams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        getSupportActionBar().setCustomView(v, lparams);
        getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((Toolbar) v.getParent()).setContentInsetsAbsolute(0, 0);
        ((Toolbar) v.getParent()).setPadding(0, 0, 0, 0);
    }

    /**
     * Queries the Play update service and, when an update is available or a developer-triggered
     * update is in progress, finishes this screen and starts SplashActivity instead.
     */
    private void checkForUpdates() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                finish();
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Fires the album request and the extended-info request together and shows the spinner. Only
     * the album result stops the spinner; the extended-info result does not touch it.
     */
    public void requestData() {
        DataProvider.get().requestAlbum(mArtistAlbumAdapterModel.getAlbumType().getId(), "db_and_network");
        DataProvider.get().requestAlbumFullInfo(mArtistAlbumAdapterModel.getAlbumType().getId(), mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().artistId);
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    boolean isTrackContainerAutoload() {
        return BeatDB.get().hasAlbumAutoload(trackContainerId);
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataType = intent.getStringExtra("DataType");
            // Dispatches on the DataType extra; any type other than the three cases below is
            // ignored.
            switch (dataType) {
                case "GetAlbumV2":
                    V2Result result = intent.getParcelableExtra("V2ApiResult");
                    swipeRefreshLayout.setRefreshing(false);

                    // A result counts as failed when it has a retrofit error or no data. The
                    // message shows the no-sync warning when disconnected, the offline text when
                    // connected but in offline mode, and otherwise stays as it was. The early
                    // return leaves the list untouched.
                    if (result.errorRetrofit != null || result.data == null) {
                        if (result.errorRetrofit != null) {
                            RuntimeLogger.add(result.errorRetrofit, true);
                        }
                        if (result.webRequestNotExecuted) {
                            RuntimeLogger.add("result.webRequestNotExecuted", true);
                        }

                        if (!NetworkManager.get().connected()) {
                            txtMessage.setText(R.string.warning_no_sync_available);
                            txtMessage.setVisibility(View.VISIBLE);
                        } else if (NetworkManager.get().inOfflineMode()) {
                            txtMessage.setText(R.string.pref_offline_sync_toast);
                            txtMessage.setVisibility(View.VISIBLE);
                        }
                        return;
                    }

                    txtMessage.setVisibility(View.GONE);
                    AlbumType data = (AlbumType) result.data;

                    // Any GetAlbumV2 broadcast reaches this receiver, so results whose album id
                    // differs from trackContainerId are dropped.
                    if (trackContainerId.equals(data.getId())) {
                        // The title bar shows the album's artist name, not the album title.
                        tvTitleAction.setText(data.getAlbumInfo().artist);
                        rvAlbums.setVisibility(View.VISIBLE);
                        mArtistAlbumAdapterModel.setAlbumType(data);

                        acceptsRefresh = false;
                    }
                    break;
                // A track data update redraws both the track rows and the header.
                case "GetTrackV2":
                    mArtistAlbumAdapterModel.notifyTracks();
                    mArtistAlbumAdapterModel.notifyHeader();
                    break;
                case "albumFullInfo":
                    processArtistExtendInfo(intent);
                    break;
            }
        }
    };


    /**
     * A radio change from PlaybackController redraws the whole list.
     */
    BroadcastReceiver radioChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (rvAlbums != null && aArtistAlbumAdapter != null) {
                aArtistAlbumAdapter.notifyDataSetChanged();
            }
        }
    };

    BroadcastReceiver dataModifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataType = intent.getStringExtra("DataType");
            // For a track change, the list is redrawn only when the changed id belongs to this
            // album. The scan stops at the first match, so one notifyTracks call covers any number
            // of matches.
            if (dataType.equals("track")) {
                String trackId = intent.getStringExtra("TrackId");
                if (mArtistAlbumAdapterModel.getTracks() == null) {
                    return;
                }

                for (int i = 0; i < mArtistAlbumAdapterModel.getTracks().size(); i++) {
                    if (mArtistAlbumAdapterModel.getTracks().get(i).getTrackInfo().id.equals(trackId)) {
                        mArtistAlbumAdapterModel.notifyTracks();
                        return;
                    }
                }
            } else if (dataType.equals("albumWithTracks")) {
                // An albumWithTracks change redraws only the header.
                mArtistAlbumAdapterModel.notifyHeader();
            }
        }
    };

    /**
     * Redraws the list for one sync key. Nothing happens before the adapter or tracks exist, or
     * for a null key. The key "-1" redraws everything. Any other key redraws only if a track's id
     * equals it, compared on Track.id rather than getTrackInfo().id as dataModifiedReceiver does.
     */
    private void updateView(String key) {
        if (rvAlbums == null || rvAlbums.getAdapter() == null) {
            return;
        }

        if (mArtistAlbumAdapterModel.getTracks() == null) {
            return;
        }

        if (key == null) {
            return;
        }

        if (key.equals("-1")) {
            if (aArtistAlbumAdapter != null) {
                aArtistAlbumAdapter.notifyDataSetChanged();
            }
            return;
        }

        for (Track track : mArtistAlbumAdapterModel.getTracks()) {
            if (track.id.equals(key)) {
                if (aArtistAlbumAdapter != null) {
                    aArtistAlbumAdapter.notifyDataSetChanged();
                }
                break;
            }
        }

    }

    BroadcastReceiver offlineSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OfflineSyncEvent event = intent.getParcelableExtra("OfflineSyncEvent");

            // Started or removed downloads go through updateView with the track id, so only events
            // for this album's tracks cause a redraw.
            if (event.type == OfflineSyncEvent.TYPE_TRACK_STARTED || event.type == OfflineSyncEvent.TYPE_TRACK_REMOVED) {
                updateView(event.trackId);

            } else if (event.type == OfflineSyncEvent.TYPE_ALL_FINISHED) {

                // Once the whole sync finishes, the list is redrawn, but only after the adapter
                // and tracks are in place.
                if (rvAlbums == null || rvAlbums.getAdapter() == null) {
                    return;
                }

                if (mArtistAlbumAdapterModel.getTracks() == null) {
                    return;
                }

                if (aArtistAlbumAdapter != null) {
                    aArtistAlbumAdapter.notifyDataSetChanged();
                }
            } else if (event.type == OfflineSyncEvent.TYPE_SERVICE_STARTED) {

                if (rvAlbums == null || rvAlbums.getAdapter() == null) {
                    return;
                }

                if (mArtistAlbumAdapterModel.getTracks() == null) {
                    return;
                }

                // When the sync service starts, the list is redrawn only if NetworkManager reports
                // that syncing is not possible.
                if (!NetworkManager.get().canSync()) {
                    if (aArtistAlbumAdapter != null) {
                        aArtistAlbumAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Applies an albumFullInfo result to the model. On error or empty data it logs the artist id
     * and stops. Results whose request album id differs from the current album are ignored, since
     * every extended-info broadcast reaches this screen.
     */
    private void processArtistExtendInfo(Intent intent) {
        V2Result result = intent.getParcelableExtra("V2ApiResult");

        if (result.errorRetrofit != null || result.data == null) {
            Logger.e(".v2api         ", "Error obtaining artist data, artistId=" + mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().artistId);
            return;
        }

        AlbumExtendInfo extendInfo = (AlbumExtendInfo) result.data;
        if (!extendInfo.getRequestAlbumId().equals(mArtistAlbumAdapterModel.getAlbumType().getId())) {
            return;
        }

        mArtistAlbumAdapterModel.setAlbumExtendInfo(extendInfo);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling, if nothing lies below this activity in its task,
        // SyncActivity is started so that back does not leave the app.
        if (isTaskRoot()) {
            final Intent intent = new Intent(this, SyncActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The bound views below are filled by ButterKnife.bind in onCreate and stay null until then.
     */
    @BindView(R.id.rvAlbums)
    RecyclerView rvAlbums;
    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.rlRoot)
    RelativeLayout rlRoot;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.contentLayoutStub)
    LinearLayout contentLayoutStub;
    /**
     * The back button and title views are looked up from the custom action bar view in onCreate,
     * not bound by ButterKnife.
     */
    ImageButton ibBack;
    TextView tvTitleAction;
    ArtistAlbumAdapter aArtistAlbumAdapter;

    /**
     * Holds the album data and tracks that the adapter renders. Handlers read the current album id
     * from it, so it must exist before requestData runs.
     */
    private ArtistAlbumAdapterModel mArtistAlbumAdapterModel;

    /**
     * Id of the album that opened this screen; it is compared in onSectionItemClicked to return
     * there instead of opening a new screen.
     */
    private String fromAlbumID = "";
    public boolean acceptsRefresh = false;
    /**
     * Set true after the first requestData in onResume, so later resumes take the lighter refresh
     * path.
     */
    public boolean contentLoaded = false;
    private boolean isFirstLaunch = true;

    @Override
    int getLayout() {
        return R.layout.activity_album;
    }
}
