/*
 * Shows one artist's page. A launch intent carries the artist id, and optionally the name, as
 * extras. onCreate reads the id and cover URL, builds a custom action bar with an empty title, and
 * then adds ArtistFragment, which can read the id through getArtistId. Back presses from the bar
 * or the system go through onBackPressed, which opens SyncActivity when this screen is the task's
 * only activity.
 */
package no.rensavo.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import co.gpmusic.R;

import no.rensavo.lib.fragments.ArtistFragment;
import no.rensavo.lib.model.Artist;

public class ArtistActivity extends BaseActivity {
    private ImageButton ibBack;
    private TextView tvTitleAction;
    private String artistId;
    public String coverUrl;

    /**
     * This overload stores both id and title, while the String overload below stores only the id.
     */
    public static Intent getLaunchIntent(Context context, Artist artist) {
        Intent intent = new Intent(context, ArtistActivity.class);
        intent.putExtra("ArtistId", artist.id);
        intent.putExtra("ArtistName", artist.title);
        return intent;
    }

    public static Intent getLaunchIntent(Context context, String artistId) {
        Intent intent = new Intent(context, ArtistActivity.class);
        intent.putExtra("ArtistId", artistId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        artistId = getIntent().getStringExtra("ArtistId");
        // Neither getLaunchIntent puts "CoverUrl", so this is null unless the caller adds that
        // extra itself.
        coverUrl = getIntent().getStringExtra("CoverUrl");
        // The bar is built before the fragment is added.
        buildActionBar();
        addContentFragment(new ArtistFragment());
    }

    private void buildActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View view = LayoutInflater.from(this).inflate(R.layout.action_bar_album, null);
        tvTitleAction = view.findViewById(R.id.tvTitle);
        tvTitleAction.setText("");
        ibBack = view.findViewById(R.id.ibBack);
        // This calls onBackPressed rather than finish, so the task-root handling below also
        // applies to the bar's back button.
        ibBack.setOnClickListener(v -> onBackPressed());
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(view, params);
        getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((Toolbar)view.getParent()).setContentInsetsAbsolute(0,0);
        ((Toolbar)view.getParent()).setPadding(0,0,0,0);
    }

    public String getArtistId() {
        return artistId;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Suppose the artist page was started as the only activity in its task. After
        // super.onBackPressed it is still the root, so SyncActivity is started, and finish makes
        // sure this screen closes.
        if (isTaskRoot()) {
            startActivity(new Intent(this, SyncActivity.class));
            finish();
        }
    }

    @Override
    int getLayout() {
        return R.layout.activity_user;
    }
}
