// Stands in for at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter (FancyCoverFlow, not served
// here): the adapter the cover flow takes. A subclass supplies each cover from getCoverFlowItem;
// getView wraps it so that FancyCoverFlow can desaturate it.
package at.technikum.mti.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FancyCoverFlowItemWrapper wrapper;
        View reusableView = null;
        if (convertView instanceof FancyCoverFlowItemWrapper) {
            wrapper = (FancyCoverFlowItemWrapper) convertView;
            reusableView = wrapper.getChildAt(0);
            wrapper.removeAllViews();
        } else {
            wrapper = new FancyCoverFlowItemWrapper(parent.getContext());
        }

        View item = getCoverFlowItem(position, reusableView, parent);
        if (item == null) {
            throw new NullPointerException("getCoverFlowItem() returned null for position " + position);
        }
        // The gallery lays out the wrapper, so the wrapper takes the item's size; the item fills it.
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        if (lp == null) {
            lp = new FancyCoverFlow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (!(lp instanceof Gallery.LayoutParams)) {
            lp = new FancyCoverFlow.LayoutParams(lp.width, lp.height);
        }
        wrapper.addView(item, new FrameLayout.LayoutParams(lp.width, lp.height));
        wrapper.setLayoutParams(lp);
        return wrapper;
    }

    /**
     * The cover at position. reusableView is a cover this adapter returned before, or null.
     */
    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
