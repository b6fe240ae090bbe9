/*
 * Confirms a subscription for a Product read from the fragment arguments. onViewCreated fills the
 * layout one way for data packs and another for other products. The confirm button reports the
 * product id and a renew choice to the listener, then dismisses. The arguments must come from
 * newInstance, and the views are bound in onCreateView before onViewCreated reads them.
 */
package no.rensavo.lib.dialog.bottomsheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.Product;
import no.rensavo.lib.model.recycler.SubscriptionAdapterModel;

public class SubscribeDialogFragment extends DialogFragment {

    /**
     * The value is 86,400,000 ms. Because the field is a long, the later interval multiplication
     * runs in long arithmetic.
     */
    private static final long MILLIS_IN_DAY = 1000 * 60 * 60 * 24;

    @BindView(R.id.tvTopText)
    AppCompatTextView tvTopText;
    @BindView(R.id.tvName)
    AppCompatTextView tvName;
    @BindView(R.id.tvDescription)
    AppCompatTextView tvDescription;
    @BindView(R.id.llSubtitles)
    LinearLayout llSubtitles;
    @BindView(R.id.tvInterval)
    AppCompatTextView tvInterval;
    @BindView(R.id.tvPrice)
    AppCompatTextView tvPrice;
    @BindView(R.id.tvRenew)
    AppCompatTextView tvRenew;
    @BindView(R.id.switchRenew)
    SwitchCompat switchRenew;
    @BindView(R.id.llAutoRenew)
    RelativeLayout llAutoRenew;
    @BindView(R.id.tvSummary)
    AppCompatTextView tvSummary;
    @BindView(R.id.btnCancel)
    AppCompatButton btnCancel;
    @BindView(R.id.btnConfirm)
    AppCompatButton btnConfirm;
    @BindView(R.id.flTerms)
    FrameLayout flTerms;
    @BindView(R.id.llRoot)
    LinearLayout llRoot;
    @BindView(R.id.terms_close)
    ImageView termsClose;
    @BindView(R.id.llTerms)
    RelativeLayout llTerms;

    /**
     * Renewal dates always use US month names with a full month, two-digit day and four-digit
     * year, whatever the device locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);

    private OnSubscribeListener onSubscribeListener;

    public void setOnSubscribeListener(OnSubscribeListener onSubscribeListener) {
        this.onSubscribeListener = onSubscribeListener;
    }

    /**
     * The product is stored under the key onViewCreated reads back. A fragment created any other
     * way has no arguments there.
     */
    public static SubscribeDialogFragment newInstance(Product product) {
        SubscribeDialogFragment dialogFragment = new SubscribeDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("product", product);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_subscribe, container);

        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Product product = getArguments().getParcelable("product");
        // isDataPack drives every branch below: the subtitles, description, auto-renew row,
        // summary, terms link and the renew flag sent on confirm.
        boolean isDataPack = SubscriptionAdapterModel.isDataPack(product);
        tvTopText.setText((isDataPack ? getString(R.string.subscription_with) : getString(R.string.subscription)).toLowerCase());
        if (isDataPack) {
            llSubtitles.setVisibility(View.VISIBLE);
            tvName.setText(product.name);

            // The ids and prices are matched by position. For product id 36 the loop hits index 1,
            // so price becomes 128. The match ignores case, and an id not in the list leaves price
            // empty.
            String ids = "35,36,37";
            String prices = "50,128,250";
            String price = "";
            String[] sIds = ids.split(",");
            String[] sPrices = prices.split(",");
            for (int i = 0; i < sIds.length; i++) {
                String id = sIds[i];
                if (id.equalsIgnoreCase(product.id)) {
                    price = sPrices[i];
                }
            }
            tvDescription.setText(getString(R.string.dialog_subs_description_2, price));
        } else {
            llSubtitles.setVisibility(View.GONE);
        }
        // The interval count both picks the plural form and fills it in.
        tvInterval.setText(view.getContext().getResources().getQuantityString(R.plurals.plurals, product.recurring_interval, product.recurring_interval));
        tvPrice.setText(String.valueOf(product.recurring_price) + " Tk");
        if (!isDataPack) {
            // The renewal date is now plus the interval in days. With an interval of 30, the date
            // lands 30 × 86,400,000 ms ahead.
            Date date = new Date(System.currentTimeMillis() + product.recurring_interval * MILLIS_IN_DAY);
            String tvRenewText = getString(R.string.subscription_renew_text, dateFormat.format(date));
            tvRenew.setText(tvRenewText);
            llAutoRenew.setVisibility(View.VISIBLE);
        } else {
            llAutoRenew.setVisibility(View.GONE);
        }
        String subscribeNumber = LoginManager.get().getLoggedUser().msisdn;
        if (isDataPack)
            tvSummary.setText(getString(R.string.subscription_renew_text_subs, subscribeNumber));
        else
            tvSummary.setText(getString(R.string.subscription_renew_text_data, String.valueOf(product.recurring_price), subscribeNumber));

        if (isDataPack)
            flTerms.setVisibility(View.VISIBLE);
        else
            flTerms.setVisibility(View.GONE);

        btnConfirm.setOnClickListener(v -> {
            if (onSubscribeListener != null) {
                // Data packs always send needsRenew false, whatever the switch holds, since their
                // auto-renew row is hidden.
                onSubscribeListener.onSubscribe(product.id, !isDataPack && switchRenew.isChecked());
            }
            dismiss();
        });

        btnCancel.setOnClickListener(v -> dismiss());
        // The terms link and the close icon crossfade the same two views in opposite directions.
        flTerms.setOnClickListener(v -> crossfade(llRoot, llTerms));
        termsClose.setOnClickListener(v -> crossfade(llTerms, llRoot));
    }

    /**
     * Fades toShow in from fully transparent and toHide out, each over 500 ms, and sets toHide to
     * GONE when its fade ends.
     */
    private void crossfade(View toHide, View toShow) {
        toShow.setAlpha(0f);
        toShow.setVisibility(View.VISIBLE);

        // The listener must be cleared because the views swap roles. A view faded out earlier
        // still carries the listener that sets it GONE on end, which would hide it again after it
        // fades in.
        toShow.animate()
                .alpha(1f)
                .setDuration(500)
                .setListener(null);

        toHide.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        toHide.setVisibility(View.GONE);
                    }
                });
    }

    public interface OnSubscribeListener {
        void onSubscribe(String id, boolean needsRenew);
    }
}
