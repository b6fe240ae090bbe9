/*
 * Feeds a RecyclerView list made of shortcut buttons, one section header and a run of tracks, all
 * read from a MyMusicAdapterModel. getItemViewType splits positions by fixed numbers,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder turns the
 * adapter position into an index into the model's items or tracks. Track rows report taps to an
 * OnItemClickListener, while button rows start activities themselves. Row taps and menu taps on
 * tracks share one timestamp, so any track tap within 300 ms of the last accepted one is dropped.
 */
package no.rensavo.lib.adapters.recycler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.ContentActivity;
import no.rensavo.lib.activities.LocalFilesActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.MyMusicItem;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.MyMusicAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TrackStatusHelper;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class MyMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Minimum gap in milliseconds between two accepted track taps, checked against mLastClickTime.
     */
    private static final long CLICK_TIME_INTERVAL = 300; // ms
    private Activity mContext;
    private LayoutInflater mInflater;
    private MyMusicAdapterModel mMyMusicAdapterModel;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Shared by every TrackItem and by both of its tap handlers. Because it starts at construction
     * time, taps in the first 300 ms after the adapter is built are ignored as well.
     */
    private long mLastClickTime = System.currentTimeMillis();

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    public static final int VIEW_HEADER = 0;
    public static final int VIEW_TRACK = 1;
    public static final int VIEW_BUTTON = 2;


    /**
     * Must be set before any track row or its menu button is tapped, since both handlers call the
     * listener without a null check.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public MyMusicAdapter(Activity context, MyMusicAdapterModel mymusicAdapterModel) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mMyMusicAdapterModel = mymusicAdapterModel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the three constants, though getItemViewType only
        // ever returns those three.
        RecyclerView.ViewHolder vh = null;

        if (viewType == VIEW_HEADER) {
            View view = mInflater.inflate(R.layout.view_header_section, parent, false);
            vh = new HeaderItem(view);
        } else if (viewType == VIEW_TRACK) {
            View view = mInflater.inflate(R.layout.listitem_simple_track_my_music, parent, false);
            vh = new TrackItem(view);
        } else if (viewType == VIEW_BUTTON) {
            View view = mInflater.inflate(R.layout.view_my_music_row, parent, false);
            vh = new ButtonItem(view);
        }

        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are matched by class rather than by view type. Buttons use the position directly
        // as an index into getMyMusicItems(), while tracks skip all items plus the header, so with
        // six items position 7 maps to track 7 - 6 - 1 = 0.
        if (holder instanceof ButtonItem) {
            ((ButtonItem) holder).bindView(mMyMusicAdapterModel.getMyMusicItems().get(position), position);
        } else if (holder instanceof TrackItem) {
            ((TrackItem) holder).bindView(mMyMusicAdapterModel.getTrackByPosition(position - mMyMusicAdapterModel.getMyMusicItems().size() - 1));
        } else if (holder instanceof HeaderItem) {
            ((HeaderItem) holder).bindView();
        }
    }

    @Override
    public int getItemCount() {
        // One row for each item and each track, plus one for the header; six items and ten tracks
        // give 17 rows.
        return mMyMusicAdapterModel.getTracksCount() + mMyMusicAdapterModel.getMyMusicItemsCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The split uses fixed numbers rather than the model's item count: 0 to 5 are buttons, 6
        // is the header and the rest are tracks. The track offsets in onBindViewHolder and in the
        // row tap handler line up with this split when the model holds six items.
        if (position < 6) {
            return VIEW_BUTTON;
        } else if (position == 6) {
            return VIEW_HEADER;
        } else {
            return VIEW_TRACK;
        }
    }


    /**
     * Row for one track showing cover, title, artist, an optional subtitle, offline status and a
     * context-menu button. ButterKnife fills its views in the constructor.
     */
    final class TrackItem extends RecyclerView.ViewHolder {

        View itemView;

        @BindView(R.id.list_row_draganddrop_touchview)
        GripView listRowDraganddropTouchview;
        @BindView(R.id.imgCover)
        ImageView imgCover;
        @BindView(R.id.vShadow)
        View vShadow;
        @BindView(R.id.imgOfflineIndicator)
        ImageView imgOfflineIndicator;
        @BindView(R.id.ibContextMenu)
        ImageButton ibContextMenu;
        @BindView(R.id.imgRemove)
        ImageView imgRemove;
        @BindView(R.id.llButtons)
        LinearLayout llButtons;
        @BindView(R.id.txtTrackName)
        TextView txtTrackName;
        @BindView(R.id.txtTrackSubtitle)
        TextView txtTrackSubtitle;
        @BindView(R.id.txtArtist)
        TextView txtArtist;
        @BindView(R.id.rootView)
        RelativeLayout rootView;

        /**
         * When false, bindView hides the offline indicator instead of letting TrackStatusHelper
         * set it.
         */
        boolean showDownloadIndicator = true;

        TrackItem(View view) {
            super(view);
            this.itemView = view;
            // Fills the @BindView fields from the inflated row, so a missing id fails here rather
            // than at bind time.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Runs on every bind, so listeners, colours, images and visibility are all set again for
         * the new track instead of carrying over from the recycled row.
         */
        private void bindView(final Track currentTrack) {

            itemView.setOnClickListener((v) -> {
                long currentClickTime = System.currentTimeMillis();
                // The timestamp only moves on accepted taps. Taps at 0, 200 and 350 ms accept the
                // first and third, because 200 - 0 is under 300 and 350 - 0 is not.
                if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                    // skip Click
                } else {
                    mLastClickTime = currentClickTime;
                    // The position is read at tap time and turned from an adapter position into a
                    // track index by removing the items and the header.
                    mOnItemClickListener.onTrackClicked(currentTrack, getAdapterPosition() - mMyMusicAdapterModel.getMyMusicItemsCount() - 1, v);
                }

            });

            // Menu taps use the same debounce timestamp as row taps and are passed on as a long
            // click.
            ibContextMenu.setOnClickListener((v) -> {
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                    // skip Click
                } else {
                    mLastClickTime = currentClickTime;
                    mOnItemClickListener.onTrackLongClicked(currentTrack, v);
                }
            });

            Drawable drawable = itemView.getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // users of the same resource.
            drawable.mutate().setColorFilter(itemView.getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
            ibContextMenu.setImageDrawable(drawable);

            txtTrackName.setText(currentTrack.title);
            String trackId = PlaybackController.get().getCurrentTrackId();

            // If either the playing id or this track's id is "-1", the title keeps the normal
            // colour with no comparison. Otherwise only a track whose id equals the playing id
            // gets the selected colour.
            if ("-1".equals(trackId) || "-1".equals(currentTrack.getId())) {
                txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.primary_font));
            } else {
                if (trackId.equals(currentTrack.getId())) {
                    txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.selected_track));
                } else {
                    txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.primary_font));
                }
            }

            txtArtist.setText(currentTrack.artistTitle);

            int placeHolder;

            // Devices at Honeycomb or later get the 128 placeholder, and older ones get the 48.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                placeHolder = R.drawable.cover_stub_128;
            } else {
                placeHolder = R.drawable.cover_stub_48;
            }
            if (ValidationUtils.present(currentTrack.coverUrl)) {
                // The cover is requested at the cover_m dimension, truncated to whole pixels, for
                // both width and height.
                float scaleSize = itemView.getContext().getResources().getDimension(R.dimen.cover_m);
                GlideUtils.load(itemView.getContext(), currentTrack.coverUrl, (int) (scaleSize), (int) (scaleSize), placeHolder, imgCover);
            } else {
                // Cancels any Glide load still pending on this recycled view so it cannot replace
                // the placeholder later.
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(placeHolder);
            }

            txtTrackSubtitle.setVisibility(View.GONE);
            // When ValidationUtils.present rejects the subtitle, the line is GONE and takes no
            // space in the row.
            if (!ValidationUtils.present(currentTrack.subtitle)) {
                txtTrackSubtitle.setVisibility(View.GONE);
            } else {
                txtTrackSubtitle.setVisibility(View.VISIBLE);
                txtTrackSubtitle.setText(currentTrack.subtitle);
            }
            if (showDownloadIndicator) {
                TrackStatusHelper.setStatusIndicator(currentTrack, imgOfflineIndicator, itemView.getContext());
            } else {
                imgOfflineIndicator.setVisibility(View.GONE);
            }

            // A tap on the cover opens the artist screen for this track. It is separate from the
            // row tap and has no debounce.
            imgCover.setOnClickListener((v) -> {
                Intent intent = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(), currentTrack);
                itemView.getContext().startActivity(intent);
            });

            // The row-wide font overrides run first, and the title and artist get their own fonts
            // last so those calls are the ones left in place.
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.RobotoRegular);
            TypefaceUtils.applyTypeFont(txtTrackName, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.SFUIDisplayRegular);
        }
    }

    /**
     * Single section header row whose text is always the recently_played string.
     */
    public final class HeaderItem extends RecyclerView.ViewHolder {

        View itemView;
        @BindView(R.id.txtSubheader)
        TextView txtSubheader;
        @BindView(R.id.rlTitle)
        RelativeLayout rlTitle;

        HeaderItem(View view) {
            super(view);
            this.itemView = view;
            ButterKnife.bind(this, itemView);
        }

        private void bindView() {
            txtSubheader.setText(itemView.getContext().getResources().getString(R.string.recently_played));
            TypefaceUtils.applyTypeFont(txtSubheader, TypefaceUtils.FontType.SFUIDisplaySemibold);
        }

    }


    /**
     * Shortcut row showing an item's icon and text, with an arrow tinted in the primary font
     * colour.
     */
    public final class ButtonItem extends RecyclerView.ViewHolder {

        View itemView;
        @BindView(R.id.ivLogo)
        ImageView ivLogo;
        @BindView(R.id.txtSubheader)
        TextView txtSubheader;
        @BindView(R.id.ivRight)
        ImageView ivRight;

        ButtonItem(View view) {
            super(view);
            this.itemView = view;
            ButterKnife.bind(this, itemView);
        }

        /**
         * position is the adapter position captured at bind time, and it decides which screen the
         * click opens.
         */
        private void bindView(MyMusicItem myMusicItem, int position) {
            ivLogo.setImageResource(myMusicItem.resId);
            txtSubheader.setText(myMusicItem.text);

            TypefaceUtils.applyTypeFont(txtSubheader, TypefaceUtils.FontType.SFUIDisplayRegular);

            Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.ic_white_arrow);
            drawable.mutate().setColorFilter(itemView.getContext().getResources().getColor(R.color.primary_font), PorterDuff.Mode.SRC_ATOP);
            ivRight.setImageDrawable(drawable);

            itemView.setOnClickListener((v) -> {
                // Only a non-visitor with a subscription is taken to a screen; anyone else gets
                // the blur dialog.
                if (!LoginManager.get().isVisitor() && LoginManager.get().hasSubscription()) {
                    // Positions 0 to 4 open ContentActivity with ContentType 3, 0, 2, 7 and 1 in
                    // that order, position 5 opens LocalFilesActivity, and any other position does
                    // nothing.
                    if (position == 0) {
                        Intent intent = new Intent(itemView.getContext(), ContentActivity.class);
                        intent.putExtra("ContentType", 3);
                        itemView.getContext().startActivity(intent);
                    } else if (position == 1) {
                        Intent intent = new Intent(itemView.getContext(), ContentActivity.class);
                        intent.putExtra("ContentType", 0);
                        itemView.getContext().startActivity(intent);
                    } else if (position == 2) {
                        Intent intent = new Intent(itemView.getContext(), ContentActivity.class);
                        intent.putExtra("ContentType", 2);
                        itemView.getContext().startActivity(intent);
                    } else if (position == 3) {
                        Intent intent = new Intent(itemView.getContext(), ContentActivity.class);
                        intent.putExtra("ContentType", 7);
                        itemView.getContext().startActivity(intent);
                    } else if (position == 4) {
                        Intent intent = new Intent(itemView.getContext(), ContentActivity.class);
                        intent.putExtra("ContentType", 1);
                        itemView.getContext().startActivity(intent);
                    } else if (position == 5) {
                        Intent intent = new Intent(itemView.getContext(), LocalFilesActivity.class);
                        itemView.getContext().startActivity(intent);
                    }
                } else {
                    AlertDialogContextMenu.createBlurDialog(mContext);
                }

            });
        }
    }


    /**
     * onTrackClicked receives the track index, not the adapter position. The boolean returned by
     * onTrackLongClicked is not used by this adapter.
     */
    public interface OnItemClickListener {
        void onTrackClicked(Track track, int position, View v);
        boolean onTrackLongClicked(Track track, View v);
    }


}
