package com.valvano.reader.Camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Camera preview of the face recording screen. It opens the camera, shows its preview, and runs a
 * face detector over the preview frames, handing the faces to the trackers of the factory given to
 * startTracking. The camera is public so MediaRecorder can take it over while recording.
 */
public class CameraMotionPreview extends SurfaceView implements Camera.PreviewCallback {
    public Camera camera;

    private FaceDetector detector;
    private Camera.Size previewSize;

    public CameraMotionPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the id of the first front (or back) camera and its orientation, the angle its
     * pictures are turned by. Without such a camera, camera 0 and 0 degrees.
     */
    public Pair<Integer, Integer> getCameraInfo(boolean front) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing)
                return new Pair<>(id, info.orientation);
        }
        return new Pair<>(0, 0);
    }

    /**
     * Opens the camera with the given facing, sets the focus mode when the camera supports it, and
     * starts the preview with face tracking.
     */
    public void startTracking(int facing, String focusMode, MultiProcessor.Factory<Face> factory) {
        release();

        camera = Camera.open(getCameraInfo(facing == Camera.CameraInfo.CAMERA_FACING_FRONT).first);
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
            camera.setParameters(parameters);
        }
        previewSize = parameters.getPreviewSize();

        detector = new FaceDetector.Builder(getContext()).build();
        detector.setProcessor(new MultiProcessor.Builder<>(factory).build());

        camera.setPreviewCallback(this);
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Log.e("ValvanoSDK", "startTracking: Unable to start the camera preview.", e);
        }
    }

    /**
     * Each preview frame (NV21, the camera's default format) goes through the face detector.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (detector != null)
            detector.receiveFrame(new Frame.Builder()
                    .setImageData(ByteBuffer.wrap(data), previewSize.width, previewSize.height, ImageFormat.NV21)
                    .build());
    }

    /**
     * Stops the preview and tracking and releases the camera.
     */
    public void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (detector != null) {
            detector.release();
            detector = null;
        }
    }
}
