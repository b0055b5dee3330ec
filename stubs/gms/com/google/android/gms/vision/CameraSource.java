/*
 * Stand-in for Google Play services (vision and availability); the face detector runs inside the
 * Play services app, which these machines lack.
 *
 * The camera is the host's: it hands the running camera source each preview frame with
 * CameraSource.feedFrame(Bitmap). The frame goes through the source's detector to its processors,
 * and takePicture delivers the last frame as JPEG bytes.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CameraSource {
    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    /** The started camera source, the one the camera's frames reach. */
    private static CameraSource running;

    private final Detector<?> detector;
    private Bitmap lastFrame;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /**
     * The camera delivers a preview frame: the running camera source runs its detector on it.
     * Returns false when no camera source is running.
     */
    public static boolean feedFrame(Bitmap frame) {
        CameraSource source = running;
        if (source == null)
            return false;
        source.lastFrame = frame;
        source.detector.receiveFrame(new Frame.Builder().setBitmap(frame).build());
        return true;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        running = this;
        return this;
    }

    public void stop() {
        if (running == this)
            running = null;
    }

    /**
     * Takes the last frame as a JPEG picture. The callbacks come on the main thread, after the
     * current work there, as the camera's do.
     */
    public void takePicture(final ShutterCallback shutter, final PictureCallback jpeg) {
        final Bitmap frame = lastFrame;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null)
                    shutter.onShutter();
                if (frame == null || jpeg == null)
                    return;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
                jpeg.onPictureTaken(out.toByteArray());
            }
        });
    }

    public void release() {
        stop();
        detector.release();
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /** The host's camera decides the frame size and rate. */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
