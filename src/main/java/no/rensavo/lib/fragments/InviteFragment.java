/*
 * Shows the invite screen; tapping the invite text opens a share chooser with a plain-text message
 * whose body is a referral link formatted with the logged-in user's id. Views are bound by
 * ButterKnife in onCreateView and released in onDestroyView, and page selection from the pager
 * does nothing here.
 */
package no.rensavo.lib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.gpmusic.R;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.utils.TypefaceUtils;

/**
 * Invite body;
 */
public class InviteFragment extends BaseFragment implements PagerListener {

	@BindView(R.id.ivInvite)
	ImageView ivInvite;

	@BindView(R.id.tvInviteTitle)
	TextView tvInviteTitle;

	@BindView(R.id.tvInviteText)
	TextView tvInviteText;

	@BindView(R.id.tvInvite)
	TextView tvInvite;

	private Unbinder unbinder;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_invite, container, false);
		// The unbinder is kept so onDestroyView can release the bound views.
		unbinder = ButterKnife.bind(this, view);
		bindViews();
		return view;
	}

	private void bindViews() {
		tvInvite.setOnClickListener(v -> {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT,
					getActivity().getResources().getString(R.string.app_name));
			// The referral-link string is a format string, and the logged-in user's id is filled
			// into it.
			intent.putExtra(
					Intent.EXTRA_TEXT,
					String.format(getActivity()
							.getResources().getString(R.string.play_market_link_referrer), LoginManager.get().getLoggedUserId()));
			// The chooser title comes from the menu_share_track string.
			startActivity(Intent.createChooser(intent, getResources()
					.getString(R.string.menu_share_track)));
		});

		TypefaceUtils.applyTypeFont(tvInviteTitle, TypefaceUtils.FontType.SFUIDisplayMedium);
		TypefaceUtils.applyTypeFont(tvInviteText, TypefaceUtils.FontType.SFUIDisplayMedium);
		TypefaceUtils.applyTypeFont(tvInvite, TypefaceUtils.FontType.SFUIDisplayMedium);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Checking for null and clearing the field ensures a second onDestroyView does not call
		// unbind again, which would throw once the bindings are cleared.
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
	}

	@Override
	public void onPageSelected() {
		
	}
}
