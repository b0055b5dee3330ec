package com.valvano.reader;

import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoPreDeployCallback;

/**
 * Placeholder until the API flow fills it.
 */
class PreDeployHandler extends ApiCallback {
    PreDeployHandler(ValvanoPreDeployCallback callback) {
    }
}
