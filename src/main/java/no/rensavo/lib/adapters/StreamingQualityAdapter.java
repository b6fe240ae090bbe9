/*
 * Lists the streaming quality choices as rows with a name, a bitrate subtitle and a radio button,
 * and passes row taps to a listener set through setOnItemClickListener. Each time a row is bound,
 * its radio button is checked by comparing the row's audio format with the one
 * StreamingQualityManager reports as current. So when the selection changes, redrawing the list
 * moves the check mark. The adapter keeps no selection of its own.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.data.StreamingQualityManager;
import no.rensavo.lib.model.StreamingQuality;

public class StreamingQualityAdapter extends ArrayAdapter<StreamingQuality> {

    Context ctx;
    List<StreamingQuality> items;
    final LayoutInflater inflater;

    public StreamingQualityAdapter(final Context ctx, List<StreamingQuality> items) {
        super(ctx, R.layout.listitem_streaming_quality, items);
        this.items = items;
        this.ctx = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View view = convertView;
        final StreamingQuality item = items.get(position);
        ViewHolder holder;

        // A recycled row keeps its ViewHolder in the tag, so the child lookups run only when a row
        // is first inflated.
        if (view != null && view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.listitem_streaming_quality, parent, false);

            holder = new ViewHolder();
            holder.txtName = view.findViewById(R.id.txtName);
            holder.txtSubtitle = view.findViewById(R.id.txtSubtitle);
            holder.rbtnSelected = view.findViewById(R.id.rbtnSelected);
            view.setTag(holder);
        }

        holder.txtName.setText(item.getName());
        holder.txtSubtitle.setText(item.getKbps());

        StreamingQuality currentStreamingQuality = StreamingQualityManager.get().getCurrentAudioFormat();

        // Both states are set explicitly because a recycled row keeps the checked state of the
        // quality it showed before.
        if (item.getAudioFormat().equals(currentStreamingQuality.getAudioFormat())) {
            holder.rbtnSelected.setChecked(true);
        } else {
            holder.rbtnSelected.setChecked(false);
        }

        // The listener is replaced on every bind, so a recycled row reports its current item and
        // position. With no listener set, taps do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onStreamingQualityClicked(item, position, v);
                }

            }
        });

        return view;
    }

    public interface OnItemClickListener {
        void onStreamingQualityClicked(StreamingQuality plist, int position, View convertViewClicked);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public StreamingQualityAdapter setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public List<StreamingQuality> getItems() {
        return items;
    }

    class ViewHolder {
        TextView txtName;
        TextView txtSubtitle;
        AppCompatRadioButton rbtnSelected;
    }
}
