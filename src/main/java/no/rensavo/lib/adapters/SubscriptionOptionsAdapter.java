/*
 * Shows each subscription option string as the label of a button in its own row, reusing a
 * recycled row when the list supplies one.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import co.gpmusic.R;

import java.util.List;

/**
 * Used to create options for subscription.
 */
public class SubscriptionOptionsAdapter extends ArrayAdapter<String> {
    private final LayoutInflater inflater;
    private List<String> items;

    public SubscriptionOptionsAdapter(Context context, List<String> items) {
        super(context, R.layout.listitem_subscription, items);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is none to recycle. Both branches then look up the
        // button and set its text to the string at this position, so a reused row never shows its
        // old option.
        if (convertView==null)
        {
            convertView = inflater.inflate(R.layout.listitem_subscription, null);
            final Button btnOption = (Button)convertView.findViewById(R.id.btnOption);
            btnOption.setText(items.get(position));
        }

        else
        {
            final Button btnOption = (Button)convertView.findViewById(R.id.btnOption);
            btnOption.setText(items.get(position));
        }
        return convertView;
    }
}
