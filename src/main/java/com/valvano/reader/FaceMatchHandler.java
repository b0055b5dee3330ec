package com.valvano.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoFaceCallback;

/**
 * Placeholder until the API flow fills it.
 */
class FaceMatchHandler extends ApiCallback {
    FaceMatchHandler(Activity context, String imageFace, ValvanoFaceCallback callback, Bitmap imageCaptured) {
    }
}
