/*
 * Shows the albums held by an AlbumsAdapterModel as RecyclerView rows, each with a cover, a title,
 * an artist and an offline marker. The row count and each row's data come from the model by
 * position. getItemViewType reports the album type for every position. Clicks on a row and on its
 * context button go through one click throttle kept on the adapter, and then to the listener if
 * one is set.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import com.bumptech.glide.Glide;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.recycler.AlbumsAdapterModel;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final int VIEW_HEADER = 0;
    private static final int VIEW_ALBUM = 1;

    /**
     * The minimum gap in milliseconds between accepted clicks. It applies to all rows and to both
     * click kinds together.
     */
    private static final long CLICK_TIME_INTERVAL = 300;

    private LayoutInflater mInflater;
    /**
     * Set to the construction time, so any click within the first 300 ms after the adapter is
     * created is ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();

    private OnItemClickListener mOnItemClickListener;

    private AlbumsAdapterModel mAlbumsAdapterModel;

    public interface OnItemClickListener {
        void onAlbumClicked(AlbumInfo album);

        boolean onAlbumLongClicked(
                AlbumInfo album,
                @SuppressWarnings("UnusedParameters") View view
        );
    }

    public AlbumsAdapter(
            Context context,
            AlbumsAdapterModel albumsAdapterModel
    ) {
        mInflater = LayoutInflater.from(context);
        this.mAlbumsAdapterModel = albumsAdapterModel;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two view-type constants produce a holder.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if (viewType == VIEW_HEADER) {
            view = mInflater.inflate(R.layout.view_album_header_new, parent, false);
            HeaderItem headerItem = new HeaderItem(view);
            viewHolder = headerItem;
        } else if (viewType == VIEW_ALBUM) {
            view = mInflater.inflate(R.layout.listitem_album_lists, parent, false);
            AlbumItem albumItem = new AlbumItem(view);
            viewHolder = albumItem;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderItem) {
            HeaderItem headerItem = (HeaderItem) holder;
            // The header row takes no data.
            headerItem.bindView(null);
        } else if (holder instanceof AlbumItem) {
            AlbumItem albumItem = (AlbumItem) holder;
            // The position indexes the model directly, with no offset for a header, because every
            // position is an album row.
            AlbumInfo data = mAlbumsAdapterModel.getAlbumByPosition(position);
            albumItem.bindView(data);
        }
    }

    @Override
    public int getItemCount() {
        // Each model album is one row. No extra header row is counted.
        return mAlbumsAdapterModel.getAlbumsCount();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Every position is bound as an album row.
        return VIEW_ALBUM;
    }

    public final class HeaderItem extends RecyclerView.ViewHolder {

        View itemView;

        HeaderItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(AlbumType albumType) {

        }

    }

    final class AlbumItem extends RecyclerView.ViewHolder {

        @SuppressWarnings("WeakerAccess")
        @BindView(R.id.imgCover)
        ImageView imgCover;

        @SuppressWarnings("WeakerAccess")
        @BindView(R.id.imgOfflineIndicator)
        ImageView imgOfflineIndicator;

        @SuppressWarnings("WeakerAccess")
        @BindView(R.id.txtAlbum)
        TextView txtAlbum;

        @SuppressWarnings("WeakerAccess")
        @BindView(R.id.txtArtist)
        TextView txtArtist;

        @SuppressWarnings("WeakerAccess")
        @BindView(R.id.ibContextMenu)
        ImageButton ibContextMenu;

        View itemView;
        /**
         * Starts true. If it is false, bindView leaves the offline marker's visibility unchanged.
         */
        boolean showDownloadIndicator = true;

        AlbumItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Called on each bind, including when a holder is reused for another position. Because of
         * this, the listeners are set up again here so that they capture the album now shown.
         */
        private void bindView(final AlbumInfo album) {
            if (ibContextMenu != null) {
                ibContextMenu.setOnClickListener(view -> {

                    // Disable too frequent long clicks
                    long currentClickTime = System.currentTimeMillis();

                    // Example: the last accepted click was at 800 and this one is at 1000. The gap
                    // of 200 is below 300, so the click is dropped and mLastClickTime stays 800.
                    // The timestamp is shared, so tapping one row and then another row's menu
                    // quickly also drops the second tap.
                    if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }

                    mLastClickTime = currentClickTime;

                    if (mOnItemClickListener != null) {
                        // The context button reports through onAlbumLongClicked and passes the
                        // button as the view. The boolean it returns is not used.
                        mOnItemClickListener.onAlbumLongClicked(album, view);
                    }
                });
                itemView.setOnClickListener(view -> {

                    // Disable too frequent clicks
                    long currentClickTime = System.currentTimeMillis();

                    // Uses the same shared timestamp as the context button, so the throttle covers
                    // both kinds of click.
                    if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }

                    mLastClickTime = currentClickTime;

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onAlbumClicked(album);
                    }
                });
            }
            txtAlbum.setText(album.title);
            txtArtist.setText(album.artist);
            // The fonts are applied again on every bind, along with the text.
            TypefaceUtils.applyTypeFont(txtAlbum, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
            TypefaceUtils.applyTypeFont(txtArtist, TypefaceUtils.FontType.AkzidenzGroteskBERegular);

            if (showDownloadIndicator) {
                // The marker is hidden with GONE rather than INVISIBLE, so it takes no space when
                // the album is not offline.
                imgOfflineIndicator.setVisibility(
                        album.isOfflineAlbum() ? View.VISIBLE : View.GONE);
            }

            // Devices from API level 11 (HONEYCOMB) on use the larger stub, and older ones use the
            // smaller stub.
            int stubId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                    R.drawable.cover_stub_256 : R.drawable.cover_stub_128;

            if (ValidationUtils.present(album.coverUrl)) {
                // getDimension returns the size in pixels as a float. The cast to int drops the
                // fraction, and the same value is used for width and height.
                float size = itemView.getContext().getResources().getDimension(R.dimen.cover_l);
                GlideUtils.load(itemView.getContext(), album.coverUrl, (int) size, (int) size, stubId, imgCover);
            } else {
                // Clearing cancels any Glide request still pending on this reused view. Without
                // it, an earlier cover load could finish later and replace the stub.
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(stubId);
            }
        }
    }

}
