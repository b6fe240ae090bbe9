/*
 * Feeds a RecyclerView with one flat list of rows for an album screen: a header, the album's
 * tracks, an optional review title with reviews, one or more album carousels and an optional
 * artist bio, all read from a shared ArtistAlbumAdapterModel. getItemViewType maps each position
 * to a row kind using the model's counts, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder turns the position back into an index into the model's lists. The
 * holders are inner classes, so they read the adapter's model, context and listener. User actions
 * leave through OnItemClickListener, and track and carousel taps share one 300 ms debounce
 * timestamp.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.DescriptionActivity;
import no.rensavo.lib.adapters.AlbumsV2Adapter;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.ArtistBio;
import no.rensavo.lib.model.Review;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.ArtistAlbumAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.DimenUtils;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;
import no.rensavo.lib.utils.TrackStatusHelper;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.OffsetBeen;
import no.rensavo.lib.views.ScalingImageView;
import org.lucasr.twowayview.TwoWayView;

public class ArtistAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType: onCreateViewHolder picks a layout for each kind and
     * onBindViewHolder picks a holder branch. The numbers only need to be distinct.
     */
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_TRACK = 1;
    private static final int VIEW_TITLE = 2;
    private static final int VIEW_SECTION = 3;
    private static final int VIEW_BIO = 4;
    private static final int VIEW_REVIEW = 5;


    /**
     * Source of all rows: its counts decide the row layout, and the holders read the album,
     * tracks, reviews, carousels and bio from it.
     */
    private ArtistAlbumAdapterModel mArtistAlbumAdapterModel;

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Minimum gap in milliseconds between two accepted taps on tracks, track menus or carousel
     * items.
     */
    private static final long CLICK_TIME_INTERVAL = 300;
    /**
     * Shared by the click handlers of every holder, so an accepted tap anywhere restarts the
     * window for all of them. Because it starts at construction time, taps in the first 300 ms
     * after the adapter is built are dropped.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * Must be set before the user taps anything, because the header, track and carousel handlers
     * call it without a null check.
     */
    private OnItemClickListener mOnItemClickListener;

    private HashMap<Integer,OffsetBeen> offsetsMap;

    public ArtistAlbumAdapter(Context context,ArtistAlbumAdapterModel artistAlbumAdapterModel) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mArtistAlbumAdapterModel = artistAlbumAdapterModel;
        offsetsMap = new HashMap<>();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        // Only the six types from getItemViewType reach here, and each maps to its own layout and
        // holder; any other value would leave holder null.
        if (viewType == VIEW_TITLE) {
            view = mInflater.inflate(R.layout.item_title, parent, false);
            holder = new TitleItem(view);
        } else if (viewType == VIEW_HEADER) {
            view = mInflater.inflate(R.layout.view_album_header_new, parent, false);
            holder = new HeaderItem(view);
        } else if (viewType == VIEW_TRACK) {
            view = mInflater.inflate(R.layout.listitem_simple_track_my_music, parent, false);
            holder = new TrackItem(view);
        } else if (viewType == VIEW_SECTION) {
            view = mInflater.inflate(R.layout.view_home_section, parent, false);
            holder = new SectionItem(view);
        } else if (viewType == VIEW_REVIEW){
            view = mInflater.inflate(R.layout.view_album_footer_review, parent, false);
            holder = new ReviewItem(view);
        } else if (viewType == VIEW_BIO) {
            view = mInflater.inflate(R.layout.view_artist_bio,parent,false);
            holder = new BioItem(view);
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch turns the adapter position back into an index into a model list: tracks are
        // offset by the header row, and reviews by the header, the review title and the tracks.
        // Example: with 3 tracks the title sits at position 4 and the first review at 5, which
        // maps to review 5 - 2 - 3 = 0. The title row always shows the reviews string.
        if (holder instanceof HeaderItem) {
            ((HeaderItem) holder).bindView(mArtistAlbumAdapterModel.getAlbumType());
        } else if (holder instanceof TrackItem) {
            ((TrackItem) holder).bindView(mArtistAlbumAdapterModel.getTrackByPosition(position-1));
        } else if (holder instanceof TitleItem) {
           ((TitleItem) holder).bindView(mContext.getResources().getString(R.string.reviews));
        } else if (holder instanceof ReviewItem) {
            ((ReviewItem) holder).bindView(mArtistAlbumAdapterModel.getReviewByPosition(position - 2 - mArtistAlbumAdapterModel.getTrackCount()));
        } else if (holder instanceof SectionItem) {
            // Only the first carousel row, right after the reviews, can show similar albums. It
            // falls back to the artist's other albums when there are no similar ones, and every
            // later carousel row shows the other albums. Example: 3 tracks and a
            // getAllViewReviewCount() of 3 put the first carousel at 3 + 3 + 1 = 7.
            if (position == mArtistAlbumAdapterModel.getTrackCount() + mArtistAlbumAdapterModel.getAllViewReviewCount() + 1) {
                if (mArtistAlbumAdapterModel.getSimilarCount() != 0) {
                    ((SectionItem) holder).bindView(mArtistAlbumAdapterModel.getSimilarAlbums(), true);
                } else {
                    ((SectionItem) holder).bindView(mArtistAlbumAdapterModel.getOtherAlbums(), false);
                }
            } else {
                ((SectionItem) holder).bindView(mArtistAlbumAdapterModel.getOtherAlbums(), false);
            }
        } else if (holder instanceof BioItem) {
            ((BioItem) holder).bindView(mArtistAlbumAdapterModel.getBio());
        }
    }


    @Override
    public int getItemCount() {
        // Header + tracks + reviews + similar + other + bio, when there is one. Example: 3 tracks,
        // 2 reviews, 1 similar, 1 other and a bio give 1 + 3 + 2 + 1 + 1 + 1 = 9.
        return mArtistAlbumAdapterModel.getTrackCount() + 1 + mArtistAlbumAdapterModel.getAllViewReviewCount() + mArtistAlbumAdapterModel.getSimilarCount() + mArtistAlbumAdapterModel.getOtherCount() + (mArtistAlbumAdapterModel.getBio() != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // The ranges are tested in order. The header is at 0 and the tracks at 1..T. The title is
        // at T+1 when getAllViewReviewCount() (R) is non-zero, and the reviews are at T+2..T+R.
        // Carousels run from T+R+1 up to the row before the bio, and the bio comes last when there
        // is one. With R of 0 the title and review tests fail, so position T+1 falls to the
        // carousel test. Example: T=3, R=3, one similar, one other and a bio give 0 header, 1-3
        // tracks, 4 title, 5-6 reviews, 7-8 carousels and 9 bio.
        if (position == 0) {
            return VIEW_HEADER;
        }
        else if (position < mArtistAlbumAdapterModel.getTrackCount() + 1) {
            return VIEW_TRACK;
        }
        else if (position == mArtistAlbumAdapterModel.getTrackCount() + 1 && mArtistAlbumAdapterModel.getAllViewReviewCount() != 0) {
            return VIEW_TITLE;
        }
        else if (position > mArtistAlbumAdapterModel.getTrackCount()+1 && position < mArtistAlbumAdapterModel.getTrackCount() + mArtistAlbumAdapterModel.getAllViewReviewCount() + 1) {
            return VIEW_REVIEW;
        }
        else if (position >= mArtistAlbumAdapterModel.getTrackCount()+ mArtistAlbumAdapterModel.getAllViewReviewCount() + 1 && position < getItemCount() - (mArtistAlbumAdapterModel.getBio() != null ? 1 : 0)) {
            return VIEW_SECTION;
        } else {
            return VIEW_BIO;
        }
    }

    /**
     * Host callbacks for row taps. onTrackClicked gets the track's index in the track list, not
     * its adapter position. The flag passed to onPlayClicked is the negation of whether the album
     * counted as playing at the last bind.
     */
    public interface OnItemClickListener {
        void onSectionItemClicked(AlbumInfo albumInfo);
        void onFavouriteClicked();
        void onPlayClicked(boolean isPlay);
        void onTrackClicked(Track track, int position, View v);
        boolean onTrackLongClicked(Track track, View v);
        void onContextClick(AlbumInfo albumInfo, View view);
        void notifyAdapter();
    }

    /**
     * Top row: cover, play or pause button, title, follower and song counts, and the follow
     * toggle.
     */
    public final class HeaderItem extends RecyclerView.ViewHolder {
        View itemView;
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

        HeaderItem(View view) {
            super(view);
            itemView = view;
            ButterKnife.bind(this,itemView);
        }

        /**
         * Once this is true, later binds of this holder make no new cover request, whatever
         * coverUrl is at that point.
         */
        private boolean isLoaded = false;

        private void bindView(AlbumType albumType) {
            tvTitle.setText(albumType.getAlbumInfo().title);
            if (albumType.getAlbumInfo().coverUrl != null && !isLoaded) {
                GlideUtils.loadRounded(itemView.getContext(), albumType.getAlbumInfo().coverUrl, R.drawable.cover_stub_512, imgCover, R.color.main_color, RoundCornersTransform.ALL);
                isLoaded = true;
            }
            // Example: with 120 followers and 12 tracks the text is 120, the followers string, " |
            // ", 12 and the songs string.
            tvDescription.setText(albumType.getAlbumInfo().favouritees_count + " " + itemView.getContext().getResources().getString(R.string.followers) + " | " + albumType.getTracks().size() + " " + itemView.getContext().getResources().getString(R.string.mm_songs));

            // square cover, half the screen width
            final Display display = ((WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // On a display 1080 px wide the cover becomes 540 x 540 px, 20 dp below the top and
            // centred. Setting the params on every bind replaces whatever size the layout gave
            // imgCover.
            final Point size = new Point();
            display.getSize(size);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    size.x / 2,size.x / 2
            );
            layoutParams.setMargins(0, (int)DimenUtils.dpToPx(20f),0,0);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,1);
            imgCover.setLayoutParams(layoutParams);
            int paddingLeft;
            // The label changes to unfollow only when isFavourite is present and true; a missing
            // flag counts as not followed.
            if (ValidationUtils.present(albumType.getAlbumInfo().isFavourite) && albumType.getAlbumInfo().isFavourite) {
                btnFavourite.setText(R.string.unfollow);
            } else {
                btnFavourite.setText(R.string.follow);
            }

            btnFavourite.setOnClickListener(view -> mOnItemClickListener.onFavouriteClicked());

            int paddingLeftHard = (int)itemView.getContext().getResources().getDimension(R.dimen.padding_ml);
            paddingLeft = (int)itemView.getContext().getResources().getDimension(R.dimen.padding_m);
            final boolean isPlay;
            // isPlay is true only when the controller's current track belongs to this album and
            // playback is running or a stream URL is being fetched, so playing a track from
            // another album shows the play icon. The two icons differ only in left padding:
            // padding_m for pause and padding_ml for play.
            if (haveTrack(albumType.getTracks()) && (PlaybackController.get().isPlaying() || PlaybackController.get().isFetchingUrl())) {
                isPlay = true;
                ibPlay.setImageResource(R.drawable.pause_icon);
                ibPlay.setPadding(paddingLeft,paddingLeftHard,paddingLeft,paddingLeftHard);
            } else {
                isPlay = false;
                ibPlay.setImageResource(R.drawable.play_icon);
                ibPlay.setPadding(paddingLeftHard,paddingLeftHard,paddingLeft,paddingLeftHard);
            }
            // isPlay is captured at bind time, so the tap asks for the opposite of what the button
            // showed when it was last bound.
            ibPlay.setOnClickListener(view -> mOnItemClickListener.onPlayClicked(!isPlay));

            TypefaceUtils.applyTypeFont(tvDescription, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(tvTitle, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(btnFavourite, TypefaceUtils.FontType.SFUIDisplayMedium);
        }

    }

    /**
     * Scans the album's tracks in order for the controller's current track id. An empty list gives
     * false, and each track's id must be non-null because equals is called on it.
     */
    private boolean haveTrack(List<Track> trackList) {
        for (int i=0;i<trackList.size();i++) {
            if (trackList.get(i).id.equals(PlaybackController.get().getCurrentTrackId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Horizontal carousel of albums under a heading, used both for similar albums and for the
     * artist's other releases.
     */
    final class SectionItem extends RecyclerView.ViewHolder {
        View itemView;

        @BindView(R.id.txtSubheader)
        TextView txtSubheader;

        @BindView(R.id.ivRight)
        ImageView ivRight;

        @BindView(R.id.rlTitle)
        RelativeLayout rlTitle;

        @BindView(R.id.listView)
        TwoWayView listView;

        /**
         * The inner list adapter and the exact list object it was built from, kept so a bind can
         * decide whether a rebuild is needed.
         */
        AlbumsV2Adapter adapter;
        List<AlbumInfo> adapterList;

        SectionItem(View view) {
            super(view);
            this.itemView = view;
            ButterKnife.bind(this,itemView);
        }

        private void bindView(final List<AlbumInfo> albumInfoList, boolean isSimilar) {
            float paddingM = itemView.getContext().getResources().getDimension(R.dimen.padding_m);
            TypefaceUtils.applyTypeFont(txtSubheader, TypefaceUtils.FontType.SFUIDisplaySemibold);
            txtSubheader.setAllCaps(true);
            txtSubheader.setPadding((int)paddingM,(int)paddingM,(int)paddingM,(int)paddingM);
            txtSubheader.setGravity(Gravity.CENTER);
            listView.setOrientation(TwoWayView.Orientation.HORIZONTAL);
            // Sorts the caller's list in place by AlbumInfo's natural order before the click
            // handler and the inner adapter use it, so tap positions index the same order the
            // carousel shows.
            Collections.sort(albumInfoList);
            final String tag;
            // The heading names the current album for similar albums and its artist for other
            // releases, and the same text is stored as the list's tag.
            if (isSimilar) {
                tag = String.format(itemView.getContext().getResources().getString(R.string.similar_to), mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().title);
            } else {
                tag = String.format(itemView.getContext().getResources().getString(R.string.other_releases_by), mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().artist);
            }

            listView.setOnItemClickListener((parent, view, position, id) -> {

                long currentTime = System.currentTimeMillis();
                // Shares mLastClickTime with track taps, so a carousel tap within 300 ms of any
                // accepted track tap is dropped too.
                if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = currentTime;
                mOnItemClickListener.onSectionItemClicked(albumInfoList.get(position));

            });
            listView.setTag(tag);
            txtSubheader.setText(tag);
            listView.setItemMargin((int) paddingM);

            // The inner adapter is built whenever the list differs from the one it was built
            // with. Otherwise the bind just notifies it.
            if (adapter == null || adapterList != albumInfoList) {
                adapterList = albumInfoList;
                adapter = new AlbumsV2Adapter(mContext,R.layout.listitem_album_homescreen,albumInfoList);
                adapter.setShowDownloadIndicator(false);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

    }

    public final class ReviewItem extends RecyclerView.ViewHolder {
        View itemView;

        @BindView(R.id.ivScore)
        ImageView ivScore;

        @BindView(R.id.tvScore)
        TextView tvScore;

        @BindView(R.id.llScore)
        LinearLayout llScore;

        @BindView(R.id.tvPublisher)
        TextView tvPublisher;

        @BindView(R.id.tvText)
        TextView tvText;

        ReviewItem(View view) {
            super(view);
            this.itemView = view;
            ButterKnife.bind(this,itemView);
        }

        private void bindView(final Review review) {
            tvPublisher.setText(review.publication);
            // A usable URL must be non-null, non-empty and not the literal text null; when it is,
            // the publisher's parent opens it through ACTION_VIEW, and that parent must be a
            // RelativeLayout for the cast. Otherwise the listener is cleared, so a reused row does
            // not keep opening the previous review's URL.
            if (review.url != null && !review.url.equals("") && !review.url.equals("null")) {
                ((RelativeLayout) tvPublisher.getParent()).setOnClickListener(view -> {
                    Uri uri = Uri.parse(review.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    mContext.startActivity(intent);
                });
            } else {
                ((RelativeLayout) tvPublisher.getParent()).setOnClickListener(null);
            }
            // The title text is hidden when it is null, empty or the literal null, and shown
            // otherwise. Visibility is set in both cases because holders are reused.
            if (review.title == null || review.title.length() <= 0 | review.title.equals("null")) {
                tvText.setVisibility(View.GONE);
            } else {
                tvText.setVisibility(View.VISIBLE);
                tvText.setText(review.title);
            }
            // Dice images are used only when the scale's max parses to exactly 6, and any other
            // max shows the formatted score text. Example: max 6 with value 4 shows the fourth
            // dice image, while max 10 with value 8 shows the formatted text.
            if (Integer.valueOf(review.score.scale.max) > 6 || Integer.valueOf(review.score.scale.max) < 6) {
                ivScore.setVisibility(View.GONE);
                tvScore.setVisibility(View.VISIBLE);
                tvScore.setText(review.score.formatted);
            } else {
                ivScore.setVisibility(View.VISIBLE);
                tvScore.setVisibility(View.GONE);
                try {
                    // A value from 1 to 6 picks a dice image. Any other integer hides the image
                    // while tvScore also stays hidden, so no score shows. A value that does not
                    // parse as an integer lands in the catch, which shows the raw value as text.
                    switch (Integer.valueOf(review.score.value)) {
                        case 1:
                            ivScore.setImageResource(R.drawable.beat_dice_dark_01);
                            break;
                        case 2:
                            ivScore.setImageResource(R.drawable.beat_dice_dark_02);
                            break;
                        case 3:
                            ivScore.setImageResource(R.drawable.beat_dice_dark_03);
                            break;
                        case 4:
                            ivScore.setImageResource(R.drawable.beat_dice_dark_04);
                            break;
                        case 5:
                            ivScore.setImageResource(R.drawable.beat_dice_dark_05);
                            break;
                        case 6:
                            ivScore.setImageResource(R.drawable.beat_dice_dark_06);
                            break;
                        default:
                            ivScore.setVisibility(View.GONE);
                            break;
                    }
                } catch (Exception e) {
                    ivScore.setVisibility(View.GONE);
                    tvScore.setVisibility(View.VISIBLE);
                    tvScore.setText(review.score.value);
                }
            }
        }

    }

    public final class TitleItem extends RecyclerView.ViewHolder {
        View itemView;

        @BindView(R.id.tvTitle)
        TextView tvTitle;

        TitleItem(View view) {
            super(view);
            this.itemView = view;
            ButterKnife.bind(this,itemView);
        }

        private void bindView(final String title) {
            tvTitle.setText(title);
            TypefaceUtils.applyTypeFont(tvTitle, TypefaceUtils.FontType.Together);
            TypefaceUtils.applyTypeFont(tvTitle, TypefaceUtils.FontType.RobotoRegular);
        }
    }

    final class TrackItem extends RecyclerView.ViewHolder {

        /**
         * Starts true, so each bind lets TrackStatusHelper set the offline indicator; when false,
         * the indicator is hidden instead.
         */
        boolean showDownloadIndicator = true;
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


        TrackItem(View view) {
            super(view);
            itemView = view;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final Track track) {
            // Reports the index within the track list, which is the adapter position minus the
            // header row. The position is read at tap time, so later inserts or moves are taken
            // into account. Example: the row at adapter position 3 reports track 2.
            itemView.setOnClickListener(view -> {

                long currentTime = System.currentTimeMillis();
                if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = currentTime;
                mOnItemClickListener.onTrackClicked(track, getAdapterPosition() -1, view);

            });

            // The overflow button goes through onTrackLongClicked with the same debounce, and its
            // boolean result is not used here.
            ibContextMenu.setOnClickListener(view -> {

                long currentTime = System.currentTimeMillis();
                if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = currentTime;
                mOnItemClickListener.onTrackLongClicked(track, view);

            });


            Drawable contextUpLeftDrawable = itemView.getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
            // mutate() gives this row its own drawable state, so the main_color tint does not
            // spread to other users of the same resource.
            contextUpLeftDrawable.mutate().setColorFilter(itemView.getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
            ibContextMenu.setImageDrawable(contextUpLeftDrawable);

            txtTrackName.setText(track.title);

            String trackId = PlaybackController.get().getCurrentTrackId();

            // The title is highlighted only when both ids are real, meaning neither is the literal
            // -1, and they match. Otherwise the normal colour is set, which matters for reused
            // rows. The track's id must be non-null for the equals call.
            if (!"-1".equals(trackId)
                    && !"-1".equals(track.getId())
                    && track.getId().equals(trackId)) {
                txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.selected_track));
            } else {
                txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.primary_font));
            }

            txtArtist.setText(track.artistTitle);

            // Without a cover URL, clear() cancels any load still pending on this reused view
            // before the stub is set, so a previous track's cover cannot arrive afterwards.
            if (ValidationUtils.present(track.coverUrl)) {
                float coverSize = itemView.getContext().getResources().getDimension(R.dimen.cover_m);
                GlideUtils.load(itemView.getContext(),track.coverUrl,(int)coverSize,(int)coverSize, R.drawable.cover_stub_128,imgCover);
            } else {
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(R.drawable.cover_stub_128);
            }

            txtTrackSubtitle.setVisibility(View.GONE);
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

            // Tapping the cover opens ArtistAlbumsActivity for this track, apart from the row's
            // own tap handler.
            imgCover.setOnClickListener(v -> {
                Intent intentAlbum = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(),track);
                itemView.getContext().startActivity(intentAlbum);
            });

            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.RobotoRegular);


            // These run after the two whole-row overrides, so the title and artist get the last
            // font applied.
            TypefaceUtils.applyTypeFont(txtTrackName, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.SFUIDisplayRegular);


        }
    }

    final class BioItem extends RecyclerView.ViewHolder {
        View itemView;
        ArtistBio artistBio;

        @BindView(R.id.txtSubheader)
        TextView txtSubheader;

        @BindView(R.id.tvContent)
        TextView tvContent;

        @BindView(R.id.ibContent)
        ImageView ibContent;

        @BindView(R.id.rlBeat)
        RelativeLayout rlBeat;

        @BindView(R.id.tvSummary)
        TextView tvSummary;

        @BindView(R.id.rlLastFM)
        RelativeLayout rlLastFM;


        BioItem(View view) {
            super(view);
            itemView = view;
            ButterKnife.bind(this,view);
        }

        private void bindView(ArtistBio artistBio) {
            // A null bio hides the row, and getItemCount adds the bio row only when getBio() is
            // non-null.
            if (artistBio == null) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                this.artistBio = artistBio;
                String title = String.format(itemView.getResources().getString(R.string.about),mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().artist);
                txtSubheader.setText(title);

                // A source of beat shows the content block and hides the summary block, but the
                // content must be longer than 10 characters or the content block is hidden too.
                // Any other source, null included, hides the content block and shows the summary
                // only when it is longer than 10 characters. Example: a 10-character summary hides
                // both blocks.
                if (artistBio.source != null && artistBio.source.equals("beat")) {
                    rlLastFM.setVisibility(View.GONE);
                    if (artistBio.content != null && artistBio.content.length() > 10) {
                        tvContent.setText(Html.fromHtml(artistBio.content));
                        // Tapping the content block opens DescriptionActivity with the artist name
                        // and the full content.
                        rlBeat.setOnClickListener(view -> {
                            Intent intent = DescriptionActivity.getLaunchIntent(itemView.getContext(),mArtistAlbumAdapterModel.getAlbumType().getAlbumInfo().artist,artistBio.content);
                            itemView.getContext().startActivity(intent);
                        });
                    } else {
                        rlBeat.setVisibility(View.GONE);
                    }
                } else {
                    rlBeat.setVisibility(View.GONE);
                    if (artistBio.summary == null || artistBio.summary.length() <= 10) {
                        rlLastFM.setVisibility(View.GONE);
                    } else {
                        tvSummary.setText(Html.fromHtml(artistBio.summary));
                        // LinkMovementMethod makes links in the rendered HTML summary tappable.
                        tvSummary.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }
        }
    }

}
