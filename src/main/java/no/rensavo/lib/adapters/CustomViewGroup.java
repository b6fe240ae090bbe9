/*
 * A vertical LinearLayout holding one centered ImageView that stretches its image to fill a square
 * 20 pixels narrower than the given cover size.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.gpmusic.R;

class CustomViewGroup extends LinearLayout {

    private final ImageView imageView;
    public CustomViewGroup(Context context, int coverSize) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Example: a coverSize of 300 gives a 280 by 280 image, leaving a margin inside the cell.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(coverSize-20, coverSize-20);

        this.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(context);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        this.addView(imageView);

    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Sets the fancy_background drawable behind the image.
     */
    public void setWhiteBack(int color){
        imageView.setBackgroundResource(R.drawable.fancy_background);
    }
}
