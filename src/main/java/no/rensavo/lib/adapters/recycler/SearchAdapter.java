/*
 * Feeds a RecyclerView with one flat list of search results grouped into sections of artists,
 * albums, tracks, users and playlists, each opened by a header row. getItemViewType and
 * onBindViewHolder turn a list position into a section and an index within it using only the
 * section counts read from SearchAdapterModel, so those counts must line up with each other and
 * with getCount. onCreateViewHolder inflates a layout per type, and the nested holders each bind
 * one model object and forward taps to the single OnItemClickListener. Every tap handler that
 * calls the listener shares one timestamp, so a tap within 300 ms of the previous accepted tap on
 * any row is dropped.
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
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.User;
import no.rensavo.lib.model.recycler.SearchAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TrackStatusHelper;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The section constants also go to TitleItem.bindView and onViewAllClicked, telling a header
     * which section it opens.
     */
    public static final int VIEW_TITLE = 0;
    public static final int VIEW_ALBUM = 1;
    public static final int VIEW_PLAYLIST = 2;
    public static final int VIEW_TRACKS = 3;
    public static final int VIEW_ARTISTS = 4;
    public static final int VIEW_USERS = 5;

    /**
     * Minimum gap in milliseconds between two accepted taps; a tap arriving sooner after the last
     * accepted one is ignored.
     */
    private static final long CLICK_TIME_INTERVAL = 300;

    private LayoutInflater mInflater;
    private SearchAdapterModel mSearchAdapterModel;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Shared by every row and every listener-calling tap handler; since it starts at construction
     * time, taps in the first 300 ms after the adapter is built are dropped as well.
     */
    private long mLastClickTime = System.currentTimeMillis();

    /**
     * Implemented by the screen hosting the list; each row hands its bound model object over on
     * tap.
     */
    public interface OnItemClickListener {
        // Track operations
        void onTrackClicked(Track track, int position, View view);

        /**
         * Called when the row's context-menu button is tapped, not on a long press; the adapter
         * ignores the returned boolean, as it does for the album and playlist variants.
         */
        boolean onTrackLongClicked(Track track, View view);


        // Album
        void onAlbumClicked(AlbumInfo albumInfo);

        boolean onAlbumLongClicked(AlbumInfo albumInfo, View view);

        // Playlist
        void onPlaylistClicked(PlaylistInfo playlistInfo);

        boolean onPlaylistLongClicked(PlaylistInfo playlistInfo, View view);

        // Artist
        void onArtistClicked(Artist artistInfo);

        boolean onArtistLongClicked(Artist artistInfo, View view);

        // User
        void onUserClicked(User userInfo);

        boolean onUserLongClicked(User userInfo, View view);

        // Open view all view
        void onViewAllClicked(int vtTracks);
    }

    /**
     * Must be set before the first tap on a row, since the handlers call mOnItemClickListener
     * without a null check.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * The model is held by reference, and every position lookup rereads its counts, so binding
     * reflects whatever the model holds at that moment.
     */
    public SearchAdapter(Context context, SearchAdapterModel searchAdapterModel) {
        mInflater = LayoutInflater.from(context);
        mSearchAdapterModel = searchAdapterModel;
    }

    /**
     * Inflates without attaching to parent, leaving attachment to RecyclerView. Artists and users
     * share listitem_my_artist, and a type outside the six constants leaves viewHolder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TITLE) {
            View titleView = mInflater.inflate(R.layout.item_title_view_all, parent, false);
            viewHolder = new TitleItem(titleView);
        } else if (viewType == VIEW_ALBUM) {
            View albumView = mInflater.inflate(R.layout.listitem_album_lists_search, parent, false);
            viewHolder = new AlbumItem(albumView);
        } else if (viewType == VIEW_PLAYLIST) {
            View playlistView = mInflater.inflate(R.layout.listitem_playlist_search, parent, false);
            viewHolder = new PlaylistItem(playlistView);
        } else if (viewType == VIEW_TRACKS) {
            View trackView = mInflater.inflate(R.layout.listitem_simple_track_search, parent, false);
            viewHolder = new TrackItem(trackView);
        } else if (viewType == VIEW_ARTISTS) {
            View artistView = mInflater.inflate(R.layout.listitem_my_artist, parent, false);
            viewHolder = new ArtistItem(artistView);
        } else if (viewType == VIEW_USERS) {
            View userView = mInflater.inflate(R.layout.listitem_my_artist, parent, false);
            viewHolder = new UserItem(userView);
        }
        return viewHolder;
    }


    /**
     * Maps an absolute position to the object inside its section by subtracting the counts of all
     * earlier sections plus one for this section's header. With getArtistsCount 3, getAlbumsCount
     * 2 and getTracksCount 4, position 6 is a track at index 6 - 1 - 3 - 2 = 0, and position 4 is
     * an album at index 4 - 1 - 3 = 0.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleItem) {
            // Headers are matched by their start position, and a section with count zero is
            // skipped: with no artists, position 0 equals getArtistsCount and becomes the album
            // header if albums exist. With counts 3, 2, 4, 0 the header at 9 fails the users test
            // and becomes the playlist header. A header that fits no branch is not rebound and
            // keeps what it showed before.
            if (position == 0 && mSearchAdapterModel.getArtistsCount() > 0) {
                ((TitleItem) holder).bindView(VIEW_ARTISTS);
            } else if (position == mSearchAdapterModel.getArtistsCount()
                    && mSearchAdapterModel.getAlbumsCount() > 0) {
                ((TitleItem) holder).bindView(VIEW_ALBUM);
            } else if (position == mSearchAdapterModel.getArtistsCount()
                    + mSearchAdapterModel.getAlbumsCount()
                    && mSearchAdapterModel.getTracksCount() > 0) {
                ((TitleItem) holder).bindView(VIEW_TRACKS);
            } else if (position == mSearchAdapterModel.getArtistsCount()
                    + mSearchAdapterModel.getAlbumsCount()
                    + mSearchAdapterModel.getTracksCount()
                    && mSearchAdapterModel.getUsersCount() > 0) {
                ((TitleItem) holder).bindView(VIEW_USERS);
            } else if (position == mSearchAdapterModel.getArtistsCount()
                    + mSearchAdapterModel.getAlbumsCount()
                    + mSearchAdapterModel.getTracksCount()
                    + mSearchAdapterModel.getUsersCount()
                    && mSearchAdapterModel.getPlaylistsCount() > 0) {
                ((TitleItem) holder).bindView(VIEW_PLAYLIST);
            }
        } else if (holder instanceof ArtistItem) {
            ((ArtistItem) holder).bindView(mSearchAdapterModel
                    .getArtistByPosition(position - 1));
        } else if (holder instanceof AlbumItem) {
            ((AlbumItem) holder).
                    bindView(mSearchAdapterModel.
                            getAlbumByPosition(position - 1 - mSearchAdapterModel.getArtistsCount()));
        } else if (holder instanceof TrackItem) {
            ((TrackItem) holder).
                    bindView(mSearchAdapterModel.getTrackByPosition(position - 1
                            - mSearchAdapterModel.getArtistsCount()
                            - mSearchAdapterModel.getAlbumsCount()));
        } else if (holder instanceof UserItem) {
            ((UserItem) holder).bindView(mSearchAdapterModel
                    .getUserByPosition(position - 1 - mSearchAdapterModel.getArtistsCount()
                            - mSearchAdapterModel.getAlbumsCount()
                            - mSearchAdapterModel.getTracksCount()));
        } else if (holder instanceof PlaylistItem) {
            // Index within the playlist section, computed like the other sections; with counts 3,
            // 2, 4 and 0, position 10 gives 10 - 1 - 3 - 2 - 4 - 0 = 0.
            int playlistPos = (position - 1
                    - mSearchAdapterModel.getArtistsCount()
                    - mSearchAdapterModel.getAlbumsCount()
                    - mSearchAdapterModel.getTracksCount()
                    - mSearchAdapterModel.getUsersCount());
            // The result is clamped to the range 0 to getPlaylistsCount() - 1, so a position past
            // the end binds the last playlist and one before the section binds the first.
            if (playlistPos < 0) {
                playlistPos = 0;
            } else if (playlistPos >= mSearchAdapterModel.getPlaylistsCount()) {
                playlistPos = mSearchAdapterModel.getPlaylistsCount() - 1;
            }
            ((PlaylistItem) holder).bindView(mSearchAdapterModel
                    .getPlaylistByPosition(playlistPos));
        }
    }

    /**
     * Comes from the model's own total rather than the sum of the section counts; every position
     * past the last section boundary is treated as a playlist row.
     */
    @Override
    public int getItemCount() {
        return mSearchAdapterModel.getCount();
    }

    /**
     * Section boundaries are running sums of the model counts, and a position equal to a boundary
     * is a header. With counts 3, 2, 4, 0, positions 0, 3, 5 and 9 are headers, 1 and 2 are
     * artists, 4 is an album, and 6 to 8 are tracks; since 9 + 0 is also 9 the users section is
     * empty, and 10 onward are playlists.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Each boundary treats a section's count as spanning its own header row, because the next
        // header sits exactly that many positions after the previous one.
        if (position == 0 || position == mSearchAdapterModel.getArtistsCount()
                || position == mSearchAdapterModel.getArtistsCount() + mSearchAdapterModel.getAlbumsCount()
                || position == mSearchAdapterModel.getArtistsCount() + mSearchAdapterModel.getAlbumsCount() + mSearchAdapterModel.getTracksCount()
                || position == mSearchAdapterModel.getArtistsCount() + mSearchAdapterModel.getAlbumsCount() + mSearchAdapterModel.getTracksCount() + mSearchAdapterModel.getUsersCount()) {
            return VIEW_TITLE;
        } else if (position > 0 && position < mSearchAdapterModel.getArtistsCount()) {
            return VIEW_ARTISTS;
        } else if (position > mSearchAdapterModel.getArtistsCount() && position < mSearchAdapterModel.getArtistsCount() + mSearchAdapterModel.getAlbumsCount()) {
            return VIEW_ALBUM;
        } else if (position > mSearchAdapterModel.getArtistsCount() + mSearchAdapterModel.getAlbumsCount() && position < mSearchAdapterModel.getArtistsCount() + mSearchAdapterModel.getAlbumsCount() + mSearchAdapterModel.getTracksCount()) {
            return VIEW_TRACKS;
        } else if (position > mSearchAdapterModel.getArtistsCount() + mSearchAdapterModel.getAlbumsCount() + mSearchAdapterModel.getTracksCount() && position < mSearchAdapterModel.getArtistsCount() + mSearchAdapterModel.getAlbumsCount() + mSearchAdapterModel.getTracksCount() + mSearchAdapterModel.getUsersCount()) {
            return VIEW_USERS;
        } else if (position > mSearchAdapterModel.getArtistsCount() + mSearchAdapterModel.getAlbumsCount() + mSearchAdapterModel.getTracksCount() + mSearchAdapterModel.getUsersCount()) {
            // Playlists have no upper bound here; everything past the last boundary, up to
            // getItemCount() - 1, is a playlist row.
            return VIEW_PLAYLIST;
        }
        // Reached only if no range matches; onCreateViewHolder has no branch for -1.
        return -1;
    }

    /**
     * Row for one track: title, artist, optional subtitle, cover, offline status and a
     * context-menu button, plus a cover tap that launches ArtistAlbumsActivity for the track.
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
         * When true, bindView asks TrackStatusHelper to set the offline indicator; otherwise the
         * indicator is hidden.
         */
        boolean showDownloadIndicator = true;

        /**
         * Holds the same View passed to super, which bindView uses for tap handling and for its
         * Context.
         */
        View itemView;

        TrackItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // ButterKnife.bind fills the @BindView fields through
            // SearchAdapter$TrackItem_ViewBinding, so every listed id must exist in
            // listitem_simple_track_search.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Runs on every bind, so listeners are replaced each time and capture the current track; a
         * recycled holder never acts on the item it showed before.
         */
        private void bindView(final Track track) {
            itemView.setOnClickListener(v -> {
                long currentTime = System.currentTimeMillis();
                // Debounce against the shared mLastClickTime: after an accepted tap at 1000 ms,
                // one at 1200 ms (gap 200) returns early, while one at 1350 ms (gap 350) passes
                // and becomes the new reference.
                if ((currentTime - mLastClickTime) < CLICK_TIME_INTERVAL) {
                    return;
                }

                mLastClickTime = currentTime;
                // The index passed matches onBindViewHolder's track index, position minus the
                // artist and album counts minus the header, e.g. 6 - 3 - 2 - 1 = 0.
                // getAdapterPosition() is read at tap time, so it reflects the row's current
                // place.
                mOnItemClickListener.onTrackClicked(track,
                        getAdapterPosition() - mSearchAdapterModel.getArtistsCount()
                                - mSearchAdapterModel.getAlbumsCount() - 1, v);
            });

            // The overflow button reports through onTrackLongClicked under the same debounce as
            // the row tap.
            ibContextMenu.setOnClickListener(view -> {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - mLastClickTime) < CLICK_TIME_INTERVAL) {
                    return;
                }

                mLastClickTime = currentTime;
                mOnItemClickListener.onTrackLongClicked(track, view);
            });

            txtTrackName.setText(track.title);

            String currentTrackId = PlaybackController.get().getCurrentTrackId();
            // mutate() gives this row its own drawable state, so the color filter does not tint
            // other users of the same resource drawable.
            Drawable plus = itemView.getContext().getResources()
                    .getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
            plus.mutate().setColorFilter(itemView.getContext().getResources()
                    .getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
            ibContextMenu.setImageDrawable(plus);
            // The title is highlighted only when the playing track id and this track's id are
            // equal and neither is "-1"; track.getId() must not be null, since equals is called on
            // it.
            if (!"-1".equals(currentTrackId)
                    && !"-1".equals(track.getId())
                    && track.getId().equals(currentTrackId)) {
                txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.selected_track));
            } else {
                txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.primary_font));
            }

            txtArtist.setText(track.artistTitle);

            int placeholderResId;
            // API level 11 and up gets the larger 128 placeholder, older versions the 48 one; the
            // same id is shown while loading and when there is no cover URL.
            if (Build.VERSION.SDK_INT >= 11) {
                placeholderResId = R.drawable.cover_stub_128;
            } else {
                placeholderResId = R.drawable.cover_stub_48;
            }

            // Loads the cover scaled to the cover_m dimension, truncated to whole pixels for
            // GlideUtils.
            if (ValidationUtils.present(track.coverUrl)) {
                float coverSize = itemView.getContext().getResources().getDimension(R.dimen.cover_m);
                GlideUtils.load(itemView.getContext(),
                        track.coverUrl,
                        (int) coverSize, (int) coverSize,
                        placeholderResId,
                        imgCover
                );
            } else {
                // Clearing cancels any Glide request still running for this recycled ImageView, so
                // an older cover cannot replace the placeholder after it is set.
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(placeholderResId);
            }

            txtTrackSubtitle.setVisibility(View.GONE);
            // The subtitle appears only when present; otherwise it is removed from the layout
            // entirely.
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

            // Cover taps skip both the debounce and the listener and start ArtistAlbumsActivity
            // directly from the row's Context.
            imgCover.setOnClickListener(view -> {
                Intent intent = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(), track);
                itemView.getContext().startActivity(intent);
            });
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.RobotoRegular);
            TypefaceUtils.applyTypeFont(txtTrackName, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.SFUIDisplayRegular);
        }
    }

    /**
     * Section header row: sets the section name and wires its view-all link to report which
     * section was opened.
     */
    public final class TitleItem extends RecyclerView.ViewHolder {
        @BindView(R.id.txtSubheader)
        TextView txtSubheader;
        @BindView(R.id.txtViewAll)
        TextView txtViewAll;
        @BindView(R.id.separator)
        View separator;
        @BindView(R.id.rlTitle)
        RelativeLayout rlTitle;
        View itemView;

        TitleItem(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        /**
         * vtTracks carries any section constant, not only tracks; any other value leaves the
         * subheader text and link visibility as they were, but the link still reports that value.
         */
        private void bindView(int vtTracks) {
            switch (vtTracks) {
                case VIEW_ALBUM:
                    txtSubheader.setText(R.string.mm_albums);
                    txtViewAll.setVisibility(View.VISIBLE);
                    break;
                case VIEW_ARTISTS:
                    txtSubheader.setText(R.string.mm_artists);
                    txtViewAll.setVisibility(View.VISIBLE);
                    break;
                case VIEW_TRACKS:
                    txtSubheader.setText(R.string.mm_songs);
                    txtViewAll.setVisibility(View.VISIBLE);
                    break;
                case VIEW_PLAYLIST:
                    txtSubheader.setText(R.string.mm_playlists);
                    txtViewAll.setVisibility(View.VISIBLE);
                    break;
                case VIEW_USERS:
                    txtSubheader.setText(R.string.mm_profiles);
                    txtViewAll.setVisibility(View.VISIBLE);
                    break;
            }

            // The captured vtTracks goes to onViewAllClicked so the listener knows which section
            // the link belongs to; these taps share the row debounce.
            txtViewAll.setOnClickListener(v -> {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - mLastClickTime) < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = currentTime;
                mOnItemClickListener.onViewAllClicked(vtTracks);

            });
            TypefaceUtils.applyTypeFont(txtSubheader, TypefaceUtils.FontType.SFUIDisplaySemibold);
            TypefaceUtils.applyTypeFont(txtViewAll, TypefaceUtils.FontType.SFUIDisplaySemibold);
        }
    }

    /**
     * Row for one album: title, artist, cover and context-menu button, with the row tap going to
     * onAlbumClicked.
     */
    final class AlbumItem extends RecyclerView.ViewHolder {
        @BindView(R.id.imgCover)
        ImageView imgCover;
        @BindView(R.id.imgOfflineIndicator)
        ImageView imgOfflineIndicator;
        @BindView(R.id.txtAlbum)
        TextView txtAlbum;
        @BindView(R.id.txtArtist)
        TextView txtArtist;
        @BindView(R.id.ibContextMenu)
        ImageButton ibContextMenu;
        View itemView;

        AlbumItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Rebinds listeners and content on each call, so the captured albumInfo always matches the
         * shown row.
         */
        private void bindView(final AlbumInfo albumInfo) {

            itemView.setOnClickListener(v -> {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - mLastClickTime) < CLICK_TIME_INTERVAL) {
                    return;
                }

                mLastClickTime = currentTime;
                mOnItemClickListener.onAlbumClicked(albumInfo);
            });
            txtAlbum.setText(albumInfo.title);
            txtArtist.setText(albumInfo.artist);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.SFUIDisplayRegular);
            // The overflow button reports through onAlbumLongClicked, debounced together with all
            // other row taps.
            ibContextMenu.setOnClickListener(view -> {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - mLastClickTime) < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = currentTime;
                mOnItemClickListener.onAlbumLongClicked(albumInfo, view);
            });

            Drawable plus = itemView.getContext().getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
            plus.mutate().setColorFilter(itemView.getContext().getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
            ibContextMenu.setImageDrawable(plus);

            int placeholderResId;
            // Albums use larger placeholders than tracks: 256 on API 11 and up, 128 below.
            if (Build.VERSION.SDK_INT >= 11) {
                placeholderResId = R.drawable.cover_stub_256;
            } else {
                placeholderResId = R.drawable.cover_stub_128;
            }


            // A present cover URL is loaded at the cover_l size; otherwise any pending load is
            // cleared and the placeholder is shown directly.
            if (ValidationUtils.present(albumInfo.coverUrl)) {
                float coverSize = itemView.getContext().getResources().getDimension(R.dimen.cover_l);
                GlideUtils.load(itemView.getContext(),
                        albumInfo.coverUrl,
                        (int) coverSize, (int) coverSize,
                        placeholderResId,
                        imgCover
                );
            } else {
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(placeholderResId);
            }
        }
    }

    /**
     * Row for one artist with name, follower count, cover and follow button; it inflates the same
     * layout as UserItem.
     */
    final class ArtistItem extends RecyclerView.ViewHolder {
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

        ArtistItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Only the name, subtitle, follow button and cover are set here; the row tap goes to
         * onArtistClicked through the shared debounce.
         */
        private void bindView(final Artist artist) {
            itemView.setOnClickListener(v -> {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - mLastClickTime) < CLICK_TIME_INTERVAL) {
                    return;
                }

                mLastClickTime = currentTime;
                mOnItemClickListener.onArtistClicked(artist);

            });

            txtArtistName.setText(artist.title);
            // With zero followers the subtitle is made INVISIBLE, which keeps its space in the
            // row; otherwise it reads the count, a space and the followers string, e.g. 12
            // followed by that string.
            if (artist.favouritees_count == 0) {
                txtArtistSubtitle.setVisibility(View.INVISIBLE);
            } else {
                txtArtistSubtitle.setVisibility(View.VISIBLE);
                txtArtistSubtitle.setText(artist.favouritees_count + " " + itemView.getContext().getResources().getString(R.string.followers));
            }
            TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.SFUIDisplayRegular);
            TypefaceUtils.applyTypeFont(btnFavourite, TypefaceUtils.FontType.SFUIDisplaySemibold);
            // The button text follows the local isFavourite flag, which the tap handler below
            // flips.
            if (artist.isFavourite) {
                btnFavourite.setText(R.string.unfollow);
            } else {
                btnFavourite.setText(R.string.follow);
            }
            // Follow taps are not debounced: they flip isFavourite on the model object, send the
            // new state with the artist id to ChangesManager, then notifyItemChanged rebinds this
            // row so the button text updates.
            btnFavourite.setOnClickListener(v -> {
                artist.isFavourite = !artist.isFavourite;
                ChangesManager.get().favouriteArtist(artist.id, artist.isFavourite);
                notifyItemChanged(getAdapterPosition());
            });

            // Artists always use the 256 placeholder, whatever the API level.
            if (ValidationUtils.present(artist.coverUrl)) {
                float coverSize = itemView.getContext().getResources().getDimension(R.dimen.cover_l);
                GlideUtils.load(itemView.getContext(),
                        artist.coverUrl,
                        (int) coverSize, (int) coverSize,
                        R.drawable.cover_stub_256,
                        imgCover
                );
            } else {
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(R.drawable.cover_stub_256);
            }
        }
    }

    /**
     * Row for one user, drawn with the artist layout: name, follower count, profile picture and
     * follow button.
     */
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

        UserItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Mirrors ArtistItem.bindView, but reads User fields and reports row taps to
         * onUserClicked.
         */
        private void bindView(final User userInfo) {

            itemView.setOnClickListener(v -> {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - mLastClickTime) < CLICK_TIME_INTERVAL) {
                    return;
                }

                mLastClickTime = currentTime;
                mOnItemClickListener.onUserClicked(userInfo);
            });


            // The name is firstname or a single space, then a space and lastname only when
            // lastname is present; with only a lastname X, the text becomes two spaces followed by
            // X.
            txtArtistName.setText((ValidationUtils.present(userInfo.firstname)
                    ? userInfo.firstname : " ")
                    + (ValidationUtils.present(userInfo.lastname) ? " " + userInfo.lastname : ""));
            // Zero followers hides the subtitle but keeps its space, as for artists.
            if (userInfo.favouritees_count == 0) {
                txtArtistSubtitle.setVisibility(View.INVISIBLE);
            } else {
                txtArtistSubtitle.setVisibility(View.VISIBLE);
                txtArtistSubtitle.setText(userInfo.favouritees_count + " "
                        + itemView.getContext().getResources().getString(R.string.followers));
            }
            TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.SFUIDisplayRegular);


            TypefaceUtils.applyTypeFont(btnFavourite, TypefaceUtils.FontType.SFUIDisplaySemibold);
            if (userInfo.favourite) {
                btnFavourite.setText(R.string.unfollow);
            } else {
                btnFavourite.setText(R.string.follow);
            }
            // Like the artist button: no debounce, flips favourite locally, sends it to
            // ChangesManager.favouriteUser with the user id and rebinds the row through
            // notifyItemChanged.
            btnFavourite.setOnClickListener(v -> {
                userInfo.favourite = !userInfo.favourite;
                ChangesManager.get().favouriteUser(userInfo.id, userInfo.favourite);
                notifyItemChanged(getAdapterPosition());
            });

            // The picture comes from a Facebook Graph picture URL built from facebook_id and
            // loaded with GlideUtils.loadFacebook; without that id, any pending load is cleared
            // and the 256 placeholder is shown.
            if (ValidationUtils.present(userInfo.facebook_id)) {
                GlideUtils.loadFacebook(itemView.getContext(),
                        (String.format("https://graph.facebook.com/%1$s/picture?type=large", userInfo.facebook_id)),
                        R.drawable.cover_stub_256,
                        imgCover
                );
            } else {
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(R.drawable.cover_stub_256);
            }
        }
    }

    /**
     * Row for one playlist, showing either one cover image or four separate cover images, with a
     * context-menu button and name.
     */
    public final class PlaylistItem extends RecyclerView.ViewHolder {

        @BindView(R.id.imgCover)
        ImageView imgCover;

        @BindView(R.id.pnlCovers)
        RelativeLayout pnlCovers;

        @BindView(R.id.imgCover1)
        ImageView imgCover1;

        @BindView(R.id.imgCover2)
        ImageView imgCover2;

        @BindView(R.id.imgCover3)
        ImageView imgCover3;

        @BindView(R.id.imgCover4)
        ImageView imgCover4;

        @BindView(R.id.ibContextMenu)
        ImageButton ibContextMenu;

        @BindView(R.id.imgOfflineIndicator)
        ImageView imgOfflineIndicator;

        @BindView(R.id.txtPlaylistName)
        TextView txtPlaylistName;

        View itemView;

        PlaylistItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Rebinds both tap listeners for the current playlistInfo, then picks between the
         * new-playlist icon, the four-image panel and the single cover.
         */
        private void bindView(final PlaylistInfo playlistInfo) {
            itemView.setOnClickListener(v -> {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - mLastClickTime) < CLICK_TIME_INTERVAL) {
                    return;
                }

                mLastClickTime = currentTime;
                mOnItemClickListener.onPlaylistClicked(playlistInfo);
            });

            // The overflow button reports through onPlaylistLongClicked under the shared debounce.
            ibContextMenu.setOnClickListener(view -> {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - mLastClickTime) < CLICK_TIME_INTERVAL) {
                    return;
                }

                mLastClickTime = currentTime;
                mOnItemClickListener.onPlaylistLongClicked(playlistInfo, view);
            });

            txtPlaylistName.setText(playlistInfo.title);
            Drawable plus = itemView.getContext().getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
            plus.mutate().setColorFilter(itemView.getContext().getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
            ibContextMenu.setImageDrawable(plus);

            int placeholderResId;
            // 256 placeholder on API 11 and up, 128 below; the four-image path uses it, while the
            // single-cover path passes cover_stub_256 itself.
            if (Build.VERSION.SDK_INT >= 11) {
                placeholderResId = R.drawable.cover_stub_256;
            } else {
                placeholderResId = R.drawable.cover_stub_128;
            }
            String[] covers;
            // "-1" marks the "new playlist" entry
            if (playlistInfo.id.equals("-1")) {
                ibContextMenu.setVisibility(View.GONE);
                imgCover.setVisibility(View.VISIBLE);
                pnlCovers.setVisibility(View.GONE);
                imgCover.setImageResource(R.drawable.ic_new_playlist_big);
            } else {
                ibContextMenu.setVisibility(View.VISIBLE);
                // Starts empty, so a null uniqueAlbumCoverUrls falls through to the single-cover
                // branch.
                covers = new String[0];
                if (playlistInfo.uniqueAlbumCoverUrls != null) {
                    covers = playlistInfo.uniqueAlbumCoverUrls.split(",");
                }

                // Four or more URLs fill the four images from the first four entries and ignore
                // the rest; for "a,b,c,d,e" the split yields five and e is unused.
                if (covers.length >= 4) {
                    imgCover.setVisibility(View.GONE);
                    pnlCovers.setVisibility(View.VISIBLE);
                    GlideUtils.load(itemView.getContext(), covers[0], placeholderResId, imgCover1);
                    GlideUtils.load(itemView.getContext(), covers[1], placeholderResId, imgCover2);
                    GlideUtils.load(itemView.getContext(), covers[2], placeholderResId, imgCover3);
                    GlideUtils.load(itemView.getContext(), covers[3], placeholderResId, imgCover4);
                } else {
                    // Fewer than four URLs show one cover, built from the first entry when it is
                    // present.
                    imgCover.setVisibility(View.VISIBLE);
                    pnlCovers.setVisibility(View.GONE);

                    String cover;

                    if (covers.length > 0 && ValidationUtils.present(covers[0])) {
                        cover = covers[0];
                    } else {
                        cover = "test";//put stub image here
                    }
                    GlideUtils.load(itemView.getContext(), cover, R.drawable.cover_stub_256, imgCover);
                }
            }
            TypefaceUtils.applyTypeFont(txtPlaylistName, TypefaceUtils.FontType.SFUIDisplayMedium);
        }
    }
}
