// Part of the FancyCoverFlow stand-in (see FancyCoverFlow): holds one cover and draws it with the
// saturation FancyCoverFlow sets for its distance from the centre.
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.FrameLayout;

class FancyCoverFlowItemWrapper extends FrameLayout {

    private final Paint paint = new Paint();
    private final ColorMatrix colorMatrix = new ColorMatrix();
    private float saturation = 1f;

    FancyCoverFlowItemWrapper(Context context) {
        super(context);
    }

    void setSaturation(float saturation) {
        if (saturation != this.saturation) {
            this.saturation = saturation;
            colorMatrix.setSaturation(saturation);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (saturation == 1f) {
            super.dispatchDraw(canvas);
            return;
        }
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
