/*
 * Holds the home screen's data sections in synchronized lists and answers the row counts and
 * per-position lookups that a RecyclerView adapter asks for. Each setter empties its list and
 * copies the given items in. Each getter hands back the live list, so changes made through a
 * getter show up here. Only setPrograms and notifyAdapter touch the view, through the RecyclerView
 * given to setRvHome, so setRvHome must be called first and that RecyclerView must already have an
 * adapter.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Program;
import no.rensavo.lib.model.Track;

public class HomeAdapterModelGP {
    private RecyclerView rvHome;

    /**
     * Collections.synchronizedList makes single calls such as add or get synchronized, but
     * iterating over one of these lists still needs an outside lock on it.
     */
    private List<Banner> bannersTop = Collections.synchronizedList(new ArrayList<>());
    private List<Banner> bannersArtist = Collections.synchronizedList(new ArrayList<>());
    private List<Track> recentlyPlayed = Collections.synchronizedList(new ArrayList<>());
    private List<Artist> artists = Collections.synchronizedList(new ArrayList<>());
    private List<Banner> bannersCatagories = Collections.synchronizedList(new ArrayList<>());
    private List<Banner> bannersSpotlight = Collections.synchronizedList(new ArrayList<>());
    private List<PlaylistType> featuredPlaylists = Collections.synchronizedList(new ArrayList<>());
    private List<AlbumInfo> featuredReleases = Collections.synchronizedList(new ArrayList<>());
    private List<Program> programs = Collections.synchronizedList(new ArrayList<>());


    public HomeAdapterModelGP() {
    }

    public int getItemCount() {

        // The count is six fixed rows plus one per featured playlist and one per featured release,
        // so 3 playlists and 4 releases give 1 + 5 + 3 + 4 = 13. Banners, artists, recently played
        // tracks and programs don't change this count.
        return 1 + 5 + getFeaturedPlaylistCount() + getFeaturedReleasesCount();
    }

    /**
     * Returns 2 while there is at least one category banner and 0 otherwise, so an empty section
     * takes no rows. The two methods below follow the same rule for recently played tracks and for
     * artists.
     */
    public int getCatagoriesViewCount(){
        if (bannersCatagories.size() > 0){
            return 2;
        }
        return 0;
    }

    public int getRecentlyPlayedViewCount(){
        if (recentlyPlayed.size() > 0){
            return 2;
        }else{
            return 0;
        }
    }

    public int getArtistsViewCount(){
        if (artists.size() > 0){
            return 2;
        }else{
            return 0;
        }
    }

    /**
     * Every position spans one column, whatever i is.
     */
    public int getSpanSizeByType(int i) {
        return 1;
    }

    /**
     * i indexes the featured playlist list directly, not an adapter position, and an index out of
     * range throws IndexOutOfBoundsException.
     */
    public PlaylistType getFeaturedPlaylistByPos(int i){
        return featuredPlaylists.get(i);
    }

    public AlbumInfo getFeaturedAlbumByPos(int i){
        return featuredReleases.get(i);
    }

    public int getFeaturedPlaylistCount(){
        return featuredPlaylists.size();
    }

    private int getFeaturedReleasesCount(){
        return featuredReleases.size();
    }

    /**
     * The items are copied, so later changes to featuredP don't reach this model. A null argument
     * fails in addAll after the list has already been cleared.
     */
    public void setFeaturedPlaylist(List<PlaylistType> featuredP){
        featuredPlaylists.clear();
        featuredPlaylists.addAll(featuredP);
    }

    public int getBannerCount(){
        return getBannersTop().size();
    }

    public List<Banner> getBannersTop() {
        return bannersTop;
    }

    public List<Banner> getBannersSpotlight() {
        return bannersSpotlight;
    }

    public List<Banner> getBannersArtist() {
        return bannersArtist;
    }

    public List<Banner> getCatagories(){
        return bannersCatagories;
    }

    public List<Track> getRecentlyPlayed() {
        return recentlyPlayed;
    }

    public List<Artist> getArtists(){
        return artists;
    }

    public List<AlbumInfo> getFeaturedReleases() {
        return featuredReleases;
    }

    public List<Program> getPrograms() {
        return programs;
    }

    public void setFeaturedReleases(List<AlbumInfo> releases) {
        featuredReleases.clear();
        featuredReleases.addAll(releases);
    }


    public void setBannersTop(List<Banner> bannersTop) {
        this.bannersTop.clear();
        this.bannersTop.addAll(bannersTop);
    }

    public void setBannersSpotlight(List<Banner> bannersSpotlight) {
        this.bannersSpotlight.clear();
        this.bannersSpotlight.addAll(bannersSpotlight);
    }


    public void setRecentlyPlayed(List<Track> items) {
        this.recentlyPlayed.clear();
        this.recentlyPlayed.addAll(items);
    }

    public void setBannersArtist(List<Banner> bannersArtist) {
        this.bannersArtist.clear();
        this.bannersArtist.addAll(bannersArtist);
    }

    public void setArtists(List<Artist> items) {
        artists.clear();
        artists.addAll(items);
    }

    public void setGroupsOfBanners(List<Banner> items) {
        bannersCatagories.clear();
        bannersCatagories.addAll(items);
    }

    public void setPrograms(List<Program> items) {
        programs.clear();
        programs.addAll(items);

        // Only position 0 is redrawn, and this throws if setRvHome was not called before.
        rvHome.getAdapter().notifyItemChanged(0);
    }

    public void notifyAdapter(){
        // Redraws everything, which the silent setters above need after they change data.
        rvHome.getAdapter().notifyDataSetChanged();
    }

    public void setRvHome(RecyclerView rvHome) {
        this.rvHome = rvHome;
    }
    
}
