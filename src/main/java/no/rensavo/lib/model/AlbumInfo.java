/*
 * Holds one album's metadata. fromJsonV2 fills it from a JSON object, and the nested actors,
 * prices, reviews, notes, rating and series are each filled by their own fromJsonV2. The Parcel
 * constructor and writeToParcel carry the same fields between components in one fixed order. The
 * lookup helpers read the actor and price lists and fall back to the flat artist fields when no
 * author is listed. Identity rests on id and title alone: equals, hashCode and the diff-callback
 * methods compare those, while compareTo and the nested comparators give several sort orders.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mutable, parcelable album record whose fields are all public, so callers may also set them
 * directly after parsing.
 */
public class AlbumInfo extends DataType
        implements Comparable<AlbumInfo>,
                ListDiffCallback.DiffComparable<AlbumInfo>
{

    public static final String SINGLE = "single";
    /**
     * Value of the type field that marks a video single; isVideoSingle matches it ignoring case.
     */
    public static final String VIDEO_SINGLE = "video-single";

    public static final String ID = "mId";
    public static final String TITLE = "mTitle";
    public static final String ARTIST = "mArtist";
    public static final String ARTIST_ID = "mArtistId";
    public static final String COVER_48_URL = "mCover48URL";
    public static final String ALBUM = "album";
    public static final String FAVOURITE = "mIsFavourite";

    /**
     * Role strings that the author and narrator lookups match exactly, case included, against
     * Actor.role.
     */
    public static final String ROLE_AUTHOR = "author";
    public static final String ROLE_NARRATOR = "narrator";

    /**
     * Fixed kind code for DataType; AlbumType reports 2 for its own class.
     */
    @Override
    public int getType()
    {
        return 1;
    }

    /**
     * Marker annotation kept only in source and with no members; the ALBUM_TYPE constants below
     * are plain ints with values 1 to 6.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlbumType {}

    public static final int ALBUM_TYPE_MY = 1;
    public static final int ALBUM_TYPE_FEATURED = 2;
    public static final int ALBUM_TYPE_ARTIST = 3;
    public static final int ALBUM_TYPE_OTHER = 4;
    public static final int ALBUM_TYPE_REVIEWED_BY_ME = 5;
    public static final int ALBUM_TYPE_RECOMMENDED = 6;

    /**
     * Id of album
     */
    public String id;
    
    /**
     * Album title
     */
    public String title;
    
    /**
     * Author name
     */
    public String artist;
    
    /**
     * Author id
     */
    public String artistId;
    
    /**
     * Cover url
     */
    public String coverUrl;

    /**
     * Album copyright info
     */
    public String copyright;

    /**
     * Album description
     */
    public String description;

    /**
     * Album language
     */
    public String language;

    /**
     * Is album marked as favourite
     */
    public Boolean isFavourite = false;

    /**
     * Count read from the JSON key favouritees_count; it stays 0 when the key is absent.
     */
    public int favouritees_count;

    /**
     * Date when album was released
     */
    public Date release_date;

    /**
     * Is auto load book
     */
    public Boolean isAutoLoad;

    /**
     * Raw kind string from JSON; isVideoSingle compares it with VIDEO_SINGLE, and a null value
     * simply yields false.
     */
    public String type;

    /**
     * Boxed flag read from the JSON key haveExtendData; it stays null until that key is seen.
     */
    public Boolean haveExtendData;

    /**
     * Date when album will be available.
     * Null if available.
     */
    public Date media_available_from;

    /**
     * Album cost per currency
     */
    public ArrayList<Price> prices = new ArrayList<>();

    /**
     * Actors of the album (authors, narrators)
     */
    public ArrayList<Actor> actors = new ArrayList<>();

    /**
     * Notes or extended description in audio book
     */
    public ArrayList<Note> notes = new ArrayList<>();

    /**
     * reviews about this audio book
     */
    public ArrayList<Review> reviews = new ArrayList<>();

    /**
     * Built only when the JSON has a rating object; otherwise null.
     */
    public Rating rating;

    /**
     * Built only when the JSON has a series object; the series comparator treats null as equal to
     * everything.
     */
    public Series series;

    /**
     * Total duration of album
     */
    public int albumsDuration;

    /**
     * Url of album
     */
    public String url;


    /**
     * Empty record for fromJsonV2 to fill; the list fields start empty, not null.
     */
    public AlbumInfo()
    {
    }

    /**
     * Just put id.
     * @param id id
     */
    public AlbumInfo(String id) {
        this.id = id;
    }

    public boolean isVideoSingle()
    {
        return VIDEO_SINGLE.equalsIgnoreCase(type);
    }


    /**
     * Copies each key that is present into its field, so absent keys leave earlier values in place
     * and a partial payload can refresh an existing object. coverWidth selects which entry of the
     * cover object becomes coverUrl and is also passed on to actors and series. A JSONException at
     * any step skips the remaining steps and is only logged, so fields parsed before it keep their
     * new values.
     */
    public void fromJsonV2(JSONObject json, String coverWidth)
    {
        try
        {
            if (json.has("id"))
                id = json.getString("id");
            if (json.has("title"))
                title = json.getString("title");
            if (json.has("url"))
                url = json.getString("url");
            if (json.has("copyright"))
                copyright = json.getString("copyright");
            if (json.has("type"))
                type = json.getString("type");
            if(json.has("favourite"))
                isFavourite = json.getBoolean("favourite");
            if(json.has("favouritees_count"))
                favouritees_count = json.getInt("favouritees_count");
            if (json.has("language"))
                language = json.getString("language");
            if (json.has("haveExtendData"))
                haveExtendData = json.getBoolean("haveExtendData");
            if (json.has("description"))
                description = json.getString("description");

            if (json.has("artist"))
            {
                // The artist object must carry both name and id; if either is missing the call
                // throws and ends the whole parse here.
                JSONObject artistJSON = json.getJSONObject("artist");
                artist = artistJSON.getString("name");
                artistId = artistJSON.getString("id");
            }

            if (json.has("actors"))
            {
                JSONArray actorsArray = json.getJSONArray("actors");
                // A fresh list, so a repeated call replaces the actors instead of appending to
                // them; prices, reviews and notes are rebuilt the same way.
                actors = new ArrayList<>();
                for (int i = 0; i < actorsArray.length(); i++)
                {
                    JSONObject actorJSON = actorsArray.getJSONObject(i);
                    Actor actor = new Actor();
                    actor.fromJsonV2(actorJSON, coverWidth, true);
                    actors.add(actor);
                }
            }

            if (json.has("media_available_from"))
            {
                // Parsed in UTC with the US locale so the result does not depend on device
                // settings; a malformed value is printed and the field keeps its earlier value.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                try
                {
                    media_available_from = format.parse(json.getString("media_available_from"));
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }

            if (json.has("release_date"))
            {
                // Date-only pattern using the device's default locale and time zone, so the stored
                // instant is local midnight of that day; a parse failure keeps the previous value.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try
                {
                    release_date = format.parse(json.getString("release_date"));
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }

            if (json.has("prices"))
            {
                JSONArray pricesJSONArray = json.getJSONArray("prices");
                prices = new ArrayList<>();
                for (int i = 0; i < pricesJSONArray.length(); i++)
                {
                    JSONObject jsonPrice = pricesJSONArray.getJSONObject(i);
                    Price price = new Price();
                    price.fromJsonV2(jsonPrice);
                    prices.add(price);
                }
            }

            if (json.has("reviews"))
            {
                JSONArray reviewsJSONArray = json.getJSONArray("reviews");
                reviews = new ArrayList<>();
                for (int i = 0; i < reviewsJSONArray.length(); i++)
                {
                    JSONObject reviewJSON = reviewsJSONArray.getJSONObject(i);
                    Review review = new Review();
                    review.fromJsonV2(reviewJSON);
                    reviews.add(review);
                }
            }

            if (json.has("notes"))
            {
                JSONArray notesJSONArray = json.getJSONArray("notes");
                notes = new ArrayList<>();
                for (int i = 0; i < notesJSONArray.length(); i++)
                {
                    JSONObject noteJSON = notesJSONArray.getJSONObject(i);
                    Note note = new Note();
                    note.fromJsonV2(noteJSON);
                    notes.add(note);
                }
            }

            if (json.has("rating"))
            {
                JSONObject ratingJSON = json.getJSONObject("rating");
                rating = new Rating();
                rating.fromJsonV2(ratingJSON);
            }
            if (json.has("series"))
            {
                JSONObject seriesJSON = json.getJSONObject("series");
                series = new Series();
                series.fromJsonV2(seriesJSON, coverWidth);
            }
            if (json.has("cover"))
            {
                JSONObject coverJson = json.getJSONObject("cover");
                // Only the size named by coverWidth is taken; if the cover object lacks that key,
                // coverUrl keeps its earlier value.
                if (coverJson.has(coverWidth))
                    coverUrl = coverJson.getString(coverWidth);
            }
        } catch (JSONException e)
        {
            // Logs the error and then the whole input JSON, to show which payload failed.
            Logger.e(".v2api         ", "AlbumInfo.fromJsonV2  - JSON error", e);
            Logger.i(".v2api         ", "AlbumInfo.fromJsonV2  - JSON error AlbumInfo json " + json);
        }
    }

    /*
    Sorting by title
     */
    @Override
    public int compareTo(AlbumInfo o)
    {
        // Null titles sort after every non-null title and tie with each other; other titles are
        // compared after lowercasing, so "apple" precedes "Banana", although a plain compareTo
        // would put "B" first.
        if (title == null)
            return o.title == null ? 0 : 1;
        if (o.title == null)
            return -1;
        return title.toLowerCase().compareTo(o.title.toLowerCase());
    }


    public String getArtist()
    {
        return artist;
    }

    public boolean isOfflineAlbum()
    {
        // An unset isAutoLoad counts as false.
        if (isAutoLoad == null)
            return false;
        return isAutoLoad;
    }



    /**
     * Returns the first price whose currency equals the currency in the app configuration, or null
     * when none matches or the list is empty; the configuration is read again on each pass of the
     * loop.
     */
    public Price getPrice()
    {

        for (int i = 0; i < prices.size(); i++)
        {
            if (prices.get(i).currency.equals(BeatApp.solver().config().getCurrency()))
                return prices.get(i);
        }
        return null;
    }

    /**
     * Year of release_date in the default time zone, or 0 when no date is known.
     */
    public int getReleaseYear()
    {
        if (release_date != null)
        {
            Calendar c = Calendar.getInstance();
            c.setTime(release_date);
            return c.get(Calendar.YEAR);
        } else
            return 0;
    }

    /**
     * First actor whose role is exactly author, or null; getAuthorName and getAuthorId repeat the
     * same scan but fall back to artist and artistId instead.
     */
    public Actor getAuthor()
    {
        for (int i = 0; i < actors.size(); i++)
        {
            if (actors.get(i).role.equals(ROLE_AUTHOR))
                return actors.get(i);
        }
        return null;
    }

    public String getAuthorName()
    {
        for (int i = 0; i < actors.size(); i++)
        {
            if (actors.get(i).role.equals(ROLE_AUTHOR))
                return actors.get(i).name;
        }
        return artist;
    }


    public String getAuthorId()
    {
        for (int i = 0; i < actors.size(); i++)
        {
            if (actors.get(i).role.equals(ROLE_AUTHOR))
                return actors.get(i).id;
        }
        return artistId;
    }


    /**
     * With no narrator in the list, this method and getNarratorId return the four-character text
     * "null", not a null reference, so callers have to compare against that string.
     */
    public String getNarrator()
    {
        for (int i = 0; i < actors.size(); i++)
        {
            if (actors.get(i).role.equals(ROLE_NARRATOR))
                return actors.get(i).name;
        }
        return "null";
    }

    public String getNarratorId()
    {
        for (int i = 0; i < actors.size(); i++)
        {
            if (actors.get(i).role.equals(ROLE_NARRATOR))
                return actors.get(i).id;
        }
        return "null";
    }

    /**
     * Available when no start date is set or when the current time is strictly past it; at the
     * exact millisecond of the start date it is still unavailable.
     */
    public boolean isMediaAvailable()
    {
        if (media_available_from == null)
            return true;
        return new Date().getTime() > media_available_from.getTime();
    }


    /**
     * Reads the fields in the exact order that writeToParcel writes them; a change on one side has
     * to be mirrored on the other, or every later field is decoded as the wrong data. A date comes
     * back null where -1 was written.
     */
    protected AlbumInfo(Parcel in)
    {
        id = in.readString();
        title = in.readString();
        artist = in.readString();
        artistId = in.readString();
        coverUrl = in.readString();
        copyright = in.readString();
        language = in.readString();
        description = in.readString();
        type = in.readString();

        long tmpDate = in.readLong();
        release_date = tmpDate == -1 ? null : new Date(tmpDate);

        // readValue keeps the boxed Booleans, so a null that was written stays null.
        isFavourite = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isAutoLoad = (Boolean) in.readValue(Boolean.class.getClassLoader());
        haveExtendData = (Boolean) in.readValue(Boolean.class.getClassLoader());
        favouritees_count = in.readInt();

        albumsDuration = in.readInt();
        url = in.readString();

        rating = in.readParcelable(Rating.class.getClassLoader());
        series = in.readParcelable(Series.class.getClassLoader());

        tmpDate = in.readLong();
        media_available_from = tmpDate == -1 ? null : new Date(tmpDate);

        actors = in.createTypedArrayList(Actor.CREATOR);
        notes = in.createTypedArrayList(Note.CREATOR);
        reviews = in.createTypedArrayList(Review.CREATOR);
        prices = in.createTypedArrayList(Price.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }



    /**
     * Equality uses only id and title, so two records that differ in price, actors or favourite
     * state are equal; hashCode uses the same two fields to stay consistent with it.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AlbumInfo albumInfo = (AlbumInfo) o;

        if (id != null ? !id.equals(albumInfo.id) : albumInfo.id != null) return false;
        return title != null ? title.equals(albumInfo.title) : albumInfo.title == null;

    }

    @Override
    public int hashCode() {
        // Example: id "a" (hash 97) with a null title gives 31 × 97 + 0 = 3007.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }


    /**
     * Items are the same only when they share a non-null id; a record without an id never matches,
     * not even itself.
     */
    @Override
    public boolean areItemsTheSame(AlbumInfo w)
    {
        if (id == null)
            return false;
        return id.equals(w.id);
    }

    /**
     * Content sameness is equals, so for two items with the same id only a title change counts as
     * changed content.
     */
    @Override
    public boolean areContentsTheSame(AlbumInfo w)
    {
        return equals(w);
    }

    @Override
    public String toString()
    {

        // Produces text such as 42 "Title" by Name; null fields print as null.
        return id + " \"" + title + "\" by " + artist;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(artistId);
        dest.writeString(coverUrl);
        dest.writeString(copyright);
        dest.writeString(language);
        dest.writeString(description);
        dest.writeString(type);

        // A null date is written as -1, so a plain long can carry its absence.
        dest.writeLong(release_date != null ? release_date.getTime() : -1);
        dest.writeValue(isFavourite);
        dest.writeValue(isAutoLoad);
        dest.writeValue(haveExtendData);
        dest.writeInt(favouritees_count);
        dest.writeInt(albumsDuration);

        dest.writeString(url);

        dest.writeParcelable(rating, flags);
        dest.writeParcelable(series, flags);

        dest.writeLong(media_available_from != null ? media_available_from.getTime() : -1);
        // Lists go last, in the order actors, notes, reviews, prices, which the constructor reads
        // back in the same order.
        dest.writeTypedList(actors);
        dest.writeTypedList(notes);
        dest.writeTypedList(reviews);
        dest.writeTypedList(prices);
    }

    /**
     * Rebuilds instances through the Parcel constructor so that an AlbumInfo can be read back from
     * a Parcel.
     */
    public static final Parcelable.Creator<AlbumInfo> CREATOR = new Parcelable.Creator<AlbumInfo>() {
        @Override
        public AlbumInfo createFromParcel(Parcel in) {
            return new AlbumInfo(in);
        }

        @Override
        public AlbumInfo[] newArray(int size) {
            return new AlbumInfo[size];
        }
    };


    // Comparators for albums

    /**
     * Sort albums by ID
     */
    public static class ComparatorAlbumId implements Comparator<AlbumInfo>
    {
        @Override
        public int compare(AlbumInfo lhs, AlbumInfo rhs)
        {
            // Parses both ids as integers, so "9" sorts before "10"; a null or non-numeric id
            // throws NumberFormatException.
            return Integer.valueOf(lhs.id).compareTo(Integer.valueOf(rhs.id));
        }
    }


    /**
     * Sort albums by series release index
     */
    public static class ComparatorAlbumNumberInSeries implements Comparator<AlbumInfo>
    {
        @Override
        public int compare(AlbumInfo lhs, AlbumInfo rhs)
        {
            // An album without a series on either side compares equal to any other album;
            // otherwise release numbers 3 and 1 give 2, so the second album sorts first.
            if (lhs.series != null && rhs.series != null)
                return lhs.series.release_number - rhs.series.release_number;
            return 0;
        }
    }

    /**
     * Sort albums by release date
     */
    public static class ComparatorAlbumYear implements Comparator<AlbumInfo>
    {
        @Override
        public int compare(AlbumInfo lhs, AlbumInfo rhs)
        {

            // Both release dates must be non-null, or a NullPointerException is thrown.
            return lhs.release_date.compareTo(rhs.release_date);
        }
    }


    /**
     * Sort albums by author name
     */
    public static class ComparatorAlbumAuthor implements Comparator<AlbumInfo>
    {
        @Override
        public int compare(AlbumInfo lhs, AlbumInfo rhs)
        {

            // Case-sensitive, unlike compareTo; both artist fields must be non-null.
            return lhs.artist.compareTo(rhs.artist);
        }
    }


    /**
     * Sort albums by album name
     */
    public static class ComparatorAlbumName implements Comparator<AlbumInfo>
    {
        @Override
        public int compare(AlbumInfo lhs, AlbumInfo rhs)
        {

            // Case-sensitive title order, so "Zebra" precedes "apple"; both titles must be
            // non-null.
            return lhs.title.compareTo(rhs.title);
        }
    }

}
