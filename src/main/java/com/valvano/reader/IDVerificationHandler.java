package com.valvano.reader;

import android.app.Activity;
import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoKBACallback;

/**
 * Placeholder until the API flow fills it.
 */
class IDVerificationHandler extends ApiCallback {
    IDVerificationHandler(Activity context, ValvanoKBACallback callback) {
    }
}
