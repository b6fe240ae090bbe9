/*
 * Hosts the fullscreen runtime log fragment as its only content, and turns off both the overlaid
 * runtime log and the compact player on this screen.
 */
package no.rensavo.lib.activities;

import android.os.Bundle;

import no.rensavo.lib.fragments.RuntimeLogFragmentFullscreen;

public class RuntimeLogActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentFragment(new RuntimeLogFragmentFullscreen());
    }

    @Override
    boolean mustShowRuntimeLog() {
        return false;
    }

    @Override
    public boolean mustShowCompactPlayer() {
        return false;
    }
}
