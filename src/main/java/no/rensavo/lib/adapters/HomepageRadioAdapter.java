/*
 * Binds Radio stations to rows showing the station name and logo, reusing rows through a
 * ViewHolder kept in each view's tag. On every bind it asks PlaybackController for the current
 * stream and colors the title whose id matches it. Because the color is only set in getView, the
 * list has to be redrawn for the highlight to follow a playback change. Logos load through
 * GlideUtils at the cover_xm size, and a stub drawable is shown when a station has no logo.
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

import no.rensavo.lib.model.Radio;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * HomepageRadioAdapter - simple array adapter, extends from common ArrayAdapter<Radio>
 */
public class HomepageRadioAdapter extends ArrayAdapter<Radio> {
    List<Radio> items;
    int layoutId;
    Context ctx;
    final LayoutInflater inflater;

    boolean useLightStub;

    public HomepageRadioAdapter(Context context, int layoutResourceId, final List<Radio> items,
                                boolean useLightStub) {
      super(context, layoutResourceId, items);
      this.items = items;
      this.layoutId = layoutResourceId;
      this.ctx = context;
      this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.useLightStub = useLightStub;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        Radio radio = items.get(position);
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView =  inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.ivCover = convertView.findViewById(R.id.ivCover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(radio.name);
        TypefaceUtils.applyTypeFont(holder.tvTitle, TypefaceUtils.FontType.TelenorLight);
        TypefaceUtils.applyTypeFont(holder.tvTitle, TypefaceUtils.FontType.RobotoLight);

        // The current stream is cast to Radio, so a stream of any other type throws
        // ClassCastException here.
        Radio selectedRadio = (Radio)PlaybackController.get().getStream();
        // Every branch sets a color explicitly, because a recycled row may still carry the
        // highlight from the station it showed before.
        if (selectedRadio == null) {
            holder.tvTitle.setTextColor(getContext().getResources().getColor(R.color.primary_font));
        } else if (selectedRadio.id == radio.id) {
            holder.tvTitle.setTextColor(getContext().getResources().getColor(R.color.selected_track));
        } else {
            holder.tvTitle.setTextColor(getContext().getResources().getColor(R.color.primary_font));
        }

        // Resolves to cover_stub_128 below API level 11 and to cover_stub_256 otherwise.
        int stubId = useLightStub ? (Build.VERSION.SDK_INT < 11 ? R.drawable.cover_stub_128 : R.drawable.cover_stub_256) : (Build.VERSION.SDK_INT < 11 ? R.drawable.cover_stub_128 : R.drawable.cover_stub_256);
        if (ValidationUtils.present(radio.logo)) {
            // Logos use the cover_xm dimension, truncated from float pixels to int for both sides.
            float size = ctx.getResources().getDimension(R.dimen.cover_xm);
            GlideUtils.load(ctx, radio.logo, (int)size, (int)size, stubId, holder.ivCover);
        } else {
            // Cancels any pending logo load on this recycled ImageView before the stub is set, so
            // a late result cannot replace the stub.
            Glide.with(holder.ivCover).clear(holder.ivCover);
            holder.ivCover.setImageResource(stubId);
        }

        return convertView;
    }

    public List<Radio> getItems() {
        return items;
    }

   class ViewHolder {
       ImageView ivCover;
       TextView tvTitle;
   }

}
