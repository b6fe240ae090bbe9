/*
 * Tracks a list of banners played as a radio, together with the position of the current one.
 * playBannersRadio installs the list and position. playNextBanner advances by one, queues that
 * banner's playlist to play now and broadcasts ACTION_NEXT. releaseRadio empties the list and
 * resets the position to the start.
 */
package no.rensavo.lib.playback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.PlaylistType;

public class VibePlaybackHelper {

    private List<Banner> banners = new ArrayList<>();

    /**
     * Index into banners of the banner now playing; getCurrentBanner needs it to be within the
     * list's size.
     */
    private int currentBannerPos = 0;

    private static VibePlaybackHelper INSTANCE;

    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_NEXT = "ACTION_NEXT";

    private VibePlaybackHelper() {
    }

    public static VibePlaybackHelper get() {
        if (INSTANCE == null) {
            synchronized (VibePlaybackHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VibePlaybackHelper();
                }
            }
        }
        return INSTANCE;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public List<Banner> getUpcomingBanners() {
        List<Banner> upcomingBanners = new ArrayList<>();
        // Collects only the banners after the current one: with 5 banners and position 1, it
        // returns banners 2, 3 and 4.
        for (int i = currentBannerPos + 1; i < banners.size(); i++) {
            upcomingBanners.add(banners.get(i));
        }
        return upcomingBanners;
    }

    public Banner getCurrentBanner() {
        return banners.get(currentBannerPos);
    }

    public int getCurrentBannerPos() {
        return currentBannerPos;
    }

    void playBannersRadio(List<Banner> banners, int currentBannerPos) {
        this.currentBannerPos  = currentBannerPos;
        // The caller's list is kept as is, not copied, so releaseRadio's clear empties that same
        // list.
        this.banners = banners;
    }

    boolean playNextBanner(PlaybackController playbackController) {
        if (banners != null && banners.size() != 0) {
            // At the last banner it returns false without moving the position, so the caller can
            // tell the radio has ended.
            if (currentBannerPos + 1 == banners.size()) return false;
            currentBannerPos++;
            // The banner's link data is cast to PlaylistType, so every banner reached here must
            // link to a playlist.
            playbackController.addPlaylistToQueue(
                    ((PlaylistType) banners.get(currentBannerPos).link.data).getPlaylistInfo().id,
                    "network", BroadcastAction.CustomAction.PLAY_NOW);
            notifyNextBannerStarted();
            return true;
        } else {
            return false;
        }
    }

    void releaseRadio() {
        banners.clear();
        currentBannerPos = 0;
    }

    private void notifyNextBannerStarted() {
        Intent intent = new Intent("no.rensavo.VIBE_RADIO_ACTIONS");
        intent.putExtra("VibeRadioAction", ACTION_NEXT);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }
}
