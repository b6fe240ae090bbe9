/*
 * Binds Track items to rows with a title, an artist and a cover, and forwards taps on the row and
 * on its context-menu button to an OnItemClickListener. getView reuses rows through a ViewHolder
 * in the view tag and rewires the click handlers on every bind, so they refer to the track now
 * shown. Covers load through GlideUtils.loadFitCenterCrop with cover_stub_256 as the stub, or show
 * that stub directly when there is no URL.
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

import com.bumptech.glide.Glide;

import java.util.List;

import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * HomepageTracksAdapter - simple array adapter, extends from common ArrayAdapter<Track>
 */
public class HomepageTracksAdapter extends ArrayAdapter<Track> {

    /**
     * Read when a click happens, not when getView runs, so it must be set before the user taps a
     * row. A listener set later still reaches rows that are already bound.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    List<Track> items;
    int layoutId;
    Context ctx;
    final LayoutInflater inflater;

    public HomepageTracksAdapter(Context context, int layoutResourceId, final List<Track> items) {
      super(context, layoutResourceId, items);
      this.items = items;
      this.layoutId = layoutResourceId;
      this.ctx = context;
      this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent){
        Track track = items.get(position);
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView =  inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.imgCover = convertView.findViewById(R.id.imgCover);
            holder.txtAlbum = convertView.findViewById(R.id.txtAlbum);
            holder.txtArtist = convertView.findViewById(R.id.txtArtist);
            holder.ibContextMenu = convertView.findViewById(R.id.ibContextMenu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // txtAlbum shows the track title here, not the album title.
        holder.txtAlbum.setText(track.title);
        holder.txtArtist.setText(track.artistTitle);

        TypefaceUtils.applyTypeFont(holder.txtAlbum, TypefaceUtils.FontType.TelenorLight);
        TypefaceUtils.applyTypeFont(holder.txtArtist, TypefaceUtils.FontType.TelenorLight);

        TypefaceUtils.applyTypeFont(holder.txtAlbum, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
        TypefaceUtils.applyTypeFont(holder.txtArtist, TypefaceUtils.FontType.AkzidenzGroteskBERegular);

        TypefaceUtils.applyTypeFont(holder.txtAlbum, TypefaceUtils.FontType.RobotoLight);
        TypefaceUtils.applyTypeFont(holder.txtArtist, TypefaceUtils.FontType.RobotoLight);

        TypefaceUtils.applyTypeFont(holder.txtAlbum, TypefaceUtils.FontType.SFUIDisplayMedium);
        TypefaceUtils.applyTypeFont(holder.txtArtist, TypefaceUtils.FontType.SFUIDisplayRegular);

        if (ValidationUtils.present(track.coverUrl)) {
            GlideUtils.loadFitCenterCrop(ctx, track.coverUrl, R.drawable.cover_stub_256, holder.imgCover);
        } else {
            // Cancels any pending cover load on the recycled ImageView, so the stub set next stays
            // in place.
            Glide.with(holder.imgCover).clear(holder.imgCover);
            holder.imgCover.setImageResource(R.drawable.cover_stub_256);
        }

        // Handlers are wired only for layouts that contain ibContextMenu. With other layouts,
        // neither the button nor the row gets a listener from this adapter.
        if (holder.ibContextMenu != null) {
            // Both lambdas capture this bind's track. Setting them again on every call replaces
            // the handlers of the row's previous item, so taps on a recycled row report the track
            // it shows now.
            holder.ibContextMenu.setOnClickListener((v) -> {
                mOnItemClickListener.onContextClicked(track, v);
            });
            convertView.setOnClickListener((v) -> {
                mOnItemClickListener.onTrackItemClicked(track);
            });
        }
        return convertView;
    }

    public List<Track> getItems() {
        return items;
    }

   /**
    * Cache of the row's child views found once at inflation and kept in the view tag.
    */
   class ViewHolder {
       ImageView imgCover;
       TextView txtAlbum;
       TextView txtArtist;
       ImageButton ibContextMenu;
       ImageView imgIndicator;
   }

    /**
     * Callbacks for a tap on the whole row and a tap on the context-menu button; contextView is
     * the button view that was tapped.
     */
    public interface OnItemClickListener {
        void onTrackItemClicked(Track track);
        void onContextClicked(Track track, View contextView);
    }

}
