/*
 * Shows one radio banner group as two vertically linked lists: a large banner strip and a list of
 * smaller items. The banner strip cannot be scrolled by touch; it only follows the item list,
 * scaled by the ratio of banner height to item height. Its banners come from the parent
 * RadioPagerFragment through requestData, using the group id passed in the "bannerID" argument.
 * That data is loaded in onResume and again whenever the parent calls onPageSelected. A tap on a
 * playlist banner starts playback and shows a progress overlay. The overlay is hidden when a
 * "GetPlaylistV2" data broadcast arrives.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.adapters.recycler.EndlessBannersAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.recycler.BannersAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class RadioFragment extends BaseFragment implements PagerListener {

    /**
     * Filled by ButterKnife in onCreateView, so these views are only usable between view creation
     * and unbinding.
     */
    @BindView(R.id.rvListBanners)
    RecyclerView rvListBanners;
    @BindView(R.id.rvBanners)
    RecyclerView rvBanners;
    @BindView(R.id.rlProgress)
    RelativeLayout rlProgress;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;
    int viewIsScrolling = 0;
    boolean secondIsTouched = true;
    /**
     * Pixel height given to the large banner strip, derived from the screen width in bindViews.
     */
    public int heightOfbanner = 0;
    public int heightOfItem = 0;
    /**
     * Banner pixels scrolled per item pixel, heightOfbanner / heightOfItem; stays 0 until
     * bindViews runs, which keeps the scroll link off.
     */
    public float percent = 0;
    String requestedPlaylistId;
    BannersAdapterModel mBannersAdapterModel;
    EndlessBannersAdapter aBannersAdapter, aListBannersAdapter;

    private int widgetWidth = 0;
    /**
     * Running sum of vertical scroll of the item list, used as its absolute offset when syncing
     * and when jumping to a tapped item.
     */
    private int mTotalScrolled = 0;
    /**
     * Running sum of vertical scroll actually applied to the banner strip, fed by its own scroll
     * listener.
     */
    private int mTotalScrolledBanner=0;
    private int lastScrolled = 0;

    String bannerId;

    public RadioFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is created once per fragment instance and shared by both adapters, so both
        // lists show the same banners.
        mBannersAdapterModel = new BannersAdapterModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio, container, false);
        ButterKnife.bind(this, view);
        bindViews();

        return view;
    }

    private void bindViews() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        widgetWidth=width;
        // Set by RadioPagerFragment.MyPagerAdapter.createItem; requestData uses it to pick this
        // page's banners from the parent.
        bannerId=getArguments().getString("bannerID");

        // The model also holds the banner RecyclerView.
        mBannersAdapterModel.setRv(rvBanners);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rvBanners.setLayoutManager(llm);

        final LinearLayoutManager llmList = new LinearLayoutManager(getActivity());
        rvListBanners.setLayoutManager(llmList);

        aBannersAdapter = new EndlessBannersAdapter(getActivity(), mBannersAdapterModel, false);
        aListBannersAdapter = new EndlessBannersAdapter(getActivity(), mBannersAdapterModel, true);
        rvBanners.setAdapter(aBannersAdapter);
        rvListBanners.setAdapter(aListBannersAdapter);

        // Both lists snap their nearest item to the top, so a settled list shows a whole item and
        // the banner strip settles on a whole banner.
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.TOP);
        snapHelper.attachToRecyclerView(rvListBanners);

        snapHelper = new GravitySnapHelper(Gravity.TOP);
        snapHelper.attachToRecyclerView(rvBanners);

        SelfScrolListener self = new SelfScrolListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The banner strip's target offset is the list offset times percent, and only the
                // gap from where it already is gets scrolled. For example, a 1080 px wide screen
                // gives a 689 px banner; with 300 px items, percent is about 2.297. After 300 px
                // of list scroll the target is round(300 * 2.297) = 689, so the strip moves one
                // banner.
                if(percent>0){
                    mTotalScrolled += dy;
                    long scrollY = Math.round((double) mTotalScrolled * percent);
                    rvBanners.scrollBy(0, (int) (scrollY-mTotalScrolledBanner));
                }
                int firstPos = llmList.findFirstVisibleItemPosition();
                // When the first visible item reaches a nonzero multiple of Integer.MAX_VALUE / 2,
                // the list is sent back to position 0.
                if (firstPos != 0 && firstPos % (Integer.MAX_VALUE / 2) == 0) {
                    recyclerView.scrollToPosition(0);
                }
            }
        };

        // Consuming the touches this RecyclerView would handle keeps the user from dragging the
        // banner strip. Its position then comes only from the item list's scroll.
        rvBanners.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        rvListBanners.addOnScrollListener(self);
        rvBanners.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The total is updated by every scroll of the strip, including the programmatic
                // scrollBy above. This keeps the next sync step relative to the strip's real
                // offset.
                mTotalScrolledBanner+=dy;
            }
        });
        aBannersAdapter.setOnItemClickListener(new EndlessBannersAdapter.OnItemClickListener() {
            @Override
            public void onBannerClicked(Banner banner, int viewType) {
                // Only banners whose link carries a PlaylistInfo start playback; other banners do
                // nothing when tapped.
                if (!(banner.link.data instanceof PlaylistInfo)) {
                    return;
                }
                requestedPlaylistId = ((PlaylistInfo) banner.link.data).id;
                boolean playFromDb = PlaybackController.get().playRadioPlaylist(requestedPlaylistId, banner);
                // The progress overlay stays up until dataReceiver sees a "GetPlaylistV2"
                // broadcast.
                if (playFromDb) {
                    rlProgress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onBannerLongClicked(Banner banner) {
                return false;
            }
        });

        aListBannersAdapter.setOnItemClickListener(new EndlessBannersAdapter.OnItemClickListener() {
            @Override
            public void onBannerClicked(Banner banner, int position) {
                // Scrolls the list so the tapped item sits at the top. For example, with 300 px
                // items, tapping position 3 at offset 450 gives top 900 and scrolls 450 px down.
                // The scroll listener then moves the banner strip to match.
                int top=position*heightOfItem;
                rvListBanners.scrollBy(0,top-mTotalScrolled);
            }

            @Override
            public boolean onBannerLongClicked(Banner banner) {
                return false;
            }
        });

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rvBanners.getLayoutParams();
        // The banner strip is 0.638 of the screen width tall, and percent is computed from that
        // height. The layout params must be a LinearLayout's, or the cast fails.
        params.height = (int) (widgetWidth*0.638);
        heightOfbanner=params.height;
        rvBanners.setLayoutParams(params);

        heightOfItem=getActivity().getResources().getDimensionPixelSize(R.dimen.height_of_banner);
        percent = (float) heightOfbanner /(float)heightOfItem;
    }


    public class SelfScrolListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Marks the end of a scroll when the item list comes to rest.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                viewIsScrolling = -1;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed and removed in onPause, so progress updates reach this
        // page only when it is visible.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));

        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive after the view is destroyed, when the bound views are gone.
            if (getView() == null) {
                return;
            }
            String dataType = intent.getStringExtra("DataType");
            if (dataType.equals("GetPlaylistV2")) {
                rlProgress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void requestData() {
        // The parent fragment must be a RadioPagerFragment. If it has no group for bannerId, the
        // model keeps its previous banners.
        List<Banner> listOfbanners=((RadioPagerFragment)getParentFragment()).getBannersById(bannerId);
        if(listOfbanners!=null)
         mBannersAdapterModel.setBanners(listOfbanners);
        rlEmpty.setVisibility(View.GONE);
    }

    /**
     * Returns true for every index. Indexes 0 and 1 need a logged-in user with a subscription;
     * otherwise the blur dialog is shown and nothing else happens. Other indexes above 2 do
     * nothing.
     */
    public boolean onContextItemSelected(PlaylistInfo selectedPlaylist, int index) {
        // 0 = Add to queue
        // 1 = Favourite
        // 2 = Publish
        if (index < 2 && (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription())) {
            AlertDialogContextMenu.createBlurDialog(getActivity());
            return true;
        }
        if (index == 0) {
            PlaybackController.get().addPlaylistToQueue(selectedPlaylist.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
        } else if (index == 1) {
            ChangesManager.get().favouritePlaylist(selectedPlaylist.id, !selectedPlaylist.isFavourite);
            // Reloads the banners after the favourite state is toggled.
            requestData();
        } else if (index == 2) {
            publishPlaylist(selectedPlaylist.id);
        }
        return true;
    }

    @Override
    public void onPageSelected() {
        requestData();
    }
}
