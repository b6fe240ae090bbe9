/*
 * Supplies the Cast framework's options, so a saved session is resumed and the reconnection
 * service is enabled. The receiver application id is read from a string resource at run time.
 */
package no.rensavo.lib.playback;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

import no.rensavo.apps.android.R;

/**
 * Chromecast
 */

public class CastOptionsProvider implements OptionsProvider
{

    @Override
    public CastOptions getCastOptions(Context context)
    {
        CastOptions castOptions = new CastOptions.Builder()
                .setResumeSavedSession(true)
                .setEnableReconnectionService(true)
                .setReceiverApplicationId(context.getString(R.string.chrome_app_id))
                .build();
        return castOptions;
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context)
    {
        // Returning null adds no session providers beyond the default Cast one.
        return null;
    }

}
