/*
 * Feeds a home screen RecyclerView whose rows are placed by position. Fixed rows are the banner
 * pager, categories and recently played tracks. They are followed by one row per featured
 * playlist, then spotlight, artists and a title row, and then one row per featured album.
 * getItemViewType maps each position to one of eight view types, onCreateViewHolder inflates the
 * matching layout into an inner holder, and onBindViewHolder hands that holder its slice of the
 * shared HomeAdapterModelGP. The horizontal list rows save and restore their scroll offset in
 * offsetsMap, keyed by adapter position. Album taps and the track and artist long presses share
 * one 300 ms debounce through mLastClickTime.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.GroupsOfAlbumsActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.adapters.AlbumsV2Adapter;
import no.rensavo.lib.adapters.HomepageArtistsBannerAdapter;
import no.rensavo.lib.adapters.HomepageBannersAdapter;
import no.rensavo.lib.adapters.HomepageGroupsBannersAdapter;
import no.rensavo.lib.adapters.HomepagePlaylistAdapter;
import no.rensavo.lib.adapters.HomepageTracksAdapter;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.HomeAdapterModelGP;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.OffsetBeen;
import no.rensavo.lib.views.TabStripViewPager;
import org.lucasr.twowayview.TwoWayView;
import no.rensavo.lib.views.ZoomOutPageTransformer;
import no.rensavo.lib.views.pagerindicator.CirclePageIndicator;

/**
 * This adapter is not only taking care of the different return Sections and their logic like clicks etc,
 * but also takes with it model for storing data logic.
 */
