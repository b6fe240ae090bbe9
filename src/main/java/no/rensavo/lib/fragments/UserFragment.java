/*
 * Shows one user's profile and favorites in a three-column grid, and turns taps and long presses
 * into navigation, playback, queue, favorite, download and playlist changes. requestData asks
 * DataProvider for the user and for the user's favorites, using the id supplied by the hosting
 * UserActivity. The replies come back as local broadcasts. dataReceiver, registered only between
 * onResume and onPause, writes them into the shared UserDataAdapterModel and then refreshes the
 * adapter. Favorite, download, create, rename and delete actions in the grid's menus and dialogs
 * call requestData again, so the grid is reloaded from DataProvider. The host activity is cast to
 * UserActivity and BaseActivity without checks.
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
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.activities.UserActivity;
import no.rensavo.lib.adapters.recycler.UserDataAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.dialog.bottomsheet.TrackBottomSheet;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.User;
import no.rensavo.lib.model.UserData;
import no.rensavo.lib.model.recycler.UserDataAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

/**
 * UserFragment requests a user and the user's favorites from the server and displays them. The
 * data is
 * displayed in a RecyclerView with a GridLayoutManager with 3 columns, where some item types
 * take 1 column and all other items are 3 columns wide.
 * The user can click on items and the appropriate action will be perform depending on the
 * type of element.
 */
