/*
 * Binds GroupsOfPlaylists items to rows that show the group name and its image, loaded through
 * GlideUtils with a drawable stub. The tintToBlack flag is fixed at construction and is false when
 * the four-argument constructor is used. It chooses between a fit-center-crop load without an
 * explicit size and a square load at the cover_xm size. Recycled rows are reused through a
 * ViewHolder kept in the view's tag.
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

import no.rensavo.lib.model.GroupsOfPlaylists;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;

public class HomepageGroupsAdapter extends ArrayAdapter<GroupsOfPlaylists> {

	List<GroupsOfPlaylists> items;
	int layoutId;
	Context ctx;
	final LayoutInflater inflater;
	boolean useLightStub;
	private boolean tintToBlack;
	
	public HomepageGroupsAdapter(Context context, int resource, List<GroupsOfPlaylists> items, boolean useLightStub) {
		// Delegates with tintToBlack false, so these rows use the sized square load.
		this(context, resource, items, useLightStub, false);
	}

	public HomepageGroupsAdapter(Context context, int resource, List<GroupsOfPlaylists> items, boolean useLightStub, boolean tintToBlack) {
		super(context, resource, items);
		this.items = items;
		this.layoutId = resource;
		this.ctx = context;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.useLightStub = useLightStub;
		this.tintToBlack = tintToBlack;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// position must be a valid index into items; List.get throws otherwise.
		GroupsOfPlaylists item = items.get(position);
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
		TypefaceUtils.applyTypeFont(vh.tvTitle, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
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
		// Read on every bind but used only by the sized load; the float is truncated, so 120.75
		// requests 120 by 120.
		float dimensionXM = ctx.getResources().getDimension(R.dimen.cover_xm);

		if (tintToBlack) {
			GlideUtils.loadFitCenterCrop(ctx, item.image, stubImage, vh.ivCover);
		} else {
			GlideUtils.load(ctx, item.image, (int)dimensionXM, (int)dimensionXM, stubImage, vh.ivCover);
		}
		return convertView;
	}
	
	public List<GroupsOfPlaylists> getItems() {
		return items;
	}
	
	class ViewHolder {
        ImageView ivCover;
        ImageView imgIndicator;
        TextView tvTitle;
    }

}
