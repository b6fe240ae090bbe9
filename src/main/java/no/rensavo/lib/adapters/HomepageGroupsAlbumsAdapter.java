/*
 * Binds GroupsOfAlbums items to rows that show the group name and its image. The image is
 * requested through GlideUtils as a square at the cover_xm size, with a drawable stub. Recycled
 * rows are reused through a ViewHolder kept in the view's tag, so inflation and view lookups
 * happen only for new row views.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;

public class HomepageGroupsAlbumsAdapter extends ArrayAdapter<GroupsOfAlbums> {

	List<GroupsOfAlbums> items;
	int layoutId;
	Context ctx;
	final LayoutInflater inflater;
	boolean useLightStub;
	
	public HomepageGroupsAlbumsAdapter(Context context, int resource, List<GroupsOfAlbums> items, boolean useLightStub) {
		super(context, resource, items);
		this.items = items;
		this.layoutId = resource;
		this.ctx = context;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.useLightStub = useLightStub;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// position must be a valid index into items; List.get throws otherwise.
		GroupsOfAlbums item = items.get(position);
		ViewHolder vh;
		
		// A recycled view with no tag is replaced by a freshly inflated row.
		if (convertView != null && convertView.getTag() != null) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(layoutId, parent, false);
			vh = new ViewHolder();
			vh.ivCover = convertView.findViewById(R.id.ivCover);
			vh.tvTitle = convertView.findViewById(R.id.tvTitle);
			convertView.setTag(vh);
		}

		TypefaceUtils.applyTypeFont(vh.tvTitle, TypefaceUtils.FontType.TelenorLight);
		TypefaceUtils.applyTypeFont(vh.tvTitle, TypefaceUtils.FontType.RobotoLight);
		vh.tvTitle.setText(item.name);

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
		// The pixel float is truncated for both sides, so 120.75 requests 120 by 120. item.image
		// is passed as it is, with no presence check here.
		float dimensionXM = ctx.getResources().getDimension(R.dimen.cover_xm);
		GlideUtils.load(ctx, item.image, (int)dimensionXM, (int)dimensionXM, stubImage, vh.ivCover);
		return convertView;
	}
	
	public List<GroupsOfAlbums> getItems() {
		return items;
	}
	
	class ViewHolder {
        ImageView ivCover;
        ImageView imgIndicator;
        TextView tvTitle;
    }

}
