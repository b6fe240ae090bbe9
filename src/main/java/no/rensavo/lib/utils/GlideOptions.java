package no.rensavo.lib.utils;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests stores for its requests. It adds no options of its own; every
 * option comes from RequestOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
