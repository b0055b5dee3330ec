package com.google.android.gms.vision;

import android.content.Context;

/*
 * Stand-in for Google Play services (vision and availability); the face detector runs inside the
 * Play services app, which these machines lack.
 */
public class CameraSource {
    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    public void takePicture(ShutterCallback shutter, PictureCallback jpeg) {
    }

    public void release() {
    }

    public static class Builder {
        private final CameraSource source = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
        }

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
            return source;
        }
    }
}
