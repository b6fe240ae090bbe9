/*
 * Shows the albums of one album group chosen by GroupsOfAlbumsActivity, reusing the views and
 * album adapter of NewBaseAlbumsFragment and giving that base class its own receiver. requestData
 * asks DataProvider for the group from the network. The reply arrives as a broadcast that fills
 * the album model, toggles the empty view, sets the activity title to the group name and installs
 * the click handlers. Tapping an album opens its page. A long press shows a three-item dialog, and
 * onContextItemSelected checks login and subscription before it changes download, favourite or
 * share state.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import co.gpmusic.R;

import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.GroupsOfAlbumsActivity;
import no.rensavo.lib.adapters.recycler.AlbumsAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class GroupsOfAlbumsFragment extends NewBaseAlbumsFragment implements PagerListener {

    @Override
    BroadcastReceiver getDataReceiver() {
        return dataReceiver;
    }

    @Override
    public void onRefreshStarted(View view) {
    }

    @Override
    public void requestData() {
        // The group id is read straight from the host, so the host must be a
        // GroupsOfAlbumsActivity; "network" is passed as the source string.
        DataProvider.get().requestGroupOfAlbums(((GroupsOfAlbumsActivity)getActivity()).groupId,"network");
        rlEmpty.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
    }

    /////////////////////////// RECEIVERS //////////////////////
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Results that arrive after the view is destroyed, or after the fragment has left its
            // activity, are dropped.
            if (getView() == null) {
                return;
            }

            if(intent.getStringExtra("DataType").equals("GetGroupOfAlbumsV2")){

                if (getActivity()==null)
                    return;

                if (((BaseActivity)getActivity()).isRefreshing()) {
                    ((BaseActivity)getActivity()).endRefresh();
                }

                V2Result v2GetGroupOfAlbums = intent.getParcelableExtra("V2ApiResult");
                // The spinner is stopped only for GetGroupOfAlbumsV2 broadcasts, whether the
                // request succeeded or failed.
                swipeRefreshLayout.setRefreshing(false);
                // On failure the albums already shown stay. Errors are logged, and the no-sync
                // warning appears only when NetworkManager says syncing is impossible.
                if (v2GetGroupOfAlbums.errorRetrofit != null || v2GetGroupOfAlbums.data == null) {

                    if (v2GetGroupOfAlbums.errorRetrofit != null)
                        RuntimeLogger.add(v2GetGroupOfAlbums.errorRetrofit,true);
                    if (v2GetGroupOfAlbums.webRequestNotExecuted)
                        RuntimeLogger.add("result.webRequestNotExecuted",true);

                    if (!NetworkManager.get().canSync()) {
                        txtMessage.setText(R.string.warning_no_sync_available);
                        txtMessage.setVisibility(View.VISIBLE);
                    }

                } else {
                    txtMessage.setVisibility(View.GONE);
                   mAlbumsAdapterModel.setAlbums(((GroupsOfAlbums) v2GetGroupOfAlbums.data).albums);

                    // For a group with no albums, getAlbumsCount returns 0 and rlEmpty becomes
                    // visible.
                    if(mAlbumsAdapterModel.getAlbumsCount() == 0){
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rlEmpty.setVisibility(View.GONE);
                    }

                    // The title is set only when the host is a GroupsOfAlbumsActivity.
                    if(getActivity() instanceof GroupsOfAlbumsActivity){
                        ((GroupsOfAlbumsActivity)getActivity()).setTitle(((GroupsOfAlbums) v2GetGroupOfAlbums.data).name);
                    }

                    // Every successful result sets a new listener, which replaces the previous
                    // one.
                    aAlbums.setOnItemClickListener(new AlbumsAdapter.OnItemClickListener() {
                        @Override
                        public void onAlbumClicked(AlbumInfo album) {

                            // Ignores clicks that are delivered after the fragment is detached.
                            if (!isAdded()) return;

                            final Intent albumIntent = ArtistAlbumsActivity.getLaunchIntent(getActivity(), album);
                            startActivity(albumIntent);
                        }

                        @Override
                        public boolean onAlbumLongClicked(final AlbumInfo album, View v) {
                            if (!isAdded()) return false;

                            // The dialog reads the provider's copy of the album instead of the
                            // tapped item, so its labels use the provider's download and favourite
                            // flags; an unknown id cancels the long press.
                            final AlbumInfo albumInfo = DataProvider.get().getAlbumInfoById(album.id);
                            if (albumInfo == null) {
                                return false;
                            }

                            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.select_dialog_item);

                            // Labels follow state: an auto-loading album offers remove download
                            // and any other album offers download, and the favourite label works
                            // the same way.
                            adapter.add(albumInfo.isAutoLoad? getResources().getString(R.string.trackmenu_remove_download): getResources().getString(R.string.trackmenu_download));
                            adapter.add(albumInfo.isFavourite ? getResources().getString(R.string.trackmenu_remove_from_favourites) : getResources().getString(R.string.trackmenu_add_to_favourites));
                            adapter.add(getResources().getString(R.string.menu_share_facebook));

                            // The dialog reports only a position, so the adapter goes along to
                            // turn that position back into a label.
                            final DialogInterface.OnClickListener listener = (dialog, which) -> onContextItemSelected(album, which, adapter);

                            AlertDialogContextMenu contextMenu = AlertDialogContextMenu.newInstance(adapter, listener);
                            contextMenu.show(getChildFragmentManager(), "ContextMenu");

                            return true;
                        }
                    });
                }
            }
        }
    };

    /**
     * Chooses the action by comparing the chosen label's text with string resources, so label
     * text, not position, decides the branch. Example: a subscriber picks the add-to-favourites
     * label, so favourite becomes true, favouriteRelease is sent with true, and the clicked
     * album's flag is set. Returns true in every case.
     */
    public boolean onContextItemSelected(AlbumInfo album, int id, ArrayAdapter adapter) {

        // Visitors and users without a subscription are sent to the subscription screen for every
        // item except share.
        if (!adapter.getItem(id).equals(getResources().getString(R.string.menu_share_facebook))
                && (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription())) {
            LoginManager.get().openSubsActivity();
            return true;

        } else if(adapter.getItem(id).equals(getResources().getString(R.string.menu_add_to_queue))){
            PlaybackController.get().addAlbumToQueue(album.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
        }else if(adapter.getItem(id).equals(getResources().getString(R.string.trackmenu_remove_download))
                || adapter.getItem(id).equals(getResources().getString(R.string.trackmenu_download))) {
            // Both download labels lead to this one call; the direction of the change is left to
            // DataProvider.
            DataProvider.get().useAlbumAutoload(album.id);

        } else if(adapter.getItem(id).equals(getResources().getString(R.string.trackmenu_remove_from_favourites))
                || adapter.getItem(id).equals(getResources().getString(R.string.trackmenu_add_to_favourites))) {
            // The chosen label decides the new state, which is also kept locally.
            boolean favourite = adapter.getItem(id).equals(getResources().getString(R.string.trackmenu_add_to_favourites));
            ChangesManager.get().favouriteRelease(album.id, favourite);
            album.isFavourite = favourite;

        } else if(adapter.getItem(id).equals(getResources().getString(R.string.menu_share_facebook))){
            // Share is the only item that gets past the first check without a subscription; in
            // that case logout(0) is called and nothing is published.
            if (!LoginManager.get().hasSubscription()) {
                LoginManager.get().logout(0);

            } else {
                publishAlbum(album.id);
            }
        }

        return true;
    }

    @Override
    public void onPageSelected() {
        // Becoming the visible page reloads the group.
        requestData();
    }
}
