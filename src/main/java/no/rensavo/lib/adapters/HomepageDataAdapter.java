/*
 * Binds a list of DataType items to rows and handles two kinds, Radio stations and PodcastInfo.
 * Both show their name and load their logo through GlideUtils as a square at the cover_xm size,
 * resetting to a stub when no logo is present. Radio rows also ask PlaybackController for the
 * current stream and highlight the title of the station whose id matches it. Rows are reused
 * through a ViewHolder kept in the view's tag.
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

import no.rensavo.lib.model.DataType;
import no.rensavo.lib.model.PodcastInfo;
import no.rensavo.lib.model.Radio;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class HomepageDataAdapter extends ArrayAdapter<DataType> {

	List<DataType> items;
	int layoutId;
	Context ctx;
	final LayoutInflater inflater;
	boolean useLightStub;
	
	public HomepageDataAdapter(Context context, int resource, List<DataType> objects, boolean useLightStub) {
		super(context, resource, objects);
		items = objects;
		layoutId = resource;
		ctx = context;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.useLightStub = useLightStub;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// position must be a valid index into items; List.get throws otherwise.
		DataType item = (DataType)items.get(position);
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

		if(item instanceof Radio) {
            Radio linkData = (Radio)item;

            vh.tvTitle.setText(linkData.name);
			TypefaceUtils.applyTypeFont(vh.tvTitle, TypefaceUtils.FontType.TelenorLight);
			TypefaceUtils.applyTypeFont(vh.tvTitle, TypefaceUtils.FontType.RobotoLight);

            // getStream's result is cast to Radio, so it must be a Radio or null; any other type
            // throws ClassCastException.
            Radio currentRadio = (Radio) PlaybackController.get().getStream();
            // The color is set on every bind because a recycled row may still carry the highlight
            // from another station. Null means there is no stream, so the default color is used.
            if (currentRadio == null) {
                vh.tvTitle.setTextColor(getContext().getResources().getColor(R.color.primary_font));
            } else if (currentRadio.id == linkData.id) {
                vh.tvTitle.setTextColor(getContext().getResources().getColor(R.color.selected_track));
            } else {
                vh.tvTitle.setTextColor(getContext().getResources().getColor(R.color.primary_font));
            }

			// Without a logo no load starts, so the row is reset to the stub image.
			if (ValidationUtils.present(linkData.logo)) {
				// Pixel value as a float, truncated by the casts, so 96.5 becomes a 96 by 96
				// request.
				float dimensionXM = ctx.getResources().getDimension(R.dimen.cover_xm);
				GlideUtils.load(ctx, linkData.logo, (int)dimensionXM, (int)dimensionXM, R.drawable.cover_stub_256, vh.ivCover);
			} else {
				Glide.with(vh.ivCover).clear(vh.ivCover);
				vh.ivCover.setImageResource(R.drawable.cover_stub_256);
			}
		} else if(item instanceof PodcastInfo) {
            PodcastInfo linkData = (PodcastInfo)item;

			int stubImage = 0;
			vh.tvTitle.setText(linkData.name);
			TypefaceUtils.applyTypeFont(vh.tvTitle, TypefaceUtils.FontType.TelenorLight);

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

			if(ValidationUtils.present(linkData.logo)) {
				float dimensionXM = ctx.getResources().getDimension(R.dimen.cover_xm);
				GlideUtils.load(ctx, linkData.logo, (int)dimensionXM, (int)dimensionXM, stubImage, vh.ivCover);
			} else {
				// Clearing cancels a pending load on a recycled row, so an earlier item's logo
				// cannot replace the stub.
				Glide.with(vh.ivCover).clear(vh.ivCover);
				vh.ivCover.setImageResource(stubImage);
			}
		}
		// An item that is neither Radio nor PodcastInfo returns the view without rebinding, so a
		// recycled row keeps its previous content.
		return convertView;
	}	
	
	public List<DataType> getItems() {
		return items;
	}
	
	class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
    }

}
