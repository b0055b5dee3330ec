package com.valvano.reader;

import android.app.Activity;

import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoGhostCallback;
import com.valvano.reader.Model.Enum.ErrorCode;

import org.json.JSONObject;

/**
 * Reports the ghost match with its status; a failure comes with no information and the reason as
 * the status.
 */
class GhostMatchHandler extends ApiCallback {
    private final ValvanoGhostCallback callback;

    GhostMatchHandler(Activity context, ValvanoGhostCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onGhostMatchResult(JSONObject ghostLandmark, String status) {
        callback.scanLandmarkInformation(ghostLandmark, status);
    }

    @Override
    public void onError(String codeMessage) {
        callback.scanLandmarkInformation(null, ErrorCode.SDK_RESPONSE_LANDMARK_ERROR + "\n" + codeMessage);
    }
}
