// Stands in for com.google.android.gms.cast.framework.CastContext (play-services-cast-framework 18.1.0), whose own code
// needs Play services' Cast module. Installed as a Robolectric shadow. As the framework does, getSharedInstance makes
// the one context from the options provider the manifest names; it holds the app's SessionManager.
package stub.cast;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

@Implements(CastContext.class)
public class ShadowCastContext {
    private static CastContext shared;
    private CastOptions options;
    private final SessionManager sessionManager = Shadow.newInstanceOf(SessionManager.class);

    @Implementation
    protected static CastContext getSharedInstance(Context context) {
        // No main-thread check here, unlike the framework's getSharedInstance, which throws
        // IllegalStateException when called off the main thread.
        if (shared == null) {
            try {
                String provider = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
                CastContext castContext = Shadow.newInstanceOf(CastContext.class);
                Shadow.<ShadowCastContext>extract(castContext).options = ((OptionsProvider) Class.forName(provider)
                        .getDeclaredConstructor().newInstance()).getCastOptions(context.getApplicationContext());
                shared = castContext;
            } catch (Exception e) {
                throw new IllegalStateException("no options provider", e);
            }
        }
        return shared;
    }

    @Implementation
    protected CastOptions getCastOptions() {
        return options;
    }

    @Implementation
    protected SessionManager getSessionManager() {
        return sessionManager;
    }

    @Resetter
    public static void reset() {
        shared = null;
    }
}
