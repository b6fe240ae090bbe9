// Stands in for com.google.android.gms.cast.framework.SessionManager (play-services-cast-framework 18.1.0). Installed
// as a Robolectric shadow. It keeps the listeners the app adds and the current CastSession; pickDevice and stopCasting
// do what the user's pick of the Cast device in the system's output picker (and its "stop casting") would.
package stub.cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Implements(SessionManager.class)
public class ShadowSessionManager {
    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession current;

    @Implementation
    protected void addSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.add(listener);
    }

    @Implementation
    protected void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected CastSession getCurrentCastSession() {
        return current;
    }

    /** The user picks the Cast device: a session on it starts and the listeners hear of it. */
    public CastSession pickDevice() {
        CastSession session = Shadow.newInstanceOf(CastSession.class);
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners))
            l.onSessionStarting(session);
        current = session;
        String id = UUID.randomUUID().toString();
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners))
            l.onSessionStarted(session, id);
        return session;
    }

    /** The user stops casting: the session ends and the listeners hear of it. */
    public void stopCasting() {
        CastSession session = current;
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners))
            l.onSessionEnding(session);
        current = null;
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners))
            l.onSessionEnded(session, 0);
    }
}
