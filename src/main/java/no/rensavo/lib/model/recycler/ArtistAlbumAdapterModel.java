/*
 * Backs a single-album screen from two parts: an AlbumType holding the album, its tracks and its
 * reviews, and an AlbumExtendInfo holding the artist bio plus similar and other releases.
 * Replacing either part redraws the whole list, while notifyHeader and notifyTracks refresh only
 * the header or the track rows. The similar and other counts are 0 or 1, saying whether that
 * section's row exists at all.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.model.AlbumExtendInfo;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.ArtistBio;
import no.rensavo.lib.model.Review;
import no.rensavo.lib.model.Track;

public class ArtistAlbumAdapterModel {

    private AlbumExtendInfo albumExtendInfo;
    private AlbumType albumType;
    private RecyclerView rvBooks;

    /**
     * Wraps the given album in a new AlbumType and starts with a new AlbumExtendInfo, so the
     * getters can run before any extended data is set.
     */
    public ArtistAlbumAdapterModel(RecyclerView rvBooks, AlbumInfo albumInfo) {
        this.rvBooks = rvBooks;
        this.albumType = new AlbumType();
        this.albumType.setAlbumInfo(albumInfo);
        albumExtendInfo = new AlbumExtendInfo();
    }

    public ArtistAlbumAdapterModel setAlbumType(AlbumType albumType) {
        this.albumType = albumType;
        rvBooks.getAdapter().notifyDataSetChanged();
        return this;
    }

    public ArtistAlbumAdapterModel setAlbumExtendInfo(AlbumExtendInfo albumExtendInfo) {
        this.albumExtendInfo = albumExtendInfo;
        // deleteCopies runs before the redraw so the shown album is never listed among its own
        // other or similar releases.
        deleteCopies();
        rvBooks.getAdapter().notifyDataSetChanged();
        return this;
    }

    public int getReviewCount() {
        // Reviews come from the album inside albumType, not from albumExtendInfo.
        return albumType.getAlbumInfo().reviews.size();
    }

    public Review getReviewByPosition(int position) {
        return albumType.getAlbumInfo().reviews.get(position);
    }

    public int getTrackCount() {
        return albumType.size();
    }

    public List<Track> getTracks() {
        return albumType.getTracks();
    }

    public Track getTrackByPosition(int position) {
        return albumType.getTracks().get(position);
    }

    /**
     * Returns null when there is no bio or its summary is null or empty, so a caller can hide the
     * bio row with a single check.
     */
    public ArtistBio getBio() {
        if (albumExtendInfo == null || albumExtendInfo.getArtistBio() == null || albumExtendInfo.getArtistBio().summary == null || albumExtendInfo.getArtistBio().summary.equals("")) {
            return null;
        } else {
            return albumExtendInfo.getArtistBio();
        }
    }

    public AlbumType getAlbumType() {
        return albumType;
    }

    /**
     * Adds one row for the reviews heading only when reviews exist: 3 reviews give 4, and none
     * give 0.
     */
    public int getAllViewReviewCount() {
        int reviewCount = 0;
        if (getReviewCount() > 0) reviewCount = getReviewCount() + 1;
        return reviewCount;
    }

    public List<AlbumInfo> getSimilarAlbums() {
        if (albumExtendInfo == null) return new ArrayList<>();
        return albumExtendInfo.getSimilarAlbums();
    }

    public List<AlbumInfo> getOtherAlbums() {
        // A null info or null release list yields a new empty list, so callers can iterate without
        // null checks.
        if (albumExtendInfo == null || albumExtendInfo.getOtherReleases() == null) return new ArrayList<>();
        return albumExtendInfo.getOtherReleases();
    }

    public void notifyTracks() {
        // The range starts at 1, just after the header at 0, and covers trackCount + 1 rows; with
        // 10 tracks it refreshes positions 1 to 11.
        rvBooks.getAdapter().notifyItemRangeChanged(1, getTrackCount() + 1);
    }

    public void notifyHeader() {
        rvBooks.getAdapter().notifyItemChanged(0);
    }

    public int getSimilarCount() {
        if (albumExtendInfo != null) {
            if (getSimilarAlbums() != null) {
                if (getSimilarAlbums().size() > 0) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public int getOtherCount() {
        if (albumExtendInfo != null) {
            if (getOtherAlbums() != null) {
                if (getOtherAlbums().size() > 0) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Removes at most the first entry in each list whose id equals the current album's id. When
     * extended info and its lists exist, the getters return those lists, so the removal edits the
     * data held by albumExtendInfo itself.
     */
    private void deleteCopies() {
        if (albumExtendInfo == null) return;
        for (int i = 0; i < getOtherAlbums().size(); i++) {
            if (getOtherAlbums().get(i).id.equals(albumType.getId())) {
                getOtherAlbums().remove(i);
                break;
            }
        }
        for (int i = 0; i < getSimilarAlbums().size(); i++) {
            if (getSimilarAlbums().get(i).id.equals(albumType.getId())) {
                getSimilarAlbums().remove(i);
                break;
            }
        }
    }
}
