/*
 * Receives face match metadata and image, and the match verdict with similarity score.
 */
package com.valvano.reader.Callback;

import android.graphics.Bitmap;

public interface ValvanoFaceCallback {
    void faceMatchMetaResult(Bitmap faceImage, String faceMeta);
    void faceMatchResult(boolean isIdentical, double scoreSimilarity, String debugLog);
}
