/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 * A recognizer reads what it knows from each camera frame the recognizer view hands it: the
 * picture and the text lines the OCR read from it.
 */
package com.microblink.entities.recognizers;

import android.graphics.Bitmap;

public abstract class Recognizer {

    /**
     * What one frame gave a recognizer.
     */
    public enum State {
        /** Nothing the recognizer reads is in the frame. */
        EMPTY,
        /** Its document is in the frame, but not everything it reads could be read. */
        UNCERTAIN,
        /** The first side of a two-sided document is read; the other side is awaited. */
        STAGE_VALID,
        /** Everything it reads has been read. */
        VALID
    }

    public abstract State recognize(Bitmap frame, String[] textLines);

    /**
     * Drops what has been read, so the next frame starts a new document.
     */
    public abstract void reset();
}
