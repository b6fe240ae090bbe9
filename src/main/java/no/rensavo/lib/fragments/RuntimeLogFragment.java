/*
 * Shows the first five runtime log messages in a small panel and opens the full log screen when
 * the panel is tapped. While the fragment is resumed, a local broadcast receiver for the
 * log-update action refills the rows from RuntimeLogger on every update. onPause removes that
 * receiver. The text views are looked up in onResume, so fillLogData depends on onResume having
 * run first.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.RuntimeLogActivity;
import no.rensavo.lib.utils.RuntimeLogMessage;
import no.rensavo.lib.utils.RuntimeLogger;

public class RuntimeLogFragment extends Fragment {

    /**
     * Rows one to five show message indexes 0 to 4. They stay null until the first onResume.
     */
    TextView txt1;
    TextView txt2;
    TextView txt3;
    TextView txt4;
    TextView txt5;

    /**
     * Fires only between the registration in onResume and the removal in onPause, so it never runs
     * while the text views are unset.
     */
    BroadcastReceiver logUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fillLogData();
        }
    };

    public RuntimeLogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_runtime_log, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The views are looked up on every resume, which requires getView to be non-null by this
        // point.
        txt1 = (TextView) getView().findViewById(R.id.txtLn1);
        txt2 = (TextView) getView().findViewById(R.id.txtLn2);
        txt3 = (TextView) getView().findViewById(R.id.txtLn3);
        txt4 = (TextView) getView().findViewById(R.id.txtLn4);
        txt5 = (TextView) getView().findViewById(R.id.txtLn5);

        View pnlMessages = (View) getView().findViewById(R.id.pnlMessages);
        pnlMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RuntimeLogActivity.class);
                startActivity(intent);
            }
        });

        // Filling the rows before registering keeps the panel current even when no broadcast
        // arrives.
        fillLogData();

        // Register event listener
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(
                    logUpdateReceiver,
                    new IntentFilter("no.rensavo.RUNTIME_LOG_UPDATE")
        );

    }

    @Override
    public void onPause() {
        // Remove update listener
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(logUpdateReceiver);
        // Removing the receiver before calling the superclass stops updates from touching the
        // views while the fragment is paused.
        super.onPause();
    }

    /**
     * Row i shows messages.get(i) when the list holds more than i entries, and is blanked
     * otherwise. For example, with two messages, txt1 and txt2 receive indexes 0 and 1, and txt3
     * to txt5 are cleared.
     */
    void fillLogData() {
        List<RuntimeLogMessage> messages = RuntimeLogger.getLastMessages();

        if (messages.size() > 4)
            setRuntimeMessage(txt5, messages.get(4));
        else
            setRuntimeMessage(txt5, null);

        if (messages.size() > 3)
            setRuntimeMessage(txt4, messages.get(3));
        else
            setRuntimeMessage(txt4, null);

        if (messages.size() > 2)
            setRuntimeMessage(txt3, messages.get(2));
        else
            setRuntimeMessage(txt3, null);

        if (messages.size() > 1)
            setRuntimeMessage(txt2, messages.get(1));
        else
            setRuntimeMessage(txt2, null);

        if (messages.size() > 0)
            setRuntimeMessage(txt1, messages.get(0));
        else
            setRuntimeMessage(txt1, null);
    }

    /**
     * A null message only empties the text and leaves the previous colour in place. Error messages
     * get the error colour, and all others get the secondary font colour.
     */
    void setRuntimeMessage(TextView txt, RuntimeLogMessage msg) {
        if (msg != null) {
            txt.setText(msg.message);
            if (msg.isError)
                txt.setTextColor(getResources().getColor(R.color.runtime_log_error_message_font));
            else
                txt.setTextColor(getResources().getColor(R.color.secondary_font));
        }
        else {
            txt.setText("");
        }
    }
}
