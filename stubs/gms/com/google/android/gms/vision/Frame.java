/*
 * Stand-in for Google Play services (vision and availability); the face detector runs inside the
 * Play services app, which these machines lack.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Frame {
    private Bitmap bitmap;
    private ByteBuffer imageData;
    private final Metadata metadata = new Metadata();

    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * The frame's luminance, one byte per pixel, row by row: the Y plane of camera image data
     * (NV21 and the other YUV formats start with it), or computed from the bitmap's pixels.
     */
    public ByteBuffer getGrayscaleImageData() {
        if (bitmap == null)
            return imageData.duplicate();
        int[] pixels = new int[metadata.width * metadata.height];
        bitmap.getPixels(pixels, 0, metadata.width, 0, 0, metadata.width, metadata.height);
        byte[] grey = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = (byte) ((299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000);
        }
        return ByteBuffer.wrap(grey);
    }

    public static class Metadata {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            frame.metadata.width = bitmap.getWidth();
            frame.metadata.height = bitmap.getHeight();
            return this;
        }

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.imageData = data;
            frame.metadata.width = width;
            frame.metadata.height = height;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
