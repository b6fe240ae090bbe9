/*
 * Feeds track covers to a cover-flow widget, padding the list with an invisible placeholder at
 * each end. Positions are shifted by one: with three tracks the count is 5, positions 0 and 4 are
 * placeholders, and positions 1 to 3 map to tracks 0 to 2. Each real position gets a new square
 * view whose image is loaded with rounded corners from the track's cover URL.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;

public class CoverFlowAdapter extends FancyCoverFlowAdapter {
    private List<Track> mData ;
    private Context mContext ;
    private int coverSize;

    public CoverFlowAdapter(Context context, List<Track> data, int coverSize) {
        mData = data ;
        mContext = context ;
        this.coverSize = coverSize;
    }


    /**
     * Only swaps the list; no change notification is sent here.
     */
    public void setData(List<Track> data){
        mData = data;
    }

    // one invisible placeholder item at each end
    @Override
    public int getCount() {
        return mData.size() + 2 ;
    }

    @Override
    public Track getItem(int i) {
        Track item ;
        // Placeholder positions return null, so callers must not read fields from them.
        if(i == 0 || i == mData.size() + 1) {
            item = null ;
        } else {
            item = mData.get(i-1) ;
        }
        return item ;
    }

    @Override
    public long getItemId(int i) {
        return i ;
    }

    static class ViewHolder {
        public ImageView image;
        public TextView text ;
    }

    @Override
    public View getCoverFlowItem(int position, View convertView, ViewGroup viewGroup) {

        // Placeholders are 1x1 and invisible. Every call builds a new view and ignores
        // convertView.
        if (position == 0 || position == getCount() - 1) {
            CustomViewGroup view = new CustomViewGroup(mContext , 21);
            view.setLayoutParams(new FancyCoverFlow.LayoutParams(1, 1));
            view.setVisibility(View.INVISIBLE);

            return view;
        }

        CustomViewGroup view = new CustomViewGroup(viewGroup.getContext(),coverSize);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The layout params fix the cell at coverSize square, for example 300 by 300 pixels.
        view.setLayoutParams(new FancyCoverFlow.LayoutParams(coverSize, coverSize));

        Log.d("ADA","getCoverFlowItem() called with: position = [" + position + "], childView = [" + null + "], viewGroup = [" + viewGroup + "]");

        GlideUtils.loadRounded(mContext, getItem(position).coverUrl, R.drawable.cover_stub_512,view.getImageView(), R.color.main_background, RoundCornersTransform.ALL);

        return view;
    }


}
