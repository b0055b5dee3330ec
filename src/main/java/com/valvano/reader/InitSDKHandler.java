package com.valvano.reader;

import android.app.Activity;
import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoSDKCallback;

/**
 * Placeholder until the API flow fills it.
 */
class InitSDKHandler extends ApiCallback {
    InitSDKHandler(Activity context, String apiKey, ValvanoSDKCallback callback, String domain, boolean bypassVPNChecking) {
    }
}
