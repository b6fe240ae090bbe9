package no.rensavo.lib.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point for typed Glide requests. Glide builds its request managers through
 * com.bumptech.glide.GeneratedAppGlideModuleImpl, whose factory creates GlideRequests, so the
 * manager returned for a context is always a GlideRequests.
 */
public final class GlideApp {

    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
