/*
 * Lists playlist tracks and gives a fast-scroll index keyed by the first letter of each title. The
 * constructor builds that index once, mapping each letter to its first position. getView binds a
 * cached ViewHolder, colours the track that PlaybackController reports as current, and loads the
 * cover through GlideUtils. In edit mode the row shows a remove icon; otherwise tapping the cover
 * opens ArtistAlbumsActivity for that track. setTracks swaps the list that rows are drawn from,
 * but the section index stays as the constructor computed it.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import co.gpmusic.R;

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

public class PlaylistTracksAdapter  extends ArrayAdapter<Track> implements SectionIndexer {

    Context ctx;
    List<Track> items;
    HashMap<String, Integer> alphaIndexer;
    String[] sections;
    final LayoutInflater inflater;
    boolean editMode;


    /**
     * Every title must have at least one character, because substring(0, 1) is taken from each.
     * For example, titles "beat", "Alpha", "Blue" give keys B->0 and A->1: "Blue" is skipped
     * because B is already mapped to position 0.
     */
    public PlaylistTracksAdapter(Context ctx, List<Track> items, boolean editMode){
        super(ctx, R.layout.listitem_playlist_track, items);
        this.ctx = ctx;
        this.items = items;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.editMode = editMode;
        alphaIndexer = new HashMap<String, Integer>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            Track item = items.get(i);
            String ch = item.title.substring(0, 1);
            // only the first position of each initial letter is kept
            ch = ch.toUpperCase();
            if (!alphaIndexer.containsKey(ch)) {
                alphaIndexer.put(ch, i);
            }
        }
        ArrayList<String> sectionList = new ArrayList<String>(
                alphaIndexer.keySet());
        // The letters are sorted so a section index lines up with its place in getSections; the
        // example above gives {"A", "B"}.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }


    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the first position that starts with the letter of that section, so index 0 of
        // {"A", "B"} gives 1 in the example. sectionIndex must be within the sections array.
        return alphaIndexer.get(sections[sectionIndex]);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final Track item = items.get(position);

        // A view is reused only when it carries a holder tag; otherwise a new row is inflated and
        // its child lookups are cached.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_playlist_track, parent, false);
            holder = new ViewHolder();
            holder.txtName = convertView.findViewById(R.id.txtTrackName);
            holder.txtSubtitle = convertView.findViewById(R.id.txtTrackSubtitle);
            holder.txtArtist = convertView.findViewById(R.id.txtArtist);
            holder.imgIndicator = convertView.findViewById(R.id.imgOfflineIndicator);
            holder.imgCover = convertView.findViewById(R.id.imgCover);
            holder.imgRemove = convertView.findViewById(R.id.imgRemove);
            convertView.setTag(holder);
        }

        holder.txtName.setText(item.title);
        String currentTrackId = PlaybackController.get().getCurrentTrackId();
        // "-1" on either id counts as no track, so such rows, and any row that does not match the
        // current id, get the normal colour.
        if ("-1".equals(currentTrackId) || "-1".equals(item.getId()) || !item.getId().equals(currentTrackId)) {
            holder.txtName.setTextColor(getContext().getResources().getColor(R.color.primary_font));
        } else {
            holder.txtName.setTextColor(getContext().getResources().getColor(R.color.selected_track));
        }
        holder.txtArtist.setText(item.artistTitle);

        // API 11 and later get the 128 stub, older versions the 48 stub.
        int cover_stub = Build.VERSION.SDK_INT >= 11 ? R.drawable.cover_stub_128 : R.drawable.cover_stub_48;
        GlideUtils.load(ctx, item.coverUrl, cover_stub, holder.imgCover);

        holder.imgRemove.setVisibility(editMode ? View.VISIBLE : View.GONE);

        // The subtitle is reset for each bind and shown only when ValidationUtils.present accepts
        // it, so a recycled row never keeps an earlier subtitle.
        holder.txtSubtitle.setVisibility(View.GONE);
        if (!ValidationUtils.present(item.subtitle)) {
            holder.txtSubtitle.setVisibility(View.GONE);
        } else {
            holder.txtSubtitle.setVisibility(View.VISIBLE);
            holder.txtSubtitle.setText(item.subtitle);
        }

        TrackStatusHelper.setStatusIndicator(item, holder.imgIndicator, getContext());

        // The cover opens artist albums only outside edit mode; the listener captures this row's
        // final item.
        if (!editMode) {
            holder.imgCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = ArtistAlbumsActivity.getLaunchIntent(getContext(), item);
                    getContext().startActivity(intent);
                }
            });
        }

        return convertView;
    }

    /**
     * Replaces the list used by getCount, getItem and getView. The section letters and positions
     * are not rebuilt.
     */
    public void setTracks(ArrayList<Track> tracks) {
        this.items = tracks;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Track getItem(int position) {
        return items.get(position);
    }

    public List<Track> getItems() {
        return items;
    }


    @Override
    public int getSectionForPosition(int i) {
        // Every position is reported as belonging to section 0.
        return 0;
    }


    /**
     * Child views cached as the row tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView txtName;
        TextView txtArtist;
        TextView txtSubtitle;
        ImageView imgIndicator;
        ImageView imgCover;
        ImageView imgRemove;
    }

}