public class UserFragment extends BaseFragment implements PagerListener {
    private static final String ALBUM_LIST_STATE = "albumListState";
    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rvFavourite)
    RecyclerView rvFavourite;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;
    UserDataAdapter aUserDataAdapter;
    /**
     * The adapter and the receiver share this model: the receiver writes into it, and
     * notifyDataSetChanged makes the adapter redraw from it.
     */
    UserDataAdapterModel mUserDataAdapterModel;
    /**
     * Holds the view bindings made in onCreateView until onDestroyView releases them, after which
     * the bound view fields are null.
     */
    Unbinder unbind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user, container, false);
        // Binding must come before bindViews, which uses rvFavourite and swipeRefreshLayout right
        // away.
        unbind = ButterKnife.bind(this, view);

        bindViews();
        return view;
    }

    /**
     * Builds the grid, adapter, refresh control and all adapter callbacks once per view creation;
     * it does not request data, which onResume and onPageSelected do.
     */
    private void bindViews() {
        getArguments();

        // A fresh model is made for each new view, so the grid stays empty until the next
        // broadcasts fill it.
        mUserDataAdapterModel = new UserDataAdapterModel();

        final GridLayoutManager gridLayoutManager =
                new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        rvFavourite.setLayoutManager(gridLayoutManager);

        aUserDataAdapter = new UserDataAdapter(getActivity(), mUserDataAdapterModel);
        rvFavourite.setAdapter(aUserDataAdapter);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Pull-to-refresh reissues both requests; the spinner is stopped by whichever reply
        // broadcast arrives first.
        swipeRefreshLayout.setOnRefreshListener(() -> requestData());

        //Configure the span for each section header and defaults 1 item accordingly
        gridLayoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With 3 columns, view types 2 and 3 take one column so three fit in a
                        // row, and every other type fills a whole row; e.g. a header followed by
                        // four type-2 items uses one row for the header, one row of three items
                        // and a row with the single remaining item.
                        int type = aUserDataAdapter.getItemViewType(position);
                        if (type == 2
                                || type == 3)
                            return 1;
                        else return 3;
                    }
                });

        aUserDataAdapter.setOnItemClickListener(
                new UserDataAdapter.OnItemClickListener() {

                    @Override
                    public void onViewAllClicked(int propsalType) {

                    }

                    @Override
                    public void onAlbumClicked(AlbumInfo albumInfo) {
                        // Clicks can arrive after the fragment is detached, when getActivity
                        // returns null and starting an activity would fail.
                        if (!isAdded()) return;

                        Intent intent =
                                ArtistAlbumsActivity.getLaunchIntent(
                                        getActivity(), albumInfo);
                        startActivity(intent);
                    }

                    @Override
                    public boolean onAlbumLongClicked(AlbumInfo album, View v) {
                        if (!isAdded()) return false;

                        // Make sure the list is updated.
                        AlbumInfo freshInfo = DataProvider.get().getAlbumInfoById(album.id);
                        // The adapter's copy may carry an old isFavourite; the DataProvider copy,
                        // when it exists, is used to decide which favorite item the menu shows,
                        // otherwise the adapter's copy is kept.
                        if (freshInfo != null) album = freshInfo;

                        PopupMenu popup = new PopupMenu(getActivity(), v);
                        // The lambda needs an effectively final reference, and album was
                        // reassigned above.
                        final AlbumInfo finalAlbum = album;
                        popup.setOnMenuItemClickListener(
                                item -> {
                                    int itemId = item.getItemId();

                                    // Every action except Facebook sharing needs a signed-in
                                    // subscriber; visitors or users without a subscription get the
                                    // blur dialog, and the click still counts as handled.
                                    if (itemId != R.id.albummenu_share_facebook &&
                                            (LoginManager.get().isVisitor() ||
                                                    !LoginManager.get().hasSubscription())) {
                                        AlertDialogContextMenu.createBlurDialog(getActivity());
                                        return true;
                                    }

                                    if (itemId == R.id.albummenu_add_to_queue) {
                                        // Queues the album with PLAY_LATER from the network
                                        // source; no reload follows because the grid does not
                                        // change.
                                        PlaybackController.get().addAlbumToQueue(finalAlbum.id, "network",
                                                BroadcastAction.CustomAction.PLAY_LATER);
                                        return true;

                                    } else if (itemId == R.id.albummenu_share_facebook) {
                                        publishAlbum(finalAlbum.id);
                                        return true;

                                    } else if (itemId == R.id.albummenu_unfavorite) {
                                        // Favorite changes go through ChangesManager and are
                                        // followed by a reload, so the next long press sees fresh
                                        // favorite state.
                                        ChangesManager.get().favouriteRelease(finalAlbum.id, false);
                                        requestData();

                                        return true;

                                    } else if (itemId == R.id.albummenu_favorite) {
                                        ChangesManager.get().favouriteRelease(finalAlbum.id, true);
                                        requestData();

                                        return true;

                                    } else if (itemId == R.id.albummenu_download) {
                                        // Download and remove-download both go through
                                        // useAlbumAutoload; only one of the two is visible, chosen
                                        // below by hasAlbumAutoload.
                                        DataProvider.get().useAlbumAutoload(finalAlbum);
                                        requestData();

                                        return true;

                                    } else if (itemId == R.id.albummenu_remove_download) {
                                        DataProvider.get().useAlbumAutoload(finalAlbum);
                                        requestData();

                                        return true;
                                    }

                                    return false;
                                });
                        popup.inflate(R.menu.album_menu);
                        // Of each favorite/unfavorite and download/remove-download pair, exactly
                        // one item stays visible; e.g. a favorited album with autoload on shows
                        // unfavorite and remove-download.
                        if (album.isFavourite) {
                            popup.getMenu().findItem(R.id.albummenu_favorite).setVisible(false);
                        } else {
                            popup.getMenu().findItem(R.id.albummenu_unfavorite).setVisible(false);
                        }

                        if (BeatDB.get().hasAlbumAutoload(album.id)) {
                            popup.getMenu().findItem(R.id.albummenu_download).setVisible(false);
                        } else {
                            popup.getMenu().findItem(R.id.albummenu_remove_download).setVisible(false);
                        }
                        popup.show();
                        return true;
                    }

                    @Override
                    public void onPlaylistClicked(PlaylistInfo playlistInfo) {
                        // A playlist with id "-1" is not opened; clicking it starts the
                        // create-playlist dialog, behind the same visitor and subscription check
                        // as the album menu.
                        if (playlistInfo.id.equals("-1")) {
                            if (LoginManager.get().isVisitor() ||
                                    !LoginManager.get().hasSubscription()) {
                                AlertDialogContextMenu.createBlurDialog(getActivity());

                            } else {
                                LayoutInflater factory = getActivity().getLayoutInflater();
                                View textEntryView = factory.inflate(R.layout.dialog_edit_text, null);
                                final EditText textField = textEntryView.findViewById(R.id.edit_field);
                                textField.setHint(R.string.playlist_hint);
                                // toggleKeyboard is called once when the dialog opens and once on
                                // either button, so each opening is matched by one more toggle
                                // when it closes.
                                toggleKeyboard();
                                textField.requestFocus();

                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.create_new_playlist)
                                        .setPositiveButton(R.string.ok,
                                                (dialog, whichButton) -> {
                                                    toggleKeyboard();
                                                    ChangesManager.get().createPlaylist(textField.getText().toString());
                                                    requestData();
                                                })
                                        .setNegativeButton(R.string.cancel,
                                                (dialog, whichButton) -> toggleKeyboard())
                                        .setView(textEntryView)
                                        .show();
                                AlertDialogContextMenu.updateColors(alertDialog);
                            }

                        } else {
                            Intent intent =
                                    new Intent(getActivity(), PlaylistActivity.class);
                            // Same "PlaylistId" extra key as the edit intent in the long-press
                            // menu.
                            intent.putExtra("PlaylistId", playlistInfo.id);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public boolean onPlaylistLongClicked(PlaylistInfo p, View v) {
                        // Null and the "-1" create item get no menu; returning false leaves the
                        // long press unhandled.
                        if (p == null || p.id.equals("-1")) return false;

                        PopupMenu popup = new PopupMenu(getActivity(), v);
                        popup.setOnMenuItemClickListener(
                                item -> {
                                    int itemId = item.getItemId();

                                    if (itemId == R.id.playlistmenu_add_to_queue) {
                                        PlaybackController.get().addPlaylistToQueue(p.id, "network",
                                                BroadcastAction.CustomAction.PLAY_LATER);
                                        return true;

                                    } else if (itemId == R.id.playlistmenu_favorite) {
                                        ChangesManager.get().favouritePlaylist(p.id, true);
                                        requestData();

                                        return true;

                                    } else if (itemId == R.id.playlistmenu_unfavorite) {
                                        ChangesManager.get().favouritePlaylist(p.id, false);
                                        requestData();

                                        return true;

                                    } else if (itemId == R.id.playlistmenu_share_facebook) {
                                        publishPlaylist(p.id);
                                        return true;

                                    } else if (itemId == R.id.playlistmenu_delete) {
                                        deletePlaylist(p.id);
                                        // Only close after confirmation.

                                    } else if (itemId == R.id.playlistmenu_rename) {
                                        renamePlaylist(p.id, p.title);
                                        // Only close after confirmation.

                                    } else if (itemId == R.id.playlistmenu_edit) {
                                        Intent intent =
                                                new Intent(getActivity(), PlaylistActivity.class);
                                        intent.putExtra("PlaylistId", p.id);
                                        intent.putExtra("Edit", true);
                                        startActivity(intent);
                                    }

                                    // Delete, rename and edit reach this line and report the click
                                    // as not handled, as do any unknown items.
                                    return false;
                                });
                        popup.inflate(R.menu.playlist_context_menu);
                        // Playlists with writePermission hide favorite and unfavorite, and the one
                        // with id "1" also hides edit, rename and delete, leaving queue and share;
                        // other playlists hide the editing items and show only one of favorite or
                        // unfavorite.
                        if (p.writePermission) {
                            popup.getMenu().findItem(R.id.playlistmenu_favorite).setVisible(false);
                            popup.getMenu().findItem(R.id.playlistmenu_unfavorite).setVisible(false);
                            if (p.id.equals("1")) {
                                popup.getMenu().findItem(R.id.playlistmenu_edit).setVisible(false);
                                popup.getMenu().findItem(R.id.playlistmenu_rename).setVisible(false);
                                popup.getMenu().findItem(R.id.playlistmenu_delete).setVisible(false);
                            }
                        } else {
                            popup.getMenu().findItem(R.id.playlistmenu_edit).setVisible(false);
                            popup.getMenu().findItem(R.id.playlistmenu_rename).setVisible(false);
                            popup.getMenu().findItem(R.id.playlistmenu_delete).setVisible(false);

                            if (p.isFavourite) {
                                popup.getMenu().findItem(R.id.playlistmenu_favorite).setVisible(false);
                            } else {
                                popup.getMenu().findItem(R.id.playlistmenu_unfavorite).setVisible(false);
                            }
                        }
                        popup.show();
                        return true;
                    }

                    @Override
                    public void onTrackClicked(Track track, int pos, View v) {
                        if (!isAdded()) return;

                        // Plays the model's whole track list from the tapped position at offset
                        // 0L; the stream context uses the loaded user's id, or the activity's user
                        // id extra if the user reply has not arrived yet.
                        PlaybackController.get()
                                .playTrackConfig(
                                        mUserDataAdapterModel.getTracks(),
                                        PlaybackController.HowPlay.PLAY_NOW,
                                        pos, 0L,
                                        new StreamContext(mUserDataAdapterModel.getUser() != null ? mUserDataAdapterModel.getUser().id
                                                : ((UserActivity) getActivity()).getUserIdExtra(), StreamContext.EntityType.USER));
                    }

                    @Override
                    public boolean onTrackLongClicked(Track track, View v) {
                        if (!isAdded())
                            return false;

                        // Only the visitor action gets a response here, the blur dialog; the
                        // fragment ignores any other action the bottom sheet reports.
                        TrackBottomSheet bottomSheet = new TrackBottomSheet();
                        bottomSheet.setTrack(track);
                        bottomSheet.setUpdateListener(
                                (action, id) -> {
                                    if (action == TrackBottomSheet.IS_VISITOR) {
                                        AlertDialogContextMenu.createBlurDialog(getActivity());
                                    }
                                });
                        bottomSheet.show(getActivity().getSupportFragmentManager(), "BottomSheet Fragment");

                        return true;
                    }

                    @Override
                    public void onArtistClicked(Artist artist) {
                        Intent intent =
                                new Intent(getActivity(), ArtistActivity.class);
                        intent.putExtra("ArtistId", artist.id);
                        getActivity().startActivity(intent);
                    }

                    @Override
                    public boolean onArtistLongClicked(Artist artist, View view) {
                        return false;
                    }
                });
    }

    // ************************************************************
    // BroadcastReceiver
    // ************************************************************
    BroadcastReceiver dataReceiver =
            new BroadcastReceiver() {
                // Handles both replies to requestData, told apart by the "DataType" extra; a reply
                // with an error or no data only logs and, when NetworkManager cannot sync, shows
                // the no-sync warning, leaving the grid as it was.
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Stopped by whichever of the two replies comes first, so it can stop while
                    // the other request is still pending.
                    swipeRefreshLayout.setRefreshing(false);
                    // Without a view, the bound fields used below cannot be touched.
                    if (getView() == null) {
                        return;
                    }

                    String dataType = intent.getStringExtra("DataType");
                    // *******************************************************************************
                    // Get User is Done
                    // *******************************************************************************
                    if (dataType.equals("RequestV2User")) {
                        // Also ends the activity-level refresh indicator if one is running.
                        if (((BaseActivity) getActivity()).isRefreshing()) {
                            ((BaseActivity) getActivity()).endRefresh();
                        }
                        V2Result result = intent.getParcelableExtra("V2ApiResult");

                        // On an error or empty result the model keeps its previous contents; the
                        // grid is not cleared.
                        if (result.errorRetrofit != null || result.data == null) {
                            if (result.errorRetrofit != null) {
                                RuntimeLogger.add(result.errorRetrofit, true);
                            }

                            if (result.webRequestNotExecuted) {
                                RuntimeLogger.add("result.webRequestNotExecuted", true);
                            }

                            if (!NetworkManager.get().canSync()) {
                                txtMessage.setText(R.string.warning_no_sync_available);
                                txtMessage.setVisibility(View.VISIBLE);
                            }
                            return;
                        }

                        txtMessage.setVisibility(View.GONE);
                        // The user goes into the model, and its first name is passed to the
                        // activity's setUserName.
                        mUserDataAdapterModel.setUser((User) result.data);
                        ((UserActivity) getActivity()).setUserName(((User) result.data).firstname);
                        aUserDataAdapter.notifyDataSetChanged();

                        // *******************************************************************************
                        // Get User Favorites is Done
                        // *******************************************************************************
                    } else if (dataType.equals("BatchRequestUserData")) {
                        if (((BaseActivity) getActivity()).isRefreshing()) {
                            ((BaseActivity) getActivity()).endRefresh();
                        }
                        V2Result result = intent.getParcelableExtra("V2ApiResult");

                        if (result.errorRetrofit != null || result.data == null) {
                            if (result.errorRetrofit != null) {
                                RuntimeLogger.add(result.errorRetrofit, true);
                            }

                            if (result.webRequestNotExecuted) {
                                RuntimeLogger.add("result.webRequestNotExecuted", true);
                            }

                            if (!NetworkManager.get().canSync()) {
                                txtMessage.setText(R.string.warning_no_sync_available);
                                txtMessage.setVisibility(View.VISIBLE);
                            }
                            return;
                        }

                        txtMessage.setVisibility(View.GONE);
                        // The favorites batch goes into the model; the user and batch replies
                        // arrive separately and may come in either order.
                        mUserDataAdapterModel.setBatchData((UserData) result.data);
                        aUserDataAdapter.notifyDataSetChanged();
                    }
                }
            };

    @Override
    public void onResume() {
        super.onResume();
        // ****************
        // Register receiver
        // ****************
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        // The receiver is registered before the request so its replies are caught; replies
        // arriving while paused are missed, and the next resume requests again.
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregister receiver
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    @Override
    public void requestData() {
        // Two separate requests, each answered by its own broadcast with its own DataType, both
        // keyed by the hosting activity's user id extra.
        DataProvider.get().requestUser(((UserActivity) getActivity()).getUserIdExtra());
        DataProvider.get().requestUserFavorites(((UserActivity) getActivity()).getUserIdExtra());
        // The empty-state view is hidden for each new request.
        rlEmpty.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Handles a text-list context menu for an album: the tapped entry is identified by comparing
     * its adapter text with string resources, so entries must use exactly these strings. Only
     * Facebook sharing is open to visitors and non-subscribers, and the method returns true for
     * every entry.
     */
    public boolean onContextItemSelected(AlbumInfo mFavAlbum, int pos, ArrayAdapter adapter) {

        if (!adapter.getItem(pos).equals(getResources().getString(R.string.menu_share_facebook)) &&
                (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription())) {
            AlertDialogContextMenu.createBlurDialog(getActivity());
            return true;
        }

        if (adapter.getItem(pos).equals(getResources().getString(R.string.menu_add_to_queue))) {
            PlaybackController.get().addAlbumToQueue(mFavAlbum.id, "network",
                    BroadcastAction.CustomAction.PLAY_LATER);

        } else if (adapter
                .getItem(pos)
                .equals(getResources().getString(R.string.trackmenu_remove_download))
                || adapter.getItem(pos).equals(getResources().getString(R.string.trackmenu_download))) {
            // Download and remove-download both map to useAlbumAutoload by album id; unlike the
            // popup menu, no reload follows here.
            DataProvider.get().useAlbumAutoload(mFavAlbum.id);

        } else if (adapter
                .getItem(pos)
                .equals(getResources().getString(R.string.trackmenu_remove_from_favourites))
                || adapter
                .getItem(pos)
                .equals(getResources().getString(R.string.trackmenu_add_to_favourites))) {

            // Toggles from the album's current flag; e.g. isFavourite true sends false, then
            // reloads.
            ChangesManager.get().favouriteRelease(mFavAlbum.id, !mFavAlbum.isFavourite);
            requestData();
        } else if (adapter.getItem(pos).equals(getResources().getString(R.string.menu_share_facebook))) {

            if (!LoginManager.get().hasSubscription())
                LoginManager.get().logout(0);
            else publishAlbum(mFavAlbum.id);
        }

        return true;
    }

    /**
     * Identifies entries by position: 0 queues, 1 toggles favorite and reloads, 2 shares. Only
     * positions 0 and 1 require a signed-in subscriber, and any other position does nothing but
     * still returns true.
     */
    public boolean onContextItemSelected(PlaylistInfo p, int pos) {

        if (pos < 2 && (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription())) {
            AlertDialogContextMenu.createBlurDialog(getActivity());
            return true;
        }

        if (pos == 0) { // Add to queue
            PlaybackController.get().addPlaylistToQueue(p.id, "network",
                    BroadcastAction.CustomAction.PLAY_LATER);
        } else if (pos == 1) { // Favorite
            ChangesManager.get().favouritePlaylist(p.id, !p.isFavourite);
            requestData();
        } else if (pos == 2) { // Share
            publishPlaylist(p.id);

        }
        return true;
    }

    /**
     * Open a confirmation dialog.
     *
     * @param p Playlist ID
     */
    void deletePlaylist(final String p) {
        AlertDialog ad =
                new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                        .setTitle(R.string.warning)
                        .setMessage(R.string.delete_playlist_confirm)
                        .setPositiveButton(
                                R.string.ok,
                                (dialog, whichButton) -> {
                                    // Deletion and reload happen only on OK; cancel just closes
                                    // the dialog.
                                    DataProvider.get().deletePlaylist(p);
                                    requestData();
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .show();

        AlertDialogContextMenu.updateColors(ad);
    }

    /**
     * Shows an edit dialog prefilled with the current title; on OK the text is trimmed and sent
     * only when ValidationUtils.present accepts it, so e.g. "  Road trip " becomes "Road trip".
     */
    void renamePlaylist(final String id, final String title) {
        LayoutInflater factory = getActivity().getLayoutInflater();
        View textEntryView = factory.inflate(R.layout.dialog_edit_text, null);
        final EditText textField = textEntryView.findViewById(R.id.edit_field);
        textField.setText(title);
        textField.setSelected(true);
        toggleKeyboard();
        textField.requestFocus();
        AlertDialog ad =
                new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                        .setTitle(R.string.rename_playlist)
                        .setPositiveButton(
                                R.string.ok,
                                (dialog, whichButton) -> {
                                    // Both buttons toggle the keyboard, matching the toggle made
                                    // when the dialog opened.
                                    toggleKeyboard();

                                    String s = textField.getText().toString().trim();

                                    if (ValidationUtils.present(s)) {
                                        ChangesManager.get().renamePlaylist(id, s);
                                        requestData();
                                    }
                                })
                        .setNegativeButton(R.string.cancel, (dialog, whichButton) -> toggleKeyboard())
                        .setView(textEntryView)
                        .show();
        AlertDialogContextMenu.updateColors(ad);
    }

    @Override
    public void onPageSelected() {
        // Reloads each time this page becomes the selected page in the pager, in addition to
        // onResume.
        requestData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the receiver that uses them was already unregistered in
        // onPause, which runs before onDestroyView.
        unbind.unbind();
    }
}
