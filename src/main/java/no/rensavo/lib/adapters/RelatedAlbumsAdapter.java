/*
 * Shows only the cover image of each related album. Rows are reused through a ViewHolder stored as
 * the view tag, and each cover is loaded with GlideUtils over the 512 stub.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.utils.GlideUtils;

public class RelatedAlbumsAdapter extends ArrayAdapter<AlbumInfo> {

    private Context ctx;
    private List<AlbumInfo> items;

    private final LayoutInflater inflater;

    public RelatedAlbumsAdapter(Context ctx, List<AlbumInfo> items){
        super(ctx, R.layout.listitem_related_album, items);

        this.ctx = ctx;
        this.items = items;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final AlbumInfo item = items.get(position);

        // A view is reused only when it already holds a ViewHolder; otherwise a row is inflated
        // into the parent without being attached.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_related_album, parent, false);
            holder = new ViewHolder();
            holder.imgCover = convertView.findViewById(R.id.imgCover);
            convertView.setTag(holder);
        }

        // The cover is loaded again on every bind, so a recycled row never shows the previous
        // album's image.
        GlideUtils.load(ctx, item.coverUrl, R.drawable.cover_stub_512, holder.imgCover);


        return convertView;
    }

    class ViewHolder {
        ImageView imgCover;
    }
}
