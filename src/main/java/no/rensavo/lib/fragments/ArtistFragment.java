/*
 * Shows one artist's top content in a three-column grid. It fetches the content through
 * DataProvider and draws it once a local broadcast delivers the result. onResume registers the
 * receiver and calls requestData, which asks for data for the artist id held by the hosting
 * ArtistActivity and starts the swipe spinner. The receiver stops the spinner, checks that the
 * data belongs to that artist, loads it into the shared ArtistAdapterModel and refreshes the
 * adapter. Clicks open screens or start playback, while long clicks and context menus check login
 * and subscription before changing favourites, downloads or the queue and requesting data again.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.gpmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.adapters.recycler.ArtistAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.dialog.bottomsheet.TrackBottomSheet;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.ArtistTop;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.ArtistAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

/**
 * Implements PagerListener so that selecting its page triggers a reload; views are injected in
 * onCreateView and released in onDestroyView.
 */
public class ArtistFragment extends BaseFragment implements PagerListener {

    private static final String ALBUM_LIST_STATE = "albumListState";
    @BindView(R.id.rlEmpty) RelativeLayout rlEmpty;
    @BindView(R.id.txtMessage) TextView txtMessage;


    /**
     * The adapter and model share state: the span lookup, click handlers and receiver all read the
     * model, so notifyDataSetChanged must follow any change to it.
     */
    ArtistAdapter aArtistAdapter;
    ArtistAdapterModel mArtistAdapterModel;

