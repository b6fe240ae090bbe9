/*
 * Adapts a list of Banner objects to rows that show each banner's title. Rows reuse views through
 * a holder stored in the view's tag. The first row has plain styling, and later rows rotate
 * through four backgrounds by position. The constructor also measures the display once and keeps a
 * fifth of its width in widgetWidth.
 */
package no.rensavo.lib.adapters.recycler;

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

public class SearchBannersAdapter extends ArrayAdapter<Banner> {
    /**
     * Holds the same list given to the ArrayAdapter superclass. getView and getItems read it
     * directly.
     */
    private List<Banner> items;
    private int layoutId;
    private final LayoutInflater inflater;
    private boolean useLightStub;

    private int widgetWidth = 0;
    private Context ctx;

    /**
     * The inflater comes from the passed context, and calculateSizes runs once here, so
     * widgetWidth reflects the display size when the adapter is built.
     */
    public SearchBannersAdapter(Context ctx, int resourceId, List<Banner> items, boolean useLightStub) {
        super(ctx, resourceId, items);
        this.items = items;
        this.layoutId = resourceId;
        this.ctx = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.useLightStub = useLightStub;
        calculateSizes();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Banner item = items.get(position);
        ViewHolder holder;

        // A new row is inflated when no view is offered or the offered view has no holder tag.
        // Otherwise the holder saved in the tag spares another findViewById.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(item.title);

        // Row 0 clears any background, because a recycled view may still carry one of the coloured
        // backgrounds from another position.
        if (position == 0) {
            holder.tvTitle.setTextColor(getContext().getResources().getColor(R.color.primary_font));
            holder.tvTitle.setBackground(null);
        } else {

            holder.tvTitle.setTextColor(getContext().getResources().getColor(R.color.primary_font_light));

            // Rows after the first cycle through the four trending backgrounds. Positions 1 and 5
            // get trending_1, position 6 gets trending_2 and position 8 gets trending_4.
            if ((position - 1) % 4 == 0) {
                holder.tvTitle.setBackground(getContext().getResources().getDrawable(R.drawable.trending_1));
            } else if ((position - 1) % 4 == 1) {
                holder.tvTitle.setBackground(getContext().getResources().getDrawable(R.drawable.trending_2));
            } else if ((position - 1) % 4 == 2) {
                holder.tvTitle.setBackground(getContext().getResources().getDrawable(R.drawable.trending_3));
            } else if ((position - 1) % 4 == 3) {
                holder.tvTitle.setBackground(getContext().getResources().getDrawable(R.drawable.trending_4));
            }
        }

        if (useLightStub) {
            if (Build.VERSION.SDK_INT >= 11) {
            }
        } else if (Build.VERSION.SDK_INT >= 11) {
        }

        return convertView;
    }

    /**
     * widgetWidth is the display width divided by five with integer division. A 1080 px display
     * gives 216.
     */
    private void calculateSizes() {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widgetWidth = size.x / 5;
    }

    class ViewHolder {
        TextView tvTitle;
        ImageView imgIndicator;
    }

    /**
     * Returns the adapter's own list reference, so changes made through it affect what the adapter
     * shows.
     */
    public List<Banner> getItems() {
        return items;
    }
}
