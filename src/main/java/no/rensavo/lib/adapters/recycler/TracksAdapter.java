/*
 * Shows a list of tracks in a RecyclerView, one row per model track, with position i bound to
 * getTrackByPosition(i). Each bound row fills in title, artist, subtitle, cover and an offline
 * indicator, and colors the title when that track is the one playing. Row taps and long presses go
 * to OnItemClickListener through a shared 300 ms debounce, while a tap on the cover starts
 * ArtistAlbumsActivity for the track directly.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.Context;
import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.TracksAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TrackStatusHelper;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * Recycler view adapter for track items
 */
public class TracksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_HEADER = 0;
    private static final int VIEW_TRACK = 1;
    private static final long CLICK_TIME_INTERVAL = 300; //same for all items

    private Context mContext;
    private LayoutInflater mInflater;
    private TracksAdapterModel mTracksAdapterModel;

    /**
     * Shared by taps and long presses on all rows and set at construction time; an accepted event
     * at t=1000 blocks any other until t=1300.
     */
    private long mLastClickTime = System.currentTimeMillis();

    /**
     * Must be set before rows are tapped, since the handlers call it without a null check.
     */
    private TracksAdapter.OnItemClickListener mOnItemClickListener;

    public TracksAdapter(Context context, TracksAdapterModel tracksAdapterModel) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTracksAdapterModel = tracksAdapterModel;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_HEADER) {
            View v = mInflater.inflate(R.layout.view_album_header_new, parent, false);
            vh = new HeaderItem(v);
        } else if (viewType == VIEW_TRACK) {
            View v = mInflater.inflate(R.layout.listitem_simple_track, parent, false);
            vh = new TrackItem(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderItem) {
            //header has no data to bind
        } else if (holder instanceof TrackItem) {
            ((TrackItem) holder).bindView(mTracksAdapterModel.getTrackByPosition(position));
        }
    }

    @Override
    public int getItemCount() {
        return mTracksAdapterModel.getTracksCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Position is not consulted: every row is VIEW_TRACK, so the model's track index equals
        // the adapter position with no header offset.
        super.getItemViewType(position);
        //every row is shown as a track
        return VIEW_TRACK;
    }

    public final class HeaderItem extends RecyclerView.ViewHolder {
        View itemView;

        HeaderItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(AlbumType albumType) {

        }
    }

    final class TrackItem extends RecyclerView.ViewHolder {
        /**
         * Chooses between TrackStatusHelper setting the offline indicator and simply hiding it.
         */
        boolean showDownloadIndicator = true;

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
        @BindView(R.id.imgRemove)
        ImageView imgRemove;
        @BindView(R.id.rootView)
        RelativeLayout rootView;

        View itemView;

        TrackItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(final Track track) {

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = now;

                    // The adapter position is passed as is, since no header row comes before the
                    // tracks.
                    mOnItemClickListener.onTrackClicked(track, getAdapterPosition());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    long now = System.currentTimeMillis();
                    // Returning false leaves the long press unconsumed, so the platform can still
                    // deliver a normal click when the finger lifts, and that click faces its own
                    // debounce check.
                    if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return false;
                    }
                    mLastClickTime = now;

                    return mOnItemClickListener.onTrackLongClicked(track);
                }
            });


            txtTrackName.setText(track.title);

            // The title gets selected_track only when neither id is "-1" and the two match, e.g.
            // playing "42" with track "42"; a playing id of "-1" or any mismatch keeps
            // primary_font. Both branches set a color because the holder is reused across tracks.
            String playingId = PlaybackController.get().getCurrentTrackId();
            if ("-1".equals(playingId) || "-1".equals(track.getId()) || !track.getId().equals(playingId)) {
                txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.primary_font));
            } else {
                txtTrackName.setTextColor(itemView.getContext().getResources().getColor(R.color.selected_track));
            }

            txtArtist.setText(track.artistTitle);

            //set cover
            int stubId = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
                    ? R.drawable.cover_stub_128 : R.drawable.cover_stub_48;

            if (ValidationUtils.present(track.coverUrl)) {
                float coverSize = itemView.getContext().getResources().getDimension(R.dimen.cover_m);
                // The cover_m dimension is cast to int, dropping any fraction, and is used as both
                // width and height of the requested image.
                GlideUtils.load(itemView.getContext(), track.coverUrl, (int) coverSize, (int) coverSize, stubId, imgCover);
            } else {
                // Clearing cancels any load still pending for this recycled view, so an image
                // requested for an earlier track cannot arrive after the stub is set.
                Glide.with(imgCover).clear(imgCover);
                imgCover.setImageResource(stubId);
            }

            //set subtitle text if present
            txtTrackSubtitle.setVisibility(View.GONE);
            // The subtitle is shown only when present and hidden otherwise, so a recycled row does
            // not keep an old subtitle.
            if (!ValidationUtils.present(track.subtitle)) {
                txtTrackSubtitle.setVisibility(View.GONE);
            } else {
                txtTrackSubtitle.setVisibility(View.VISIBLE);
                txtTrackSubtitle.setText(track.subtitle);
            }

            if (showDownloadIndicator) {
                TrackStatusHelper.setStatusIndicator(track, imgOfflineIndicator, itemView.getContext());
            } else {
                imgOfflineIndicator.setVisibility(View.GONE);
            }

            // The cover has its own click listener, so a tap on it opens ArtistAlbumsActivity for
            // the track without the debounce or the row listener.
            imgCover.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = ArtistAlbumsActivity.getLaunchIntent(itemView.getContext(), track);
                    itemView.getContext().startActivity(intent);
                }
            });

            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.RobotoRegular);
        }
    }

    public interface OnItemClickListener {
        /**
         * position is the adapter position of the tapped row.
         */
        void onTrackClicked(Track track, int position);
        /**
         * The result is passed back from onLongClick, so true consumes the long press.
         */
        boolean onTrackLongClicked(Track track);
    }
}
