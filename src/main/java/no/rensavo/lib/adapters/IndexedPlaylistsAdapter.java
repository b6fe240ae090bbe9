/*
 * Gives the playlist list fast-scroll sections keyed by the upper-cased first letter of each
 * title. The constructor records the first position of every key and sorts the keys.
 * getPositionForSection and getSectionForPosition translate in each direction using that map and
 * array, which nothing in this class rebuilds after construction.
 */
package no.rensavo.lib.adapters;

import android.widget.SectionIndexer;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.utils.ValidationUtils;

public class IndexedPlaylistsAdapter extends PlaylistsV2Adapter implements SectionIndexer {
    /**
     * Maps each key to the first position it appears at; later duplicates keep the earlier
     * position.
     */
    HashMap<String, Integer> alphaIndexer = new HashMap<>();
    String[] sections;

    public IndexedPlaylistsAdapter(FragmentActivity activity, List<PlaylistInfo> playlistInfoList) {
        super(activity, playlistInfoList);

        int itemCount = playlistInfoList.size();
        for (int i = 0; i < itemCount; i++) {
            PlaylistInfo info = playlistInfoList.get(i);
            String section = getSectionForPlaylist(info);
            if (!alphaIndexer.containsKey(section)) {
                alphaIndexer.put(section, i);
            }
        }

        ArrayList<String> sectionList = new ArrayList<>(alphaIndexer.keySet());
        // Untitled playlists share the single-space key, which sorts before digits and letters, so
        // they form the first section.
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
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
        String section = getSectionForPlaylist(items.get(position));
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(section)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * For example, "rock mix" gives "R", while a title that fails ValidationUtils.present gives "
     * ".
     */
    private static String getSectionForPlaylist(PlaylistInfo info) {
        String section = " ";
        if (ValidationUtils.present(info.title))
            section = info.title.substring(0, 1).toUpperCase();

        return section;
    }
}
