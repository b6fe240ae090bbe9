/*
 * Binds Artist items to cells inflated from a layout the caller chooses, showing the title and a
 * circular cover image. Each bind first sets the artist stub, then loads the cover through
 * GlideUtils when a URL is present. Rows reuse a ViewHolder kept in the view tag. No click
 * handlers are set here.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.gpmusic.R;

import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

import no.rensavo.lib.model.Artist;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class HomepageArtistsAdapter extends ArrayAdapter<Artist> {

    List<Artist> items;
    /**
     * Used both for super and for inflating every cell, so the layout must contain ivCover and
     * tvTitle.
     */
    int layoutId;
    Context ctx;
    final LayoutInflater inflater;
    boolean useLightStub;

    class ViewHolder {
        TextView tvTitle;
        CircularImageView ivCover;
        ImageView imgIndicator;
    }

    public HomepageArtistsAdapter(Context context, int layoutResourceId, List<Artist> items, boolean useLightStub) {
        super(context, layoutResourceId, items);

        this.items = items;
        this.layoutId = layoutResourceId;
        this.ctx = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.useLightStub = useLightStub;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Artist artist = items.get(position);
        ViewHolder holder;

        // A cell is inflated when no recycled view exists or the recycled view carries no
        // ViewHolder tag.
        if (convertView == null || convertView.getTag() == null) {

            final int layoutId = this.layoutId;

            convertView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.ivCover = convertView.findViewById(R.id.ivCover);
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(artist.title);

        TypefaceUtils.applyTypeFont(holder.tvTitle, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
        TypefaceUtils.applyTypeFont(holder.tvTitle, TypefaceUtils.FontType.RobotoMedium);

        int stubResId = useLightStub ? R.drawable.artist_stub_512 : R.drawable.artist_stub_512;
        final int coverPhotoSize = (int) ctx.getResources().getDimension(R.dimen.cover_xm);

        // The stub goes in first, so a recycled cell with no coverUrl does not keep the previous
        // artist's image.
        holder.ivCover.setImageResource(stubResId);

        if (ValidationUtils.present(artist.coverUrl)) {

            // The cover is loaded only when coverUrl is present, and the same stub drawable is
            // passed to GlideUtils.
            GlideUtils.loadFitCenterCrop(ctx, artist.coverUrl, R.drawable.artist_stub_512, holder.ivCover);
        }

        return convertView;
    }

    /**
     * Returns the live list the adapter reads, not a copy.
     */
    public List<Artist> getItems() {
        return items;
    }
}
