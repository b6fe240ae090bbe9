/*
 * Shows a list of output device names, each drawn according to an ActiveState held at the same
 * index in a second array. The caller supplies both arrays through setNamesAndActiveState, and
 * that must happen before setActiveState or any row is drawn, because both read the arrays.
 * getView turns each state into the radio, progress and enabled settings of its row. Every row
 * shares this adapter as its click handler, which reads the row position from the view tag and
 * passes it to the registered listener.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import co.gpmusic.R;

public class OutputsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Row states; getView gives each one its own mix of radio indicator, progress spinner and
     * enabled name.
     */
    public static enum ActiveState {
        ACTIVE_STATE_PROCESSING,
        ACTIVE_STATE_CHECKED,
        ACTIVE_STATE_ROLE_PLAYER,
        ACTIVE_STATE_NO_ROLE;
    }

    private Context ctx;
    private String[] deviceNames;
    private ActiveState[] states;

    private OnItemClickedListener listener;

    public OutputsAdapter(Context ctx) {
        super();
        this.ctx = ctx;
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Both arrays are kept by reference as parallel data: states[i] describes deviceNames[i].
     * Because getView indexes both by the same position, states must be at least as long as
     * deviceNames.
     */
    public void setNamesAndActiveState(String[] deviceNames, ActiveState[] states) {
        this.deviceNames = deviceNames;
        this.states = states;

        notifyDataSetChanged();
    }

    /**
     * Changes only the first row whose state is processing or checked, then stops. For example,
     * with states {NO_ROLE, PROCESSING, CHECKED}, calling setActiveState(CHECKED) changes index 1
     * and leaves index 2 as it is. If neither state is present, nothing changes but the list is
     * still refreshed.
     */
    public void setActiveState(ActiveState state) {
        for (int i = 0; i < states.length; ++i)
        {
            if ((states[i] == ActiveState.ACTIVE_STATE_PROCESSING) || (states[i] == ActiveState.ACTIVE_STATE_CHECKED))
            {
                states[i] = state;
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list stays empty until names have been supplied.
        return deviceNames != null ? deviceNames.length : 0;
    }

    @Override
    public Object getItem(int i) {
        return deviceNames[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Ids are the positions themselves, as getItemId returns.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused; a new one is inflated without a parent.
        if(v == null){
            LayoutInflater vi = LayoutInflater.from(ctx);
            v = vi.inflate(R.layout.listitem_audio_output, null);
        }

        TextView name = v.findViewById(R.id.output_name);
        name.setText(deviceNames[position]);

        // In each case the radio visibility, progress visibility and name enabled flag are set
        // again, so a recycled row never keeps these from its earlier state. PROCESSING and
        // NO_ROLE hide the radio without touching its checked flag.
        switch(states[position]) {
            case ACTIVE_STATE_CHECKED:
                ((RadioButton)(v.findViewById(R.id.output_radio_indicator))).setChecked(true);
                v.findViewById(R.id.output_radio_indicator).setVisibility(View.VISIBLE);
                v.findViewById(R.id.output_changing_progress).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.output_name).setEnabled(true);
                break;
            case ACTIVE_STATE_PROCESSING:
                v.findViewById(R.id.output_radio_indicator).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.output_changing_progress).setVisibility(View.VISIBLE);
                v.findViewById(R.id.output_name).setEnabled(true);
                break;
            case ACTIVE_STATE_ROLE_PLAYER:
                ((RadioButton)(v.findViewById(R.id.output_radio_indicator))).setChecked(false);
                v.findViewById(R.id.output_radio_indicator).setVisibility(View.VISIBLE);
                v.findViewById(R.id.output_changing_progress).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.output_name).setEnabled(true);
                break;
            case ACTIVE_STATE_NO_ROLE:
                v.findViewById(R.id.output_radio_indicator).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.output_changing_progress).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.output_name).setEnabled(false);
                break;
            default:
                break;
        }

        // The position is written on every bind because recycled views move between positions, and
        // onClick depends on this tag.
        v.setTag(position);
        v.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set.
        if (listener != null)
        {
            listener.onItemClicked((Integer) v.getTag());
        }
    }

    public static interface OnItemClickedListener {
        void onItemClicked(int position);
    }
}
