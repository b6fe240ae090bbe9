/*
 * Binds albums to rows built from a caller-chosen layout, setting the title, artist, fonts, an
 * optional offline indicator, and a cover image loaded by URL or a stub. Rows are reused through a
 * ViewHolder kept in the view tag. Row and context-button clicks go to an optional
 * OnItemClickListener after passing a 300 ms debounce that all rows share.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class AlbumsV2Adapter extends ArrayAdapter<AlbumInfo> {

    Context ctx;

    List<AlbumInfo> items;

    private OnItemClickListener mOnItemClickListener;

    final LayoutInflater inflater;
    /**
     * Layout inflated for every row. It must contain imgCover, txtAlbum and txtArtist; the context
     * button is optional.
     */
    int layoutId;
    /**
     * Change this only before rows are built, since holders made while it was false hold no
     * indicator view.
     */
    boolean showDownloadIndicator = true;

    public AlbumsV2Adapter(Context context, int layoutId, List<AlbumInfo> items) {
        super(context, layoutId, items);
        this.items = items;
        this.layoutId = layoutId;
        this.ctx = context;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setShowDownloadIndicator(boolean showDownloadIndicator) {
        this.showDownloadIndicator = showDownloadIndicator;
    }

    private static final long CLICK_TIME_INTERVAL = 300; //click time 300 millis second
    /**
     * Shared by every row and by both click kinds, and set at construction time, so clicks within
     * the first 300 ms after the adapter is created are dropped.
     */
    private long mLastClickTime = System.currentTimeMillis();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AlbumInfo item = items.get(position);

        ViewHolder holder;

        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.imgCover = convertView.findViewById(R.id.imgCover);
            holder.txtAlbum = convertView.findViewById(R.id.txtAlbum);
            holder.txtArtist = convertView.findViewById(R.id.txtArtist);
            holder.ibContextMenu = convertView.findViewById(R.id.ibContextMenu);
            // When the indicator is off, the lookup is skipped and imgIndicator stays null.
            if (showDownloadIndicator)
                holder.imgIndicator = convertView.findViewById(R.id.imgOfflineIndicator);
            convertView.setTag(holder);
        }

        holder.txtAlbum.setText(item.title);
        holder.txtArtist.setText(item.getArtist());

        TypefaceUtils.applyTypeFont(holder.txtAlbum, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
        TypefaceUtils.applyTypeFont(holder.txtArtist, TypefaceUtils.FontType.AkzidenzGroteskBERegular);

        TypefaceUtils.applyTypeFont(holder.txtAlbum, TypefaceUtils.FontType.RobotoRegular);
        TypefaceUtils.applyTypeFont(holder.txtArtist, TypefaceUtils.FontType.RobotoRegular);

        TypefaceUtils.applyTypeFont(holder.txtAlbum, TypefaceUtils.FontType.SFUIDisplayMedium);
        TypefaceUtils.applyTypeFont(holder.txtArtist, TypefaceUtils.FontType.SFUIDisplayRegular);

        if (showDownloadIndicator)
            holder.imgIndicator.setVisibility(item.isOfflineAlbum() ? View.VISIBLE : View.GONE);

        if (holder.ibContextMenu != null) {
            holder.ibContextMenu.setOnClickListener(v -> {
                long currentTime = System.currentTimeMillis();
                // Example: a click at 1000 ms sets the mark. A click at 1200 ms is dropped (200 <
                // 300); one at 1350 ms goes through and moves the mark to 1350.
                if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = currentTime;
                if (mOnItemClickListener != null) {
                    // The listener's boolean result is not used.
                    mOnItemClickListener.onAlbumLongClicked(item, v);
                }
            });

            // The row itself becomes clickable only in layouts that have a context button.
            convertView.setOnClickListener(v -> {
                long currentTime = System.currentTimeMillis();
                if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = currentTime;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onAlbumClicked(item);
                }
            });

        }
        // Devices at Honeycomb or later get the 256 stub and older ones the 128 stub. The same
        // stub is also handed to the image loader.
        int defaultCover = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? R.drawable.cover_stub_256 : R.drawable.cover_stub_128;
        // No image load starts when the album has no cover URL; the row then shows the stub.
        if (ValidationUtils.present(item.coverUrl))
            GlideUtils.loadFitCenterCrop(ctx, item.coverUrl, defaultCover, holder.imgCover);
        else
            holder.imgCover.setImageResource(defaultCover);

        return convertView;
    }

    /**
     * Returns the live list backing the rows, not a copy.
     */
    public List<AlbumInfo> getItems() {
        return items;
    }

    class ViewHolder {
        ImageView imgCover;
        TextView txtAlbum;
        TextView txtArtist;
        ImageView imgIndicator;
        ImageButton ibContextMenu;
    }

    /**
     * onAlbumLongClicked fires from the context button, not from a long press.
     */
    public interface OnItemClickListener {
        boolean onAlbumLongClicked(AlbumInfo album, View v);
        void onAlbumClicked(AlbumInfo album);
    }

}
