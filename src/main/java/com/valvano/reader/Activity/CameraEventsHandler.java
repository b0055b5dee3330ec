package com.valvano.reader.Activity;

import android.graphics.Rect;

import com.microblink.view.CameraEventsListener;

/**
 * Placeholder until the scan flow fills it.
 */
class CameraEventsHandler implements CameraEventsListener {
    private final XScannerActivity activity;

    CameraEventsHandler(XScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraPreviewStarted() {
    }

    @Override
    public void onCameraPreviewStopped() {
    }

    @Override
    public void onCameraPermissionDenied() {
    }

    @Override
    public void onAutofocusFailed() {
    }

    @Override
    public void onAutofocusStarted(Rect[] focusAreas) {
    }

    @Override
    public void onAutofocusStopped(Rect[] focusAreas) {
    }

    @Override
    public void onError(Throwable exception) {
    }
}
