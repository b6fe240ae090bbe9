/*
 * Sets a track row's status icon from TrackStatusInformer's status code. The icon is a spinning
 * download icon, an offline-mark icon, a shrunken downloaded icon or a crash icon (chosen by
 * whether the track file exists), or it is hidden. Row views can be reused, so the 12 dp shrink
 * for status 3 is recorded per view in ORIGINAL_SIZES. restoreSize undoes that shrink at the start
 * of each call on a valid track. CheckTrackExists looks for the file in StorageManager's data
 * directory.
 */
package no.rensavo.lib.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import co.gpmusic.R;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.model.Track;

public class TrackStatusHelper {

    /**
     * Weak keys let a discarded view be garbage-collected without explicit cleanup. Each value
     * holds the layout params' {width, height} from before shrinking.
     */
    private static final Map<ImageView, int[]> ORIGINAL_SIZES = new WeakHashMap<>();

    /**
     * Removing the entry makes a second restore a no-op, and a view that was never shrunk keeps
     * its current size.
     */
    private static void restoreSize(ImageView view) {
        int[] size = ORIGINAL_SIZES.remove(view);
        if (size != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = size[0];
            params.height = size[1];
            view.setLayoutParams(params);
        }
    }

    public static void setStatusIndicator(Track track, ImageView indicatorSt, Context context){
        // A null track or id leaves the view as it was, including any running animation or changed
        // size.
        if (track != null && track.id != null) {
            int statusInd = TrackStatusInformer.getStatus(track.id);
            // Runs before the switch, so a view shrunk for status 3 in a previous binding gets its
            // size back before another status is shown. Status 3 shrinks it again when needed.
            restoreSize(indicatorSt);

            switch (statusInd) {
                case 2:
                    indicatorSt.setVisibility(View.VISIBLE);
                    indicatorSt.setDrawingCacheEnabled(true);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_downloading);
                    // mutate() gives this drawable its own state, so the MULTIPLY tint does not
                    // spread to other users of the same resource.
                    drawable.mutate().setColorFilter(context.getResources().getColor(R.color.main_color), PorterDuff.Mode.MULTIPLY);
                    indicatorSt.setImageDrawable(drawable);
                    // Rotates around the view's centre (0.5, 0.5 relative) at one turn per 1500
                    // ms, linear and endless, until another branch calls clearAnimation.
                    RotateAnimation anim = new RotateAnimation(0.0f, 359.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setDuration(1500);
                    indicatorSt.startAnimation(anim);
                    break;
                case 1:
                    indicatorSt.setVisibility(View.VISIBLE);
                    indicatorSt.clearAnimation();
                    indicatorSt.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_marked_offline));
                    break;
                case 3:
                    // When the file exists, status 3 shows the small downloaded icon. When it does
                    // not, the crash icon is shown at normal size.
                    if(CheckTrackExists(track)) {
                        indicatorSt.setVisibility(View.VISIBLE);
                        indicatorSt.clearAnimation();
                        Drawable d = context.getResources().getDrawable(R.drawable.ic_download_new);
                        ViewGroup.LayoutParams params = indicatorSt.getLayoutParams();
                        // The original size is kept so that the next binding can put it back
                        // before showing a different status.
                        ORIGINAL_SIZES.put(indicatorSt, new int[]{params.width, params.height});
                        params.height = (int) DimenUtils.dpToPx(12);
                        params.width = (int) DimenUtils.dpToPx(12);
                        indicatorSt.setLayoutParams(params);
                        indicatorSt.setImageDrawable(d);

                    }else{
                        indicatorSt.setVisibility(View.VISIBLE);
                        indicatorSt.clearAnimation();
                        indicatorSt.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_downloaded_crash));
                    }
                    break;
                default:
                    // Only a visible indicator is touched. An INVISIBLE or GONE one is left as it
                    // is, along with any animation it has.
                    if (indicatorSt.getVisibility() == View.VISIBLE) {
                        // Hide the indicator
                        indicatorSt.clearAnimation();
                        indicatorSt.setVisibility(View.GONE);
                    }
            }
        }
    }


    /**
     * Builds the path from the data directory, a slash and StorageManager's filename for the id,
     * then reports whether a file exists there. The String overload does the same for a bare id.
     */
    public static boolean CheckTrackExists(Track track) {
        File file = new File(StorageManager.get().getDataDir() + "/" + StorageManager.get().getTrackFilename(track.id));
        return file.exists();
    }
    public static boolean CheckTrackExists(String trackId) {
        File file = new File(StorageManager.get().getDataDir() + "/" + StorageManager.get().getTrackFilename(trackId));
        return file.exists();
    }
}
