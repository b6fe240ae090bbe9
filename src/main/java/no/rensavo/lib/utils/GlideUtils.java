/*
 * Static helpers that load images into views through the app's Glide entry point and add
 * placeholders, crops, rounded corners, blurred backdrops and color extraction. Almost every URL
 * loader returns early when the URL is not present or the context is destroyed. They also fetch
 * only from cache while the user's offline mode preference is on, and most ask for full disk
 * caching. The blur helpers first show the image, then send a bitmap copy through a background
 * blur task. That task's result becomes another view's background, and some variants also report a
 * darkened corner color to an UpdateListener. The local-file helpers read embedded cover art
 * synchronously on the calling thread.
 */
package no.rensavo.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import jp.wasabeef.blurry.internal.BlurFactor;
import jp.wasabeef.blurry.internal.BlurTask;

import no.rensavo.apps.android.R;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.interfaces.UpdateListener;

public class GlideUtils {

    /**
     * The only reader is the debug listener of the nine-argument loadRounded.
     */
    private static final String TAG = "GLIDE_LOAD";

    /**
     * Returns the decoded embedded cover art after showing it, or null after showing the noCover
     * resource. Null therefore means the fallback was used.
     */
    public static Bitmap getLocalFileCover(String fileURI, ImageView imageView, int noCover) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // A path the retriever cannot open is ignored here, and cover lookup still goes ahead.
            mmr.setDataSource(fileURI);
        } catch (IllegalArgumentException e){
        }
        // The picture bytes are copied out before release, so later decoding does not need the
        // retriever.
        byte[] data = mmr.getEmbeddedPicture();
        try {
            // Any failure while releasing is ignored because the bytes are already held.
            mmr.release();
        } catch (Exception e) {
        }
        // convert the byte array to a bitmap
        Bitmap bitmap = null;
        if (data != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            options.inJustDecodeBounds = false;
            // decodeByteArray returns null for bytes it cannot decode, and that case also falls
            // back to noCover.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap); //associated cover art in bitmap
            } else {
                imageView.setImageResource(noCover);
            }
        } else {
            imageView.setImageResource(noCover);
        }
        return bitmap;
    }

    /**
     * Shows a local file's cover, blurs it into bgImage's background and can report a tint color
     * derived from the blur.
     */
    public static void getLocalFileCoverAndBlur(@NonNull Context context, String fileURI, ImageView imageView, int noCover, View bgImage, UpdateListener listener) {
        Bitmap bitmap = getLocalFileCover( fileURI,  imageView,  noCover);
        if (bitmap == null) {
            // When there is no usable cover, the noCover drawable is rendered to a bitmap so the
            // blur always has a source.
            bitmap = drawableToBitmap(context.getResources().getDrawable(noCover));
        }
        // Radius 8 and sampling 20 match the URL-based blur helpers, so local and remote backdrops
        // look the same.
        BlurFactor factor = new BlurFactor();
        factor.radius = 8;
        factor.sampling = 20;
        factor.width = bitmap.getWidth();
        factor.height = bitmap.getHeight();
        // The callback receives a BitmapDrawable, which is why getBitmap can be called on it
        // directly.
        new BlurTask(context, bitmap, factor, drawable -> {
            bgImage.setBackground(drawable);
            Bitmap bitm = drawable.getBitmap();
            if (listener != null) {
                // The top-left blurred pixel is mixed half-and-half with a color whose RGB is
                // zero, which halves each channel. For example, 0xFF804020 becomes 0xFF402010, and
                // alpha stays that of the pixel.
                listener.onUpdate(blendARGB(bitm.getPixel(0,0), 0x50000000, 0.5f), "");
            }

        }).execute();
    }

    /**
     * Sized variant: override makes Glide decode and cache the image at width by height rather
     * than at the view's measured size.
     */
    public static void load(@NonNull Context context, String url, int width, int height, int placeholderId, ImageView imageView) {
        // Nothing is loaded and the view keeps its current content when the URL is absent.
        if (!ValidationUtils.present(url)) {
            return;
        }
        // Starting a Glide request on a destroyed context is avoided by returning before any
        // request is built.
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }

        // On API 21 and later the drawable is resolved against the context theme, so themed
        // attributes inside it take effect.
        Drawable placeholder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                context.getResources().getDrawable(placeholderId, context.getTheme()) :
                context.getResources().getDrawable(placeholderId);

        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .error(placeholder)
                .override(width, height);

        GlideApp.with(context).load(url)
                .apply(options)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void loadRounded(@NonNull Context context, String url, int placeholderId, ImageView imageView, int corners, int radius) {
        // Delegates with the mask turned off.
        loadRounded(context, url, placeholderId, imageView, corners, radius, false);
    }

    /**
     * Loads into a custom target so the mask can be applied to the finished drawable before it is
     * shown.
     */
    public static void loadRounded(@NonNull Context context, String url, int placeholderId, ImageView imageView, int corners, int radius, boolean useMask) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }

        Drawable placeholder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                context.getResources().getDrawable(placeholderId, context.getTheme()) :
                context.getResources().getDrawable(placeholderId);

        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .error(placeholder)
                        .transform(new RoundCornersTransform(context, R.dimen.corner_radius, corners, radius));

        GlideApp.with(context).load(url)
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .into(new CustomViewTarget<ImageView, Drawable>(imageView) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {

                    }
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (useMask) {
                            // A black MULTIPLY filter zeroes every color channel but keeps alpha,
                            // so only the rounded shape shows, as a solid black silhouette.
                            resource.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                        }
                        imageView.setImageDrawable(resource);
                    }
                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                        // Putting the placeholder back when the request is cleared stops a
                        // recycled view from keeping an earlier image.
                        imageView.setImageDrawable(placeholder);

                    }
                });
    }

    public static void loadRounded(@NonNull Context context, String url, int placeholderId, int width, int height, ImageView imageView, int corners, int radius) {
        // Delegates with debug logging turned off.
        loadRounded(context, url, placeholderId, width, height, imageView, corners, radius, false);
    }

    /**
     * With debug true, failures and successes are logged under TAG with the URL and data source.
     */
    public static void loadRounded(@NonNull Context context, String url, int placeholderId,  int width, int height, ImageView imageView, int corners, int radius, boolean debug) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }

        Drawable placeholder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                context.getResources().getDrawable(placeholderId, context.getTheme()) :
                context.getResources().getDrawable(placeholderId);

        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .error(placeholder)
                .override(width, height)
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundCornersTransform(context, R.dimen.corner_radius, corners, radius)));

        GlideApp.with(context).load(url)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (!debug) {
                            return false;
                        }
                        Log.e(TAG, "Load failed "+url, e);
                        // Each root cause is logged as its own entry with its stack trace, before
                        // Glide's own root-cause logging.
                        for (Throwable t : e.getRootCauses()) {
                            Log.e(TAG, "Caused by", t);
                        }
                        e.logRootCauses(TAG);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (!debug) {
                            return false;
                        }
                        Log.d(TAG, "loaded " + url + " from " + dataSource);
                        return false;
                    }
                })
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * A missing user id clears any pending request for this view before setting the placeholder.
     * Doing it in this order stops a late result or the clear itself from replacing the
     * placeholder.
     */
    public static void loadFacebook(@NonNull  Context context, String userId, int placeholderId, ImageView imageView) {
        if (!ValidationUtils.present(userId)) {
            Glide.with(imageView).clear(imageView);
            imageView.setImageResource(placeholderId);
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderId)
                .error(placeholderId);
        // The profile picture URL is built by putting the user id into a fixed template through
        // the positional %1$s specifier.
        String fbImageUrl = String.format("https://graph.facebook.com/%1$s/picture?type=large", userId);

        GlideApp.with(context)
                .load(fbImageUrl)
                .apply(options)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * No placeholder or error drawable is set, so nothing is drawn until the image arrives. The
     * disk cache strategy is left at Glide's default.
     */
    public static void loadAndBlur(@NonNull Context context, String url, ImageView imageView, View bgImage) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }

        GlideApp.with(context).load(url)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .into(new CustomViewTarget<ImageView, Drawable>(imageView) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {

                    }
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(resource);
                        BlurFactor factor = new BlurFactor();
                        factor.radius = 8;
                        factor.sampling = 20;
                        // The blur is sized from the drawable's intrinsic size, which
                        // drawableToBitmap also uses when it has to render a new bitmap.
                        factor.width = resource.getIntrinsicWidth();
                        factor.height = resource.getIntrinsicHeight();
                        // The blurred drawable is set directly as bgImage's background.
                        new BlurTask(context, drawableToBitmap(resource), factor, bgImage::setBackground).execute();
                    }
                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                        imageView.setImageDrawable(placeholder);

                    }
                });
    }

    /**
     * Same flow as the variant above, plus a placeholder and error drawable and full disk caching.
     */
    public static void loadAndBlur(@NonNull  Context context, String url, int placeholderId, ImageView imageView, View bgImage) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderId)
                .error(placeholderId);

        GlideApp.with(context).load(url)
                .apply(options)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new CustomViewTarget<ImageView, Drawable>(imageView) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {

                    }
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(resource);
                        BlurFactor factor = new BlurFactor();
                        factor.radius = 8;
                        factor.sampling = 20;
                        factor.width = resource.getIntrinsicWidth();
                        factor.height = resource.getIntrinsicHeight();
                        new BlurTask(context, drawableToBitmap(resource), factor, bgImage::setBackground).execute();
                    }
                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                        imageView.setImageDrawable(placeholder);

                    }
                });
    }

    /**
     * Adds the tint callback: after blurring, the listener gets the top-left blurred pixel
     * darkened with blendARGB, as in getLocalFileCoverAndBlur.
     */
    public static void loadAndBlur(@NonNull  Context context, String url, int placeholderId, ImageView imageView, View bgImage, UpdateListener listener) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }

        RequestOptions options = new RequestOptions()
                .placeholder(placeholderId)
                .error(placeholderId);

        GlideApp.with(context).load(url)
                .apply(options)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new CustomViewTarget<ImageView, Drawable>(imageView) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {

                    }
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(resource);
                        BlurFactor factor = new BlurFactor();
                        factor.radius = 8;
                        factor.sampling = 20;
                        factor.width = resource.getIntrinsicWidth();
                        factor.height = resource.getIntrinsicHeight();
                        new BlurTask(context, drawableToBitmap(resource), factor, drawable1 -> {
                            bgImage.setBackground(drawable1);
                            Bitmap bitm = drawable1.getBitmap();
                            if (listener != null) {
                                listener.onUpdate(blendARGB(bitm.getPixel(0,0), 0x50000000, 0.5f), "");
                            }
                        }).execute();
                    }
                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                        imageView.setImageDrawable(placeholder);

                    }
                });
    }

    /**
     * Takes a ready-made drawable instead of a resource id, so callers can pass a drawable built
     * at runtime.
     */
    public static void loadWithCustomPlaceholder(@NonNull Context context, String url, Drawable placeholder, ImageView imageView) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }

        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .error(placeholder);

        GlideApp.with(context).load(url)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * radius and cornerRadius go to the transform in the positions loadRounded uses for corners
     * and radius.
     */
    public static void loadRoundedWithCustomPlaceholder(@NonNull Context context, String url, Drawable placeholder,
                                                        ImageView imageView, int radius, int cornerRadius) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }

        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .error(placeholder)
                        .transform(new RoundCornersTransform(context, R.dimen.corner_radius, radius, cornerRadius));

        GlideApp.with(context).load(url)
                .apply(options)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Same as the sized load, but without override, so Glide sizes the image from the view.
     */
    public static void load(Context context, String url, int placeholderId, ImageView imageView) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }
        Drawable placeholder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                context.getResources().getDrawable(placeholderId, context.getTheme()) :
                context.getResources().getDrawable(placeholderId);

        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .error(placeholder);

        GlideApp.with(context).load(url)
                .apply(options)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * For views that are not ImageViews: the result and placeholders are applied as the view's
     * background rather than its image.
     */
    public static void load(Context context, String url, int placeholderId, View cardView) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderId)
                .error(placeholderId);

        GlideApp.with(context).load(url)
                .apply(options)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new CustomViewTarget<View, Drawable>(cardView) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        cardView.setBackground(resource);
                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                        // Restoring the placeholder as background on clear keeps a reused view
                        // from showing a stale image.
                        cardView.setBackground(placeholder);

                    }
                });
    }

    /**
     * circleCrop crops the image to a circle, and the placeholder and error drawable are shown as
     * provided.
     */
    public static void loadCircle(Context context, String url, int placeholderId, ImageView imageView) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderId).circleCrop()
                .error(placeholderId);
        GlideApp.with(context).load((url))
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * FitCenter scales the whole image to fit inside the view with its aspect ratio kept, so it is
     * not cropped.
     */
    public static void loadFit(Context context, String url, int placeholderId, ImageView imageView) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }

        RequestOptions options = new RequestOptions()
                .transform(new FitCenter())
                .placeholder(placeholderId)
                .error(placeholderId);

        GlideApp.with(context).load(url)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }


    /**
     * With no placeholder or error drawable, the view is blank while loading and after a failure.
     */
    public static void loadFit(Context context, String url, ImageView imageView) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }

        RequestOptions options = new RequestOptions()
                .transform(new FitCenter());

        GlideApp.with(context).load((url))
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }


    /**
     * CenterCrop fills the view and cuts off the overflow. No placeholder or error drawable is
     * set.
     */
    public static void loadFitCenterCrop(Context context, String url, ImageView imageView) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }
        RequestOptions options1 = new RequestOptions()
                .transform(new CenterCrop());
        GlideApp.with(context).load((url))
                .apply(options1)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Builds the same request as the four-argument loadFit.
     */
    public static void loadFitCenter(Context context, String url, int placeholderId, ImageView imageView) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .transform(new FitCenter())
                .placeholder(placeholderId)
                .error(placeholderId);

        GlideApp.with(context).load(url)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * CenterCrop variant with the placeholder used for both loading and error.
     */
    public static void loadFitCenterCrop(Context context, String url, int placeholderId, ImageView imageView) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop())
                .placeholder(placeholderId)
                .error(placeholderId);
        GlideApp.with(context).load(url)
                .apply(options)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Plain load with no transform: the scaling comes from the ImageView's own scaleType.
     */
    public static void loadBanner(Context context, String url, int placeholderId, ImageView imageView) {
        if (!ValidationUtils.present(url)) {
            return;
        }
        if (ValidationUtils.checkContextIsDestroyed(context)) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderId)
                .error(placeholderId);
        GlideApp.with(context).load(url)
                .apply(options)
                .onlyRetrieveFromCache(UserPrefs.getOfflineMode())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Converts Drawable to Bitmap
     * @param drawable - image to convert
     * @return returns Bitmap image
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned without a copy, so recycling the result would
        // also break that drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size report zero or a negative value, so they are drawn into
        // a 1x1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // RGB_565 has no alpha channel, so transparent parts of the drawable come out black.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.RGB_565);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds are stretched to the whole canvas, so in the 1x1 case the entire drawable is
        // drawn into that single pixel.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static int getDominantColor(Bitmap bitmap) {
        // A filtered scale down to one pixel gives a single color that stands for the whole image.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        final int color = newBitmap.getPixel(0, 0);
        newBitmap.recycle();
        return color;
    }

    /**
     * Mixes each RGB channel linearly: ratio 0 gives color1 and ratio 1 gives color2, and the int
     * casts truncate the results. Alpha always comes from color1. For example, 0xFF804020 blended
     * with 0x50000000 at 0.5 gives 0xFF402010.
     */
    public static int blendARGB(int color1, int color2, float ratio) {
        float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio);
        float g = (Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio);
        float b = (Color.blue(color1) * inverseRatio) + (Color.blue(color2) * ratio);
        return Color.argb(Color.alpha(color1), (int) r, (int) g, (int) b);
    }

}
