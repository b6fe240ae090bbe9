/*
 * Binds a mixed home-screen list, where each entry is either an album (type 1) or a playlist (type
 * 4), into one shared row layout. getView inflates or recycles a row and caches its child views in
 * a ViewHolder kept as the view's tag. It then sets which of those views are visible for the
 * entry's type. Album rows get one cover, an optional notes line, a quoted review headline and up
 * to three scored reviews filled by setScore. Playlist rows get either a single cover or a 2x2
 * cover grid. Review links open through openURL, and setShowDownloadIndicator controls whether
 * offline markers are shown.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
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

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.DataType;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Review;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * HomeScreen Adapter
 *
 */
public class HomescreenAdapter extends ArrayAdapter<DataType> {
    /**
     * The same list reference passed to the constructor; getView reads entries from it by
     * position, and getItems hands it back as is.
     */
    List<DataType> items;
    final LayoutInflater inflater;
    Context ctx;
    /**
     * False until setShowDownloadIndicator is called; it gates the offline marker on both album
     * and playlist rows.
     */
    private boolean showDownloadIndicator;

    public HomescreenAdapter(Context context, List<DataType> objects) {
        super(context, R.layout.listitem_homescreen, objects);
        this.items = objects;
        this.ctx = context;
        // The inflater is fetched once here and reused by every getView call.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A recycled row that has no ViewHolder tag is treated like a missing row and inflated
        // afresh, so the cast in the else branch only ever sees rows built by this branch.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.listitem_homescreen, parent, false);

            // Every child view is looked up once per inflated row; later binds of a recycled row
            // reuse these references instead of calling findViewById again.
            viewHolder = new ViewHolder();
            viewHolder.txtName = convertView.findViewById(R.id.txtName);
            viewHolder.txtSubName = convertView.findViewById(R.id.txtSubName);
            viewHolder.txtAlbumTitle = convertView.findViewById(R.id.txtAlbumTitle);
            viewHolder.txtNotes = convertView.findViewById(R.id.txtNotes);
            viewHolder.img1 = convertView.findViewById(R.id.imgCover1);
            viewHolder.img2 = convertView.findViewById(R.id.imgCover2);
            viewHolder.img3 = convertView.findViewById(R.id.imgCover3);
            viewHolder.img4 = convertView.findViewById(R.id.imgCover4);
            viewHolder.imgCover = convertView.findViewById(R.id.imgCover);
            viewHolder.pnlCovers = convertView.findViewById(R.id.pnlCovers);
            viewHolder.imgIndicator = convertView.findViewById(R.id.imgOfflineIndicator);
            viewHolder.rlReviews = convertView.findViewById(R.id.rlReviews);

            viewHolder.tvComment = convertView.findViewById(R.id.tvComment);

            viewHolder.llFirst = convertView.findViewById(R.id.llFirst);
            viewHolder.tvFirst = convertView.findViewById(R.id.tvFirst);
            viewHolder.tvFirstScore = convertView.findViewById(R.id.tvFirstScore);
            viewHolder.ivFirst = convertView.findViewById(R.id.ivFirst);

            viewHolder.llSecond = convertView.findViewById(R.id.llSecond);
            viewHolder.tvSecond = convertView.findViewById(R.id.tvSecond);
            viewHolder.tvSecondScore = convertView.findViewById(R.id.tvSecondScore);
            viewHolder.ivSecond = convertView.findViewById(R.id.ivSecond);

            viewHolder.llThird = convertView.findViewById(R.id.llThird);
            viewHolder.tvThird = convertView.findViewById(R.id.tvThird);
            viewHolder.tvThirdScore = convertView.findViewById(R.id.tvThirdScore);
            viewHolder.ivThird = convertView.findViewById(R.id.ivThird);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TypefaceUtils.applyTypeFont(viewHolder.txtName, TypefaceUtils.FontType.TelenorLight);
        TypefaceUtils.applyTypeFont(viewHolder.txtSubName, TypefaceUtils.FontType.TelenorLight);
        TypefaceUtils.applyTypeFont(viewHolder.txtAlbumTitle, TypefaceUtils.FontType.TelenorLight);
        TypefaceUtils.applyTypeFont(viewHolder.txtNotes, TypefaceUtils.FontType.TelenorLight);

        TypefaceUtils.applyTypeFont(viewHolder.txtName, TypefaceUtils.FontType.RobotoLight);
        TypefaceUtils.applyTypeFont(viewHolder.txtSubName, TypefaceUtils.FontType.RobotoLight);
        TypefaceUtils.applyTypeFont(viewHolder.txtAlbumTitle, TypefaceUtils.FontType.RobotoLight);
        TypefaceUtils.applyTypeFont(viewHolder.txtNotes, TypefaceUtils.FontType.RobotoLight);

        // The type decides the cast: 1 is read as AlbumInfo and 4 as PlaylistType; other values
        // skip both branches and the row is returned as inflated or recycled.
        int type = items.get(position).getType();

        if (type == 1) {
            // Album rows always use the single large cover, so the 2x2 grid that a recycled
            // playlist row may have shown is hidden.
            viewHolder.imgCover.setVisibility(View.VISIBLE);
            viewHolder.pnlCovers.setVisibility(View.GONE);

            AlbumInfo album = (AlbumInfo) items.get(position);

            // With at least one note, the title moves to txtAlbumTitle and the first note's
            // summary shows under it; otherwise the title and artist pair is shown. Both branches
            // set the visibility of all four text views, so a recycled row never keeps the other
            // layout.
            if (ValidationUtils.present(album.notes) && album.notes.size() > 0) {
                viewHolder.txtAlbumTitle.setText(album.title);
                viewHolder.txtNotes.setText(album.notes.get(0).summary);
                viewHolder.txtName.setVisibility(View.GONE);
                viewHolder.txtSubName.setVisibility(View.GONE);
                viewHolder.txtNotes.setVisibility(View.VISIBLE);
                viewHolder.txtAlbumTitle.setVisibility(View.VISIBLE);
            } else {
                viewHolder.txtName.setText(album.title);
                viewHolder.txtSubName.setText(album.artist);
                viewHolder.txtName.setVisibility(View.VISIBLE);
                viewHolder.txtSubName.setVisibility(View.VISIBLE);
                viewHolder.txtNotes.setVisibility(View.GONE);
                viewHolder.txtAlbumTitle.setVisibility(View.GONE);
            }

            // album.reviews is read without a null check, so every album must carry a non-null
            // list; an empty list hides the whole review block.
            if (album.reviews.size() > 0) {
                // set the review comment
                viewHolder.tvComment.setVisibility(View.GONE);
                // The headline comes from the first review whose title is non-null, non-empty and
                // not the literal string "null"; if no review qualifies, tvComment stays hidden.
                for (int i = 0; i < album.reviews.size(); i++) {
                    if (album.reviews.get(i).title != null && album.reviews.get(i).title.length() > 0 &&
                            !album.reviews.get(i).title.equals("null")) {
                        // strip a leading "..."
                        if (album.reviews.get(i).title.startsWith("...")) {
                            // This rewrites the title on the review object itself, so later binds
                            // of the same album work on the shortened title.
                            album.reviews.get(i).title = album.reviews.get(i).title.substring(3);
                        }

                        // to upper case the beginning of the string
                        String reviewTitle = album.reviews.get(i).title.isEmpty() ? "" : album.reviews.get(i).title.substring(0, 1).toUpperCase() + album.reviews.get(i).title.substring(1);

                        // For example, "...great record" is stripped to "great record",
                        // capitalised to "Great record" and shown as 'Great record'; a title of
                        // exactly "..." becomes empty and shows as ''.
                        viewHolder.tvComment.setText("'" + reviewTitle + "'");
                        viewHolder.tvComment.setVisibility(View.VISIBLE);

                        if (album.reviews.get(i).url != null && !album.reviews.get(i).url.equals("")
                                && !album.reviews.get(i).url.equals("null")) {

                            // The index is copied to an effectively final local so the lambda can
                            // capture it; the listener is set or cleared on every bind because the
                            // row may be recycled for another album.
                            final int reviewIndex = i;
                            viewHolder.tvComment.setOnClickListener(v -> {
                                openURL(album.reviews.get(reviewIndex).url);
                            });
                        } else {
                            viewHolder.tvComment.setOnClickListener(null);
                        }

                        // Only the first usable review supplies the headline.
                        break;
                    }
                }

                // SHOW ALBUM REVIEWS
                viewHolder.rlReviews.setVisibility(View.VISIBLE);
                // All three score rows are shown first, and the rows beyond the number of reviews
                // are hidden after the loop.
                viewHolder.llFirst.setVisibility(View.VISIBLE);
                viewHolder.llSecond.setVisibility(View.VISIBLE);
                viewHolder.llThird.setVisibility(View.VISIBLE);

                // iCount is declared outside the loop so its final value survives it: with 1
                // review it ends at 1 and rows two and three are hidden; with 2 it ends at 2 and
                // row three is hidden; with 3 or more it ends at 3 and all rows stay visible.
                int iCount = 0;
                for (iCount = 0; iCount < album.reviews.size(); iCount++) {
                    if (iCount == 0) {
                        setScore(viewHolder.ivFirst, viewHolder.tvFirstScore, viewHolder.tvFirst, album.reviews.get(iCount));
                    } else if (iCount == 1) {
                        setScore(viewHolder.ivSecond, viewHolder.tvSecondScore, viewHolder.tvSecond, album.reviews.get(iCount));
                    } else if (iCount == 2) {
                        setScore(viewHolder.ivThird, viewHolder.tvThirdScore, viewHolder.tvThird, album.reviews.get(iCount));
                    } else if (iCount == 3) {
                        break;
                    }
                }

                if (iCount == 1) {
                    viewHolder.llSecond.setVisibility(View.GONE);
                    viewHolder.llThird.setVisibility(View.GONE);
                } else if (iCount == 2) {
                    viewHolder.llThird.setVisibility(View.GONE);
                }
            } else {
                viewHolder.rlReviews.setVisibility(View.GONE);
            }

            if (showDownloadIndicator) {
                // While the indicator is enabled, visibility follows isOfflineAlbum for this
                // album.
                viewHolder.imgIndicator.setVisibility(album.isOfflineAlbum() ? View.VISIBLE : View.GONE);
            }

            int stubId;
            // Devices at HONEYCOMB or later get the 256 stub and older ones the 128 stub; the same
            // stub is the Glide placeholder and the fallback image.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                stubId = R.drawable.cover_stub_256;
            } else {
                stubId = R.drawable.cover_stub_128;
            }
            // Without a cover URL no load is started and imgCover shows the stub.
            if (ValidationUtils.present(album.coverUrl)) {
                // The cover_l dimension is converted to pixels and truncated to int for both width
                // and height, so the request is square.
                float px = ctx.getResources().getDimension(R.dimen.cover_l);
                GlideUtils.load(ctx, album.coverUrl, (int) px, (int) px, stubId, viewHolder.imgCover);
            } else {
                // Clearing cancels any Glide load still pending from this recycled row's previous
                // entry, so a late result cannot overwrite the stub.
                Glide.with(viewHolder.imgCover).clear(viewHolder.imgCover);
                viewHolder.imgCover.setImageResource(stubId);
            }
        } else if (items.get(position).getType() == 4) {
            // Playlist rows never show reviews.
            viewHolder.rlReviews.setVisibility(View.GONE);

            PlaylistType playlistType = (PlaylistType) items.get(position);
            viewHolder.txtName.setText(playlistType.getPlaylistInfo().title);
            viewHolder.txtSubName.setText("");
            viewHolder.txtName.setVisibility(View.VISIBLE);
            viewHolder.txtSubName.setVisibility(View.VISIBLE);
            viewHolder.txtNotes.setVisibility(View.GONE);
            viewHolder.txtAlbumTitle.setVisibility(View.GONE);

            final PlaylistInfo playlistInfo = playlistType.getPlaylistInfo();
            // The marker shows only when the playlist is offline and the indicator is enabled;
            // otherwise it is hidden.
            viewHolder.imgIndicator.setVisibility(playlistInfo.isOfflinePlaylist() && this.showDownloadIndicator ? View.VISIBLE : View.GONE);

            // Find unique album cover urls
            String[] uniqueAlbumCoverUrls = new String[0];
            // The cover URLs arrive as one comma-separated string; when it is null, the array
            // stays empty and the single-cover branch loads an empty URL.
            if (playlistType.getPlaylistInfo().uniqueAlbumCoverUrls != null) {
                uniqueAlbumCoverUrls = playlistType.getPlaylistInfo().uniqueAlbumCoverUrls.split(",");
            }

            String coverUrl0, coverUrl1, coverUrl2, coverUrl3;

            // Need four albums for a 2x2 grid to show up
            if (uniqueAlbumCoverUrls.length >= 4) {
                viewHolder.imgCover.setVisibility(View.GONE);
                viewHolder.pnlCovers.setVisibility(View.VISIBLE);

                coverUrl0 = uniqueAlbumCoverUrls[0];
                coverUrl1 = uniqueAlbumCoverUrls[1];
                coverUrl2 = uniqueAlbumCoverUrls[2];
                coverUrl3 = uniqueAlbumCoverUrls[3];

                // Each grid tile uses the small 48 stub as its placeholder.
                GlideUtils.load(ctx, coverUrl0, R.drawable.cover_stub_48, viewHolder.img1);
                GlideUtils.load(ctx, coverUrl1, R.drawable.cover_stub_48, viewHolder.img2);
                GlideUtils.load(ctx, coverUrl2, R.drawable.cover_stub_48, viewHolder.img3);
                GlideUtils.load(ctx, coverUrl3, R.drawable.cover_stub_48, viewHolder.img4);
            } else {
                viewHolder.imgCover.setVisibility(View.VISIBLE);
                viewHolder.pnlCovers.setVisibility(View.GONE);

                coverUrl0 = uniqueAlbumCoverUrls.length > 0 ? uniqueAlbumCoverUrls[0] : "";
                // The single playlist cover uses the 256 stub whatever the SDK version.
                GlideUtils.load(ctx, coverUrl0, R.drawable.cover_stub_256, viewHolder.imgCover);
            }
        }

