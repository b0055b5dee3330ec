package com.valvano.reader;

import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoKBACallback;

/**
 * Placeholder until the API flow fills it.
 */
class KBARequestHandler extends ApiCallback {
    KBARequestHandler(ValvanoKBACallback callback) {
    }
}
