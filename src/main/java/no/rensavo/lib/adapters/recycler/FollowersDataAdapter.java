/*
 * Shows users as follow/unfollow rows in a RecyclerView, reading them by position from a
 * FollowersDataAdapterModel. RecyclerView asks onCreateViewHolder for a holder of the single view
 * type, which inflates a row into a UserItem, then onBindViewHolder hands the model's user for
 * that position to UserItem.bindView. bindView fills the name, button label and cover, and
 * installs two handlers: a row tap goes to the OnItemClickListener after a debounce shared by all
 * rows through mLastClickTime, and a button tap flips the user's favourite flag, reports it to
 * ChangesManager and rebinds the row. The row tap calls the listener without a null check, so
 * setOnItemClickListener has to run before rows can be tapped.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import com.bumptech.glide.Glide;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.model.User;
import no.rensavo.lib.model.recycler.FollowersDataAdapterModel;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class FollowersDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts at construction time, so a tap within 300 ms of creating the adapter is dropped too;
     * it is shared by every row, so quick taps on two different rows also count as one.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * Minimum gap between accepted row taps, in milliseconds.
     */
    private static final long CLICK_TIME_INTERVAL = 300;

    public static final int VIEW_USERS = 1;
    /**
     * Kept by reference; item count and users are read from it on every call, not copied.
     */
    private FollowersDataAdapterModel mFollowersDataAdapterModel;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater mInflater;

    public FollowersDataAdapter(final Context context, final FollowersDataAdapterModel followersDataAdapterModel) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFollowersDataAdapterModel = followersDataAdapterModel;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // getItemViewType only returns VIEW_USERS, so the null fallback below is not reached
        // through this adapter's own view types.
        switch (viewType) {
            case VIEW_USERS:
                return new UserItem(mInflater.inflate(R.layout.listitem_my_artist, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Binding always goes through bindView, which replaces the handlers a recycled holder kept
        // from its previous user.
        if (holder instanceof UserItem) {
            ((UserItem) holder).bindView(mFollowersDataAdapterModel.getUserByPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_USERS;
    }

    @Override
    public int getItemCount() {
        return mFollowersDataAdapterModel.getCount();
    }

    public interface OnItemClickListener {
        void onUserClicked(User user);
        boolean onUserLongClicked(User user, View view);
    }

    final class UserItem extends RecyclerView.ViewHolder {

        @BindView(R.id.list_row_draganddrop_touchview)
        GripView listRowDraganddropTouchview;
        @BindView(R.id.imgCover)
        ImageView imgCover;
        @BindView(R.id.vShadow)
        View vShadow;
        @BindView(R.id.imgOfflineIndicator)
        ImageView imgOfflineIndicator;
        @BindView(R.id.btnFavourite)
        Button btnFavourite;
        @BindView(R.id.imgRemove)
        ImageView imgRemove;
        @BindView(R.id.llButtons)
        LinearLayout llButtons;
        @BindView(R.id.txtArtistName)
        TextView txtArtistName;
        @BindView(R.id.txtArtistSubtitle)
        TextView txtArtistSubtitle;
        @BindView(R.id.rootView)
        RelativeLayout rootView;
        View itemView;


        UserItem(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Runs after super so the holder exists before ButterKnife fills the @BindView fields
            // from itemView.
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final User user) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: last accepted tap at 1000 ms, tap at 1200 gives 200 < 300 and is
                    // dropped without moving mLastClickTime; a tap at 1350 gives 350 and is
                    // accepted.
                    long now = System.currentTimeMillis();
                    // Ignore clicks that follow the previous one too quickly
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = now;
                    mOnItemClickListener.onUserClicked(user);
                }
            });
            TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.TelenorLight);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.TelenorLight);
            TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.SFUIDisplayRegular);
            TypefaceUtils.applyTypeFont(btnFavourite, TypefaceUtils.FontType.SFUIDisplaySemibold);

            // Examples: "Ann" and "Lee" give "Ann Lee"; only "Ann" gives "Ann"; only "Lee" gives
            // two spaces then "Lee"; neither gives a single space.
            txtArtistName.setText((ValidationUtils.present(user.firstname) ? user.firstname : " ") + (ValidationUtils.present(user.lastname) ? " " + user.lastname : ""));
            // The label follows the flag as it is at bind time; the toggle below rebinds the row
            // so the label flips with it.
            if (user.favourite) {
                btnFavourite.setText(R.string.unfollow);
            } else {
                btnFavourite.setText(R.string.follow);
            }
            btnFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flip the local User first so ChangesManager gets the new value and the
                    // rebind from notifyItemChanged shows the matching label.
                    user.favourite = !user.favourite;
                    ChangesManager.get().favouriteUser(user.id, user.favourite);
                    notifyItemChanged(getAdapterPosition());
                }
            });

            // The _128 stub is chosen on releases before Honeycomb, the _256 stub otherwise; it is
            // used only when there is no Facebook id.
            int imageStubResId;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                imageStubResId = R.drawable.cover_stub_128;
            } else {
                imageStubResId = R.drawable.cover_stub_256;
            }
            if (ValidationUtils.present(user.facebook_id)) {
                itemView.getContext().getResources().getDimension(R.dimen.cover_l);
                // The Facebook id is placed into the Graph picture path, and the loaded image uses
                // artist_stub_512 rather than imageStubResId.
                String imgURL = String.format("https://graph.facebook.com/%1$s/picture?type=large", user.facebook_id);
                GlideUtils.loadFacebook(itemView.getContext(), imgURL, R.drawable.artist_stub_512, imgCover);
            } else {
                // Clearing cancels any Glide request still attached to imgCover from a previous
                // binding, so it cannot overwrite the stub set next.
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(imageStubResId);
            }
        }


    }

}
