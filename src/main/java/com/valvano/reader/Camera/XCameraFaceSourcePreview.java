package com.valvano.reader.Camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.gms.vision.CameraSource;
import com.valvano.reader.Graphic.GraphicOverlay;

import java.io.IOException;

/**
 * Camera preview of the face match screen: a surface the camera source shows its preview on, under
 * the overlay the face graphics are drawn on (the overlay is a child of this view in the layout).
 */
public class XCameraFaceSourcePreview extends FrameLayout {
    private final SurfaceView surfaceView;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public XCameraFaceSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        cameraSource.start(surfaceView.getHolder());
    }

    /**
     * Stops the camera; no face graphic stays drawn while it is stopped.
     */
    public void stop() {
        if (cameraSource != null)
            cameraSource.stop();
        if (overlay != null)
            overlay.clear();
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }
}
