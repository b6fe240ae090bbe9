/*
 * Turns hardware and headset media-button broadcasts into PlaybackController calls such as pause,
 * resume, next and previous. For most keys it also records an analytics event through
 * FBEventManager, tagged "media_buttons". Every action handled is written both to Logger and to
 * RuntimeLogger. Buttons are ignored entirely while the controller has a program set.
 */
package no.rensavo.lib.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;

public class BeatRemoteControlReceiver extends BroadcastReceiver
{
    private PlaybackController playbackController;
    private FBEventManager fbEventManager;

    public BeatRemoteControlReceiver()
    {
        super();
        // The shared controller and event manager are fetched once, when the receiver is
        // constructed.
        playbackController = PlaybackController.get();
        fbEventManager = FBEventManager.get();
    }

    // ACTION_MEDIA_BUTTON
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(playbackController.getProgram() != null) return; // not handled while a program is set

        // Intents with any other action are ignored.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
        {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (event == null)
            {
                return;
            }

            // Only the key-down half of a press is handled, so one press and release triggers one
            // action instead of two.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
            {
                return;
            }

            switch (event.getKeyCode())
            {
                // Toggles exactly like the play/pause key, but records no analytics event.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    log("play_pause from remote control");

                    if (playbackController.isPlaying())
                    {
                        playbackController.pause();
                    }
                    else
                    {
                        playbackController.resume();
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    log("play_pause from remote control");

                    if (playbackController.isPlaying())
                    {
                        fbEventManager.pauseAudio("media_buttons");
                        playbackController.pause();
                    }
                    else
                    {
                        fbEventManager.playAudio("media_buttons");
                        playbackController.resume();
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    log("play from remote control");
                    fbEventManager.playAudio("media_buttons");
                    playbackController.resume();
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    log("next from remote control");
                    fbEventManager.switchToNext("media_buttons");
                    playbackController.next();
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    log("pause from remote control");
                    fbEventManager.pauseAudio("media_buttons");
                    playbackController.pause();
                    break;

                // Previous records no analytics event, and key codes not listed here fall through
                // the switch with no effect.
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    log("prev from remote control");
                    playbackController.prev();
                    break;
            }
        }
    }

    /**
     * Prefixes the message with "ACTION_MEDIA_BUTTON - " so these entries can be found in both
     * logs.
     */
    private static void log(String msg)
    {
        Logger.i(".playback      ", "ACTION_MEDIA_BUTTON - " + msg);
        RuntimeLogger.add("ACTION_MEDIA_BUTTON - " + msg, false);
    }
}
