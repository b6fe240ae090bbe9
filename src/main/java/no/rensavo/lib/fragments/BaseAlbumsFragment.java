/*
 * Base for fragments that list albums: it inflates fragment_albums, wires pull-to-refresh to the
 * subclass's onRefresh, and while resumed listens for DATA_ARRIVED broadcasts through a receiver
 * the subclass supplies, requesting data on every resume. It also keeps the ListView scroll state
 * across recreation: onSaveInstanceState stores it in the bundle, onActivityCreated reads it back,
 * and a subclass calls restoreListState once it has set listView.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.gpmusic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.adapters.AlbumsV2Adapter;
import no.rensavo.lib.model.AlbumInfo;

public abstract class BaseAlbumsFragment extends BaseFragment {

    private static final String ALBUM_LIST_STATE = "albumListState";

    AlbumsV2Adapter adapter;
    ListView listView;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Each single call is synchronized, but iterating the list still needs a lock on it.
     */
    final List<AlbumInfo> albums = Collections.synchronizedList(new ArrayList<AlbumInfo>());

    Parcelable listState;

    /**
     * Must return the same instance on every call, because onPause can unregister only the object
     * onResume registered.
     */
    abstract BroadcastReceiver getDataReceiver();

    /**
     * the tab index of this tab in the top of the page
     *
     * @return the tab index of this tab (derived class's responsibility)
     */
    int getAlbumsTabIndex() {
        // Default index 1; subclasses return their own tab position.
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        // drop references to views of a previous layout
        listView = null;
        adapter = null;

        mSwipeRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        return rootView;
    }

    public abstract void onRefresh();

    @Override
    public void onResume() {
        super.onResume();

        // register receiver to capture delivered data
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(getDataReceiver(), new IntentFilter("no.rensavo.DATA_ARRIVED"));

        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // unregister the just registered receiver
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(getDataReceiver());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a ListView nothing is written to the bundle, so an earlier state is not restored
        // after recreation.
        if (listView != null) {
            listState = listView.onSaveInstanceState();
            outState.putParcelable(ALBUM_LIST_STATE, listState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
            listState = savedInstanceState.getParcelable(ALBUM_LIST_STATE);
    }

    void restoreListState() {
        // Needs both a ListView and a saved state; otherwise the list keeps its default position.
        if (listView != null && listState != null)
            listView.onRestoreInstanceState(listState);
    }
}
