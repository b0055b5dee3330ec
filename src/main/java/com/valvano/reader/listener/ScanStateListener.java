package com.valvano.reader.listener;

import android.graphics.Bitmap;

/**
 * Events the scan session sends to the screen that shows it.
 */
public interface ScanStateListener {
    void onScanSuccess();

    void onScanResumed();

    void onProcessingStarted();

    void onDocumentImage(Bitmap b);

    void onFaceImage(Bitmap b);

    void onDocumentError();

    void onResultPending();

    void onFlashChanged(boolean flashEnabled);

    void onCloseRequested();

    void onProgress(double value);

    void onScanIdle();

    void onTimeout();

    void onCameraReady();

    void onDetectionStarted();

    void onScanError();
}
