/*
 * Binds Banner items to image-only rows. The title view is hidden on every bind, and the cover is
 * loaded through GlideUtils with a drawable stub at the cover_xm width and a height 40 px smaller.
 * Recycled rows are reused through a ViewHolder kept in the view's tag. The constructor also reads
 * the default display size through calculateSizes.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.model.Banner;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;

public class HomepageGroupsBannersAdapter extends ArrayAdapter<Banner> {

	List<Banner> items;
	int layoutId;
	Context ctx;
	final LayoutInflater inflater;
	boolean useLightStub;
	
	public HomepageGroupsBannersAdapter(Context context, int resource, List<Banner> items, boolean useLightStub) {
		super(context, resource, items);
		this.items = items;
		this.layoutId = resource;
		this.ctx = context;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.useLightStub = useLightStub;
		calculateSizes();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// position must be a valid index into items; List.get throws otherwise.
		Banner item = items.get(position);
		ViewHolder vh;
		
		// A recycled view with no tag is replaced by a freshly inflated row.
		if (convertView != null && convertView.getTag() != null) {
			vh = (ViewHolder) convertView.getTag();
		} 
		else {
			convertView = inflater.inflate(layoutId, parent, false);
			vh = new ViewHolder();
			vh.ivCover = convertView.findViewById(R.id.ivCover);
			vh.tvTitle = convertView.findViewById(R.id.tvTitle);
			convertView.setTag(vh);
		}
		
		TypefaceUtils.applyTypeFont(vh.tvTitle, TypefaceUtils.FontType.TelenorLight);
		TypefaceUtils.applyTypeFont(vh.tvTitle, TypefaceUtils.FontType.AkzidenzGroteskBEMd);
		TypefaceUtils.applyTypeFont(vh.tvTitle, TypefaceUtils.FontType.RobotoMedium);
		// Hidden on every bind so no row, new or recycled, shows a title; GONE also takes it out
		// of the layout.
		vh.tvTitle.setVisibility(View.GONE);

		int stubImage = 0;
		if(useLightStub)
		{
			// Below Honeycomb (SDK_INT under 11) the 128 stub is used, otherwise the 256 stub.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				stubImage = R.drawable.cover_stub_128;
			} else {
				stubImage = R.drawable.cover_stub_256;
			}
		}
		else
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				stubImage = R.drawable.cover_stub_128;
			} else {
				stubImage = R.drawable.cover_stub_256;
			}
		}

		float dimension = ctx.getResources().getDimension(R.dimen.cover_xm);
		// The cast binds before the subtraction, so a cover_xm of 120.75 px truncates to 120 and
		// requests 120 wide by 80 high.
		GlideUtils.load(ctx, item.coverUrl, (int)dimension, (int)dimension - 40, stubImage, vh.ivCover);
		return convertView;
	}
	
	private void calculateSizes() {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    Point size = new Point();
		display.getSize(size);
	}

	public List<Banner> getItems() {
		return items;
	}
	
	class ViewHolder {
        ImageView ivCover;
        ImageView imgIndicator;
        TextView tvTitle;
    }

}
