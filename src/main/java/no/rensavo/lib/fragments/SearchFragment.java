/*
 * Runs a search screen: a SearchView at the top, a list of trending banner chips shown while the
 * field is empty, and a results list shown once a search runs. Text of two or more characters
 * starts a one-second debounce on a Timer; when it fires, requestData asks DataProvider for
 * results and resets the results UI, and the text is saved as a recent suggestion. Results and
 * banners come back as local broadcasts on "no.rensavo.DATA_ARRIVED", which dataReceiver routes by
 * the "DataType" extra into the two adapter models. The receiver is registered in onResume and
 * unregistered in onPause, so anything delivered while the fragment is paused is not applied. The
 * fields query, lastText and previousSearch are shared by the search listeners, the timer task,
 * requestData and the view-all handler.
 */
package no.rensavo.lib.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.activities.UserActivity;
import no.rensavo.lib.adapters.BeatSearchRecentSuggestions;
import no.rensavo.lib.adapters.recycler.SearchAdapter;
import no.rensavo.lib.adapters.recycler.TrendingBannersAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.dialog.bottomsheet.TrackBottomSheet;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.manager.ArtistSearcher;
import no.rensavo.lib.manager.ReleaseSearcher;
import no.rensavo.lib.manager.TrackSearcher;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.GroupsOfBanners;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.SearchData;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.User;
import no.rensavo.lib.model.recycler.BannersAdapterModel;
import no.rensavo.lib.model.recycler.SearchAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class SearchFragment extends BaseFragment implements PagerListener {
    /**
     * Handles the two broadcast kinds this screen asks for, "search_new" and
     * "RequestV2GroupOfBanners", chosen by the "DataType" extra; any other type falls through both
     * branches and is ignored.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {

            // Both branches look up or change views, so a broadcast that arrives after the view is
            // gone is dropped here.
            if (getView() == null) return;

            if (intent.getStringExtra("DataType").equals("search_new")) {
                // The spinner is hidden before the activity check, so a finished search always
                // clears it while the view still exists.
                progressInvisible();

                if (getActivity() == null) return;

                // The cast assumes the host is a BaseActivity; a running pull-to-refresh is ended
                // once data arrives.
                if (((BaseActivity) getActivity()).isRefreshing())
                    ((BaseActivity) getActivity()).endRefresh();

                V2Result v2Result = intent.getParcelableExtra("V2ApiResult");

                // With no data, the screen tells the two causes apart: if the network cannot sync,
                // the no-sync warning appears in txtMessage; otherwise the request simply found
                // nothing and the empty layout is shown.
                if (v2Result.data == null) {
                    if (!NetworkManager.get().canSync()) {
                        ((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    } else {
                        rlEmpty.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Clears a no-sync warning left over from an earlier failed search.
                    txtMessage.setVisibility(View.GONE);
                    mSearchAdapterModel.setData((SearchData) v2Result.data);

                    // Data can be present yet hold no items, so the empty layout also depends on
                    // the model's count after setData.
                    if (mSearchAdapterModel.getCount() == 0)
                        rlEmpty.setVisibility(View.VISIBLE);
                    else rlEmpty.setVisibility(View.GONE);

                    // The listener is set again on every result broadcast. Its handlers read
                    // mSearchAdapterModel and query when a click happens, not when the listener is
                    // created.
                    aSearchAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
                        @Override
                        public void onAlbumClicked(AlbumInfo album) {
                            // After detach getActivity() can return null, so clicks that arrive
                            // late are ignored.
                            if (!isAdded())
                                return;

                            Intent intent = ArtistAlbumsActivity.getLaunchIntent(getActivity(), album);
                            startActivity(intent);
                        }

                        @Override
                        public boolean onAlbumLongClicked(AlbumInfo album, View v) {
                            if (!isAdded())
                                return false;

                            // The DataProvider copy of the album is used when one exists, so the
                            // favourite flag and the download state in the menu come from it
                            // rather than from the search row.
                            AlbumInfo album2 = DataProvider.get().getAlbumInfoById(album.id);
                            if (album2 != null) album = album2;
                            // album is reassigned above, so a final copy is needed for the menu
                            // lambda to capture it.
                            final AlbumInfo album1 = album;
                            final PopupMenu menu = new PopupMenu(getActivity(), v);
                            menu.setOnMenuItemClickListener(item -> {
                                int itemId = item.getItemId();
                                // Every item except the share item needs a logged-in subscriber;
                                // visitors and users without a subscription get the blur dialog
                                // instead, and returning true marks the click as handled.
                                if (itemId != R.id.albummenu_share_facebook &&
                                        (LoginManager.get().isVisitor() ||
                                                !LoginManager.get().hasSubscription())) {
                                    AlertDialogContextMenu.createBlurDialog(getActivity());
                                    return true;
                                }

                                if (itemId == R.id.albummenu_add_to_queue) {
                                    PlaybackController.get()
                                            .addAlbumToQueue(album1.id, "network",
                                                    BroadcastAction.CustomAction.PLAY_LATER);
                                    return true;
                                } else if (itemId == R.id.albummenu_share_facebook) {
                                    publishAlbum(album1.id);
                                    return true;
                                } else if (itemId == R.id.albummenu_unfavorite) {
                                    ChangesManager.get().favouriteRelease(album1.id, false);
                                    return true;
                                } else if (itemId == R.id.albummenu_favorite) {
                                    ChangesManager.get().favouriteRelease(album1.id, true);
                                    return true;
                                } else if (itemId == R.id.albummenu_download) {
                                    DataProvider.get().useAlbumAutoload(album1);
                                    return true;
                                } else if (itemId == R.id.albummenu_remove_download) {
                                    DataProvider.get().useAlbumAutoload(album1);
                                    return true;
                                }

                                return false;
                            });
                            menu.inflate(R.menu.album_menu);
                            // Only one of favourite and unfavourite stays visible, chosen from the
                            // isFavourite flag of the possibly replaced album.
                            if (album.isFavourite)
                                menu.getMenu().findItem(R.id.albummenu_favorite).setVisible(false);
                            else
                                menu.getMenu().findItem(R.id.albummenu_unfavorite).setVisible(false);

                            if (BeatDB.get().hasAlbumAutoload(album.id))
                                menu.getMenu().findItem(R.id.albummenu_download).setVisible(false);
                            else
                                menu.getMenu().findItem(R.id.albummenu_remove_download).setVisible(false);
                            menu.show();
                            return true;
                        }

                        @Override
                        public void onPlaylistClicked(PlaylistInfo playlist) {
                            final Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                            intent.putExtra("PlaylistId", playlist.id);
                            startActivity(intent);
                        }

                        @Override
                        public boolean onPlaylistLongClicked(PlaylistInfo playlist, View v) {
                            // A null playlist, or one whose id is "-1", gets no menu, and the long
                            // click is reported as not handled.
                            if (((playlist == null) || playlist.id.equals("-1")))
                                return false;
                            PopupMenu menu = new PopupMenu(getActivity(), v);
                            // Queue, favourite, unfavourite and share return true. Delete, rename
                            // and edit do their work and then reach the final return false.
                            menu.setOnMenuItemClickListener(item -> {
                                int itemId = item.getItemId();
                                if (itemId == R.id.playlistmenu_add_to_queue) {
                                    PlaybackController.get().addPlaylistToQueue(playlist.id,
                                            "network",
                                            BroadcastAction.CustomAction.PLAY_LATER);
                                    return true;
                                } else if (itemId == R.id.playlistmenu_favorite) {
                                    ChangesManager.get().favouritePlaylist(playlist.id, true);
                                    return true;
                                } else if (itemId == R.id.playlistmenu_unfavorite) {
                                    ChangesManager.get().favouritePlaylist(playlist.id, false);
                                    return true;
                                } else if (itemId == R.id.playlistmenu_share_facebook) {
                                    publishPlaylist(playlist.id);
                                    return true;
                                } else if (itemId == R.id.playlistmenu_delete) {
                                    deletePlaylist(playlist.id);
                                } else if (itemId == R.id.playlistmenu_rename) {
                                    renamePlaylist(playlist.id, playlist.title);
                                } else if (itemId == R.id.playlistmenu_edit) {
                                    Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                                    intent.putExtra("PlaylistId", playlist.id);
                                    intent.putExtra("Edit", true);
                                    startActivity(intent);
                                }

                                return false;
                            });
                            menu.inflate(R.menu.playlist_context_menu);
                            // Playlists with write permission show edit, rename and delete but no
                            // favourite items; other playlists hide those three and show only the
                            // favourite item that matches isFavourite.
                            if (playlist.writePermission) {
                                menu.getMenu().findItem(R.id.playlistmenu_favorite).setVisible(false);
                                menu.getMenu().findItem(R.id.playlistmenu_unfavorite).setVisible(false);
                            } else {
                                menu.getMenu().findItem(R.id.playlistmenu_edit).setVisible(false);
                                menu.getMenu().findItem(R.id.playlistmenu_rename).setVisible(false);
                                menu.getMenu().findItem(R.id.playlistmenu_delete).setVisible(false);

                                if (playlist.isFavourite)
                                    menu.getMenu().findItem(R.id.playlistmenu_favorite).setVisible(false);
                                else
                                    menu.getMenu().findItem(R.id.playlistmenu_unfavorite).setVisible(false);
                            }
                            menu.show();
                            return true;
                        }

                        @Override
                        public void onTrackClicked(Track track, int position, View v) {
                            if (!isAdded())
                                return;

                            // The whole track list of the current results is handed to the player,
                            // and playback starts at the clicked row's position.
                            PlaybackController.get()
                                    .playTrackConfig(mSearchAdapterModel.getTracks(),
                                            PlaybackController.HowPlay.PLAY_NOW,
                                            position, 0L, null);
                        }

                        @Override
                        public boolean onTrackLongClicked(Track track, View v) {
                            if (!isAdded())
                                return false;

                            TrackBottomSheet bottomSheet = new TrackBottomSheet();
                            bottomSheet.setTrack(track);
                            // Only the visitor code from the sheet is acted on; any other code or
                            // payload is ignored here.
                            bottomSheet.setUpdateListener((code, payload) -> {
                                // The visitor code from the bottom sheet opens the same blur
                                // dialog used for restricted actions.
                                if (code == TrackBottomSheet.IS_VISITOR) {
                                    AlertDialogContextMenu.createBlurDialog(getActivity());
                                }
                            });
                            bottomSheet.show(getActivity().getSupportFragmentManager(),
                                    "BottomSheet Fragment");
                            return true;
                        }

                        @Override
                        public void onArtistClicked(Artist artist) {
                            Intent intent = new Intent(getActivity(), ArtistActivity.class);
                            intent.putExtra("ArtistId", artist.id);
                            getActivity().startActivity(intent);
                        }

                        @Override
                        public boolean onArtistLongClicked(Artist artist, View v) {
                            // The artist menu needs a local copy from DataProvider; without one,
                            // no menu is shown.
                            Artist artist2 = DataProvider.get().getArtistById(artist.id);
                            if (artist2 == null) return false;
                            // A null isFavourite is set to false so the unboxing in the if below
                            // cannot throw.
                            if (artist2.isFavourite == null) artist2.isFavourite = false;
                            final PopupMenu menu = new PopupMenu(getActivity(), v);

                            // The artist menu reuses the album menu ids and the same subscription
                            // gate. The server call uses artist2's id, while the new flag is
                            // written to the clicked artist object from the adapter.
                            menu.setOnMenuItemClickListener(item -> {
                                int itemId = item.getItemId();
                                if (itemId != R.id.albummenu_share_facebook &&
                                        (LoginManager.get().isVisitor() ||
                                                !LoginManager.get().hasSubscription())) {
                                    AlertDialogContextMenu.createBlurDialog(getActivity());
                                    return true;
                                }
                                if (itemId == R.id.albummenu_unfavorite) {
                                    ChangesManager.get().favouriteArtist(artist2.id, false);
                                    artist.isFavourite = false;
                                    return true;
                                } else if (itemId == R.id.albummenu_favorite) {
                                    ChangesManager.get().favouriteArtist(artist2.id, true);
                                    artist.isFavourite = true;
                                    return true;
                                }
                                return false;
                            });
                            menu.inflate(R.menu.album_menu);
                            if (artist2.isFavourite) {
                                menu.getMenu().findItem(R.id.albummenu_favorite).setVisible(false);
                            } else {
                                menu.getMenu().findItem(R.id.albummenu_unfavorite).setVisible(false);
                            }
                            // Download, queue and share items are hidden, so only the favourite or
                            // unfavourite item is left.
                            menu.getMenu().findItem(R.id.albummenu_download).setVisible(false);
                            menu.getMenu().findItem(R.id.albummenu_remove_download).setVisible(false);
                            menu.getMenu().findItem(R.id.albummenu_add_to_queue).setVisible(false);
                            menu.getMenu().findItem(R.id.albummenu_share_facebook).setVisible(false);

                            menu.show();
                            return true;
                        }

                        @Override
                        public void onUserClicked(User user) {
                            Intent intent = new Intent(getActivity(), UserActivity.class);
                            intent.putExtra("UserId", user.id);
                            getActivity().startActivity(intent);
                        }

                        @Override
                        public boolean onUserLongClicked(User user, View v) {
                            // The user menu follows the artist pattern, but it uses the adapter's
                            // user object directly with no local lookup, and it reads the
                            // primitive favourite flag.
                            final PopupMenu menu = new PopupMenu(getActivity(), v);

                            menu.setOnMenuItemClickListener(item -> {
                                int itemId = item.getItemId();

                                if (itemId != R.id.albummenu_share_facebook &&
                                        (LoginManager.get().isVisitor() ||
                                                !LoginManager.get().hasSubscription())) {
                                    AlertDialogContextMenu.createBlurDialog(getActivity());
                                    return true;
                                }

                                if (itemId == R.id.albummenu_unfavorite) {
                                    ChangesManager.get().favouriteUser(user.id, false);
                                    user.favourite = false;
                                    return true;
                                } else if (itemId == R.id.albummenu_favorite) {
                                    ChangesManager.get().favouriteUser(user.id, true);
                                    user.favourite = true;
                                    return true;
                                }

                                return false;
                            });

                            menu.inflate(R.menu.album_menu);
                            if (user.favourite) {
                                menu.getMenu().findItem(R.id.albummenu_favorite).setVisible(false);
                            } else {
                                menu.getMenu().findItem(R.id.albummenu_unfavorite).setVisible(false);
                            }
                            menu.getMenu().findItem(R.id.albummenu_download).setVisible(false);
                            menu.getMenu().findItem(R.id.albummenu_remove_download).setVisible(false);
                            menu.getMenu().findItem(R.id.albummenu_add_to_queue).setVisible(false);
                            menu.getMenu().findItem(R.id.albummenu_share_facebook).setVisible(false);
                            menu.show();
                            return true;
                        }

                        @Override
                        public void onViewAllClicked(int typePosition) {
                            // Section positions 1 to 5 open the full list of albums, playlists,
                            // tracks, artists or users for the current query; any other position
                            // does nothing.
                            switch (typePosition) {
                                case 1:
                                    SearchResultsSubActivity.startActivityWith(
                                            getActivity(),
                                            "no.rensavo.lib.activities.SearchResultsActivity.albums",
                                            query,
                                            null
                                    );
                                    break;
                                case 2:
                                    SearchResultsSubActivity.startActivityWith(
                                            getActivity(),
                                            "no.rensavo.lib.activities.SearchResultsActivity.playlists",
                                            query,
                                            null
                                    );
                                    break;
                                case 3:
                                    SearchResultsSubActivity.startActivityWith(
                                            getActivity(),
                                            "no.rensavo.lib.activities.SearchResultsActivity.tracks",
                                            query,
                                            null
                                    );
                                    break;
                                case 4:
                                    SearchResultsSubActivity.startActivityWith(
                                            getActivity(),
                                            "no.rensavo.lib.activities.SearchResultsActivity.artists",
                                            query,
                                            null
                                    );
                                    break;
                                case 5:
                                    SearchResultsSubActivity.startActivityWith(
                                            getActivity(),
                                            "no.rensavo.lib.activities.SearchResultsActivity.users",
                                            query,
                                            null
                                    );
                                    break;
                            }
                        }
                    });
                    // Redraws the list after setData replaced the model's contents.
                    aSearchAdapter.notifyDataSetChanged();
                }
            } else if (intent.getStringExtra("DataType").equals("RequestV2GroupOfBanners")) {
                if (getActivity() == null) return;

                if (((BaseActivity) getActivity()).isRefreshing())
                    ((BaseActivity) getActivity()).endRefresh();
                V2Result v2Result = intent.getParcelableExtra("V2ApiResult");
                // Results that carry a network error or no data are skipped, so the current
                // banners stay on screen.
                if ((v2Result.errorRetrofit == null) && (v2Result.data != null)) {
                    // Other banner groups can arrive on the same broadcast; only the group
                    // requested in onResume is used.
                    if (((GroupsOfBanners) v2Result.data).id.equals(BANNER_ID)) {
                        List<Banner> banners = ((GroupsOfBanners) v2Result.data).getBannersTop();

                        // A Banner holding only the localized trending title is inserted at index
                        // 0. It becomes the first chip, ahead of the top banners, and the list
                        // from getBannersTop is changed in place.
                        Banner banner = new Banner();
                        banner.title = getActivity().getResources().getString(R.string.trending);
                        banners.add(0, banner);
                        mBannersAdapterModel.setBanners(banners);
                    }
                }
            }
        }
    };
    /**
     * Holds the last text of two or more characters, for requestData and the view-all handler. It
     * is reset to "" in initQuery.
     */
    private String query = "";
    /**
     * Holds the last submitted query. Submitting the same text again only hides the keyboard, and
     * the search icon puts this text back into the field. It must not be null because
     * onQueryTextSubmit calls equals on it.
     */
    CharSequence previousSearch;
    boolean suggestionDidSelect = false;
    /**
     * Holds text waiting to be saved as a recent suggestion. The timer task saves it once and then
     * empties it.
     */
    String lastText = "";

    @BindView(R.id.rvSearch)
    RecyclerView rvSearch;
    @BindView(R.id.rvTrending)
    RecyclerView rvTrending;
    @BindView(R.id.svSearch)
    SearchView svSearch;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rlProgress)
    RelativeLayout rlProgress;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;
    @BindView(R.id.llSearch)
    LinearLayout llSearch;

    BannersAdapterModel mBannersAdapterModel;
    SearchAdapterModel mSearchAdapterModel;
    TrendingBannersAdapter aBannersAdapter;
    SearchAdapter aSearchAdapter;

    /**
     * Id of the banner group requested in onResume and matched against incoming banner broadcasts.
     */
    private final String BANNER_ID = "13";

    private EditText etSearch;

    /**
     * Latest debounce timer of the query listener, cancelled when the view is destroyed.
     */
    private Timer searchTimer;

    /**
     * The models are created once per fragment instance, and bindViews attaches them to the new
     * RecyclerViews each time the view is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchAdapterModel = new SearchAdapterModel();
        mBannersAdapterModel = new BannersAdapterModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_recycle, container, false);
        // The @BindView fields are filled here, and bindViews relies on them.
        ButterKnife.bind(this, view);

        bindViews();
        // Resets query and previousSearch to empty strings whenever the view is rebuilt, which
        // keeps previousSearch non-null for the submit handler.
        initQuery();

        return view;
    }

    private void bindViews() {
        mSearchAdapterModel.setRvContent(rvSearch);
        mBannersAdapterModel.setRv(rvTrending);

        // Trending chips flow left-aligned, top-gravity, up to five per row, and the last row is
        // included.
        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getActivity())
                .setChildGravity(Gravity.TOP)
                .setScrollingEnabled(true)
                .setMaxViewsInRow(5)
                .setGravityResolver(new IChildGravityResolver() {
                    @Override
                    public int getItemGravity(int position) {
                        return Gravity.LEFT;
                    }
                })
                .setOrientation(1)
                .setRowStrategy(1)
                .withLastRow(true)
                .build();

        rvTrending.setLayoutManager(chipsLayoutManager);
        aBannersAdapter = new TrendingBannersAdapter(getActivity(), mBannersAdapterModel);
        rvTrending.setAdapter(aBannersAdapter);
        // A one-column vertical grid, so search results are laid out as a plain list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1,
                GridLayoutManager.VERTICAL, false);
        rvSearch.setLayoutManager(gridLayoutManager);
        aSearchAdapter = new SearchAdapter(getActivity(), mSearchAdapterModel);
        rvSearch.setAdapter(aSearchAdapter);

        // Binds the view to the host activity's searchable configuration; the suggestion adapter
        // read in onSuggestionClick comes from this setup.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        svSearch.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Each new Timer is also stored in searchTimer so onDestroyView can cancel the latest
            // one. A cancelled Timer cannot schedule again, so every keystroke makes a new one.
            private Timer timer = searchTimer = new Timer();
            private final long DELAY = 1000;

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Without sync, the submit is handled here with a toast, and no search state
                // changes.
                if (!NetworkManager.get().canSync()) {
                    Toast.makeText(getActivity(), R.string.warning_no_sync_available, Toast.LENGTH_LONG).show();
                    return true;
                }

                // Submitting the same query again only hides the keyboard
                if (previousSearch.equals(query)) {
                    toggleKeyboard();
                    svSearch.clearFocus();
                    return true;
                }

                // Records the submitted query and empties the three searchers; returning false
                // then lets SearchView carry out its default submit action.
                previousSearch = query;

                ReleaseSearcher.get().clean();
                TrackSearcher.get().clean();
                ArtistSearcher.get().clean();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String search = newText;

                // Only text of two or more characters starts a search. A single character changes
                // nothing, and empty text goes back to the trending view.
                if (search.length() > 1) {
                    lastText = search;
                    query = search;

                    ReleaseSearcher.get().clean();
                    TrackSearcher.get().clean();
                    ArtistSearcher.get().clean();

                    // Cancelling the pending task means only the last change within DELAY fires.
                    // Typing "ab" and then "abc" 300 ms later runs one search, for "abc", about
                    // 1300 ms after the first key.
                    timer.cancel();
                    timer = searchTimer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    // The task runs on the Timer's background thread; requestData
                                    // posts its view changes to the UI thread.
                                    requestData();

                                    // The text is saved at most once per fired task, and the
                                    // history is trimmed after each save; emptying lastText stops
                                    // a later run from saving it again.
                                    if (lastText.length() > 0) {
                                        BeatSearchRecentSuggestions suggestions = new BeatSearchRecentSuggestions(BeatApp.getAppContext(),
                                                BeatApp.solver().config().getAuthority(),
                                                BeatApp.solver().config().getModeSearch());

                                        suggestions.saveRecentQuery(lastText, null);
                                        suggestions.truncateHistoryIfNeeded();

                                        lastText = "";
                                    }
                                }
                            },
                            DELAY
                    );
                } else if (search.length() == 0) {
                    // Clearing the field cancels any pending search, empties the results and shows
                    // the trending chips instead.
                    timer.cancel();
                    mSearchAdapterModel.clear();
                    rvTrending.setVisibility(View.VISIBLE);
                    rvSearch.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });

        // Opening the search icon refills the field with the last submitted query without
        // submitting it.
        svSearch.setOnSearchClickListener(v -> svSearch.setQuery(previousSearch, false));

        svSearch.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                suggestionDidSelect = true;
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The text in column 2 of the suggestion row becomes the field's text without a
                // submit. Returning false leaves the rest of the click to SearchView.
                Cursor cursor = (Cursor) svSearch.getSuggestionsAdapter().getItem(position);
                svSearch.setQuery(cursor.getString(2), false);
                suggestionDidSelect = true;
                return false;
            }
        });

        // The EditText inside SearchView is found by the platform id name
        // "android:id/search_src_text" so its hint and text colours can be set.
        int id = svSearch.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        etSearch = svSearch.findViewById(id);
        etSearch.setHintTextColor(getResources().getColor(R.color.secondary_font));
        etSearch.setTextColor(getResources().getColor(R.color.primary_font));

        // The search view opens expanded and asks for focus when the view is created.
        svSearch.setFocusable(true);
        svSearch.setIconified(false);
        svSearch.requestFocusFromTouch();
    }

    private void initQuery() {
        query = "";
        previousSearch = "";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listens only while resumed; onPause removes the same receiver from the same app-context
        // manager.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(
                dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));

        // Requests the trending banner group each time the screen resumes; the reply arrives as a
        // "RequestV2GroupOfBanners" broadcast.
        DataProvider.get().requestGroupOfBanners(BANNER_ID, "db_and_network");

        // Whatever view holds focus loses it, focus moves to the llSearch container, and the
        // search view is cleared, so the field is not focused after resuming.
        View view = getActivity().getCurrentFocus();

        if (view != null) {
            view.clearFocus();
        }

        llSearch.requestFocus();
        svSearch.clearFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    /**
     * Page selection does nothing on this screen.
     */
    @Override
    public void onPageSelected() {
    }

    @Override
    public void requestData() {
        // Sends the search for the current query; results come back later through dataReceiver.
        DataProvider.get().requestSearch(query);

        // This method is called from the Timer thread, so the view reset is posted with
        // runOnUiThread. It empties old results, shows the spinner, hides the empty layout and
        // swaps the trending list for the results list.
        Thread thread = new Thread() {
            @Override
            public void run() {
                synchronized (this) {
                    Activity activity = getActivity();
                    // Once the fragment is detached, no UI reset is posted.
                    if (activity == null) return;
                    activity.runOnUiThread(() -> {
                        mSearchAdapterModel.clear();
                        progressVisible();
                        rlEmpty.setVisibility(View.GONE);
                        rvTrending.setVisibility(View.INVISIBLE);
                        rvSearch.setVisibility(View.VISIBLE);
                    });
                }
            }
        };
        thread.start();
    }

    // User interaction

    public boolean onContextItemSelected(final PlaylistInfo playlist, int id) {

        // Ids 0 and 1 need a logged-in subscriber and get the blur dialog otherwise. Id 2 shares
        // without that check, and any other id does nothing but still returns true.
        if ((id < 2) && (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription())) {
            AlertDialogContextMenu.createBlurDialog(getActivity());
            return true;
        }

        // Id 0 queues the playlist, and id 1 sends the opposite of the playlist's current
        // isFavourite flag.
        if (id == 0)
            PlaybackController.get()
                    .addPlaylistToQueue(playlist.id,
                            "network",
                            BroadcastAction.CustomAction.PLAY_LATER);
        else if (id == 1)
            ChangesManager.get()
                    .favouritePlaylist(playlist.id, !playlist.isFavourite);
        else if (id == 2) publishPlaylist(playlist.id);
        return true;
    }

    void deletePlaylist(final String id) {
        // The playlist is deleted only after the user confirms with OK; cancel just closes the
        // dialog. The colours are applied to the dialog returned by show().
        AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(R.string.warning)
                .setMessage(R.string.delete_playlist_confirm)
                .setPositiveButton(R.string.ok, (dialog, which) -> DataProvider.get().deletePlaylist(id))
                .setNegativeButton(R.string.cancel, null)
                .show());
    }

    void renamePlaylist(final String id, final String title) {

        // The layout is inflated with no parent because the dialog becomes its container through
        // setView.
        View renameLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
        final EditText textField = renameLayout.findViewById(R.id.edit_field);
        textField.setText(title);
        textField.setSelected(true);

        // The keyboard is toggled for editing here and toggled again by both OK and Cancel.
        toggleKeyboard();

        textField.requestFocus();

        AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(R.string.rename_playlist)
                .setPositiveButton(R.string.ok, (dialog, id1) -> {
                    toggleKeyboard();
                    // The title is trimmed before the check, so blank input is not sent: "  "
                    // becomes "" and no rename happens.
                    String newTitle = textField.getText().toString().trim();
                    if (ValidationUtils.present(newTitle))
                        ChangesManager.get().renamePlaylist(id, newTitle);
                })
                .setNegativeButton(R.string.cancel, (dialog, id1) -> toggleKeyboard())
                .setView(renameLayout)
                .show()
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the latest debounce timer so no search fires after the view is gone; the null
        // check covers a view that was never built.
        if (searchTimer != null) searchTimer.cancel();
    }

    // --------------------    PROGRESS   --------------------

    public void progressVisible() {
        // Skips the change when the progress layout field has not been bound.
        if (rlProgress != null)
            rlProgress.setVisibility(View.VISIBLE);
    }

    public void progressInvisible() {
        // Uses the same null guard as progressVisible, since the receiver calls this on every
        // search result.
        if (rlProgress != null)
            rlProgress.setVisibility(View.GONE);
    }
}