public class HomeAdapterGP extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Minimum gap in milliseconds between two handled debounced taps, compared against
     * mLastClickTime.
     */
    private static final long CLICK_TIME_INTERVAL = 300;
    /**
     * Inflates every row layout. It is created once from the constructor's context.
     */
    private LayoutInflater mInflater;
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder. They only need
     * to be distinct ints.
     */
    private static final int VIEW_BANNER = 0;
    private static final int VIEW_GROUPS = 1;
    private static final int VIEW_TRACK = 2;
    private static final int VIEW_ARTISTS = 3;
    private static final int VIEW_PLAYLIST = 4;
    private static final int VIEW_SPOTLIGHT = 5;
    private static final int VIEW_TITLE = 6;
    private static final int VIEW_RELEASE = 7;
    /**
     * Holds all row data and the counts that decide which position is which row. The banner pager
     * adapter receives this same instance.
     */
    private HomeAdapterModelGP mHomeAdapterModel;
    /**
     * Receives album taps and long presses. The handlers call it without a null check, so it has
     * to be set before the user can tap.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * Time of the last handled debounced tap. Every holder of this adapter shares it, so a tap on
     * any row within 300 ms of the last handled one is dropped. Because it starts at construction
     * time, taps in the first 300 ms are dropped too.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * Banner page selected last, written by the pager listener and read on the next banner bind to
     * put the pager back on that page.
     */
    private int page = 1;
    /**
     * Saved horizontal scroll state per adapter position, stored as the first visible index and
     * its left edge. The scroll listeners of the group, track, artist and playlist rows write it,
     * and a bind at the same position reads it. Entries are only added or replaced in this class,
     * never removed.
     */
    private HashMap<Integer, OffsetBeen> offsetsMap;

    /**
     * The model is kept by reference and read at bind time, so later changes appear when rows are
     * bound again.
     */
    public HomeAdapterGP(Context context, HomeAdapterModelGP mHomeAdapterModel) {
        mInflater = LayoutInflater.from(context);
        this.mHomeAdapterModel = mHomeAdapterModel;
        offsetsMap = new HashMap<>();

    }

    /**
     * Callbacks for row taps. Album rows call onAlbumClicked and onAlbumLongClicked, track long
     * presses call onSectionLongClicked, and artist long presses call onArtistLongClicked. The
     * last two return the boolean that the list uses as its long-click result.
     */
    public interface OnItemClickListener {
        void onSectionItemClicked(AlbumInfo data);

        void onTrackClicked(int position);

        boolean onTrackLongClicked(int position);

        void onAlbumClicked(AlbumInfo albumInfo);

        boolean onAlbumLongClicked(AlbumInfo albumInfo, View v);

        boolean onSectionLongClicked(String id, View v);

        boolean onArtistLongClicked(String id, View v);
    }

    /**
     * Holders read this field only when a tap happens, so rows that are already bound pick up a
     * replacement listener.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Inflates the layout for the view type and wraps it in the matching holder. The group, track,
     * artist and playlist types share view_home_section_wrapcontent and differ only in binding.
     * getItemViewType returns only the eight handled ids, so a null holder would mean an id from
     * elsewhere.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == VIEW_BANNER) {
            view = mInflater.inflate(R.layout.view_home_banner, parent, false);
            holder = new BannerItem(view);
        } else if (viewType == VIEW_GROUPS) {
            view = mInflater.inflate(R.layout.view_home_section_wrapcontent, parent, false);
            holder = new GroupItem(view);
        } else if (viewType == VIEW_TRACK) {
            view = mInflater.inflate(R.layout.view_home_section_wrapcontent, parent, false);
            holder = new TrackItems(view);
        } else if (viewType == VIEW_ARTISTS) {
            view = mInflater.inflate(R.layout.view_home_section_wrapcontent, parent, false);
            holder = new ArtistsItem(view);
        } else if (viewType == VIEW_PLAYLIST) {
            view = mInflater.inflate(R.layout.view_home_section_wrapcontent, parent, false);
            holder = new PlaylistItem(view);
        } else if (viewType == VIEW_SPOTLIGHT) {
            view = mInflater.inflate(R.layout.view_home_single_item, parent, false);
            holder = new SpotlightItem(view);
        } else if (viewType == VIEW_TITLE) {
            view = mInflater.inflate(R.layout.item_title_home, parent, false);
            holder = new TitleItem(view);
        } else if (viewType == VIEW_RELEASE) {
            view = mInflater.inflate(R.layout.listitem_album_lists_home, parent, false);
            holder = new AlbumItem(view);
        }
        return holder;
    }

    /**
     * Dispatches on the holder's class and passes each holder its part of the model. Playlist rows
     * turn position into a playlist index by subtracting 3. Album rows subtract 6 plus the
     * playlist count. For example, with 2 playlists, position 4 binds playlist 1 and position 8
     * binds album 0.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof BannerItem) {
            BannerItem bannerItem = (BannerItem) holder;
            bannerItem.bindView();

        } else if (holder instanceof ArtistsItem) {
            ArtistsItem artists = (ArtistsItem) holder;
            artists.bindView(mHomeAdapterModel.getBannersArtist(), position);

        } else if (holder instanceof GroupItem) {
            GroupItem groupItem = (GroupItem) holder;
            groupItem.bindView(mHomeAdapterModel.getCatagories(), position);
        } else if (holder instanceof TrackItems) {
            TrackItems trackItem = (TrackItems) holder;
            trackItem.bindView(mHomeAdapterModel.getRecentlyPlayed(), position);
        } else if (holder instanceof PlaylistItem) {
            PlaylistItem playlistItem = (PlaylistItem) holder;
            playlistItem.bindView(mHomeAdapterModel.getFeaturedPlaylistByPos(position - 3), position);
        } else if (holder instanceof SpotlightItem) {
            SpotlightItem spotlightItem = (SpotlightItem) holder;
            spotlightItem.bindView(mHomeAdapterModel.getBannersSpotlight(), position);
        } else if (holder instanceof TitleItem) {
            TitleItem titleItem = (TitleItem) holder;
            titleItem.bindView();
        } else if (holder instanceof AlbumItem) {
            AlbumItem albumItem = (AlbumItem) holder;
            albumItem.bindView(mHomeAdapterModel.getFeaturedAlbumByPos(position - 6 - mHomeAdapterModel.getFeaturedPlaylistCount()));
        }
    }

    /**
     * Taken straight from the model. For the last position to reach the last album, the count has
     * to equal 6 plus the playlist count plus the album count.
     */
    @Override
    public int getItemCount() {
        return mHomeAdapterModel.getItemCount();
    }

    /**
     * The fixed rows come first, followed by a playlist block whose length is p =
     * getFeaturedPlaylistCount(). With p = 2, position 0 is banner, 1 groups, 2 track, 3 and 4
     * playlist, 5 spotlight, 6 artists, 7 title, and 8 onward release. With p = 0 the range 3..2
     * is empty, so position 3 is the spotlight.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        if (position == 0)
            return VIEW_BANNER;
        else if (position == 1)
            return VIEW_GROUPS;
        else if (position == 2)
            return VIEW_TRACK;
        else if (position >= 3 && position < mHomeAdapterModel.getFeaturedPlaylistCount() + 3)
            return VIEW_PLAYLIST;
        else if (position == mHomeAdapterModel.getFeaturedPlaylistCount() + 3)
            return VIEW_SPOTLIGHT;
        else if (position == mHomeAdapterModel.getFeaturedPlaylistCount() + 4)
            return VIEW_ARTISTS;
        else if (position == mHomeAdapterModel.getFeaturedPlaylistCount() + 5)
            return VIEW_TITLE;
        else
            return VIEW_RELEASE;
    }

    /**
     * Banner row. Its pager and adapter are rebuilt from the shared model every time it is bound.
     */
    public final class BannerItem extends RecyclerView.ViewHolder {
        @BindView(R.id.vpTrackOfDay)
        TabStripViewPager vpTrackOfDay;
        @BindView(R.id.indicator)
        CirclePageIndicator indicator;
        @BindView(R.id.llViewPager)
        RelativeLayout llViewPager;
        /**
         * Replaced by a new adapter on each bind.
         */
        HomepageBannersAdapter adapterBanners;
        /**
         * Kept so the listener added on the previous bind can be removed before a new one is
         * added. Without this, a reused holder would gain one more listener per bind.
         */
        ViewPager.OnPageChangeListener pageListener;
        /**
         * Holds the same view that was passed to super.
         */
        View itemView;

        BannerItem(View view) {
            super(view);
            this.itemView = view;
            // ButterKnife.bind finds the matching _ViewBinding class, which fills the @BindView
            // fields from this view.
            ButterKnife.bind(this, itemView);

        }

        /**
         * With no banners the row is switched off through setRVItemVisibility(false). Otherwise
         * the pager is set up from scratch.
         */
        private void bindView() {
            if (mHomeAdapterModel.getBannerCount() == 0)
                ValidationUtils.setRVItemVisibility(itemView, false);
            else {
                ValidationUtils.setRVItemVisibility(itemView, true);
                // Keeps up to 10 pages on each side of the current page alive, so short banner
                // lists are not recreated while swiping.
                vpTrackOfDay.setOffscreenPageLimit(10);
                adapterBanners = new HomepageBannersAdapter(itemView.getContext(), mHomeAdapterModel, vpTrackOfDay);
                vpTrackOfDay.setAdapter(adapterBanners);

                // Converts 80 dp to pixels for this display; at density 2.0 that is 160. The
                // negative margin then pulls neighbouring pages 160 px in over the current page.
                int marginPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, itemView.getContext().getResources().getDisplayMetrics());
                vpTrackOfDay.setPageMargin(-marginPixels);

                if (pageListener != null)
                    vpTrackOfDay.removeOnPageChangeListener(pageListener);
                // Only onPageSelected acts. It stores the chosen page in the adapter-level page
                // field, so the selection outlives rebinds and holder reuse.
                pageListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        page = i;
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }
                };
                vpTrackOfDay.addOnPageChangeListener(pageListener);
                indicator.setViewPager(vpTrackOfDay);
                // Restores the stored page only while it is still a valid index. With 3 banners, a
                // stored page of 4 is not applied and page resets to 1 without moving the pager.
                if (page < mHomeAdapterModel.getBannerCount())
                    vpTrackOfDay.setCurrentItem(page);
                else
                    page = 1;
                // Passing true asks the pager to draw pages from last to first while
                // ZoomOutPageTransformer runs.
                vpTrackOfDay.setPageTransformer(true, new ZoomOutPageTransformer());
                indicator.setViewPager(vpTrackOfDay);
                // The indicator stays attached to the pager but is hidden.
                indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Categories row: a horizontal list of banners whose links point to groups of albums.
     */
    final class GroupItem extends RecyclerView.ViewHolder {
        @BindView(R.id.listView)
        TwoWayView listView;
        @BindView(R.id.ivRight)
        ImageView ivRight;
        @BindView(R.id.txtSubheader2)
        TextView txtSubheader2;
        @BindView(R.id.txtSubheader)
        TextView txtSubheader;
        @BindView(R.id.rlTitle)
        RelativeLayout rlTitle;
        View itemView;
        AlbumsV2Adapter adapter;

        GroupItem(View view) {
            super(view);
            this.itemView = view;
            ButterKnife.bind(this, itemView);
        }

        /**
         * position is the adapter position and serves as the key for the saved scroll offset. data
         * is captured by the listeners set below.
         */
        private void bindView(List<Banner> data, int position) {

            if (data.size() == 0)
                ValidationUtils.setRVItemVisibility(itemView, false);
            else {
                ValidationUtils.setRVItemVisibility(itemView, true);
                txtSubheader.setText(itemView.getContext().getText(R.string.categories));
                txtSubheader.setAllCaps(true);
                txtSubheader2.setText(itemView.getContext().getText(R.string.categories_browse));
                TypefaceUtils.applyTypeFont(txtSubheader, TypefaceUtils.FontType.SFUIDisplaySemibold);
                TypefaceUtils.applyTypeFont(txtSubheader2, TypefaceUtils.FontType.SFUIDisplayRegular);
                listView.setOrientation(TwoWayView.Orientation.HORIZONTAL);
                listView.setItemMargin((int)itemView.getContext().getResources().getDimension(R.dimen.padding_m));
                // Each banner's link data must be a GroupsOfAlbums, and any other type throws
                // ClassCastException on tap. Its id goes to GroupsOfAlbumsActivity as the GroupId
                // extra.
                listView.setOnItemClickListener(((parent, view, selection, id) -> {
                    Intent groupIntent = new Intent(itemView.getContext(), GroupsOfAlbumsActivity.class);
                    groupIntent.putExtra("GroupId", ((GroupsOfAlbums) data.get(selection).link.data).id);
                    itemView.getContext().startActivity(groupIntent);
                }
                ));

                HomepageGroupsBannersAdapter adapter = new HomepageGroupsBannersAdapter(itemView.getContext(), R.layout.listitem_groups_of_albums_homescreen, data, true);
                listView.setAdapter(adapter);
                // Applied after setAdapter so the offset refers to the new adapter's items. A
                // saved (3, -40) shows item 3 first with its left edge 40 px off screen.
                if (offsetsMap.containsKey(position)) {
                    OffsetBeen offsetBeen = offsetsMap.get(position);
                    listView.setSelectionFromOffset(offsetBeen.index, offsetBeen.left);
                }
                // Saves on every scroll state change, which covers both the start and the end of a
                // drag or fling. The next bind replaces this listener, so saves go to the position
                // of the latest bind.
                listView.setOnScrollListener(new TwoWayView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(TwoWayView view, int scrollState) {
                        final int index = listView.getFirstVisiblePosition();
                        final View v = listView.getChildAt(0);
                        // Uses getLeft because the list scrolls horizontally. With no child views,
                        // 0 is saved.
                        final int top = (v == null) ? 0 : v.getLeft();
                        offsetsMap.put(position, new OffsetBeen(index, top));
                    }

                    @Override
                    public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            }
        }
    }


    /**
     * Recently played row: a horizontal list of tracks.
     */
    final class TrackItems extends RecyclerView.ViewHolder {
        @BindView(R.id.ivRight)
        ImageView ivRight;
        @BindView(R.id.txtSubheader2)
        TextView txtSubheader2;
        @BindView(R.id.txtSubheader)
        TextView txtSubheader;
        @BindView(R.id.listView)
        TwoWayView listView;
        @BindView(R.id.rlTitle)
        RelativeLayout rlTitle;
        View itemView;

        TrackItems(View view) {
            super(view);
            this.itemView = view;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(List<Track> data, int position) {

            if (data.size() == 0) {
                ValidationUtils.setRVItemVisibility(itemView, false);
            } else {
                ValidationUtils.setRVItemVisibility(itemView, true);
                txtSubheader.setText(itemView.getContext().getText(R.string.recently_played));
                txtSubheader.setAllCaps(true);
                txtSubheader2.setText(itemView.getContext().getText(R.string.recently_played_browse));
                TypefaceUtils.applyTypeFont(txtSubheader, TypefaceUtils.FontType.SFUIDisplaySemibold);
                TypefaceUtils.applyTypeFont(txtSubheader2, TypefaceUtils.FontType.SFUIDisplayRegular);
                listView.setOrientation(TwoWayView.Orientation.HORIZONTAL);
                listView.setItemMargin((int)itemView.getContext().getResources().getDimension(R.dimen.padding_m));
                // A tap opens ArtistAlbumsActivity with the launch intent for the selected track.
                // It is not debounced.
                listView.setOnItemClickListener(((parent, view, selection, id) -> {
                    Intent intent = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(), data.get(selection));
                    itemView.getContext().startActivity(intent);
                }));

                // Uses the shared 300 ms debounce. A press too soon after the last handled tap
                // returns false and leaves the long click unconsumed. Otherwise the listener's
                // answer, given the track id, is returned.
                listView.setOnItemLongClickListener((parent, view, selection, id) -> {
                    long now = System.currentTimeMillis();
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) return false;
                    mLastClickTime = now;
                    return mOnItemClickListener.onSectionLongClicked(data.get(selection).id, view);
                });
                // The track list is also attached to the list view as its tag.
                listView.setTag(data);

                HomepageTracksAdapter adapter = new HomepageTracksAdapter(itemView.getContext(), R.layout.listitem_album_homescreen, data);
                listView.setAdapter(adapter);
                // The saved offset is restored and the scroll offset saved exactly as in the
                // categories row, keyed by this row's position.
                if (offsetsMap.containsKey(position)) {
                    OffsetBeen offsetBeen = offsetsMap.get(position);
                    listView.setSelectionFromOffset(offsetBeen.index, offsetBeen.left);
                }
                listView.setOnScrollListener(new TwoWayView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(TwoWayView view, int scrollState) {
                        final int index = listView.getFirstVisiblePosition();
                        final View v = listView.getChildAt(0);
                        final int top = (v == null) ? 0 : v.getLeft();
                        offsetsMap.put(position, new OffsetBeen(index, top));
                    }

                    @Override
                    public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            }

        }
    }

    /**
     * Artists row: a horizontal list of banners that link to artists.
     */
    final class ArtistsItem extends RecyclerView.ViewHolder {
        @BindView(R.id.ivRight)
        ImageView ivRight;
        @BindView(R.id.txtSubheader2)
        TextView txtSubheader2;
        @BindView(R.id.txtSubheader)
        TextView txtSubheader;
        @BindView(R.id.listView)
        TwoWayView listView;
        @BindView(R.id.rlTitle)
        RelativeLayout rlTitle;
        View itemView;

        ArtistsItem(View view) {
            super(view);
            this.itemView = view;
            ButterKnife.bind(this, itemView);
        }

        /**
         * An empty banner list switches the row off. Otherwise the headings, list size and
         * listeners are all set again on each bind.
         */
        private void bindView(List<Banner> data, int position) {

            if (data.size() == 0) {
                ValidationUtils.setRVItemVisibility(itemView, false);
            } else {
                ValidationUtils.setRVItemVisibility(itemView, true);
                txtSubheader.setText(itemView.getContext().getText(R.string.artists));
                txtSubheader.setAllCaps(true);
                txtSubheader2.setText(itemView.getContext().getText(R.string.artists_browse));
                TypefaceUtils.applyTypeFont(txtSubheader, TypefaceUtils.FontType.SFUIDisplaySemibold);
                TypefaceUtils.applyTypeFont(txtSubheader2, TypefaceUtils.FontType.SFUIDisplayRegular);
                ((ViewGroup) listView.getParent()).setVisibility(View.VISIBLE);
                // The section layout is shared, so the list height is set on every bind. Artist
                // rows use the small gallery height and playlist rows the full one.
                listView.getLayoutParams().height = (int)itemView.getContext().getResources().getDimension(R.dimen.home_galleryitem_total_height_small);

                listView.setOrientation(TwoWayView.Orientation.HORIZONTAL);
                listView.setItemMargin((int)itemView.getContext().getResources().getDimension(R.dimen.padding_m));
                // Banner link data must be an Artist, or the tap throws ClassCastException. Its id
                // is sent as the ArtistId extra.
                listView.setOnItemClickListener(((parent, view, selection, id) -> {
                    Intent intent = new Intent(itemView.getContext(), ArtistActivity.class);
                    intent.putExtra("ArtistId", ((Artist) (data.get(selection).link.data)).id);
                    itemView.getContext().startActivity(intent);
                }));

                // Debounced like the track row. It passes the artist id from the link data to
                // onArtistLongClicked.
                listView.setOnItemLongClickListener((parent, view, selection, id) -> {
                    long now = System.currentTimeMillis();
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) return false;
                    mLastClickTime = now;
                    return mOnItemClickListener.onArtistLongClicked(((Artist) (data.get(selection).link.data)).id, view);
                });

                HomepageArtistsBannerAdapter adapter = new HomepageArtistsBannerAdapter(itemView.getContext(), R.layout.listitem_groups_homescreen, data, false);
                listView.setAdapter(adapter);
                // Scroll offset is restored and saved per position, as in the categories row.
                if (offsetsMap.containsKey(position)) {
                    OffsetBeen offsetBeen = offsetsMap.get(position);
                    listView.setSelectionFromOffset(offsetBeen.index, offsetBeen.left);
                }
                listView.setOnScrollListener(new TwoWayView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(TwoWayView view, int scrollState) {
                        final int index = listView.getFirstVisiblePosition();
                        final View v = listView.getChildAt(0);
                        final int top = (v == null) ? 0 : v.getLeft();
                        offsetsMap.put(position, new OffsetBeen(index, top));
                    }

                    @Override
                    public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            }

        }
    }

    /**
     * One row per featured playlist, showing that playlist's tracks horizontally.
     */
    final class PlaylistItem extends RecyclerView.ViewHolder {
        @BindView(R.id.ivRight)
        ImageView ivRight;
        @BindView(R.id.txtSubheader2)
        TextView txtSubheader2;
        @BindView(R.id.txtSubheader)
        TextView txtSubheader;
        @BindView(R.id.listView)
        TwoWayView listView;
        @BindView(R.id.rlTitle)
        RelativeLayout rlTitle;
        View itemView;

        PlaylistItem(View view) {
            super(view);
            this.itemView = view;
            ButterKnife.bind(this, itemView);
        }

        /**
         * data is the playlist chosen in onBindViewHolder at index position − 3. The row is
         * switched off when getTracksInfo() is null or empty, while the list itself is filled from
         * getTracks().
         */
        private void bindView(PlaylistType data, int position) {
            if (data.getTracksInfo() == null || data.getTracksInfo().size() == 0)
                ValidationUtils.setRVItemVisibility(itemView, false);
            else {
                ValidationUtils.setRVItemVisibility(itemView, true);
                txtSubheader.setText(data.getPlaylistInfo().title);
                txtSubheader.setAllCaps(true);
                // Equal padding_m on all four sides of the heading.
                txtSubheader.setPadding(
                        (int)itemView.getContext().getResources().getDimension(R.dimen.padding_m),
                        (int)itemView.getContext().getResources().getDimension(R.dimen.padding_m),
                        (int)itemView.getContext().getResources().getDimension(R.dimen.padding_m),
                        (int)itemView.getContext().getResources().getDimension(R.dimen.padding_m));
                // A playlist row shows only the playlist title, so the second heading is hidden.
                txtSubheader2.setVisibility(View.GONE);
                ((ViewGroup) listView.getParent()).setVisibility(View.VISIBLE);
                TypefaceUtils.applyTypeFont(txtSubheader, TypefaceUtils.FontType.SFUIDisplaySemibold);
                TypefaceUtils.applyTypeFont(txtSubheader2, TypefaceUtils.FontType.SFUIDisplayRegular);
                listView.getLayoutParams().height = (int)itemView.getContext().getResources().getDimension(R.dimen.home_galleryitem_total_height);
                listView.setOrientation(TwoWayView.Orientation.HORIZONTAL);
                listView.setItemMargin((int)itemView.getContext().getResources().getDimension(R.dimen.padding_m));
                HomepagePlaylistAdapter adapter = new HomepagePlaylistAdapter(itemView.getContext(), R.layout.listitem_album_homescreen, data.getTracks(), true, false);
                listView.setAdapter(adapter);
                // A tap opens ArtistAlbumsActivity for the tapped entry of getTracks(), without
                // the debounce.
                listView.setOnItemClickListener((parent, view, selection, id) -> {

                    Intent intent = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(), data.getTracks().get(selection));
                    itemView.getContext().startActivity(intent);

                });
                // Scroll offset is restored and saved per position, as in the categories row.
                if (offsetsMap.containsKey(position)) {
                    OffsetBeen offsetBeen = offsetsMap.get(position);
                    listView.setSelectionFromOffset(offsetBeen.index, offsetBeen.left);
                }
                listView.setOnScrollListener(new TwoWayView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(TwoWayView view, int scrollState) {
                        final int index = listView.getFirstVisiblePosition();
                        final View v = listView.getChildAt(0);
                        final int top = (v == null) ? 0 : v.getLeft();
                        offsetsMap.put(position, new OffsetBeen(index, top));
                    }

                    @Override
                    public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            }
        }
    }

    /**
     * Spotlight row showing one large image.
     */
    public final class SpotlightItem extends RecyclerView.ViewHolder {
        @BindView(R.id.ivRight)
        ImageView ivRight;
        @BindView(R.id.ivImage)
        ImageView ivImage;
        @BindView(R.id.txtSubheader)
        TextView txtSubheader;
        @BindView(R.id.rlTitle)
        RelativeLayout rlTitle;
        View itemView;

        SpotlightItem(View view) {
            super(view);
            this.itemView = view;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Only the first banner is used. An empty list switches the row off.
         */
        private void bindView(List<Banner> data, int position) {

            if (data.size() == 0) {
                ValidationUtils.setRVItemVisibility(itemView, false);
            } else {
                ValidationUtils.setRVItemVisibility(itemView, true);
                // The heading text is centred and padded equally with padding_m.
                txtSubheader.setText(R.string.spotlight_artist);
                txtSubheader.setGravity(Gravity.CENTER);
                txtSubheader.setAllCaps(true);
                TypefaceUtils.applyTypeFont(txtSubheader, TypefaceUtils.FontType.SFUIDisplaySemibold);
                txtSubheader.setPadding(
                        (int)itemView.getContext().getResources().getDimension(R.dimen.padding_m),
                        (int)itemView.getContext().getResources().getDimension(R.dimen.padding_m),
                        (int)itemView.getContext().getResources().getDimension(R.dimen.padding_m),
                        (int)itemView.getContext().getResources().getDimension(R.dimen.padding_m));
                if (ivImage != null) {
                    // Loads the first banner's cover through GlideUtils, passing cover_stub_256 as
                    // the stub drawable.
                    GlideUtils.load(itemView.getContext(), data.get(0).coverUrl, R.drawable.cover_stub_256, ivImage);
                    // The screen opened depends on the link data's class. AlbumInfo opens
                    // ArtistAlbumsActivity. Artist opens ArtistActivity with ArtistId.
                    // PlaylistInfo opens PlaylistActivity with PlaylistId and CoverUrl. Any other
                    // type ignores the tap.
                    ivImage.setOnClickListener((View v) -> {
                        if (data.get(0).link.data instanceof AlbumInfo) {
                            Intent i = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(), ((AlbumInfo) (data.get(0).link.data)));
                            itemView.getContext().startActivity(i);
                        } else if (data.get(0).link.data instanceof Artist) {
                            Intent intent = new Intent(itemView.getContext(), ArtistActivity.class);
                            intent.putExtra("ArtistId", ((Artist) (data.get(0).link.data)).id);
                            itemView.getContext().startActivity(intent);
                        } else if (data.get(0).link.data instanceof PlaylistInfo) {
                            Intent intent = new Intent(itemView.getContext(), PlaylistActivity.class);
                            intent.putExtra("PlaylistId", ((PlaylistInfo) (data.get(0).link.data)).id);
                            intent.putExtra("CoverUrl", data.get(0).coverUrl);
                            itemView.getContext().startActivity(intent);
                        }
                    });
                }
            }

        }
    }

    /**
     * Title row that shows a fixed string and takes no model data.
     */
    public final class TitleItem extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        View itemView;

        TitleItem(View view) {
            super(view);
            this.itemView = view;
            ButterKnife.bind(this, itemView);
        }

        private void bindView() {
            tvTitle.setText(itemView.getContext().getResources().getString(R.string.editors_choice));
            TypefaceUtils.applyTypeFont(tvTitle, TypefaceUtils.FontType.SFUIDisplaySemibold);
            TypefaceUtils.applyTypeFont(tvTitle, TypefaceUtils.FontType.RobotoRegular);
        }
    }

    /**
     * One row per featured album.
     */
    final class AlbumItem extends RecyclerView.ViewHolder {
        @BindView(R.id.imgCover)
        ImageView imgCover;
        @BindView(R.id.ibContextMenu)
        ImageButton ibContextMenu;
        @BindView(R.id.imgOfflineIndicator)
        ImageView imgOfflineIndicator;
        @BindView(R.id.txtAlbum)
        TextView txtAlbum;
        @BindView(R.id.txtNotes)
        TextView txtNotes;
        View itemView;

        AlbumItem(View view) {
            super(view);
            this.itemView = view;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Replaces both click listeners on every bind, so a reused holder always acts on the album
         * now shown.
         */
        private void bindView(AlbumInfo data) {
            // Row taps pass the shared 300 ms debounce before reaching onAlbumClicked.
            itemView.setOnClickListener((View v) -> {
                long now = System.currentTimeMillis();
                if (now - mLastClickTime < CLICK_TIME_INTERVAL) return;
                mLastClickTime = now;
                mOnItemClickListener.onAlbumClicked(data);
            });

            txtAlbum.setText(data.title);
            // Only the first note's summary is shown. When there are no notes the line is hidden,
            // so a reused row does not show the previous album's note.
            if (ValidationUtils.present(data.notes) && data.notes.size() > 0) {
                txtNotes.setText(data.notes.get(0).summary);
                txtNotes.setVisibility(View.VISIBLE);
            } else
                txtNotes.setVisibility(View.GONE);

            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtNotes, TypefaceUtils.FontType.AkzidenzGroteskBERegular);

            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.RobotoLight);
            TypefaceUtils.applyTypeFont(txtNotes, TypefaceUtils.FontType.RobotoLight);

            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.SFUIDisplayMedium);
            TypefaceUtils.applyTypeFont(txtNotes, TypefaceUtils.FontType.SFUIDisplayRegular);

            // The overflow button uses the same debounce and calls onAlbumLongClicked with the
            // button view. The boolean it returns is not used.
            ibContextMenu.setOnClickListener((View v) -> {
                long now = System.currentTimeMillis();
                if (now - mLastClickTime < CLICK_TIME_INTERVAL) return;
                mLastClickTime = now;
                mOnItemClickListener.onAlbumLongClicked(data, v);
            });

            // mutate() gives this drawable its own state, so the main_color filter does not tint
            // other uses of the same resource.
            Drawable img = itemView.getContext().getResources().getDrawable(
                    R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
            img.mutate().setColorFilter(itemView.getContext().getResources().getColor(R.color.main_color),
                    PorterDuff.Mode.SRC_ATOP);
            ibContextMenu.setImageDrawable(img);

            // With a cover URL, the image is requested at cover_l pixels in both dimensions.
            // Without one, any Glide request still tied to imgCover is cleared first, so a load
            // started for the row's previous album cannot replace the stub.
            if (ValidationUtils.present(data.coverUrl)) {
                float w = itemView.getContext().getResources().getDimension(R.dimen.cover_l);
                GlideUtils.load(itemView.getContext(), data.coverUrl, (int)w, (int)w, R.drawable.cover_stub_256, imgCover);
            } else {
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(R.drawable.cover_stub_256);
            }
        }
    }

}
