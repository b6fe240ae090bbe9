package no.rensavo.lib.adapters;

import android.content.SearchRecentSuggestionsProvider;

import no.rensavo.lib.BeatConfig;

/**
 * Stores the recent search queries that BeatSearchRecentSuggestions saves, under the authority and
 * mode of the config. Providers are created before the Application, so the config is read here
 * from the provider's own Context.
 */
public class BeatSearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

    @Override
    public boolean onCreate() {
        BeatConfig config = new BeatConfig(getContext());
        setupSuggestions(config.getAuthority(), config.getModeSearch());
        return super.onCreate();
    }
}
