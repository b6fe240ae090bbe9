/*
 * Drives a compact player bar whose cover and info panel open the full-screen player at the
 * current item. `BasePlayerFragment` callbacks fill in the title and artist, progress, cover and
 * radio mode. Radio mode hides the seek controls and the artist line. The episode, local-file,
 * neighbour-track and playback-event callbacks are empty, so the bar ignores them.
 * `hidePlayerEvent` hides the bar, and `updateRadio` or `checkVisibility` shows it again.
 */
package no.rensavo.lib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.gpmusic.R;

import no.rensavo.lib.activities.PlayerActivity;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.model.Radio;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class CompactPlayerFragment extends BasePlayerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compact_player, container, false);

        // Both the cover and the text panel open the same full-screen player.
        view.findViewById(R.id.imgCover).setOnClickListener(toFullscreenPlayerListener);
        view.findViewById(R.id.panelInfo).setOnClickListener(toFullscreenPlayerListener);

        // `progressBar`, `btnBw` and `btnFw` used below are not declared here; they are inherited
        // from `BasePlayerFragment`.
        initPlayerControls(view);

        TypefaceUtils.applyTypeFont((TextView) view.findViewById(R.id.txtTrackName),
                TypefaceUtils.FontType.TelenorLight);
        TypefaceUtils.applyTypeFont((TextView) view.findViewById(R.id.txtArtist),
                TypefaceUtils.FontType.TelenorLight);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Info and play/pause state refresh on every resume; the view null check below guards only
        // `checkVisibility`, which calls `getView()` without checking it.
        updateInfo(true);
        updatePausePlay();
        View view = getView();
        if (view == null) {
            return;
        }
        checkVisibility();
    }

    @Override
    void endUpdateEpisodeInfo(Episode episode) {

    }

    @Override
    void endUpdateTrackInfo(Track track) {
        if (track == null) {
            Logger.e(".playback      ", "ERROR: endUpdateTrackInfo - track is NULL");
            return;
        }
        View root = getView();
        if (root == null) {
            return;
        }
        // While the stream URL is being fetched, a placeholder title replaces the track name and
        // progress is zeroed, unless an error message is already showing, in which case the error
        // stays.
        if (PlaybackController.get().isFetchingUrl()) {
            if (!isShowingErrorMessage) {
                ((TextView) root.findViewById(R.id.txtTrackName)).setText(R.string.playback_fetching);
                root.findViewById(R.id.txtArtist).setVisibility(View.INVISIBLE);
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
            }
        } else {
            ((TextView) root.findViewById(R.id.txtTrackName)).setText(track.title);
            root.findViewById(R.id.txtArtist).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.txtArtist)).setText(track.artistTitle);
            // Clearing the flag lets a later fetch show the placeholder again.
            isShowingErrorMessage = false;
        }

        // The duration is cast to int for the progress maximum and set on both branches, so the
        // bar matches the new item.
        progressBar.setMax((int) getDuration());
        updateProgress();
        updateAlbumCover(track.coverUrl);
        checkVisibility();
    }

    @Override
    void handlePlaybackEvent(int type) {
    }

    @Override
    void updatePreviousTrack(Track prevTrack) {
    }

    @Override
    void updateNextTrack(Track nextTrack) {
    }

    @Override
    void hidePlayerEvent(int type) {
        View root = getView();
        if (root == null) {
            return;
        }

        // `GONE` removes the bar from the layout entirely; `updateRadio` and `checkVisibility` can
        // set it visible again.
        root.findViewById(R.id.rootView).setVisibility(View.GONE);
    }

    @Override
    void updateLocalFile(LocalMedia mediaInfo) {

    }

    @Override
    void updateError() {
        View root = getView();
        if (root == null) {
            return;
        }
        ((TextView) root.findViewById(R.id.txtTrackName)).setText(R.string.playback_error);
        root.findViewById(R.id.txtArtist).setVisibility(View.INVISIBLE);
    }

    @Override
    void updateRadio(Radio radio) {
        View root = getView();
        if (root == null) {
            return;
        }

        root.findViewById(R.id.rootView).setVisibility(View.VISIBLE);
        // A null radio means normal playback, so the controls hidden in radio mode come back; a
        // radio hides seek controls and artist and shows the station name and logo instead.
        if (radio == null) {
            progressBar.setVisibility(View.VISIBLE);
            btnBw.setVisibility(View.VISIBLE);
            btnFw.setVisibility(View.VISIBLE);
            root.findViewById(R.id.txtArtist).setVisibility(View.VISIBLE);
            root.findViewById(R.id.txtTrackName).setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            btnBw.setVisibility(View.INVISIBLE);
            btnFw.setVisibility(View.INVISIBLE);
            root.findViewById(R.id.txtArtist).setVisibility(View.INVISIBLE);
            ((TextView) root.findViewById(R.id.txtTrackName)).setText(radio.name);
            updateAlbumCover(radio.logo);
        }
        checkVisibility();
    }

    /**
     * Can only show the bar: when `currentTrackId` is absent nothing changes, so a bar hidden by
     * `hidePlayerEvent` stays hidden. `getView()` is used unchecked, so the view must exist when
     * this runs.
     */
    private void checkVisibility() {
        if (ValidationUtils.present(currentTrackId)) {
            getView().findViewById(R.id.rootView).setVisibility(View.VISIBLE);
            if (ValidationUtils.present(currentTrackId)) {
                getView().findViewById(R.id.rootView).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.rootView).setVisibility(View.GONE);
            }

        }
    }


    private void updateAlbumCover(String url) {
        View root = getView();
        if (root == null) {
            return;
        }
        ImageView coverImage = root.findViewById(R.id.imgCover);
        // `cover_stub_256` is passed to `GlideUtils` as the stub image for the cover.
        GlideUtils.load(getContext(), url, R.drawable.cover_stub_256, coverImage);
    }

    public String getPlaylistId() {
        // Sent as the "PlaylistId" extra when opening `PlayerActivity`.
        return PlaybackController.get().getCurrentTrackContainerId();
    }

    /**
     * Passes the container id and the current position in play order so the full player opens on
     * the same item, then replaces the default transition with a pull-up animation.
     */
    View.OnClickListener toFullscreenPlayerListener = v -> {
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        intent.putExtra("PlaylistId", getPlaylistId());
        int position = PlaybackController.get().getPositionInOrder();
        intent.putExtra("TrackPosition", position);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.fade_out);
    };

}
