/*
 * Lets the user add a track to one of their writable playlists or create a new one. Each resume
 * asks DataProvider for own and favourite playlists. The answer comes back as a DATA_ARRIVED local
 * broadcast, is filtered by getWritablePlaylists and is shown in a ListView. Choosing a real
 * playlist sends the host activity's track id to ChangesManager.addTrackToPlaylist and finishes
 * the activity. The create-new entry or txtCreateNewPlaylist opens a name dialog that calls
 * ChangesManager.createPlaylist.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.AddToPlaylistActivity;
import no.rensavo.lib.adapters.PlaylistsV2Adapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class AddToPlaylistFragment extends Fragment {

    /**
     * Writable playlists behind the synthetic create-new entry at index 0; the ListView click
     * handler indexes into this list.
     */
    private List<PlaylistInfo> playlists;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_to_playlist, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers are registered before renewData sends its request, so the answer finds a
        // listener; onPause removes them again.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataModifiedReceiver,
                new IntentFilter("no.rensavo.DATA_MODIFIED"));

        renewData();

        // The create-new view shows only when syncing is possible; its listener is set again on
        // each resume.
        getView().findViewById(R.id.txtCreateNewPlaylist).setVisibility(NetworkManager.get().canSync() ? View.VISIBLE : View.GONE);

        getView().findViewById(R.id.txtCreateNewPlaylist).setOnClickListener((v) -> {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.dialog_edit_text, null);
            EditText txtPlaylistName = dialoglayout.findViewById(R.id.edit_field);
            txtPlaylistName.setHint(R.string.playlist_hint);

            // The keyboard is toggled once when the dialog opens and once more on OK or Cancel,
            // since toggleSoftInput flips its state rather than setting it.
            toggleKeyboard();
            txtPlaylistName.requestFocus();

            AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                    .setTitle(R.string.create_new_playlist)
                    .setPositiveButton(R.string.ok, (dialog, id) -> {
                                toggleKeyboard();
                                ChangesManager.get().createPlaylist(txtPlaylistName.getText().toString());
                            }
                    )
                    .setNegativeButton(R.string.cancel, (dialog, id) -> toggleKeyboard())
                    .setView(dialoglayout)
                    .show());
        });
    }

    /**
     * Flips the soft keyboard with SHOW_FORCED; does nothing if the input service is unavailable.
     */
    private void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataModifiedReceiver);
    }

    public void renewData() {
        // Nothing is returned here; the result arrives later as a GetOwnAndFavouritePlaylists
        // broadcast for dataReceiver.
        DataProvider.get().requestOwnAndFavouritePlaylists("db_and_network");
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other data types on DATA_ARRIVED are ignored, and the answer is dropped once the
            // fragment has no activity.
            if (intent.getStringExtra("DataType").equals("GetOwnAndFavouritePlaylists")) {
                if (getActivity() == null) {
                    return;
                }
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                // On a Retrofit error or missing data, the previous list stays in place. The error
                // or the not-executed flag goes to RuntimeLogger, and the warning shows only when
                // syncing is not possible.
                if (result.errorRetrofit != null || result.data == null) {
                    if (result.errorRetrofit != null) {
                        RuntimeLogger.add(result.errorRetrofit, true);
                    }
                    if (result.webRequestNotExecuted) {
                        RuntimeLogger.add("result.webRequestNotExecuted", true);
                    }
                    if (!NetworkManager.get().canSync()) {
                        ((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                    return;
                }
                getView().findViewById(R.id.txtMessage).setVisibility(View.GONE);
                playlists = getWritablePlaylists((ArrayList) result.data);
                ListView listView = (ListView) getView().findViewById(R.id.listView);
                // Each answer builds a new adapter over the filtered list.
                PlaylistsV2Adapter pAdapter = new PlaylistsV2Adapter(getActivity(), playlists);
                listView.setAdapter(pAdapter);
                // Both the adapter's listener and the ListView's item click end in
                // onPlaylistClickedFinish.
                pAdapter.setOnItemClickListener(new PlaylistsV2Adapter.OnItemClickListener() {
                    @Override
                    public void onPlaylistClicked(PlaylistInfo playlist) {
                        onPlaylistClickedFinish(playlist);
                    }

                    @Override
                    public boolean onPlaylistLongClicked(PlaylistInfo playlist, View v) {
                        return false;
                    }
                });

                listView.setOnItemClickListener((parent, itemView, position, id) -> {
                    // ListView position p picks playlists entry p - 1, so position 1 is the
                    // create-new entry and position 2 is the first real playlist.
                    onPlaylistClickedFinish(playlists.get(position - 1));
                });
            }
        }
    };

    BroadcastReceiver dataModifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only user changes reload the playlists.
            if (intent.getStringExtra("DataType").equals("user"))
                renewData();
        }
    };

    /**
     * Keeps writable playlists except id "1", behind a synthetic entry with id "-1". Input ids 1
     * and 7 (both writable) and 8 (read-only) give -1, 7.
     */
    private ArrayList<PlaylistInfo> getWritablePlaylists(ArrayList<PlaylistInfo> playlists) {
        ArrayList<PlaylistInfo> realPlaylists = new ArrayList<>();

        PlaylistInfo testPlaylist = new PlaylistInfo();
        testPlaylist.id = "-1";
        testPlaylist.title = getActivity().getResources().getString(R.string.create_new_playlist);
        realPlaylists.add(testPlaylist);

        for (PlaylistInfo playlist : playlists) {
            if (playlist.writePermission && !playlist.id.equals("1"))
                realPlaylists.add(playlist);
        }
        return realPlaylists;
    }

    private void onPlaylistClickedFinish(PlaylistInfo playlist) {

        // The synthetic entry opens playlist creation instead of adding the track.
        if (playlist.id.equals("-1")) {
            // Visitors and users without a subscription get the blur dialog instead of the name
            // dialog.
            if (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription()) {
                AlertDialogContextMenu.createBlurDialog(getActivity());

            } else {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialoglayout = inflater.inflate(R.layout.dialog_edit_text, null);
                EditText txtPlaylistName = dialoglayout.findViewById(R.id.edit_field);
                txtPlaylistName.setHint(R.string.playlist_hint);

                toggleKeyboard();
                txtPlaylistName.requestFocus();

                AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                        .setTitle(R.string.create_new_playlist)
                        .setPositiveButton(R.string.ok, (dialog, id) -> {

                                    toggleKeyboard();
                                    ChangesManager.get().createPlaylist(txtPlaylistName.getText().toString());

                                    // Asks for the playlists again after the create request; the
                                    // refreshed list arrives through dataReceiver.
                                    renewData();
                                }
                        )
                        .setNegativeButton(R.string.cancel, (dialog, id) -> toggleKeyboard())
                        .setView(dialoglayout)
                        .show());
            }
        } else {
            // The host must be AddToPlaylistActivity, which supplies the track id; any other host
            // throws ClassCastException here.
            String trackId = ((AddToPlaylistActivity) getActivity()).getTrackId();

            ChangesManager.get().addTrackToPlaylist(playlist.id, trackId);

            // The toast is shown before finish closes the host activity.
            Toast.makeText(getActivity(), getResources().getString(R.string.track_added_to) + " " + playlist.title, Toast.LENGTH_LONG).show();

            getActivity().finish();
        }
    }
}
