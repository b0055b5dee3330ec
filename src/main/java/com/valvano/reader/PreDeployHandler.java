package com.valvano.reader;

import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoPreDeployCallback;
import com.valvano.reader.Model.Enum.ErrorCode;

/**
 * Reports the pre-deployment of the text-similarity data. On failure the status is empty and the
 * server's reason is in the debug log.
 */
class PreDeployHandler extends ApiCallback {
    private final ValvanoPreDeployCallback callback;

    PreDeployHandler(ValvanoPreDeployCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPreDeployed(String message) {
        callback.completePreDeployment(message, "200", "");
    }

    @Override
    public void onError(String codeMessage) {
        callback.completePreDeployment(ErrorCode.SDK_RESPONSE_PRE_DEPLOY_ERROR, "", codeMessage);
    }
}
