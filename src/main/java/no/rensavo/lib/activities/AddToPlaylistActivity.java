/*
 * Shows the add-to-playlist screen. onCreate swaps the action bar for a custom bar with a title
 * and a back button, saves the "TrackId" extra, then adds AddToPlaylistFragment, which can read
 * the id back through getTrackId.
 */
package no.rensavo.lib.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import co.gpmusic.R;

import no.rensavo.lib.fragments.AddToPlaylistFragment;

public class AddToPlaylistActivity extends BaseActivity {
    private ImageButton ibBack;
    private TextView tvTitle;
    private String trackId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // The inflated bar has no parent yet; setCustomView below attaches it to the toolbar.
        View view = LayoutInflater.from(this).inflate(R.layout.action_bar_album, null);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.add_to_playlist));
        ibBack = view.findViewById(R.id.ibBack);
        // The back button finishes this activity directly rather than going through onBackPressed.
        ibBack.setOnClickListener(v -> finish());
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(view, params);
        getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        // The casts that follow need setCustomView to have run first, because view.getParent()
        // must be the Toolbar.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((Toolbar)view.getParent()).setContentInsetsAbsolute(0,0);
        ((Toolbar)view.getParent()).setPadding(0,0,0,0);

        // This is null when the starting Intent lacks the extra.
        trackId = getIntent().getStringExtra("TrackId");
        addContentFragment(new AddToPlaylistFragment());
    }

    public String getTrackId() {
        return trackId;
    }

    @Override
    int getLayout() {
        return R.layout.activity_add_to_playlist;
    }
}