    @BindView(R.id.rvArtist) RecyclerView rvArtist;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the ButterKnife binding so onDestroyView can clear the view fields; it stays null
     * until onCreateView runs.
     */
    Unbinder unbind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist, container, false);
        // Binding must happen before bindViews, which uses rvArtist and swipeRefreshLayout.
        unbind = ButterKnife.bind(this, view);
        bindViews();
        return view;
    }

    private void bindViews() {
        getArguments();

        mArtistAdapterModel = new no.rensavo.lib.model.recycler.ArtistAdapterModel();
        // Three spans per row; the span size lookup below lets some item types take more than one
        // span.
        final GridLayoutManager glmArtist = new GridLayoutManager(getActivity(),3, GridLayoutManager.VERTICAL, false);
        rvArtist.setLayoutManager(glmArtist);
        aArtistAdapter = new ArtistAdapter(getActivity(),mArtistAdapterModel);
        rvArtist.setAdapter(aArtistAdapter);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Pulling down reloads the same artist's data; the spinner is stopped when the receiver
        // gets a broadcast.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            requestData();
        });
        glmArtist.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Width comes from the model per view type, so a type with span size 3 fills a
                // whole row while types of size 1 sit three to a row.
                return mArtistAdapterModel.getSpanSizeByType(aArtistAdapter.getItemViewType(position));
            }
        });
        aArtistAdapter.setOnItemClickListener(new ArtistAdapter.OnItemClickListener() {
            @Override
            public void onAlbumClicked(AlbumInfo album) {
                // Ignores clicks that arrive after the fragment is detached, when getActivity
                // would return null.
                if (!isAdded())
                    return;

                Intent artistAlbumIntent = ArtistAlbumsActivity.getLaunchIntent(getActivity(),album);
                startActivity(artistAlbumIntent);
            }

            @Override
            public boolean onAlbumLongClicked(AlbumInfo album, View v) {
                if (!isAdded())
                    return false;

                // prefer the current album instance from the data provider
                final AlbumInfo a = DataProvider.get().getAlbumInfoById(album.id);
                if (a != null)
                    album = a;

                // Copied to a final local so the lambda can capture the album after it may have
                // been replaced above.
                final AlbumInfo finalAlbum = album;
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.setOnMenuItemClickListener((item) -> {
                    // This first switch is a gate: every item except the share item needs a
                    // logged-in user with a subscription, otherwise a blur dialog is shown and the
                    // click still counts as handled.
                    switch (item.getItemId()) {
                        case R.id.albummenu_share_facebook:
                            break;
                        default:
                            if (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription()) {
                                AlertDialogContextMenu.createBlurDialog(getActivity());
                                return true;
                            }
                    }

                    // Each action that changes favourite or download state requests fresh data so
                    // the grid shows the new state.
                    switch (item.getItemId()) {
                        case R.id.albummenu_add_to_queue:
                            PlaybackController.get().addAlbumToQueue(finalAlbum.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
                            break;
                        case R.id.albummenu_share_facebook:
                            publishAlbum(finalAlbum.id);
                            break;
                        case R.id.albummenu_unfavorite:
                            ChangesManager.get().favouriteRelease(finalAlbum.id, false);
                            requestData();
                            break;
                        case R.id.albummenu_favorite:
                            ChangesManager.get().favouriteRelease(finalAlbum.id, true);
                            requestData();
                            break;
                        case R.id.albummenu_download:
                            // Download and remove download make the same call; the menu setup
                            // below shows only the entry that matches whether BeatDB has autoload
                            // for the album.
                            DataProvider.get().useAlbumAutoload(finalAlbum);
                            requestData();
                            break;
                        case R.id.albummenu_remove_download:
                            DataProvider.get().useAlbumAutoload(finalAlbum);
                            requestData();
                            break;
                        default:
                            return false;
                    }
                    return true;
                });
                // The menu must be inflated before the setup below can find its items.
                popup.inflate(R.menu.album_menu);

                //setup menu dynamically
                if (album.isFavourite)
                    popup.getMenu().findItem(R.id.albummenu_favorite).setVisible(false);
                else
                    popup.getMenu().findItem(R.id.albummenu_unfavorite).setVisible(false);
                if (BeatDB.get().hasAlbumAutoload(album.id))
                    popup.getMenu().findItem(R.id.albummenu_download).setVisible(false);
                else
                    popup.getMenu().findItem(R.id.albummenu_remove_download).setVisible(false);

                //display menu
                popup.show();

                // Returning true consumes the long click.
                return true;
            }

            @Override
            public void onTrackClicked(Track track, int position, View buttonPlay) {
                if (!isAdded())
                    return;

                // Plays the model's track list starting at the clicked position from time 0, with
                // the artist as stream context.
                PlaybackController.get().playTrackConfig(
                        mArtistAdapterModel.getTracks(),
                        PlaybackController.HowPlay.PLAY_NOW,
                        position,
                        0L,
                        new StreamContext(mArtistAdapterModel.getArtist().id, StreamContext.EntityType.ARTIST));
            }

            @Override
            public boolean onTrackLongClicked(Track track, View buttonPlay) {

                if (!isAdded())
                    return false;
                // The bottom sheet carries out the track actions; this fragment only reacts to the
                // visitor code by showing the blur dialog.
                TrackBottomSheet fragment = new TrackBottomSheet();
                fragment.setTrack(track);
                fragment.setUpdateListener((code, value) ->
                {
                    // -1 means login is required
                    if (code == TrackBottomSheet.IS_VISITOR)
                        AlertDialogContextMenu.createBlurDialog(getActivity());
                });

                // Shown on the activity's fragment manager rather than this fragment's child
                // manager.
                fragment.show(getActivity().getSupportFragmentManager(), "BottomSheet Fragment");

                return true;
            }

            @Override
            public void onViewAllClicked(int type) {
                // Type 2 opens the artist's album list and type 3 its track list, passing the
                // artist id appended to a key string plus the artist title; any other type does
                // nothing.
                if(type == 2)
                {
                    SearchResultsSubActivity.startActivityWith(getActivity(),"no.rensavo.lib.activities.SearchResultsActivity.albums","no.rensavo.lib.manager.artistId"+mArtistAdapterModel.getArtist().id,mArtistAdapterModel.getArtist().title);
                }
                else if(type == 3)
                {
                    SearchResultsSubActivity.startActivityWith(getActivity(),"no.rensavo.lib.activities.SearchResultsActivity.tracks","no.rensavo.lib.manager.artistId"+mArtistAdapterModel.getArtist().id,mArtistAdapterModel.getArtist().title);
                }
            }

        });



    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so results that arrive while the fragment
        // is paused are not delivered to it.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(
                dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        // Reloads on every resume, so coming back from album or search screens shows the current
        // favourite and download state.
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    /**
     * Every broadcast stops the spinner first, including those for other data types.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            swipeRefreshLayout.setRefreshing(false);
            // A result can arrive after the view is destroyed; the view fields must not be touched
            // then.
            if(getView() == null)
                return;
            // Only artist-top batches are handled; other DataType values sent on the same action
            // are ignored.
            if(intent.getStringExtra("DataType").equals("BatchRequestArtistTop"))
            {
                // The host is cast to BaseActivity, and its own refresh indicator is ended as
                // well.
                if(((BaseActivity) getActivity()).isRefreshing())
                    ((BaseActivity) getActivity()).endRefresh();
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                if(result.errorRetrofit == null && result.data != null && ((ArtistTop)result.data).getArtist() != null)
                {
                    // Drops results whose artist id differs from the activity's current artist, so
                    // a reply for some other artist never replaces this grid.
                    if(((ArtistActivity)getActivity()).getArtistId().equals(((ArtistTop)result.data).getArtist().id))
                    {
                        txtMessage.setVisibility(View.GONE);
                        mArtistAdapterModel.setBatchData((ArtistTop)result.data);
                        aArtistAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    // Failures are logged; the no-sync message appears only when NetworkManager
                    // reports that sync is unavailable, and otherwise the previous content stays.
                    if(result.errorRetrofit!=null)
                        RuntimeLogger.add(result.errorRetrofit, true);
                    if(result.webRequestNotExecuted)
                        RuntimeLogger.add("result.webRequestNotExecuted", true);
                    if(!NetworkManager.get().canSync())
                    {
                        txtMessage.setText(R.string.warning_no_sync_available);
                        txtMessage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    @Override
    public void requestData() {
        // Requests artist-top data for the activity's artist with arguments 0 and 5; the answer
        // comes back later through dataReceiver.
        DataProvider.get().requestArtistTop(((ArtistActivity)getActivity()).getArtistId(), 0, 5);
        // Hides the empty view while the request is pending.
        rlEmpty.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Handles a context menu built as an ArrayAdapter of labels, choosing the action by comparing
     * the selected label with string resources rather than by item id.
     */
    public boolean onContextItemSelected(AlbumInfo album, int itemPos, ArrayAdapter adapter) {
        // Every label except the share label needs a logged-in subscriber.
        if (!adapter.getItem(itemPos).equals(getResources().getString(R.string.menu_share_facebook)))
            if (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription()) {
                AlertDialogContextMenu.createBlurDialog(getActivity());
                return true; // menu option available only for registered users
            }

        if (adapter.getItem(itemPos).equals(getResources().getString(R.string.menu_add_to_queue)))
            PlaybackController.get().addAlbumToQueue(album.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
        else if (adapter.getItem(itemPos).equals(getResources().getString(R.string.trackmenu_remove_download)) || adapter.getItem(itemPos).equals(getResources().getString(R.string.trackmenu_download)))
            DataProvider.get().useAlbumAutoload(album.id);
        else if (adapter.getItem(itemPos).equals(getResources().getString(R.string.trackmenu_remove_from_favourites)) || adapter.getItem(itemPos).equals(getResources().getString(R.string.trackmenu_add_to_favourites))) {
            // Flips the album's current favourite flag and reloads; the download branch above does
            // not reload.
            ChangesManager.get().favouriteRelease(album.id, !album.isFavourite);
            requestData();
        } else if (adapter.getItem(itemPos).equals(getResources().getString(R.string.menu_share_facebook))) {
            if (!LoginManager.get().hasSubscription())
                LoginManager.get().logout(0);
            else
                publishAlbum(album.id);
        }

        return true;
    }

    /**
     * Chooses the action by position: 0 adds to the queue, 1 toggles favourite, 2 shares.
     * Positions 0 and 1 need a subscriber, and any other position does nothing but still returns
     * true.
     */
    public boolean onContextItemSelected(PlaylistInfo playlist, int itemPos) {

        if (itemPos < 2) // first two line apply only for registered users
            if (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription()) {
                AlertDialogContextMenu.createBlurDialog(getActivity());
                return true;
            }

        if (itemPos == 0) {// add to queue
            PlaybackController.get().addPlaylistToQueue(playlist.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
        } else if (itemPos == 1) { // like or dislike playlist
            ChangesManager.get().favouritePlaylist(playlist.id, !playlist.isFavourite);
            requestData();
        } else if (itemPos == 2) {//share
            publishPlaylist(playlist.id);
        }

        return true;
    }
    /**
     * Asks for confirmation; deletion and reload run only on OK, and cancel just closes the
     * dialog.
     */
    void deletePlaylist(final String uri) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(R.string.warning)
                .setMessage(R.string.delete_playlist_confirm)
                .setPositiveButton(R.string.ok, (dialog1, which) -> {
                    DataProvider.get().deletePlaylist(uri);
                    requestData();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Applied after show(), once the dialog and its buttons exist.
        AlertDialogContextMenu.updateColors(dialog);
    }

    void renamePlaylist(final String uri, String title) {
        // Inflated with no parent because the dialog takes it as its content view through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
        final EditText editText = view.findViewById(R.id.edit_field);
        editText.setText(title);
        editText.setSelected(true);
        // The keyboard is toggled when the dialog opens and toggled again on both OK and cancel.
        toggleKeyboard();
        editText.requestFocus();
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(R.string.rename_playlist)
                .setPositiveButton(R.string.ok, (dialog1, which) -> {
                    toggleKeyboard();
                    String value = editText.getText().toString().trim();

                    // Input is trimmed first; the rename and reload happen only if
                    // ValidationUtils.present accepts the trimmed value.
                    if (ValidationUtils.present(value)) {
                        ChangesManager.get().renamePlaylist(uri, value);
                        requestData();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog12, which) -> toggleKeyboard())
                .setView(view)
                .show();
        AlertDialogContextMenu.updateColors(dialog);
    }

    @Override
    public void onPageSelected() {
        // Reloads each time the pager selects this page.
        requestData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the bound view fields so the fragment holds no views after its view is destroyed.
        unbind.unbind();
    }
}
