/*
 * Shows an artist's search results by hosting the artist top fragment under a custom action bar
 * with a back button. The artist comes from explicit extras (id, title and preview count) or, when
 * the intent has an action, from the last segment of the intent's data path. The id and title are
 * available through getArtistId and getArtistTitle. On creation it also checks for an app update;
 * if one is found, this screen finishes and the splash screen is started.
 */
package no.rensavo.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import co.gpmusic.R;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

import no.rensavo.lib.fragments.SearchResultsArtistTopFragment;
import no.rensavo.lib.utils.ValidationUtils;

public class SearchResultsArtistActivity extends BaseActivity {
	private static final String EXTRA_ARTIST_ID    = "no.rensavo.lib.activities.extra_artist_id";
	private static final String EXTRA_ARTIST_TITLE = "no.rensavo.lib.activities.extra_artist_title";
	private static final String EXTRA_MAX_COUNT = "no.rensavo.lib.activities.extra_max_count";
	public static final int DEF_PREVIEW_COUNT = 5;
	
	/**
	 * This field is static, so the value set by the most recently created instance is shared by
	 * all instances. It falls back to 5 when the extra is absent.
	 */
	public static int maxCount = DEF_PREVIEW_COUNT;
	private String artistId;
	private String artistTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkForUpdates();
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View actionbarview = LayoutInflater.from(this).inflate(R.layout.action_bar_album, null);
        TextView textView = actionbarview.findViewById(R.id.tvTitle);
        ImageButton ibBack = actionbarview.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(v -> onBackPressed());
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
        getSupportActionBar().setCustomView(actionbarview, params);
        getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((Toolbar) actionbarview.getParent()).setContentInsetsAbsolute(0, 0);
        ((Toolbar) actionbarview.getParent()).setPadding(0, 0, 0, 0);
        Intent intent = getIntent();
        // With no action, the screen was started with extras. With an action, the id is taken from
        // the data path instead, for example a path ending in /a/123 gives 123, and the title
        // stays null.
        if (!ValidationUtils.present(intent.getAction())) {
            artistTitle  = getIntent().getStringExtra(EXTRA_ARTIST_TITLE);
            textView.setText(artistTitle);
            artistId  = getIntent().getStringExtra(EXTRA_ARTIST_ID);
            maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT,DEF_PREVIEW_COUNT);
        } else {
            // opened from a link: the artist id is the last path segment
            String thePath = intent.getData().getPath();
            this.artistId = thePath.substring(thePath.lastIndexOf('/') + 1);
            maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT,DEF_PREVIEW_COUNT);
        }
        addContentFragment(new SearchResultsArtistTopFragment());
    }

    @Override
    int getLayout() {
        return R.layout.activity_search_result;
    }
	
	public String getArtistId() {
		return artistId;
	}
	public String getArtistTitle() {
		return artistTitle;
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When this screen is the task root, the default back handling is followed by starting the
        // sync screen and calling finish.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, SyncActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void checkForUpdates() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        // The check runs asynchronously. If an update is available or a developer-triggered update
        // is in progress, this screen finishes and the splash screen is started.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                finish();
                startActivity(new Intent(this, SplashActivity.class));
            }
        });
    }
}
