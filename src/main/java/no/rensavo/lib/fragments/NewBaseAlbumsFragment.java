/*
 * Base for album list screens. It inflates the albums layout, builds a single-column RecyclerView
 * with dividers backed by AlbumsAdapterModel, and ties pull-to-refresh to requestData. Subclasses
 * supply the receiver through getDataReceiver. It is registered for DATA_ARRIVED in onResume and
 * unregistered in onPause, while requestData, called on resume and on each pull, starts the loads
 * whose answers arrive there.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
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
import no.rensavo.lib.adapters.recycler.AlbumsAdapter;
import no.rensavo.lib.model.recycler.AlbumsAdapterModel;
import no.rensavo.lib.views.DividerItemDecoration;
import no.rensavo.lib.views.ptr.listeners.OnRefreshListener;

public abstract class NewBaseAlbumsFragment extends BaseFragment implements OnRefreshListener
{

    /**
     * The adapter and the model form a pair: the adapter renders whatever the model holds for
     * rvAlbums.
     */
    AlbumsAdapter aAlbums;
    AlbumsAdapterModel mAlbumsAdapterModel;
    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rvAlbums)
    RecyclerView rvAlbums;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums_new, container, false);
        ButterKnife.bind(this, rootView);
        bindViews();
        return rootView;
    }


    private void bindViews() {
        mAlbumsAdapterModel = new AlbumsAdapterModel(rvAlbums);
        LinearLayoutManager aLayoutManager = new LinearLayoutManager(getActivity());
        rvAlbums.setLayoutManager(aLayoutManager);
        rvAlbums.addItemDecoration(
                new DividerItemDecoration(getActivity().getResources().getDrawable(R.drawable.divider_new)));
        aAlbums = new AlbumsAdapter(getActivity(), mAlbumsAdapterModel);
        rvAlbums.setAdapter(aAlbums);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Each pull calls requestData. This class never calls setRefreshing(false), so the spinner
        // must be stopped elsewhere, for example in the subclass receiver.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);
    }


    @Override
    public void onResume() {
        super.onResume();
        // getDataReceiver is called again in onPause. It must return the same instance both times,
        // or the unregister will not match this registration.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(getDataReceiver(),
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(getDataReceiver());
    }


    /**
     * Subclasses return the receiver that handles DATA_ARRIVED for their screen.
     */
    abstract BroadcastReceiver getDataReceiver();
}
