/*
 * Base for fragments that show a list of playlists with pull-to-refresh and a per-item context
 * menu. The playlists live in a synchronized list that both the context menu and subclasses read.
 * Subclasses supply the broadcast receiver for DATA_ARRIVED results, which is registered in
 * onResume before requestData and unregistered in onPause. The list scroll position is saved in
 * onSaveInstanceState, read back in onActivityCreated, and applied by restoreListState once a list
 * view exists.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.adapters.PlaylistsV2Adapter;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.views.ptr.ActionBarPullToRefresh;
import no.rensavo.lib.views.ptr.PullToRefreshLayout;
import no.rensavo.lib.views.ptr.listeners.OnRefreshListener;

public abstract class BasePlaylistsFragment extends BaseFragment implements OnRefreshListener {
    /**
     * Synchronized because broadcast handlers in subclasses may fill it while the context menu
     * indexes into it by position.
     */
    final List<PlaylistInfo> playlists = Collections.synchronizedList(new ArrayList<>());
    ListView listView;
    PlaylistsV2Adapter adapter;
    ObservableListView scrollView;
    PullToRefreshLayout mPullToRefreshLayout;

    Parcelable listState;
    private static final String LIST_STATE = "playlistListState";

    /**
     * Must return the same receiver instance each time; otherwise the unregister in onPause would
     * not match the receiver registered in onResume.
     */
    abstract BroadcastReceiver getDataReceiver();
    int getPlaylistsTabIndex() { return 0; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlists, container, false);
        scrollView = view.findViewById(R.id.listView);
        // Clear adapter and listview references so that the instance vars will be reloaded as needed.
        listView = null;
        adapter = null;

        Fragment fragment = getParentFragment();
        // Scroll events go to the parent only when it implements the callbacks, such as a pager
        // that reacts to list scrolling.
        if (fragment instanceof ObservableScrollViewCallbacks)
            scrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) fragment);

        SmoothProgressBar progressBar = HomePagerFragment.getProgressBar();
        mPullToRefreshLayout = view.findViewById(R.id.ptr_layout);
        // Pull-to-refresh shares the home pager's progress bar, and this fragment receives the
        // refresh callbacks.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .setProgressId(progressBar)
                .listener(this)
                .setup(mPullToRefreshLayout);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(
                getDataReceiver(),
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(getDataReceiver());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also caches the state in listState so a later restoreListState can reuse it without a
        // bundle.
        if (listView != null)
            outState.putParcelable(LIST_STATE, listState = listView.onSaveInstanceState() );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
            listState = savedInstanceState.getParcelable(LIST_STATE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.playlist_menu, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The menu position indexes straight into playlists, so the adapter order must match this
        // list.
        PlaylistInfo playlist = playlists.get(info.position);

        // Sharing is shown only with social features.
        boolean enable = BeatApp.solver().socialEnabled();
        MenuItem item = menu.findItem(R.id.playlistmenu_share_facebook);
        item.setVisible(enable);

        // Edit, rename and delete are always hidden for the playlist with id "1". Other playlists
        // show them only when writePermission is set.
        if (!playlists.get(info.position).id.equals("1")) {
            enable = playlist.writePermission;
            item = menu.findItem(R.id.playlistmenu_edit);
            item.setVisible(enable);
            item = menu.findItem(R.id.playlistmenu_rename);
            item.setVisible(enable);
            item = menu.findItem(R.id.playlistmenu_delete);
            item.setVisible(enable);
        } else {
            item = menu.findItem(R.id.playlistmenu_edit);
            item.setVisible(false);
            item = menu.findItem(R.id.playlistmenu_rename);
            item.setVisible(false);
            item = menu.findItem(R.id.playlistmenu_delete);
            item.setVisible(false);
        }
    }

    void restoreListState() {
        // Does nothing until a list view exists and a saved state was captured or restored.
        if (listView!=null && listState!=null) {
            listView.onRestoreInstanceState(listState);
        }
    }
}
