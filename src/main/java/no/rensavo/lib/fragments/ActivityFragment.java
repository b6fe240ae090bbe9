/*
 * Shows user events from DataProvider as a paged single-column list of 20 events per page.
 * requestData asks for the current page's index range. The answer returns as a DATA_ARRIVED local
 * broadcast, and dataReceiver appends it to the model and advances page. Paginate calls onLoadMore
 * near the end of the list, unless isLoading or hasLoadedAllItems holds it back. Resume,
 * pull-to-refresh and artist or user changes all clear the list and restart at page 1, marking
 * answers still due as stale. Visitors get neither Paginate nor requests.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.gpmusic.R;

import com.paginate.Paginate;

import java.util.ArrayList;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.UserActivity;
import no.rensavo.lib.adapters.recycler.UserEventsDataAdapter;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.User;
import no.rensavo.lib.model.UserEvent;
import no.rensavo.lib.model.recycler.UserEventsDataAdapterModel;

public class ActivityFragment extends BaseFragment implements PagerListener, Paginate.Callbacks {

    @BindView(R.id.txtMessage)
    TextView txtMessage;

    @BindView(R.id.rvEvents)
    RecyclerView rvEvents;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;

    /**
     * The model holds the events shown and the adapter reads from it, so each change to the model
     * is followed by notifyDataSetChanged.
     */
    UserEventsDataAdapter aUserEventsDataAdapter;
    UserEventsDataAdapterModel userEventsDataAdapterModel;
    Unbinder unbinder;
    private Paginate paginate;
    /**
     * True from a page request until an answer with data arrives; Paginate reads it through
     * isLoading and asks for no further page while it is set.
     */
    private boolean loading = false;
    /** Answers still due from the pages requested, and how many of them came from before the list was last reset. */
    private int answersDue, staleAnswers;
    /**
     * Set once a page returns fewer than 20 events, or at once for visitors; cleared by every
     * reset.
     */
    private boolean isLoadedAllItems = false;
    /**
     * One-based number of the next page to request; advanced only when an answer with data
     * arrives.
     */
    private int page = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity, container, false);
        unbinder = ButterKnife.bind(this, view);
        bindViews();
        return view;
    }

    private void bindViews() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Paging state and the list are reset before page 1 is requested again. Otherwise the
        // fresh page would be appended to the old items. The reset marks page 1 as loading, so that
        // Paginate asks for it no second time, and drops the answers still due from before it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loading = true;
            staleAnswers = answersDue;
            page = 1;
            isLoadedAllItems = false;
            userEventsDataAdapterModel.clear();
            aUserEventsDataAdapter.notifyDataSetChanged();
            requestData();
        });
        setupPagination();
    }

    /**
     * Rebuilds the model, adapter and Paginate from scratch; the old Paginate is unbound first, so
     * only one instance watches rvEvents.
     */
    protected void setupPagination() {
        if (paginate != null) {
            paginate.unbind();
        }

        loading = false;
        page = 1;

        userEventsDataAdapterModel = new UserEventsDataAdapterModel(rvEvents);
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false);
        rvEvents.setLayoutManager(gridLayoutManager);
        aUserEventsDataAdapter = new UserEventsDataAdapter(getActivity(), userEventsDataAdapterModel);
        rvEvents.setAdapter(aUserEventsDataAdapter);
        aUserEventsDataAdapter.setOnItemClickListener(new UserEventsAdapterListener());

        // Visitors get no Paginate, so scrolling never calls onLoadMore for them.
        if (!LoginManager.get().isVisitor()) {
            // Asks for more once the list is within 2 items of its end, and shows a loading row
            // meanwhile.
            paginate = Paginate.with(rvEvents, this)
                    .setLoadingTriggerThreshold(2)
                    .addLoadingListItem(true)
                    .build();
        }
    }


    /**
     * Opens the profile behind a clicked event: a user target opens UserActivity unless it is the
     * logged-in user, an artist target opens ArtistActivity, and other targets do nothing.
     */
    class UserEventsAdapterListener implements UserEventsDataAdapter.OnItemClickListener {
        @Override
        public void onUserEventClicked(UserEvent userEvent) {
            if (userEvent.target instanceof User) {
                if ((((User) userEvent.target).id).equals(LoginManager.get().getLoggedUserId()) )
                    return;
                Intent intent = new Intent(getActivity(), UserActivity.class);
                intent.putExtra("UserId", ((User) userEvent.target).id);
                getActivity().startActivity(intent);
            } else if (userEvent.target instanceof Artist) {
                Intent intent = new Intent(getActivity(), ArtistActivity.class);
                intent.putExtra("ArtistId", ((Artist) userEvent.target).id);
                getActivity().startActivity(intent);
            }
        }

        @Override
        public boolean onUserEventLongClicked(UserEvent userEvent, View view) {
            // Returns false, so the long click is not treated as consumed.
            return false;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataModifiedReceiver,
                new IntentFilter("no.rensavo.DATA_MODIFIED"));

        // Every resume repeats the refresh reset, so the list reloads from page 1 each time the
        // fragment returns.
        loading = true;
        staleAnswers = answersDue;
        page = 1;
        isLoadedAllItems = false;
        userEventsDataAdapterModel.clear();
        aUserEventsDataAdapter.notifyDataSetChanged();
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataModifiedReceiver);
        // The answers still due are not heard now; the resume asks again.
        answersDue = 0;
    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public void requestData() {
        // Visitors send no request; marking all items loaded stops any further paging.
        if (LoginManager.get().isVisitor()){
            loading = false;
            isLoadedAllItems = true;
        }
        else{
            answersDue++;
            // Page p asks for indexes (p-1)*20 through p*20-1, so page 3 asks for 40 through 59.
            DataProvider.get().requestUserEvents(page * 20 - 20, page * 20 - 1);
            rlEmpty.setVisibility(View.GONE);
        }
    }
    
    void requestDataFull(){
        loading = true;
        staleAnswers = answersDue;
        page = 1;
        isLoadedAllItems = false;
        userEventsDataAdapterModel.clear();
        aUserEventsDataAdapter.notifyDataSetChanged();
        requestData();
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns before the answer is counted, so answersDue is not lowered while the view is
            // gone.
            if (getView() == null)
                return;

            swipeRefreshLayout.setRefreshing(false);

            if (intent.getStringExtra("DataType").equals("RequestV2UserEvents")) {
                answersDue--;
                // The first staleAnswers answers to arrive are dropped. Example: page 2 is pending
                // (answersDue 1) when the user refreshes. staleAnswers becomes 1 and the page 1
                // request raises answersDue to 2, so the next answer is discarded and the one
                // after it is shown.
                if (staleAnswers > 0) {
                    staleAnswers--;
                    return;
                }

                if (getActivity() == null)
                    return;

                // The host must be a BaseActivity; its own refresh indicator is ended here.
                if (((BaseActivity) getActivity()).isRefreshing())
                    ((BaseActivity) getActivity()).endRefresh();

                V2Result result = intent.getParcelableExtra("V2ApiResult");

                // Without data, page and loading stay as they were, so Paginate requests nothing
                // more until a reset. The warning shows only when syncing is not possible.
                if (result.data == null) {
                    if (!NetworkManager.get().canSync()) {
                        ((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                } else {
                    page++;
                    loading = false;
                    txtMessage.setVisibility(View.GONE);
                    // A short page marks the end: 13 events stop paging, while exactly 20 lets
                    // Paginate ask for the next page.
                    if (((ArrayList<UserEvent>) result.data).size() < 20)
                        isLoadedAllItems = true;
                    userEventsDataAdapterModel.addUserEventData(((ArrayList) result.data));
                    aUserEventsDataAdapter.notifyDataSetChanged();
                    if (userEventsDataAdapterModel.getCount() == 0)
                        rlEmpty.setVisibility(View.VISIBLE);
                    else
                        rlEmpty.setVisibility(View.GONE);
                }
            }
        }
    };

    BroadcastReceiver dataModifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Changes to artists or users reload the feed from page 1; other data types are
            // ignored.
            if (intent.getStringExtra("DataType").equals("artist"))
                requestDataFull();
            else if (intent.getStringExtra("DataType").equals("user"))
                requestDataFull();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public synchronized void onLoadMore() {
        loading = true;
        requestData();
    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return isLoadedAllItems;
    }

}
