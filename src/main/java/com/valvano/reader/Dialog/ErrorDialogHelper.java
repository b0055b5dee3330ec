package com.valvano.reader.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.valvano.reader.R;

/**
 * The error dialog of the scan screens. It shows an error "code-message", its detail after the
 * "|" on a line of its own, and closes the screen when the user taps OK. Only one is open at a
 * time, and a screen that is already closing shows none.
 */
public class ErrorDialogHelper {
    private static Dialog dialog;

    public static void show(final Activity activity, String codeMessage) {
        dismiss();
        if (activity.isFinishing())
            return;
        dialog = new AlertDialog.Builder(activity)
                .setMessage(codeMessage.replace("|", "\n"))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface shown, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
