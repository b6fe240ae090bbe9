/*
 * Adds fast-scroll section indexing to the album list. The constructor buckets albums by
 * sectionOf, records the first position of each bucket and sorts the bucket keys into sections.
 * The three SectionIndexer methods then map between section indices and positions. Sections are
 * built once, from the list given to the constructor.
 */
package no.rensavo.lib.adapters;

import android.widget.SectionIndexer;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.utils.ValidationUtils;

public class IndexedAlbumsAdapter extends AlbumsV2Adapter implements SectionIndexer {
    /**
     * Maps each section key to the position of its first album; later albums with the same key do
     * not overwrite it.
     */
    HashMap<String, Integer> alphaIndexer = new HashMap<>();
    String[] sections;

    public IndexedAlbumsAdapter(FragmentActivity context, int layout, List<AlbumInfo> items) {
        super(context, layout, items);

        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            String section = sectionOf(items, i);
            if (!alphaIndexer.containsKey(section)) {
                alphaIndexer.put(section, i);
            }
        }

        ArrayList<String> sectionList = new ArrayList<>(alphaIndexer.keySet());
        // Keys sort as strings, so position keys such as "12" come before letters.
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    /**
     * The upper-cased first letter of the album's title. An untitled album is keyed by its
     * position, e.g. index 12 gives "12".
     */
    private static String sectionOf(List<AlbumInfo> albums, int position) {
        String title = albums.get(position).title;
        return (ValidationUtils.present(title) ? title.substring(0, 1) : String.valueOf(position)).toUpperCase();
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An empty list yields position 0, and indices past the end clamp to the last section.
        if (sections.length == 0) return 0;
        if (sectionIndex >= sections.length) {
            return alphaIndexer.get(sections[sections.length - 1]);
        }
        return alphaIndexer.get(sections[sectionIndex]);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions past the end and keys not found both map to section 0.
        if (items.size() <= position) {
            return 0;
        }
        String section = sectionOf(items, position);
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(section)) {
                return i;
            }
        }
        return 0;
    }
}
