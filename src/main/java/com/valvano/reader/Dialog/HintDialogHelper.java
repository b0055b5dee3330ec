package com.valvano.reader.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * A short prompt over the scan screen, for example to hold the card steady. It closes when the
 * user touches it or when the scan moves on. Only one is open at a time.
 */
public class HintDialogHelper {
    private static Dialog dialog;

    public static void show(Activity activity, int hint) {
        dismiss();
        dialog = new AlertDialog.Builder(activity).setMessage(hint).show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
