// Stands in for at.technikum.mti.fancycoverflow.FancyCoverFlow (FancyCoverFlow, not served here): the
// players' cover flow, a horizontal, swipeable gallery of covers that reports the selected
// position. android.widget.Gallery (through EcoGalleryAdapterView) scrolls, flings, selects and
// spaces the items; this class adds the cover effects the players set. An item is faded,
// desaturated, scaled down and rotated by the amounts set, in proportion to its distance from the
// centre, fully from one item width away.
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import us.feras.ecogallery.EcoGalleryAdapterView;

@SuppressWarnings("deprecation")
public class FancyCoverFlow extends EcoGalleryAdapterView<SpinnerAdapter> {

    public static class LayoutParams extends Gallery.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private final Camera camera = new Camera();
    private float unselectedAlpha = 1f;
    private float unselectedSaturation = 1f;
    private float unselectedScale = 1f;
    private int maxRotation = 0;
    private float scaleDownGravity = 0.5f;
    private boolean scrollEnabled = true;

    public FancyCoverFlow(Context context) {
        super(context);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Rotation in degrees around the vertical axis of an item one width or more off centre. */
    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        super.setUnselectedAlpha(unselectedAlpha);
        this.unselectedAlpha = unselectedAlpha;
    }

    /** 1 keeps the colours, 0 turns an item off centre grey. */
    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    /** Where an item shrinks towards: 0 its top edge, 0.5 its centre, 1 its bottom edge. */
    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    /**
     * With scrolling off, drags and flings no longer move the covers; a tap still selects the
     * tapped cover, and setSelection still works.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return !scrollEnabled || super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return !scrollEnabled || super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int width = child.getWidth();
        int height = child.getHeight();
        int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int childCenter = child.getLeft() + width / 2;
        float effect = width == 0 ? 0f : Math.min(1f, Math.abs(childCenter - center) / (float) width);

        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - unselectedAlpha) * effect);
        if (child instanceof FancyCoverFlowItemWrapper) {
            ((FancyCoverFlowItemWrapper) child).setSaturation(1f - (1f - unselectedSaturation) * effect);
        }

        Matrix matrix = t.getMatrix();
        if (maxRotation != 0) {
            // Covers left of the centre turn to face right, covers right of it turn to face left.
            camera.save();
            camera.rotateY(Math.signum(center - childCenter) * maxRotation * effect);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-width / 2f, -height / 2f);
            matrix.postTranslate(width / 2f, height / 2f);
        }
        float scale = 1f - (1f - unselectedScale) * effect;
        matrix.postScale(scale, scale, width / 2f, height * scaleDownGravity);
        return true;
    }
}
