/*
 * Recent-search suggestion store that can trim its saved query history on demand.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.provider.SearchRecentSuggestions;

public class BeatSearchRecentSuggestions extends SearchRecentSuggestions {
    private Context ctx;
    public BeatSearchRecentSuggestions(Context context, String authority, int mode) {
        super(context, authority, mode);
        ctx=context;
    }

    public void truncateHistoryIfNeeded()
    {
        // Keeps only the 10 newest saved queries and deletes older ones.
        this.truncateHistory(ctx.getContentResolver(),10);
    }
}
