package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

/*
 * Stand-in for Google Play services (vision and availability); the face detector runs inside the
 * Play services app, which these machines lack.
 */
public class FaceDetector extends Detector<Face> {
    @Override
    public SparseArray<Face> detect(Frame frame) {
        return new SparseArray<>();
    }

    public static class Builder {
        private final FaceDetector detector = new FaceDetector();

        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean enabled) {
            return this;
        }

        public Builder setLandmarkType(int type) {
            return this;
        }

        public Builder setClassificationType(int type) {
            return this;
        }

        public FaceDetector build() {
            return detector;
        }
    }
}
