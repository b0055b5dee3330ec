/*
 * Receives face detection output: face image, metadata, result and debug log.
 */
package com.valvano.reader.Callback;

import android.graphics.Bitmap;

public interface ValvanoDetectionCallback {
    void faceDetectionResult(Bitmap faceImage, String faceMeta, String result, String debugLog);
}
