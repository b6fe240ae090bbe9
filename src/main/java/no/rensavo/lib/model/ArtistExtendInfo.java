/*
 * Gathers an artist's extra data: other releases, the artist itself with its biography, and an
 * actor. Each part is filled by its own parse method from a response whose payload sits under
 * "body". The artist and bio parsers share one Artist that is created when first needed. Because
 * Artist.fromJsonV2 replaces the bio, the artist must be parsed before the bio, or the bio text is
 * lost. The release list is a single synchronized list whose contents are swapped in place.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistExtendInfo implements Parcelable {

    /**
     * The setter and the parser copy into this list rather than swapping it, so a list obtained
     * from getOtherReleases shows later updates.
     */
    private List<AlbumInfo> otherReleases = Collections.synchronizedList(new ArrayList<>());
    private Artist artist;
    private Actor actor;

    public ArtistExtendInfo() {

    }

    protected ArtistExtendInfo(Parcel in) {
        // Read order must match writeToParcel: releases, then artist, then actor.
        otherReleases = Collections.synchronizedList(in.createTypedArrayList(AlbumInfo.CREATOR));
        artist = in.readParcelable(Artist.class.getClassLoader());
        actor = in.readParcelable(Actor.class.getClassLoader());
    }

    /**
     * The new list is built in full before setOtherReleases runs, so a JSONException partway
     * through keeps the earlier releases untouched. A missing "releases" key also leaves them as
     * they were, and a missing "body" throws and is logged.
     */
    public void fromJsonV2Other(JSONObject json, String imageQuality) {
        try {
            JSONObject body = json.getJSONObject("body");
            if (body.has("releases")) {
                JSONArray releases = body.getJSONArray("releases");

                ArrayList<AlbumInfo> otherReleases = new ArrayList<>();
                for (int i = 0; i < releases.length(); i++) {
                    JSONObject trackJson = releases.getJSONObject(i);
                    AlbumInfo albumInfo = new AlbumInfo();
                    albumInfo.fromJsonV2(trackJson, imageQuality);
                    otherReleases.add(albumInfo);
                }
                setOtherReleases(otherReleases);
            }

        } catch (JSONException e) {
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
        }
    }

    /**
     * Reads body.bio into the artist's bio, creating an Artist when none exists. Missing keys do
     * nothing, and JSON errors are dropped silently.
     */
    public void fromJsonV2ArtistBio(JSONObject json) {
        if (json.has("body")) {
            try {
                json = json.getJSONObject("body");
                if (json.has("bio")) {
                    json = json.getJSONObject("bio");
                    if (artist == null){
                        artist = new Artist();
                    }
                    artist.bio.fromJsonV2(json, true);
                }
            } catch (JSONException ignored) {

            }
        }
    }

    /**
     * Reads body.artist using one quality key for both the cover and the fallback URL, so both get
     * the same URL. This replaces the artist's bio, so run it before fromJsonV2ArtistBio.
     */
    public void fromJsonV2Artist(JSONObject json, String imageQuality) {
        if (json.has("body")) {
            try {
                json = json.getJSONObject("body");
                if (json.has("artist")) {
                    json = json.getJSONObject("artist");
                    if (artist == null){
                        artist = new Artist();
                    }
                    artist.fromJsonV2(json, imageQuality, imageQuality, true);
                }
            } catch (JSONException ignored) {

            }
        }
    }



    public List<AlbumInfo> getOtherReleases() {
        return otherReleases;
    }

    /**
     * Clears and refills the existing list, so holders of the list from getOtherReleases see the
     * new contents.
     */
    public void setOtherReleases(ArrayList<AlbumInfo> otherReleases) {
        this.otherReleases.clear();
        this.otherReleases.addAll(otherReleases);
    }


    public Artist getArtist() {
        return artist;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public Actor getActor() {
        return actor;
    }

    public void setActor(Actor actor) {
        this.actor = actor;
    }

    /**
     * Compares releases element by element, the artist by id and title through Artist.equals, and
     * the actor by its own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArtistExtendInfo that = (ArtistExtendInfo) o;

        if (otherReleases != null ? !otherReleases.equals(that.otherReleases) : that.otherReleases != null)
            return false;
        if (artist != null ? !artist.equals(that.artist) : that.artist != null) return false;
        return actor != null ? actor.equals(that.actor) : that.actor == null;

    }

    @Override
    public int hashCode() {
        int result = otherReleases != null ? otherReleases.hashCode() : 0;
        result = 31 * result + (artist != null ? artist.hashCode() : 0);
        result = 31 * result + (actor != null ? actor.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(otherReleases);
        dest.writeParcelable(artist, flags);
        dest.writeParcelable(actor, flags);
    }

    public static final Creator<ArtistExtendInfo> CREATOR = new Creator<ArtistExtendInfo>() {
        @Override
        public ArtistExtendInfo createFromParcel(Parcel in) {
            return new ArtistExtendInfo(in);
        }

        @Override
        public ArtistExtendInfo[] newArray(int size) {
            return new ArtistExtendInfo[size];
        }
    };
}
