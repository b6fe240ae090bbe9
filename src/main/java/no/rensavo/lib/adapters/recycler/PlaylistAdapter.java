/*
 * Feeds a RecyclerView with one header row followed by one row per playlist track taken from a
 * PlaylistAdapterModel. Adapter position 0 is always the header and position p is track p-1 of the
 * model, so every position calculation is shifted by one. The header shows cover, title, follower
 * and song counts, a play or pause button and a follow button. Track rows show title, artist,
 * cover and offline status, and in edit mode swap their menu button for a drag grip and a remove
 * button. Taps go to the OnItemClickListener set through setOnItemClickListener. Drag and delete
 * go to the OnDragDeleteListener given at construction. Playback state read from
 * PlaybackController decides the header icon and which row is highlighted.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import com.bumptech.glide.Glide;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

import java.util.List;

import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.interfaces.OnDragDeleteListener;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.PlaylistAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.DimenUtils;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;
import no.rensavo.lib.utils.TrackStatusHelper;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.ScalingImageView;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns one of these two values, and onCreateViewHolder inflates a different
     * layout for each.
     */
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_TRACK = 1;


    private PlaylistAdapterModel mPlaylistAdapterModel;
    private LayoutInflater mInflater;
    /**
     * Debounce window in milliseconds for taps on track rows and their menu buttons.
     */
    private static final long CLICK_TIME_INTERVAL = 300;
    /**
     * Starts at construction time rather than zero, so taps arriving within 300 ms of creating the
     * adapter are ignored as well. It is shared by every row and by both the row and menu-button
     * handlers.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * The header and track click lambdas call this listener without a null check, so it has to be
     * set before the first tap.
     */
    private PlaylistAdapter.OnItemClickListener mOnItemClickListener;
    private OnDragDeleteListener onDragDeleteListener;
    private boolean editMode = false;

    /**
     * The context only serves to obtain the inflater. Rows later use their own view's context for
     * resources and starting activities.
     */
    public PlaylistAdapter(Context context, PlaylistAdapterModel playlistAdapterModel, OnDragDeleteListener onDragDeleteListener) {
        mInflater = LayoutInflater.from(context);
        mPlaylistAdapterModel = playlistAdapterModel;
        this.onDragDeleteListener = onDragDeleteListener;
    }

    /**
     * Returning early when the mode is unchanged avoids a full rebind. Otherwise
     * notifyDataSetChanged rebinds every row so each TrackItem reapplies the visibility of its
     * menu button, grip and remove button.
     */
    public void setEditMode(boolean value) {
        if (editMode == value) {
            return;
        }
        editMode = value;
        notifyDataSetChanged();
    }

    public boolean getEditMode(){
        return editMode;
    }


    public void setOnItemClickListener(PlaylistAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_HEADER) {
            View view = mInflater.inflate(R.layout.view_album_header_new, parent, false);
            return new HeaderItem(view);
        } else {
            View view = mInflater.inflate(R.layout.listitem_simple_track_my_music, parent, false);
            return new TrackItem(view);
        }
    }

    /**
     * The header binds from the whole PlaylistType and ignores position. Track rows subtract one,
     * so position 3 shows model track 2.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderItem) {
            ((HeaderItem) holder).bindView(mPlaylistAdapterModel.getPlaylistType());
        } else if (holder instanceof TrackItem) {
            ((TrackItem) holder).bindView(mPlaylistAdapterModel.getTrackByPosition(position - 1), editMode);
        }

    }

    @Override
    public int getItemCount() {
        // The extra one is the header, so an empty playlist still yields a count of 1 and shows
        // the header alone.
        return mPlaylistAdapterModel.getTrackCount() + 1;
    }

    /**
     * Scans the list for a track whose id equals the current playback track id. It returns true at
     * the first match and false for an empty list or no match. The header uses it to decide
     * between play and pause.
     */
    private boolean haveTrack(List<Track> trackList) {
        for (int i = 0; i < trackList.size(); i++) {
            if (trackList.get(i).id.equals(PlaybackController.get().getCurrentTrackId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_HEADER;
        } else {
            return VIEW_TRACK;
        }
    }

    /**
     * Holder for position 0. Its views are filled by the ButterKnife binding in the constructor.
     */
    public final class HeaderItem extends RecyclerView.ViewHolder {

        @BindView(R.id.imgCover)
        ScalingImageView imgCover;
        @BindView(R.id.ibPlay)
        ImageView ibPlay;
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvDescription)
        TextView tvDescription;
        @BindView(R.id.btnFavourite)
        Button btnFavourite;

        View itemView;

        /**
         * Per-holder flag so the cover is loaded only on the first bind. Later rebinds, such as
         * those from setEditMode, keep the image already shown.
         */
        private boolean isLoaded = false;

        HeaderItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final PlaylistType playlistType) {
            tvTitle.setText(playlistType.getPlaylistInfo().title);
            // The header cover is the first track's cover, so a playlist with no tracks never
            // loads an image here and isLoaded stays false until tracks appear.
            if (playlistType.getTracks().size() > 0 && !isLoaded) {
                GlideUtils.loadRounded(itemView.getContext(), playlistType.getTracks().get(0).coverUrl, R.drawable.cover_stub_512, imgCover, R.color.main_background, RoundCornersTransform.ALL);
                isLoaded = true;
            }

            // With followers the text reads like "12 followers | 30 songs" for 12 followers and 30
            // tracks. With zero followers only "30 songs" is shown. The words come from string
            // resources.
            if (playlistType.getPlaylistInfo().favouritees_count > 0) {
                tvDescription.setText(playlistType.getPlaylistInfo().favouritees_count + " " + itemView.getContext().getResources().getString(R.string.followers) + " | " + playlistType.getTracks().size() + " " + itemView.getContext().getResources().getString(R.string.mm_songs));
            } else {
                tvDescription.setText(playlistType.getTracks().size() + " " + itemView.getContext().getResources().getString(R.string.mm_songs));
            }


            // The cover is made a square half the display width. A 1080 px wide screen gives a 540
            // by 540 image, centred horizontally with a 20 dp top margin.
            WindowManager wm = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.x / 2, size.x / 2);

            params.setMargins(0, (int) DimenUtils.dpToPx(20), 0, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            imgCover.setLayoutParams(params);

            // Only a present, true isFavourite shows the unfollow label. A missing or false value
            // shows follow.
            if (ValidationUtils.present(playlistType.getPlaylistInfo().isFavourite) && playlistType.getPlaylistInfo().isFavourite) {
                btnFavourite.setText(R.string.unfollow);
            } else {
                btnFavourite.setText(R.string.follow);
            }

            btnFavourite.setOnClickListener(v -> mOnItemClickListener.onFavouriteClicked());

            // Tracks whether the play icon is shown. It stays true unless the pause branch below
            // clears it.
            boolean showPlay = true;

            int paddingTopBottom = (int) itemView.getContext().getResources().getDimension(R.dimen.padding_ml);
            int paddingLeftRight = (int) itemView.getContext().getResources().getDimension(R.dimen.padding_m);


            // Pause is shown only when this playlist contains the current track and playback is
            // running or still fetching its URL. In every other case play is shown. The play icon
            // gets the larger padding_ml value on its left side, while pause uses padding_m on
            // both sides.
            if (haveTrack(playlistType.getTracks())) {
                if (PlaybackController.get().isPlaying() || PlaybackController.get().isFetchingUrl()) {
                    // Show pause
                    ibPlay.setImageResource(R.drawable.pause_icon);
                    showPlay = false;
                    ibPlay.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
                } else {
                    // Show play
                    ibPlay.setImageResource(R.drawable.play_icon);
                    ibPlay.setPadding(paddingTopBottom, paddingTopBottom, paddingLeftRight, paddingTopBottom);
                }
            } else {
                // Show play
                ibPlay.setImageResource(R.drawable.play_icon);
                ibPlay.setPadding(paddingTopBottom, paddingTopBottom, paddingLeftRight, paddingTopBottom);
            }


            // The lambda needs an effectively final copy. The listener therefore receives the icon
            // state from the last bind, so the header must be rebound after playback changes to
            // stay accurate.
            final boolean showPlay1 = showPlay;
            ibPlay.setOnClickListener(v -> {
                mOnItemClickListener.onPlayClicked(showPlay1);
            });

            TypefaceUtils.applyTypeFont(tvDescription, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(tvTitle, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(btnFavourite, TypefaceUtils.FontType.SFUIDisplayMedium);
        }
    }

    /**
     * Holder for every position after 0. It binds one Track and the current edit mode.
     */
    final class TrackItem extends RecyclerView.ViewHolder {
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
         * Left true in this adapter, so bindView always hands the offline indicator to
         * TrackStatusHelper.
         */
        boolean showDownloadIndicator = true;

        View itemView;

        TrackItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Listeners are reattached on every bind because a recycled holder must act on the track
         * it now shows, not the one it was created for.
         */
        private void bindView(final Track track, boolean isEditMode) {

            itemView.setOnClickListener(v -> {
                // Preventing rapid clicking
                long time = System.currentTimeMillis();
                // The timestamp is shared with the menu button and with every other row. Example:
                // a tap at t=1000 is handled, a tap at 1200 is dropped without updating the time,
                // and a tap at 1350 is handled because 350 ms have passed.
                if (time - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = time;
                // Converts the adapter position back to the track index by removing the header
                // offset.
                mOnItemClickListener.onTrackClicked(track, getAdapterPosition() - 1, v);
            });

            ibContextMenu.setOnClickListener(v -> {
                // Preventing rapid clicking
                long time = System.currentTimeMillis();
                if (time - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = time;
                mOnItemClickListener.onTrackLongClicked(track, v);
            });

            // mutate() gives this row its own drawable state, so the colour filter does not tint
            // other users of the same resource.
            Drawable drawable = itemView.getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
            drawable.mutate().setColorFilter(itemView.getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
            ibContextMenu.setImageDrawable(drawable);

            txtTrackName.setText(track.title);

            String currentTrackId = PlaybackController.get().getCurrentTrackId();

            // Only a real id equal to the current track highlights the row. The value "-1" on
            // either side is treated as no match.
            if (!"-1".equals(currentTrackId) && !"-1".equals(track.getId()) && track.getId().equals(currentTrackId)) {
                // Highlight selected track
                txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.selected_track));
            } else {
                txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.primary_font));
            }


            txtArtist.setText(track.artistTitle);

            // Load track cover

            int stubRes = R.drawable.cover_stub_48;
            // Devices at API level 11 or above get the larger cover placeholder.
            if (Build.VERSION.SDK_INT >= 11) {
                stubRes = R.drawable.cover_stub_128;
            }

            // Without a cover URL, the pending Glide request is cleared before the stub is set, so
            // a recycled row cannot later receive the previous track's cover.
            if (ValidationUtils.present(track.coverUrl)) {
                float m_size = itemView.getContext().getResources().getDimension(R.dimen.cover_m);
                GlideUtils.load(itemView.getContext(), track.coverUrl, (int) m_size, (int) m_size, stubRes, imgCover);
            } else {
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(stubRes);
            }

            txtTrackSubtitle.setVisibility(View.GONE);

            // The subtitle row is shown only when the track has a subtitle, and hidden otherwise
            // so a recycled row does not keep old text visible.
            if (!ValidationUtils.present(track.subtitle)) {
                txtTrackSubtitle.setVisibility(View.GONE);
            } else {
                txtTrackSubtitle.setVisibility(View.VISIBLE);
                txtTrackSubtitle.setText(track.subtitle);
            }

            if (showDownloadIndicator) {
                TrackStatusHelper.setStatusIndicator(track, imgOfflineIndicator, itemView.getContext());
            } else {
                imgOfflineIndicator.setVisibility(View.GONE);
            }

            // Tapping the cover opens the artist albums screen for this track, using the row's own
            // context.
            imgCover.setOnClickListener(v -> {
                Intent intent1 = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(), track);
                itemView.getContext().startActivity(intent1);
            });

            // In edit mode the menu button gives way to the drag grip and the remove button.
            // Outside it, the reverse applies. setEditMode triggers a rebind so every row passes
            // through here.
            if (isEditMode) {
                ibContextMenu.setVisibility(View.GONE);
                listRowDraganddropTouchview.setVisibility(View.VISIBLE);
                imgRemove.setVisibility(View.VISIBLE);
            } else {
                ibContextMenu.setVisibility(View.VISIBLE);
                listRowDraganddropTouchview.setVisibility(View.GONE);
                imgRemove.setVisibility(View.GONE);
            }

            // Passes the holder itself so the listener can find the row to delete.
            imgRemove.setOnClickListener(v ->  onDragDeleteListener.onDelete(this));


            // A finger going down on the grip starts a drag through the listener. Returning false
            // leaves the event unconsumed, so the grip's normal touch handling still runs.
            listRowDraganddropTouchview.setOnTouchListener((v, event) -> {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        if (onDragDeleteListener != null) {
                            onDragDeleteListener.onStartDrag(this);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            });


            // The fonts are applied in order and each call overrides the last. Text views end up
            // in Roboto, except the track name and artist, which get their SF UI faces last.
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.RobotoRegular);

            TypefaceUtils.applyTypeFont(txtTrackName, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.SFUIDisplayRegular);
        }

    }

    public interface OnItemClickListener {
        void onPlayClicked(boolean showPlay);

        void onTrackClicked(Track track, int position, View view);

        void onFavouriteClicked();

        boolean onTrackLongClicked(Track track, View view);

        void notifyAdapter();
    }
}
