package com.valvano.reader.Activity;

import com.microblink.recognition.RecognitionSuccessType;
import com.microblink.view.recognition.ScanResultListener;

/**
 * Placeholder until the scan flow fills it.
 */
class ScanResultHandler implements ScanResultListener {
    private final XScannerActivity activity;

    ScanResultHandler(XScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanningDone(RecognitionSuccessType successType) {
    }

    @Override
    public void onUnrecoverableError(Throwable throwable) {
    }
}
