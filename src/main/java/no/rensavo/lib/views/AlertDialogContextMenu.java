package no.rensavo.lib.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import co.gpmusic.R;

import jp.wasabeef.blurry.Blurry;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.SubscriptionActivity;
import no.rensavo.lib.api.LoginManager;

/**
 * A context menu shown as a list dialog: each choice reports its index to the listener and closes
 * the menu. Also holds the helpers that colour dialog buttons and show the subscription ("blur")
 * dialog.
 */
public class AlertDialogContextMenu extends DialogFragment {
    private CharSequence[] items;
    private ListAdapter adapter;
    private DialogInterface.OnClickListener listener;

    public static AlertDialogContextMenu newInstance(CharSequence[] items, DialogInterface.OnClickListener listener) {
        AlertDialogContextMenu menu = new AlertDialogContextMenu();
        menu.items = items;
        menu.listener = listener;
        return menu;
    }

    /**
     * The adapter's rows are the choices; the listener gets the row position.
     */
    public static AlertDialogContextMenu newInstance(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        AlertDialogContextMenu menu = new AlertDialogContextMenu();
        menu.adapter = adapter;
        menu.listener = listener;
        return menu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A menu re-created by the system has lost its choices and listener, so it is closed.
        if (listener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), BeatApp.config().getDialogThemeId());
        if (adapter != null) {
            builder.setAdapter(adapter, listener);
        } else {
            builder.setItems(items, listener);
        }
        return builder.create();
    }

    /**
     * Gives the dialog's buttons the app's main colour. Call it after show(), since the buttons
     * exist only from then on. Returns the same dialog.
     */
    public static AlertDialog updateColors(AlertDialog dialog) {
        int color = ContextCompat.getColor(dialog.getContext(), R.color.main_color);
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextColor(color);
            }
        }
        return dialog;
    }

    /**
     * Shown instead of an action that needs a subscription: the screen behind is blurred and the
     * user can open the subscription screen or, as a visitor, sign in.
     */
    public static void createBlurDialog(Activity activity) {
        if (activity == null || activity.isFinishing())
            return;

        final ViewGroup content = activity.findViewById(android.R.id.content);
        Blurry.with(activity).radius(25).sampling(2).onto(content);

        final boolean visitor = LoginManager.get().isVisitor();
        CharSequence[] options = visitor
                ? new CharSequence[]{activity.getString(R.string.subscription), activity.getString(R.string.sign_in)}
                : new CharSequence[]{activity.getString(R.string.subscription)};

        AlertDialog dialog = new AlertDialog.Builder(activity, BeatApp.config().getDialogThemeId())
                .setTitle(visitor ? R.string.visitor_sign_in_title : R.string.subscription)
                .setItems(options, (dialog1, which) -> {
                    if (which == 0) {
                        activity.startActivity(new Intent(activity, SubscriptionActivity.class));
                    } else {
                        // Sign-in is reached by logging out with type 0.
                        LoginManager.get().logout(0, "user interaction when visitor or have no subscription");
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(dialog1 -> Blurry.delete(content))
                .show();

        updateColors(dialog);
    }
}
