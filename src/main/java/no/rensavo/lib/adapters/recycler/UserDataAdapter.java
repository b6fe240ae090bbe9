/*
 * Shows a user profile as a single RecyclerView list: a header row, then artist, album, track and
 * playlist sections, each placed after a title row. getItemViewType maps a position to a row kind
 * by comparing it with boundaries built from the model's four section counts. onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder subtracts the rows before a
 * section to turn a position into a model index. Each holder fills text, fonts and Glide-loaded
 * covers and forwards taps to the OnItemClickListener, all through one shared debounce timestamp.
 * Follow buttons flip a flag on the model object, report it to ChangesManager and re-bind their
 * own row.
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
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.User;
import no.rensavo.lib.model.recycler.UserDataAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TrackStatusHelper;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class UserDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Minimum gap in milliseconds between two accepted taps. After a tap accepted at t=1000, a tap
     * at t=1250 is dropped (250 < 300) and one at t=1300 goes through.
     */
    private static final long CLICK_TIME_INTERVAL = 300;
    /**
     * Must be set through setOnItemClickListener before any row is tapped, because every debounced
     * handler calls it directly.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * One timestamp is shared by every debounced row and button, so an accepted tap anywhere
     * suppresses taps on all other rows for the next interval. Starting at construction time also
     * drops taps made in the first 300 ms after the adapter is built.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private Context mContext;
    /**
     * Supplies the section counts that fix row positions and the items fetched by index. It is
     * queried afresh on every type lookup and every bind.
     */
    private UserDataAdapterModel  mUserDataAdapterModel;
    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater mInflater;

    /**
     * The model is kept as given, so changes made to it later are seen at the next type lookup or
     * bind.
     */
    public UserDataAdapter(Context context, UserDataAdapterModel userDataAdapterModel) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mUserDataAdapterModel = userDataAdapterModel;

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Inflates the layout for the row kind chosen by getItemViewType, with attachToRoot false
     * because RecyclerView adds the view itself. Albums and playlists share the grid layout but
     * get different holders. Any view type not listed here leaves vh null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        if (viewType == TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.listitem_user_header, parent, false);
            vh = new HeaderItem(view);
        } else if (viewType == TYPE_SEGMENT_TITLE) {
            View view = mInflater.inflate(R.layout.item_title_view_all, parent, false);
            vh = new TitleItem(view);
        } else if (viewType == TYPE_ALBUM) {
            View view = mInflater.inflate(R.layout.listitem_data_grid, parent, false);
            vh = new AlbumItem(view);
        } else if (viewType == TYPE_PLAYLIST) {
            View view = mInflater.inflate(R.layout.listitem_data_grid, parent, false);
            vh = new PlaylistItem(view);
        } else if (viewType == TYPE_TRACK) {
            View view = mInflater.inflate(R.layout.listitem_simple_track, parent, false);
            vh = new TrackItem(view);
        } else if (viewType == TYPE_ARTIST) {
            View view = mInflater.inflate(R.layout.listitem_my_artist, parent, false);
            vh = new ArtistItem(view);
        }

        return vh;
    }

    /**
     * Each item holder recovers its model index by subtracting the header, its own title and the
     * counts of earlier sections. With artists=3, albums=2 and tracks=4: position 3 is artist
     * index 1, position 5 is album index 5-2-3=0, position 8 is track index 8-2-3-2=1, and
     * position 11 is playlist index 11-2-3-2-4=0.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleItem) {
            // A section whose count is zero puts its title position on the same index as the next
            // section's title, and the count>0 guards hand that row to the first non-empty
            // section. With artists=0 and albums=2, position 1 fails the first test but matches
            // position == 0+1 with albums > 0, so it becomes the albums heading.
            if (position == 1 && mUserDataAdapterModel.getArtistsCount() > 0) {
                ((TitleItem) holder).bindView(TYPE_ARTIST);
            } else if (position == mUserDataAdapterModel.getArtistsCount() + 1 &&
                    mUserDataAdapterModel.getAlbumsCount() > 0) {
                ((TitleItem) holder).bindView(TYPE_ALBUM);
            } else if (position == mUserDataAdapterModel.getArtistsCount() +
                    mUserDataAdapterModel.getAlbumsCount() + 1 && mUserDataAdapterModel.getTracksCount() > 0) {
                ((TitleItem) holder).bindView(TYPE_TRACK);
            } else if (position == mUserDataAdapterModel.getArtistsCount() +
                    mUserDataAdapterModel.getAlbumsCount() + mUserDataAdapterModel.getTracksCount() + 1
                    && mUserDataAdapterModel.getPlaylistsCount() > 0) {
                ((TitleItem) holder).bindView(TYPE_PLAYLIST);
            }

        } else if (holder instanceof ArtistItem) {
            ((ArtistItem) holder).bindView(mUserDataAdapterModel.getArtistByPosition(position - 2));
        } else if (holder instanceof AlbumItem) {
            ((AlbumItem) holder).bindView(mUserDataAdapterModel.getAlbumByPosition(position
                    - 2 - mUserDataAdapterModel.getArtistsCount()));
        } else if (holder instanceof TrackItem) {
            ((TrackItem) holder).bindView(mUserDataAdapterModel.getTrackByPosition(position - 2
                    - mUserDataAdapterModel.getArtistsCount() - mUserDataAdapterModel.getAlbumsCount() ));
        } else if (holder instanceof PlaylistItem) {
            ((PlaylistItem) holder).bindView(mUserDataAdapterModel.getPlaylistByPosition(position - 2
                    - mUserDataAdapterModel.getArtistsCount()
                    - mUserDataAdapterModel.getAlbumsCount()
                    - mUserDataAdapterModel.getTracksCount()));
        } else if (holder instanceof HeaderItem) {
            ((HeaderItem) holder).bindView(mUserDataAdapterModel.getUser());
        }
    }

    /**
     * The total comes straight from the model; getItemViewType classifies every position below it
     * using the same section counts.
     */
    @Override
    public int getItemCount() {
        return mUserDataAdapterModel.getCount();
    }


    /**
     * These values double as section ids that are passed to TitleItem.bindView and
     * onViewAllClicked. Only their distinctness matters, not their order, as TYPE_ARTIST = 5
     * shows.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SEGMENT_TITLE = 1;
    private static final int TYPE_ARTIST = 5;
    private static final int TYPE_ALBUM = 2;
    private static final int TYPE_PLAYLIST = 3;
    private static final int TYPE_TRACK = 4;

    /**
     * With A, B and T as the artist, album and track counts, the boundaries are 1, A+1, A+B+1 and
     * A+B+T+1. Those positions are titles, positions strictly between two boundaries belong to
     * that section, and anything past the last is a playlist. With A=3, B=2, T=4: 0 is the header,
     * 1, 4, 6 and 10 are titles, 2-3 are artists, 5 is an album, 7-9 are tracks and 11 onward are
     * playlists. Position 0 is tested first, so it is never a title.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        int viewType = -1;

        if (position == 0) {
            viewType = TYPE_HEADER;
        } else if ((position == 1) || (position == mUserDataAdapterModel.getArtistsCount() + 1)
                || (position == mUserDataAdapterModel.getArtistsCount() +
                mUserDataAdapterModel.getAlbumsCount() + 1) || (position == mUserDataAdapterModel.getArtistsCount() +
                mUserDataAdapterModel.getAlbumsCount() + mUserDataAdapterModel.getTracksCount() + 1)) {
            viewType = TYPE_SEGMENT_TITLE;
        } else if (position > 1 && position < mUserDataAdapterModel.getArtistsCount() + 1) {
            viewType = TYPE_ARTIST;
        } else if (position > mUserDataAdapterModel.getArtistsCount() + 1
                && position < mUserDataAdapterModel.getArtistsCount() +
                mUserDataAdapterModel.getAlbumsCount() + 1) {
            viewType = TYPE_ALBUM;
        } else if (position > mUserDataAdapterModel.getArtistsCount() +
                mUserDataAdapterModel.getAlbumsCount() + 1 && position < mUserDataAdapterModel.getArtistsCount() +
                mUserDataAdapterModel.getAlbumsCount() + mUserDataAdapterModel.getTracksCount() + 1){
            viewType = TYPE_TRACK;
        } else if (position > mUserDataAdapterModel.getArtistsCount() +
                mUserDataAdapterModel.getAlbumsCount() + mUserDataAdapterModel.getTracksCount() + 1) {
            viewType = TYPE_PLAYLIST;
        }

        return viewType;
    }

    /**
     * Section heading row. The type it is bound with picks its label and is also the value
     * reported when the view-all label is tapped.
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

        TitleItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final int type) {
            // INVISIBLE hides the label but keeps its layout space. It is reapplied on every bind.
            txtViewAll.setVisibility(View.INVISIBLE);

            // Any other type leaves txtSubheader's text unchanged.
            switch (type) {
                case TYPE_ALBUM:
                    txtSubheader.setText(R.string.mm_albums);
                    break;
                case TYPE_ARTIST:
                    txtSubheader.setText(R.string.mm_artists);
                    break;
                case TYPE_PLAYLIST:
                    txtSubheader.setText(R.string.mm_playlists);
                    break;
                case TYPE_TRACK:
                    txtSubheader.setText(R.string.mm_songs);
                    break;
            }

            // A fresh listener is set on each bind so that the captured type matches the row's
            // current section.
            txtViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = now;
                    mOnItemClickListener.onViewAllClicked(type);
                }
            });

            TypefaceUtils.applyTypeFont(txtSubheader, TypefaceUtils.FontType.SFUIDisplaySemibold);
            TypefaceUtils.applyTypeFont(txtViewAll, TypefaceUtils.FontType.SFUIDisplaySemibold);

        }
    }

    /**
     * Artist row: name, follower subtitle, follow toggle and cover image.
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
         * Every listener and view state is set again on each call because the holder is recycled
         * across different artists.
         */
        private void bindView(final Artist artist) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = now;
                    mOnItemClickListener.onArtistClicked(artist);
                }
            });

            txtArtistName.setText(artist.title);
            // Zero or negative counts clear the subtitle rather than showing a number. A count of
            // 12 becomes "12 " followed by the followers string.
            if (artist.favouritees_count <= 0) {
                txtArtistSubtitle.setText("");
            } else {
                txtArtistSubtitle.setText(artist.favouritees_count
                        + " " + itemView.getContext().getResources().getString(R.string.followers));
            }

            TypefaceUtils.applyTypeFont(txtArtistName,
                    TypefaceUtils.FontType.TelenorLight);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle,
                    TypefaceUtils.FontType.TelenorLight);

            TypefaceUtils.applyTypeFont(txtArtistName,
                    TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle,
                    TypefaceUtils.FontType.AkzidenzGroteskBERegular);

            TypefaceUtils.applyTypeFont(txtArtistName,
                    TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle,
                    TypefaceUtils.FontType.RobotoLight);

            TypefaceUtils.applyTypeFont(txtArtistName,
                    TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle,
                    TypefaceUtils.FontType.SFUIDisplayRegular);

            TypefaceUtils.applyTypeFont(btnFavourite,
                    TypefaceUtils.FontType.SFUIDisplaySemibold);

            // The label mirrors the flag as it is now, so the re-bind after a toggle flips it.
            if (artist.isFavourite) {
                btnFavourite.setText(R.string.unfollow);
            } else {
                btnFavourite.setText(R.string.follow);
            }

            btnFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on the Artist object held by this row before reporting the
                    // new value, then re-binds this row so the label reads it. This tap is not
                    // debounced.
                    artist.isFavourite = !artist.isFavourite;
                    ChangesManager.get().favouriteArtist(artist.id, artist.isFavourite);
                    int position = getAdapterPosition();
                    notifyItemChanged(position);
                }
            });


            int placeholder;
            if (Build.VERSION.SDK_INT >= 11) {
                placeholder = R.drawable.cover_stub_256;
            } else {
                placeholder = R.drawable.cover_stub_128;
            }

            // With a cover URL, GlideUtils loads it sized to the cover_l dimension, truncated to
            // whole pixels. Without one, clearing Glide first cancels any load still aimed at this
            // recycled ImageView, so a previous artist's cover cannot replace the placeholder
            // later.
            if (ValidationUtils.present(artist.coverUrl)) {
                float size = itemView.getContext().getResources().getDimension(R.dimen.cover_l);

                GlideUtils.load(itemView.getContext(), artist.coverUrl,
                        (int) size, (int) size, placeholder, imgCover);
            } else {
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(placeholder);
            }
        }
    }

    /**
     * Album grid row: title, artist name and cover image, with a row tap forwarded to the
     * listener.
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

        View itemView;

        AlbumItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final AlbumInfo album) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = now;
                    mOnItemClickListener.onAlbumClicked(album);
                }
            });

            txtAlbum.setText(album.title);
            txtArtist.setText(album.artist);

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

            TypefaceUtils.applyTypeFont(txtAlbum,
                    TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtist,
                    TypefaceUtils.FontType.SFUIDisplayRegular);

            // The menu button gets a handler that passes the button itself as the anchor view, but
            // it is then set to GONE, so in this row it takes no space and receives no taps.
            ibContextMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = now;
                    mOnItemClickListener.onAlbumLongClicked(album, v);
                }
            });
            ibContextMenu.setVisibility(View.GONE);

            int placeholder;
            if (Build.VERSION.SDK_INT >= 11) {
                placeholder = R.drawable.cover_stub_256;
            } else {
                placeholder = R.drawable.cover_stub_128;
            }

            // Same cover rule as the artist rows: load at cover_l when a URL exists, otherwise
            // cancel pending Glide work and show the stub.
            if (ValidationUtils.present(album.coverUrl)) {
                float size = itemView.getContext().getResources().getDimension(R.dimen.cover_l);

                GlideUtils.load(itemView.getContext(), album.coverUrl,
                        (int) size, (int) size, placeholder, imgCover);
            } else {
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(placeholder);
            }
        }
    }

    /**
     * Playlist grid row. A playlist whose id is "-1" is shown with the ic_new_playlist_big image
     * and no menu button.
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

        PlaylistItem(View itemView) {
            super(itemView);
            this.itemView = itemView;

            ButterKnife.bind(this, itemView);
        }

        private void bindView(final PlaylistInfo playlist) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    long now = System.currentTimeMillis();
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = now;
                    mOnItemClickListener.onPlaylistClicked(playlist);

                }
            });

            ibContextMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = now;
                    mOnItemClickListener.onPlaylistLongClicked(playlist, v);
                }
            });
            // Hidden here, then shown again below for any playlist whose id is not "-1".
            ibContextMenu.setVisibility(View.GONE);

            txtAlbum.setText(playlist.title);

            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.TelenorLight);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.RobotoLight);

            // Make the cover square once its width is known
            imgCover.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        // Removing itself first makes this run once per bind, and bindView adds a
                        // new listener each time. The new LinearLayout params set the height to
                        // the measured width and replace any margins or weight from the layout.
                        // Returning true lets the pending draw go ahead.
                        @Override
                        public boolean onPreDraw() {
                            imgCover.getViewTreeObserver().removeOnPreDrawListener(this);
                            LinearLayout.LayoutParams params =
                                    new LinearLayout.LayoutParams(imgCover.getWidth(), imgCover.getWidth());
                            imgCover.setLayoutParams(params);
                            return true;
                        }
                    });


            TypefaceUtils.applyTypeFont(txtAlbum,
                    TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtAlbum,
                    TypefaceUtils.FontType.RobotoRegular);


            int placeholder;
            if (Build.VERSION.SDK_INT >= 11) {
                placeholder = R.drawable.cover_stub_256;
            } else {
                placeholder = R.drawable.cover_stub_128;
            }

            // equals is called on id, so a bound playlist needs a non-null id.
            if (playlist.id.equals("-1")) {
                ibContextMenu.setVisibility(View.GONE);
                imgCover.setImageResource(R.drawable.ic_new_playlist_big);
            } else {
                ibContextMenu.setVisibility(View.VISIBLE);

                // Cover URLs arrive as one comma-separated string and only the first entry is
                // loaded: "a,b,c" splits into three URLs and a is shown. The empty default is kept
                // only when the string is null.
                String[] uniqueAlbumCoverUrls = {};
                if (playlist.uniqueAlbumCoverUrls != null) {
                    uniqueAlbumCoverUrls = playlist.uniqueAlbumCoverUrls.split(",");
                }

                if (ValidationUtils.present(playlist.uniqueAlbumCoverUrls)) {
                    float size = itemView.getContext().getResources().getDimension(R.dimen.cover_l);

                    GlideUtils.load(itemView.getContext(), uniqueAlbumCoverUrls[0],
                            (int) size, (int) size, placeholder, imgCover);
                } else {
                    Glide.with(imgCover).clear(imgCover);
                    imgCover.setImageResource(placeholder);
                }
            }

            TypefaceUtils.applyTypeFont(txtAlbum,
                    TypefaceUtils.FontType.SFUIDisplayMedium);
        }
    }

    /**
     * Track row: name, artist, optional subtitle, cover, offline status and a highlight when the
     * track is the one playback reports as current.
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
         * When false, the offline indicator is hidden instead of being set from the track's
         * status.
         */
        boolean showDownloadIndicator = true;

        View itemView;

        TrackItem(View itemView) {
            super(itemView);
            this.itemView = itemView;

            ButterKnife.bind(this, itemView);
        }

        private void bindView(final Track track) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = now;
                    // Turns the adapter position into an index within the track list, using the
                    // same offset as onBindViewHolder. With 3 artists and 2 albums, position 8
                    // gives 8-2-3-2=1. The position is read at tap time, so it follows any moves
                    // made since the row was bound.
                    int position = getAdapterPosition() - mUserDataAdapterModel.getAlbumsCount()
                            - mUserDataAdapterModel.getArtistsCount() - 2;
                    mOnItemClickListener.onTrackClicked(track, position, v);
                }
            });

            ibContextMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = now;
                    mOnItemClickListener.onTrackLongClicked(track, v);
                }
            });

            txtTrackName.setText(track.title);

            String currentId = PlaybackController.get().getCurrentTrackId();

            // A row is highlighted only when both ids differ from "-1" and are equal. The else
            // branch resets the colours and icon because a recycled holder may still carry an
            // earlier highlight.
            if ((!"-1".equals(currentId)) && (!"-1".equals(track.getId())) && track.getId().equals(currentId)) {

                txtTrackName.setTextColor(itemView.getContext().getResources().
                        getColor(R.color.selected_track));

                if (txtArtist != null) {
                    txtArtist.setTextColor(itemView.getContext().getResources().
                            getColor(R.color.selected_track_secondary));
                    Drawable d = itemView.getContext().getResources().
                            getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
                    // mutate() gives this row its own drawable state, so the tint does not spread
                    // to other users of the same resource.
                    d.mutate().setColorFilter(itemView.getContext().getResources().
                            getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
                    ibContextMenu.setImageDrawable(d);
                }
            } else {
                txtTrackName.setTextColor(itemView.getContext().getResources().
                        getColor(R.color.primary_font));

                if (txtArtist != null) {

                    txtArtist.setTextColor(itemView.getContext().getResources().
                            getColor(R.color.secondary_font));
                    // A freshly fetched, untinted icon replaces any tinted one left from a
                    // previous bind.
                    Drawable d = itemView.getContext().getResources().
                            getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
                    ibContextMenu.setImageDrawable(d);
                }
            }

            this.txtArtist.setText(track.artistTitle);

            int placeholder;
            if (Build.VERSION.SDK_INT >= 11) {
                placeholder = R.drawable.cover_stub_128;
            } else {
                placeholder = R.drawable.cover_stub_48;
            }

            if (ValidationUtils.present(track.coverUrl)) {
                float size = itemView.getContext().getResources().getDimension(R.dimen.cover_m);

                GlideUtils.load(itemView.getContext(), track.coverUrl,
                        (int) size, (int) size, placeholder, imgCover);
            } else {
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(placeholder);
            }

            // Hidden first, then shown again only when the track has a subtitle.
            txtTrackSubtitle.setVisibility(View.GONE);

            if (!ValidationUtils.present(track.subtitle)) {
                txtTrackSubtitle.setVisibility(View.GONE);
            } else {
                txtTrackSubtitle.setVisibility(View.VISIBLE);
                txtTrackSubtitle.setText(track.subtitle);
            }

            // TrackStatusHelper decides the indicator's image and visibility from the track.
            if (showDownloadIndicator) {
                TrackStatusHelper.setStatusIndicator(track, imgOfflineIndicator, itemView.getContext());
            } else {
                imgOfflineIndicator.setVisibility(View.GONE);
            }

            // Tapping the cover opens ArtistAlbumsActivity for this track directly, bypassing the
            // listener and the debounce.
            imgCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent album = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(), track);
                    itemView.getContext().startActivity(album);
                }
            });

            TypefaceUtils.overrideTextFonts(itemView, TextView.class,
                    TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.overrideTextFonts(itemView, TextView.class,
                    TypefaceUtils.FontType.RobotoRegular);

            TypefaceUtils.applyTypeFont(txtTrackName,
                    TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtist,
                    TypefaceUtils.FontType.SFUIDisplayRegular);

        }

    }

    /**
     * Profile header row: name, follower and following counts, follow toggle, avatar and
     * background.
     */
    public final class HeaderItem extends RecyclerView.ViewHolder {

        @BindView(R.id.ivProfileBackground)
        ImageView ivProfileBackground;
        @BindView(R.id.ivCover)
        CircularImageView ivCover;
        @BindView(R.id.tvUserName)
        TextView tvUserName;
        @BindView(R.id.tvFollowersCount)
        TextView tvFollowersCount;
        @BindView(R.id.tvFollowers)
        TextView tvFollowers;
        @BindView(R.id.tvFollowingCount)
        TextView tvFollowingCount;
        @BindView(R.id.tvFollowing)
        TextView tvFollowing;
        @BindView(R.id.btnFavourite)
        Button btnFavourite;


        View itemView;

        HeaderItem(View itemView) {
            super(itemView);
            this.itemView = itemView;

            ButterKnife.bind(this, itemView);
        }

        /**
         * The row is filled only for a present user with a first name that is present and not
         * empty; otherwise the item view is passed to setRVItemVisibility with false.
         */
        private void bindView(final User user) {
            if (ValidationUtils.present(user) &&
                    ValidationUtils.present(user.firstname) && !user.firstname.equals("")) {
                ValidationUtils.setRVItemVisibility(itemView, true);
                tvUserName.setText(user.firstname);
                tvFollowersCount.setText(String.valueOf(user.favouritees_count));
                tvFollowingCount.setText(String.valueOf(user.favourite_users_count));

                if (user.favourite) {
                    btnFavourite.setText(R.string.unfollow);
                } else {
                    btnFavourite.setText(R.string.follow);
                }

                btnFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern as the artist toggle: flip the flag on the User object,
                        // report it to ChangesManager, then re-bind this row so the button label
                        // follows.
                        user.favourite = !user.favourite;
                        ChangesManager.get().favouriteUser(user.id, user.favourite);
                        int position = getAdapterPosition();
                        notifyItemChanged(position);
                    }
                });

                if (ValidationUtils.present(user.facebook_id)) {
                    // The avatar URL is the Graph API picture endpoint for the user's facebook_id,
                    // and loadAndBlur receives both the avatar and the background view.
                    String coverUrl = String.format("https://graph.facebook.com/%1$s/picture?type=large", user.facebook_id);
                    GlideUtils.loadAndBlur(itemView.getContext(), coverUrl, ivCover, ivProfileBackground);
                } else {
                    int placeholder;
                    if (Build.VERSION.SDK_INT >= 11) {
                        placeholder = R.drawable.cover_stub_256;
                    } else {
                        placeholder = R.drawable.cover_stub_128;
                    }

                    // Without a Facebook id, the stub avatar and a solid primary_font background
                    // colour are used instead.
                    ivCover.setImageResource(placeholder);
                    ivProfileBackground.setBackgroundColor(itemView.getContext().getResources().
                            getColor(R.color.primary_font));
                }


                TypefaceUtils.applyTypeFont(tvUserName, TypefaceUtils.FontType.SFUIDisplayMedium);
                TypefaceUtils.applyTypeFont(tvFollowers, TypefaceUtils.FontType.SFUIDisplaySemibold);
                TypefaceUtils.applyTypeFont(tvFollowersCount, TypefaceUtils.FontType.SFUIDisplayMedium);
                TypefaceUtils.applyTypeFont(tvFollowing, TypefaceUtils.FontType.SFUIDisplaySemibold);
                TypefaceUtils.applyTypeFont(tvFollowingCount, TypefaceUtils.FontType.SFUIDisplayMedium);
                TypefaceUtils.applyTypeFont(btnFavourite, TypefaceUtils.FontType.SFUIDisplayMedium);
            } else {
                ValidationUtils.setRVItemVisibility(itemView, false);
            }

        }
    }

    /**
     * Callbacks for taps forwarded by the rows. The context-menu buttons call the LongClicked
     * methods with the button as the view, and this adapter ignores their boolean results.
     */
    public interface OnItemClickListener {
        /**
         * type is the TYPE_ constant the tapped title row was bound with.
         */
        void onViewAllClicked(int type);

        void onArtistClicked(Artist artist);

        boolean onArtistLongClicked(Artist artist, View view);

        void onAlbumClicked(AlbumInfo album);

        boolean onAlbumLongClicked(AlbumInfo album, View view);

        void onPlaylistClicked(PlaylistInfo playlist);

        boolean onPlaylistLongClicked(PlaylistInfo playList, View view);

        /**
         * position is the index within the track section, not the adapter position.
         */
        void onTrackClicked(Track track, int position, View view);

        boolean onTrackLongClicked(Track track, View view);
    }
}
