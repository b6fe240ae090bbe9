/*
 * Lists local audio tracks (LocalMedia) as rows in a RecyclerView, keeping its own list of them in
 * mp3Files. The constructor and setTracks replace that list's contents, and setTracks also tells
 * RecyclerView to redraw every row. getItemViewType returns VIEW_TRACK for every position, so each
 * row is a TrackItem whose bindView sets title and artist, loads a cover from the track's file
 * path and installs a debounced tap handler. That handler passes the track and its current adapter
 * position to the OnItemClickListener without a null check, so setOnItemClickListener must run
 * before rows are tapped.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class LocalMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared across all rows and starting at construction, so any two accepted taps are at least
     * CLICK_TIME_INTERVAL (300 ms) apart.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private static final long CLICK_TIME_INTERVAL = 300;
    /**
     * Each single call on this list is synchronized; a clear followed by addAll is still two
     * separate locked steps.
     */
    List<LocalMedia> mp3Files = Collections.synchronizedList(new ArrayList<>());
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_TRACK = 1;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater mInflater;

    /**
     * Copies the caller's elements, so later changes to the caller's list are not seen until
     * setTracks is called.
     */
    public LocalMediaAdapter(final Context context, final List<LocalMedia> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mp3Files.clear();
        mp3Files.addAll(items);
    }


    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    public void setTracks(final List<LocalMedia> tracks) {
        mp3Files.clear();
        mp3Files.addAll(tracks);
        // Every row may have changed, so the whole data set is reported as changed rather than
        // single items.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Only the two known view types yield a holder; any other value returns null.
        if (viewType == VIEW_HEADER) {
            return new HeaderItem(mInflater.inflate(R.layout.view_album_header_new, parent, false));
        } else if (viewType == VIEW_TRACK) {
            return new TrackItem(mInflater.inflate(R.layout.listitem_simple_track, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderItem) {
            // Header rows have nothing to bind
        } else if (holder instanceof TrackItem) {
            ((TrackItem) holder).bindView(mp3Files.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The superclass result is discarded; every position is shown as a track row.
        super.getItemViewType(position);
        return VIEW_TRACK;
    }

    @Override
    public int getItemCount() {
        return mp3Files.size();
    }


    public interface OnItemClickListener {
        void onTrackClicked(LocalMedia track, int position);
    }

    /**
     * Row holder that keeps only its inflated view; its bindView does nothing, matching the empty
     * header branch in onBindViewHolder.
     */
    public final class HeaderItem extends RecyclerView.ViewHolder {

        View itemView;

        HeaderItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(AlbumType mediaObject) {
        }
    }

    final class TrackItem extends RecyclerView.ViewHolder {

        boolean showDownloadIndicator = true;
        @BindView(R.id.imgRemove)
        ImageView imgRemove;
        @BindView(R.id.list_row_draganddrop_touchview)
        GripView listRowDraganddropTouchview;
        @BindView(R.id.imgCover)
        ImageView imgCover;
        @BindView(R.id.vShadow)
        View vShadow;
        @BindView(R.id.imgOfflineIndicator)
        ImageView imgOfflineIndicator;
        @BindView(R.id.txtTrackName)
        TextView txtTrackName;
        @BindView(R.id.txtTrackSubtitle)
        TextView txtTrackSubtitle;
        @BindView(R.id.txtArtist)
        TextView txtArtist;
        @BindView(R.id.rootView)
        RelativeLayout rootView;
        View itemView;

        TrackItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final LocalMedia track) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with the last accepted tap at 5000 ms, a tap at 5250 (gap 250) is
                    // dropped and one at 5300 (gap 300) is passed on.
                    long now = System.currentTimeMillis();
                    // Ignore clicks that follow the previous one too quickly
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = now;
                    // The position is read when the tap happens, not when the row was bound, so it
                    // reflects moves made since binding.
                    mOnItemClickListener.onTrackClicked(track, getAdapterPosition());
                }
            });


            txtTrackName.setText(track.title);
            txtArtist.setText(track.artist);
            // The subtitle is hidden on every bind, so a recycled row never shows it.
            txtTrackSubtitle.setVisibility(View.GONE);
            int imageStubResId;
            // The _48 stub is chosen on releases before Honeycomb, the _128 stub otherwise, and is
            // passed with the file path to GlideUtils.getLocalFileCover.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                imageStubResId = R.drawable.cover_stub_48;
            } else {
                imageStubResId = R.drawable.cover_stub_128;
            }
            if (ValidationUtils.present(track)) {
                itemView.getContext().getResources().getDimension(R.dimen.cover_m);
                GlideUtils.getLocalFileCover(track.path, imgCover, imageStubResId);
            }
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.RobotoRegular);
        }
    }
}
