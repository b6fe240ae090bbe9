/*
 * Binds Friend items to rows showing name, id and profile image, and greys both texts for private
 * profiles. Rows reuse a ViewHolder kept in the view tag. getItems returns the same list the
 * adapter reads, so changes made through it reach the adapter, though nothing here calls
 * notifyDataSetChanged.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.model.Friend;
import no.rensavo.lib.utils.GlideUtils;

public class FriendsAdapter extends ArrayAdapter<Friend> {

    class ViewHolder {
        TextView txtName;
        TextView txtDescription;
        ImageView imgUser;
    }

    private List<Friend> items;
    private final LayoutInflater inflater;
    private Context ctx;

    public FriendsAdapter(Context context, List<Friend> items) {
        super(context, R.layout.listitem_friend, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ctx = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Friend friend = items.get(position);
        ViewHolder holder = null;

        if (convertView == null || convertView.getTag() == null) {

            final int layoutId = R.layout.listitem_friend;

            convertView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.txtName = convertView.findViewById(R.id.txtName);
            holder.txtDescription = convertView.findViewById(R.id.txtDescription);
            holder.imgUser = convertView.findViewById(R.id.imgUser);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtName.setText(friend.name);
        // The second text line shows the friend's id.
        holder.txtDescription.setText(friend.id);

        // The image load runs on every bind, with no check that imageUrl is present.
        GlideUtils.load(getContext(), friend.imageUrl, R.drawable.ic_vinyl, holder.imgUser);

        // Both colours are set in each branch, because a recycled row may move between a private
        // and a public friend.
        if (friend.privateProfile)
        {
            holder.txtName.setTextColor(ctx.getResources().getColor(R.color.disabled_font));
            holder.txtDescription.setTextColor(ctx.getResources().getColor(R.color.disabled_font));
        }
        else
        {
            holder.txtName.setTextColor(ctx.getResources().getColor(R.color.primary_font));
            holder.txtDescription.setTextColor(ctx.getResources().getColor(R.color.secondary_font));
        }

        return convertView;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Friend> getItems() {
        return items;
    }
}
