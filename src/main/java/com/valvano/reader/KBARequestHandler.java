package com.valvano.reader;

import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoKBACallback;
import com.valvano.reader.Model.Enum.ErrorCode;

import org.json.JSONArray;

/**
 * Reports the KBA questions; the message is the token key that VerifyKBAForOnBoarding sends back
 * with the answers. A failure gives no questions and the reason.
 */
class KBARequestHandler extends ApiCallback {
    private final ValvanoKBACallback callback;

    KBARequestHandler(ValvanoKBACallback callback) {
        this.callback = callback;
    }

    @Override
    public void onKBAQuestions(JSONArray questions, String tokenKey) {
        callback.KBARequestStatus(questions, tokenKey);
    }

    @Override
    public void onError(String codeMessage) {
        callback.KBARequestStatus(null, ErrorCode.SDK_RESPONSE_KBA_REQUEST_ERROR + "\n" + codeMessage);
    }
}
