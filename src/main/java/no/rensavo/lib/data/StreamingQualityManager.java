/*
 * Tracks the user's streaming audio quality as one of three fixed StreamingQuality options (low,
 * normal and high), kept in a lazily created singleton. On construction it selects the option
 * whose format string matches the one saved in UserPrefs. The setAudioFormat overloads look up the
 * matching option, save its format and send a "no.rensavo.AUDIO_FORMAT" local broadcast with no
 * extras, so receivers read the new choice through getCurrentAudioFormat. setLoginManager must be
 * called before any format change, because sending the broadcast queries the LoginManager. In
 * visitor mode the choice is still saved, but the broadcast is skipped.
 */
package no.rensavo.lib.data;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.StreamingQuality;
import no.rensavo.lib.utils.Logger;

public class StreamingQualityManager {

    private static StreamingQualityManager instance;
    private StreamingQuality currentFormat;

    private List<StreamingQuality> defaultList;

    public static final String X_AUDIO_FORMAT_LOW = "*/low";
    public static final String X_AUDIO_FORMAT_NORMAL = "*/normal";
    public static final String X_AUDIO_FORMAT_HIGH = "*/high";

    public static StreamingQualityManager get() {
        if (instance == null) {
            instance = new StreamingQualityManager();
        }
        return instance;
    }

    private StreamingQualityManager() {
        // Builds and caches the option list, so the loop's call below returns the same list.
        getDefaultStreamingQualityList();
        String userFormat = UserPrefs.getAudioFormat();
        for(StreamingQuality sq :getDefaultStreamingQualityList()){
            if(userFormat.equals(sq.getAudioFormat()))
                currentFormat = sq;
        }
    }

    public void setAudioFormat(StreamingQuality audioFormat) {
        // Asking for the current format again returns early, with no save and no broadcast.
        // Equality is by format string, not by object.
        if(currentFormat != null && audioFormat.getAudioFormat().equals(currentFormat.getAudioFormat()))
            return;
        // Stores the list's own entry, not the argument. If no entry matches, currentFormat keeps
        // its previous value, and that value is saved again.
        for(StreamingQuality sq :getDefaultStreamingQualityList()){
            if(audioFormat.getAudioFormat().equals(sq.getAudioFormat()))
                currentFormat = sq;
        }
        UserPrefs.setAudioFormat(currentFormat.getAudioFormat());
        sendUpdates();
    }

    public void setAudioFormat(String audioFormat) {
        if (currentFormat != null && audioFormat.equals(currentFormat.getAudioFormat()))
            return;
        for(StreamingQuality sq :getDefaultStreamingQualityList()){
            if(audioFormat.equals(sq.getAudioFormat()))
                currentFormat = sq;
        }
        UserPrefs.setAudioFormat(currentFormat.getAudioFormat());
        sendUpdates();
    }

    public StreamingQuality getCurrentAudioFormat() {
        return currentFormat;
    }

    private void sendUpdates() {
        // loginManager has to be set through setLoginManager before this runs.
        if (loginManager.isVisitor()) {
            Logger.i("Can't send updates in Guest mode");
            return;
        }

        // The broadcast has no extras, so receivers must call getCurrentAudioFormat to learn the
        // new choice.
        Intent intent = new Intent("no.rensavo.AUDIO_FORMAT");
        LocalBroadcastManager lbm =
                LocalBroadcastManager.getInstance(BeatApp.getAppContext());
        lbm.sendBroadcast(intent);
    }

    private LoginManager loginManager;

    public void setLoginManager(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    /**
     * Built once, on first use, from the app's string resources, so the app context must already
     * be available. The cached list itself is returned, so changes a caller makes to it also
     * change later lookups.
     */
    public List<StreamingQuality> getDefaultStreamingQualityList(){
        if(defaultList==null) {
            defaultList = new ArrayList<>();
            defaultList.add(new StreamingQuality(0, X_AUDIO_FORMAT_LOW, BeatApp.getAppContext().
                    getResources().getString(R.string.quality_low), BeatApp.getAppContext().
                    getResources().getString(R.string.quality_low_kbps)));
            defaultList.add(new StreamingQuality(1, X_AUDIO_FORMAT_NORMAL, BeatApp.getAppContext().
                    getResources().getString(R.string.quality_normal), BeatApp.getAppContext().
                    getResources().getString(R.string.quality_normal_kbps)));
            defaultList.add(new StreamingQuality(2, X_AUDIO_FORMAT_HIGH, BeatApp.getAppContext().
                    getResources().getString(R.string.quality_high), BeatApp.getAppContext().
                    getResources().getString(R.string.quality_high_kbps)));
        }
        return defaultList;
    }

}
