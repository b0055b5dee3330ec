package com.valvano.reader.Activity;

/**
 * Placeholder until the scan flow fills it.
 */
class PauseCameraAction implements Runnable {
    private final XScannerActivity activity;

    PauseCameraAction(XScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.recognizerRunnerView.pauseScanning();
    }
}
