// Stands in for jp.wasabeef.blurry.internal.BlurTask of Blurry 2.x/3.x, which GlideUtils was written
// for: it blurs a bitmap on a worker thread and hands the result to the callback on the main
// thread. Blurry 4.0.0 (served) made its BlurTask package-private and changed the callback, so the
// blur itself is done here through Blurry 4.0.0's public API (Blurry.with(..).from(bitmap).into(..),
// which blurs synchronously into an ImageView that only carries the result).
package jp.wasabeef.blurry.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.wasabeef.blurry.Blurry;

public class BlurTask {

    public interface Callback {

        void done(BitmapDrawable drawable);
    }

    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

    private final Context context;
    private final Bitmap bitmap;
    private final BlurFactor factor;
    private final Callback callback;

    public BlurTask(Context context, Bitmap bitmap, BlurFactor factor, Callback callback) {
        this.context = context;
        this.bitmap = bitmap;
        this.factor = factor;
        this.callback = callback;
    }

    public void execute() {
        THREAD_POOL.execute(() -> {
            // The blur works on the bitmap at the factor's size.
            Bitmap source = bitmap;
            if (factor.width > 0 && factor.height > 0
                    && (factor.width != bitmap.getWidth() || factor.height != bitmap.getHeight())) {
                source = Bitmap.createScaledBitmap(bitmap, factor.width, factor.height, true);
            }
            ImageView target = new ImageView(context);
            Blurry.with(context).radius(factor.radius).sampling(factor.sampling).from(source).into(target);
            BitmapDrawable blurred = (BitmapDrawable) target.getDrawable();
            new Handler(Looper.getMainLooper()).post(() -> callback.done(blurred));
        });
    }
}
