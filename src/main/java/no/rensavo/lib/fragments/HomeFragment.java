/*
 * Shows a home screen as a single-column RecyclerView fed by HomeAdapterModelGP and refreshed
 * through DataProvider requests whose replies arrive as local broadcasts. onResume registers
 * dataReceiver and sends the home-screen and recently-played requests. onPause unregisters it, so
 * replies reach the fragment only between those two calls. The receiver copies home sections or
 * recently played albums into the shared model and calls notifyAdapter. Long presses on sections,
 * artists and albums open popup menus whose items send favourite, queue, share and autoload
 * actions to the managers.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import java.util.ArrayList;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.adapters.recycler.HomeAdapterGP;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.SyncManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.HomeScreen;
import no.rensavo.lib.model.recycler.HomeAdapterModelGP;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.views.AlertDialogContextMenu;
import no.rensavo.lib.views.ptr.listeners.OnRefreshListener;

public class HomeFragment extends BaseFragment implements OnRefreshListener, PagerListener {

    /**
     * Filled by ButterKnife.bind in onCreateView and set back to null by the binding's unbind, so
     * they are usable only while the view exists.
     */
    @BindView(R.id.rvHome) RecyclerView rvHome;
    @BindView(R.id.rlEmpty) RelativeLayout rlEmpty;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Shared state: the adapter reads it, bindViews hands it the RecyclerView, dataReceiver writes
     * server data into it, and it supplies span sizes per view type.
     */
    private HomeAdapterModelGP mHomeAdapterModel;
    /**
     * Also read by the span-size lookup to turn a position into a view type.
     */
    private HomeAdapterGP aHome;

    @Override
    public void onResume() {
        // Registered before the requests below are sent, so their replies can reach dataReceiver.
        IntentFilter filter = new IntentFilter("no.rensavo.DATA_ARRIVED");
        filter.addAction("no.rensavo.ALL_REQUESTS_CANCELLED");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                                                                                    filter);

        // dataReceiver handles the reply tagged DataType "homeScreen"; the recently played reply
        // is tagged "RequestV2RecentlyPlayedTracks".
        DataProvider.get().requestHomescreen("db_and_network");
        DataProvider.get().requestRecentlyPlayedTracks();

        // Hidden on each resume; the receiver keeps it hidden when home data arrives.
        rlEmpty.setVisibility(View.GONE);

        // The spinner starts in both branches; only the data refresh depends on needDataRefresh.
        // dataReceiver stops the spinner when either reply arrives.
        if (SyncManager.get().needDataRefresh()) {
            SyncManager.get().doDataRefresh();
            swipeRefreshLayout.setRefreshing(true);
        } else {
            swipeRefreshLayout.setRefreshing(true);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Undoes the registration from onResume, so broadcasts stop reaching a receiver that
        // touches this fragment's views.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because bindViews hands it to the adapter and the
        // RecyclerView.
        mHomeAdapterModel = new HomeAdapterModelGP();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Must run before bindViews, which uses rvHome and swipeRefreshLayout.
        ButterKnife.bind(this, view);

        bindViews();

        initProgressBar();

        return view;
    }

    /**
     * Wires up the RecyclerView, adapter, pull-to-refresh and click handling. The span lookup is
     * set last but is read only when layout runs.
     */
    private void bindViews() {
        mHomeAdapterModel.setRvHome(rvHome);

        // A grid with a single span, read vertically; each item's span size comes from the lookup
        // set at the end of this method.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false);

        rvHome.setLayoutManager(manager);
        aHome = new HomeAdapterGP(getActivity(), mHomeAdapterModel);

        ((DefaultItemAnimator) rvHome.getItemAnimator()).setSupportsChangeAnimations(false);

        // The cast to DefaultItemAnimator above turns off change animations, so item updates
        // redraw in place without a fade.
        rvHome.setAdapter(aHome);

        // set up swipe refresher
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // A pull re-requests the full home screen; the spinner stops when dataReceiver gets the
        // reply.
        swipeRefreshLayout.setOnRefreshListener(() -> DataProvider.get().requestHomescreen("db_and_network"));

        aHome.setOnItemClickListener(new HomeAdapterGP.OnItemClickListener() {

            // Looks up the album by id and returns false for an unknown id, leaving the press
            // unconsumed. Null flags are set to false because the ifs below unbox them.
            @Override
            public boolean onSectionLongClicked(String _identifier, View view) {

                AlbumInfo albumInfo = DataProvider.get().getAlbumInfoById(_identifier);
                if (albumInfo == null) {
                    return false;
                }

                if (albumInfo.isAutoLoad == null) {
                    albumInfo.isAutoLoad = false;
                }

                if (albumInfo.isFavourite == null) {
                    albumInfo.isFavourite = false;
                }

                PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.setOnMenuItemClickListener(item -> {
                    int itemId = item.getItemId();
                    // Every item except share is gated: visitors and users without a subscription
                    // get the blur dialog, and the click still counts as handled.
                    if (itemId != R.id.albummenu_share_facebook) {
                        if (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription()) {
                            AlertDialogContextMenu.createBlurDialog(getActivity());
                            return true;
                        }
                    }

                    if (itemId == R.id.albummenu_add_to_queue) {

                        PlaybackController.get().addAlbumToQueue(albumInfo.id,
                                                                 "network",
                                                                 BroadcastAction.CustomAction.PLAY_LATER);
                        return true;
                    } else if (itemId == R.id.albummenu_share_facebook) {
                        publishAlbum(albumInfo.id);
                        return true;
                    } else if (itemId == R.id.albummenu_unfavorite) {
                        ChangesManager.get()
                                      .favouriteRelease(albumInfo.id, false);
                        return true;
                    } else if (itemId == R.id.albummenu_favorite) {
                        ChangesManager.get()
                                      .favouriteRelease(albumInfo.id, true);
                        return true;
                    } else if (itemId == R.id.albummenu_download) {
                        DataProvider.get()
                                    .useAlbumAutoload(albumInfo);
                        return true;
                    } else if (itemId == R.id.albummenu_remove_download) {
                        DataProvider.get()
                                    .useAlbumAutoload(albumInfo);
                        return true;
                    }
                    return false;
                });
                popup.inflate(R.menu.album_menu);

                // Only the item that changes the current state stays: a favourite album hides
                // "favorite", otherwise "unfavorite" is hidden.
                if (albumInfo.isFavourite) {
                    popup.getMenu()
                         .findItem(R.id.albummenu_favorite)
                         .setVisible(false);
                } else {
                    popup.getMenu()
                         .findItem(R.id.albummenu_unfavorite)
                         .setVisible(false);
                }

                // BeatDB's autoload record picks the download item: with autoload set only "remove
                // download" shows, otherwise only "download".
                if (BeatDB.get().hasAlbumAutoload(albumInfo.id)) {
                    popup.getMenu()
                         .findItem(R.id.albummenu_download)
                         .setVisible(false);
                } else {
                    popup.getMenu()
                         .findItem(R.id.albummenu_remove_download)
                         .setVisible(false);
                }

                popup.show();
                return true;
            }

            @Override
            public boolean onArtistLongClicked(String _identifier, View view) {
                Artist artist = DataProvider.get()
                                            .getArtistById(_identifier);
                if (artist == null) {
                    return false;
                }

                // Defaulted so that unboxing in the if below cannot fail on null.
                if (artist.isFavourite == null) {
                    artist.isFavourite = false;
                }

                PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.setOnMenuItemClickListener(item -> {
                    int itemId = item.getItemId();
                    if (itemId != R.id.albummenu_share_facebook) {
                        if (LoginManager.get()
                                        .isVisitor() || !LoginManager.get()
                                                                     .hasSubscription()) {
                            AlertDialogContextMenu.createBlurDialog(getActivity());
                            return true;
                        }
                    }

                    if (itemId == R.id.albummenu_unfavorite) {
                        ChangesManager.get()
                                      .favouriteArtist(artist.id, false);
                        return true;
                    } else if (itemId == R.id.albummenu_favorite) {
                        ChangesManager.get()
                                      .favouriteArtist(artist.id, true);
                        return true;
                    }
                    return false;
                });
                popup.inflate(R.menu.album_menu);

                if (artist.isFavourite) {
                    popup.getMenu()
                         .findItem(R.id.albummenu_favorite)
                         .setVisible(false);
                } else {
                    popup.getMenu()
                         .findItem(R.id.albummenu_unfavorite)
                         .setVisible(false);
                }

                // hide all unused for artist items
                popup.getMenu()
                     .findItem(R.id.albummenu_download)
                     .setVisible(false);
                popup.getMenu()
                     .findItem(R.id.albummenu_remove_download)
                     .setVisible(false);
                popup.getMenu()
                     .findItem(R.id.albummenu_add_to_queue)
                     .setVisible(false);
                popup.getMenu()
                     .findItem(R.id.albummenu_share_facebook)
                     .setVisible(false);

                popup.show();
                return true;
            }

            // Track clicks are ignored, and the track long press returns false so the press is not
            // consumed.
            @Override
            public void onTrackClicked(int position) {
            }

            @Override
            public boolean onTrackLongClicked(int position) {
                return false;
            }

            @Override
            public void onSectionItemClicked(AlbumInfo albumInfo) {
            }

            @Override
            public void onAlbumClicked(AlbumInfo albumInfo) {
                // Returns early once the fragment is no longer added, when getActivity may be
                // null.
                if (!HomeFragment.this.isAdded()) {
                    return;
                }

                final Intent i = ArtistAlbumsActivity.getLaunchIntent(getActivity(),
                                                                      albumInfo);
                startActivity(i);
            }

            @Override
            public boolean onAlbumLongClicked(AlbumInfo albumInfo, final View view) {
                if (!HomeFragment.this.isAdded()) {
                    return false;
                }

                // Re-reads the album by id so the menu sees current flags; if the lookup fails,
                // the object that was passed in is kept.
                AlbumInfo _albumInfo = DataProvider.get().getAlbumInfoById(albumInfo.id); // reload
                if (_albumInfo != null) {
                    albumInfo = _albumInfo;
                }
                PopupMenu popup = new PopupMenu(getActivity(), view);

                // An effectively final copy for the lambda, since albumInfo is reassigned above.
                AlbumInfo finalAlbumInfo = albumInfo;
                popup.setOnMenuItemClickListener(item -> {
                    int itemId = item.getItemId();
                    if (itemId != R.id.albummenu_share_facebook) {
                        if (LoginManager.get()
                                        .isVisitor() || !LoginManager.get()
                                                                     .hasSubscription()) {
                            AlertDialogContextMenu.createBlurDialog(getActivity());
                            return true;
                        }
                    }

                    if (itemId == R.id.albummenu_add_to_queue) {
                        PlaybackController.get()
                                          .addAlbumToQueue(finalAlbumInfo.id,
                                                           "network",
                                                           BroadcastAction.CustomAction.PLAY_LATER);
                        return true;
                    } else if (itemId == R.id.albummenu_share_facebook) {
                        publishAlbum(finalAlbumInfo.id);
                        return true;
                    } else if (itemId == R.id.albummenu_unfavorite) {
                        ChangesManager.get()
                                      .favouriteRelease(finalAlbumInfo.id, false);
                        return true;
                    } else if (itemId == R.id.albummenu_favorite) {
                        ChangesManager.get()
                                      .favouriteRelease(finalAlbumInfo.id, true);
                        return true;
                    } else if (itemId == R.id.albummenu_download) {
                        DataProvider.get()
                                    .useAlbumAutoload(finalAlbumInfo);
                        return true;
                    } else if (itemId == R.id.albummenu_remove_download) {
                        DataProvider.get()
                                    .useAlbumAutoload(finalAlbumInfo);
                        return true;
                    }
                    return false;
                });
                popup.inflate(R.menu.album_menu);

                // Boolean.TRUE.equals treats a null flag as not favourite, because this path does
                // not default the flag.
                if (Boolean.TRUE.equals(albumInfo.isFavourite)) {
                    popup.getMenu()
                         .findItem(R.id.albummenu_favorite)
                         .setVisible(false);
                } else {
                    popup.getMenu()
                         .findItem(R.id.albummenu_unfavorite)
                         .setVisible(false);
                }

                if (BeatDB.get()
                          .hasAlbumAutoload(albumInfo.id)) {
                    popup.getMenu()
                         .findItem(R.id.albummenu_download)
                         .setVisible(false);
                } else {
                    popup.getMenu()
                         .findItem(R.id.albummenu_remove_download)
                         .setVisible(false);
                }

                popup.show();

                return true;
            }
        });

        // Each position's span count comes from the model, keyed by the adapter's view type for
        // that position.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = aHome.getItemViewType(position);
                return mHomeAdapterModel.getSpanSizeByType(type);
            }
        });

    }

    @Override
    public void onRefreshStarted(View view) {
        // The listener path makes the same full request as the swipe gesture.
        DataProvider.get().requestHomescreen("db_and_network");
    }

    /**
     * Fragment was selected in the pager
     */
    @Override
    public void onPageSelected() {
        // Uses the "db" source only, unlike the refresh paths, which pass "db_and_network".
        DataProvider.get().requestHomescreen("db");
    }

    private void initProgressBar() {
    }

    /**
     * Receiver for broadcast messages (response on requests sent)
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("no.rensavo.DATA_ARRIVED".equals(intent.getAction())) {
                if ("homeScreen".equals(intent.getStringExtra("DataType"))) {

                    // The spinner stops before the activity check, so it clears even when the
                    // fragment has lost its activity.
                    swipeRefreshLayout.setRefreshing(false);

                    if (getActivity() == null) {
                        return;
                    }

                    rlEmpty.setVisibility(View.GONE);

                    // Also ends the host activity's own refresh indicator; the host must be a
                    // BaseActivity for this cast.
                    if (((BaseActivity) getActivity()).isRefreshing()) {
                        ((BaseActivity) getActivity()).endRefresh();
                    }

                    V2Result _result = intent.getParcelableExtra("V2ApiResult");
                    // On an error or an empty payload the model is left as it is; the spinner has
                    // already stopped.
                    if (_result.errorRetrofit != null || _result.data == null) {
                        return;
                    }

                    HomeScreen data = (HomeScreen) _result.data;

                    // update adapter model
                    mHomeAdapterModel.setBannersTop(data.getBannersTop());
                    mHomeAdapterModel.setGroupsOfBanners(data.getBannersFirst());
                    mHomeAdapterModel.setBannersArtist(data.getBannersSecond());
                    mHomeAdapterModel.setBannersSpotlight(data.getBannersThird());

                    // An empty featured list keeps the previous one instead of clearing it, while
                    // the banner sets above are always replaced.
                    if (data.getFeaturedReleases()
                            .size() > 0) {
                        mHomeAdapterModel.setFeaturedReleases(data.getFeaturedReleases());
                    }

                    if (data.getFeaturedPlaylist()
                            .size() > 0) {
                        mHomeAdapterModel.setFeaturedPlaylist(data.getFeaturedPlaylist());
                    }

                    // Notifies once after all setters, so the list redraws once per reply.
                    mHomeAdapterModel.notifyAdapter();

                    rvHome.setVisibility(View.VISIBLE);
                }

                // This is a separate if rather than an else-if, but a single DataType extra cannot
                // equal both strings, so at most one branch runs.
                if ("RequestV2RecentlyPlayedTracks".equals(intent.getStringExtra("DataType"))) {

                    swipeRefreshLayout.setRefreshing(false);

                    if (getActivity() == null) {
                        return;
                    }

                    if (((BaseActivity) getActivity()).isRefreshing()) {
                        ((BaseActivity) getActivity()).endRefresh();
                    }

                    V2Result _result = intent.getParcelableExtra("V2ApiResult");
                    if (_result.errorRetrofit != null || _result.data == null) {
                        return;
                    }

                    // A raw list cast; an empty result keeps the last recently played list.
                    ArrayList albums = (ArrayList) _result.data;

                    if (albums.size() > 0) {
                        mHomeAdapterModel.setRecentlyPlayed(albums);
                        mHomeAdapterModel.notifyAdapter();
                        rvHome.setVisibility(View.VISIBLE);
                    }
                }

            } else if ("no.rensavo.ALL_REQUESTS_CANCELLED".equals(intent.getAction())) {
                // After all requests are cancelled, the home screen is reloaded from the "db"
                // source only.
                DataProvider.get().requestHomescreen("db");
            }

        }
    };

}
