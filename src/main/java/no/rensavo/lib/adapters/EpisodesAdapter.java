/*
 * Binds Episode items to list rows showing number, title, a duration scaled by the current
 * playback speed, an optional description and a status icon. The title of the episode
 * PlaybackController reports as current gets the selected colour. The adapter keeps its own items
 * reference and overrides getCount and getItem to read it, so setEpisodes can swap lists without
 * touching the list given to the base ArrayAdapter. Rows reuse a ViewHolder kept in the view tag.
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

import java.util.List;

import no.rensavo.lib.model.Episode;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.EpisodeStatusHelper;
import no.rensavo.lib.utils.FormatHelper;
import no.rensavo.lib.utils.ValidationUtils;

public class EpisodesAdapter extends ArrayAdapter<Episode> {

    class ViewHolder {
        TextView txtName;
        TextView txtNumber;
        TextView txtDuration;
        TextView txtDescription;
        ImageView imgIndicator;
    }

    private List<Episode> items;
    private final LayoutInflater inflater;


    public EpisodesAdapter(Context context, List<Episode> items) {
        // getView inflates listitem_episodes itself, so the layout id given to super is not used
        // for these rows.
        super(context, R.layout.listitem_album_track, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Episode episode = items.get(position);
        ViewHolder holder = null;

        if (convertView == null || convertView.getTag() == null) {

            final int layoutId = R.layout.listitem_episodes;

            convertView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();

            holder.txtNumber = convertView.findViewById(R.id.txtTrackNumber);
            holder.txtName = convertView.findViewById(R.id.txtTrackName);
            holder.txtDuration = convertView.findViewById(R.id.txtTrackDuration);
            holder.txtDescription = convertView.findViewById(R.id.txtDescription);
            holder.imgIndicator = convertView.findViewById(R.id.imgOfflineIndicator);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EpisodeStatusHelper.setStatusIndicator(episode, holder.imgIndicator, getContext());

        // Example: an episode_number of 5 shows as "5.".
        holder.txtNumber.setText(episode.episode_number + ".");
        holder.txtName.setText(episode.title);
        // Playback speed is read at bind time, so after a speed change the shown durations update
        // only when rows are rebound.
        holder.txtDuration.setText(FormatHelper.formatDuration(episode.duration, PlaybackController.get().getPlaybackSpeed()));
        // The description's parent is toggled, so the whole container collapses when there is no
        // description.
        if (ValidationUtils.present(episode.description)) {
            ((ViewGroup) holder.txtDescription.getParent()).setVisibility(View.VISIBLE);
            holder.txtDescription.setText(episode.description);
        } else {
            ((ViewGroup) holder.txtDescription.getParent()).setVisibility(View.GONE);
        }

        String currentEpisodeId = PlaybackController.get().getEpisodeId();
        // The selected colour is used only when a current episode id is present, neither id is
        // "-1", and the two ids match.
        if (!ValidationUtils.present(currentEpisodeId) || "-1".equals(currentEpisodeId) || "-1".equals(episode.id)
                || !episode.id.equals(currentEpisodeId)) {
            holder.txtName.setTextColor(getContext().getResources().getColor(R.color.primary_font));
        } else {
            holder.txtName.setTextColor(getContext().getResources().getColor(R.color.selected_track));
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Episode getItem(int position) {
        return items.get(position);
    }

    /**
     * Keeps the caller's list itself rather than a copy, then refreshes the rows.
     */
    public void setEpisodes(List<Episode> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
