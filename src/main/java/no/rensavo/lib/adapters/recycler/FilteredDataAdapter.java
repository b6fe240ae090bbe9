/*
 * Shows one kind of filtered content at a time in a RecyclerView (albums, playlists, artists or
 * tracks), all read from a FilteredDataAdapterModel. getItemViewType turns the model's current
 * mode into a view type for every position. onCreateViewHolder inflates the matching layout into
 * an inner holder, and onBindViewHolder fetches the item at the position from the model and passes
 * it to that holder's bindView. The row and context-menu click handlers of the album, artist,
 * track and playlist holders share the adapter-wide mLastClickTime, so taps closer together than
 * CLICK_TIME_INTERVAL are dropped. Accepted taps go to the OnItemClickListener, which must be set
 * before the first click.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.ContentActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.FilteredDataAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TrackStatusHelper;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class FilteredDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Minimum gap in milliseconds between two accepted clicks. For example, after an accepted
     * click at 800 ms, a tap at 1000 ms (gap 200) is dropped, while one at 1100 ms (gap 300, not
     * below 300) goes through.
     */
    private static final long CLICK_TIME_INTERVAL = 300;

    /**
     * View type codes compared in onCreateViewHolder; getItemViewType produces them from the
     * model's mode.
     */
    public static final int VIEW_TITLE = 0;
    public static final int VIEW_ALBUM = 1;
    public static final int VIEW_PLAYLIST = 2;
    public static final int VIEW_TRACKS = 3;
    public static final int VIEW_ARTISTS = 4;
    public static final int VIEW_SEE_ALL = 5;
    /**
     * Starts at construction time, so a tap within 300 ms of creating the adapter is dropped as
     * well. There is one value for all holders, so a click on one row also blocks a quick click on
     * any other row.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private Context mContext;
    private LayoutInflater mInflater;
    private FilteredDataAdapterModel mFilteredDataAdapterModel;

    /**
     * The inflater is built once here and reused for every onCreateViewHolder call. The model is
     * kept by reference and read again on each count, type and bind request.
     */
    public FilteredDataAdapter(Context context, FilteredDataAdapterModel filteredDataAdapterModel) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFilteredDataAdapterModel = filteredDataAdapterModel;
    }

    /**
     * The holders call mOnItemClickListener directly, so this must be set before a row can be
     * clicked.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private OnItemClickListener mOnItemClickListener;
    /**
     * Callbacks for row taps. The album and playlist long-click results are handed back to the
     * view as its consumed flag. trackIndex receives the holder's adapter position, and
     * onTrackLongClicked is also fired by the track overflow button.
     */
    public interface OnItemClickListener {
        void onAlbumClicked(AlbumInfo albumInfo);
        void onPlaylistClicked(PlaylistInfo playlistInfo);
        void onTrackClicked(Track track, int trackIndex, View view);
        void onArtistClicked(Artist artist);
        boolean onAlbumLongClicked(AlbumInfo albumInfo, View block);
        boolean onPlaylistLongClicked(PlaylistInfo playlistInfo, View view);
        boolean onTrackLongClicked(Track track, View view);
        boolean onArtistLongClicked(Artist artist, View view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Album and playlist cells share listitem_data_grid, and title and see-all cells share
        // item_title. A viewType matching none of the six branches returns the initial null.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TITLE) {
            View view = mInflater.inflate(R.layout.item_title, parent, false);
            viewHolder = new TitleItem(view);
        } else if (viewType == VIEW_ALBUM) {
            View view = mInflater.inflate(R.layout.listitem_data_grid, parent, false);
            viewHolder = new AlbumItem(view);
        } else if (viewType == VIEW_PLAYLIST) {
            View view = mInflater.inflate(R.layout.listitem_data_grid, parent, false);
            viewHolder = new PlaylistItem(view);
        } else if (viewType == VIEW_TRACKS) {
            View view = mInflater.inflate(R.layout.listitem_simple_track, parent, false);
            viewHolder = new TrackItem(view);
        } else if (viewType == VIEW_ARTISTS) {
            View view = mInflater.inflate(R.layout.listitem_my_artist, parent, false);
            viewHolder = new ArtistItem(view);
        }else if (viewType == VIEW_SEE_ALL) {
            View view = mInflater.inflate(R.layout.item_title, parent, false);
            viewHolder = new SeeAllItem(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Chooses by the holder's class, and uses the model getter for the same kind to fetch the
        // item at this position. Title holders get nothing bound, and see-all holders match no
        // branch.
        if (holder instanceof TitleItem) {
        } else if (holder instanceof AlbumItem) {
            ((AlbumItem)holder).bindView(mFilteredDataAdapterModel.getAlbumByPosition(position));
        } else if (holder instanceof PlaylistItem) {
            ((PlaylistItem)holder).bindView(mFilteredDataAdapterModel.getPlaylistByPosition(position));
        } else if (holder instanceof ArtistItem) {
            ((ArtistItem)holder).bindView(mFilteredDataAdapterModel.getArtistByPosition(position));
        } else if (holder instanceof TrackItem) {
            ((TrackItem)holder).bindView(mFilteredDataAdapterModel.getTrackByPosition(position));
        }
    }

    @Override
    public int getItemCount() {
        // The count is taken straight from the model; the adapter adds no rows of its own.
        return mFilteredDataAdapterModel.getCount();
    }

    public int getItemViewType(int paramInt)
    {
        // Every position gets the same type, picked by the model's current mode. For example,
        // MODE_TRACK gives VIEW_TRACKS for every row. A mode outside the four listed keeps -1.
        int returnVal = -1;
        super.getItemViewType(paramInt);

        if (mFilteredDataAdapterModel.getCurrentMode() == FilteredDataAdapterModel.MODE_ALBUM) {
            returnVal = VIEW_ALBUM;
        } else if (mFilteredDataAdapterModel.getCurrentMode() == FilteredDataAdapterModel.MODE_PLAYLIST) {
            returnVal = VIEW_PLAYLIST;
        }  else if (mFilteredDataAdapterModel.getCurrentMode() == FilteredDataAdapterModel.MODE_ARTIST) {
            returnVal = VIEW_ARTISTS;
        } else if (mFilteredDataAdapterModel.getCurrentMode() == FilteredDataAdapterModel.MODE_TRACK) {
            returnVal = VIEW_TRACKS;
        }

        return returnVal;
    }

    /**
     * Holder for one album cell. Each bind replaces its listeners, text and cover, so a recycled
     * cell shows and reports only the AlbumInfo bound last.
     */
    final class AlbumItem extends RecyclerView.ViewHolder {
        @BindView(R.id.imgCover)            ImageView imgCover;
        @BindView(R.id.txtAlbum)            TextView txtAlbum;
        @BindView(R.id.txtArtist)           TextView txtArtist;
        @BindView(R.id.ibContextMenu)       ImageButton ibContextMenu;
        /**
         * Points to the same row view as the inherited RecyclerView.ViewHolder.itemView.
         */
        View itemView;

        AlbumItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Fills the four @BindView fields through the AlbumItem binding class; the inflated
            // layout must contain all four ids.
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final AlbumInfo albumInfo) {
            // A new listener is attached on every bind, so the click reports the album this cell
            // currently shows, not one it showed before recycling.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentClickedTime = System.currentTimeMillis();
                    // Drops taps that come within CLICK_TIME_INTERVAL of the last accepted click
                    // anywhere in the adapter; only accepted taps move the clock forward.
                    if ( currentClickedTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentClickedTime;
                    mOnItemClickListener.onAlbumClicked(albumInfo);
                }
            });

            txtAlbum.setText(albumInfo.title);
            txtArtist.setText(albumInfo.artist);

            // Several font types are applied in turn to the album and artist texts, with the
            // artist line getting the regular weight variants.
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.TelenorLight);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.TelenorLight);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.SFUIDisplayRegular);

            // A long press inside the debounce window returns false, so the view does not treat it
            // as handled. Otherwise the listener's answer decides.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    long currentClickedTime = System.currentTimeMillis();
                    if ( currentClickedTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return false;
                    }
                    mLastClickTime = currentClickedTime;
                    return mOnItemClickListener.onAlbumLongClicked(albumInfo, view);
                }
            });

            // The album cell never shows its context-menu button.
            ibContextMenu.setVisibility(View.GONE);

            int coverStub;
            // HONEYCOMB (API 11) and later get the 256 stub, and older versions the 128 one.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                coverStub = R.drawable.cover_stub_256;
            } else {
                coverStub = R.drawable.cover_stub_128;
            }

            // With a cover URL, GlideUtils.load gets the cover_l dimension in pixels, cast to int
            // for both width and height, plus the stub and the target view. Without a URL, Glide
            // first clears any request still bound to this recycled view, so an older load cannot
            // replace the stub set next.
            if (ValidationUtils.present(albumInfo.coverUrl)) {
                float imgSize = itemView.getContext().getResources().getDimension(R.dimen.cover_l);
                GlideUtils.load(itemView.getContext(), albumInfo.coverUrl, (int)imgSize, (int)imgSize, coverStub, imgCover);
            } else {
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(coverStub);
            }
        }
    }

    /**
     * Holder for one artist row from listitem_my_artist. bindView sets the name, the follow button
     * and the cover; the grip, remove and offline views are bound but not touched here.
     */
    final class ArtistItem extends RecyclerView.ViewHolder {
        @BindView(R.id.list_row_draganddrop_touchview)  GripView listRowDraganddropTouchview;
        @BindView(R.id.imgCover)                        ImageView imgCover;
        @BindView(R.id.vShadow)                         View vShadow;
        @BindView(R.id.imgOfflineIndicator)             ImageView imgOfflineIndicator;
        @BindView(R.id.btnFavourite)                    Button btnFavourite;
        @BindView(R.id.imgRemove)                       ImageView imgRemove;
        @BindView(R.id.llButtons)                       LinearLayout llButtons;
        @BindView(R.id.txtArtistName)                   TextView txtArtistName;
        @BindView(R.id.txtArtistSubtitle)               TextView txtArtistSubtitle;
        @BindView(R.id.rootView)                        RelativeLayout rootView;
        View itemView;

        ArtistItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Needs every id listed above in the inflated layout, or the binding throws.
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final Artist artist) {

            // Tapping the row is debounced through the shared clock and then reported as
            // onArtistClicked.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentClickedTime = System.currentTimeMillis();
                    if ( currentClickedTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentClickedTime;
                    mOnItemClickListener.onArtistClicked(artist);
                }
            });

            txtArtistName.setText(artist.title);

            // The name and subtitle get font calls in turn, with the subtitle always on the
            // lighter or regular variant.
            TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.TelenorLight);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.TelenorLight);
            TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.SFUIDisplayRegular);

            // The button label follows the artist's current flag: unfollow for favourites, follow
            // otherwise.
            if( artist.isFavourite ) {
                btnFavourite.setText(R.string.unfollow);
            } else {
                btnFavourite.setText(R.string.follow);
            }

            // The follow button has no debounce. It flips isFavourite on the Artist object itself,
            // reports the new value to ChangesManager, asks for this row to be redrawn, and then
            // removes the artist from the model, in that order.
            btnFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    artist.isFavourite = !artist.isFavourite;
                    ChangesManager.get().favouriteArtist(artist.id, artist.isFavourite);
                    notifyItemChanged(getAdapterPosition());
                    mFilteredDataAdapterModel.remove(artist);
                }
            });

            int coverStub;
            // The cover stub follows the same API level rule as the album cell: 256 from HONEYCOMB
            // on, 128 before.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                coverStub = R.drawable.cover_stub_256;
            } else {
                coverStub = R.drawable.cover_stub_128;
            }

            // Loads the artist image at cover_l size when a URL is present. Otherwise it clears
            // any pending Glide request on the view and shows the stub.
            if (ValidationUtils.present(artist.coverUrl)) {
                float imgSize = itemView.getContext().getResources().getDimension(R.dimen.cover_l);
                GlideUtils.load(itemView.getContext(), artist.coverUrl, (int)imgSize, (int)imgSize, coverStub, imgCover);
            } else {
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(coverStub);
            }
        }
    }

    /**
     * Holder for one track row from listitem_simple_track. bindView sets the title, artist,
     * subtitle, cover, offline state and highlight, and wires the row, overflow button and cover
     * taps.
     */
    final class TrackItem extends RecyclerView.ViewHolder {
        @BindView(R.id.list_row_draganddrop_touchview)  GripView listRowDraganddropTouchview;
        @BindView(R.id.imgCover)                        ImageView imgCover;
        @BindView(R.id.vShadow)                         View vShadow;
        @BindView(R.id.imgOfflineIndicator)             ImageView imgOfflineIndicator;
        @BindView(R.id.txtTrackName)                    TextView txtTrackName;
        @BindView(R.id.txtTrackSubtitle)                TextView txtTrackSubtitle;
        @BindView(R.id.txtArtist)                       TextView txtArtist;
        @BindView(R.id.imgRemove)                       ImageView imgRemove;
        @BindView(R.id.rootView)                        RelativeLayout rootView;
        @BindView(R.id.ibContextMenu)                   ImageButton ibContextMenu;
        View itemView;
        /**
         * Chooses between TrackStatusHelper setting the offline indicator and hiding it; it starts
         * as true.
         */
        boolean showDownloadIndicator = true;

        TrackItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final Track track) {

            // A debounced row tap passes the track, this holder's current adapter position and the
            // tapped view to onTrackClicked.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentClickedTime = System.currentTimeMillis();
                    if ( currentClickedTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentClickedTime;
                    mOnItemClickListener.onTrackClicked(track, getAdapterPosition(), v);
                }
            });

            // The overflow button uses the same shared debounce clock and sends onTrackLongClicked
            // with the button as the view. The listener's boolean result is not used.
            ibContextMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentClickedTime = System.currentTimeMillis();
                    if ( currentClickedTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentClickedTime;
                    mOnItemClickListener.onTrackLongClicked(track, v);
                }
            });

            txtTrackName.setText(track.title);

            // The track id the playback controller reports as current, used below to highlight the
            // playing row.
            String selectedTrackId = PlaybackController.get().getCurrentTrackId();

            Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
            // mutate() gives this drawable its own state, so tinting it with main_color does not
            // tint other users of the same drawable resource.
            drawable.mutate().setColorFilter(itemView.getContext().getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
            ibContextMenu.setImageDrawable(drawable);

            // The row is highlighted only when both ids differ from "-1" and are equal. For
            // example, current "42" and track "42" get selected_track, while current "-1" and
            // track "-1" keep primary_font even though the strings match. Both colours are set
            // explicitly, so a recycled row never keeps an old highlight.
            if ( !"-1".equals(selectedTrackId) && !"-1".equals(track.getId()) &&
                    track.getId().equals(selectedTrackId)) {
                txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.selected_track));
            } else {
                txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.primary_font));
            }

            txtArtist.setText(track.artistTitle);

            int coverStub;
            // Track covers are smaller than album ones: the 128 stub from HONEYCOMB on, 48 before,
            // and cover_m as the load size.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                coverStub = R.drawable.cover_stub_128;
            } else {
                coverStub = R.drawable.cover_stub_48;
            }

            // The same load-or-clear pattern as the other cells, sized with cover_m.
            if (ValidationUtils.present(track.coverUrl)) {
                float imgSize = itemView.getContext().getResources().getDimension(R.dimen.cover_m);
                GlideUtils.load(itemView.getContext(), track.coverUrl, (int)imgSize, (int)imgSize, coverStub, imgCover);
            } else {
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(coverStub);
            }

            // The subtitle is shown with its text only when track.subtitle is present, and hidden
            // otherwise. Setting the visibility on every bind stops a recycled row from keeping
            // the previous track's subtitle.
            txtTrackSubtitle.setVisibility(View.GONE);
            if (!ValidationUtils.present(track.subtitle)) {
                txtTrackSubtitle.setVisibility(View.GONE);
            } else {
                txtTrackSubtitle.setVisibility(View.VISIBLE);
                txtTrackSubtitle.setText(track.subtitle);
            }

            // The offline indicator state is left to TrackStatusHelper for this track, unless the
            // flag is off, in which case the indicator is hidden.
            if( showDownloadIndicator ) {
                TrackStatusHelper.setStatusIndicator(track, imgOfflineIndicator, itemView.getContext());
            } else {
                imgOfflineIndicator.setVisibility(View.GONE);
            }

            // A cover tap skips both the listener and the debounce, and starts the intent
            // ArtistAlbumsActivity builds for this track from the row's context.
            imgCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(), track);
                    itemView.getContext().startActivity(intent);
                }
            });

            // Fonts are first set across every TextView under the row, and then the name and
            // artist get their own calls afterwards, so those two calls are the last applied to
            // them.
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.RobotoRegular);
            TypefaceUtils.applyTypeFont(txtTrackName, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.SFUIDisplayRegular);
        }
    }

    /**
     * Holder for one playlist cell, sharing the grid layout with albums. The entry with id "-1" is
     * drawn as an add-to-playlist tile instead of a real playlist.
     */
    public final class PlaylistItem extends RecyclerView.ViewHolder {
        @BindView(R.id.imgCover)            ImageView imgCover;
        @BindView(R.id.txtAlbum)            TextView txtAlbum;
        @BindView(R.id.txtArtist)           TextView txtArtist;
        @BindView(R.id.llTitle)             LinearLayout llTitle;
        @BindView(R.id.ibContextMenu)       ImageButton ibContextMenu;
        View itemView;

        PlaylistItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final PlaylistInfo playlistInfo) {

            // Row taps and long presses use the shared debounce clock, as in the album cell. A
            // long press inside the window returns false and is not consumed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentClickedTime = System.currentTimeMillis();
                    if ( currentClickedTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentClickedTime;
                    mOnItemClickListener.onPlaylistClicked(playlistInfo);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    long currentClickedTime = System.currentTimeMillis();
                    if ( currentClickedTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return false;
                    }
                    mLastClickTime = currentClickedTime;
                    return mOnItemClickListener.onPlaylistLongClicked(playlistInfo, view);
                }
            });

            txtAlbum.setText(playlistInfo.title);

            // The title text gets several font calls in turn, and the secondary text gets the
            // regular variant. txtArtist's text itself is not set here.
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.TelenorLight);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.SFUIDisplayRegular);

            // Runs once, just before the next draw: it removes itself and then makes the cover
            // square by giving it its laid-out width as both width and height. For example, a 300
            // px wide cover becomes 300 by 300. Returning true lets that draw go ahead. The new
            // params are LinearLayout.LayoutParams, so the cover's parent has to be a
            // LinearLayout.
            imgCover.getViewTreeObserver().addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            imgCover.getViewTreeObserver().removeOnPreDrawListener(this);
                            imgCover.setLayoutParams(new LinearLayout.LayoutParams(
                                    imgCover.getWidth(),
                                    imgCover.getWidth()));  // Square cover: height follows width
                            return true;
                        }
                    });

            // Two more font calls on the title, after the pre-draw hook has been registered.
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.RobotoRegular);

            int coverStub;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                coverStub = R.drawable.cover_stub_256;
            } else {
                coverStub = R.drawable.cover_stub_128;
            }

            // playlistInfo.id must not be null. The "-1" entry shows the add-to-playlist icon, and
            // the context menu is hidden in both branches.
            if( playlistInfo.id.equals("-1") ) {
                ibContextMenu.setVisibility(View.GONE);
                imgCover.setImageResource(R.drawable.icon_add_to_playlist);
            } else {
                ibContextMenu.setVisibility(View.GONE);

                // uniqueAlbumCoverUrls holds comma-separated URLs, and only the first is loaded:
                // "a,b,c" loads "a". It is split only when non-null, and stays an empty array
                // otherwise.
                String[] albumCoverUrls = new String[0];
                if (playlistInfo.uniqueAlbumCoverUrls != null) {
                    albumCoverUrls = playlistInfo.uniqueAlbumCoverUrls.split(",");
                }

                // The presence check runs on the raw string, not the split array. Without covers,
                // any pending Glide request is cleared and the stub is shown.
                if (ValidationUtils.present(playlistInfo.uniqueAlbumCoverUrls)) {
                    float imgSize = itemView.getContext().getResources().getDimension(R.dimen.cover_l);
                    GlideUtils.load(itemView.getContext(), albumCoverUrls[0], (int)imgSize, (int)imgSize, coverStub, imgCover);
                } else {
                    Glide.with(imgCover).clear(imgCover);
                    imgCover.setImageResource(coverStub);
                }
            }
        }
    }


    /**
     * Holder for a section heading in item_title. Its bindView sets the text, a size of 20 (sp by
     * default for setTextSize), the main_color tint and two font calls.
     */
    public final class TitleItem extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTitle)             TextView tvTitle;
        View itemView;

        TitleItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(String title) {
            tvTitle.setText(title);
            tvTitle.setTextSize(20);
            tvTitle.setTextColor(itemView.getContext().getResources().getColor(R.color.main_color));

            TypefaceUtils.applyTypeFont(tvTitle, TypefaceUtils.FontType.Together);
            TypefaceUtils.applyTypeFont(tvTitle, TypefaceUtils.FontType.RobotoRegular);
        }
    }

    /**
     * Holder for a see-all link in item_title. bindView makes the title open a screen: for type 3,
     * PlaylistActivity with the "PlaylistId" extra set to "1"; for any other type, ContentActivity
     * with the type passed as the "ContentType" extra.
     */
    public final class SeeAllItem extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTitle)             TextView tvTitle;
        View itemView;

        SeeAllItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(String title, final int type) {
            tvTitle.setText(title);
            // The link is not debounced, and it starts the activity from the row view's context.
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( type == 3 ) {
                        Intent intent = new Intent(itemView.getContext(), PlaylistActivity.class);
                        intent.putExtra("PlaylistId", "1");
                        itemView.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(itemView.getContext(), ContentActivity.class);
                        intent.putExtra("ContentType", type);
                        itemView.getContext().startActivity(intent);
                    }
                }
            });
        }
    }
}
