/*
 * Base for track list screens. It builds a single-column RecyclerView with dividers backed by
 * TracksAdapterModel and ties pull-to-refresh to requestData. On resume it registers three local
 * receivers: the subclass data receiver for DATA_ARRIVED, a queue-change receiver and an
 * offline-sync receiver. It unregisters all three on pause. The queue and sync receivers never
 * touch the list themselves; they only call requestData, so the subclass receiver is where results
 * reach the model.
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
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.adapters.recycler.TracksAdapter;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.model.recycler.TracksAdapterModel;
import no.rensavo.lib.views.DividerItemDecoration;

public abstract class NewBaseTracklistFragment extends BaseFragment
{
    private static final String LIST_STATE = "trackListState";

    /**
     * The adapter renders from mTracksAdapterModel, which is created first in bindViews.
     */
    TracksAdapter aTracks;
    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rvTracks)
    RecyclerView rvTracks;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;
    TracksAdapterModel mTracksAdapterModel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout views are bound before bindViews reads them.
        View rootView = inflater.inflate(R.layout.fragment_playlists_new, container, false);
        ButterKnife.bind(this, rootView);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        mTracksAdapterModel = new TracksAdapterModel(rvTracks);
        LinearLayoutManager aLayoutManager = new LinearLayoutManager(getActivity());
        rvTracks.setLayoutManager(aLayoutManager);
        rvTracks.addItemDecoration(
                new DividerItemDecoration(getActivity().getResources().getDrawable(R.drawable.divider_new)));
        aTracks = new TracksAdapter(getActivity(), mTracksAdapterModel);
        rvTracks.setAdapter(aTracks);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Each pull calls requestData. The spinner is not stopped anywhere in this class.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDataReceiver is called again in onPause. It must return the same instance, or the
        // unregister will not match.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(getDataReceiver(),
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(offlineSyncReceiver,
                new IntentFilter("no.rensavo.OFFLINE_SYNC"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(updateUIReceiver,
                new IntentFilter("no.rensavo.TRACK_QUEUE_CHANGED"));

            // The request is sent after all three receivers are registered, so the answer is not
            // missed.
            requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(getDataReceiver());
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(offlineSyncReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(updateUIReceiver);
    }


    /**
     * Any TRACK_QUEUE_CHANGED broadcast reloads the list; the intent's extras are not read.
     */
    BroadcastReceiver updateUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestData();
        }
    };

    BroadcastReceiver offlineSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an OfflineSyncEvent extra is ignored. Track started or removed,
            // all finished and service started each reload the list, and any other type does
            // nothing.
            OfflineSyncEvent event = intent.getParcelableExtra("OfflineSyncEvent");
            if (event == null)
                return;
            if (event.type == OfflineSyncEvent.TYPE_TRACK_STARTED || event.type == OfflineSyncEvent.TYPE_TRACK_REMOVED) {
                NewBaseTracklistFragment.this.requestData();
            } else if (event.type == OfflineSyncEvent.TYPE_ALL_FINISHED) {
                NewBaseTracklistFragment.this.requestData();
            } else if (event.type == OfflineSyncEvent.TYPE_SERVICE_STARTED) {
                NewBaseTracklistFragment.this.requestData();
            }
        }
    };

    /**
     * Subclasses return the receiver for DATA_ARRIVED. It is the one that puts results into
     * mTracksAdapterModel.
     */
    abstract BroadcastReceiver getDataReceiver();

}
