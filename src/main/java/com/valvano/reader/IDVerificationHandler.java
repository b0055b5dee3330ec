package com.valvano.reader;

import android.app.Activity;

import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoKBACallback;
import com.valvano.reader.Model.Enum.ErrorCode;

import org.json.JSONObject;

/**
 * Reports the server's verification status, its ID record and transaction id. A failed request
 * gives status -1 with the reason in place of the transaction id, as ValvanoSDK's 401 does.
 */
class IDVerificationHandler extends ApiCallback {
    private final ValvanoKBACallback callback;

    IDVerificationHandler(Activity context, ValvanoKBACallback callback) {
        this.callback = callback;
    }

    @Override
    public void onIDVerified(int status, JSONObject idRecord, String tid) {
        callback.IDVerificationStatus(status, idRecord, tid);
    }

    @Override
    public void onError(String codeMessage) {
        callback.IDVerificationStatus(-1, null, ErrorCode.SDK_RESPONSE_VERIFY_ID_ERROR + "\n" + codeMessage);
    }
}
