/*
 * A Glide bitmap transformation that rounds any chosen set of an image's corners. It draws an
 * opaque mask of a rounded rectangle, squares off each corner whose flag is absent, then paints
 * the source through the mask with SRC_IN. The radius and flags also go into equals and the disk
 * cache key, so differently rounded results are cached apart.
 */
package no.rensavo.lib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import no.rensavo.lib.BeatApp;

public final class RoundCornersTransform extends BitmapTransformation {

  /**
   * Each corner owns one hex digit, so flags combine with OR. For example, TOP_LEFT | TOP_RIGHT is
   * 0x0011 and rounds only the top corners; ALL sets all four bits.
   */
  public static int TOP_LEFT = 0x0001, TOP_RIGHT = 0x0010, BOT_LEFT = 0x0100, BOT_RIGHT = 0x1000,
      ALL = 0x1111;

  private static final String ID = "no.rensavo.lib.util.RoundCornersTransform";

  private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
  private final int radius;
  private final int flags;
  private int bgColor;

  public RoundCornersTransform(Context context, int radiusDp, int bgColor, int flags) {
    super();
    this.bgColor = bgColor;
    Resources resources = context.getResources();
    // radiusDp is a dimension resource id, resolved here to whole pixels.
    radius = resources.getDimensionPixelSize(radiusDp);
    this.flags = flags;
  }

  @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
      int outHeight) {
    // The pool and the requested size are not used; the output has the same size as the input
    // bitmap.
    return getRoundedCornerBitmap(toTransform);
  }

  public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();

    Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
    Canvas canvas = new Canvas(output);

    // bgColor is a color resource id. Under SRC_IN, the output alpha follows the mask alpha, so a
    // semi-transparent color makes the image semi-transparent too.
    int color = BeatApp.getAppContext().getResources().getColor(bgColor);
    final RectF rectF = new RectF(0, 0, w, h);
    final Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(color);

    // Starts the canvas fully transparent, so everything outside the mask stays transparent.
    canvas.drawARGB(0, 0, 0, 0);
    canvas.drawRoundRect(rectF, radius, radius, paint);

    // square corner conditional
    if ((flags & TOP_LEFT) != TOP_LEFT) {
      // Each missing flag fills that corner's quadrant of the mask; for a 100x60 bitmap, each
      // quadrant is 50x30, which covers the rounded corner.
      canvas.drawRect(0, 0, w / 2, h / 2, paint);
    }

    if ((flags & TOP_RIGHT) != TOP_RIGHT) {
      canvas.drawRect(w / 2, 0, w, h / 2, paint);
    }

    if ((flags & BOT_LEFT) != BOT_LEFT) {
      canvas.drawRect(0, h / 2, w / 2, h, paint);
    }

    if ((flags & BOT_RIGHT) != BOT_RIGHT) {
      canvas.drawRect(w / 2, h / 2, w, h, paint);
    }

    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, 0, 0, paint);
    return output;
  }

  @Override public boolean equals(Object o) {
    return o instanceof RoundCornersTransform && radius == ((RoundCornersTransform) o).radius
        && flags == ((RoundCornersTransform) o).flags;
  }

  @Override public int hashCode() {
    return Util.hashCode(1931593092, Util.hashCode(flags));
  }

  @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(ID_BYTES);
    // The radius and the flags are each written as 4 big-endian bytes after the ID.
    messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    messageDigest.update(ByteBuffer.allocate(4).putInt(flags).array());
  }
}
