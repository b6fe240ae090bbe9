// Stands in for com.google.android.gms.cast.framework.CastSession (play-services-cast-framework 18.1.0): a session on
// the one Cast device, whose RemoteMediaClient is that device. Installed as a Robolectric shadow.
package stub.cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(CastSession.class)
public class ShadowCastSession {
    private final RemoteMediaClient device = Shadow.newInstanceOf(RemoteMediaClient.class);

    @Implementation
    protected RemoteMediaClient getRemoteMediaClient() {
        return device;
    }
}
