package com.valvano.reader.Activity;

import android.graphics.Bitmap;

import com.valvano.reader.listener.ScanStateListener;

/**
 * Placeholder until the scan flow fills it.
 */
class ScanStateHandler implements ScanStateListener {
    private final XScannerActivity activity;

    ScanStateHandler(XScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanSuccess() {
    }

    @Override
    public void onScanResumed() {
    }

    @Override
    public void onProcessingStarted() {
    }

    @Override
    public void onDocumentImage(Bitmap b) {
    }

    @Override
    public void onFaceImage(Bitmap b) {
    }

    @Override
    public void onDocumentError() {
    }

    @Override
    public void onResultPending() {
    }

    @Override
    public void onFlashChanged(boolean flashEnabled) {
    }

    @Override
    public void onCloseRequested() {
    }

    @Override
    public void onProgress(double value) {
    }

    @Override
    public void onScanIdle() {
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onCameraReady() {
    }

    @Override
    public void onDetectionStarted() {
    }

    @Override
    public void onScanError() {
    }
}
