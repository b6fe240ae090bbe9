/*
 * Draws playlist rows, inflating a new row on every getView call instead of reusing convertView. A
 * row whose id is "-1" shows the add-to-playlist icon and no menu button. Other rows show a 2x2
 * grid when the comma-separated cover list has at least four entries, and a single large cover
 * otherwise. Row taps and menu-button taps share one 300 ms debounce timestamp and go to the
 * OnItemClickListener, which must be set before the first accepted click. setShowDownloadIndicator
 * only affects rows drawn after it is called.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class PlaylistsV2Adapter extends ArrayAdapter<PlaylistInfo> {
    /**
     * Window in milliseconds: a click that comes sooner than this after the last accepted click,
     * on any row or menu button, is dropped.
     */
    private static final long CLICK_TIME_INTERVAL = 300;
    /**
     * Starts at construction time, so clicks in the first 300 ms after the adapter is created are
     * also dropped.
     */
    private long mLastClickTime = System.currentTimeMillis();

    List<PlaylistInfo> items;
    Context ctx;
    private boolean showDownloadIndicator;

    final LayoutInflater inflater;

    private OnItemClickListener mOnItemClickListener;

    public PlaylistsV2Adapter(Context ctx, List<PlaylistInfo> items){
        super(ctx, R.layout.listitem_playlist_new, items);
        this.items = items;
        this.ctx = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PlaylistInfo item = items.get(position);
        // convertView is ignored; each call builds and binds a fresh row.
        View rowView = inflater.inflate(R.layout.listitem_playlist_new, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.txtName = rowView.findViewById(R.id.txtPlaylistName);
        holder.img1 = rowView.findViewById(R.id.imgCover1);
        holder.img2 = rowView.findViewById(R.id.imgCover2);
        holder.img3 = rowView.findViewById(R.id.imgCover3);
        holder.img4 = rowView.findViewById(R.id.imgCover4);
        holder.img = rowView.findViewById(R.id.imgCover);
        holder.ibContextMenu = rowView.findViewById(R.id.ibContextMenu);
        holder.pnlCovers = rowView.findViewById(R.id.pnlCovers);
        holder.imgIndicator = rowView.findViewById(R.id.imgOfflineIndicator);
        BeatApp.shouldAnimate();
        rowView.setTag(holder);


        // Both the menu and row click listeners are attached only when the layout has the menu
        // button, so without it the row gets no click handler from here.
        if (holder.ibContextMenu != null) {
            holder.ibContextMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long clickTime = System.currentTimeMillis();
                    // For example, after an accepted click at t=1000, a click at 1200 is dropped
                    // (200 < 300), and one at 1350 is accepted and becomes the new mark.
                    if (clickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = clickTime;
                    mOnItemClickListener.onPlaylistLongClicked(item, v);
                }
            });

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long clickTime = System.currentTimeMillis();
                    if (clickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = clickTime;
                    mOnItemClickListener.onPlaylistClicked(item);
                }
            });
        }


        holder.txtName.setText(item.title);

        // The offline indicator needs both an offline playlist and the adapter flag.
        holder.imgIndicator.setVisibility(item.isOfflinePlaylist() && showDownloadIndicator ? View.VISIBLE: View.GONE);

        // The "-1" entry is the add-to-playlist row: no menu button, no grid, only the fixed icon.
        // item.id must not be null.
        if (item.id.equals("-1")) {
            if (holder.ibContextMenu != null) {
                holder.ibContextMenu.setVisibility(View.GONE);
            }
            holder.pnlCovers.setVisibility(View.GONE);
            holder.img.setVisibility(View.VISIBLE);
            holder.img.setImageResource(R.drawable.icon_add_to_playlist);
        } else {
            holder.img.setVisibility(View.GONE);
            holder.pnlCovers.setVisibility(View.GONE);
            if (holder.ibContextMenu != null) {
                holder.ibContextMenu.setVisibility(View.VISIBLE);
            }
            // A null cover string leaves the array empty, which leads to the single-cover branch
            // below.
            String[] covers = {};
            if (item.uniqueAlbumCoverUrls != null) {
                covers = item.uniqueAlbumCoverUrls.split(",");
            }
            // For example, "a,b,c,d,e" splits into five parts and the first four fill the grid
            // with the 48 stub, while "a,b" shows only "a" as a single cover with the 256 stub.
            if (covers.length >= 4) {
                holder.img.setVisibility(View.GONE);
                holder.pnlCovers.setVisibility(View.VISIBLE);
                GlideUtils.load(ctx, covers[0], R.drawable.cover_stub_48, holder.img1);
                GlideUtils.load(ctx, covers[1], R.drawable.cover_stub_48, holder.img2);
                GlideUtils.load(ctx, covers[2], R.drawable.cover_stub_48, holder.img3);
                GlideUtils.load(ctx, covers[3], R.drawable.cover_stub_48, holder.img4);

            } else {
                holder.img.setVisibility(View.VISIBLE);
                holder.pnlCovers.setVisibility(View.GONE);
                // When the list is empty, or its first entry fails ValidationUtils.present, the
                // fixed string "test" is passed in place of a URL.
                String coverUrl = covers.length > 0 && ValidationUtils.present(covers[0]) ? covers[0] : "test";
                GlideUtils.load(ctx, coverUrl, R.drawable.cover_stub_256, holder.img);
            }
        }
        return rowView;
    }

    public void setShowDownloadIndicator(boolean showDownloadIndicator) {
        this.showDownloadIndicator = showDownloadIndicator;
    }

    /**
     * Long-click is the menu button's callback and receives the button as anchor; click is the
     * row's callback.
     */
    public static interface OnItemClickListener {
        boolean onPlaylistLongClicked(PlaylistInfo item, View anchor);
        void onPlaylistClicked(PlaylistInfo item);
    }

    class ViewHolder {
        TextView txtName;
        ImageView img1, img2, img3, img4, img, imgIndicator;
        ImageButton ibContextMenu;
        View pnlCovers;
    }
}
