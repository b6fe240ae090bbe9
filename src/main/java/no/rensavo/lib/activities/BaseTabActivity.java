/*
 * Adds a FragmentTabHost, whose tab content goes in R.id.realtabcontent, and a header progress bar
 * to the base activity, using the tabs pager layout. The bar is kept in a static field so other
 * code can reach it through getProgressBar. It points to the bar of the most recently created tab
 * activity.
 */
package no.rensavo.lib.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTabHost;

import co.gpmusic.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public abstract class BaseTabActivity extends BaseActivity {

    FragmentTabHost tabHost;

    private static SmoothProgressBar mHeaderProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabHost = findViewById(android.R.id.tabhost);
        // setup needs the fragment manager and the container id before any tabs are added.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        mHeaderProgressBar = findViewById(R.id.ptr_progress);
    }

    @Override
    protected void onDestroy() {
        // Clears the static field only if it still holds this activity's bar, so destroying an
        // older activity keeps a newer one's bar.
        if (mHeaderProgressBar == findViewById(R.id.ptr_progress))
            mHeaderProgressBar = null;
        super.onDestroy();
    }

    public static SmoothProgressBar getProgressBar() {
        return mHeaderProgressBar;
    }

    public int getCurrentTab() {
        // Returns 0 when the layout has no tab host.
        if (tabHost != null)
            return tabHost.getCurrentTab();
        else
            return 0;
    }

    @Override
    public int getLayout() {
        return (R.layout.activity_tabs_pager);
    }
}
