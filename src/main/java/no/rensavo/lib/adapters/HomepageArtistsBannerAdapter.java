/*
 * Binds a list of Banner items to rows of an adapter-backed list. Each row shows a title taken
 * from the banner's link data and a cover image loaded through GlideUtils, with a drawable stub as
 * the fallback. getView reuses recycled rows through a ViewHolder kept in the view's tag, so
 * inflation and view lookups happen only when a row view is new. The same list reference is passed
 * to the ArrayAdapter superclass and returned by getItems.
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

import com.bumptech.glide.Glide;

import java.util.List;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class HomepageArtistsBannerAdapter extends ArrayAdapter<Banner> {

	List<Banner> items;
	int layoutId;
	Context ctx;
	final LayoutInflater inflater;
	boolean useLightStub;
	
	public HomepageArtistsBannerAdapter(Context context, int resource, List<Banner> items, boolean useLightStub) {
		super(context, resource, items);
		this.items = items;
		this.layoutId = resource;
		this.ctx = context;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.useLightStub = useLightStub;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// position must be a valid index into items; an out-of-range position throws from
		// List.get.
		Banner item = items.get(position);
		ViewHolder vh;
		
		// A recycled view with no tag is not used as a row; a freshly inflated view replaces it.
		if (convertView != null && convertView.getTag() != null) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			// Inflated with attachToRoot false because the list view itself attaches the returned
			// row.
			convertView = inflater.inflate(layoutId, parent, false);
			vh = new ViewHolder();
			vh.ivCover = convertView.findViewById(R.id.ivCover);
			vh.tvTitle = convertView.findViewById(R.id.tvTitle);
			convertView.setTag(vh);
		}

		TypefaceUtils.applyTypeFont(vh.tvTitle, TypefaceUtils.FontType.TelenorLight);
		TypefaceUtils.applyTypeFont(vh.tvTitle, TypefaceUtils.FontType.AkzidenzGroteskBEBold);
		TypefaceUtils.applyTypeFont(vh.tvTitle, TypefaceUtils.FontType.RobotoLight);

        // item.link must be non-null; only its data may be null. Only album, artist and playlist
        // links set the title. Any other type, or null data, leaves the title empty.
        vh.tvTitle.setText("");
        if (item.link.data != null) {
            if (item.link.data instanceof AlbumInfo) {
                vh.tvTitle.setText(((AlbumInfo)item.link.data).artist);
            } else if (item.link.data instanceof Artist) {
                vh.tvTitle.setText(((Artist)item.link.data).title);
            } else if (item.link.data instanceof PlaylistInfo) {
                vh.tvTitle.setText(((PlaylistInfo)item.link.data).title);
            }
        }

		int stubImage = 0;
		// getDimension yields pixels as a float and the casts below truncate it, so 120.75 becomes
		// a 120 by 120 request.
		float stubDimension = ctx.getResources().getDimension(R.dimen.cover_xm);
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

		// Without a cover URL no load starts and the row shows the stub image.
		if (ValidationUtils.present(item.coverUrl)) { 
			GlideUtils.load(ctx, item.coverUrl, (int)stubDimension, (int)stubDimension, stubImage, vh.ivCover);
		} else {
			// Clearing cancels any load still pending for a recycled view, so an earlier banner's
			// cover cannot arrive after the stub is set.
			Glide.with(vh.ivCover).clear(vh.ivCover);
			vh.ivCover.setImageResource(stubImage);
		}
		return convertView;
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
