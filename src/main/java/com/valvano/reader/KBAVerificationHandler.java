package com.valvano.reader;

import android.app.Activity;
import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoKBACallback;

/**
 * Placeholder until the API flow fills it.
 */
class KBAVerificationHandler extends ApiCallback {
    KBAVerificationHandler(Activity context, ValvanoKBACallback callback) {
    }
}
