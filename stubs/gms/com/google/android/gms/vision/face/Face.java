/*
 * Stand-in for Google Play services (vision and availability); the face detector runs inside the
 * Play services app, which these machines lack.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {
    /** The value of a probability the detector did not compute. */
    public static final float UNCOMPUTED_PROBABILITY = -1.0F;

    private final PointF position;
    private final float width;
    private final float height;
    private final float leftEyeOpen;
    private final float rightEyeOpen;
    private final float smiling;

    public Face(PointF position, float width, float height, float leftEyeOpen, float rightEyeOpen, float smiling) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
        this.smiling = smiling;
    }

    /** The top left corner of the face's box, in frame pixels. */
    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getIsLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    public float getIsRightEyeOpenProbability() {
        return rightEyeOpen;
    }

    public float getIsSmilingProbability() {
        return smiling;
    }
}
