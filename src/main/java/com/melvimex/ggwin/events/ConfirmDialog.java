/*
 * Builds a confirmation AlertDialog and reports the answer through a shared ObservableFlag: the
 * positive button sets it to true, the negative button sets it to false. Code holding the same
 * flag, such as a PendingTask, sees the answer once a button is pressed.
 */
package com.melvimex.ggwin.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.melvimex.ggwin.utils.ObservableFlag;

public class ConfirmDialog {

    private final String title;
    private final String message;
    private final String positiveText;
    private final String negativeText;

    private final ObservableFlag callback;

    public ConfirmDialog(String title, String message, String positiveText, String negativeText, ObservableFlag callback) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;

        this.callback = callback;
    }

    private void onPositiveClicked(DialogInterface dialog, int which) {
        this.callback.setValue(true);
    }

    private void onNegativeClicked(DialogInterface dialog, int which) {
        this.callback.setValue(false);
    }

    public AlertDialog buildDialog(Activity activity) {

        // The dialog is only built on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Back press and outside taps cannot dismiss it, so the answer comes from a button.
        builder.setCancelable(false);
        builder.setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setPositiveButton(positiveText, this::onPositiveClicked);
        // A null negative text leaves a single-button dialog, so the flag can then only become
        // true.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, this::onNegativeClicked);
        }
        return builder.create();
    }
}
