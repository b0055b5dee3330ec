package com.valvano.reader.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import com.valvano.reader.ValvanoSDK;

/**
 * The one loading indicator of the SDK. The host's ValvanoSDK.SDKLoadingDialog is shown when set,
 * otherwise a plain dialog with ValvanoSDK.LoadingImage. Only one is open at a time.
 */
public class ProgressDialogHelper {
    private static XCustomDialog customDialog;
    private static Dialog dialog;

    public static void show(Activity activity) {
        dismiss();
        if (ValvanoSDK.SDKLoadingDialog != null) {
            customDialog = ValvanoSDK.SDKLoadingDialog;
            customDialog.showDialog(activity);
        } else {
            ImageView image = new ImageView(activity);
            image.setImageResource(ValvanoSDK.LoadingImage);
            dialog = new Dialog(activity);
            dialog.setContentView(image);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public static void dismiss() {
        if (customDialog != null) {
            customDialog.dismissDialog();
            customDialog = null;
        }
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }
}
