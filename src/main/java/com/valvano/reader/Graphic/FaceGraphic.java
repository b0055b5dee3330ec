package com.valvano.reader.Graphic;

import android.content.Context;
import android.graphics.Canvas;

import com.google.android.gms.vision.face.Face;
import com.valvano.reader.listener.PromptListener;

/**
 * Placeholder of the face match graphic, until the face flow fills it.
 */
public class FaceGraphic extends GraphicOverlay.Graphic {
    public boolean delayElapsed = false;

    public FaceGraphic(GraphicOverlay overlay, float scaleX, float scaleY, Context context, PromptListener listener) {
    }

    public void setId(int id) {
    }

    public void updateFace(Face face) {
    }

    @Override
    public void draw(Canvas canvas) {
    }
}
