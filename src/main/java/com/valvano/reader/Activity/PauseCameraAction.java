package com.valvano.reader.Activity;

/**
 * Pauses scanning on the UI thread; the camera preview keeps running.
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
