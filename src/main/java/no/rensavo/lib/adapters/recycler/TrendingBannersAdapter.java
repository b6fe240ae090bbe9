/*
 * Shows a list of banners as text-only rows, taking each banner and the count from a
 * BannersAdapterModel. Every position gets the same view type, so each row is a BannerItem
 * inflated from listitem_banner_search. Binding sets the title, picks a colour and background from
 * the position, and installs a click handler that hands the banner to BannerClickUtil. One click
 * timestamp is kept for the whole adapter, so the 300 ms guard spans all rows.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.recycler.BannersAdapterModel;
import no.rensavo.lib.utils.BannerClickUtil;

public class TrendingBannersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder >  {
    private Context mContext;
    private LayoutInflater mInflater;
    private static final long CLICK_TIME_INTERVAL = 300;
    /**
     * Shared by all rows and starting at construction time, so a click within 300 ms of creating
     * the adapter is also ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();

    private BannersAdapterModel mBannersAdapterModel;

    private static final int VIEW_BANNER = 1;

    private int widgetWidth = 0;

    public TrendingBannersAdapter(Context context, BannersAdapterModel bannersAdapterModel){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mBannersAdapterModel = bannersAdapterModel;

        // Reads the default display's size and keeps its width, in pixels, in widgetWidth.
        final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widgetWidth = size.x;

    }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Only VIEW_BANNER is inflated; getItemViewType never returns anything else here.
            RecyclerView.ViewHolder viewHolder = null;
            if(viewType == VIEW_BANNER){
                View view = mInflater.inflate(R.layout.listitem_banner_search, parent, false);

                viewHolder = new TrendingBannersAdapter.BannerItem(view);

            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if(holder instanceof TrendingBannersAdapter.BannerItem){
                ((TrendingBannersAdapter.BannerItem) holder).bindView(mBannersAdapterModel.getBannerByPosition(position), position);
            }
        }

        @Override
        public int getItemCount() {
            return mBannersAdapterModel.getBannersCount();
        }

        @Override
        public int getItemViewType(int position) {
            super.getItemViewType(position);
            return VIEW_BANNER;
        }


        final class BannerItem extends RecyclerView.ViewHolder{
            @BindView(R.id.tvTitle)
            TextView tvTitle;

            View itemView;

            BannerItem(View view){
                super(view);
                itemView = view;
                ButterKnife.bind(this, itemView);
            }

            private void bindView(Banner banner, int position){

                tvTitle.setText(banner.title);

                // Row 0 is styled as a plain header, with the darker font and no background;
                // setting the background to null also removes a drawable left on a recycled view.
                if(position == 0){
                    tvTitle.setTextColor(itemView.getContext().getResources().getColor(R.color.primary_font));
                    tvTitle.setBackground(null);

                } else {
                    tvTitle.setTextColor(itemView.getContext().getResources().getColor(R.color.primary_font_light));

                    // Rows after the first cycle through four backgrounds: position 1 gives 0 and
                    // trending_1, position 4 gives 3 and trending_4, and position 5 wraps back to
                    // trending_1.
                    int value1 = (position - 1) % 4;

                    if (value1 == 0) {
                        tvTitle.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.trending_1));
                    } else if (value1 == 1) {
                        tvTitle.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.trending_2));
                    } else if (value1 == 2) {
                        tvTitle.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.trending_3));
                    } else if (value1 == 3) {
                        tvTitle.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.trending_4));
                    }
                }
                // Rebuilt on every bind so the lambda captures this row's current banner; with
                // clicks at 1000 ms and 1250 ms the second is dropped (250 < 300), while one at
                // 1300 ms would go through.
                itemView.setOnClickListener(view -> {
                    long now = System.currentTimeMillis();

                    if(now - mLastClickTime < CLICK_TIME_INTERVAL)
                        return;

                    mLastClickTime = now;

                    BannerClickUtil.clickOnBanner(itemView.getContext(), banner);

                });
            }

        }
}
