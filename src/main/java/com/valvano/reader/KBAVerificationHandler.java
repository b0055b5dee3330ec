package com.valvano.reader;

import android.app.Activity;

import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoKBACallback;
import com.valvano.reader.Model.Enum.ErrorCode;

/**
 * Reports 1 when every KBA answer was right, else 0, with the server's message. A failed request
 * gives 0 and the reason.
 */
class KBAVerificationHandler extends ApiCallback {
    private final ValvanoKBACallback callback;

    KBAVerificationHandler(Activity context, ValvanoKBACallback callback) {
        this.callback = callback;
    }

    @Override
    public void onKBAVerified(int results, String message) {
        callback.KBAVerificationStatus(results, message);
    }

    @Override
    public void onError(String codeMessage) {
        callback.KBAVerificationStatus(0, ErrorCode.SDK_RESPONSE_KBA_VERIFY_ERROR + "\n" + codeMessage);
    }
}
