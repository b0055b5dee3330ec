package com.valvano.reader.Activity;

/**
 * Resumes scanning on the UI thread, keeping what the recognizers have read so far.
 */
class ResumeCameraAction implements Runnable {
    private final XScannerActivity activity;

    ResumeCameraAction(XScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.recognizerRunnerView.resumeScanning(false);
    }
}
