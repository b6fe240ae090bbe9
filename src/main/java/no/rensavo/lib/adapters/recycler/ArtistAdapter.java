/*
 * Shows an artist page as one list: a header row for the artist, a title row and rows for albums,
 * then a title row and rows for tracks, all read from an ArtistAdapterModel. getItemViewType maps
 * each position to a row kind by arithmetic on the model's album and track counts,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it using the same
 * offsets to index the model. Most row clicks go to an OnItemClickListener after a debounce that
 * shares one timestamp across all rows. The follow button edits the artist and rebinds the header.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.ArtistAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TrackStatusHelper;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds returned by getItemViewType; VIEW_ALBUM and VIEW_TRACKS are also the list type
     * passed to onViewAllClicked.
     */
    public static final int  VIEW_HEADER = 0;
    public static final int  VIEW_TITLE = 1;
    public static final int  VIEW_ALBUM = 2;
    public static final int  VIEW_TRACKS = 3;

    /**
     * Minimum gap in milliseconds between two accepted clicks, measured against mLastClickTime.
     */
    private static final long CLICK_TIME_INTERVAL = 300;

    private ArtistAdapterModel mArtistAdapterModel;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater mInflater;
    /**
     * Time of the last accepted click, shared by every holder of this adapter, so a tap on one row
     * can block a tap on another. Starting at construction time means taps in the first 300 ms are
     * ignored. Example: a click at 1000 is accepted, one at 1200 is dropped (200 < 300), one at
     * 1350 is accepted (350 after 1000).
     */
    private long              mLastClickTime = System.currentTimeMillis();

    public ArtistAdapter(Context context, ArtistAdapterModel artistAdapterModel) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mArtistAdapterModel = artistAdapterModel;
    }


    /**
     * Set this before rows can be clicked, since the click handlers call the listener without
     * checking it for null.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the four constants, such as the -1 from getItemViewType, leaves
        // this null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_HEADER) {

            View v = mInflater.inflate(R.layout.listitem_artist_header, parent, false);
            holder = new HeaderItem(v);

        } else if(viewType == VIEW_TITLE) {

            View v = mInflater.inflate(R.layout.item_title_view_all, parent, false);
            holder = new TitleItem(v);

        } else if (viewType == VIEW_ALBUM) {

            View v = mInflater.inflate(R.layout.listitem_data_grid, parent, false);
            holder = new AlbumItem(v);

        } else if (viewType == VIEW_TRACKS) {

            View v = mInflater.inflate(R.layout.listitem_simple_track, parent, false);
            holder = new TrackItem(v);

        }
        return holder;
    }

    /**
     * Indexes the model with the same offsets getItemViewType uses: album rows start after the
     * header and the albums title, so position 2 is album 0; track rows also skip the albums and
     * both titles, so with 3 albums position 5 is track 0 (5 - 2 - 3).
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A title at position 1 gets the albums heading only when there are albums; a title at
        // albumsCount + 1 gets the songs heading when there are tracks. With no albums both
        // positions are 1, so the first test fails and the second picks songs. A title row
        // matching neither test is not rebound.
        if (holder instanceof TitleItem) {
            if (position == 1 && mArtistAdapterModel.getAlbumsCount() > 0) {
                ((TitleItem) holder).bindView(VIEW_ALBUM);
            } else if (position == (mArtistAdapterModel.getAlbumsCount() + 1)
                    && mArtistAdapterModel.getTracksCount() > 0) {
                ((TitleItem) holder).bindView(VIEW_TRACKS);
            }
        } else if (holder instanceof AlbumItem) {
            ((AlbumItem) holder).bindView(mArtistAdapterModel.getAlbumByPosition(position - 2));
        } else if (holder instanceof TrackItem) {
            ((TrackItem) holder).bindView(mArtistAdapterModel.getTrackByPosition(
                    position - 2 - mArtistAdapterModel.getAlbumsCount()));
        } else if (holder instanceof HeaderItem) {
            ((HeaderItem) holder).bindView(mArtistAdapterModel.getArtist());
        }
    }

    @Override
    public int getItemCount() {
        // The model's count decides how many rows exist; positions past the track range get -1
        // from getItemViewType.
        return mArtistAdapterModel.getCount();
    }

    // Rows: header, albums title, albums, tracks title, tracks.
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);

        // Trace with 3 albums and 4 tracks: 0 is the header, 1 and 4 are titles, 2 and 3 are
        // albums (below 4), 5 to 7 are tracks (below 8), and 8 or more falls through. With 0
        // albums, 1 is the only title and tracks start at 2.
        if (position == 0) {
            return VIEW_HEADER;
        } else if (position == 1 || position == (mArtistAdapterModel.getAlbumsCount() + 1)) {
            return VIEW_TITLE;
        } else if (position > 1 && position < (mArtistAdapterModel.getAlbumsCount() + 1)) {
            return VIEW_ALBUM;
        } else if (position > (mArtistAdapterModel.getAlbumsCount() + 1)
                && position < (mArtistAdapterModel.getAlbumsCount()
                + mArtistAdapterModel.getTracksCount() + 1)) {
            return VIEW_TRACKS;
        }

        // Returned for positions outside every range; onCreateViewHolder has no branch for this
        // value.
        return -1;
    }

    /**
     * Holds a section heading row; bindView sets its text and its View all action for either the
     * albums or the songs section.
     */
    public final class TitleItem extends RecyclerView.ViewHolder {
        @BindView(R.id.txtSubheader)
        TextView      txtSubheader;
        @BindView(R.id.txtViewAll)
        TextView      txtViewAll;
        @BindView(R.id.separator)
        View          separator;
        @BindView(R.id.rlTitle)
        RelativeLayout rlTitle;

        View itemView;

        TitleItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Fills the @BindView fields from itemView; bindView relies on them being set.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Any type other than VIEW_ALBUM or VIEW_TRACKS keeps the current heading text but still
         * installs the View all listener.
         */
        private void bindView(final int type) {
            if (type == VIEW_ALBUM) {
                txtSubheader.setText(R.string.mm_albums);
            } else if (type == VIEW_TRACKS) {
                txtSubheader.setText(R.string.mm_songs);
            }

            // The type is captured by the listener, so a recycled row reports the section it was
            // last bound for.
            txtViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    // Drops the click if any row accepted one less than CLICK_TIME_INTERVAL ago;
                    // only accepted clicks move the shared timestamp.
                    if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentTime;

                    mOnItemClickListener.onViewAllClicked(type);
                }
            });
        }
    }

    /**
     * Holds one album row of the grid layout; bindView fills cover, title and artist and wires the
     * row and menu clicks to the listener.
     */
    final class AlbumItem extends RecyclerView.ViewHolder {
        @BindView(R.id.imgCover)
        ImageView     imgCover;
        @BindView(R.id.txtAlbum)
        TextView      txtAlbum;
        @BindView(R.id.txtArtist)
        TextView      txtArtist;
        @BindView(R.id.ibContextMenu)
        ImageButton     ibContextMenu;

        View itemView;

        AlbumItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final AlbumInfo albumInfo) {
            // Row clicks pass the shared debounce before reaching onAlbumClicked with the album
            // bound at that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentTime;

                    mOnItemClickListener.onAlbumClicked(albumInfo);
                }
            });

            txtAlbum.setText(albumInfo.title);

            txtArtist.setText(albumInfo.artist);

            TypefaceUtils.applyTypeFont(txtAlbum,
                    TypefaceUtils.FontType.TelenorLight);

            TypefaceUtils.applyTypeFont(txtArtist,
                    TypefaceUtils.FontType.TelenorLight);

            TypefaceUtils.applyTypeFont(txtAlbum,
                    TypefaceUtils.FontType.AkzidenzGroteskBEBold);

            TypefaceUtils.applyTypeFont(txtArtist,
                    TypefaceUtils.FontType.AkzidenzGroteskBERegular);

            TypefaceUtils.applyTypeFont(txtAlbum,
                    TypefaceUtils.FontType.RobotoLight);

            TypefaceUtils.applyTypeFont(txtArtist,
                    TypefaceUtils.FontType.RobotoLight);

            // The menu button reports through onAlbumLongClicked and ignores its boolean result.
            ibContextMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentTime;

                    mOnItemClickListener.onAlbumLongClicked(albumInfo, v);
                }
            });

            // The menu button is hidden on every bind, so its listener fires only if something
            // else makes it visible.
            ibContextMenu.setVisibility(View.GONE);
            // Album rows use the 256 stub from API 11 on and the 128 stub below.
            int placeholderRes = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                    R.drawable.cover_stub_256
                    : R.drawable.cover_stub_128;

            if (ValidationUtils.present(albumInfo.coverUrl)) {

                // getDimension returns pixels as a float; the cast truncates it, and the same
                // value is used for width and height.
                float width = itemView.getContext().getResources().getDimension(R.dimen.cover_l);

                GlideUtils.load(itemView.getContext(), albumInfo.coverUrl,
                        (int) width, (int) width, placeholderRes, imgCover);
            } else {
                // Clearing cancels any Glide request still aimed at this recycled view, so an
                // older cover cannot replace the placeholder.
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(placeholderRes);
            }
        }
    }

    /**
     * Holds one song row; bindView sets title, artist, cover, subtitle and offline status,
     * highlights the row matching the playing track, and wires row, menu and cover clicks.
     */
    final class TrackItem extends RecyclerView.ViewHolder {
        @BindView(R.id.list_row_draganddrop_touchview)
        GripView listRowDraganddropTouchview;
        @BindView(R.id.imgCover)
        ImageView     imgCover;
        @BindView(R.id.vShadow)
        View          vShadow;
        @BindView(R.id.imgOfflineIndicator)
        ImageView     imgOfflineIndicator;
        @BindView(R.id.txtTrackName)
        TextView      txtTrackName;
        @BindView(R.id.txtTrackSubtitle)
        TextView      txtTrackSubtitle;
        @BindView(R.id.txtArtist)
        TextView      txtArtist;
        @BindView(R.id.imgRemove)
        ImageView     imgRemove;
        @BindView(R.id.rootView)
        RelativeLayout rootView;
        @BindView(R.id.ibContextMenu)
        ImageButton    ibContextMenu;

        View itemView;

        /**
         * Starts true; when false, bindView hides the offline indicator instead of asking
         * TrackStatusHelper to set it.
         */
        boolean showDownloadIndicator = true;

        TrackItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final Track track) {
            // The index is worked out at click time from getAdapterPosition, so it follows the
            // row's current place; with 3 albums the row at position 5 reports index 0, the same
            // index bindView was given.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentTime;

                    // Index within the track list: skip header, titles and albums
                    mOnItemClickListener.onTrackClicked(track,
                            getAdapterPosition() - mArtistAdapterModel.getAlbumsCount() - 1 - 1 , v);
                }
            });

            // The context-menu button is debounced like the row and reports through
            // onTrackLongClicked, ignoring its result.
            ibContextMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentTime;

                    mOnItemClickListener.onTrackLongClicked(track, v);
                }
            });

            txtTrackName.setText(track.title);
            // A row is highlighted only when neither the playing id nor the track id is "-1" and
            // the two ids are equal; every other case gets the normal colours.
            String currentTrackId = PlaybackController.get().getCurrentTrackId();
            if ("-1".equals(currentTrackId)
                    || "-1".equals(track.getId())
                    || !track.getId().equals(currentTrackId)) {

                txtTrackName.setTextColor(itemView.getContext()
                        .getResources().getColor(R.color.primary_font));
                if (txtArtist != null) {
                    txtArtist.setTextColor(itemView.getContext()
                            .getResources().getColor(R.color.secondary_font));

                    // Loaded fresh on each bind, so a row that was highlighted before being
                    // recycled loses the tint.
                    Drawable moreIcon = itemView.getContext().getResources()
                            .getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);

                    ibContextMenu.setImageDrawable(moreIcon);
                }
            } else {

                txtTrackName.setTextColor(itemView.getContext()
                        .getResources().getColor(R.color.selected_track));
                if (txtArtist != null) {
                    txtArtist.setTextColor(itemView.getContext()
                            .getResources().getColor(R.color.selected_track_secondary));

                    Drawable moreIcon = itemView.getContext().getResources()
                            .getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
                    // mutate gives this drawable its own state, so the main-colour tint does not
                    // spread to other rows that load the same icon.
                    moreIcon.mutate().setColorFilter(itemView.getContext()
                                    .getResources().getColor(R.color.main_color),
                            PorterDuff.Mode.SRC_ATOP);
                    ibContextMenu.setImageDrawable(moreIcon);
                }
            }

            txtArtist.setText(track.artistTitle);

            // Track rows use smaller stubs than albums: 128 from API 11 on, 48 below.
            int placeholderRes = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                    R.drawable.cover_stub_128
                    : R.drawable.cover_stub_48;

            if (ValidationUtils.present(track.coverUrl)) {
                float width = itemView.getContext().getResources().getDimension(R.dimen.cover_m);

                GlideUtils.load(itemView.getContext(), track.coverUrl, (int) width, (int) width, placeholderRes, imgCover);
            } else {
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(placeholderRes);
            }

            // The subtitle is shown only when the track has one, so a recycled row never keeps an
            // old subtitle.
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

            // Tapping the cover opens ArtistAlbumsActivity for this track directly, bypassing both
            // the shared debounce and the listener.
            imgCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ArtistAlbumsActivity.getLaunchIntent(
                            itemView.getContext(), track);
                    itemView.getContext().startActivity(intent);
                }
            });

            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.RobotoRegular);
        }

    }

    /**
     * Holds the artist header: name, follower count, circular cover and a follow toggle.
     */
    public final class HeaderItem extends RecyclerView.ViewHolder {
        @BindView(R.id.ivProfileBackground)
        ImageView        ivProfileBackground;
        @BindView(R.id.ivCover)
        CircularImageView ivCover;
        @BindView(R.id.tvUserName)
        TextView          tvUserName;
        @BindView(R.id.tvFollowersCount)
        TextView          tvFollowersCount;
        @BindView(R.id.tvFollowers)
        TextView          tvFollowers;
        @BindView(R.id.btnFavourite)
        Button            btnFavourite;

        View itemView;

        HeaderItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final Artist artist) {
            // A missing artist hides the whole row rather than showing empty views.
            if (!ValidationUtils.present(artist)) {
                ValidationUtils.setRVItemVisibility(itemView, false);
            } else {
                ValidationUtils.setRVItemVisibility(itemView, true);

                tvUserName.setText(artist.title);
                tvFollowersCount.setText(String.valueOf(artist.favouritees_count));

                if (artist.isFavourite) {
                    btnFavourite.setText(R.string.unfollow);
                } else {
                    btnFavourite.setText(R.string.follow);
                }

                // Flips the flag on the model's own Artist object, reports the new state to
                // ChangesManager, then asks the adapter to rebind this row so the label follows: a
                // non-favourite artist shows follow, and one tap makes it favourite and relabels
                // it unfollow. This handler is not debounced.
                btnFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        artist.isFavourite = !artist.isFavourite;

                        ChangesManager.get().favouriteArtist(artist.id, artist.isFavourite);
                        notifyItemChanged(getAdapterPosition());
                    }
                });

                // Same 256 or 128 stub choice as album rows, with the cover sized by cover_l.
                int placeholderRes = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                        R.drawable.cover_stub_256
                        : R.drawable.cover_stub_128;

                if (ValidationUtils.present(artist.coverUrl)) {

                    float width = itemView.getContext().getResources().getDimension(R.dimen.cover_l);

                    GlideUtils.load(itemView.getContext(), artist.coverUrl,
                            (int) width, (int) width, placeholderRes, ivCover);
                } else {
                    Glide.with(ivCover).clear(ivCover);
                    ivCover.setImageResource(placeholderRes);
                }
            }
        }
    }

    /**
     * Receives the adapter's row actions. The two LongClicked methods are called from the
     * context-menu buttons, not from long presses, and their return values are not used;
     * positionInList is the track's index among tracks only, and listType is VIEW_ALBUM or
     * VIEW_TRACKS.
     */
    public interface OnItemClickListener {
        void onAlbumClicked(AlbumInfo albumInfo);

        boolean onAlbumLongClicked(AlbumInfo albumInfo, View v);

        void onTrackClicked(Track track, int positionInList, View v);

        boolean onTrackLongClicked(Track track, View v);

        void onViewAllClicked(int listType);
    }
}
