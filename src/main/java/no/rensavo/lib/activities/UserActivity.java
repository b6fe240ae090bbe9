/*
 * Hosts the user screen. onCreate reads the user id and cover URL from the launching intent,
 * replaces the action bar's content with an inflated title-and-back-button layout, and then adds a
 * UserFragment as content. The id stays readable through getUserIdExtra and the cover URL through
 * the public coverUrl field. setUserName writes into the title view, which exists only after
 * buildActionBar has run. Backing out when this activity is the root of its task opens
 * SyncActivity.
 */
package no.rensavo.lib.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import co.gpmusic.R;

import no.rensavo.lib.fragments.UserFragment;

public class UserActivity extends BaseActivity {
    private String userId;
    public String coverUrl;

    private ImageButton ibBack;
    private TextView tvTitleAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras may be absent; getStringExtra then returns null, and getUserIdExtra hands that
        // null on.
        userId = getIntent().getStringExtra("UserId");
        coverUrl=getIntent().getStringExtra("CoverUrl");
        // tvTitleAction is assigned here, so setUserName called before this point would hit a null
        // view.
        buildActionBar();
        addContentFragment(new UserFragment());
    }

    @SuppressLint("RestrictedApi")
    private void buildActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false); //show or hide the default home button
        getSupportActionBar().setDisplayShowTitleEnabled(false); //show or hide the default title

        View customNav = LayoutInflater.from(this).inflate(R.layout.action_bar_album, null); // layout which contains your button.
        tvTitleAction = customNav.findViewById(R.id.tvTitle);
        ibBack = customNav.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(v -> {
            onBackPressed();
        });

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        getSupportActionBar().setCustomView(customNav, params); //add the custom view to the action bar
        // Clearing the custom-view flag and then enabling it again leaves only the custom layout
        // visible, since home and title were switched off above.
        getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        // Once set, the custom view's parent is the support action bar's Toolbar; the two casts
        // that follow zero its content insets and padding so the layout fills the bar edge to
        // edge.
        getSupportActionBar().setDisplayShowCustomEnabled(true); //show the custom view
        ((Toolbar) customNav.getParent()).setContentInsetsAbsolute(0, 0);
        ((Toolbar) customNav.getParent()).setPadding(0, 0, 0, 0);

    }

    @Override
    int getLayout() {
        return R.layout.activity_user;
    }

    public String getUserIdExtra() {
        return userId;
    }

    public void setUserName(String name) {
        tvTitleAction.setText(name);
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
        // Runs after super.onBackPressed. If this activity is the root of its task, SyncActivity
        // is started and this one finished, so the back press lands on that screen instead of
        // leaving the task empty.
        if (isTaskRoot()) {
            startActivity(new Intent(this, SyncActivity.class));
            finish();
        }
    }
}
