/*
 * Shows albums, playlists and tracks as one list made of up to three sections, each with a title
 * row, item rows and trailing see-all rows. getItemViewType maps a position to a row kind using
 * only the model's section counts. onCreateViewHolder inflates the matching holder.
 * onBindViewHolder subtracts the rows before a section to get the item index in the model. Every
 * holder shares mLastClickTime, so one accepted click on any row blocks clicks on all rows for
 * CLICK_TIME_INTERVAL ms. Most clicks go to the OnItemClickListener, but see-all and track cover
 * taps start activities directly.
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
import android.view.ViewTreeObserver;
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
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.BatchDataAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TrackStatusHelper;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * Display albums, playlists and tracks in one RecyclerView instance
 */
public class BatchDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the minimum gap in ms between two accepted clicks. It is checked against the single
     * shared mLastClickTime, so it spans all rows, row taps and context menu taps alike.
     */
    private static final long CLICK_TIME_INTERVAL = 300;
    /**
     * These row-kind codes are returned by getItemViewType and switched on in onCreateViewHolder.
     * Any other value makes onCreateViewHolder return null.
     */
    public static final int VIEW_TITLE = 0;
    public static final int VIEW_ALBUM = 1;
    public static final int VIEW_PLAYLIST = 2;
    public static final int VIEW_TRACKS = 3;
    public static final int VIEW_SEE_ALL = 4;
    /**
     * Counts and items are read from the model on every call and never cached. After the model
     * changes, the adapter must be notified so positions are recomputed.
     */
    private BatchDataAdapterModel mBatchDataAdapterModel;
    private OnItemClickListener mOnItemClickListener;
    /**
     * This starts at construction time, so clicks in the first 300 ms after the adapter is created
     * are dropped. Only accepted clicks move it forward.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     *
     * @param context client context
     * @param batchDataAdapterModel model to use
     */
    public BatchDataAdapter(Context context, BatchDataAdapterModel batchDataAdapterModel) {
        mContext = context;
        // The inflater is created once from the constructor's context and reused for every row.
        mInflater = LayoutInflater.from(context);
        mBatchDataAdapterModel = batchDataAdapterModel;
    }

    /**
     * Should be called deliberately with explicit {@link no.rensavo.lib.adapters.recycler.BatchDataAdapter.OnItemClickListener}
     * instance
     * @param onItemClickListener callback listener to set
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // This must be called before the first accepted click. The click handlers call
        // mOnItemClickListener without a null check, so an unset listener throws
        // NullPointerException.
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The holder stays null when viewType matches none of the five codes, for example the -1
        // that getItemViewType returns for unmapped positions.
        RecyclerView.ViewHolder holder = null;

        if (viewType == VIEW_TITLE) {
            View view = mInflater.inflate(R.layout.item_title, parent, false);
            holder = new TitleItem(view);
        } else if (viewType == VIEW_ALBUM) {
            // Album and playlist rows share one grid layout, which is why both binding classes use
            // the same ids.
            View view = mInflater.inflate(R.layout.listitem_data_grid, parent, false);
            holder = new AlbumItem(view);
        } else if(viewType == VIEW_PLAYLIST) {
            View view = mInflater.inflate(R.layout.listitem_data_grid, parent, false);
            holder = new PlaylistItem(view);
        } else if(viewType == VIEW_TRACKS) {
            View view = mInflater.inflate(R.layout.listitem_simple_track, parent, false);
            holder = new TrackItem(view);
        } else if (viewType == VIEW_SEE_ALL) {
            // See-all rows reuse the title layout, and only their bound text and click handler
            // differ.
            View view = mInflater.inflate(R.layout.item_title, parent, false);
            holder = new SeeAllItem(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleItem) {
            // The title text is chosen by comparing the position with the row counts of each
            // section.
            if (position < mBatchDataAdapterModel.getAllViewAlbumCount()) {
                ((TitleItem) holder).bindView(mContext.getResources().getString(R.string.albums_tab));
            } else if((position >= mBatchDataAdapterModel.getAllViewAlbumCount()) && (position < mBatchDataAdapterModel.getAllViewAlbumCount() + mBatchDataAdapterModel.getAllViewPlaylistCount())) {
                ((TitleItem) holder).bindView(mContext.getResources().getString(R.string.playlists_tab));
            } else {
                ((TitleItem) holder).bindView(mContext.getResources().getString(R.string.tracks_tab));
            }
        } else if (holder instanceof AlbumItem) {
            ((AlbumItem) holder).bindView(mBatchDataAdapterModel.getAlbumByPosition(position - 1));
        } else if (holder instanceof PlaylistItem) {
            // In mode 1 the first playlist entry is the "create new playlist" item
            if (mBatchDataAdapterModel.getCurrentMode() == 1) {
                // In mode 1 the first playlist row is a synthetic entry and is never fetched from
                // the model. Example: with getAllViewAlbumCount() 5, position 6 gives 6 - 1 - 5 =
                // 0, which is the create entry. Position 7 gives index 1, which is passed to
                // getPlaylistByPosition.
                if (position - 1 - mBatchDataAdapterModel.getAllViewAlbumCount() == 0) {
                    PlaylistInfo playlistInfo = new PlaylistInfo();
                    // The id "-1" is the marker PlaylistItem.bindView checks to hide the menu
                    // button and show the new-playlist icon. A tap on this entry still sends this
                    // object to onPlaylistClicked.
                    playlistInfo.id = "-1";
                    playlistInfo.title = mContext.getResources().getString(R.string.create_new_playlist);
                    ((PlaylistItem) holder).bindView(playlistInfo);
                } else {
                    ((PlaylistItem) holder).bindView(mBatchDataAdapterModel.getPlaylistByPosition(position - 1 - mBatchDataAdapterModel.getAllViewAlbumCount()));
                }
            } else {
                ((PlaylistItem) holder).bindView(mBatchDataAdapterModel.getPlaylistByPosition(position - 1 - mBatchDataAdapterModel.getAllViewAlbumCount()));
            }
        } else if (holder instanceof TrackItem) {
            ((TrackItem) holder).bindView(mBatchDataAdapterModel.getTrackByPosition(position - 1 - mBatchDataAdapterModel.getAllViewAlbumCount() - mBatchDataAdapterModel.getAllViewPlaylistCount()));
        } else if (holder instanceof SeeAllItem) {
            // The see-all row is matched to a section by whether it is the last row of the album
            // section, the last row of the playlist section, or otherwise the tracks section. The
            // chosen code is passed to SeeAllItem.bindView and depends on mode: 0/1/3 in mode 1,
            // else 4/5/6.
            if (position == mBatchDataAdapterModel.getAllViewAlbumCount() - 1) {
                ((SeeAllItem) holder).bindView(mContext.getResources().getString(R.string.search_result_see_all_albums), mBatchDataAdapterModel.getCurrentMode() == 1 ? 0 : 4);
            } else if (position == mBatchDataAdapterModel.getAllViewAlbumCount() + mBatchDataAdapterModel.getAllViewPlaylistCount() - 1) {
                ((SeeAllItem) holder).bindView(mContext.getResources().getString(R.string.search_result_see_all_playlists), mBatchDataAdapterModel.getCurrentMode() == 1 ? 1 : 5);
            } else {
                ((SeeAllItem) holder).bindView(mContext.getResources().getString(R.string.search_result_see_all_tracks), mBatchDataAdapterModel.getCurrentMode() == 1 ? 3 : 6);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The model's total count must equal the sum of the section row counts used in
        // getItemViewType. Any position outside those ranges maps to -1 and gets no holder.
        return mBatchDataAdapterModel.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The superclass result is discarded. The type depends only on the model counts checked
        // below.
        super.getItemViewType(position);

        // Position of the tracks section title: all album rows plus all playlist rows
        final int zeroBasedTrackIndex = mBatchDataAdapterModel.getAllViewAlbumCount() + mBatchDataAdapterModel.getAllViewPlaylistCount();

        // The album section is used only when there are albums. Example: with getAlbumsCount() 3
        // and getAllViewAlbumCount() 5, position 0 is the title, 1 to 3 are albums, and 4 is
        // see-all. Position 5 falls through to the playlist checks.
        if (mBatchDataAdapterModel.getAlbumsCount() > 0) {

            if (position == 0) {
                return VIEW_TITLE;
            } else if (position > 0 && position <= mBatchDataAdapterModel.getAlbumsCount()) {
                return VIEW_ALBUM;
            } else if (position > mBatchDataAdapterModel.getAlbumsCount() && position < mBatchDataAdapterModel.getAllViewAlbumCount()) {
                return VIEW_SEE_ALL;
            }
        }

        // The playlist section starts right after the album rows. Example: with
        // getAllViewAlbumCount() 5, getPlaylistsCount() 2 and getAllViewPlaylistCount() 4,
        // position 5 is the title, 6 and 7 are playlists, and 8 is see-all.
        if (mBatchDataAdapterModel.getPlaylistsCount() > 0) {

            if (position == mBatchDataAdapterModel.getAllViewAlbumCount()) {
                return VIEW_TITLE;
            } else if (position > mBatchDataAdapterModel.getAllViewAlbumCount() && position - mBatchDataAdapterModel.getAllViewAlbumCount() <= mBatchDataAdapterModel.getPlaylistsCount()) {
                return VIEW_PLAYLIST;
            } else if (position - mBatchDataAdapterModel.getAllViewAlbumCount() > mBatchDataAdapterModel.getPlaylistsCount() && position < zeroBasedTrackIndex) {
                return VIEW_SEE_ALL;
            }
        }

        // The track section title sits at album rows plus playlist rows, for example 5 + 4 = 9.
        // Tracks follow it, and every position past the last track is treated as see-all, with no
        // upper bound.
        if (mBatchDataAdapterModel.getTracksCount() > 0) {

            if (position == zeroBasedTrackIndex) {
                return VIEW_TITLE;
            } else if (position > zeroBasedTrackIndex && position - zeroBasedTrackIndex <= mBatchDataAdapterModel.getTracksCount()) {
                return VIEW_TRACKS;
            } else if (position - zeroBasedTrackIndex > mBatchDataAdapterModel.getTracksCount()) {
                return VIEW_SEE_ALL;
            }
        }

        // This is reached when a section has no items yet the position lies in its range, or when
        // no section matches at all.
        return -1;
    }

    /**
     * AlbumItem is the holder for one album grid cell. It opens the album through onAlbumClicked
     * and its menu through onAlbumLongClicked.
     */
    final class AlbumItem extends RecyclerView.ViewHolder {

        @BindView(R.id.imgCover)
        ImageView imgCover;

        @BindView(R.id.txtAlbum)
        TextView txtAlbum;

        @BindView(R.id.txtArtist)
        TextView txtArtist;

        @BindView(R.id.ibContextMenu)
        ImageButton ibContextMenu;

        /**
         * This field holds the same view as the inherited itemView and is the one the bind code
         * uses.
         */
        View itemView;

        AlbumItem(View v) {
            super(v);
            itemView = v;
            // This fills the @BindView fields through BatchDataAdapter$AlbumItem_ViewBinding. It
            // throws if the inflated layout lacks any of them.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Bind views to text and image / color. Setup on-click listeners as well
         * @param albumInfo source model
         */
        private void bindView(final AlbumInfo albumInfo) {

            // The listeners are replaced on every bind, so a recycled holder reports the album it
            // currently shows rather than an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    long time = System.currentTimeMillis();

                    // Example: if the last accepted click was at 1000 ms, a click at 1200 ms is
                    // dropped (200 < 300). A click at 1300 ms is accepted and moves mLastClickTime
                    // to 1300.
                    if (time - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = time;
                    mOnItemClickListener.onAlbumClicked(albumInfo);

                }
            });

            txtAlbum.setText(albumInfo.title);
            txtArtist.setText(albumInfo.artist);

            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.TelenorLight);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.TelenorLight);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.RobotoLight);

            // The context menu button reports through the long-click callback and passes the
            // button as the anchor view. It shares the same debounce as row taps.
            ibContextMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long time = System.currentTimeMillis();

                    if (time - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = time;
                    mOnItemClickListener.onAlbumLongClicked(albumInfo, view);
                }
            });

            int resStub;
            // Devices at API level 11 or above get the 256 px stub, and older ones get the 128 px
            // stub. The stub is used both as the load placeholder and when there is no URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                resStub = R.drawable.cover_stub_256;
            else
                resStub = R.drawable.cover_stub_128;

            if (ValidationUtils.present(albumInfo.coverUrl)) {
                // getDimension returns pixels as a float, which is truncated to int for the
                // requested load size.
                float logicalSize = itemView.getContext().getResources().getDimension(R.dimen.cover_l);
                GlideUtils.load(itemView.getContext(), albumInfo.coverUrl, (int) logicalSize, (int) logicalSize, resStub, imgCover);
            } else {
                // Clearing cancels any load still pending from this view's previous item, so it
                // cannot replace the stub after it is set.
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(resStub);
            }
        }


    }

    /**
     * PlaylistItem is the holder for one playlist grid cell, including the synthetic
     * create-new-playlist entry with id "-1".
     */
    public final class PlaylistItem extends RecyclerView.ViewHolder {

        @BindView(R.id.imgCover)
        ImageView imgCover;

        @BindView(R.id.txtAlbum)
        TextView txtAlbum;

        @BindView(R.id.txtArtist)
        TextView txtArtist;

        @BindView(R.id.ibContextMenu)
        ImageButton ibContextMenu;

        @BindView(R.id.llTitle)
        LinearLayout llTitle;

        View itemView;

        PlaylistItem(View v) {
            super(v);
            itemView = v;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Bind views to text and image / color. Setup on-click listeners as well
         * @param playlistInfo source model
         */
        private void bindView(final PlaylistInfo playlistInfo) {

            // Row taps, including taps on the synthetic create entry, go to onPlaylistClicked
            // after the shared debounce check.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    long time = System.currentTimeMillis();

                    if (time - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = time;
                    mOnItemClickListener.onPlaylistClicked(playlistInfo);
                }
            });

            ibContextMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long time = System.currentTimeMillis();

                    if (time - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = time;
                    mOnItemClickListener.onPlaylistLongClicked(playlistInfo, view);
                }
            });

            txtAlbum.setText(playlistInfo.title);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.TelenorLight);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.RobotoLight);

            // After the first layout this makes the cover square by setting its height to its
            // measured width.
            imgCover.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {

                    // The listener removes itself on its first pre-draw, so each bind resizes
                    // once. Returning true lets that frame draw.
                    imgCover.getViewTreeObserver().removeOnPreDrawListener(this);
                    // The cover's layout params are replaced with new LinearLayout params. This
                    // drops any margins or weight it had and assumes a LinearLayout parent.
                    imgCover.setLayoutParams(new LinearLayout.LayoutParams(imgCover.getWidth(), imgCover.getWidth()));
                    return true;
                }
            });

            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.RobotoRegular);

            int resStub;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                resStub = R.drawable.cover_stub_256;
            else
                resStub = R.drawable.cover_stub_128;
            // The synthetic create entry hides the menu button while keeping its space, and shows
            // a fixed icon instead of loading a cover.
            if (playlistInfo.id.equals("-1")) {
                ibContextMenu.setVisibility(View.INVISIBLE);
                imgCover.setImageResource(R.drawable.ic_new_playlist_big);
            } else {
                ibContextMenu.setVisibility(View.VISIBLE);
                // A null URL list leaves an empty array. The present() check below then keeps
                // index 0 from being read.
                String[] uniqueAlbumCoverUrls = new String[0];
                if (playlistInfo.uniqueAlbumCoverUrls != null)
                    uniqueAlbumCoverUrls = playlistInfo.uniqueAlbumCoverUrls.split(",");
                // Only the first URL of the comma-separated list is loaded as the playlist cover.
                if (ValidationUtils.present(playlistInfo.uniqueAlbumCoverUrls)) {
                    float logicalSize = itemView.getContext().getResources().getDimension(R.dimen.cover_l);
                    GlideUtils.load(itemView.getContext(), uniqueAlbumCoverUrls[0], (int) logicalSize, (int) logicalSize, resStub, imgCover);
                } else {
                    Glide.with(imgCover).clear(imgCover);
                    imgCover.setImageResource(resStub);
                }
            }
        }
    }

    /**
     * TrackItem is the holder for one track row. It highlights the track that PlaybackController
     * reports as current and shows its cover, subtitle and offline status.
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

        @BindView(R.id.txtTrackName)
        TextView txtTrackName;

        @BindView(R.id.txtTrackSubtitle)
        TextView txtTrackSubtitle;

        @BindView(R.id.txtArtist)
        TextView txtArtist;

        @BindView(R.id.imgRemove)
        ImageView imgRemove;

        @BindView(R.id.rootView)
        RelativeLayout rootView;

        @BindView(R.id.ibContextMenu)
        ImageButton ibContextMenu;

        /**
         * This starts true, and nothing in this adapter sets it false. When true, each bind asks
         * TrackStatusHelper to set the offline indicator.
         */
        boolean showDownloadIndicator = true;

        View itemView;

        TrackItem(View v) {
            super(v);
            itemView = v;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Bind views to text and image / color. Setup on-click listeners as well
         * @param track source model
         */
        private void bindView(final Track track) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    long time = System.currentTimeMillis();

                    if (time - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = time;
                    // The index is computed at click time from getAdapterPosition, using the same
                    // offset as onBindViewHolder. Example: adapter position 10 with 5 album rows
                    // and 4 playlist rows gives 10 - 4 - 5 - 1 = 0, the first track.
                    mOnItemClickListener.onTrackClicked(track, getAdapterPosition() - mBatchDataAdapterModel.getAllViewPlaylistCount() - mBatchDataAdapterModel.getAllViewAlbumCount() - 1, view);
                }
            });

            ibContextMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long time = System.currentTimeMillis();

                    if (time - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = time;
                    mOnItemClickListener.onTrackLongClicked(track, view);
                }
            });

            // These are raw pixels, not dp, and are reapplied on every bind.
            itemView.setPadding(5, 5, 5, 5);
            txtTrackName.setText(track.title);

            String currentTrackId = PlaybackController.get().getCurrentTrackId();

            // A track counts as playing only when neither id is "-1" and the ids are equal. This
            // keeps two "-1" ids from matching each other.
            if (!"-1".equals(currentTrackId) && !"-1".equals(track.getId()) && track.getId().equals(currentTrackId)) {
                txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.selected_track));
                if (txtArtist != null) {
                    txtArtist.setTextColor(itemView.getContext().getResources().getColor(R.color.selected_track_secondary));
                    Drawable icon = itemView.getContext().getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
                    // mutate() gives this drawable its own state. The color filter then tints only
                    // this button and not other uses of the same resource.
                    icon.mutate().setColorFilter(itemView.getContext().getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
                    ibContextMenu.setImageDrawable(icon);
                }
            } else {
                // Every branch sets colors and the menu icon, so a recycled row that was
                // highlighted returns to normal colors.
                txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.primary_font));
                if (txtArtist != null) {
                    txtArtist.setTextColor(itemView.getContext().getResources().getColor(R.color.secondary_font));
                    Drawable icon = itemView.getContext().getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
                    ibContextMenu.setImageDrawable(icon);
                }
            }

            txtArtist.setText(track.artistTitle);

            int resStub;

            // Track rows use smaller stubs than grid cells: 128 px at API level 11 or above, else
            // 48 px.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                resStub = R.drawable.cover_stub_128;
            else
                resStub = R.drawable.cover_stub_48;

            if (ValidationUtils.present(track.coverUrl)) {
                // The load size comes from cover_m, truncated from pixels to int.
                float size = itemView.getContext().getResources().getDimension(R.dimen.cover_m);
                GlideUtils.load(itemView.getContext(), track.coverUrl, (int) size, (int) size, resStub, imgCover);
            } else {
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(resStub);
            }

            // The subtitle is hidden first and shown only when it has content, so a recycled row
            // never keeps an old subtitle.
            txtTrackSubtitle.setVisibility(View.GONE);
            if (!ValidationUtils.present(track.subtitle)) {
                txtTrackSubtitle.setVisibility(View.GONE);
            } else {
                txtTrackSubtitle.setVisibility(View.VISIBLE);
                txtTrackSubtitle.setText(track.subtitle);
            }


            // The indicator's look comes from TrackStatusHelper. When the flag is off, the
            // indicator is removed from layout.
            if (showDownloadIndicator) {
                TrackStatusHelper.setStatusIndicator(track, imgOfflineIndicator, itemView.getContext());
            } else {
                imgOfflineIndicator.setVisibility(View.GONE);
            }

            // A cover tap opens ArtistAlbumsActivity for this track directly. It does not go
            // through the listener or the mLastClickTime check.
            imgCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(), track);
                    itemView.getContext().startActivity(intent);
                }
            });
            // These calls run in order on every TextView under the row, after all texts have been
            // set.
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.RobotoRegular);
        }
    }

    /**
     * SeeAllItem is the holder for a see-all row. It starts a list activity for its section using
     * the code chosen in onBindViewHolder.
     */
    public final class SeeAllItem extends RecyclerView.ViewHolder {

        @BindView(R.id.tvTitle)
        TextView tvTitle;

        View itemView;

        SeeAllItem(View v) {
            super(v);
            itemView = v;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Bind views to text and image / color. Setup on-click listeners as well
         * @param title title to set
         * @param type content type passed to ContentActivity
         */
        private void bindView(String title, final int type) {

            tvTitle.setText(title);

            // Only the title text is clickable, not the whole row, and there is no debounce check.
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 3, the mode-1 tracks code, opens PlaylistActivity with PlaylistId "1".
                    // Every other code is passed as the ContentType extra to ContentActivity.
                    if (type == 3) {
                        Intent i = new Intent(itemView.getContext(), PlaylistActivity.class);
                        i.putExtra("PlaylistId", "1");
                        itemView.getContext().startActivity(i);
                    } else {
                        Intent i = new Intent(itemView.getContext(), ContentActivity.class);
                        i.putExtra("ContentType", type);
                        itemView.getContext().startActivity(i);
                    }
                }
            });

        }
    }

    /**
     * TitleItem is the holder for a section heading row. Its text is chosen in onBindViewHolder
     * from where the position falls among the section counts.
     */
    public final class TitleItem extends RecyclerView.ViewHolder {

        @BindView(R.id.tvTitle)
        TextView tvTitle;

        View itemView;

        TitleItem(View v) {
            super(v);
            itemView = v;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Bind views to text and image / color. Setup on-click listeners as well
         * @param title title to set
         */
        private void bindView(String title) {

            tvTitle.setText(title);
            // TextView.setTextSize(float) treats 20 as scaled pixels (sp).
            tvTitle.setTextSize(20);
            tvTitle.setTextColor(itemView.getContext().getResources().getColor(R.color.main_color));
            // Both font calls run on each bind, in this order.
            TypefaceUtils.applyTypeFont(tvTitle, TypefaceUtils.FontType.Together);
            TypefaceUtils.applyTypeFont(tvTitle, TypefaceUtils.FontType.RobotoRegular);
        }
    }

    /**
     * Interface for communication between this adapter and any other components
     */
    public interface OnItemClickListener {

        /**
         * Call when track was clicked (short tap)
         * @param track corresponding model
         * @param adapterPosition item index
         * @param view view that received click event
         */
        void onTrackClicked(Track track, int adapterPosition, View view);

        /**
         * Call when track context menu was clicked
         * @param track corresponding model
         * @param view view that received click event
         */
        boolean onTrackLongClicked(Track track, View view);

        /**
         * Call when playlist was clicked (short tap)
         * @param playlistInfo corresponding model
         */
        void onPlaylistClicked(PlaylistInfo playlistInfo);

        /**
         * Call when playlist context menu was clicked
         * @param playlistInfo corresponding model
         * @param view view that received click event
         */
        boolean onPlaylistLongClicked(PlaylistInfo playlistInfo, View view);

        /**
         * Call when album was clicked (short tap)
         * @param albumInfo corresponding model
         */
        void onAlbumClicked(AlbumInfo albumInfo);

        /**
         * Call when album context menu was clicked
         * @param albumInfo corresponding model
         * @param view view that received click event
         */
        boolean onAlbumLongClicked(AlbumInfo albumInfo, View view);
    }
}
