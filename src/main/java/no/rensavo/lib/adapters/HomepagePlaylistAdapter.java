/*
 * Binds a list of Track items to rows of a caller-supplied layout, showing album title, artist
 * title and a cover image. getView inflates a row only when no tagged row can be reused. It caches
 * the row's child views in a ViewHolder stored as the view tag, then fills text, fonts and cover
 * on every call. Covers load through GlideUtils when the track has a URL; otherwise a stub
 * drawable is shown. When withExtendsCovers is set, each bind also picks a random width for the
 * cover and the text column.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.gpmusic.R;

import com.bumptech.glide.Glide;

import java.util.List;

import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * HomepagePlaylistAdapter - simple array adapter, extends from common ArrayAdapter<Track>
 */
public class HomepagePlaylistAdapter extends ArrayAdapter<Track> {
    /**
     * Same list that is passed to the ArrayAdapter superclass, so getView indexes into the list
     * the base adapter counts.
     */
    List<Track> items;
    int layoutId;
    Context ctx;
    final LayoutInflater inflater;

    boolean useLightStub;
    boolean withExtendsCovers;

    public HomepagePlaylistAdapter(Context context, int layoutResourceId, final List<Track> items,
                             boolean useLightStub,
                             boolean withExtendsCovers) {
      super(context, layoutResourceId, items);
      this.items = items;
      this.layoutId = layoutResourceId;
      this.ctx = context;
      this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.useLightStub = useLightStub;
      this.withExtendsCovers = withExtendsCovers;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        Track track = items.get(position);
        ViewHolder holder = null;
        // A recycled view without a tag holds no ViewHolder, so it is handled like a missing view
        // and a fresh row is inflated. Passing attachToRoot false leaves attaching to the list
        // while still applying the parent's layout params.
        if (convertView == null || convertView.getTag() == null) {
            convertView =  inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.imgCover = convertView.findViewById(R.id.imgCover);
            holder.txtAlbum = convertView.findViewById(R.id.txtAlbum);
            holder.txtArtist = convertView.findViewById(R.id.txtArtist);
            holder.llText = convertView.findViewById(R.id.llText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtAlbum.setText(track.albumTitle);
        holder.txtArtist.setText(track.artistTitle);

        TypefaceUtils.applyTypeFont(holder.txtAlbum, TypefaceUtils.FontType.TelenorLight);
        TypefaceUtils.applyTypeFont(holder.txtArtist, TypefaceUtils.FontType.TelenorLight);

        TypefaceUtils.applyTypeFont(holder.txtAlbum, TypefaceUtils.FontType.RobotoLight);
        TypefaceUtils.applyTypeFont(holder.txtArtist, TypefaceUtils.FontType.RobotoLight);

        TypefaceUtils.applyTypeFont(holder.txtAlbum, TypefaceUtils.FontType.SFUIDisplayMedium);
        TypefaceUtils.applyTypeFont(holder.txtArtist, TypefaceUtils.FontType.SFUIDisplayRegular);

        // Resolves to cover_stub_128 below API level 11 and to cover_stub_256 otherwise. The
        // result is used both as the stub handed to GlideUtils.load and as the image shown when
        // there is no URL.
        int stubId = useLightStub ? (Build.VERSION.SDK_INT < 11 ? R.drawable.cover_stub_128 : R.drawable.cover_stub_256) : (Build.VERSION.SDK_INT < 11 ? R.drawable.cover_stub_128 : R.drawable.cover_stub_256);
        if (ValidationUtils.present(track.coverUrl)) {
            // getDimension returns pixels as a float, which is truncated for the requested width
            // and height; for example, 96.6 becomes 96.
            float size = ctx.getResources().getDimension(R.dimen.cover_l);
            GlideUtils.load(ctx, track.coverUrl, (int)size, (int)size, stubId, holder.imgCover);
        } else {
            // Clearing cancels any load still pending for this recycled ImageView, so an older
            // cover cannot land on top of the stub set next.
            Glide.with(holder.imgCover).clear(holder.imgCover);
            holder.imgCover.setImageResource(stubId);
        }

        if (withExtendsCovers) {
            int cSize = (int)ctx.getResources().getDimension(R.dimen.cover_l);
            // adviser ranges from 0 to 99, and the values 71 to 99 (29 of 100, about 29%) give a
            // double-width cover. The draw repeats on every bind, so a row may change width when
            // it is scrolled back into view.
            int adviser = (int)(Math.random() * 100);
            if (adviser > 70) {
                // With a cover_l of 120 px, the wide cover is 240x120 and the text column is set
                // to 240 to match. New RelativeLayout.LayoutParams replace any rules the inflated
                // layout had set on imgCover.
                holder.imgCover.setLayoutParams(new RelativeLayout.LayoutParams(cSize * 2, cSize));
                holder.llText.getLayoutParams().width = cSize * 2;
                holder.imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                holder.imgCover.setLayoutParams(new RelativeLayout.LayoutParams(cSize, cSize));
                holder.llText.getLayoutParams().width = cSize;
                holder.imgCover.setScaleType(ImageView.ScaleType.FIT_START);
            }
        }

        return convertView;
    }

    /**
     * Returns the backing list itself rather than a copy, so changes to it alter what the adapter
     * shows.
     */
    public List<Track> getItems() {
        return items;
    }

   /**
    * Per-row cache of child views looked up once at inflation, so later binds skip findViewById.
    */
   class ViewHolder {
       ImageView imgCover;
       TextView txtAlbum;
       TextView txtArtist;
       LinearLayout llText;
       ImageView imgIndicator;
   }

}
