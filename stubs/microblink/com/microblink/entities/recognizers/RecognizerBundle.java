/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
package com.microblink.entities.recognizers;

public class RecognizerBundle {
    public enum FrameQualityEstimationMode {
        AUTOMATIC
    }

    private final Recognizer[] recognizers;

    public RecognizerBundle(Recognizer... recognizers) {
        this.recognizers = recognizers;
    }

    public Recognizer[] getRecognizers() {
        return recognizers;
    }

    public void setFrameQualityEstimationMode(FrameQualityEstimationMode mode) {
    }
}
