/*
 * Shows the user's recently played tracks in a one-column list; a tap plays from that track and a
 * long press opens a track bottom sheet. onResume registers dataReceiver for the local
 * "no.rensavo.DATA_ARRIVED" broadcast and calls requestData, and the reply fills the shared
 * MyMusicAdapterModel and sets the adapter's click handlers. onPause unregisters the receiver, so
 * replies sent while paused are not handled here.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.adapters.recycler.MyMusicAdapter;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.dialog.bottomsheet.TrackBottomSheet;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.MyMusicAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class MyMusicFragment extends BaseFragment implements PagerListener {
    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rvFavourite)
    RecyclerView rvFavourite;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;
    @BindView(R.id.etFilter)
    EditText etFilter;
    @BindView(R.id.rlFilter)
    RelativeLayout rlFilter;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    MyMusicAdapterModel mMyMusicAdapterModel;
    MyMusicAdapter aMyMusicAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_music, container, false);
        // Views must be bound before bindViews, which uses them immediately.
        ButterKnife.bind(this, v);
        bindViews();
        return v;
    }

    private void bindViews() {
        mMyMusicAdapterModel = new MyMusicAdapterModel(rvFavourite);
        // A span count of 1 gives a single-column vertical list.
        GridLayoutManager feedLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        rvFavourite.setLayoutManager(feedLayoutManager);
        aMyMusicAdapter = new MyMusicAdapter(getActivity(), mMyMusicAdapterModel);
        rvFavourite.setAdapter(aMyMusicAdapter);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Pull-to-refresh reissues the recently played request; the spinner is stopped in
        // dataReceiver.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);
    }

    /**
     * Stops the swipe spinner for every data broadcast, returns if the view is gone, then handles
     * only the "RequestV2RecentlyPlayedTracks" reply.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            swipeRefreshLayout.setRefreshing(false);
            if (getView() == null) return;
            // We've got our data
            if (intent.getStringExtra("DataType").equals("RequestV2RecentlyPlayedTracks")) {
                if(getActivity()==null) return;
                // The empty panel is hidden here, and nothing in this receiver shows it again.
                rlEmpty.setVisibility(View.GONE);
                if ((((BaseActivity) getActivity()).isRefreshing())) {
                    ((BaseActivity) getActivity()).endRefresh();
                }
                V2Result v2Result = intent.getParcelableExtra("V2ApiResult");
                // A null payload leaves the list as it was; the no-sync warning appears only when
                // NetworkManager says syncing is not possible.
                if (v2Result.data == null) {
                    if (!NetworkManager.get().canSync()) {
                        ((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                } else {
                    txtMessage.setVisibility(View.GONE);
                    // The payload is cast as a raw List and replaces the model's tracks.
                    mMyMusicAdapterModel.setTracks((List) v2Result.data);
                    // The listener is set again on each successful load.
                    aMyMusicAdapter.setOnItemClickListener(new MyMusicAdapter.OnItemClickListener() {
                        @Override
                        public void onTrackClicked(Track track, int index, View v) {
                            // Taps are ignored once the fragment is no longer attached, since
                            // playback setup and getActivity need a live host.
                            if(!isAdded()) return;
                            // The whole current list and the tapped index go to the controller
                            // with PLAY_NOW, so tapping the third row passes index 2 along with
                            // every track in the list.
                            PlaybackController.get().playTrackConfig(mMyMusicAdapterModel.getTracks(), PlaybackController.HowPlay.PLAY_NOW, index, 0L, null);
                        }

                        @Override
                        public boolean onTrackLongClicked(Track track, View v) {
                            if(!isAdded()) return false;
                            // A new bottom sheet is built for each long press; returning true
                            // consumes the press.
                            TrackBottomSheet trackFragment = new TrackBottomSheet();
                            trackFragment.setTrack(track);
                            trackFragment.setUpdateListener((code, value) -> {
                                // The visitor code from the bottom sheet shows the blur dialog.
                                // Other codes are ignored here.
                                if (code == TrackBottomSheet.IS_VISITOR) {
                                    AlertDialogContextMenu.createBlurDialog(getActivity());
                                }
                            });
                            trackFragment.show(getActivity().getSupportFragmentManager(), "BottomSheet Fragment");
                            return true;
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    @Override
    public void requestData() {
        DataProvider.get().requestRecentlyPlayedTracks();
        rlEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onPageSelected() {
        requestData();
    }
}
