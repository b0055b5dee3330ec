/*
 * Stand-in for Google Play services (vision and availability); the face detector runs inside the
 * Play services app, which these machines lack.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class MultiDetector extends Detector<Object> {
    private final List<Detector<?>> detectors = new ArrayList<>();

    /**
     * Each detector keeps its own processor, so a multi detector only passes frames on.
     */
    @Override
    public SparseArray<Object> detect(Frame frame) {
        throw new UnsupportedOperationException("MultiDetector passes frames to its detectors; use receiveFrame.");
    }

    @Override
    public void receiveFrame(Frame frame) {
        for (Detector<?> detector : detectors)
            detector.receiveFrame(frame);
    }

    @Override
    public void release() {
        for (Detector<?> detector : detectors)
            detector.release();
    }

    public static class Builder {
        private final MultiDetector detector = new MultiDetector();

        public Builder add(Detector<?> detector) {
            this.detector.detectors.add(detector);
            return this;
        }

        public MultiDetector build() {
            return detector;
        }
    }
}
