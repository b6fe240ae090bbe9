/*
 * Shows a vertical list of banners for the banner group whose id the hosting BannerActivity holds.
 * On resume it registers a local broadcast receiver for "no.rensavo.DATA_ARRIVED" and asks
 * DataProvider for the group from both database and network; pull-to-refresh and page selection
 * repeat that request. The receiver, removed again on pause, acts only on
 * "RequestV2GroupOfBanners" results: on failure it logs and may show a no-sync warning, on success
 * it fills the shared BannersAdapterModel, toggles the empty view, sets the activity title and
 * makes banner taps open a nested group screen. A separate context menu handler routes album
 * actions to playback, download, favourites or sharing.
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
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.BannerActivity;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.GroupsOfAlbumsActivity;
import no.rensavo.lib.adapters.recycler.BannersAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.GroupsOfBanners;
import no.rensavo.lib.model.recycler.BannersAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.views.AlertDialogContextMenu;

/**
 * PagerListener lets the surrounding pager call onPageSelected, which re-requests the banners each
 * time this page comes into view.
 */
public class BannerFragment extends BaseFragment implements PagerListener {

    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rvBanner)
    RecyclerView rvBanner;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;

    /**
     * Built in bindViews over the same model; its click listener is replaced on every successful
     * data broadcast.
     */
    BannersAdapter aBanners;

    private static final String ALBUM_LIST_STATE = "albumListState";

    /**
     * Created once in onCreate, so the banner data survives view recreation while bindViews points
     * it at each new RecyclerView.
     */
    BannersAdapterModel model;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = new BannersAdapterModel();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_banner, container, false);

        // Must run before bindViews, which reads rvBanner and swipeRefreshLayout filled in by this
        // binding.
        ButterKnife.bind(this, rootView);
        bindViews();

        return rootView;
    }

    private void bindViews() {

        model.setRv(rvBanner);

        LinearLayoutManager llm = new LinearLayoutManager(this.getActivity());
        rvBanner.setLayoutManager(llm);

        aBanners = new BannersAdapter(getActivity(), model, false);
        rvBanner.setAdapter(aBanners);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // The refresh only starts a request; the spinner is stopped by the receiver when a
        // DATA_ARRIVED broadcast comes in.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            requestData();
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering before requestData means a reply broadcast cannot arrive before the receiver
        // is listening; pairing it with onPause limits updates to the resumed state.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    @Override
    public void requestData() {
        // The host must be a BannerActivity, or the cast throws; the empty view is hidden until a
        // result shows zero banners.
        DataProvider.get().requestGroupOfBanners(((BannerActivity) getActivity()).bannerId, "db_and_network");
        rlEmpty.setVisibility(View.GONE);
    }

    /**
     * Menu entries are matched by their label text against string resources, and the method always
     * returns true. Any entry other than the Facebook share needs a non-visitor with a
     * subscription, otherwise a blur dialog is shown; for example, a visitor picking "add to
     * queue" gets the dialog and nothing is queued.
     */
    public boolean onContextItemSelected(final AlbumInfo d, int selectedPos, ArrayAdapter adapter) {
        if (!adapter.getItem(selectedPos).equals(getResources().getString(R.string.menu_share_facebook)) && (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription())) {
            AlertDialogContextMenu.createBlurDialog(getActivity());
        } else {
            if (adapter.getItem(selectedPos).equals(getResources().getString(R.string.menu_add_to_queue))) {
                PlaybackController.get().addAlbumToQueue(d.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
            } else if (adapter.getItem(selectedPos).equals(getResources().getString(R.string.trackmenu_remove_download)) || adapter.getItem(selectedPos).equals(getResources().getString(R.string.trackmenu_download))) {
                // Download and remove-download labels both lead to the same autoload call with the
                // album id.
                DataProvider.get().useAlbumAutoload(d.id);
            } else if (adapter.getItem(selectedPos).equals(getResources().getString(R.string.trackmenu_remove_from_favourites)) || adapter.getItem(selectedPos).equals(getResources().getString(R.string.trackmenu_add_to_favourites))) {
                // The server call gets the inverted state, then the local flag is flipped to match
                // it.
                ChangesManager.get().favouriteRelease(d.id, !d.isFavourite);
                d.isFavourite = !d.isFavourite;
            } else if (adapter.getItem(selectedPos).equals(getResources().getString(R.string.menu_share_facebook))) {
                if (!LoginManager.get().hasSubscription()) {
                    LoginManager.get().logout(0);
                } else {
                    // Starts the share flow in BaseFragment, which fetches the album over the
                    // network before sharing.
                    publishAlbum(d.id);
                }
            }
        }
        return true;
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Runs for every DATA_ARRIVED broadcast, whatever its DataType, so any reply ends the
            // pull-to-refresh spinner.
            swipeRefreshLayout.setRefreshing(false);

            // stop if the view is already gone
            if (getView() == null) {
                return;
            }

            // Other fragments listen on the same action, so only this fragment's request type is
            // handled here.
            if (intent.getStringExtra("DataType").equals("RequestV2GroupOfBanners")) {

                // the fragment may already be detached from its activity
                if (getActivity() == null)
                    return;

                // end refreshing (regardless from where)
                if (((BaseActivity) getActivity()).isRefreshing())
                    ((BaseActivity) getActivity()).endRefresh();

                // retrieve returned data
                V2Result result = intent.getParcelableExtra("V2ApiResult");

                // On failure the previously shown banners stay as they were; only the message view
                // may change.
                if (result.errorRetrofit != null || result.data == null) {
                    if (result.errorRetrofit != null) {
                        RuntimeLogger.add(result.errorRetrofit, true);
                    }
                    if (result.webRequestNotExecuted) {
                        RuntimeLogger.add("result.webRequestNotExecuted", true);
                    }
                    // show warning only if no sync available
                    if (!NetworkManager.get().canSync()) {
                        txtMessage.setText(R.string.warning_no_sync_available);
                        txtMessage.setVisibility(View.VISIBLE);
                    }
                    // stop here
                    return;
                }

                txtMessage.setVisibility(View.GONE);

                // Only the top banners of the group are placed in the model.
                model.setBanners(((GroupsOfBanners) result.data).getBannersTop());

                if (model.getBannersCount() == 0) {
                    rlEmpty.setVisibility(View.VISIBLE);
                } else {
                    rlEmpty.setVisibility(View.GONE);
                }

                ((BannerActivity) getActivity()).setTitle(((GroupsOfBanners) result.data).name);

                // Set after each successful result; the inner intent variables shadow the
                // broadcast intent parameter.
                aBanners.setOnItemClickListener(new BannersAdapter.OnItemClickListener() {
                    @Override
                    public void onBannerClicked(Banner d, int position) {
                        // Link data of any other type makes a tap do nothing.
                        if (d.link.data instanceof GroupsOfAlbums) {
                            Intent intent = new Intent(getActivity(), GroupsOfAlbumsActivity.class);
                            intent.putExtra("GroupId", ((GroupsOfAlbums) d.link.data).id);
                            getActivity().startActivity(intent);
                        } else if (d.link.data instanceof GroupsOfBanners) {
                            Intent intent = new Intent(getActivity(), BannerActivity.class);
                            // The nested BannerActivity gets the id and name of the linked banner
                            // group.
                            intent.putExtra("BannerId", ((GroupsOfBanners) d.link.data).id);
                            intent.putExtra("BannerName", ((GroupsOfBanners) d.link.data).name);
                            getActivity().startActivity(intent);
                        }
                    }

                    @Override
                    public boolean onBannerLongClicked(Banner d) {
                        // Returning false leaves long presses unconsumed.
                        return false;
                    }
                });
            }
        }
    };

    @Override
    public void onPageSelected() {
        requestData();
    }
}
