/*
 * Shows a bottom-sheet context menu for one track with rows for offline download or removal,
 * favourite or unfavourite, add to playlist, go to album, go to artist and share. A caller calls
 * setTrack, and optionally setUpdateListener, before the sheet is shown; setupDialog then inflates
 * the layout, fills the header from the track, hides one row of each toggle pair to match the
 * track's state, and wires every row. Each row performs its action, reports a CLICK_ code to the
 * listener and dismisses the sheet. The five rows that change account data report IS_VISITOR
 * instead of acting when the user is a visitor.
 */
package no.rensavo.lib.dialog.bottomsheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import co.gpmusic.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import no.rensavo.lib.activities.AddToPlaylistActivity;
import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class TrackBottomSheet extends BottomSheetDialogFragment
{
    /**
     * Sent to the listener in place of a click code when a visitor taps download, remove,
     * favourite, unfavourite or add to playlist; its value -1 cannot clash with the click codes 0
     * to 7.
     */
    public static final int IS_VISITOR = -1;

    /**
     * First argument of UpdateListener.onUpdate, one code per row; the second argument is always
     * the empty string in this class.
     */
    public static final int CLICK_DOWNLOAD = 0;
    public static final int CLICK_DOWNLOAD_REMOVE = 1;
    public static final int CLICK_FAVOURITE = 2;
    public static final int CLICK_UNFAVOURITE = 3;
    public static final int CLICK_ADD_TO_PLAYLIST = 4;
    public static final int CLICK_GO_TO_ALBUM = 5;
    public static final int CLICK_GO_TO_ARTIST = 6;
    public static final int CLICK_SHARE = 7;

    /**
     * Filled by setTrack, or by setupDialog from the arguments when it is still null there; each
     * click handler reads it.
     */
    Track track;
    /**
     * Optional, and every call site checks for null first. It is not put in the arguments, so a
     * sheet restored after recreation has no listener unless one is set again.
     */
    UpdateListener updateListener;

    /**
     * Prefers the stored copy of the track, so the favourite and offline rows match local state.
     * Falls back to the given object when the database returns null. The argument must be non-null
     * because its id is read first. Call this before the sheet is shown: the track is also kept in
     * the arguments, from which setupDialog reads it when the sheet is restored.
     */
    public void setTrack(final Track track)
    {
        this.track = BeatDB.get().getTrack(track.id);
        if (this.track == null) {
            this.track = track;
        }
        Bundle args = new Bundle();
        // The key "track" must match the key setupDialog reads back.
        args.putParcelable("track", this.track);
        setArguments(args);
    }

    public void setUpdateListener(final UpdateListener updateListener)
    {
        this.updateListener = updateListener;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        // The layout is built here on the dialog rather than in onCreateView, so it must come
        // after the superclass has set the dialog up.
        super.setupDialog(dialog, style);

        final View view = View.inflate(getContext(), R.layout.bottomsheet_track_context_menu, null);
        dialog.setContentView(view);
        // The cast assumes that after setContentView the content view sits directly inside a
        // CoordinatorLayout; any other parent throws ClassCastException here.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        final RelativeLayout download = view.findViewById(R.id.rlDownload);
        final RelativeLayout downloadRemove = view.findViewById(R.id.rlDownloadRemove);
        final RelativeLayout favourite = view.findViewById(R.id.rlFavourite);
        final RelativeLayout unfavourite = view.findViewById(R.id.rlUnfavourite);
        final RelativeLayout addToPlaylist = view.findViewById(R.id.rlAddToPlaylist);
        final RelativeLayout goToAlbum = view.findViewById(R.id.rlGoToAlbum);
        final RelativeLayout goToArtist = view.findViewById(R.id.rlGoToArtist);
        final RelativeLayout share = view.findViewById(R.id.rlShare);

        final ImageView imgCover = view.findViewById(R.id.imgCover);
        final TextView txtTrackName = view.findViewById(R.id.txtTrackName);
        final TextView txtArtist = view.findViewById(R.id.txtArtist);

        // A sheet restored after its activity was recreated takes the track from its arguments.
        if (track == null) track = getArguments().getParcelable("track");
        // From here track is assumed non-null; with neither setTrack nor saved arguments, reading
        // the arguments above throws before this line.
        txtTrackName.setText(track.title);
        txtArtist.setText(track.artistTitle);

        // Picks cover_stub_128 on API level 11 and above and cover_stub_48 below it. The stub is
        // used only when a cover URL is present; otherwise imgCover keeps whatever the layout
        // gives it.
        int stubRes = (Build.VERSION.SDK_INT >= 11)
                ? R.drawable.cover_stub_128 : R.drawable.cover_stub_48;
        if (ValidationUtils.present(track.coverUrl)) {
            // getDimension returns pixels as a float and the cast truncates, so 63.7 becomes a 63
            // by 63 request.
            float s = getContext().getResources().getDimension(R.dimen.cover_s);
            GlideUtils.load(getContext(), track.coverUrl, (int) s, (int) s, stubRes, imgCover);
        }

        // Exactly one row of each pair stays visible: a favourited track shows only unfavourite, a
        // non-favourited one only favourite.
        if (track.isFavourite) {
            favourite.setVisibility(View.GONE);
        } else {
            unfavourite.setVisibility(View.GONE);
        }
        // Same scheme for offline state: a track with offline status shows only the remove row,
        // otherwise only download.
        if (track.hasOfflineStatus()) {
            download.setVisibility(View.GONE);
        } else {
            downloadRemove.setVisibility(View.GONE);
        }

        // Visitor check comes first, so a visitor triggers no offline change and the listener
        // hears IS_VISITOR rather than CLICK_DOWNLOAD.
        download.setOnClickListener(item -> {
            if (LoginManager.get().isVisitor()) {
                if (updateListener != null) {
                    updateListener.onUpdate(IS_VISITOR, "");
                }
            } else {
                // The boolean selects adding (true) or removing (false) offline status; the remove
                // handler below makes the same call with false.
                DataProvider.get().setTrackOffline(getActivity(), track, true, null);
                if (updateListener != null) {
                    updateListener.onUpdate(CLICK_DOWNLOAD, "");
                }
            }

            // Dismiss runs in both branches, so the sheet closes whether or not the action was
            // allowed.
            dismiss();
        });

        downloadRemove.setOnClickListener(item -> {
            if (LoginManager.get().isVisitor()) {
                if (updateListener != null) {
                    updateListener.onUpdate(IS_VISITOR, "");
                }
            } else {
                DataProvider.get().setTrackOffline(getActivity(), track, false, null);
                if (updateListener != null) {
                    updateListener.onUpdate(CLICK_DOWNLOAD_REMOVE, "");
                }
            }

            dismiss();
        });

        favourite.setOnClickListener(item -> {
            if (LoginManager.get().isVisitor()) {
                if (updateListener != null) {
                    updateListener.onUpdate(IS_VISITOR, "");
                }
            } else {
                // Favouriting goes through ChangesManager by track id only; the local track
                // object's isFavourite is not changed here.
                ChangesManager.get().favouriteTrack(track.id, true);
                if (updateListener != null) {
                    updateListener.onUpdate(CLICK_FAVOURITE, "");
                }
            }

            dismiss();
        });

        unfavourite.setOnClickListener(item -> {
            if (LoginManager.get().isVisitor()) {
                if (updateListener != null) {
                    updateListener.onUpdate(IS_VISITOR, "");
                }
            } else {
                ChangesManager.get().favouriteTrack(track.id, false);
                if (updateListener != null) {
                    updateListener.onUpdate(CLICK_UNFAVOURITE, "");
                }
            }

            dismiss();
        });

        addToPlaylist.setOnClickListener(v -> {
            if (LoginManager.get().isVisitor()) {
                if (updateListener != null) {
                    updateListener.onUpdate(IS_VISITOR, "");
                }
            } else {
                // The target screen receives only the id under the extra key "TrackId".
                Intent addToPlaylistIntent = new Intent(getActivity(), AddToPlaylistActivity.class);
                addToPlaylistIntent.putExtra("TrackId", track.id);
                getActivity().startActivity(addToPlaylistIntent);
                if (updateListener != null) {
                    updateListener.onUpdate(CLICK_ADD_TO_PLAYLIST, "");
                }
            }

            dismiss();
        });

        // The album and artist rows have no visitor check, so visitors can use them.
        goToAlbum.setOnClickListener(v -> {
            startActivity(ArtistAlbumsActivity.getLaunchIntent(getActivity(), track));
            if (updateListener != null) {
                updateListener.onUpdate(CLICK_GO_TO_ALBUM, "");
            }
            dismiss();
        });

        goToArtist.setOnClickListener(v -> {
            Intent goToArtistIntent = new Intent(getActivity(), ArtistActivity.class);
            // Passes the artist id under "ArtistId".
            goToArtistIntent.putExtra("ArtistId", track.artistId);
            getActivity().startActivity(goToArtistIntent);
            if (updateListener != null) {
                updateListener.onUpdate(CLICK_GO_TO_ARTIST, "");
            }
            dismiss();
        });

        share.setOnClickListener(v -> {
            // Share builds no intent here: it only starts a track request with the id and two
            // fixed strings, then reports CLICK_SHARE and dismisses without waiting for the
            // request.
            DataProvider.get().requestTrack(track.id, "network", "GetTrackV2Share");

            if (updateListener != null) {
                updateListener.onUpdate(CLICK_SHARE, "");
            }

            dismiss();
        });

    }

}
