/*
 * Binds Track objects to rows of a reorderable list built on the listviewanimations ArrayAdapter,
 * and highlights the track that PlaybackController reports as current. getView reuses a ViewHolder
 * kept in each row's tag, then sets text, cover, status icon and click handlers again on every
 * call, because rows are recycled. editableMode shows or hides the drag grip and the remove
 * button. Removal goes to the DeleteListener by position, and taps go to the optional
 * OnItemClickListener. setTracks and setEditableMode change state and then call
 * notifyDataSetChanged so that rows are rebuilt.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.gpmusic.R;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.interfaces.DeleteListener;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TrackStatusHelper;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class EditableTracksAdapter extends ArrayAdapter<Track> {

    /**
     * Callbacks for row taps. The context-menu button reports through onTrackLongClicked, and this
     * adapter never reads its boolean result.
     */
    public interface OnItemClickListener{
        void onTrackClicked(Track track, int position, View view);
        boolean onTrackLongClicked(Track track, View view);
    }

    List<Track> items;
    boolean showDownloadIndicator = true;
    /**
     * Public, so callers can read or write it directly, but a direct write refreshes nothing until
     * rows are next bound; setEditableMode also notifies.
     */
    public boolean editableMode = false;
    /**
     * In queue mode a row is highlighted only at PlaybackController's position in play order, so a
     * track that appears twice in the queue is marked only where it is playing.
     */
    private boolean isQueueUI = false;

    DeleteListener deleteTrackListener;

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    class ViewHolder {
        TextView txtName;
        TextView txtSubtitle;
        TextView txtArtist;
        View vShadow;
        ImageView imgCover;
        ImageView imgIndicator;
        ImageView imgRemove;
        ImageButton ibContextMenu;
        GripView list_row_draganddrop_touchview;
    }

    Context ctx;
    final LayoutInflater inflater;
    HashMap<String, Integer> alphaIndexer;

    @Override
    public long getItemId(int i) {
        // The id comes from the Track's hashCode, not its position, so it follows the item when
        // rows move; tracks with equal hash codes get equal ids.
        return getItem(i).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * @param editableMode true, to show the drag handle and the remove button on each row.
     */
    public EditableTracksAdapter(final Context ctx, final boolean isQueueUI, boolean editableMode, List<Track> items, DeleteListener deleteTrackListener) {

        // The base adapter keeps this same list object, which is what lets setTracks refill items
        // in place.
        super(items);

        this.items = items;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ctx = ctx;
        this.deleteTrackListener = deleteTrackListener;
        this.editableMode = editableMode;
        this.isQueueUI = isQueueUI;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Track track = getItem(position);
        ViewHolder holder = null;

        // A row is inflated when there is no recycled view, or when the recycled view carries no
        // ViewHolder tag; otherwise the cached holder saves repeated findViewById lookups.
        if (convertView == null || convertView.getTag() == null) {

            final int layoutId = R.layout.listitem_simple_track;

            convertView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.txtName = convertView.findViewById(R.id.txtTrackName);
            holder.txtSubtitle = convertView.findViewById(R.id.txtTrackSubtitle);
            holder.txtArtist = convertView.findViewById(R.id.txtArtist);
            holder.imgIndicator = convertView.findViewById(R.id.imgOfflineIndicator);
            holder.imgCover = convertView.findViewById(R.id.imgCover);
            holder.imgRemove = convertView.findViewById(R.id.imgRemove);
            holder.vShadow = convertView.findViewById(R.id.vShadow);
            holder.ibContextMenu = convertView.findViewById(R.id.ibContextMenu);
            holder.list_row_draganddrop_touchview = convertView.findViewById(R.id.list_row_draganddrop_touchview);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Visibility is set in both branches because a recycled row may still show the grip or
        // remove button from an earlier bind.
        if(editableMode){
            holder.list_row_draganddrop_touchview.setVisibility(View.VISIBLE);
            holder.imgRemove.setVisibility(View.VISIBLE);
        }
        else {
            holder.list_row_draganddrop_touchview.setVisibility(View.GONE);
            holder.imgRemove.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so that it captures this row's position, not the
        // position the view was first bound to.
        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTrackListener.onDeletePosition(position);
            }
        });

        holder.txtName.setText(track.title);

        String currentTrackId = PlaybackController.get().getCurrentTrackId();
        // The row takes the plain style if either id is "-1", if the ids differ, or, in queue
        // mode, if the row is not at the playing index. Example: the queue is playing index 3 and
        // the same track also sits at 7; row 7 has matching ids, but 7 != 3, so it is not
        // highlighted.
        if (("-1".equals(currentTrackId) || "-1".equals(track.getId())
                || !track.getId().equals(currentTrackId)
                || (isQueueUI && !(position == PlaybackController.get().getPositionInOrder()))))
        {
            if(isQueueUI)
            {
                // In queue mode, rows before the playing index get the shadow overlay and rows
                // after it do not. Both use white text at alpha 0xCC.
                if(position < PlaybackController.get().getPositionInOrder())
                {
                    holder.vShadow.setVisibility(View.VISIBLE);
                    holder.txtName.setTextColor(0xCCFFFFFF);
                }
                else
                {
                    holder.vShadow.setVisibility(View.GONE);
                    holder.txtName.setTextColor(0xCCFFFFFF);
                }
            }
            else
            {
                holder.vShadow.setVisibility(View.GONE);
                holder.txtName.setTextColor(ctx.getResources().getColor(R.color.secondary_font));
            }
        }
        else
        {
            // Only the row that is playing reaches this branch; it gets the selected_track colour
            // and no shadow.
            holder.txtName.setTextColor(ctx.getResources().getColor(R.color.selected_track));
            holder.vShadow.setVisibility(View.GONE);
        }

        holder.ibContextMenu.setVisibility(View.VISIBLE);

        holder.txtArtist.setText(track.artistTitle);

        int stubResId;
        // Below Honeycomb the smaller stub drawable is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            stubResId = R.drawable.cover_stub_48;
        } else {
            stubResId = R.drawable.cover_stub_128;
        }

        // The stub is set first, so a recycled row with no coverUrl does not keep the previous
        // track's cover.
        holder.imgCover.setImageResource(stubResId);

        if (ValidationUtils.present(track.coverUrl)) {
            // Width and height are both the cover_m dimension in pixels, cut to an int.
            final float coverPhotoSize = ctx.getResources().getDimension(R.dimen.cover_m);
            GlideUtils.load(ctx, track.coverUrl, (int) coverPhotoSize, (int) coverPhotoSize, stubResId, holder.imgCover);
        }

        holder.txtSubtitle.setVisibility(View.GONE);
        // The subtitle view is collapsed when no subtitle is present, and shown with its text
        // otherwise.
        if (!ValidationUtils.present(track.subtitle))
        {
            holder.txtSubtitle.setVisibility(View.GONE);
        }
        else
        {
            holder.txtSubtitle.setVisibility(View.VISIBLE);
            holder.txtSubtitle.setText(track.subtitle);
        }

        // showDownloadIndicator defaults to true. When it is off, the icon is hidden explicitly so
        // that recycled rows do not keep an old status.
        if (showDownloadIndicator) {
            TrackStatusHelper.setStatusIndicator(track, holder.imgIndicator, ctx);
        } else {
            holder.imgIndicator.setVisibility(View.GONE);
        }

        // mutate() gives this view its own drawable state, so the gray filter does not tint other
        // users of the same resource.
        Drawable mutableDrawable = holder.ibContextMenu.getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
        mutableDrawable.mutate().setColorFilter(ctx.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
        holder.ibContextMenu.setImageDrawable(mutableDrawable);

        if (holder.ibContextMenu != null) {

            // The context-menu button and the row tap both check for a listener, since
            // setOnItemClickListener may never have been called.
            holder.ibContextMenu.setOnClickListener(v -> {

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTrackLongClicked(track, v);
                }
            });

            convertView.setOnClickListener(v -> {

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTrackClicked(track, position, v);
                }
            });
        }

        // Tapping the cover starts ArtistAlbumsActivity for this track from the adapter's context.
        holder.imgCover.setOnClickListener(v -> {

            Intent intent = ArtistAlbumsActivity.getLaunchIntent(EditableTracksAdapter.this.ctx, track);
            ctx.startActivity(intent);
        });

        TypefaceUtils.overrideTextFonts(convertView, TextView.class, TypefaceUtils.FontType.TelenorLight);

        return convertView;
    }

    /**
     * Takes elements from tracks with addAll, so later changes to the caller's list do not reach
     * the adapter.
     */
    public void setTracks(ArrayList<Track> tracks) {
        // items is the list the base adapter reads, so it is refilled in place.
        items.clear();
        items.addAll(tracks);
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the change appears only as rows are next bound.
     */
    public void setShowDownloadIndicator(boolean showDownloadIndicator) {
        this.showDownloadIndicator = showDownloadIndicator;
    }

    /**
     * Notifies so that every visible row shows or hides its grip and remove button at once.
     */
    public void setEditableMode(boolean editableMode) {
        this.editableMode = editableMode;
        notifyDataSetChanged();
    }
}
