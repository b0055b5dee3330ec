package com.valvano.reader.Graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.face.Face;
import com.valvano.reader.listener.PromptListener;

/**
 * The box around a face on the face match screen, and the prompts for its two captures: onEyeBlink
 * once the eyes, seen open, close; then, once delayElapsed is set, onSmile when the face smiles.
 * Each prompt is raised once.
 */
public class FaceGraphic extends GraphicOverlay.Graphic {
    private static final float EYES_OPEN = 0.6F;
    private static final float EYES_CLOSED = 0.4F;
    private static final float SMILING = 0.7F;

    /**
     * Set by the screen when the smile may be prompted, some time after the blink has passed.
     */
    public boolean delayElapsed = false;

    private final GraphicOverlay overlay;
    private final float scaleX;
    private final float scaleY;
    private final PromptListener listener;
    private final Paint paint = new Paint();

    private volatile Face face;
    private int id;
    private boolean eyesSeenOpen = false;
    private boolean blinked = false;
    private boolean smiled = false;

    /**
     * scaleX and scaleY map frame pixels onto the overlay.
     */
    public FaceGraphic(GraphicOverlay overlay, float scaleX, float scaleY, Context context, PromptListener listener) {
        this.overlay = overlay;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.listener = listener;

        float density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setTextSize(14 * density);
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Takes the face's latest position and classification, raises the prompt it has reached and
     * redraws.
     */
    public void updateFace(Face face) {
        this.face = face;
        float left = face.getIsLeftEyeOpenProbability();
        float right = face.getIsRightEyeOpenProbability();

        if (!blinked) {
            if (left > EYES_OPEN && right > EYES_OPEN) {
                eyesSeenOpen = true;
            } else if (eyesSeenOpen && left >= 0 && left < EYES_CLOSED && right >= 0 && right < EYES_CLOSED) {
                blinked = true;
                listener.onEyeBlink();
            }
        } else if (delayElapsed && !smiled && face.getIsSmilingProbability() > SMILING) {
            smiled = true;
            listener.onSmile();
        }
        overlay.postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Face face = this.face;
        if (face == null)
            return;

        float left = face.getPosition().x * scaleX;
        float top = face.getPosition().y * scaleY;
        canvas.drawRect(left, top, left + face.getWidth() * scaleX, top + face.getHeight() * scaleY, paint);
        canvas.drawText("id: " + id, left, top - paint.getTextSize() / 2, paint);
    }
}
