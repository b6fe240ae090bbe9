/*
 * Shows the list of users who follow, or are followed by, the user chosen by the hosting
 * FollowersActivity, in a pull-to-refresh list. requestData asks DataProvider for the list each
 * time the page resumes, is selected or is pulled down. The answer comes back as a local
 * broadcast, which dataReceiver handles only while the fragment is resumed; it fills the shared
 * FollowersDataAdapterModel and redraws the adapter. Tapping a user opens that user's page, and a
 * long press offers favourite or unfavourite, gated by login and subscription. View fields are
 * bound in onCreateView and released in onDestroyView.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.FollowersActivity;
import no.rensavo.lib.activities.UserActivity;
import no.rensavo.lib.adapters.recycler.FollowersDataAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.User;
import no.rensavo.lib.model.recycler.FollowersDataAdapterModel;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.views.AlertDialogContextMenu;

/**
 * Implements PagerListener so that the pager can start a fresh load when this page becomes
 * visible.
 */
public class FollowersFragment extends BaseFragment implements PagerListener {

    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rvFollow)
    RecyclerView rvFollow;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;

    /**
     * The adapter and the span lookup share this one instance, so both see the same users once
     * setUsers runs.
     */
    FollowersDataAdapterModel mFollowersDataAdapterModel;
    FollowersDataAdapter aFollowersDataAdapter;
    /**
     * Kept from ButterKnife.bind so that onDestroyView can null the bound view fields.
     */
    Unbinder unbind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_followers, container, false);
        // Binding must come before bindViews, which uses rvFollow and swipeRefreshLayout.
        unbind = ButterKnife.bind(this, view);
        bindViews();
        return view;
    }

    private void bindViews() {

        getArguments();
        mFollowersDataAdapterModel = new FollowersDataAdapterModel();

        // A grid of one vertical column; the span lookup below sizes each row from its view type.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false);
        rvFollow.setLayoutManager(gridLayoutManager);
        aFollowersDataAdapter = new FollowersDataAdapter(getActivity(), mFollowersDataAdapterModel);
        rvFollow.setAdapter(aFollowersDataAdapter);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // A pull-down sends the same request as onResume, and dataReceiver stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The model maps each item's view type to a span width, so rows of different types
                // can take different widths.
                return mFollowersDataAdapterModel.getSpanSizeByType(aFollowersDataAdapter.getItemViewType(position));
            }
        });
        aFollowersDataAdapter.setOnItemClickListener(new FollowersDataAdapter.OnItemClickListener() {
            @Override
            public void onUserClicked(User user) {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                // Passes the tapped user's id under the UserId key.
                intent.putExtra("UserId", user.id);
                getActivity().startActivity(intent);
            }

            @Override
            public boolean onUserLongClicked(User user, View v) {
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.setOnMenuItemClickListener(item -> {
                    int i = item.getItemId();

                    // Visitors and users without a subscription are refused every item except
                    // share: the blur dialog opens and the click counts as handled.
                    if (i != (R.id.albummenu_share_facebook)
                            && (LoginManager.get().isVisitor()
                            || !LoginManager.get().hasSubscription())) {
                        AlertDialogContextMenu.createBlurDialog(getActivity());
                        return true;
                    }


                    if (i == R.id.albummenu_unfavorite) {
                        ChangesManager.get().favouriteUser(user.id, false);
                        // The local flag changes at once, so the next long press offers the
                        // opposite item.
                        user.favourite = false;
                        return true;
                    } else if (i == R.id.albummenu_favorite) {
                        ChangesManager.get().favouriteUser(user.id, true);
                        user.favourite = true;
                        return true;
                    }

                    return false;
                });
                popup.inflate(R.menu.album_menu);

                // Only one of favourite and unfavourite is shown, picked from the user's flag;
                // with favourite true, the favourite item is hidden and unfavourite stays.
                if (user.favourite) {
                    popup.getMenu().findItem(R.id.albummenu_favorite).setVisible(false);
                } else {
                    popup.getMenu().findItem(R.id.albummenu_unfavorite).setVisible(false);
                }

                // The album menu is reused, so items that do not apply to a user are hidden, share
                // included.
                popup.getMenu().findItem(R.id.albummenu_download).setVisible(false);
                popup.getMenu().findItem(R.id.albummenu_remove_download).setVisible(false);
                popup.getMenu().findItem(R.id.albummenu_add_to_queue).setVisible(false);
                popup.getMenu().findItem(R.id.albummenu_share_facebook).setVisible(false);

                popup.show();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before the request goes out, so the result has a listener. It
        // is removed in onPause, so results that arrive while paused are dropped, and the next
        // onResume requests again.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    @Override
    public void requestData() {
        // The user id and the request tag both come from the host, so the cast fails unless the
        // host is a FollowersActivity. MODE_FOLLOWERS picks RequestV2Followers; any other mode
        // picks RequestV2Following.
        DataProvider.get().requestFollowers(((FollowersActivity) getActivity()).getUserIdExtra(), (((FollowersActivity) getActivity()).getCurrentMode() == FollowersActivity.MODE_FOLLOWERS) ? "RequestV2Followers" : "RequestV2Following");
        rlEmpty.setVisibility(View.GONE);
        // The spinner stays on until dataReceiver handles a broadcast.
        swipeRefreshLayout.setRefreshing(true);

    }

    @Override
    public void onPageSelected() {
        requestData();
    }

    /////////////////////////// RECEIVERS //////////////////////
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner is stopped for every broadcast on this action, whatever its DataType.
            swipeRefreshLayout.setRefreshing(false);
            // Broadcasts can still arrive after the view is gone; in that case nothing else is
            // touched.
            if (getView() == null) {
                return;
            }

            // Only results tagged RequestV2Followers update the list, and each broadcast is
            // expected to carry a DataType extra.
            if (intent.getStringExtra("DataType").equals("RequestV2Followers")) {

                // Ends the activity-level refresh as well as this fragment's spinner.
                if (((BaseActivity)getActivity()).isRefreshing()) {
                    ((BaseActivity)getActivity()).endRefresh();
                }

                V2Result result = intent.getParcelableExtra("V2ApiResult");
                // A Retrofit error or missing data keeps the current list. Both the error and a
                // request that was not executed are logged, and the no-sync warning appears only
                // when NetworkManager reports that syncing is impossible.
                if (result.errorRetrofit != null || result.data == null) {

                    if (result.errorRetrofit != null)
                        RuntimeLogger.add(result.errorRetrofit,true);
                    if (result.webRequestNotExecuted)
                        RuntimeLogger.add("result.webRequestNotExecuted",true);

                    if (!NetworkManager.get().canSync()) {
                        txtMessage.setText(R.string.warning_no_sync_available);
                        txtMessage.setVisibility(View.VISIBLE);
                    }

                } else {
                    txtMessage.setVisibility(View.GONE);
                    // The data is cast to a list of users without a check; the whole list is
                    // replaced and the adapter redrawn.
                    mFollowersDataAdapterModel.setUsers((List<User>) result.data);
                    aFollowersDataAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; a second call throws, so it must run once for each
        // onCreateView.
        unbind.unbind();
    }
}
