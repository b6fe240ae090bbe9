/*
 * Binds Track items to rows showing the track title and cover, reusing rows through a ViewHolder
 * stored in the view tag. Each bind compares the track's id with PlaybackController's current
 * track id and gives the playing track a distinct title color. Covers load through GlideUtils at
 * the cover_xm size, or a stub is shown when the track has no URL.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.gpmusic.R;

import com.bumptech.glide.Glide;

import java.util.List;

import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * HomepageTrackAdapter - simple array adapter, extends from common ArrayAdapter<Track>
 */
public class HomepageTrackAdapter extends ArrayAdapter<Track> {
    List<Track> items;
    int layoutId;
    Context ctx;
    final LayoutInflater inflater;
    boolean useLightStub;

    public HomepageTrackAdapter(Context context, int layoutResourceId, final List<Track> items,
                                boolean useLightStub) {
      super(context, layoutResourceId, items);
      this.items = items;
      this.layoutId = layoutResourceId;
      this.ctx = context;
      this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.useLightStub = useLightStub;

    }

    public View getView(int position, View convertView, ViewGroup parent){
        Track track = items.get(position);
        ViewHolder holder = null;
        // A reused view with no tag has no ViewHolder, so it is replaced by a freshly inflated
        // row.
        if (convertView == null || convertView.getTag() == null) {
            convertView =  inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.ivCover = convertView.findViewById(R.id.ivCover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(track.title);
        TypefaceUtils.applyTypeFont(holder.tvTitle, TypefaceUtils.FontType.TelenorLight);
        TypefaceUtils.applyTypeFont(holder.tvTitle, TypefaceUtils.FontType.RobotoLight);

        String currentTrackId = PlaybackController.get().getCurrentTrackId();
        // "-1" on either side counts as no match, so the row gets the normal color. For example, a
        // current id of "-1" and a track id of "-1" is not highlighted, although a plain equals
        // would match them.
        if ("-1".equals(currentTrackId) || "-1".equals(track.getId())) {
            holder.tvTitle.setTextColor(ctx.getResources().getColor(R.color.primary_font));
        } else {
            // Ids are compared as strings, so "7" and "07" count as different tracks.
            if (track.getId().equals(currentTrackId)) {
                holder.tvTitle.setTextColor(ctx.getResources().getColor(R.color.selected_track));
            } else {
                holder.tvTitle.setTextColor(ctx.getResources().getColor(R.color.primary_font));
            }
        }

        // Resolves to cover_stub_128 below API level 11 and to cover_stub_256 otherwise.
        int stubId = useLightStub ? (Build.VERSION.SDK_INT < 11 ? R.drawable.cover_stub_128 : R.drawable.cover_stub_256) : (Build.VERSION.SDK_INT < 11 ? R.drawable.cover_stub_128 : R.drawable.cover_stub_256);
        if (ValidationUtils.present(track.coverUrl)) {
            float size = ctx.getResources().getDimension(R.dimen.cover_xm);
            GlideUtils.load(ctx, track.coverUrl, (int)size, (int)size, stubId, holder.ivCover);
        } else {
            // Cancels any cover load still pending on this recycled ImageView, so the stub set
            // next is not overwritten by an older track's image.
            Glide.with(holder.ivCover).clear(holder.ivCover);
            holder.ivCover.setImageResource(stubId);
        }

        return convertView;
    }

    public List<Track> getItems() {
        return items;
    }

   class ViewHolder {
       ImageView ivCover;
       TextView tvTitle;
   }

}