        return convertView;

    }

    /**
     * Fills one score row with the publication name, a click handler on the row, and either a die
     * image or the formatted score text. The parent of tvPublication must be a LinearLayout, or
     * the casts below throw ClassCastException.
     */
    private void setScore(ImageView ivScore, TextView tvScore, TextView tvPublication, final Review review) {
        tvPublication.setText(review.publication);

        // A null, empty or literal "null" URL clears the handler, so a recycled row does not open
        // the previous review's link.
        if (review.url != null && !review.url.equals("") && !review.url.equals("null")) {
            LinearLayout llScore = (LinearLayout) tvPublication.getParent();
            llScore.setOnClickListener(v -> {
                openURL(review.url);
            });
        } else {
            ((LinearLayout) tvPublication.getParent()).setOnClickListener(null);
        }

        try {
            // Integer.valueOf throws NumberFormatException for a null or non-numeric max or value;
            // the catch below then falls back to the formatted text.
            int iMax = Integer.valueOf(review.score.scale.max);

            // The condition holds only for a max of exactly 6: a 4 out of 6 shows the fourth die
            // image, while a 7 out of 10 shows the formatted text.
            if (iMax <= 6 && iMax >= 6) {
                ivScore.setVisibility(View.VISIBLE);
                tvScore.setVisibility(View.GONE);

                switch (Integer.valueOf(review.score.value)) {
                    case 1:
                        ivScore.setImageResource(R.drawable.beat_dice_dark_01);
                        break;
                    case 2:
                        ivScore.setImageResource(R.drawable.beat_dice_dark_02);
                        break;
                    case 3:
                        ivScore.setImageResource(R.drawable.beat_dice_dark_03);
                        break;
                    case 4:
                        ivScore.setImageResource(R.drawable.beat_dice_dark_04);
                        break;
                    case 5:
                        ivScore.setImageResource(R.drawable.beat_dice_dark_05);
                        break;
                    case 6:
                        ivScore.setImageResource(R.drawable.beat_dice_dark_06);
                        break;
                    default:
                        ivScore.setVisibility(View.GONE);
                        break;
                }

                // MULTIPLY tints the die image with the score_font colour.
                ivScore.getDrawable().setColorFilter(ctx.getResources().getColor(R.color.score_font), PorterDuff.Mode.MULTIPLY);
            } else {
                ivScore.setVisibility(View.GONE);
                tvScore.setVisibility(View.VISIBLE);

                // Scores on any other scale are shown as the formatted string from the review.
                tvScore.setText(review.score.formatted);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ivScore.setVisibility(View.GONE);
            tvScore.setVisibility(View.VISIBLE);
            tvScore.setText(review.score.formatted);
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the URL and starts it through the adapter's context.
     */
    private void openURL(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ctx.startActivity(intent);
    }

    /**
     * Only rows bound after this call read the new value.
     */
    public void setShowDownloadIndicator(boolean showDownloadIndicator) {
        this.showDownloadIndicator = showDownloadIndicator;
    }

    public List<DataType> getItems() {
        // Returns the live list given to the constructor, not a copy.
        return items;
    }

    /**
     * Holds the views of one inflated row and is stored as its tag, so recycled rows skip the
     * lookups.
     */
    class ViewHolder {
        TextView txtName;
        TextView txtSubName;
        TextView txtAlbumTitle;
        TextView txtNotes;
        ImageView img1, img2, img3, img4, imgCover;
        View pnlCovers;
        ImageView imgIndicator;
        RelativeLayout rlReviews;
        TextView tvComment;
        LinearLayout llFirst;
        TextView tvFirst;
        TextView tvFirstScore;
        ImageView ivFirst;
        LinearLayout llSecond;
        TextView tvSecond;
        TextView tvSecondScore;
        ImageView ivSecond;
        LinearLayout llThird;
        TextView tvThird;
        TextView tvThirdScore;
        ImageView ivThird;
    }
}
