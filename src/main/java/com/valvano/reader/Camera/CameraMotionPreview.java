package com.valvano.reader.Camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.SurfaceView;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.face.Face;

/**
 * Placeholder of the face recording preview, until the face flow fills it.
 */
public class CameraMotionPreview extends SurfaceView {
    public Camera camera;

    public CameraMotionPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Pair<Camera.CameraInfo, Integer> getCameraInfo(boolean front) {
        return new Pair<>(new Camera.CameraInfo(), 0);
    }

    public void startTracking(int facing, String focusMode, MultiProcessor.Factory<Face> factory) {
    }

    public void release() {
    }
}
