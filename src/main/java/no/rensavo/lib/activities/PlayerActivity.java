/*
 * Shows a FullscreenPlayerFragment with the toolbar hidden, and returns false from
 * mustShowCompactPlayer so no compact player appears on top.
 */
package no.rensavo.lib.activities;

import android.os.Bundle;
import android.view.View;

import no.rensavo.lib.fragments.FullscreenPlayerFragment;

public class PlayerActivity extends BaseActivity
{
    private static final int MENUITEM_ALL_TRACKS = 4;
    private static final int MENUITEM_CLOUD_DEVICE = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarVisibility(View.GONE);
        addContentFragment(new FullscreenPlayerFragment());
    }

    @Override
    public boolean mustShowCompactPlayer() { return false; }

}
