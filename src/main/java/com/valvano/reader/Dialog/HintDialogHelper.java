package com.valvano.reader.Dialog;

import android.app.Dialog;

/**
 * Placeholder until the scan flow fills it.
 */
public class HintDialogHelper {
    private static Dialog dialog;

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
