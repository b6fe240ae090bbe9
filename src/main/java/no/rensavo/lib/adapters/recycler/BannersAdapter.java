/*
 * Shows the banners of a BannersAdapterModel in a RecyclerView, one row per banner, using a full
 * image row or a smaller titled row chosen once by the mode flag. The constructor reads the screen
 * width, and each holder's bindView sizes its row from it, loads the cover through GlideUtils and
 * installs a click handler. All handlers share the adapter's mLastClickTime, so the click throttle
 * spans every row, and accepted clicks go to the listener given to setOnItemClickListener.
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

public class BannersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final int VIEW_HEADER = 0;
    private static final int VIEW_BANNER = 1;
    private static final int VIEW_BANNER_SMALL = 2;
    /**
     * Minimum gap in milliseconds between accepted clicks, so a click at 1000 followed by one at
     * 1200 is dropped because 200 < 300.
     */
    private static final long CLICK_TIME_INTERVAL = 300;
    /**
     * Screen width in pixels, read once in the constructor; row heights are fractions of it, so a
     * later rotation does not change them.
     */
    private int widgetWidth=0;
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * When true every row uses the small titled layout, otherwise the full image layout.
     */
    private boolean mode=false;
    boolean firstTime=true;
    /**
     * Starts at construction time, so clicks within the first 300 ms after the adapter is built
     * are ignored as well.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private BannersAdapterModel mBannersAdapterModel;

    public BannersAdapter(Context context, BannersAdapterModel bannersAdapterModel,boolean mode) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mBannersAdapterModel = bannersAdapterModel;
        this.mode=mode;
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widgetWidth = size.x;
    }

    /**
     * Call this before any row can be clicked, since both click handlers call the listener without
     * a null check.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * A view type other than the three constants leaves the holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_HEADER) {
            View view = mInflater.inflate(R.layout.view_album_header_new, parent, false);
            viewHolder = new HeaderItem(view);
        } else if (viewType == VIEW_BANNER) {
            View view = mInflater.inflate(R.layout.listitem_banner_lists, parent, false);
            viewHolder = new BannerItem(view);
        }
        else if (viewType == VIEW_BANNER_SMALL) {
            View view = mInflater.inflate(R.layout.listitem_banner_small_lists, parent, false);
            viewHolder = new SmallBannerItem(view);
        }
        return viewHolder;
    }

    /**
     * Each row shows the banner at the same position in the model, and header holders get nothing
     * bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeaderItem) {

        }
        else if (viewHolder instanceof BannerItem) {
            ((BannerItem) viewHolder).bindView(mBannersAdapterModel.getBannerByPosition(position),position);
        }
        else if (viewHolder instanceof SmallBannerItem) {


            ((SmallBannerItem) viewHolder).bindView(mBannersAdapterModel.getBannerByPosition(position),position);
        }
    }

    @Override
    public int getItemCount() {
        return mBannersAdapterModel.getBannersCount();
    }
    /**
     * The position plays no part: every row gets the type picked by mode.
     */
    @Override
    public int getItemViewType(int position) {

        super.getItemViewType(position);
        if(mode==true)
        {
            return VIEW_BANNER_SMALL;
        }
        else {
           return VIEW_BANNER;
        }



    }

    public final class HeaderItem extends RecyclerView.ViewHolder  {

        View itemView;

        HeaderItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final Banner banner) {

        }
    }

    final class BannerItem extends RecyclerView.ViewHolder  {

        boolean showDownloadIndicator=true;
        @BindView(R.id.imgCover)
        ImageView imgCover;

        View itemView;

        BannerItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Runs on every bind, including rebinds of a recycled holder, so each step overwrites what
         * the previous banner left behind.
         */
        private void bindView(final Banner banner, final int position) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ignore clicks that follow the previous one too quickly
                    long currentClickTime = System.currentTimeMillis();
                    // A dropped click leaves mLastClickTime unchanged, so with clicks at 1000,
                    // 1200 and 1350 the third passes because 350 >= 300.
                    if ((currentClickTime - mLastClickTime) < CLICK_TIME_INTERVAL)
                    {
                        return;
                        }
                    mLastClickTime = currentClickTime;
                    // Passes the position captured at bind time, which can be stale if rows moved
                    // without a rebind.
                    mOnItemClickListener.onBannerClicked(banner,position);
                }
            });
            // the last item is taller than the others
            if (getAdapterPosition() == getItemCount()-1){
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                // Compared through getAdapterPosition, so only the row currently at the end is
                // stretched, for example to (int)(1080 * 1.88) = 2030 px on a 1080 px wide screen.
                layoutParams.height =(int) (widgetWidth * 1.88);
                itemView.setLayoutParams(layoutParams);
            }
            else
            {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                // Other rows get (int)(1080 * 0.638) = 689 px on the same screen, and this branch
                // also shrinks a recycled holder last sized as the end row.
                layoutParams.height =(int) (widgetWidth * 0.638);
                itemView.setLayoutParams(layoutParams);
                Logger.e("RADIO:heightItem",""+layoutParams.height);
            }

            // The stub is set first so a recycled holder does not keep showing the previous
            // banner's cover, and it stays when coverUrl is absent.
            imgCover.setImageResource(R.drawable.cover_stub_256);

            if (ValidationUtils.present(banner.coverUrl)) {
                float px = itemView.getContext().getResources().getDimension(R.dimen.cover_l);
                GlideUtils.loadFit(itemView.getContext(), banner.coverUrl, R.drawable.cover_stub_256, imgCover);
            }
        }
    }

    /**
     * Titled row whose normal height comes from its inflated layout rather than from the screen
     * width.
     */
    final class SmallBannerItem extends RecyclerView.ViewHolder  {

        boolean showDownloadIndicator=true;
        @BindView(R.id.imgCover)
        ImageView imgCover;
        @BindView(R.id.vShadow)
        View vShadow;
        @BindView(R.id.txtBannerName)
        TextView txtBannerName;
        @BindView(R.id.rootView)
        RelativeLayout rootView;
        View itemView;
        int defaultHeight;

        SmallBannerItem(View itemView) {

            super(itemView);

            this.itemView = itemView;

            ButterKnife.bind(this, itemView);
            // Read at creation, before any bind changes it, so rows that are not last can be
            // restored to it after recycling.
            defaultHeight = itemView.getLayoutParams().height;
        }

        private void bindView(final Banner banner, final int position) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentClickTime = System.currentTimeMillis();
                    if ((currentClickTime - mLastClickTime) < CLICK_TIME_INTERVAL)
                    {
                        return;
                    }


                    mLastClickTime = currentClickTime;
                    mOnItemClickListener.onBannerClicked(banner,position);
                }
            });

            // The last row is stretched to (int)(1080 * 1.25) = 1350 px on a 1080 px screen, and
            // every other row goes back to defaultHeight.
            if (getAdapterPosition() == getItemCount()-1){
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                layoutParams.height =(int) (widgetWidth * 1.25);
                itemView.setLayoutParams(layoutParams);
            }
            else
            {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                layoutParams.height = defaultHeight;
                itemView.setLayoutParams(layoutParams);
            }

            txtBannerName.setText(banner.title);

            imgCover.setImageResource(R.drawable.cover_stub_256);


            if (ValidationUtils.present(banner.coverUrl)) {
                float px = itemView.getContext().getResources().getDimension(R.dimen.cover_l);
                GlideUtils.loadBanner(itemView.getContext(), banner.coverUrl, R.drawable.cover_stub_256, imgCover);
            }


        }

    }
    /**
     * Click callbacks: onBannerClicked receives the banner and the adapter position it was bound
     * at.
     */
    public interface OnItemClickListener {
        void onBannerClicked(Banner banner,int position);

        boolean onBannerLongClicked(Banner banner);
    }
}
