package com.valvano.reader.Camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.vision.CameraSource;
import com.valvano.reader.Graphic.GraphicOverlay;

import java.io.IOException;

/**
 * Placeholder of the face match preview, until the face flow fills it.
 */
public class XCameraFaceSourcePreview extends FrameLayout {
    public XCameraFaceSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
    }

    public void stop() {
    }

    public void release() {
    }
}
