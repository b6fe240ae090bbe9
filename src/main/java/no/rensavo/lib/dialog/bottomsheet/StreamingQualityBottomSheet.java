/*
 * Shows a bottom sheet for picking the streaming audio quality. It highlights the row matching the
 * format StreamingQualityManager currently reports. A tap on any of the three rows stores that
 * row's format string and closes the sheet.
 */
package no.rensavo.lib.dialog.bottomsheet;

import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import co.gpmusic.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import no.rensavo.lib.data.StreamingQualityManager;

public class StreamingQualityBottomSheet extends BottomSheetDialogFragment {

    public StreamingQualityBottomSheet() {
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.bottomsheet_streaming_quality, null);
        dialog.setContentView(contentView);

        // The content view's parent exists only after setContentView has run, so its layout params
        // can be read only after that call.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // Each quality has a name label and a rate label, and the two are always colored together.
        TextView tvHigh = contentView.findViewById(R.id.tvHigh);
        TextView tvHighKbps = contentView.findViewById(R.id.tvHighKbps);
        TextView tvNormal = contentView.findViewById(R.id.tvNormal);
        TextView tvNormalKbps = contentView.findViewById(R.id.tvNormalKbps);
        TextView tvLow = contentView.findViewById(R.id.tvLow);
        TextView tvLowKbps = contentView.findViewById(R.id.tvLowKbps);

        RelativeLayout rlHigh = contentView.findViewById(R.id.rlHigh);
        RelativeLayout rlNormal = contentView.findViewById(R.id.rlNormal);
        RelativeLayout rlLow = contentView.findViewById(R.id.rlLow);

        // The current format is compared with the same strings the click handlers store, so a
        // choice made here is highlighted the next time the sheet opens. A value matching none of
        // the three leaves every row in its default color.
        if (StreamingQualityManager.get().getCurrentAudioFormat().getAudioFormat().equals("*/high")) {
            tvHigh.setTextColor(getContext().getResources().getColor(R.color.main_color));
            tvHighKbps.setTextColor(getContext().getResources().getColor(R.color.main_color));
        } else if (StreamingQualityManager.get().getCurrentAudioFormat().getAudioFormat().equals("*/normal")) {
            tvNormal.setTextColor(getContext().getResources().getColor(R.color.main_color));
            tvNormalKbps.setTextColor(getContext().getResources().getColor(R.color.main_color));
        } else if (StreamingQualityManager.get().getCurrentAudioFormat().getAudioFormat().equals("*/low")) {
            tvLow.setTextColor(getContext().getResources().getColor(R.color.main_color));
            tvLowKbps.setTextColor(getContext().getResources().getColor(R.color.main_color));
        }

        // Each row writes the exact string its highlight branch above checks, then dismisses the
        // sheet, so one tap both saves the choice and closes it.
        rlHigh.setOnClickListener(v -> {
            StreamingQualityManager.get().setAudioFormat("*/high");
            dismiss();
        });

        rlNormal.setOnClickListener(v -> {
            StreamingQualityManager.get().setAudioFormat("*/normal");
            dismiss();
        });

        rlLow.setOnClickListener(v -> {
            StreamingQualityManager.get().setAudioFormat("*/low");
            dismiss();
        });
    }
}
