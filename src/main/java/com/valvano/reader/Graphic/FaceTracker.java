package com.valvano.reader.Graphic;

import android.content.Context;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.valvano.reader.Callback.CaptureCallback;

/**
 * Placeholder of the face recording tracker, until the face flow fills it.
 */
public class FaceTracker extends Tracker<Face> {
    public FaceTracker(GraphicOverlay overlay, Context context, CaptureCallback callback) {
    }
}
