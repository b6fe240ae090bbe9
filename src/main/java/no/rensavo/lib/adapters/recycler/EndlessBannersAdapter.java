/*
 * Presents the banners of a BannersAdapterModel as a list that appears endless: it reports
 * Integer.MAX_VALUE rows whenever the model holds a banner and maps each row back to one by taking
 * the position modulo the banner count. The mode flag picks the row layout, image rows are sized
 * from the screen width read in the constructor, and all click handlers share one mLastClickTime
 * throttle before reporting to the listener set by setOnItemClickListener.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.recycler.BannersAdapterModel;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

public class EndlessBannersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_BANNER = 1;
    private static final int VIEW_BANNER_SMALL = 2;
    /**
     * Clicks closer than 300 ms to the last accepted click, on any row, are dropped.
     */
    private static final long CLICK_TIME_INTERVAL = 300;
    /**
     * Screen width in pixels, read once in the constructor and used to size the image rows.
     */
    private int widgetWidth = 0;
    private LayoutInflater mInflater;
    private Context mContext;
    private no.rensavo.lib.adapters.recycler.EndlessBannersAdapter.OnItemClickListener mOnItemClickListener;
    private boolean mode = false;
    boolean firstTime = true;
    /**
     * Begins at construction time, so a click in the first 300 ms is ignored; only accepted clicks
     * move it forward.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private BannersAdapterModel mBannersAdapterModel;

    public EndlessBannersAdapter(Context context, BannersAdapterModel bannersAdapterModel, boolean mode) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mBannersAdapterModel = bannersAdapterModel;
        this.mode = mode;
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widgetWidth = size.x;
    }

    /**
     * Set this before any click, as the handlers call the listener without checking for null.
     */
    public void setOnItemClickListener(no.rensavo.lib.adapters.recycler.EndlessBannersAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * A view type other than the three constants yields a null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_HEADER) {
            View view = mInflater.inflate(R.layout.view_album_header_new, parent, false);
            viewHolder = new no.rensavo.lib.adapters.recycler.EndlessBannersAdapter.HeaderItem(view);
        } else if (viewType == VIEW_BANNER) {
            View view = mInflater.inflate(R.layout.listitem_banner_lists, parent, false);
            viewHolder = new no.rensavo.lib.adapters.recycler.EndlessBannersAdapter.BannerItem(view);
        } else if (viewType == VIEW_BANNER_SMALL) {
            View view = mInflater.inflate(R.layout.listitem_banner_small_lists, parent, false);
            viewHolder = new no.rensavo.lib.adapters.recycler.EndlessBannersAdapter.SmallBannerItem(view);
        }
        return viewHolder;
    }

    /**
     * With 3 banners, position 7 binds banner 7 % 3 = 1, the second one, while the raw 7 is still
     * passed to bindView and on to the click listener.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // positions wrap around the banner list so it scrolls without end
        if (viewHolder instanceof no.rensavo.lib.adapters.recycler.EndlessBannersAdapter.HeaderItem) {

        } else if (viewHolder instanceof no.rensavo.lib.adapters.recycler.EndlessBannersAdapter.BannerItem) {
            ((no.rensavo.lib.adapters.recycler.EndlessBannersAdapter.BannerItem) viewHolder).bindView(mBannersAdapterModel.getBannerByPosition(position % mBannersAdapterModel.getBannersCount()), position);
        } else if (viewHolder instanceof no.rensavo.lib.adapters.recycler.EndlessBannersAdapter.SmallBannerItem) {
            ((no.rensavo.lib.adapters.recycler.EndlessBannersAdapter.SmallBannerItem) viewHolder).bindView(mBannersAdapterModel.getBannerByPosition(position % mBannersAdapterModel.getBannersCount()), position);
        }
    }

    /**
     * An empty model reports 0 rows, so nothing is bound and the modulo in onBindViewHolder is not
     * taken with a zero count; any non-empty model reports Integer.MAX_VALUE rows.
     */
    @Override
    public int getItemCount() {
        return mBannersAdapterModel.getBannersCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    /**
     * Every row gets the same type, picked by mode, whatever the position.
     */
    @Override
    public int getItemViewType(int position) {

        super.getItemViewType(position);
        if (mode == true) {
            return VIEW_BANNER_SMALL;
        } else {
            return VIEW_BANNER;
        }
    }

    public final class HeaderItem extends RecyclerView.ViewHolder {

        View itemView;

        HeaderItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final Banner banner) {

        }
    }

    /**
     * Image row whose height is always 0.638 of the screen width, with no special size for any
     * row.
     */
    final class BannerItem extends RecyclerView.ViewHolder {

        boolean showDownloadIndicator = true;
        @BindView(R.id.imgCover)
        ImageView imgCover;

        View itemView;

        BannerItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final Banner banner, final int position) {

            // The handler sits on imgCover rather than the whole row, so only taps that reach the
            // image are reported.
            imgCover.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // ignore clicks that follow the previous one too quickly
                                                long currentClickTime = System.currentTimeMillis();
                                                if ((currentClickTime - mLastClickTime) < CLICK_TIME_INTERVAL) {
                                                    return;
                                                }
                                                mLastClickTime = currentClickTime;
                                                // Reports the unwrapped adapter position, for
                                                // example 7 rather than 1 with 3 banners, so callers
                                                // needing the banner index must use the banner
                                                // argument or take the modulo themselves.
                                                mOnItemClickListener.onBannerClicked(banner, position);
                                            }
                                        }
            );
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // (int)(1080 * 0.638) = 689 px on a 1080 px wide screen, rewritten on every bind.
            layoutParams.height = (int) (widgetWidth * 0.638);
            itemView.setLayoutParams(layoutParams);
            Logger.e("RADIO:heightItem", "" + layoutParams.height);

            // The stub replaces any cover left from the holder's previous banner and remains when
            // coverUrl is missing.
            imgCover.setImageResource(R.drawable.cover_stub_256);

            if (ValidationUtils.present(banner.coverUrl)) {
                float px = itemView.getContext().getResources().getDimension(R.dimen.cover_l);
                GlideUtils.loadFit(itemView.getContext(), banner.coverUrl, R.drawable.cover_stub_256, imgCover);
            }
        }
    }

    /**
     * Titled row that keeps whatever height its inflated layout gives it, since bindView changes
     * no layout params.
     */
    final class SmallBannerItem extends RecyclerView.ViewHolder {

        boolean showDownloadIndicator = true;
        @BindView(R.id.imgCover)
        ImageView imgCover;
        @BindView(R.id.vShadow)
        View vShadow;
        @BindView(R.id.txtBannerName)
        TextView txtBannerName;
        @BindView(R.id.rootView)
        RelativeLayout rootView;
        View itemView;

        SmallBannerItem(View itemView) {

            super(itemView);

            this.itemView = itemView;

            ButterKnife.bind(this, itemView);
        }

        /**
         * Runs on each rebind of a recycled holder, replacing the previous banner's click handler,
         * title and cover.
         */
        private void bindView(final Banner banner, final int position) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentClickTime = System.currentTimeMillis();
                    if ((currentClickTime - mLastClickTime) < CLICK_TIME_INTERVAL) {
                        return;
                    }


                    mLastClickTime = currentClickTime;
                    // Same shared throttle as the image row, and the same unwrapped position is
                    // reported.
                    mOnItemClickListener.onBannerClicked(banner, position);
                }
            });


            txtBannerName.setText(banner.title);

            imgCover.setImageResource(R.drawable.cover_stub_256);

            if (ValidationUtils.present(banner.coverUrl)) {
                float px = itemView.getContext().getResources().getDimension(R.dimen.cover_l);
                GlideUtils.loadBanner(itemView.getContext(), banner.coverUrl, R.drawable.cover_stub_256, imgCover);
            }


        }

    }

    /**
     * Click callbacks: onBannerClicked gets the banner and the raw, unwrapped adapter position.
     */
    public interface OnItemClickListener {
        void onBannerClicked(Banner banner, int position);

        boolean onBannerLongClicked(Banner banner);
    }
}
