package com.valvano.reader.Activity;

/**
 * Placeholder until the scan flow fills it.
 */
class ResumeCameraAction implements Runnable {
    private final XScannerActivity activity;

    ResumeCameraAction(XScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    }
}
