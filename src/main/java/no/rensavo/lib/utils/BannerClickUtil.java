/*
 * Turns a tap on a banner into navigation by the runtime type of banner.link.data. Albums open the
 * artist albums screen through a Track that carries only album and artist ids, artists open the
 * artist screen, playlists (directly or through a PlaylistType) open the playlist screen by id,
 * and album groups and banner groups open their list screens. A Program starts playback through
 * the shared PlaybackController instead of opening a screen. A banner with no link, or with data
 * of any other type, does nothing.
 */
package no.rensavo.lib.utils;

import android.content.Context;
import android.content.Intent;

import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BannerActivity;
import no.rensavo.lib.activities.GroupsOfAlbumsActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.GroupsOfBanners;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Program;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;

public class BannerClickUtil {
    public static void clickOnBanner(Context context, Banner banner) {
        if (banner.link != null) {
            if (banner.link.data instanceof AlbumInfo) {
                // ArtistAlbumsActivity takes a Track, so a blank one is filled with only albumId
                // and artistId from the album.
                Track albumTrack = new Track();
                albumTrack.albumId = ((AlbumInfo) banner.link.data).id;
                albumTrack.artistId = ((AlbumInfo) banner.link.data).artistId;
                context.startActivity(ArtistAlbumsActivity.getLaunchIntent
                        (context, albumTrack));
            } else if (banner.link.data instanceof Artist) {
                context.startActivity(ArtistActivity.getLaunchIntent
                        (context, (Artist) banner.link.data));

            } else if (banner.link.data instanceof PlaylistInfo) {
                Intent intent = new Intent(context, PlaylistActivity.class);
                intent.putExtra("PlaylistId", ((PlaylistInfo) banner.link.data).id);
                context.startActivity(intent);

            } else if (banner.link.data instanceof PlaylistType) {
                Intent intent = new Intent(context, PlaylistActivity.class);
                // getPlaylistInfo() is dereferenced directly, so a PlaylistType here needs a
                // non-null PlaylistInfo; the extra key matches the PlaylistInfo branch.
                intent.putExtra("PlaylistId", ((PlaylistType) banner.link.data).getPlaylistInfo().id);
                context.startActivity(intent);

            } else if (banner.link.data instanceof GroupsOfAlbums) {
                Intent intent = new Intent(context, GroupsOfAlbumsActivity.class);
                intent.putExtra("GroupId", ((GroupsOfAlbums) banner.link.data).id);
                context.startActivity(intent);

            } else if (banner.link.data instanceof GroupsOfBanners) {
                Intent intent = new Intent(context, BannerActivity.class);
                intent.putExtra("BannerId", ((GroupsOfBanners) banner.link.data).id);
                // The banner group's name travels with its id, unlike the album group branch,
                // which sends only the id.
                intent.putExtra("BannerName", ((GroupsOfBanners) banner.link.data).name);
                context.startActivity(intent);

            } else if (banner.link.data instanceof Program) {
                // No screen opens on this path and context is not used.
                PlaybackController.get().playProgram((Program) banner.link.data);
            }
        }
    }
}
