/*
 * Shows a BannerFragment under a custom action bar holding a title and a back button. onCreate
 * reads the "BannerId" extra into the public bannerId field, then builds the bar with the title
 * from the "BannerName" extra. setTitle later overwrites that text, so it needs onCreate to have
 * run first. Each resume asks DataProvider to report the play queue state to the
 * PlaybackController.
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

import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.fragments.BannerFragment;
import no.rensavo.lib.playback.PlaybackController;

public class BannerActivity extends BaseActivity {

    private TextView tvTitleAction;
    private ImageButton ibBack;

    public String bannerId;

    @Override
    protected void onResume() {
        super.onResume();

        DataProvider.get().requestPlayQueueState(PlaybackController.get());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    int getLayout() {
        // Replaces the base activity's default layout, so BaseActivity.onCreate inflates
        // activity_groups.
        return R.layout.activity_groups;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the intent lacks the extra; the fragment gets no copy of it, since its
        // arguments bundle is left empty.
        bannerId = getIntent().getStringExtra("BannerId");

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.action_bar_album, null);

        tvTitleAction = customView.findViewById(R.id.tvTitle);
        tvTitleAction.setText(getIntent().getStringExtra("BannerName"));

        ibBack = customView.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(view -> onBackPressed());

        // MATCH_PARENT in both directions lets the custom bar fill the whole toolbar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(customView, layoutParams);
        // The mask holds only DISPLAY_SHOW_CUSTOM, so this clears that one flag and leaves the
        // other options as they were. The next line turns the flag on again. The two casts after
        // it assume the custom view's parent is the Toolbar, and they zero its insets and padding
        // so the bar reaches both edges.
        getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((Toolbar) customView.getParent()).setContentInsetsAbsolute(0, 0);
        ((Toolbar) customView.getParent()).setPadding(0, 0, 0, 0);

        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        addContentFragment(fragment);
    }

    /**
     * A String argument picks this overload over Activity.setTitle(CharSequence), so the text goes
     * to the custom bar. Calling it before onCreate throws, because tvTitleAction is still null
     * then.
     */
    public void setTitle (String title) {
        tvTitleAction.setText(title);
    }

}
