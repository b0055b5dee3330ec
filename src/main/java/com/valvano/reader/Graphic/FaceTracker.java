package com.valvano.reader.Graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.valvano.reader.Callback.CaptureCallback;

/**
 * Tracks one face on the face recording screen and drives its capture: onPrepare when the face is
 * found, onProgress while it holds still, and onCountdownStart once it has held still for
 * STEADY_FRAMES frames in a row. A box marks the face on the overlay.
 */
public class FaceTracker extends Tracker<Face> {
    /** Frames in a row the face must hold still before the countdown starts. */
    private static final int STEADY_FRAMES = 10;

    private final GraphicOverlay overlay;
    private final CaptureCallback callback;
    private final FaceBox faceBox;

    private PointF lastPosition;
    private int steadyFrames = 0;
    private boolean countdownStarted = false;

    public FaceTracker(GraphicOverlay overlay, Context context, CaptureCallback callback) {
        this.overlay = overlay;
        this.callback = callback;
        this.faceBox = new FaceBox(context);
    }

    @Override
    public void onNewItem(int id, Face face) {
        lastPosition = face.getPosition();
        callback.onPrepare();
    }

    /**
     * A face holds still while it moves less than a tenth of its size from one frame to the next.
     */
    @Override
    public void onUpdate(Detector.Detections<Face> detections, Face face) {
        faceBox.face = face;
        overlay.add(faceBox);
        if (countdownStarted)
            return;

        PointF position = face.getPosition();
        boolean still = Math.abs(position.x - lastPosition.x) <= face.getWidth() / 10
                && Math.abs(position.y - lastPosition.y) <= face.getHeight() / 10;
        steadyFrames = still ? steadyFrames + 1 : 0;
        lastPosition = position;

        callback.onProgress(Math.min(100, steadyFrames * 100 / STEADY_FRAMES));
        if (steadyFrames >= STEADY_FRAMES) {
            countdownStarted = true;
            callback.onCountdownStart();
        }
    }

    /**
     * A face that leaves the frame starts holding still again from nothing.
     */
    @Override
    public void onMissing(Detector.Detections<Face> detections) {
        steadyFrames = 0;
        overlay.remove(faceBox);
    }

    @Override
    public void onDone() {
        overlay.remove(faceBox);
    }

    private static class FaceBox extends GraphicOverlay.Graphic {
        private final Paint paint = new Paint();
        private volatile Face face;

        FaceBox(Context context) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public void draw(Canvas canvas) {
            Face face = this.face;
            if (face != null)
                canvas.drawRect(face.getPosition().x, face.getPosition().y,
                        face.getPosition().x + face.getWidth(), face.getPosition().y + face.getHeight(), paint);
        }
    }
}
