package com.microblink.metadata.recognition;

/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
public interface FirstSideRecognitionCallback {
    void onFirstSideRecognitionFinished();
}
