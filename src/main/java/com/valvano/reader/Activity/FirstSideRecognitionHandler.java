package com.valvano.reader.Activity;

import com.microblink.metadata.recognition.FirstSideRecognitionCallback;
import com.valvano.reader.core.scanner.ScanSessionManager;

/**
 * The front of a card scanned on both sides has been read. Scanning pauses while the session
 * shows the front, then resumes for the back.
 */
class FirstSideRecognitionHandler implements FirstSideRecognitionCallback {
    private final XScannerActivity activity;

    FirstSideRecognitionHandler(XScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFirstSideRecognitionFinished() {
        activity.recognizerRunnerView.pauseScanning();
        ScanSessionManager.handleRecognition(activity.recognizerRunnerView);
    }
}
