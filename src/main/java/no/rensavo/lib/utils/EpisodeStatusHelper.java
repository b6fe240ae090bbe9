/*
 * Shows an episode's download status in an ImageView and checks whether its file is present in
 * storage. setStatusIndicator maps the code from EpisodeStatusInformer to a view state: codes 1
 * and 3 show fixed icons, code 2 shows a spinning icon, and any other code hides the view. For
 * code 3 the file check chooses between two icons.
 */
package no.rensavo.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import co.gpmusic.R;

import java.io.File;

import no.rensavo.lib.data.EpisodeStatusInformer;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.model.Episode;

public class EpisodeStatusHelper {

    public static void setStatusIndicator(final Episode episode, ImageView imageView, Context context) {
        switch (EpisodeStatusInformer.getStatus(episode.id)) {
            case 1:
                imageView.setVisibility(View.VISIBLE);
                // Stops any rotation a code 2 call started earlier on this view before the fixed
                // icon is shown.
                imageView.clearAnimation();
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_marked_offline));
                break;
            case 2:
                imageView.setVisibility(View.VISIBLE);
                imageView.setDrawingCacheEnabled(true);
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_downloading));
                // Turns from 0 to 359 degrees about the view's centre (half its own width and
                // height), forever, one turn per 1500 ms, with a linear interpolator for even
                // speed.
                Animation anim = new RotateAnimation(0.0f, 359.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setDuration(1500);
                imageView.startAnimation(anim);
                break;
            case 3:
                // Code 3 is checked against the disk, so a missing file shows a different icon
                // instead of the normal one.
                if (CheckEpisodeExists(episode)) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.clearAnimation();
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_downloaded_1));
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.clearAnimation();
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_downloaded_crash));
                }
                break;
            default:
                // Only a visible view is changed; one already hidden or invisible is left as it
                // is.
                if (imageView.getVisibility() == View.VISIBLE) {
                    imageView.clearAnimation();
                    imageView.setVisibility(View.GONE);
                }
        }
    }

    /**
     * The path is the data directory plus the episode file name from StorageManager, joined by a
     * slash.
     */
    public static boolean CheckEpisodeExists(Episode episode) {
        return (new File(StorageManager.get().getDataDir() + "/"
                + StorageManager.get().getEpisodeFilename(episode.id))
                .exists());
    }

    /**
     * Builds the same path from the id alone, for callers that have no Episode object.
     */
    public static boolean CheckEpisodeExists(String episodeId) {
        return (new File(StorageManager.get().getDataDir() + "/"
                + StorageManager.get().getEpisodeFilename(episodeId))
                .exists());
    }
}
