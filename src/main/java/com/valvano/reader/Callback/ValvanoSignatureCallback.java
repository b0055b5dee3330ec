/*
 * Receives a signature image together with a message and tid.
 */
package com.valvano.reader.Callback;

import android.graphics.Bitmap;

public interface ValvanoSignatureCallback {
    void signatureResult(Bitmap signatureImage, String msg, String tid);
}
