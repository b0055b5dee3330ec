/*
 * Stand-in for Google Play services (vision and availability); the face detector runs inside the
 * Play services app, which these machines lack.
 *
 * Its rule, on the frame's luminance: the face is the one solid lit region (its bounding box); the
 * dark spots inside it are its features. An eye (upper half, one per side) is open as far as its
 * dark spot is as tall as it is wide (a round pupil against a shut lid's line); the face smiles as
 * far as its mouth (the dark spot of the lower part) is wide.
 */
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public class FaceDetector extends Detector<Face> {
    public static final int ALL_CLASSIFICATIONS = 1;

    /** Luminance from which a pixel is lit skin, and below which it is a dark feature. */
    private static final int LIT = 128;
    private static final int DARK = 80;

    private final boolean tracking;
    private final boolean classifying;
    private int lastId = 0;
    private boolean seenLast = false;

    private FaceDetector(boolean tracking, boolean classifying) {
        this.tracking = tracking;
        this.classifying = classifying;
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        int w = frame.getMetadata().getWidth();
        int h = frame.getMetadata().getHeight();
        byte[] grey = new byte[w * h];
        frame.getGrayscaleImageData().get(grey);

        // The lit span of each row, and the box around all of them.
        int[] rowLeft = new int[h];
        int[] rowRight = new int[h];
        int left = w, top = h, right = -1, bottom = -1, lit = 0;
        for (int y = 0; y < h; y++) {
            rowLeft[y] = w;
            rowRight[y] = -1;
            for (int x = 0; x < w; x++) {
                if ((grey[y * w + x] & 0xff) >= LIT) {
                    lit++;
                    rowLeft[y] = Math.min(rowLeft[y], x);
                    rowRight[y] = x;
                }
            }
            if (rowRight[y] >= 0) {
                top = Math.min(top, y);
                bottom = y;
                left = Math.min(left, rowLeft[y]);
                right = Math.max(right, rowRight[y]);
            }
        }
        int bw = right - left + 1;
        int bh = bottom - top + 1;

        // One face at most: a lit region a tenth of the frame's shorter side across or more, that
        // fills at least half of its box.
        SparseArray<Face> faces = new SparseArray<>();
        boolean found = right >= 0 && Math.min(bw, bh) >= Math.min(w, h) / 10 && lit * 2 >= bw * bh;
        if (found) {
            float leftEye = Face.UNCOMPUTED_PROBABILITY;
            float rightEye = Face.UNCOMPUTED_PROBABILITY;
            float smiling = Face.UNCOMPUTED_PROBABILITY;
            if (classifying) {
                // The subject's left eye shows on the right of the picture.
                int[] eye = darkBox(grey, w, rowLeft, rowRight, top + bh / 5, top + bh / 2, left + bw / 2, right + 1);
                leftEye = eye == null ? leftEye : Math.min(1F, (float) eye[1] / eye[0]);
                eye = darkBox(grey, w, rowLeft, rowRight, top + bh / 5, top + bh / 2, left, left + bw / 2);
                rightEye = eye == null ? rightEye : Math.min(1F, (float) eye[1] / eye[0]);
                // A mouth a quarter of the face wide is at rest; from 55% it is a full smile.
                int[] mouth = darkBox(grey, w, rowLeft, rowRight, top + bh * 3 / 5, bottom + 1, left, right + 1);
                smiling = mouth == null ? smiling : Math.max(0F, Math.min(1F, ((float) mouth[0] / bw - 0.25F) / 0.3F));
            }
            // With tracking, a face seen in the last frame keeps its id.
            int id = tracking && seenLast ? lastId : ++lastId;
            faces.put(id, new Face(new PointF(left, top), bw, bh, leftEye, rightEye, smiling));
        }
        seenLast = found;
        return faces;
    }

    /**
     * Width and height of the box around the dark pixels inside the lit span of rows y0..y1 and
     * columns x0..x1 (ends excluded), or null when there are none.
     */
    private static int[] darkBox(byte[] grey, int w, int[] rowLeft, int[] rowRight, int y0, int y1, int x0, int x1) {
        int left = x1, top = y1, right = -1, bottom = -1;
        for (int y = y0; y < y1; y++) {
            for (int x = Math.max(x0, rowLeft[y] + 1); x < Math.min(x1, rowRight[y]); x++) {
                if ((grey[y * w + x] & 0xff) < DARK) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = y;
                }
            }
        }
        return right < 0 ? null : new int[]{right - left + 1, bottom - top + 1};
    }

    public static class Builder {
        private boolean tracking = true;
        private int classificationType = 0;

        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean enabled) {
            tracking = enabled;
            return this;
        }

        /** No landmarks are read from the faces, so none are located. */
        public Builder setLandmarkType(int type) {
            return this;
        }

        public Builder setClassificationType(int type) {
            classificationType = type;
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(tracking, classificationType == ALL_CLASSIFICATIONS);
        }
    }
}
