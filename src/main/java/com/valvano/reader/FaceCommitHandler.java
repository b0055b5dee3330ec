package com.valvano.reader;

import android.app.Activity;
import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoFaceCallback;

/**
 * Placeholder until the API flow fills it.
 */
class FaceCommitHandler extends ApiCallback {
    FaceCommitHandler(Activity context, String accountNumber, boolean isReleased, double maxThreshold, ValvanoFaceCallback callback) {
    }
}
