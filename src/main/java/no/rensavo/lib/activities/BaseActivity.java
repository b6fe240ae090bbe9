/*
 * Base for the app's screens. Creation inflates the layout from getLayout(), installs the toolbar
 * as the action bar, finds the sliding player panel and prepares Facebook share callbacks. Between
 * onResume and onPause it listens to local broadcasts for playback warnings and share data, and it
 * is a login listener; logout-type events finish it. When content is set, the panel gets either a
 * radio or a track player fragment, chosen by whether PlaybackController holds a stream or
 * program. publishTrack and publishAlbum request data that comes back through
 * infoToPublishReceiver and opens a share chooser.
 */
package no.rensavo.lib.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.events.LoginEvent;
import no.rensavo.lib.fragments.FullscreenPlayerFragment;
import no.rensavo.lib.fragments.HomePagerFragment;
import no.rensavo.lib.fragments.RadioPlayerFragment;
import no.rensavo.lib.fragments.RuntimeLogFragment;
import no.rensavo.lib.interfaces.LoginListener;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GAHelper;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ShowDialogAlertReceiver;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.utils.tapad.TapadAnalitics;
import no.rensavo.lib.views.AlertDialogContextMenu;

public abstract class BaseActivity extends AppCompatActivity implements LoginListener {

    /**
     * replaceFragment tags fragments with this, and onBackPressed looks it up to restore
     * currentFragment.
     */
    public static final String CURRENT_FRAGMENT_TAG = "CurrentFragment";

    public Toolbar toolbar;

    /**
     * onPause collapses its action view if it is set; it is not assigned in this class.
     */
    MenuItem searchItem;
    MenuItem refreshItem;

    SlidingUpPanelLayout slidingUpPanelLayout;
    FullscreenPlayerFragment fullscreenPlayerFragment;
    RadioPlayerFragment radioPlayerFragment;

    CallbackManager callbackManager;
    ShareDialog shareDialog;


    boolean inRefreshProgress = false;
    /**
     * True only between onResume and onPause.
     */
    boolean inFront = false;

