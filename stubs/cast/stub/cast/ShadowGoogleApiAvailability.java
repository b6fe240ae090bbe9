// Stands in for Google Play services on the device (com.google.android.gms.common.GoogleApiAvailability,
// play-services-base): they can't be had here, so the test host reports them installed and current, as a device with
// Play services would. Installed as a Robolectric shadow; only the call BeatApp.isGPSAvailable makes.
package stub.cast;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
