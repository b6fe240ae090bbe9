/*
 * Binds AlbumInfo items to cells inflated from a layout the caller chooses, with title, artist,
 * cover and an optional context-menu button. When a URL is present the cover loads through
 * GlideUtils. Otherwise any pending Glide request on the view is cleared and a stub is shown. With
 * withExtendsCovers set, each bind randomly picks a single-width or double-width cover. Cell taps
 * and context-button taps go to the OnItemClickListener, which has to be set before the first tap,
 * because the handlers call it without a null check.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.gpmusic.R;

import com.bumptech.glide.Glide;

import java.util.List;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class HomepageAlbumsAdapter extends ArrayAdapter<AlbumInfo> {

    /**
     * onContextClicked receives the tapped button view, which can serve as an anchor for a menu.
     */
    public interface OnItemClickListener{
        void onAlbumItemClicked(AlbumInfo album);
        void onContextClicked(AlbumInfo album, View view);
    }

    List<AlbumInfo> items;
    /**
     * Used both for super and for inflating every cell, so the layout must contain the view ids
     * looked up in getView.
     */
    int layoutId;
    Context ctx;
    final LayoutInflater inflater;
    boolean useLightStub;
    /**
     * When true, getView resizes the cover and text block on every bind.
     */
    boolean withExtendsCovers;

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    class ViewHolder {
        TextView txtAlbum;
        TextView txtArtist;
        ImageView imgCover;
        ImageView imgIndicator;
        LinearLayout llText;
        ImageButton ibContextMenu;
    }

    public HomepageAlbumsAdapter(Context context, int layoutResourceId, List<AlbumInfo> items, boolean useLightStub, boolean withExtendsCovers) {
        super(context, layoutResourceId, items);

        this.items = items;
        this.layoutId = layoutResourceId;
        this.ctx = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.useLightStub = useLightStub;
        this.withExtendsCovers = withExtendsCovers;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AlbumInfo album = items.get(position);
        ViewHolder holder = null;

        // A cell is inflated only when there is no recycled view or it has no ViewHolder tag.
        if (convertView == null || convertView.getTag() == null) {

            final int layoutId = this.layoutId;

            convertView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.imgCover = convertView.findViewById(R.id.imgCover);
            holder.txtAlbum = convertView.findViewById(R.id.txtAlbum);
            holder.txtArtist = convertView.findViewById(R.id.txtArtist);
            holder.llText = convertView.findViewById(R.id.llText);
            holder.ibContextMenu = convertView.findViewById(R.id.ibContextMenu);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtAlbum.setText(album.title);
        holder.txtArtist.setText(album.getArtist());

        TypefaceUtils.applyTypeFont(holder.txtAlbum, TypefaceUtils.FontType.TelenorLight);
        TypefaceUtils.applyTypeFont(holder.txtArtist, TypefaceUtils.FontType.TelenorLight);
        TypefaceUtils.applyTypeFont(holder.txtAlbum, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
        TypefaceUtils.applyTypeFont(holder.txtArtist, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
        TypefaceUtils.applyTypeFont(holder.txtAlbum, TypefaceUtils.FontType.RobotoLight);
        TypefaceUtils.applyTypeFont(holder.txtArtist, TypefaceUtils.FontType.RobotoLight);

        int stubResId = useLightStub ? Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? R.drawable.cover_stub_128 : R.drawable.cover_stub_256
                : (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? R.drawable.cover_stub_128 : R.drawable.cover_stub_256);

        if (ValidationUtils.present(album.coverUrl)) {
            final float coverPhotoSize = ctx.getResources().getDimension(R.dimen.cover_l);

            GlideUtils.loadFitCenterCrop(ctx, album.coverUrl, stubResId, holder.imgCover);
        } else {
            // Clearing first keeps an earlier Glide request for this recycled view from landing
            // over the stub.
            Glide.with(holder.imgCover).clear(holder.imgCover);
            holder.imgCover.setImageResource(stubResId);
        }

        if (withExtendsCovers) {

            // The cover_l dimension in pixels, cut to an int; it sets the base cell width.
            final int coverPhotoSize = (int)ctx.getResources().getDimension(R.dimen.cover_l);

            // Roughly 30% of covers are shown double width
            int extendsCovers = (int)(Math.random() * 100);

            // Math.random() * 100 is cut to 0..99, so 71..99 (29 values out of 100) choose the
            // wide layout. Example: 0.853 gives 85, which is wide. The draw repeats on every bind,
            // so the same album can change width when its cell is rebound.
            if (extendsCovers > 70)
            {
                // Wide case: the cover is coverPhotoSize*2 wide by coverPhotoSize tall, the text
                // block matches that width, and CENTER_CROP fills the wider box.
                RelativeLayout.LayoutParams rlp  = new RelativeLayout.LayoutParams(coverPhotoSize * 2, coverPhotoSize);
                holder.imgCover.setLayoutParams(rlp);
                holder.llText.getLayoutParams().width = coverPhotoSize * 2;
                holder.imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            else
            {
                // The narrow case sets all three properties again, because a recycled cell may
                // still carry the wide layout.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(coverPhotoSize, coverPhotoSize);
                holder.imgCover.setLayoutParams(rlp);
                holder.llText.getLayoutParams().width = coverPhotoSize;
                holder.imgCover.setScaleType(ImageView.ScaleType.FIT_START);
            }
        }

        // Handlers are attached only when the layout has a context-menu button; without one, the
        // cell gets no click handler either.
        if (holder.ibContextMenu != null) {

            holder.ibContextMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onContextClicked(album, v);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onAlbumItemClicked(album);
                }
            });
        }

        return convertView;
    }

    /**
     * Returns the live list the adapter reads, not a copy.
     */
    public List<AlbumInfo> getItems() {
        return items;
    }
}
