package com.valvano.reader.Dialog;

import android.app.Dialog;

/**
 * Placeholder until the scan flow fills it.
 */
public class ErrorDialogHelper {
    private static Dialog dialog;

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
