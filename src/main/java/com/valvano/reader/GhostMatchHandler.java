package com.valvano.reader;

import android.app.Activity;
import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoGhostCallback;

/**
 * Placeholder until the API flow fills it.
 */
class GhostMatchHandler extends ApiCallback {
    GhostMatchHandler(Activity context, ValvanoGhostCallback callback) {
    }
}
