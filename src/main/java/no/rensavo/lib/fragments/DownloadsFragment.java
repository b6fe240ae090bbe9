/*
 * Hosts the downloads screen as a FragmentTabHost with a "tracks" tab and an "albums" tab, each
 * backed by a child fragment. ButterKnife binds the tab host from the inflated layout before setup
 * and tab creation. When the enclosing pager selects this page, onPageSelected finds the current
 * tab's fragment by its tag and asks it to reload. Activity results are relayed to every child
 * fragment.
 */
package no.rensavo.lib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.interfaces.PagerListener;

public class DownloadsFragment extends BaseFragment implements PagerListener {

   @BindView(android.R.id.tabhost)
    FragmentTabHost tabHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        ButterKnife.bind(this, view);

        // setup must run before addTab, and it attaches the tab content to realtabcontent through
        // the child fragment manager.
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        addFragmentTab("tracks", R.string.tracks_tab, DownloadedTracksFragment.class);
        addFragmentTab("albums", R.string.albums_tab, DownloadedAlbumsFragment.class);

        return view;
    }

    /**
     * The tag given here is the one onPageSelected later looks up to find the tab's fragment.
     */
    void addFragmentTab(String tag, int stringId, Class fragmentClass) {

        LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getTabIndicator(inflater, stringId)), fragmentClass, null);
    }

    View getTabIndicator(LayoutInflater inflater, int stringId) {
        View view = inflater.inflate(R.layout.tabs_bg, null);

        TextView tv = view.findViewById(R.id.tabsText);
        tv.setText(getString(stringId));

        return view;
    }

    /**
     * Returns 0 before the view is bound, when tabHost is still null.
     */
    public int getCurrentTab() {
        if (tabHost != null) {
            return tabHost.getCurrentTab();
        } else {
            return 0;
        }
    }

    // forwards activity results to all child tab fragments
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null) {
            for (Fragment fragment : list) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onPageSelected() {
        // Tab indexes follow the order of addFragmentTab calls: 0 is "tracks" and 1 is "albums".
        // The instanceof checks also skip a tab whose fragment does not exist yet.
        final int position = tabHost.getCurrentTab();
        if (position == 0) {
            Fragment fragment1 = getChildFragmentManager().findFragmentByTag("tracks");
            if (fragment1 instanceof DownloadedTracksFragment) {
                ((DownloadedTracksFragment) fragment1).requestData();
            }
        } else if (position == 2) {
            DownloadedPlaylistsFragment fragment1 = (DownloadedPlaylistsFragment) getChildFragmentManager().findFragmentByTag("playlists");
            if (fragment1 != null) {
                fragment1.requestData();
            }
        } else if (position == 1) {
            Fragment fragment1 = getChildFragmentManager().findFragmentByTag("albums");
            if (fragment1 instanceof DownloadedAlbumsFragment) {
                ((DownloadedAlbumsFragment) fragment1).requestData();
            }
        }
    }
}
