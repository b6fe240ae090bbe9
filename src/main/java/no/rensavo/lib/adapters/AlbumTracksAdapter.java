/*
 * Binds a list of tracks to numbered album-track rows, each showing a title, a duration scaled by
 * the current playback speed, an offline status icon and a context-menu button. getView reuses
 * rows through a ViewHolder stored in the view tag. Rows whose track id matches the playback
 * controller's current track get highlight colors. Row and menu clicks are forwarded with the row
 * position to an optional OnItemClickListener. getCount, getItem and getView all read the
 * adapter's own items field, so setTracks can swap the whole list.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FormatHelper;
import no.rensavo.lib.utils.TrackStatusHelper;

public class AlbumTracksAdapter extends ArrayAdapter<Track> {

    private Context ctx;

    private List<Track> items;

    /**
     * Null when the two-argument constructor is used; clicks are then ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    private final LayoutInflater inflater;

    public AlbumTracksAdapter(Context context, List<Track> items) {
        super(context, R.layout.listitem_album_track, items);
        ctx = context;
        this.items = items;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public AlbumTracksAdapter(Context context, List<Track> items, OnItemClickListener onItemClickListener) {
        super(context, R.layout.listitem_album_track, items);
        ctx = context;
        this.items = items;
        mOnItemClickListener = onItemClickListener;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Track item = items.get(position);

        ViewHolder holder;

        // A recycled view is reused only if it carries a holder; otherwise a fresh row is inflated
        // and its child views are looked up once.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_album_track, parent, false);
            holder = new ViewHolder();
            holder.txtNumber = convertView.findViewById(R.id.txtTrackNumber);
            holder.txtName = convertView.findViewById(R.id.txtTrackName);
            holder.txtDuration = convertView.findViewById(R.id.txtTrackDuration);
            holder.imgIndicator = convertView.findViewById(R.id.imgOfflineIndicator);
            holder.ibContextMenu = convertView.findViewById(R.id.ibContextMenu);
            convertView.setTag(holder);
        }

        TrackStatusHelper.setStatusIndicator(item, holder.imgIndicator, getContext());

        // Numbers are one-based positions, so position 0 shows "1." and position 9 shows "10.".
        holder.txtNumber.setText((position + 1) + ".");
        holder.txtName.setText(item.title);
        if (holder.txtArtist != null) {
            holder.txtArtist.setText(item.artistTitle);
        }
        // Both click listeners are installed only when the layout has a menu button. Each bind
        // replaces them, so a recycled row reports its current position.
        if (holder.ibContextMenu != null) {
            holder.ibContextMenu.setRotation(90);
            holder.ibContextMenu.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTrackContextClicked(position, holder.ibContextMenu);
                }
            });

            convertView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTrackClicked(position, holder.txtName);
                }
            });
        }
        // The duration text depends on the playback speed read at the moment the row is bound.
        holder.txtDuration.setText(FormatHelper.formatDuration(item.duration, PlaybackController.get().getPlaybackSpeed()));

        // Example: with current id "42", a row whose id is "42" is highlighted, while two "-1" ids
        // never count as a match, so no row lights up when nothing is selected.
        String selectedPlayingTrackID = PlaybackController.get().getCurrentTrackId();

        // "-1" marks that no track is selected
        if (!"-1".equals(selectedPlayingTrackID)
                && !"-1".equals(item.getId())
                && item.getId().equals(selectedPlayingTrackID)) {
            holder.txtName.setTextColor(getContext().getResources().getColor(R.color.selected_track));
            if (holder.txtArtist != null) {
                holder.txtArtist.setTextColor(getContext().getResources().getColor(R.color.selected_track_secondary));

                holder.txtDuration.setTextColor(getContext().getResources().getColor(R.color.selected_track_secondary));
                holder.txtNumber.setTextColor(getContext().getResources().getColor(R.color.selected_track_secondary));
                Drawable d = ctx.getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
                // mutate gives this drawable its own state, so the main-color tint does not carry
                // over to other rows sharing the same icon resource.
                d.mutate().setColorFilter(ctx.getResources().getColor(R.color.main_color),
                        PorterDuff.Mode.SRC_ATOP);
                holder.ibContextMenu.setImageDrawable(d);
            }
        } else {
            holder.txtName.setTextColor(getContext().getResources().getColor(R.color.primary_font));
            if (holder.txtArtist != null) {
                holder.txtArtist.setTextColor(getContext().getResources().getColor(R.color.secondary_font));

                holder.txtDuration.setTextColor(getContext().getResources().getColor(R.color.secondary_font));
                holder.txtNumber.setTextColor(getContext().getResources().getColor(R.color.secondary_font));

                // Loading the untinted icon again resets a recycled row that was highlighted
                // before.
                Drawable d = ctx.getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
                holder.ibContextMenu.setImageDrawable(d);
            }
        }


        return convertView;
    }

    /**
     * Replaces the list this adapter reads from and redraws. The list given to the ArrayAdapter
     * constructor stays as it was, but every overridden reader uses items.
     */
    public void setTracks(List<Track> tracks) {
        this.items = tracks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Track getItem(int position) {
        return items.get(position);
    }

    class ViewHolder {
        TextView txtNumber;
        TextView txtName;
        TextView txtArtist;
        ImageView imgIndicator;
        TextView txtDuration;
        ImageButton ibContextMenu;
    }

    /**
     * Callbacks receive the row position, plus the title view for a row click or the menu button
     * for a menu click.
     */
    public interface OnItemClickListener {
        void onTrackClicked(int position, View view);

        void onTrackContextClicked(int position, View view);
    }
}