    /**
     * At most one is kept: showProgressDialog dismisses the previous dialog before storing a new
     * one.
     */
    private Dialog progressDialog;
    /**
     * replaceFragment and addContentFragment set this, and onBackPressed resets it from the
     * fragment tag.
     */
    public Fragment currentFragment = null;
    public boolean isKeyboardOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); // must be done before setContentView(...)

        super.onCreate(savedInstanceState);
        // Hardware volume keys then adjust the music stream on this screen, not the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Subclasses override getLayout. The toolbar and panel lookups below return null when a
        // layout lacks those ids.
        setContentView(getLayout());

        toolbar = findViewById(R.id.toolbar);
        // Any Throwable is swallowed, so a layout whose window already has an action bar, or has
        // no toolbar, still opens.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable ignored) {

        }

        // May be null; the panel helpers below check for that, except hideKeyboard.
        slidingUpPanelLayout = findViewById(R.id.sliding_layout);

        // onPause removes this listener and onResume adds it again, so it stays active while the
        // activity is in front.
        LoginManager.get().registerLoginListener(this);

        // Receives activity results through onActivityResult, which completes share flows started
        // with shareDialog.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
    }

    /**
     * Default layout; subclasses return their own.
     */
    int getLayout() {
        return R.layout.activity_base;
    }


    /**
     * Uses the panel's window token, so it needs slidingUpPanelLayout to be non-null.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(slidingUpPanelLayout.getWindowToken(), 0);
    }

    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return slidingUpPanelLayout;
    }

    public void setDragView(View view) {
        if (slidingUpPanelLayout != null) slidingUpPanelLayout.setDragView(view);
    }

    // Toggles the player panel between expanded and collapsed
    public void performPanelClick() {
        if (slidingUpPanelLayout != null) {
            if (slidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }
    }

    public void addPanelSlideListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        if (slidingUpPanelLayout != null) slidingUpPanelLayout.addPanelSlideListener(listener);
    }

    public void removePanelSlideListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        if (slidingUpPanelLayout != null) slidingUpPanelLayout.removePanelSlideListener(listener);
    }

    /**
     * Showing needs a current track id that is present and not "-1", or a local file, and no
     * search screen. Even then it only moves the panel from HIDDEN to COLLAPSED, so an expanded
     * panel stays expanded. For example, id "-1" with no local file leaves the panel hidden.
     * Hiding is unconditional.
     */
    public void setVisibilityPlayer(boolean visible){
        if (slidingUpPanelLayout != null) {
            if (visible) {
                if (((ValidationUtils.present(PlaybackController.get().getCurrentTrackId()) &&
                        !PlaybackController.get().getCurrentTrackId().equals("-1")) ||
                        PlaybackController.get().getLocalFile() != null) &&
                        !HomePagerFragment.isSearchScreen()) {
                    if (slidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.HIDDEN)) {
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            } else {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Activity start is reported only when GAHelper enables analytics; onStop reports the
        // matching stop.
        if (GAHelper.ENABLED) GoogleAnalytics.getInstance(BeatApp.getAppContext()).reportActivityStart(this);
        TapadAnalitics.get().sendScreenStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        inFront = true;
        // onPause unregisters the login listener, so every resume registers it again.
        LoginManager.get().registerLoginListener(this);

        {
            // Receives playback events that playerReceiver turns into warning dialogs.
            final IntentFilter filter = new IntentFilter();
            filter.addAction("no.rensavo.PLAYBACK");
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(playerReceiver, filter);
        }
        // Delivers the data requested by publishTrack and publishAlbum, and playlist share data,
        // to infoToPublishReceiver.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(infoToPublishReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));

        // Registered on every resume, with the crash-reporting id taken from the app config.
        CrashManager.register(this, BeatApp.solver().config().getHockeyAppId(), new CrashManagerListener() {
            @Override
            public boolean onCrashesFound() {
                // this can be set to true to immediately prompt a submission dialog.
                // dialog state will be maintained.
                return true;
            }
        });

        // Paired with deactivateApp and ShowDialogAlertReceiver.unregister in onPause.
        AppEventsLogger.activateApp(getApplication());

        ShowDialogAlertReceiver.register(this);
    }

    /**
     * Turns arrived share data into a system share sheet. The "DataType" extra selects the case,
     * and any other value is ignored. Each case reads a V2Result and checks a Retrofit error
     * first, then a request that did not run; either one shows a toast. Otherwise it sends plain
     * text with a subject line and the item's URL through a chooser.
     */
    BroadcastReceiver infoToPublishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Data arriving while the activity closes is dropped, so no chooser opens over a dying
            // screen.
            if (isFinishing()) return;

            switch (intent.getStringExtra("DataType")) {

                case "GetTrackV2Share": {
                        final V2Result v2Result = intent.getParcelableExtra("V2ApiResult");
                        // A Retrofit error wins over webRequestNotExecuted when both are set, and
                        // shows the data-error toast.
                        if (v2Result.errorRetrofit != null) {
                            Toast.makeText(BeatApp.getAppContext(), R.string.facebook_error_obtaining_data, Toast.LENGTH_LONG).show();
                        } else if (v2Result.webRequestNotExecuted) {
                            Toast.makeText(BeatApp.getAppContext(), R.string.warning_no_sync_available, Toast.LENGTH_LONG).show();
                        } else {
                            // The subject is "artist - title"; for example, artist "A" and title
                            // "B" give "A - B".
                            Track track = (Track)v2Result.data;
                            Intent share = new Intent(android.content.Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_SUBJECT, track.artistTitle + " - " +track.title);
                            share.putExtra(Intent.EXTRA_TEXT, track.url);
                            startActivity(Intent.createChooser(share, getResources().getString(R.string.menu_share_track)));
                        }
                    }
                    break;

                case "GetAlbumV2Share": {
                    final V2Result v2Result = intent.getParcelableExtra("V2ApiResult");
                    if (v2Result.errorRetrofit != null) {
                        Toast.makeText(BeatApp.getAppContext(), R.string.facebook_error_obtaining_data, Toast.LENGTH_LONG).show();
                    } else if (v2Result.webRequestNotExecuted) {
                        Toast.makeText(BeatApp.getAppContext(), R.string.warning_no_sync_available, Toast.LENGTH_LONG).show();
                    } else {
                        // The album's artist and title come from getAlbumInfo(), in the same
                        // "artist - title" form as tracks.
                        AlbumType album = (AlbumType) v2Result.data;
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, album.getAlbumInfo().artist + " - " +album.getAlbumInfo().title);
                        share.putExtra(Intent.EXTRA_TEXT, album.getAlbumInfo().url);
                        startActivity(Intent.createChooser(share, getResources().getString(R.string.menu_share_track)));
                    }
                }
                break;

                case "GetPlaylistV2Share": {
                    final V2Result v2Result = intent.getParcelableExtra("V2ApiResult");
                    if (v2Result.errorRetrofit != null) {
                        Toast.makeText(BeatApp.getAppContext(), R.string.facebook_error_obtaining_data, Toast.LENGTH_LONG).show();
                    } else if (v2Result.webRequestNotExecuted) {
                        Toast.makeText(BeatApp.getAppContext(), R.string.warning_no_sync_available, Toast.LENGTH_LONG).show();
                    } else {
                        // Playlists have no artist, so the subject is the title alone.
                        PlaylistType playlist = (PlaylistType) v2Result.data;
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, playlist.getPlaylistInfo().title);
                        share.putExtra(Intent.EXTRA_TEXT, playlist.getPlaylistInfo().url);
                        startActivity(Intent.createChooser(share, getResources().getString(R.string.menu_share_track)));
                    }
                }
                break;
            }
        }
    };

    /**
     * Shows warning dialogs for two playback event codes; other codes, and the default -1 when the
     * extra is missing, do nothing.
     */
    BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) return;

            final String action = intent.getAction();
            if (action.equals("no.rensavo.PLAYBACK")) {
                int playbackEvent = intent.getIntExtra("PlaybackEvent", -1);

                // Code 7: the positive button opens the system wireless settings, and the negative
                // button just closes the dialog.
                if (playbackEvent == 7) {
                    new AlertDialog.Builder(BaseActivity.this)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.dialog_stream_not_available)
                            .setPositiveButton(getString(R.string.dialog_stream_not_available_adjust_settings),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                        }
                                    })
                            .setNegativeButton(getString(R.string.dialog_stream_not_available_continue_offline),
                                    null)
                            .show();
                } else if (playbackEvent == 6) {
                    // Code 6 shows a dialog only when the offline-mode preference is on; its
                    // positive button opens SettingsActivity.
                    if (UserPrefs.getBoolean("prefKeyOfflineMode", false)) {
                        new AlertDialog.Builder(BaseActivity.this)
                        .setTitle(R.string.warning)
                                .setMessage(R.string.dialog_stream_not_allowed)
                                .setPositiveButton(getString(R.string.dialog_stream_not_allowed_adjust_settings),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(new Intent(BaseActivity.this, SettingsActivity.class));
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton(getString(R.string.dialog_stream_not_allowed_continue_offline),
                                        null)
                                .show();
                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        // Mirrors onResume, so no broadcasts reach a paused activity.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(playerReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(infoToPublishReceiver);

        LoginManager.get().unregisterLoginListener(this);

        // A search view left expanded would otherwise still be open when the screen returns.
        if (searchItem != null) searchItem.collapseActionView();

        super.onPause();
        // Cleared after super.onPause, so the flag is still true while the base pause runs.
        inFront = false;

        AppEventsLogger.deactivateApp(getApplication());
        ShowDialogAlertReceiver.unregister(this);
    }

    @Override
    protected void onStop() {
        // The stop is reported before super.onStop, matching the start report in onStart.
        if (GAHelper.ENABLED) GoogleAnalytics.getInstance(BeatApp.getAppContext()).reportActivityStop(this);
        super.onStop();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Acts only when the mini player is enabled and the current layout has a compactPlayer
        // container.
        if (mustShowCompactPlayer() && findViewById(R.id.compactPlayer) != null) {
            // A stream or program means radio; otherwise the track player is used. A player of the
            // needed kind that is already present stays, and switching removes the other kind
            // first.
            if (PlaybackController.get().getStream() != null || PlaybackController.get().getProgram() != null) {
                if (radioPlayerFragment == null) {
                    radioPlayerFragment = new RadioPlayerFragment();

                    if (fullscreenPlayerFragment != null) {
                        getSupportFragmentManager().beginTransaction()
                                .remove(fullscreenPlayerFragment)
                                .commitAllowingStateLoss();

                        fullscreenPlayerFragment = null;
                    }

                    // The "radio" tag here and the "player" tag below let the shown player be
                    // found in the fragment manager.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.compactPlayer, radioPlayerFragment, "radio")
                            .commitAllowingStateLoss();
                }
            } else {
                if (fullscreenPlayerFragment == null) {
                    fullscreenPlayerFragment = new FullscreenPlayerFragment();

                    if (radioPlayerFragment != null) {
                        getSupportFragmentManager().beginTransaction()
                                .remove(radioPlayerFragment)
                                .commitAllowingStateLoss();

                        radioPlayerFragment = null;
                    }

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.compactPlayer, fullscreenPlayerFragment, "player")
                            .commitAllowingStateLoss();
                }
            }
        }

        // Adds a new log fragment on each content change while the conditions hold; it is an add,
        // not a replace.
        if (mustShowRuntimeLog()) getSupportFragmentManager().beginTransaction()
                .add(R.id.runtimeLog, new RuntimeLogFragment()).commitAllowingStateLoss();
    }

    boolean mustShowRuntimeLog() {
        // The log shows only for a signed-in user with the preference on in a test build.
        return  LoginManager.get().isAuthenticated() &&
                UserPrefs.getBoolean("prefKeyRuntimeLogging", false) &&
                BeatApp.solver().config().isTestVersion();
    }

    public boolean isRefreshing() {
        return inRefreshProgress;
    }

    /**
     * Only broadcasts the end of a refresh; inRefreshProgress is not changed here.
     */
    public void endRefresh() {
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent("no.rensavo.REFRESH_END"));
    }

    /**
     * Goes on the back stack, so Back pops it. addContentFragment below does not, so Back leaves
     * the activity there.
     */
    public void replaceFragment(Fragment fragment) {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, currentFragment, CURRENT_FRAGMENT_TAG)
                .addToBackStack("test")
                .commitAllowingStateLoss();
    }

    public void addContentFragment(Fragment fragment) {
        // Skipped while finishing or for a null fragment; currentFragment keeps its previous
        // value.
        if (isFinishing() || fragment == null) return;
        currentFragment = fragment;

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    public boolean mustShowCompactPlayer() {
        return BeatApp.solver().showMiniPlayer();
    }

    @Override
    public void onLoginEvent(LoginEvent event) {
        // Types 3 (logout, per the log line) and 6 both finish the activity; all other types are
        // ignored.
        switch (event.getType()) {
            case 3:
                Logger.i("BaseActivity.onLoginEvent.TYPE_LOGOUT");
                finish();
                break;

            case 6:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel and only navigates when the panel is not
        // expanded.
        if (slidingUpPanelLayout != null && slidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();

            // After the pop, the fragment tagged by replaceFragment becomes current. This is null
            // if no fragment carries the tag.
            currentFragment = getSupportFragmentManager().findFragmentByTag(CURRENT_FRAGMENT_TAG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to the Facebook CallbackManager lets share dialogs receive their results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void showSimpleAlertDialog(String message) {
        if (isFinishing()) return;

        // Uses the app's dialog theme; nothing is shown while finishing.
        new AlertDialog.Builder(BaseActivity.this, BeatApp.config().getDialogThemeId())
                .setTitle(getString(R.string.warning))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }

    public void showSimpleAlertDialog(String title, String message) {
        if (isFinishing()) return;

        new AlertDialog.Builder(BaseActivity.this, BeatApp.config().getDialogThemeId())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }

    /**
     * Not cancelable, so it stays open until dismissProgressDialog is called or another one
     * replaces it.
     */
    public void showProgressDialog(String title) {
        if (isFinishing()) return;

        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = AlertDialogContextMenu.updateColors(
                new AlertDialog.Builder(BaseActivity.this, BeatApp.config().getDialogThemeId())
                        .setTitle(title)
                        .setView(R.layout.progressdialog)
                        .setCancelable(false)
                        .show());
    }

    public void dismissProgressDialog() {
        // Safe to call twice; the second call finds null and does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void publishTrack(String id) {
        // The "GetTrackV2Share" tag matches the case in infoToPublishReceiver that builds the
        // track share.
        DataProvider.get().requestTrack(id, "network", "GetTrackV2Share");
    }

    void publishAlbum(String id) {
        // Fetched from the network; the result comes back through the "GetAlbumV2Share" case.
        DataProvider.get().requestAlbum(id, "network", "GetAlbumV2Share");
    }

    protected void setToolbarVisibility(int visibility){
        // Layouts without a toolbar leave it null, so the call is then a no-op.
        if (toolbar!=null){
            toolbar.setVisibility(visibility);
        }
    }
}
