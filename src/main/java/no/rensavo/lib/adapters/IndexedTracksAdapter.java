/*
 * Shows tracks in a fast-scrollable list. Each row shows the title, artist, optional subtitle,
 * cover and download status, highlights the track now playing, and forwards taps to an
 * OnItemClickListener. buildSections records the first position for the upper-cased first letter
 * of each title, and the SectionIndexer methods read that index. The adapter works from its own
 * items reference, which setTracks can replace. getCount and getItem are overridden so that size
 * and lookups follow that reference rather than the list ArrayAdapter was created with.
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
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import co.gpmusic.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TrackStatusHelper;
import no.rensavo.lib.utils.ValidationUtils;

public class IndexedTracksAdapter extends ArrayAdapter<Track> implements SectionIndexer {
    List<Track> items;
    /**
     * Replaced by a new map on each buildSections call, so it always matches the current items.
     */
    HashMap<String, Integer> alphaIndexer;
    String[] sections;
    /**
     * On by default, unlike HomescreenAdapter.
     */
    boolean showDownloadIndicator = true;
    private OnItemClickListener mOnItemClickListener;
    final LayoutInflater inflater;
    Context ctx;

    public IndexedTracksAdapter(Context context, List<Track> objects) {
        super(context, R.layout.listitem_simple_track, objects);
        this.items = objects;
        this.ctx = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        buildSections();
    }

    /**
     * Null tracks and untitled tracks get no section. For example, titles "b", null, "Apple",
     * "bee" give B at 0 and A at 2, with sections sorted to A, B.
     */
    private void buildSections() {
        alphaIndexer = new HashMap<>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            Track track = items.get(i);
            if (track != null && ValidationUtils.present(track.title)) {
                String ch = track.title.substring(0, 1);
                ch = ch.toUpperCase();
                if (!alphaIndexer.containsKey(ch)) {
                    alphaIndexer.put(ch, i);
                }
            }
        }

        ArrayList<String> sectionList = new ArrayList<>(alphaIndexer.keySet());
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        sectionList.toArray(sections);

    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Track getItem(int position) {
        return items.get(position);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An empty index yields position 0, and indices past the end clamp to the last section.
        if (sections.length == 0) return 0;
        if (sectionIndex >= sections.length) {
            return alphaIndexer.get(sections[sections.length - 1]);
        }
        return alphaIndexer.get(sections[sectionIndex]);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (items.size() <= position) {
            return 0;
        }
        // A null or untitled track, like a position past the end, maps to section 0.
        if (!ValidationUtils.present(items.get(position)) || !ValidationUtils.present(items.get(position).title)) {
            return 0;
        }

        String section = items.get(position).title.toUpperCase().substring(0, 1);
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(section)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The click lambdas below capture track and position, so each bind installs fresh
        // listeners for the row's current entry.
        Track track = items.get(position);

        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.listitem_simple_track, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.txtName = convertView.findViewById(R.id.txtTrackName);
            viewHolder.txtSubtitle = convertView.findViewById(R.id.txtTrackSubtitle);
            viewHolder.txtArtist = convertView.findViewById(R.id.txtArtist);
            viewHolder.imgIndicator = convertView.findViewById(R.id.imgOfflineIndicator);
            viewHolder.imgCover = convertView.findViewById(R.id.imgCover);
            viewHolder.ibContextMenu = convertView.findViewById(R.id.ibContextMenu);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtName.setText(track.title);
        String currentTrackId = PlaybackController.get().getCurrentTrackId();
        // An id of "-1" on either side never counts as playing; otherwise a matching id turns the
        // title selected_track. track.getId() must be non-null to reach the equals call.
        if (!"-1".equals(currentTrackId) && !"-1".equals(track.getId()) && track.getId().equals(currentTrackId)) {
            viewHolder.txtName.setTextColor(getContext().getResources().getColor(R.color.selected_track));
        } else {
            viewHolder.txtName.setTextColor(getContext().getResources().getColor(R.color.primary_font));
        }
        viewHolder.ibContextMenu.setVisibility(View.VISIBLE);
        viewHolder.txtArtist.setText(track.artistTitle);

        int stubId;
        // HONEYCOMB and later get the 128 stub and older devices the 48 stub, as placeholder and
        // as fallback image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            stubId = R.drawable.cover_stub_128;
        } else {
            stubId = R.drawable.cover_stub_48;
        }
        // Without a cover URL no load is started and imgCover shows the stub.
        if (ValidationUtils.present(track.coverUrl)) {
            // The cover_m dimension is truncated to int pixels for both sides, so the request is
            // square.
            float px = ctx.getResources().getDimension(R.dimen.cover_m);
            GlideUtils.load(ctx, track.coverUrl, (int) px, (int) px, stubId, viewHolder.imgCover);
        } else {
            // Clearing cancels a load left over from the recycled row's previous track, so it
            // cannot replace the stub.
            Glide.with(viewHolder.imgCover).clear(viewHolder.imgCover);
            viewHolder.imgCover.setImageResource(stubId);
        }
        viewHolder.txtSubtitle.setVisibility(View.GONE);
        if (!ValidationUtils.present(track.subtitle)) {
            viewHolder.txtSubtitle.setVisibility(View.GONE);
        } else {
            viewHolder.txtSubtitle.setVisibility(View.VISIBLE);
            viewHolder.txtSubtitle.setText(track.subtitle);
        }

        Drawable ibContextMenuDrawable = viewHolder.ibContextMenu.getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
        // mutate() gives this drawable its own state, so the colour filter does not also tint
        // other drawables loaded from the same resource.
        ibContextMenuDrawable.mutate().setColorFilter(viewHolder.ibContextMenu.getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP);
        viewHolder.ibContextMenu.setImageDrawable(ibContextMenuDrawable);

        // The overflow button reports through onTrackLongClicked, and its boolean result is
        // ignored.
        viewHolder.ibContextMenu.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onTrackLongClicked(track, v);
            }
        });

        convertView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onTrackClicked(track, position, v);
            }
        });

        if (showDownloadIndicator) {
            // TrackStatusHelper decides the indicator's image and visibility for this track.
            TrackStatusHelper.setStatusIndicator(track, viewHolder.imgIndicator, getContext());
        } else {
            viewHolder.imgIndicator.setVisibility(View.GONE);
        }

        // A cover tap bypasses the listener and opens the artist page for this row's track.
        viewHolder.imgCover.setOnClickListener(v -> {
            // Click on cover launches the artist page of the clicked track
            Intent intent = ArtistAlbumsActivity.getLaunchIntent(getContext(), track);
            getContext().startActivity(intent);
        });

        return convertView;

    }

    /**
     * Stores the passed list directly without copying it, rebuilds the sections for it and
     * notifies observers so the list redraws.
     */
    public void setTracks(ArrayList<Track> tracks) {
        this.items = tracks;
        buildSections();
        notifyDataSetChanged();
    }

    public List<Track> getItems() {
        return items;
    }

    public void setShowDownloadIndicator(boolean show) {
        // Read by getView, so it affects rows bound after the change.
        showDownloadIndicator = show;
    }

    class ViewHolder {
        TextView txtName;
        TextView txtSubtitle;
        TextView txtArtist;
        ImageView imgCover;
        ImageView imgIndicator;
        ImageButton ibContextMenu;
    }

    /**
     * Callbacks for row taps (with the position) and for the overflow button.
     */
    public interface OnItemClickListener {
        void onTrackClicked(Track track, int position, View view);

        boolean onTrackLongClicked(Track track, View view);
    }
}
