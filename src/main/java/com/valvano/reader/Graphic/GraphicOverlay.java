package com.valvano.reader.Graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A view drawn over the camera preview, holding the graphics of the faces being tracked. Trackers
 * add and remove graphics from the detector's thread; each change redraws the overlay.
 */
public class GraphicOverlay extends View {
    private final Set<Graphic> graphics = new LinkedHashSet<>();

    /**
     * One item drawn on the overlay, e.g. the box around a face.
     */
    public abstract static class Graphic {
        public abstract void draw(Canvas canvas);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a graphic. Adding one already shown changes nothing but the redraw.
     */
    public void add(Graphic graphic) {
        synchronized (graphics) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (graphics) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (graphics) {
            graphics.clear();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (graphics) {
            for (Graphic graphic : graphics)
                graphic.draw(canvas);
        }
    }
}
