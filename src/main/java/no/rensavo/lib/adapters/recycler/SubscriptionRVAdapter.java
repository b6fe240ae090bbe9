/*
 * Feeds a RecyclerView of subscription offers with three row kinds: a header for the active plan
 * at position 0, a fixed promotional row at position 1, and one row per product from position 2
 * onward. getItemViewType picks the kind by position, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder maps position p to product index p - 2. Clicks go back to the host
 * through OnItemClickListener, except on the promotional row, which launches another app itself.
 * All rows share one click timestamp, so a tap on any row blocks taps on every row for 300 ms.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import no.rensavo.lib.model.Product;
import no.rensavo.lib.model.recycler.SubscriptionAdapterModel;
import no.rensavo.lib.utils.ValidationUtils;

public class SubscriptionRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_HEADER = 0;
    public static final int VIEW_SUBSCRIPTION = 1;
    public static final int VIEW_SKITTO = 2;

    /**
     * Debounce window in milliseconds. Example: an accepted tap at t=1000 sets mLastClickTime; a
     * tap at 1200 is dropped (200 < 300) and leaves the timestamp alone, so a tap at 1350 is
     * accepted (350 >= 300).
     */
    private static final long CLICK_TIME_INTERVAL = 300; //same for all items
    /**
     * Starts at construction time, so taps in the first 300 ms after the adapter is built are
     * ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();

    private LayoutInflater mInflater;
    /**
     * Must be set before any subscription or header tap is accepted, since those handlers call it
     * with no null check.
     */
    private OnItemClickListener mOnItemClickListener;

    private SubscriptionAdapterModel mSubscriptionAdapterModel;

    public SubscriptionRVAdapter(Context context, SubscriptionAdapterModel subscriptionAdapterModel) {
        mInflater = LayoutInflater.from(context);
        mSubscriptionAdapterModel = subscriptionAdapterModel;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        if (viewType == VIEW_HEADER) {
            View v = mInflater.inflate(R.layout.sub_header_view, parent, false);
            vh = new HeaderItem(v);
        }else if (viewType == VIEW_SKITTO) {
            View v = mInflater.inflate(R.layout.listitem_skitto_recycler, parent, false);
            vh = new SkittoItem(v);
        } else if (viewType == VIEW_SUBSCRIPTION) {
            View v = mInflater.inflate(R.layout.listitem_subscription_recycler, parent, false);
            vh = new SubscriptionItem(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class rather than by view type, and the promotional row binds no
        // data. Example: position 5 is a SubscriptionItem and shows product index 3.
        if (holder instanceof HeaderItem) {
            ((HeaderItem) holder).bindView(mSubscriptionAdapterModel.getActiveSubscriptionProduct());
        } else if (holder instanceof SubscriptionItem) {
            ((SubscriptionItem) holder).bindView(mSubscriptionAdapterModel.getProduct(position - 2));
        }else if (holder instanceof SkittoItem){
            ((SkittoItem) holder).bindView();
        }
    }

    @Override
    public int getItemCount() {
        // Returned as is, so positions run from 0 to getCount()-1 and product rows reach index
        // getCount()-3. The model's count has to include the two fixed rows.
        return mSubscriptionAdapterModel.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        int viewType = 0;
        if (position == 0){
            viewType = VIEW_HEADER;
        }else if (position == 1){
            viewType = VIEW_SKITTO;
        }else {
            viewType = VIEW_SUBSCRIPTION;
        }
        return viewType;
    }

    /**
     * Opens the given app if it is installed, otherwise its Play Store page.
     */
    public void startNewActivity(Context konfer, String app) {
        Intent intent;
        PackageManager manager = konfer.getPackageManager();
        // getLaunchIntentForPackage yields null when the package is not installed or has no
        // launcher activity. In that case a view intent to the store details page for app is used
        // instead.
        if (manager.getLaunchIntentForPackage(app) == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app));
        } else {
            String msgTitle = "Promo-deals";
            String msg = "bioscope 7-day ticket";
            Bundle bundle = new Bundle();
            bundle.putString("action-loc-key", msgTitle);
            bundle.putString("contents", msg);
            bundle.putString("notification_id", "0");
            intent = new Intent(Intent.ACTION_MAIN);
            // This branch targets a fixed package and activity with a promo bundle, independent of
            // the app argument.
            intent.setComponent(new ComponentName("com.skitto", "com.skitto.activity.SplashActivity"));
            intent.putExtras(bundle);
        }
        // NEW_TASK is required when konfer is not an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        konfer.startActivity(intent);
    }

    final class SubscriptionItem extends RecyclerView.ViewHolder {
        View itemView;

        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvSubtitle)
        TextView tvSubtitle;
        @BindView(R.id.tvCost)
        TextView tvCost;
        @BindView(R.id.tvPeriod)
        TextView tvPeriod;
        @BindView(R.id.tvPlus)
        TextView tvPlus;

        SubscriptionItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final Product product) {
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = now;

                    // Adapter position minus two gives the product index, the same offset
                    // onBindViewHolder uses, and the model reports whether that product is not yet
                    // subscribed.
                    mOnItemClickListener.onSubClicked(product, getAdapterPosition() - 2, //exclude header and Skitto item
                            mSubscriptionAdapterModel.notSubscribed(getAdapterPosition() - 2));
                }
            });

            // Data-pack products show their name and the plus marker, while other products hide
            // both. Each branch sets both views because a recycled holder may still show the
            // previous product's state.
            if (SubscriptionAdapterModel.isDataPack(product)) {
                tvTitle.setVisibility(View.VISIBLE);
                tvPlus.setVisibility(View.VISIBLE);
                tvTitle.setText(product.name);
            } else {
                tvTitle.setVisibility(View.GONE);
                tvPlus.setVisibility(View.GONE);
            }
            tvSubtitle.setText(product.description);
            // recurring_interval both selects the plural form and fills in its number; in English,
            // 1 picks the one form and 7 the other form with 7 inserted.
            tvPeriod.setText(itemView.getContext().getResources().getQuantityString(R.plurals.plurals,
                    product.recurring_interval, product.recurring_interval));
            // Cost is the price followed by a space and Tk, so 50 becomes "50 Tk".
            tvCost.setText(product.recurring_price + " " + "Tk");
        }
    }

    final class SkittoItem extends RecyclerView.ViewHolder {
        View itemView;

        @BindView(R.id.tvTitle)
        TextView tvTitle;

        SkittoItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView() {
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = now;

                    // A tap on the promotional row opens the other app directly instead of going
                    // through the listener.
                    startNewActivity(itemView.getContext(),"com.skitto");

                }
            });

            int highlightedFontColor = this.itemView.getContext().getResources().getColor(R.color.skitto_title_font);
            int normalFontColor = this.itemView.getContext().getResources().getColor(R.color.subscription_title_font);
            String tv_text = this.itemView.getContext().getString(R.string.skitto_title);
            Spannable result = new SpannableString(tv_text);
            // The spans color character ranges by index, so skitto_title must be at least 35
            // characters long in every locale or setSpan throws. Ranges 0-12 and 19-35 take the
            // highlight color and 13-19 the normal color.
            result.setSpan(new ForegroundColorSpan(highlightedFontColor), 0, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            result.setSpan(new ForegroundColorSpan(normalFontColor), 13, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            result.setSpan(new ForegroundColorSpan(highlightedFontColor), 19, 35, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvTitle.setText(result);
        }
    }

    public final class HeaderItem extends RecyclerView.ViewHolder {
        View itemView;

        @BindView(R.id.imgLogo)
        ImageView imgLogo;

        @BindView(R.id.ivVip)
        ImageView ivVip;

        @BindView(R.id.tvPlan)
        TextView tvPlan;

        @BindView(R.id.tvCurrentPlan)
        TextView tvCurrentPlan;

        @BindView(R.id.tvRemaining)
        TextView tvRemaining;

        @BindView(R.id.rlText)
        RelativeLayout rlText;

        HeaderItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final Product product) {

            // With an active product the plan text block is shown; without one, the block is
            // removed and the cancel text made invisible.
            if (ValidationUtils.present(product)) {
                tvPlan.setText(product.name);

                if (SubscriptionAdapterModel.isDataPack(product)) {
                    // Data packs get no unsubscribe action, so the cancel text is hidden but still
                    // takes up its space.
                    tvRemaining.setVisibility(View.INVISIBLE);
                } else {
                    tvRemaining.setVisibility(View.VISIBLE);
                }

                rlText.setVisibility(View.VISIBLE);
            } else {
                tvRemaining.setVisibility(View.INVISIBLE);
                rlText.setVisibility(View.GONE);
            }

            tvRemaining.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = now;

                    // Checked again here because the listener is attached for every active
                    // product, data packs included.
                    if (!SubscriptionAdapterModel.isDataPack(product)) {
                        mOnItemClickListener.onUnsubClicked(product);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        /**
         * position is the product index, already without the two fixed rows, and notSubscribed
         * comes from the model for that index.
         */
        void onSubClicked(Product product, int position, boolean notSubscribed);

        void onUnsubClicked(Product product);
    }

}
