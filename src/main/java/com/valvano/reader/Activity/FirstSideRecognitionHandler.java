package com.valvano.reader.Activity;

import com.microblink.metadata.recognition.FirstSideRecognitionCallback;

/**
 * Placeholder until the scan flow fills it.
 */
class FirstSideRecognitionHandler implements FirstSideRecognitionCallback {
    private final XScannerActivity activity;

    FirstSideRecognitionHandler(XScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFirstSideRecognitionFinished() {
    }
}
